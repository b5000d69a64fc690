/*
 * Supplies a pager with two fragment pages, system apps at position 0 and installed apps at
 * position 1, creating each page once and reusing it afterwards.
 */
package com.evnelio.framework.memorycleaner.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.evnelio.framework.memorycleaner.fragments.FragmentInstalledAppsList
import com.evnelio.framework.memorycleaner.fragments.FragmentSystemAppsList

class AppsListPagerAdapter(fm: FragmentManager, private val mNumOfTabs: Int) :
    FragmentStatePagerAdapter(fm) {

    /**
     * Created on the first request for position 0 and returned on every later request.
     */
    private var fragSystem: Fragment? = null
    private var fragInstalled: Fragment? = null

    /**
     * Positions other than 0 and 1 yield null.
     */
    override fun getItem(position: Int): Fragment? {

        when (position) {
            0 -> {
                fragSystem = if (fragSystem == null) FragmentSystemAppsList() else fragSystem

                return fragSystem
            }
            1 -> {
                fragInstalled = if (fragInstalled == null) FragmentInstalledAppsList() else fragInstalled

                return fragInstalled
            }

            else -> return null
        }
    }

    /**
     * The tab count comes from the constructor, not from the pages getItem can build.
     */
    override fun getCount(): Int {
        return mNumOfTabs
    }
}

/*
 * Supplies the system information pages to a ViewPager, with positions 0 to 4 mapped to memory,
 * device, battery, Wi-Fi and CPU fragments. Each fragment is created on its first request and
 * cached in its own field, so later requests for that position return the same instance. The page
 * count comes from the constructor rather than from the number of branches, and any other position
 * gets null.
 */
package com.evnelio.framework.memorycleaner.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.evnelio.framework.memorycleaner.fragments.FragmentBatteryInfo
import com.evnelio.framework.memorycleaner.fragments.FragmentCPUInfo
import com.evnelio.framework.memorycleaner.fragments.FragmentDeviceInfo
import com.evnelio.framework.memorycleaner.fragments.FragmentMemoryInfo
import com.evnelio.framework.memorycleaner.fragments.FragmentWiFiInfo

class SystemInfoPagerAdapter(fm: FragmentManager, private val mNumOfTabs: Int) : FragmentStatePagerAdapter(fm) {
    private var fragMemoryInfo: Fragment? = null
    private var fragDeviceInfo: Fragment? = null
    private var fragBattery: Fragment? = null
    private var fragWiFi: Fragment? = null
    private var fragCPU: Fragment? = null

    /**
     * For example, the first call with 2 builds a FragmentBatteryInfo and stores it in
     * fragBattery, and a second call with 2 returns that stored instance.
     */
    override fun getItem(position: Int): Fragment? {

        when (position) {
            0 -> {
                if (fragMemoryInfo == null) {
                    fragMemoryInfo = FragmentMemoryInfo()
                }
                return fragMemoryInfo
            }
            1 -> {
                if (fragDeviceInfo == null) {
                    fragDeviceInfo = FragmentDeviceInfo()
                }
                return fragDeviceInfo
            }
            2 -> {
                if (fragBattery == null) {
                    fragBattery = FragmentBatteryInfo()
                }
                return fragBattery
            }
            3 -> {
                if (fragWiFi == null) {
                    fragWiFi = FragmentWiFiInfo()
                }
                return fragWiFi
            }
            4 -> {
                if (fragCPU == null) {
                    fragCPU = FragmentCPUInfo()
                }
                return fragCPU
            }
        }
        return null
    }

    /**
     * Returns the number given to the constructor; only positions 0 to 4 have a fragment in
     * getItem.
     */
    override fun getCount(): Int {
        return mNumOfTabs
    }
}

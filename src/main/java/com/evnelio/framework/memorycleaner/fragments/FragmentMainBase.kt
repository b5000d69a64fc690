/*
 * Provides a base fragment that plays slide animations when it starts an activity and when it is
 * destroyed, plus protected helpers for zoom animations. Each helper calls
 * overridePendingTransition on the host activity, where the first argument animates the incoming
 * screen and the second the outgoing one.
 */
package com.evnelio.framework.memorycleaner.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalnovex.filemanager.R

open class FragmentMainBase : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Returns Fragment's default view, so subclasses that show content inflate their own
        // layout.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Plays the reverse slide, from the left, when this fragment is torn down.
        overridePendingTransitionExit()
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        // Runs after the new activity is started, so the slide applies to that transition.
        overridePendingTransitionEnter()
    }

    protected fun overridePendingTransitionEnter() {
        // getActivity()!! throws if the fragment is not attached.
        getActivity()!!.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    protected fun overridePendingTransitionExit() {
        getActivity()!!.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    /**
     * Overrides the pending Activity transition by performing the zoom-in animation.
     */
    protected fun overridePendingTransitionZoomIn() {
        getActivity()!!.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out)
    }

    /**
     * Overrides the pending Activity transition by performing the zoom-out animation.
     */
    protected fun overridePendingTransitionZoomOut() {
        // Uses the same two animations as zoom-in, in swapped roles.
        getActivity()!!.overridePendingTransition(R.anim.zoom_out, R.anim.zoom_in)
    }
}

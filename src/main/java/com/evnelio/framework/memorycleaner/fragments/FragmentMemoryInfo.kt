/*
 * Shows memory usage as a single-column list of rows supplied by RecyclerMemoryProgressAdapter.
 * All setup happens in onCreateView. The view inflates the layout, configures the RecyclerView,
 * attaches a new adapter built from the host activity and tells it once to refresh its data.
 */
package com.evnelio.framework.memorycleaner.fragments

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.Utils.GridSpacingItemDecoration
import com.evnelio.framework.memorycleaner.adapter.RecyclerMemoryProgressAdapter

class FragmentMemoryInfo : FragmentMainBase() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_memory_info, container, false)
        val rvMemoryInfo = rootView.findViewById<RecyclerView>(R.id.recyclerView_memory_info)
        rvMemoryInfo.layoutManager = LinearLayoutManager(getActivity())
        rvMemoryInfo.addItemDecoration(GridSpacingItemDecoration(1, 20, true))
        rvMemoryInfo.itemAnimator = DefaultItemAnimator()
        // The adapter is created anew on each view creation and needs an attached activity, since
        // getActivity()!! throws otherwise.
        val mRecyclerMemoryProgressAdapter = RecyclerMemoryProgressAdapter(getActivity()!!)
        rvMemoryInfo.adapter = mRecyclerMemoryProgressAdapter
        // This is the only refresh call here, so the rows reflect the data as of view creation.
        mRecyclerMemoryProgressAdapter.notifyDataChange()

        return rootView
    }
}

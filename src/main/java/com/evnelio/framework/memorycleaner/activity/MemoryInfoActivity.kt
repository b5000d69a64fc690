/*
 * Shows a memory-information screen as a vertical list driven by RecyclerMemoryProgressAdapter,
 * under a toolbar with a fixed title. onCreate builds the whole list once, and the toolbar's
 * navigation button routes through onBackPressed. That method reports RESULT_OK before finishing.
 */
package com.evnelio.framework.memorycleaner.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.Utils.GridSpacingItemDecoration
import com.evnelio.framework.memorycleaner.adapter.RecyclerMemoryProgressAdapter

class MemoryInfoActivity : BaseActivity() {
    /**
     * Resolved on first use, which happens after setContentView, so the view exists in the
     * inflated layout.
     */
    private val mRecyclerViewMemoryInfo: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView_memory_info) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memory_info)
        val toolbar = findViewById<Toolbar>(R.id.tool_bar)

        title = getString(R.string.title_mem_info)
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener { onBackPressed() }

        val mLayoutManager = LinearLayoutManager(this)
        mRecyclerViewMemoryInfo.layoutManager = mLayoutManager
        mRecyclerViewMemoryInfo.addItemDecoration(GridSpacingItemDecoration(1, 20, true))
        mRecyclerViewMemoryInfo.itemAnimator = DefaultItemAnimator()
        val mRecyclerViewMemoryProgressAdapter = RecyclerMemoryProgressAdapter(this)
        mRecyclerViewMemoryInfo.adapter = mRecyclerViewMemoryProgressAdapter
        // Called right after the adapter is attached, so its first data load goes straight to the
        // visible list.
        mRecyclerViewMemoryProgressAdapter.notifyDataChange()

    }

    override fun onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
        overridePendingTransitionExit()
    }
}

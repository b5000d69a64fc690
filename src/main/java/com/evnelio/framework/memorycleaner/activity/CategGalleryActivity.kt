/*
 * Shows a two-column grid of the phone's photo albums, titled by the "categoryName" extra when the
 * launching intent carries extras. onCreate wires the toolbar, the grid and the adapter to
 * mCategoryDetailItemList, then starts loadGallery. loadGallery registers a callback and then asks
 * PhoneMediaGalleryControl to load albums. The callback fills that same list, switches between the
 * list and the empty-state view, and refreshes the adapter. Leaving the screen always reports
 * RESULT_OK.
 */
package com.evnelio.framework.memorycleaner.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.Utils.GridSpacingItemDecoration
import com.evnelio.framework.memorycleaner.adapter.RecyclerGalleryAdapter
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaGalleryControl
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaGalleryControl.AlbumEntry
import com.evnelio.framework.memorycleaner.modal.GalleryAlbumItem

class CategGalleryActivity : BaseActivity() {
    /**
     * Lazily bound view, so it must not be read before setContentView in onCreate has run.
     */
    val mTvNoContentView: TextView by lazy { findViewById<TextView>(R.id.tv_no_contents_view) }
    private var mRecyclerGalleryAdapter: RecyclerGalleryAdapter? = null
    val mRecyclerViewGalleryItem: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView_categ_detail_list) }
    /**
     * The adapter holds this same list instance, so entries added here show up after
     * notifyDataSetChanged without passing a new list.
     */
    private val mCategoryDetailItemList: ArrayList<GalleryAlbumItem> = ArrayList()
    val pbCircularLoadingBar: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pb_loading_categ_detail_list) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_details_list)


        val toolbar = findViewById<Toolbar>(R.id.tool_bar)
        val extras = intent.extras
        if (extras != null) {
            val categoryName = extras.getString("categoryName")
            // When extras are present but lack "categoryName", the !! throws instead of leaving
            // the default title.
            Log.d(TAG, "categoryName:" + categoryName!!)
            title = categoryName
        }
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        val mLayoutManager = GridLayoutManager(this, 2)
        mRecyclerViewGalleryItem.layoutManager = mLayoutManager
        mRecyclerViewGalleryItem.addItemDecoration(GridSpacingItemDecoration(2, 10, true))
        mRecyclerViewGalleryItem.itemAnimator = DefaultItemAnimator()
        mRecyclerGalleryAdapter = RecyclerGalleryAdapter(this, mCategoryDetailItemList)
        mRecyclerViewGalleryItem.adapter = mRecyclerGalleryAdapter
        loadGallery()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes bound rows each time the screen returns to the foreground, not only after the
        // load callback.
        mRecyclerGalleryAdapter?.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not get it.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
        overridePendingTransitionExit()
    }

    /** Loads photo gallary(Album wise)   */
    private fun loadGallery() {
        //Load gallery album
        PhoneMediaGalleryControl().setLoadalbumphoto(object : PhoneMediaGalleryControl.loadAlbumPhoto {
            override fun loadPhoto(result: ArrayList<AlbumEntry>) {
                // Shared through the companion object, so a later load by any instance replaces
                // the list seen by all of them.
                albumsSorted = ArrayList<AlbumEntry>(result)
                if (albumsSorted!!.size > 0) {
                    mTvNoContentView.visibility = View.GONE
                    pbCircularLoadingBar.visibility = View.GONE
                    mRecyclerViewGalleryItem.visibility = View.VISIBLE
                    // Adds one GalleryAlbumItem per album entry, and each receives the full result
                    // list; three albums give three items.
                    for (i in 0 until albumsSorted!!.size) {
                        val mAlbumItem = GalleryAlbumItem()
                        mAlbumItem.setAlbumEntries(result)
                        mCategoryDetailItemList.add(mAlbumItem)
                    }
                } else {
                    // With an empty result the spinner and grid are hidden and only the no-content
                    // text stays visible.
                    pbCircularLoadingBar.visibility = View.GONE
                    mRecyclerViewGalleryItem.visibility = View.GONE
                    mTvNoContentView.visibility = View.VISIBLE
                }
                mRecyclerGalleryAdapter?.notifyDataSetChanged()
            }
        })
        // Called after the callback is set so that the listener is in place when the load is
        // requested.
        PhoneMediaGalleryControl.loadGalleryPhotosAlbums(this)
    }

    companion object {
        private val TAG = "CategGalleryActivity"
        var albumsSorted: ArrayList<AlbumEntry>? = null
    }

}

/*
 * Shows the device's videos in a two-column grid and lets the user open one, or select several and
 * delete them from external media storage. onCreate sets up the toolbar, adapter and touch
 * listener, then asks PhoneMediaVideoController for videos, which come back through loadVideo into
 * the list the adapter shares. A long press, or a tap while selecting, toggles a position through
 * onListItemSelect, which starts or ends a support action mode whose callback handles select-all
 * and delete. Delete asks for confirmation, then for each selected position finds the file's
 * MediaStore ID by path, deletes that row and removes the position from the adapter.
 */
package com.evnelio.framework.memorycleaner.activity

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ContentUris
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.Utils.GridSpacingItemDecoration
import com.evnelio.framework.memorycleaner.adapter.RecyclerVideoAdapter
import com.evnelio.framework.memorycleaner.callback.RecyclerClickListener
import com.evnelio.framework.memorycleaner.callback.RecyclerTouchListener
import com.evnelio.framework.memorycleaner.extensions.common.customToastError
import com.evnelio.framework.memorycleaner.extensions.common.customToastInfo
import com.evnelio.framework.memorycleaner.extensions.common.customToastSuccess
import com.evnelio.framework.memorycleaner.extensions.openPath
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaVideoController
import com.evnelio.framework.memorycleaner.modal.GalleryAlbumItem

import java.io.File

class CategVideoActivity : BaseActivity(), PhoneMediaVideoController.loadAllVideoMediaInterface {

    val mRecyclerViewCategVideoItem by lazy {
        findViewById<RecyclerView>(R.id.recyclerView_categ_detail_list)
    }

    val mTvNoContentView by lazy {
        findViewById<TextView>(R.id.tv_no_contents_view)
    }

    /**
     * Both dialogs are rebuilt each time deleteFromGallery runs; the yes handler and
     * deleteVideoFileFromDb reach them through these fields, so they must be set before either of
     * those runs.
     */
    internal var mConfirmDeleteDialog: Dialog? = null
    internal var mDeleteProgressDialog: ProgressDialog? = null

    /**
     * The adapter receives this same list in onCreate, so anything loadVideo appends here shows up
     * once notifyDataSetChanged is called.
     */
    private val mCategoryVideoItemList = ArrayList<GalleryAlbumItem>()
    internal var mRecyclerVideoAdapter: RecyclerVideoAdapter? = null
    val pbCircularLoadingBar by lazy {
        findViewById<ProgressBar>(R.id.pb_loading_categ_detail_list)
    }

    /**
     * Holds the window's status bar color from when the action mode started, so
     * onDestroyActionMode can put it back; it stays 0 until an action mode has been created on
     * Lollipop or later.
     */
    private var statusBarColor: Int = 0

    private var mActionMode: android.support.v7.view.ActionMode? = null
    /**
     * Shared by every action mode this screen starts; selection state lives in the adapter, not in
     * the callback.
     */
    private val callback = object : android.support.v7.view.ActionMode.Callback {
        override fun onCreateActionMode(mode: android.support.v7.view.ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_contextual_action_bar, menu)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusBarColor = window.statusBarColor
                window.statusBarColor = ContextCompat.getColor(this@CategVideoActivity, R.color.statusbar_color_action_mode_bg)
            }
            return true
        }

        override fun onPrepareActionMode(mode: android.support.v7.view.ActionMode, menu: Menu): Boolean {
            
            // Returning false tells the framework the menu was not changed, so nothing is
            // refreshed here.
            return false
        }

        override fun onActionItemClicked(mode: android.support.v7.view.ActionMode, item: MenuItem): Boolean {

            when (item.itemId) {
                R.id.action_selectAll -> {
                    // The menu item's title doubles as the toggle state: while it reads the
                    // select-all text, a tap selects everything and swaps the label; otherwise it
                    // clears the selection, restores the label and shows the new count, which is
                    // then 0.
                    if (item.title.toString().equals(getString(R.string.select_all), ignoreCase = true)) {
                        item.title = getString(R.string.deselect)
                        selectAll()
                    } else {
                        mRecyclerVideoAdapter!!.removeSelection()
                        item.title = getString(R.string.select_all)
                        if (mActionMode != null) {
                            mActionMode?.title = "${mRecyclerVideoAdapter!!.selectedCount} Selected"
                        }
                    }
                    return true
                }
                R.id.action_delete -> {
                    if (mRecyclerVideoAdapter!!.selectedCount > 0) {
                        deleteFromGallery()
                    } else {
                        customToastInfo(this@CategVideoActivity, "Select Item", getString(R.string.sb_txt_item_delete_info))
                    }
                    // The delete branch returns false even after starting the confirmation dialog;
                    // the action mode itself is finished later by the yes handler.
                    return false
                }
            }
            return false
        }

        override fun onDestroyActionMode(mode: android.support.v7.view.ActionMode) {
            // Runs whether the mode ends through finish() or through the system's back or close
            // action, so selection is always cleared and the field nulled when the mode goes away.
            mRecyclerVideoAdapter!!.removeSelection()
            setNullToActionMode()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(statusBarColor);
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_details_list)
        val toolbar = findViewById<Toolbar>(R.id.tool_bar)
        val intent = this.intent
        // With no extras the activity keeps its default title; with extras but no categoryName
        // key, getString yields null.
        intent.extras?.let {
            title = it.getString("categoryName")
        }

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        val context = this
        val mGridLayoutManager = GridLayoutManager(context, 2)
        this.mRecyclerViewCategVideoItem.layoutManager = mGridLayoutManager
        this.mRecyclerViewCategVideoItem.addItemDecoration(GridSpacingItemDecoration(2, 10, true))
        this.mRecyclerViewCategVideoItem.itemAnimator = DefaultItemAnimator()
        this.mRecyclerVideoAdapter =
                RecyclerVideoAdapter(context, this.mCategoryVideoItemList)
        this.mRecyclerViewCategVideoItem.adapter = this.mRecyclerVideoAdapter
        implementRecyclerViewClickListeners()
        loadVideoList()
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed so the caller receives RESULT_OK when this
        // activity finishes.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
        overridePendingTransitionExit()
    }

    private fun loadVideoList() {
        // The listener is registered before the load starts, so the controller already has a
        // target when it calls loadVideo.
        PhoneMediaVideoController.setLoadAllVideoMediaInterface(this)
        PhoneMediaVideoController.loadAllVideoMedia(this)
    }

    override fun loadVideo(arrVideoDetails: ArrayList<PhoneMediaVideoController.VideoDetails>) {
        if (arrVideoDetails.isNotEmpty()) {

            mTvNoContentView.visibility = View.GONE
            pbCircularLoadingBar.visibility = View.GONE
            mRecyclerViewCategVideoItem.visibility = View.VISIBLE
            // The loop adds one GalleryAlbumItem per returned video, and each item is given the
            // whole arrVideoDetails list rather than the single loop entry; for 3 videos the list
            // gets 3 items, each holding all 3 details.
            for (arrVideoDetail in arrVideoDetails) {
                val item = GalleryAlbumItem()
                item.setVideosDetails(arrVideoDetails)
                this.mCategoryVideoItemList.add(item)
            }
        } else {
            pbCircularLoadingBar.visibility = View.GONE
            mTvNoContentView.visibility = View.VISIBLE
        }
        // Called in both branches, so the adapter is refreshed even when the result is empty.
        this.mRecyclerVideoAdapter?.notifyDataSetChanged()
    }

    private fun implementRecyclerViewClickListeners() {
        this.mRecyclerViewCategVideoItem.addOnItemTouchListener(

            RecyclerTouchListener(
                this@CategVideoActivity,
                this.mRecyclerViewCategVideoItem,
                object : RecyclerClickListener {
                    override fun onLongClick(view: View, position: Int) {
                        onListItemSelect(position)
                    }

                    override fun onClick(view: View, position: Int) {
                        // While an action mode is open, a tap toggles selection like a long press
                        // instead of opening the file.
                        if (mActionMode != null) {
                            onListItemSelect(position)
                        } else {
                            // Takes the item at the tapped position and then the entry at that
                            // same index inside its videosDetails list; for position 2 that is
                            // getItem(2).videosDetails[2].
                            var fileToOpen = mRecyclerVideoAdapter!!.getItem(position).videosDetails[position]
                            if (fileToOpen.path == null) {
                                customToastError(this@CategVideoActivity, "Open File", "Invalid file path")
                                return
                            }
                            // The stored path is turned into a file URI string before it is handed
                            // to openPath.
                            openPath("file://" + fileToOpen.path, true)
                        }
                    }
                })

        )
    }

    private fun onListItemSelect(position: Int) {
        // Toggling first and then reading the count decides the mode: the first selection (count
        // goes 0 to 1) starts the action mode, and deselecting the last one (count back to 0)
        // finishes it.
        mRecyclerVideoAdapter!!.toggleSelection(position)
        val hasCheckedItems = mRecyclerVideoAdapter!!.selectedCount > 0
        // check the selected items and show action bar when selected
        if (hasCheckedItems && mActionMode == null)
            this.mActionMode = startSupportActionMode(callback)
        else if (!hasCheckedItems && mActionMode != null)
            mActionMode!!.finish()
        if (mActionMode != null)
            // The title is refreshed after any start or finish, so it shows the count left after
            // this toggle.
            mActionMode!!.title = "${mRecyclerVideoAdapter!!.selectedCount} Selected"
    }

    fun selectAll() {
        val size = mCategoryVideoItemList.size
        // The selection is cleared first, because onListItemSelect toggles; without this, items
        // already selected would be deselected.
        mRecyclerVideoAdapter!!.removeSelection()
        mRecyclerVideoAdapter!!.selectedCount
        // Toggles each index from 0 to size minus 1; the first call starts the action mode if none
        // is open yet.
        for (i in 0 until size) {
            onListItemSelect(i)
        }
        if (mActionMode != null)
            mActionMode?.title = "${mRecyclerVideoAdapter!!.selectedCount} Selected"
    }

    fun setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null
    }

    private fun deleteFromGallery() {
        val context = this
        this.mDeleteProgressDialog = ProgressDialog(context)
        this.mDeleteProgressDialog!!.setCancelable(true)
        this.mDeleteProgressDialog!!.setMessage(getString(R.string.delete_video_file_dialog_msg))
        this.mDeleteProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        this.mConfirmDeleteDialog = Dialog(context)
        this.mConfirmDeleteDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.mConfirmDeleteDialog!!.setContentView(R.layout.custom_dialog_confirmatin)
        // The confirmation dialog cannot be dismissed by back or outside touch; only the yes or no
        // views close it.
        this.mConfirmDeleteDialog!!.setCancelable(false)

        val tvMsg = this.mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_confirmation_msg)
        tvMsg.text = getString(R.string.delete_video_file)

        val tvYes = this.mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_custom_dialog_yes)
        val tvNo = this.mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_custom_dialog_no)
        tvYes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mConfirmDeleteDialog!!.dismiss()
                val selectedItems = mRecyclerVideoAdapter!!.selectedIds
                Log.d(TAG, "getSelectedIds():$selectedItems")
                // Entries are visited from the last index down to the first, so each removeAt call
                // uses a position recorded before any lower position has been removed.
                for (i in (selectedItems!!.size() - 1) downTo 0) {
                    Log.d(TAG, "getSelectedIds() size:${selectedItems!!.size()}")
                    // Only entries whose value is true are deleted; keys that are present but
                    // false are skipped.
                    if (selectedItems!!.valueAt(i)) {
                        val image = mRecyclerVideoAdapter!!.getItem(selectedItems!!.keyAt(i))
                            .videosDetails[selectedItems!!.keyAt(i)]
                        // The progress dialog is shown before each deletion, and
                        // deleteVideoFileFromDb dismisses it on both its found and not-found
                        // paths.
                        mDeleteProgressDialog!!.show()
                        deleteVideoFileFromDb(File(image.path), selectedItems!!.keyAt(i))
                    }
                }
                // Finishing the mode triggers onDestroyActionMode, which clears the selection and
                // nulls mActionMode.
                mActionMode!!.finish()
            }
        })
        tvNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mConfirmDeleteDialog!!.dismiss()
            }
        })
        mConfirmDeleteDialog!!.show()
    }

    private fun deleteVideoFileFromDb(fileToDelete: File, position: Int) {
        val projection = arrayOf(MediaStore.Video.Media._ID)

        // Match on the file path
        val selection = MediaStore.Video.Media.DATA + " = ?"
        // The lookup matches the DATA column against the exact absolute path, so a path stored in
        // any other form finds no row.
        val selectionArgs = arrayOf(fileToDelete.absolutePath)

        // Query for the ID of the media matching the file path
        val queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val c = contentResolver.query(queryUri, projection, selection, selectionArgs, null)
        // The query result is force-unwrapped, so a null cursor throws here; an empty cursor goes
        // to the not-found branch.
        if (c!!.moveToFirst()) {
            // We found the ID; delete the item via the content provider
            val id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID))
            val deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
            contentResolver.delete(deleteUri, null, null)
            customToastSuccess(
                this@CategVideoActivity,
                "Deleted",
                getString(R.string.sb_txt_successfully_deleted)
            )
            Log.d(TAG, "if: fileToDelete id:" + id + "->deleteUri:" + deleteUri)
            // The row is removed from the adapter only after the MediaStore delete call has been
            // made, and only on the found path.
            mRecyclerVideoAdapter!!.removeAt(position)
            mDeleteProgressDialog!!.dismiss()
        } else {
            // File not found in media store DB
            mDeleteProgressDialog!!.dismiss()
            Log.d(TAG, "else: fileToDelete not found")
        }
        // The cursor is closed on both the found and not-found paths; an exception thrown earlier
        // in this method would skip it.
        c.close()
    }

    companion object {
        /**
         * Used as the log tag for every Log.d call in this activity.
         */
        private var TAG = "CategVideoActivity"
    }
}

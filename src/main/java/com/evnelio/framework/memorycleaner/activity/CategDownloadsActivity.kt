/*
 * Lists downloaded files, lets the user pick some through a contextual action mode, and deletes
 * their MediaStore entries. onCreate sets up the toolbar and RecyclerView, then asks
 * PhoneMediaDownLoadController to load entries. Its callback stores them in the companion's
 * downloadedSortedFiles and builds the adapter. Taps open a file, or toggle selection while the
 * action mode is open. Long presses start selection. Deletion runs from a confirmation dialog: it
 * looks up each selected path's MediaStore id, deletes that row, and removes the item from the
 * adapter.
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
import android.support.v7.view.ActionMode
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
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
import com.evnelio.framework.memorycleaner.Utils.DividerItemDecoration
import com.evnelio.framework.memorycleaner.adapter.RecyclerDownloadAdapter
import com.evnelio.framework.memorycleaner.callback.RecyclerClickListener
import com.evnelio.framework.memorycleaner.callback.RecyclerTouchListener
import com.evnelio.framework.memorycleaner.extensions.common.customToastError
import com.evnelio.framework.memorycleaner.extensions.common.customToastInfo
import com.evnelio.framework.memorycleaner.extensions.common.customToastSuccess
import com.evnelio.framework.memorycleaner.extensions.openPath
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaDownLoadController

import java.io.File
import java.util.ArrayList

class CategDownloadsActivity : BaseActivity() {
    /**
     * These lazy views are looked up on first access, so they must not be touched before
     * setContentView in onCreate.
     */
    val mRecyclerViewCategDownloadItem by lazy { findViewById<RecyclerView>(R.id.recyclerView_categ_detail_list) }
    val mTvNoContentView by lazy { findViewById<TextView>(R.id.tv_no_contents_view) }
    val pbCircularLoadingBar by lazy { findViewById<ProgressBar>(R.id.pb_loading_categ_detail_list) }
    /**
     * Created only when the loaded list has at least one entry; the !! uses below rely on that.
     */
    private var mRecyclerCategDownloadAdapter: RecyclerDownloadAdapter? = null
    /**
     * Non-null exactly while the contextual bar is shown. Taps check it to choose between
     * selecting and opening, and onListItemSelect checks it to choose between starting and
     * finishing the mode.
     */
    private var mActionMode: ActionMode? = null
    private var mConfirmDeleteDialog: Dialog? = null
    private var mDeleteProgressDialog: ProgressDialog? = null
    /**
     * Holds the window's status bar colour saved in onCreateActionMode, so onDestroyActionMode can
     * put it back; stays 0 below Lollipop.
     */
    private var statusBarColor: Int = 0

    private val callback = object : ActionMode.Callback {

        override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
            val inflater = actionMode.menuInflater
            inflater.inflate(R.menu.menu_contextual_action_bar, menu)
            // window.statusBarColor exists only from API 21, so both the swap here and the restore
            // are guarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusBarColor = window.statusBarColor
                window.statusBarColor =
                        ContextCompat.getColor(this@CategDownloadsActivity, R.color
                                .statusbar_color_action_mode_bg)
            }
            return true
        }

        override fun onPrepareActionMode(
            actionMode: ActionMode,
            menu: Menu
        ): Boolean {
            // Returning false tells the framework the menu was not changed.
            return false
        }

        override fun onActionItemClicked(
            actionMode: ActionMode,
            menuItem: MenuItem
        ): Boolean {
            when (menuItem.itemId) {

                // Delete only runs when at least one row is selected; otherwise an info toast asks
                // the user to pick something.
                R.id.action_delete ->
                    if (mRecyclerCategDownloadAdapter!!.selectedCount > 0) {
                        deleteFromGallery()

                    }else{
                        customToastInfo(this@CategDownloadsActivity,"Select Item",getString(R.string.sb_txt_item_delete_info)
                        )

                    }

                // The item's title doubles as its state: a title matching select_all switches to
                // deselect and selects every row, and any other title clears the selection and
                // switches back.
                R.id.action_selectAll -> {
                    // select all items, or deselect all when already selected
                    if (menuItem.title.toString().equals(getString(R.string.select_all), ignoreCase = true)) {
                        menuItem.title = getString(R.string.deselect)
                        selectAll()
                    } else {
                        mRecyclerCategDownloadAdapter!!.removeSelection()
                        menuItem.title = getString(R.string.select_all)
                        if (mActionMode != null)
                            mActionMode!!.title = mRecyclerCategDownloadAdapter!!.selectedCount.toString() + " Selected"
                    }
                    return true
                }
            }
            // Unhandled items return false; the delete branch also ends here because it does not
            // return early.
            return false
        }

        // Runs when the mode ends by back, by finish() or after a delete. Nulling the field makes
        // the next tap open a file again.
        override fun onDestroyActionMode(actionMode: ActionMode) {
            mRecyclerCategDownloadAdapter!!.removeSelection()  // remove selection
            setNullToActionMode()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.statusBarColor = statusBarColor
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_details_list)
        val toolbar = findViewById<Toolbar>(R.id.tool_bar)
        // When extras are present, the category name becomes the screen title; the !! in the log
        // requires the "categoryName" key to be set.
        intent.extras?.let {
            val categoryName = it.getString("categoryName")
            Log.d(TAG, "categoryName:${categoryName!!}")
            title =categoryName
        }
        setSupportActionBar(toolbar)

        // The navigation icon goes through onBackPressed, so the result and the exit transition
        // apply here too.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }
        val mLayoutManager: LinearLayoutManager = LinearLayoutManager(this)
        mRecyclerViewCategDownloadItem.layoutManager = mLayoutManager
        mRecyclerViewCategDownloadItem.addItemDecoration(DividerItemDecoration(this))
        mRecyclerViewCategDownloadItem.itemAnimator = DefaultItemAnimator()

        implementRecyclerViewClickListeners()
        loadGalleryDownloadFiles()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
        overridePendingTransitionExit()
    }

    private fun loadGalleryDownloadFiles() {
        // The listener is registered before loadGalleryDownloadsAlbums is called, so the loaded
        // list has a receiver.
        PhoneMediaDownLoadController().setLoadAlbumDownload(object : PhoneMediaDownLoadController.loadAlbumDownload {

            override fun loadDownload(downloadFiles: ArrayList<PhoneMediaDownLoadController.DownloadFileEntry>) {
                // This is copied into the companion list that selectAll reads for its count, so
                // the list is shared by every instance of this activity.
                downloadedSortedFiles = ArrayList(downloadFiles)
                Log.d(TAG, "downloadedSortedFiles.size():${downloadedSortedFiles!!.size}")
                // With 0 entries the spinner is hidden, the no-content text is shown and the
                // adapter stays null, which leaves the list without an adapter.
                if (downloadFiles.size > 0) {
                    mTvNoContentView.visibility = View.GONE
                    pbCircularLoadingBar.visibility = View.GONE
                    mRecyclerViewCategDownloadItem.visibility = View.VISIBLE
                    mRecyclerCategDownloadAdapter = RecyclerDownloadAdapter(this@CategDownloadsActivity, downloadedSortedFiles)
                    mRecyclerViewCategDownloadItem.adapter = mRecyclerCategDownloadAdapter
                    mRecyclerCategDownloadAdapter!!.notifyDataSetChanged()
                } else {
                    pbCircularLoadingBar.visibility = View.GONE
                    mTvNoContentView.visibility = View.VISIBLE
                }
                // Refreshes whichever adapter exists; after an empty first load nothing is
                // refreshed.
                if (mRecyclerCategDownloadAdapter != null)
                    mRecyclerCategDownloadAdapter!!.notifyDataSetChanged()
            }
        })
        PhoneMediaDownLoadController.loadGalleryDownloadsAlbums(this)
    }

    companion object{
        private var TAG:String = "CategDownloadsActivity"
        var downloadedSortedFiles:ArrayList<PhoneMediaDownLoadController.DownloadFileEntry>?=null
    }

    private fun implementRecyclerViewClickListeners() {
        mRecyclerViewCategDownloadItem.addOnItemTouchListener(RecyclerTouchListener(this,
            mRecyclerViewCategDownloadItem, object : RecyclerClickListener {
                override fun onClick(view: View, position: Int) {
                    //If ActionMode not null select item
                    if (mActionMode != null)
                        onListItemSelect(position)
                    else {
                        val mDownloadEntry =mRecyclerCategDownloadAdapter!!.getItem(position)
                        mDownloadEntry.path?.let {
                            openPath("file://$it",true)
                        } ?: customToastError(this@CategDownloadsActivity, "Open File", "Invalid file path")
                    }
                }

                override fun onLongClick(view: View, position: Int) {
                    onListItemSelect(position)
                }
            }))
    }
/**
 * Toggles one row, then keeps the mode in step with the count. Example: a long press on row 3
 * gives a count of 1 with no mode, so the mode starts titled "1 Selected". Tapping row 3 again
 * gives 0, so the mode finishes; onDestroyActionMode nulls the field, so the title update is
 * skipped.
 */
private fun onListItemSelect(position: Int) {
        mRecyclerCategDownloadAdapter!!.toggleSelection(position) //Toggle the selection
        val hasCheckedItems = mRecyclerCategDownloadAdapter!!.selectedCount > 0
        if (hasCheckedItems && mActionMode == null) //there are some selected items, start the actionMode
            mActionMode = startSupportActionMode(callback)
        else if (!hasCheckedItems && mActionMode != null) //nothing selected any more, finish the actionMode
            mActionMode!!.finish()

        if (mActionMode != null) {
            mActionMode!!.title = mRecyclerCategDownloadAdapter!!.selectedCount.toString() + " Selected"
        }
    }

    /**
     * The selection is cleared first so that toggling each index from 0 to count-1 leaves every
     * row selected exactly once; without clearing, rows that were already selected would be
     * toggled off.
     */
    fun selectAll() {
        val count = downloadedSortedFiles!!.size
        mRecyclerCategDownloadAdapter!!.removeSelection()  // remove selection
        val checkedCount = mRecyclerCategDownloadAdapter!!.selectedCount
        for (i in 0 until count){
            onListItemSelect(i)
        }
        if (mActionMode != null) {
            mActionMode!!.title = mRecyclerCategDownloadAdapter!!.selectedCount.toString() + " Selected"
        }
    }
    fun setNullToActionMode() {
        if (mActionMode != null) {
            mActionMode = null
        }
    }

    /**
     * Builds a spinner dialog for progress and a confirmation dialog that cannot be cancelled.
     * Only the confirmation is shown here, and its Yes button performs the deletes.
     */
    private fun deleteFromGallery() {
        mDeleteProgressDialog = ProgressDialog(this)
        mDeleteProgressDialog!!.setCancelable(true)
        mDeleteProgressDialog!!.setMessage("Deleting file...")
        mDeleteProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)

        mConfirmDeleteDialog = Dialog(this)
        mConfirmDeleteDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mConfirmDeleteDialog!!.setContentView(R.layout.custom_dialog_confirmatin)
        mConfirmDeleteDialog!!.setCancelable(false)
        val tvMsg = mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_confirmation_msg)
        tvMsg.text="Sure, you want to delete this file?"
        val tvDYes = mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_custom_dialog_yes)
        val tvDNo = mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_custom_dialog_no)
        // if confirm button is clicked, delete the selected files
        tvDYes.setOnClickListener {
            // Close dialog
            mConfirmDeleteDialog!!.dismiss()
            val selected = mRecyclerCategDownloadAdapter!!.selectedIds
            // Goes from the highest selected key down so that each removeAt leaves lower positions
            // unchanged. Example: with rows 2 and 5 selected, 5 is removed and then 2; removing 2
            // first would move the old row 5 to 4.
            for (i in selected!!.size() - 1 downTo 0) {
                // Only entries marked true count as selected.
                if (selected.valueAt(i)) {
                    val selectedItem = mRecyclerCategDownloadAdapter!!.getItem(selected.keyAt(i))
                    mDeleteProgressDialog!!.show()
                    deleteDownloadedFileFromDb(File(selectedItem.path), selected.keyAt(i))
                }
            }
            // Finishing the mode triggers onDestroyActionMode, which clears the selection and
            // restores the status bar colour.
            mActionMode!!.finish()
        }
        tvDNo.setOnClickListener { mConfirmDeleteDialog!!.dismiss() }
        mConfirmDeleteDialog!!.show()
    }

    /**
     * Finds the _ID of the external-files row whose DATA column equals the file's absolute path,
     * then deletes that row by its content URI. Only the first matching row is deleted. If no row
     * matches, the progress dialog closes and the adapter row stays.
     */
    private fun deleteDownloadedFileFromDb(fileToDelete: File, position: Int) {
        val projection = arrayOf(MediaStore.Files.FileColumns._ID)
        var selection = MediaStore.Files.FileColumns.DATA + " = ?"
        val selectionArgs = arrayOf(fileToDelete.absolutePath)

        val queryUri = MediaStore.Files.getContentUri("external")
        val c = contentResolver.query(queryUri, projection, selection, selectionArgs, null)

        // The cursor is closed even when the delete throws.
        try {
            // moveToFirst is false when no MediaStore row has this path.
            if (c!!.moveToFirst()) {
                val id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID))
                val deleteUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id)
                contentResolver.delete(deleteUri, null, null)
                customToastSuccess(this, "Deleted", getString(R.string.sb_txt_successfully_deleted))
                Log.d(TAG, "if: fileToDelete id:$id->deleteUri:$deleteUri")
                // Removes the item at the position taken from the selection; the descending loop
                // in the caller keeps this position valid.
                mRecyclerCategDownloadAdapter!!.removeAt(position)
                mDeleteProgressDialog!!.dismiss()
            } else {
                mDeleteProgressDialog!!.dismiss()
                Log.d(TAG, "else: fileToDelete not found")
            }
        } finally {
            c?.close()
        }
    }

}

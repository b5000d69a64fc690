/*
 * Shows one gallery album's photos in a three-column grid, opens a preview on tap, and lets the
 * user multi-select photos in a contextual action mode and delete them from the MediaStore.
 * onCreate reads the album index from the intent and copies the album list reference from
 * CategGalleryActivity into this class's companion. It then binds that album's photo list to the
 * adapter. Selection state lives in the adapter, and onListItemSelect starts or ends the action
 * mode from its count. Deleting shows a confirm dialog, then for each selected position looks up
 * the image row by file path, deletes it and removes the adapter item.
 */
package com.evnelio.framework.memorycleaner.activity

import android.app.Dialog
import android.app.ProgressDialog
import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.view.ActionMode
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
import com.evnelio.framework.memorycleaner.adapter.RecyclerGalleryAlbumAdapter
import com.evnelio.framework.memorycleaner.callback.RecyclerClickListener
import com.evnelio.framework.memorycleaner.callback.RecyclerTouchListener
import com.evnelio.framework.memorycleaner.extensions.common.customToastInfo
import com.evnelio.framework.memorycleaner.extensions.common.customToastSuccess
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaGalleryControl

import java.io.File

class GalleryAlbumActivity : BaseActivity() {
    val mRecyclerViewGalleryAlbumItem: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerView_categ_detail_list)
    }
    val pbCircularLoadingBar: ProgressBar by lazy {
        findViewById<ProgressBar>(R.id.pb_loading_categ_detail_list)
    }
    val mTvNoContentView: TextView by lazy {
        this.findViewById<TextView>(R.id.tv_no_contents_view)
    }
    internal var mDeleteProgressDialog: ProgressDialog? = null
    internal var mConfirmDeleteDialog: Dialog? = null
    /**
     * Index into albumsSorted, parsed from the "Key_ID" string extra; it is also handed to the
     * adapter and sent to the preview as "Key_FolderID".
     */
    private var albumId = 0
    private var mActionMode: ActionMode? = null
    internal var mGalleryAlbumAdapter: RecyclerGalleryAlbumAdapter? = null
    internal var albumName: String? = null
    /**
     * Holds the window's status bar colour from before the action mode recoloured it, so
     * onDestroyActionMode can put it back.
     */
    private var statusBarColor: Int = 0

    override fun onResume() {
        super.onResume()
        // Rebuilds the grid and title from the shared photos list each time the screen returns to
        // the foreground.
        mGalleryAlbumAdapter?.notifyDataSetChanged()
        title = albumName + " (" + photos.size + ")"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_details_list)
        val toolbar = findViewById<Toolbar>(R.id.tool_bar)

        intent?.extras?.let {
            albumName = it.getString("Key_Name")
            val albumID = it.getString("Key_ID")
            // A missing extra fails the !! check and a non-numeric one makes parseInt throw, so
            // the launching intent must carry a numeric "Key_ID".
            albumId = Integer.parseInt(albumID!!)
            albumsSorted = CategGalleryActivity.albumsSorted
            // albumId must be a valid index into the sorted list; photos then refers to that
            // album's own list rather than a copy.
            photos = albumsSorted!![albumId].photos
            // For example, album "Camera" holding 12 photos gives the title "Camera (12)".
            title = albumName + " (" + photos.size + ")"
        }
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mRecyclerViewGalleryAlbumItem.apply {
            layoutManager = GridLayoutManager(this@GalleryAlbumActivity, 3)
            addItemDecoration(GridSpacingItemDecoration(3, 5, true))
            itemAnimator = DefaultItemAnimator()
        }

        // With no photos no adapter is created, so only the empty-state text is shown.
        if (photos.size > 0) {
            pbCircularLoadingBar.visibility = View.GONE
            mTvNoContentView.visibility = View.GONE
            mRecyclerViewGalleryAlbumItem.visibility = View.VISIBLE

            mGalleryAlbumAdapter = RecyclerGalleryAlbumAdapter(this, photos, albumId)
            mRecyclerViewGalleryAlbumItem.adapter = mGalleryAlbumAdapter

        } else {
            pbCircularLoadingBar.visibility = View.GONE
            mTvNoContentView.visibility = View.VISIBLE
        }
        // Listeners are attached in both branches, so taps reach the grid even when it is empty.
        implementRecyclerViewClickListeners()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransitionExit()
    }

    private fun implementRecyclerViewClickListeners() {
        mRecyclerViewGalleryAlbumItem.addOnItemTouchListener(RecyclerTouchListener(this,
                mRecyclerViewGalleryAlbumItem, object : RecyclerClickListener {
            override fun onClick(view: View, position: Int) {
                // While an action mode is open a tap toggles selection, matching a long press;
                // otherwise it opens the preview.
                if (mActionMode != null) {
                    onListItemSelect(position)
                } else {
                    val intent = Intent(this@GalleryAlbumActivity, PhotoPreviewActivity::class.java)
                    val bundle = Bundle()
                    // The preview receives the album index, the tapped position and the album
                    // name.
                    bundle.putInt("Key_FolderID", albumId)
                    bundle.putInt("Key_ID", position)
                    bundle.putString("album_name", albumName)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    overridePendingTransitionEnter()
                }
            }

            override fun onLongClick(view: View, position: Int) {
                onListItemSelect(position)
            }
        }))
    }

    /**
     * Toggles one position and keeps the action mode in step with the selection count. For
     * example, the first long press takes the count from 0 to 1 and starts the mode, and
     * deselecting the last item takes it from 1 to 0 and finishes it.
     */
    private fun onListItemSelect(position: Int) {
        mGalleryAlbumAdapter!!.toggleSelection(position)
        val hasCheckedItems = mGalleryAlbumAdapter!!.selectedCount > 0

        if (hasCheckedItems && mActionMode == null)
            mActionMode = startSupportActionMode(callback)
        else if (!hasCheckedItems && mActionMode != null)
            mActionMode!!.finish()
        // The mode's title shows the current count, such as "3 Selected".
        if (mActionMode != null)
            mActionMode!!.setTitle(mGalleryAlbumAdapter!!.selectedCount.toString() + " Selected")
    }

    private val callback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_contextual_action_bar, menu)
            this@GalleryAlbumActivity.window.let {
                // The current colour is stored before being replaced so it can be restored when
                // the mode ends.
                statusBarColor = it.statusBarColor
                it.statusBarColor = ContextCompat.getColor(this@GalleryAlbumActivity, R.color.statusbar_color_action_mode_bg)
            }
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false reports that the menu needs no update on prepare.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_delete -> {
                    // Deletion starts only if something is selected; otherwise an info toast is
                    // shown.
                    if (mGalleryAlbumAdapter!!.selectedCount > 0) {
                        deleteFromGallery()
                    } else {
                        customToastInfo(this@GalleryAlbumActivity, "Select Item", getString(R.string.sb_txt_item_delete_info))
                    }
                    return false
                }
                R.id.action_selectAll -> {
                    // The item's title acts as its state. "Select all" selects every photo and
                    // relabels the item, while any other title clears the selection and relabels
                    // it back.
                    if (item.title.toString().equals(getString(R.string.select_all), ignoreCase = true)) {
                        item.title = getString(R.string.deselect)
                        selectAll()
                    } else {
                        mGalleryAlbumAdapter!!.removeSelection()
                        item.title = getString(R.string.select_all)
                        if (mActionMode != null) {
                            mActionMode!!.title = mGalleryAlbumAdapter!!.selectedCount.toString() + " Selected"
                        }
                    }
                    return true
                }
            }
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Each way the mode ends, whether by Done, by finish() on an empty selection or after
            // deletion, clears the selection, forgets the mode and restores the status bar colour.
            mGalleryAlbumAdapter!!.removeSelection()  // remove selection
            setNullToActionMode()
            this@GalleryAlbumActivity.window.statusBarColor = statusBarColor
        }
    }


    /**
     * Clears the selection first so toggling every index once leaves all of them selected. For
     * example, 5 photos with 2 already selected go to 0 and then to 5, giving "5 Selected". The
     * first toggle also starts the action mode if none is open.
     */
    fun selectAll() {
        val size = photos.size
        mGalleryAlbumAdapter!!.removeSelection()
        mGalleryAlbumAdapter!!.selectedCount

        // Runs zero times for an empty album.
        for (i in 0..size - 1) {
            onListItemSelect(i)
        }
        if (mActionMode != null) {
            mActionMode!!.title = mGalleryAlbumAdapter!!.selectedCount.toString() + " Selected"
        }
    }

    //set action mode null after use
    fun setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null
    }

    /**
     * Both dialogs are created anew on every call and stored in fields so the click handlers and
     * deleteImageFromDb can dismiss them.
     */
    private fun deleteFromGallery() {
        mDeleteProgressDialog = ProgressDialog(this)
        mDeleteProgressDialog!!.setCancelable(true)
        mDeleteProgressDialog!!.setMessage("Deleting image...")
        mDeleteProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)

        mConfirmDeleteDialog = Dialog(this)
        mConfirmDeleteDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mConfirmDeleteDialog!!.setContentView(R.layout.custom_dialog_confirmatin)
        mConfirmDeleteDialog!!.setCancelable(false)
        mConfirmDeleteDialog!!.setCanceledOnTouchOutside(false)

        val msgView = mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_confirmation_msg)
        msgView.setText(getString(R.string.txt_delete_confirmation))
        val confirmBtn = mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_custom_dialog_yes)
        var cancelBtn = mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_custom_dialog_no)

        confirmBtn.setOnClickListener {
            mConfirmDeleteDialog!!.dismiss()
            // Keys are adapter positions and values tell whether that position is selected.
            val selected = mGalleryAlbumAdapter!!.selectedIds!!
            // Iterate backwards so removing items keeps the remaining positions valid
            for (i in selected.size() - 1 downTo 0) {
                // Only entries marked true are deleted.
                if (selected.valueAt(i)) {
                    val selectedItem = mGalleryAlbumAdapter!!.getItem(selected.keyAt(i))
                    mDeleteProgressDialog!!.show()
                    val fileToDelete = File(selectedItem.path)
                    deleteImageFromDb(fileToDelete, selected.keyAt(i))
                }
            }
            // Ending the mode clears the adapter selection through onDestroyActionMode.
            mActionMode!!.finish()
        }
        cancelBtn.setOnClickListener { mConfirmDeleteDialog!!.dismiss() }
        mConfirmDeleteDialog!!.show()
    }


    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and deletes
     * it by its content URI. It then removes the matching adapter position and refreshes the
     * title. The query and delete run synchronously on the calling thread.
     */
    private fun deleteImageFromDb(fileToDelete: File, position: Int) {
        val projection = arrayOf(MediaStore.Images.Media._ID)
        val selection = MediaStore.Images.Media.DATA + " = ?"
        val selectionArgs = arrayOf(fileToDelete.absolutePath)

        val queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cursor = contentResolver.query(
                queryUri,
                projection,
                selection,
                selectionArgs,
                null
        )

        // moveToFirst is false when no row has this path, and then nothing is deleted or removed
        // from the adapter.
        if (cursor!!.moveToFirst()) {
            val id = cursor.getLong(
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
            // Appending the row id to the external images URI addresses that single image for
            // delete.
            val deleteUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    id)
            contentResolver.delete(deleteUri, null, null)

            // Positions arrive in descending order, so removing this one leaves lower positions
            // still pointing at their items.
            mGalleryAlbumAdapter!!.removeAt(position)
            customToastSuccess(this, "Image Delete", getString(R.string.sb_txt_successfully_deleted))
            Log.d(TAG, "if: fileToDelete id:" + id + "->deleteUri:" + deleteUri + ":size:" + photos.size)
            // The title is rebuilt from the shared photos list after the removal.
            title = "$albumName (${photos.size})"
            mDeleteProgressDialog!!.dismiss()
        } else {
            // File not found ...
            mDeleteProgressDialog!!.dismiss()
            Log.d(TAG, "else: fileToDelete not found")
        }
        // The cursor is closed on both the found and the not-found paths.
        cursor.close()

    }

    companion object {
        private val TAG = "GalleryAlbumActivity"

        /**
         * Kept in the companion object, so the list outlives any single activity instance and is
         * shared by all of them.
         */
        var photos = ArrayList<PhoneMediaGalleryControl.PhotoEntry>()
        var albumsSorted: ArrayList<PhoneMediaGalleryControl.AlbumEntry>? = null
    }
}

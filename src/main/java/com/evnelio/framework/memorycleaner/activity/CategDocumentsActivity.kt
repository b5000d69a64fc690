/*
 * Shows the device's document entries in a list, lets the user open one or pick several through a
 * contextual action bar, and deletes the picked ones from the MediaStore. onCreate sets the title
 * from the "categoryName" extra and configures the RecyclerView and its touch handling. It then
 * calls loadDocuments, whose callback copies the results into the companion `documents` list and
 * builds the adapter. A long press or a tap during action mode toggles selection and starts or
 * finishes the action mode. Delete asks for confirmation, then removes each selected row through
 * ContentResolver and from the adapter. The adapter stays null until the loader returns a
 * non-empty list, and every `!!` on it depends on that.
 */
package com.evnelio.framework.memorycleaner.activity

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ContentUris
import android.net.Uri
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
import com.evnelio.framework.memorycleaner.adapter.RecyclerDocumentsAdapter
import com.evnelio.framework.memorycleaner.callback.RecyclerClickListener
import com.evnelio.framework.memorycleaner.callback.RecyclerTouchListener
import com.evnelio.framework.memorycleaner.extensions.common.customToastError
import com.evnelio.framework.memorycleaner.extensions.common.customToastInfo
import com.evnelio.framework.memorycleaner.extensions.common.customToastSuccess
import com.evnelio.framework.memorycleaner.extensions.openPath
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaDocumentsControl
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaDocumentsControl.DocumentEntry
import java.io.File

class CategDocumentsActivity : BaseActivity() {

    val pbCircularLoadingBar by lazy { findViewById<ProgressBar>(R.id.pb_loading_categ_detail_list) }
    val mRecyclerViewDocsAlbumItem by lazy { findViewById<RecyclerView>(R.id.recyclerView_categ_detail_list) }
    val mTvNoContentView by lazy { findViewById<TextView>(R.id.tv_no_contents_view) }

    /**
     * Assigned only in the loader callback when the list is non-empty; until then the touch
     * handlers and action-mode code that dereference it with `!!` would throw.
     */
    internal var mRecyclerDocsAlbumAdapter: RecyclerDocumentsAdapter? = null
    internal var albumName: String? = null
    private var mActionMode: ActionMode? = null
    internal var mConfirmDeleteDialog: Dialog? = null
    internal var mDeleteProgressDialog: ProgressDialog? = null
    /**
     * Holds the window's status bar color while action mode tints it, so onDestroyActionMode can
     * put it back.
     */
    private var statusBarColor: Int = 0

    private val callback = object : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val inflater = mode.menuInflater
            inflater.inflate(R.menu.menu_contextual_action_bar, menu)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Saved before overriding; the LOLLIPOP check is needed because
                // Window.statusBarColor exists only from API 21.
                statusBarColor = window.statusBarColor
                window.statusBarColor = ContextCompat.getColor(this@CategDocumentsActivity, R.color.statusbar_color_action_mode_bg)
            }
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_selectAll -> {
                    // The menu item's own title doubles as toggle state: while it reads select_all
                    // (case-insensitive) a tap selects everything and relabels it; otherwise the
                    // tap clears the selection and restores the label.
                    if (item.title.toString().equals(getString(R.string.select_all), ignoreCase = true)) {
                        item.title = getString(R.string.deselect)
                        selectAll()
                    } else {
                        // This branch does not finish the action mode itself, so the bar stays
                        // open and its title is refreshed with the new count.
                        mRecyclerDocsAlbumAdapter!!.removeSelection()
                        item.title = getString(R.string.select_all)

                        if (mActionMode != null) {
                            mActionMode!!.title = mRecyclerDocsAlbumAdapter!!.selectedCount.toString() + " Selected"
                        }
                    }
                    return true
                }
                R.id.action_delete -> {
                    // Delete with nothing selected only shows a hint instead of opening the
                    // confirmation dialog.
                    if (mRecyclerDocsAlbumAdapter!!.selectedCount > 0) {
                        deleteFromGallery()

                    } else {
                        customToastInfo(this@CategDocumentsActivity, "Select Item", getString(R.string.sb_txt_item_delete_info))
                    }
                }
            }
            // Select-all returns true above; delete and any other item fall through to false.
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Clearing the selection and nulling mActionMode here means the next long press starts
            // a fresh action mode.
            mRecyclerDocsAlbumAdapter!!.removeSelection()
            setNullToActionMode()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = statusBarColor
            }
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // False tells the framework the menu was not changed.
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_category_details_list)

        // Lazy local delegate: the lookup runs on first use in setSupportActionBar, after
        // setContentView has inflated the layout.
        val toolbar by lazy { findViewById<Toolbar>(R.id.tool_bar) }

        val extras = intent.extras
        if (extras != null) {
            val categoryName = extras.getString("categoryName")
            // When extras exist, the "categoryName" key is expected; the `!!` throws if it is
            // absent.
            Log.d(TAG, "categoryName:" + categoryName!!)
            title = categoryName
        }
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val layoutManager = LinearLayoutManager(this)
        mRecyclerViewDocsAlbumItem.layoutManager = layoutManager
        mRecyclerViewDocsAlbumItem.addItemDecoration(DividerItemDecoration(this))
        mRecyclerViewDocsAlbumItem.itemAnimator = DefaultItemAnimator()

        implementRecyclerViewClickListeners()
        loadDocuments()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity so the caller
        // receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
        overridePendingTransitionExit()
    }

    private fun loadDocuments() {
        val phoneMediaDocumentsControl = PhoneMediaDocumentsControl()
        phoneMediaDocumentsControl.setLoadAlbumDocument(object : PhoneMediaDocumentsControl.loadAlbumDocument {
            override fun loadDocument(albums: ArrayList<DocumentEntry>) {

                // Stored in the companion list, which selectAll reads for its item count and which
                // every instance of this activity shares.
                documents = ArrayList(albums)
                Log.d(TAG, "albumsSorted.size():" + documents.size)

                if (albums.size > 0) {
                    mTvNoContentView.visibility = View.GONE
                    pbCircularLoadingBar.visibility = View.GONE
                    mRecyclerViewDocsAlbumItem.visibility = View.VISIBLE

                    mRecyclerDocsAlbumAdapter =
                            RecyclerDocumentsAdapter(this@CategDocumentsActivity, documents)
                    mRecyclerViewDocsAlbumItem.adapter = mRecyclerDocsAlbumAdapter

                } else {
                    // An empty result creates no adapter, so taps and long presses on the list
                    // still depend on the adapter being non-null.
                    mTvNoContentView.visibility = View.VISIBLE
                    pbCircularLoadingBar.visibility = View.GONE


                }
                // Refreshes whatever adapter is present.
                if (mRecyclerDocsAlbumAdapter != null) {
                    mRecyclerDocsAlbumAdapter!!.notifyDataSetChanged()
                }
            }
        })
        // The callback is registered before loading is triggered.
        PhoneMediaDocumentsControl.loadGalleryDocumentsAlbums(this)
    }

    private fun implementRecyclerViewClickListeners() {
        mRecyclerViewDocsAlbumItem.addOnItemTouchListener(
                RecyclerTouchListener(this, mRecyclerViewDocsAlbumItem, object : RecyclerClickListener {
                    // During action mode a tap toggles selection; otherwise it opens the entry.
                    override fun onClick(view: View, position: Int) {
                        //If ActionMode not null select item
                        if (mActionMode != null) {
                            onListItemSelect(position)
                        } else {
                            val item = mRecyclerDocsAlbumAdapter!!.getItem(position)
                            if (item.path==null){
                                customToastError(this@CategDocumentsActivity, "Open File", "Invalid file path")
                                return
                            }

                            openPath(
                                    "file://" + item.path
                                    , true)

                        }

                    }

                    override fun onLongClick(view: View, position: Int) {
                        onListItemSelect(position)
                    }
                })
        )
    }

    /**
     * Drives the action mode from the selection count. For example, the first long press takes the
     * count from 0 to 1 and starts the mode. Toggling that item again drops it to 0 and finishes
     * the mode, whose onDestroyActionMode clears mActionMode, so the title update below is
     * skipped.
     */
    private fun onListItemSelect(position: Int) {
        mRecyclerDocsAlbumAdapter!!.toggleSelection(position)//Toggle the selection

        val hasCheckedItems = mRecyclerDocsAlbumAdapter!!.selectedCount > 0//Check if any items are already selected or not

        if (hasCheckedItems && mActionMode == null)
        // there are some selected items, start the actionMode
        {
            mActionMode = startSupportActionMode(callback)
        } else if (!hasCheckedItems && mActionMode != null)
        // there no selected items, finish the actionMode
        {
            mActionMode!!.finish()
        }

        if (mActionMode != null)
        //set action mode title on item selection
        {
            mActionMode!!.title = mRecyclerDocsAlbumAdapter!!.selectedCount.toString() + " Selected"
        }
    }

    // Set item as selected to support selectAll option
    fun selectAll() {
        // The count comes from the companion `documents` list rather than from the adapter.
        val itemCount = documents.size
        // Clearing first is required because onListItemSelect toggles. With items 0–2 and item 1
        // already selected, the loop alone would deselect item 1.
        mRecyclerDocsAlbumAdapter!!.removeSelection()// remove all selected values

        mRecyclerDocsAlbumAdapter!!.selectedCount
        var i = 0
        while (i < itemCount) {
            // When called outside action mode, the first iteration starts it through
            // onListItemSelect.
            onListItemSelect(i)
            i++
        }
        if (mActionMode != null)
        // update here as well
        {
            mActionMode!!.title = mRecyclerDocsAlbumAdapter!!.selectedCount.toString() + " Selected"
        }
    }

    //Set action mode null after use
    fun setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null
    }

    //Delete selected documents after confirmation
    private fun deleteFromGallery() {
        // Created for each delete request; it is shown before each file is removed and dismissed
        // inside deleteDocumentFileFromDb.
        mDeleteProgressDialog = ProgressDialog(this@CategDocumentsActivity)
        mDeleteProgressDialog!!.setCancelable(true)
        mDeleteProgressDialog!!.setMessage("Deleting document file...")
        mDeleteProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)

        mConfirmDeleteDialog = Dialog(this@CategDocumentsActivity)
        mConfirmDeleteDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mConfirmDeleteDialog!!.setContentView(R.layout.custom_dialog_confirmatin)
        // Not cancelable, so only the yes or no buttons close the confirmation.
        mConfirmDeleteDialog!!.setCancelable(false)

        val tvMsg = mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_confirmation_msg)
        tvMsg.text = "Sure, you want to delete this file?"

        val yes = mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_custom_dialog_yes)
        val no = mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_custom_dialog_no)

        yes.setOnClickListener {
            mConfirmDeleteDialog!!.dismiss()
            val selected = mRecyclerDocsAlbumAdapter!!.selectedIds
            // keyAt(i) is used as an adapter position. Walking from the last index down removes
            // higher positions first when keys rise with index. With 2 and 5 selected, 5 goes
            // before 2. Ascending order would shift the old 5 to 4 before it is reached.
            for (i in selected!!.size() - 1 downTo 0) {
                // Entries stored as false are skipped.
                if (selected.valueAt(i)) {
                    val selectedItem = mRecyclerDocsAlbumAdapter!!.getItem(selected.keyAt(i))
                    mDeleteProgressDialog!!.show()
                    deleteDocumentFileFromDb(File(selectedItem.path), selected.keyAt(i))
                }
            }

            // Finishing the action mode runs onDestroyActionMode, which clears the selection and
            // restores the status bar color.
            mActionMode!!.finish()
        }

        no.setOnClickListener { mConfirmDeleteDialog!!.dismiss() }

        mConfirmDeleteDialog!!.show()
    }

    /**
     * Finds the MediaStore Files row whose DATA column equals the file's absolute path, deletes it
     * by its content URI, and removes the given position from the adapter. If no row matches, it
     * only dismisses the progress dialog and logs, leaving the list unchanged.
     */
    private fun deleteDocumentFileFromDb(fileToDelete: File, position: Int) {
        var deleteUri: Uri?
        val projection = arrayOf(MediaStore.Files.FileColumns._ID)
        val selection = MediaStore.Files.FileColumns.DATA + " = ?"
        val selectionArgs = arrayOf(fileToDelete.absolutePath)
        val queryUri = MediaStore.Files.getContentUri("external")
        val cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null)
        // Only the first matching row is used; any further matches are left in place.
        if (cursor!!.moveToFirst()) {
            val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID))
            deleteUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id)
            contentResolver.delete(deleteUri!!, null, null)
            mRecyclerDocsAlbumAdapter!!.removeAt(position)
            customToastSuccess(this@CategDocumentsActivity, "Deleted", getString(R.string.sb_txt_successfully_deleted))
            Log.d(TAG, "if: fileToDelete id:$id->deleteUri:$deleteUri")
            mDeleteProgressDialog!!.dismiss()
        } else {
            mDeleteProgressDialog!!.dismiss()
            Log.d(TAG, "else: fileToDelete not found")
        }
        // Closed on both branches after the lookup.
        cursor.close()
    }

    companion object {
        private val TAG = "CategDocumentsActivity"
        /**
         * Lives in the companion object, so it outlives any one activity instance and is replaced
         * on every load.
         */
        var documents: ArrayList<DocumentEntry> = ArrayList()
    }

}

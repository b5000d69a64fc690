/*
 * Shows the device's audio files as a list, lets the user open one or select several through a
 * contextual action bar, and deletes the selected files from the MediaStore after a confirmation
 * dialog. onCreate wires a RecyclerView to an adapter backed by mCategoryAudioItemList, registers
 * the activity with PhoneMediaAudioController, and asks it to load audio. The result arrives
 * through loadAudio, which fills that list. Selection state lives in the adapter. onListItemSelect
 * starts the action mode when the first item is selected and finishes it when none remain. The
 * action mode's callback saves the status bar colour on creation and restores it on destruction.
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
import com.evnelio.framework.memorycleaner.adapter.RecyclerAudioAdapter
import com.evnelio.framework.memorycleaner.callback.RecyclerClickListener
import com.evnelio.framework.memorycleaner.callback.RecyclerTouchListener
import com.evnelio.framework.memorycleaner.extensions.common.customToastError
import com.evnelio.framework.memorycleaner.extensions.common.customToastInfo
import com.evnelio.framework.memorycleaner.extensions.common.customToastSuccess
import com.evnelio.framework.memorycleaner.extensions.openPath
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaAudioController
import com.evnelio.framework.memorycleaner.modal.GalleryAlbumItem

import java.io.File

class CategAudioActivity : BaseActivity(), PhoneMediaAudioController.loadAllAudioMediaInterface {
    /**
     * The lazy delegates postpone findViewById until first use, which happens in onCreate after
     * setContentView; reading these views before the layout is set would find nothing.
     */
    val mRecyclerViewCategAudioItem: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerView_categ_detail_list)
    }

    val mTvNoContentView: TextView by lazy {
        findViewById<TextView>(R.id.tv_no_contents_view)
    }
    /**
     * Each entry holds the whole audio details list, and a row picks its own audio by indexing
     * that list with its position.
     */
    private val mCategoryAudioItemList = ArrayList<GalleryAlbumItem>()
    var mConfirmDeleteDialog: Dialog? = null


    private var mActionMode: ActionMode? = null
    /**
     * Holds the status bar colour from before the action mode started, so onDestroyActionMode can
     * put it back.
     */
    private var statusBarColor: Int = 0
    val pbCircularLoadingBar: ProgressBar by lazy {
        findViewById<ProgressBar>(R.id.pb_loading_categ_detail_list)
    }
    internal var mRecyclerAudioAdapter: RecyclerAudioAdapter? = null
    var mDeleteProgressDialog: ProgressDialog? = null

    /**
     * Drives the contextual action bar that is shown while at least one row is selected.
     */
    private val callback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_contextual_action_bar, menu)

            // window.statusBarColor exists only from Lollipop on, so older versions keep their
            // colour unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusBarColor = window.statusBarColor
                window.statusBarColor = ContextCompat.getColor(this@CategAudioActivity, R.color.statusbar_color_action_mode_bg)
            }
            return true
        }

        // Returning false tells the framework the menu was not changed.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_delete -> {
                    // Deleting with nothing selected only shows an info toast; no dialog opens.
                    if (mRecyclerAudioAdapter!!.getSelectedCount() > 0)
                        deleteFromGallery()
                    else
                        customToastInfo(this@CategAudioActivity, "Select Item", getString(R.string.sb_txt_item_delete_info))

                    return false
                }
                R.id.action_selectAll -> {

                    // The item title records the toggle state: "select all" selects every row and
                    // changes the title to deselect, and pressing it again clears the selection
                    // and restores the title.
                    if (item.title.toString().equals(getString(R.string.select_all), ignoreCase = true)) {
                        item.title = getString(R.string.deselect)
                        selectAll()
                    } else {
                        mRecyclerAudioAdapter!!.removeSelection()
                        item.title = getString(R.string.select_all)
                        if (mActionMode != null)
                            mActionMode!!.title = mRecyclerAudioAdapter!!.getSelectedCount().toString() + " Selected"
                    }

                    return true
                }
            }
            return false
        }

        /* When action mode destroyed remove selected selections and set action mode to null */
        override fun onDestroyActionMode(mode: ActionMode) {
            // Clearing the selection and nulling mActionMode here means the next long press starts
            // a fresh action mode.
            mRecyclerAudioAdapter!!.removeSelection()  // remove selection
            setNullToActionMode()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = statusBarColor
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any access to the lazily found views above.
        setContentView(R.layout.activity_category_details_list)

        val mToolBar = findViewById<Toolbar>(R.id.tool_bar)
        val extras: Bundle? = intent.extras
        if (extras != null) {
            val categoryName: String? = extras.getString("categoryName")
            // The activity title comes from the optional "categoryName" extra; without extras the
            // default title stays.
            title = categoryName
        }
        setSupportActionBar(mToolBar)

        mToolBar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        // use a linear layout manager
        val mLayoutManager = LinearLayoutManager(this)
        mRecyclerViewCategAudioItem.layoutManager = mLayoutManager
        mRecyclerViewCategAudioItem.addItemDecoration(DividerItemDecoration(this))
        mRecyclerViewCategAudioItem.itemAnimator = DefaultItemAnimator()
        mRecyclerAudioAdapter = RecyclerAudioAdapter(this, mCategoryAudioItemList)
        mRecyclerViewCategAudioItem.adapter = mRecyclerAudioAdapter
        implementRecyclerViewClickListeners()
        /*Load all audios*/
        loadAudioList()
    }

    override fun onBackPressed() {
        // RESULT_OK is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
        overridePendingTransitionExit()
    }


    private fun loadAudioList() {
        // The listener is registered before loading starts so that the loadAudio callback can
        // reach this activity.
        PhoneMediaAudioController.setLoadAllAudioMediaInterface(this)
        PhoneMediaAudioController.loadAllAudioMedia(this)
    }

    /*Callback on AllAudio Load finish*/
    override fun loadAudio(arrAudioDetails: ArrayList<PhoneMediaAudioController.AudioDetails>) {
        Log.d(TAG, "arrAudioDetails size:" + arrAudioDetails.size)
        // An empty result hides both the spinner and the list and shows the no-content text
        // instead.
        if (arrAudioDetails.size > 0) {
            mTvNoContentView.visibility = View.GONE
            pbCircularLoadingBar.visibility = View.GONE
            mRecyclerViewCategAudioItem.visibility = View.VISIBLE
            // For 3 audios this adds 3 items, each referring to the same 3-element list, so row 1
            // later resolves to element 1 of that list.
            for (index in arrAudioDetails.indices) {
                val audioDetailsAlbumItem = GalleryAlbumItem()
                audioDetailsAlbumItem.audiosDetails = arrAudioDetails
                mCategoryAudioItemList.add(audioDetailsAlbumItem)
            }
        } else {
            mTvNoContentView.visibility = View.VISIBLE
            pbCircularLoadingBar.visibility = View.GONE
            mRecyclerViewCategAudioItem.visibility = View.GONE
        }
        // Called in both branches, so the list is redrawn after every load.
        if (mRecyclerAudioAdapter != null) mRecyclerAudioAdapter!!.notifyDataSetChanged()
    }


    /* Implement RecyclerView item click Listener and listener call back methods */
    private fun implementRecyclerViewClickListeners() {
        mRecyclerViewCategAudioItem.addOnItemTouchListener(RecyclerTouchListener(this, mRecyclerViewCategAudioItem, object : RecyclerClickListener {
            override fun onClick(view: View, position: Int) {
                // While the action mode is active, a tap toggles selection like a long press does,
                // instead of opening the file.
                if (mActionMode != null) {
                    onListItemSelect(position)
                } else {
                    // Takes the audio from the row's shared details list at the same position as
                    // the row.
                    val selectedAudio = mRecyclerAudioAdapter!!.getItem(position).getAudiosDetails()!!.get(position)
                    if (selectedAudio!!.audioPath == null)
                        customToastError(this@CategAudioActivity, "Open File", "Invalid file path")
                    else {
                        val fileUrl = "file://" + selectedAudio.audioPath
                        openPath(fileUrl, true)
                    }

                }
            }

            override fun onLongClick(view: View, position: Int) {
                onListItemSelect(position)
            }
        }))
    }

    /**
     * Toggling drives the action mode: the first selected item starts it, deselecting the last one
     * finishes it, and otherwise only the "N Selected" title is updated.
     */
    private fun onListItemSelect(position: Int) {
        mRecyclerAudioAdapter!!.toggleSelection(position)// Toggle selection
        val hasCheckedItems = mRecyclerAudioAdapter!!.getSelectedCount() > 0// Check if any items are already selected or not
        if (hasCheckedItems && mActionMode == null) {// there are some selected items, start the actionMode
            mActionMode = startSupportActionMode(callback)
        } else if (!hasCheckedItems && mActionMode != null)// there no selected items, finish the actionMode
            // finish triggers onDestroyActionMode, which sets mActionMode back to null.
            mActionMode!!.finish()

        if (mActionMode != null)
            mActionMode!!.title = mRecyclerAudioAdapter!!.getSelectedCount().toString() + " Selected"/*Set action mode title on item selection*/
    }

    /*Select/Un-Select all items in list*/
    fun selectAll() {
        val itemCount = mCategoryAudioItemList.size
        // The selection is cleared first so that toggling every index below selects all rows
        // rather than flipping the ones already selected.
        mRecyclerAudioAdapter!!.removeSelection()
        mRecyclerAudioAdapter!!.getSelectedCount()
        for (i in 0 until itemCount) {
            // On the first toggle, onListItemSelect starts the action mode if it is not already
            // running.
            onListItemSelect(i)
        }
        if (mActionMode != null)
            mActionMode!!.title = mRecyclerAudioAdapter!!.getSelectedCount().toString() + " Selected"
    }

    fun setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null
    }

    private fun deleteFromGallery() {
        // Shown for each file that is deleted and dismissed again in deleteAudioFileFromDb.
        mDeleteProgressDialog = ProgressDialog(this)
        mDeleteProgressDialog!!.setCancelable(true)
        mDeleteProgressDialog!!.setMessage(getString(R.string.delete_audio_file_dialog_msg))
        mDeleteProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)

        mConfirmDeleteDialog = Dialog(this)
        mConfirmDeleteDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mConfirmDeleteDialog!!.setContentView(R.layout.custom_dialog_confirmatin)
        // The confirmation cannot be cancelled, so the user must press yes or no.
        mConfirmDeleteDialog!!.setCancelable(false)
        /*Get dialog intent view texts*/
        val tvConfirmationMessage: TextView = mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_confirmation_msg)
        tvConfirmationMessage.text = getString(R.string.delete_audio_file)
        val tvDialogYesButton: TextView = mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_custom_dialog_yes)
        val tvDialogNoButton: TextView = mConfirmDeleteDialog!!.findViewById<TextView>(R.id.tv_custom_dialog_no)


        /*Set call back for yes button for confirmation dialog*/
        tvDialogYesButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mConfirmDeleteDialog!!.dismiss()
                val selected = mRecyclerAudioAdapter!!.getSelectedIds()!!
                // Walks the selected entries from the last to the first. When keys rise with
                // position, removing a row leaves the lower positions still to be handled
                // unchanged.
                var i = selected.size() - 1
                while (i >= 0) {
                    // Only entries whose value is true are deleted.
                    if (selected.valueAt(i)) {
                        val recordingDetails = mRecyclerAudioAdapter!!.getItem(selected.keyAt(i)).getAudiosDetails()!!.get(selected.keyAt(i))
                        mDeleteProgressDialog!!.show()
                        val fileToDelete = File(recordingDetails!!.audioPath)
                        deleteAudioFileFromDb(fileToDelete, selected.keyAt(i))

                    }
                    i--
                }

                // Finishing the action mode clears the remaining selection and restores the status
                // bar colour.
                mActionMode!!.finish()
            }
        }
        )
        /*Set call back for No button for confirmation dialog*/
        tvDialogNoButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mConfirmDeleteDialog!!.dismiss()
            }
        }
        )
        mConfirmDeleteDialog!!.show()
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path, then deletes
     * that row through its content URI. On success it shows a toast and removes the row at the
     * given position from the adapter. The progress dialog is dismissed in both cases.
     */
    private fun deleteAudioFileFromDb(fileToDelete: File, position: Int) {
        var id: Long
        var deleteUri: Uri? = null
        /*Set the selection to the absolute path of the fileToDelete*/
        val selection = MediaStore.Audio.Media.DATA + " = ?"
        val selectionArgs = arrayOf<String>(fileToDelete.absolutePath)
        /*Set the projection to only return the ID of the file*/
        val projection = arrayOf<String>(MediaStore.Audio.Media._ID)
        /*query the media store for the file to delete*/
        val cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)!!
        /*try to find and delete the fileToDelete*/
        if (cursor.moveToFirst()) {
            /* Get the ID of the file*/
            id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))
            /* Get the Uri representation using the ID*/
            deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
            /* Delete the fileToDelete*/
            contentResolver.delete(deleteUri, null, null)
            customToastSuccess(this@CategAudioActivity, "Deleted", getString(R.string.sb_txt_successfully_deleted))
            Log.d(TAG, "if: fileToDelete id:$id->deleteUri:$deleteUri")
            mRecyclerAudioAdapter!!.removeAt(position)
            if (mDeleteProgressDialog != null) {
                mDeleteProgressDialog!!.dismiss()
            }
        } else {
            if (mDeleteProgressDialog != null) {
                mDeleteProgressDialog!!.dismiss()
            }
            Log.d(TAG, "else: fileToDelete not found")
        }
        /*Close the cursor*/
        cursor.close()

    }

    companion object {
        /**
         * Log tag used by the load and delete messages.
         */
        private var TAG = "CategAudioActivity"
    }
}

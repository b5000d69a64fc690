/*
 * Shows the photos of one album in a swipeable full-screen pager and lets the user act on the
 * photo on screen. onCreate reads the album index and start position from the intent extras, then
 * points the shared companion list at that album's photos, taken from CategGalleryActivity's
 * static album list. mCurrentPos is the state everything shares: page changes write it, and edit,
 * share, info, set-as, open-with and delete all read the photo at that index. Deleting asks for
 * confirmation, removes the MediaStore row, drops the entry from the list and re-attaches the
 * adapter so the pager rebuilds.
 */
package com.evnelio.framework.memorycleaner.activity

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.app.Activity
import android.app.Dialog
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.Utils.CustomFabButton.FabButton
import com.evnelio.framework.memorycleaner.Utils.PhotoPreview
import com.evnelio.framework.memorycleaner.dialogs.CustomPropertiesDialog
import com.evnelio.framework.memorycleaner.extensions.openEditor
import com.evnelio.framework.memorycleaner.extensions.openPath
import com.evnelio.framework.memorycleaner.extensions.setAs
import com.evnelio.framework.memorycleaner.extensions.shareImagePath
import com.evnelio.framework.memorycleaner.extensions.showInterstitialAds
import com.evnelio.framework.memorycleaner.extensions.common.REQUEST_EDIT_IMAGE
import com.evnelio.framework.memorycleaner.extensions.common.REQUEST_SET_AS
import com.evnelio.framework.memorycleaner.extensions.common.customToastSuccess
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaGalleryControl.AlbumEntry
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaGalleryControl.PhotoEntry
import com.michael.easydialog.EasyDialog

import java.io.File

class PhotoPreviewActivity : BaseActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Index into photos of the page on screen; it starts from the "Key_ID" extra, onPageSelected
     * replaces it, and every action reads photos at this index, so it must stay inside 0 until
     * photos.size.
     */
    private var mCurrentPos: Int = 0
    private var mViewPager: ViewPager? = null
    private var mItemCount: Int = 0
    /**
     * Index into albumsSorted from the "Key_FolderID" extra; it stays 0 when the intent carries no
     * extras.
     */
    private var folderPosition: Int = 0
    private var mAlbumName: String? = ""
    private var mBtnNext: ImageButton? = null
    private var mBtnPrevious: ImageButton? = null
    private var mContext: Context? = null
    private var rlMenuIconBg: RelativeLayout? = null
    private var mItemEasyDialog: EasyDialog? = null

    /**
     * Companion fields are static, so they are shared by every instance of this activity and
     * outlive any single one.
     */
    companion object {
        var photos: ArrayList<PhotoEntry>? = ArrayList()
        var albumsSorted: ArrayList<AlbumEntry>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_preview)
        mContext = this
        val mMainLayout = findViewById<FrameLayout>(R.id.rl_preview)
        val toolbarViewObj = findViewById<View>(R.id.toolbar_view)
        // The toolbar is raised above its siblings, and is also raised inside the main layout
        // below, so it is drawn over the full-screen pager.
        toolbarViewObj!!.bringToFront()

        toolbar = findViewById<Toolbar>(R.id.tool_bar)
        mMainLayout!!.bringChildToFront(toolbarViewObj)

        val extras = intent.extras
        if (extras != null) {
            folderPosition = extras.getInt("Key_FolderID")
            mCurrentPos = extras.getInt("Key_ID")
            mAlbumName = extras.getString("album_name")
        }

        setSupportActionBar(toolbar)
        toolbar!!.setNavigationOnClickListener { onBackPressed() }

        // Relies on CategGalleryActivity having filled its album list first; a null list or a
        // folderPosition outside it throws here.
        albumsSorted = CategGalleryActivity.albumsSorted
        photos = albumsSorted!![folderPosition].photos
        mItemCount = photos!!.size

        mBtnPrevious = findViewById(R.id.iv_btn_prev)
        mBtnPrevious!!.setOnClickListener(this)
        mBtnNext = findViewById(R.id.iv_btn_next)
        mBtnNext!!.setOnClickListener(this)

        rlMenuIconBg = toolbar!!.findViewById(R.id.rl_menu_icon_bg)
        rlMenuIconBg!!.visibility = View.VISIBLE
        rlMenuIconBg!!.setOnClickListener(this)

        mViewPager = findViewById(R.id.vp_photo_preview)
        mViewPager!!.addOnPageChangeListener(this)

        // bindData runs only after the pager and both arrow buttons are found, since it uses all
        // three.
        bindData()
        initFabOptions()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransitionExit()
    }

    /**
     * Sets the title and count directly instead of waiting for onPageSelected, which the pager may
     * not call for the first page shown.
     */
    private fun bindData() {
        mViewPager!!.adapter = mPagerAdapter
        mViewPager!!.currentItem = mCurrentPos
        toolbar!!.title = photos!![mCurrentPos].imageName
        // For example, position 2 in an album "Camera" of 5 photos gives the subtitle
        // "Camera(3/5)".
        toolbar!!.subtitle = mAlbumName + "(" + (mCurrentPos + 1).toString() + "/" + photos!!.size + ")"
        updatePreviousNextButtonState()
    }

    private fun initFabOptions() {
        val fab: FabButton = findViewById(R.id.fab_button)
        fab.setButtonsMenu(this, R.menu.menu_fab_options)
        fab.setBackgroundColor(this, ContextCompat.getColor(this, R.color.primary_dark_green))
        fab.setFabColor(this, ContextCompat.getColor(this, R.color.primary_dark_green))
        fab.setOnClickListener(this)
    }
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Called for swipes and for setCurrentItem calls from the arrow buttons and from deletion
     * alike, so the toolbar and arrows are refreshed in one place.
     */
    override fun onPageSelected(position: Int) {
        mCurrentPos = position
        updatePreviousNextButtonState()
        updateCount()
    }

    private fun updateCount() {
        toolbar!!.title = photos!![mCurrentPos].imageName
        toolbar!!.subtitle = mAlbumName + "(" + (mCurrentPos + 1).toString() + "/" + photos!!.size + ")"
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_btn_next -> moveNextItem()
            R.id.iv_btn_prev -> movePreviousItem()
            R.id.rl_menu_icon_bg -> showEasyDialog()
            R.id.faboptions_edit -> openEditor("file://" + photos!![mCurrentPos].path)
            R.id.faboptions_delete -> deleteImage()
            R.id.faboptions_share -> shareImagePath("file://" + photos!![mCurrentPos].path)
            R.id.faboptions_info -> CustomPropertiesDialog(this@PhotoPreviewActivity, photos!![mCurrentPos])
        }
    }

    private fun moveNextItem() {
        // No bounds check is needed here, because ViewPager clamps the index to the adapter's
        // range and the arrow is hidden on the last page.
        mViewPager!!.setCurrentItem(mCurrentPos + 1)
    }

    private fun movePreviousItem() {
        mViewPager!!.setCurrentItem(mCurrentPos - 1)
    }

    /**
     * With 5 photos, position 0 hides Previous and position 4 hides Next, since 4 + 1 >= 5; a
     * single photo hides both.
     */
    private fun updatePreviousNextButtonState() {
        if (mCurrentPos <= 0) {
            mBtnPrevious!!.visibility = View.GONE
        } else {
            mBtnPrevious!!.visibility = View.VISIBLE
        }

        if (mCurrentPos + 1 >= photos!!.size) {
            mBtnNext!!.visibility = View.GONE
        } else {
            mBtnNext!!.visibility = View.VISIBLE
        }
    }

    /**
     * Each page is a new PhotoPreview that the adapter itself adds to the container and returns as
     * its key object, which is why isViewFromObject compares by identity and destroyItem removes
     * that same view.
     */
    private val mPagerAdapter = object : PagerAdapter() {
        override fun getCount(): Int {
            // A null list yields an empty pager instead of throwing.
            return if (photos != null) photos!!.size else 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): View {
            val photoView = PhotoPreview(mContext!!)
            container.addView(photoView)
            photoView.loadImage(photos!!.get(position))
            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

    }

    /**
     * A new dialog is built on every tap of the menu icon and anchored below it, sliding 400
     * pixels in on show and back out on dismiss.
     */
    private fun showEasyDialog() {
        val mItemEasyDialogView = layoutInflater.inflate(R.layout.item_photoview_easy_dialog, null)

        mItemEasyDialog = EasyDialog(mContext)
                .setLayout(mItemEasyDialogView)
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                .setLocationByAttachedView(rlMenuIconBg)
                .setAnimationTranslationShow(1, 100, 400f, 0f)
                .setAnimationTranslationDismiss(1, 100, 0f, 400f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(20, 20)
                .setOutsideColor(ContextCompat.getColor(this, R.color.black_alpha_40))
                .setOnEasyDialogDismissed {
                }
                .setOnEasyDialogShow {
                }
        mItemEasyDialog!!.show()
        // Wires the dialog's items on the view that was just inflated; each item dismisses the
        // dialog first and then acts on the photo at mCurrentPos.
        easyDialogMenuItemClicked(mItemEasyDialogView)
    }

    private fun easyDialogMenuItemClicked(mItemEasyDialogView: View) {
        mItemEasyDialogView.findViewById<View>(R.id.tv_set_wallpaper).setOnClickListener {
            mItemEasyDialog!!.dismiss()
            setAs("file://" + photos!![mCurrentPos].path)
        }
        mItemEasyDialogView.findViewById<View>(R.id.tv_open_with).setOnClickListener {
            mItemEasyDialog!!.dismiss()
            openPath("file://" + photos!![mCurrentPos].path, true)
        }
    }

    /**
     * The confirmation dialog cannot be cancelled by back or an outside touch, so the user must
     * pick Yes or No.
     */
    private fun deleteImage() {

        val confirmDeleteDialog = Dialog(this)
        confirmDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        confirmDeleteDialog.setContentView(R.layout.custom_dialog_confirmatin)
        confirmDeleteDialog.setCancelable(false)
        confirmDeleteDialog.setCanceledOnTouchOutside(false)

        //set title
        val title = confirmDeleteDialog.findViewById<TextView>(R.id.tv_confirmation_msg)
        title.text = getString(R.string.txt_delete_confirmation)

        val btnYes: TextView = confirmDeleteDialog.findViewById<TextView>(R.id.tv_custom_dialog_yes)
        val btnNo: TextView = confirmDeleteDialog.findViewById<TextView>(R.id.tv_custom_dialog_no)
        btnYes.setOnClickListener {
            confirmDeleteDialog.dismiss()

            // The MediaStore row is found by matching its DATA column against the file's absolute
            // path, and is then deleted through its content URI built from _ID.
            val projection = arrayOf(MediaStore.Images.Media._ID)

            // Match on the file path
            val imagePath = photos!![mCurrentPos].path
            val selection = MediaStore.Images.Media.DATA + " = ?"
            val selectionArgs = arrayOf<String>(File(imagePath).absolutePath)

            // Query for the ID of the media matching the file path
            val queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // When no row matches, moveToFirst fails, so the list is left as it is and no toast is
            // shown.
            val c = contentResolver.query(queryUri, projection, selection, selectionArgs, null)!!
            try {
                // We found the ID; delete the item via the content provider
                if (c.moveToFirst()) {
                    val id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                    val deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                    contentResolver.delete(deleteUri, null, null)
                    // The entry is removed only after the provider delete, and the adapter is set
                    // again because it does not override getItemPosition, so the pager would
                    // otherwise keep its old pages.
                    photos!!.removeAt(mCurrentPos)
                    mViewPager!!.adapter = mPagerAdapter
                    // After deleting the last of 5 photos, index 4 is clamped to 3, so
                    // currentItem, not mCurrentPos, is passed on below.
                    mViewPager!!.setCurrentItem(mCurrentPos)
                    // When the pager is already on that index it calls no onPageSelected, so the
                    // title, count and arrows are refreshed here; an emptied album closes the
                    // preview, which has no photo left to show or act on.
                    if (photos!!.isNotEmpty()) onPageSelected(mViewPager!!.currentItem) else finish()
                    customToastSuccess(this@PhotoPreviewActivity, "Image Delete", getString(R.string.sb_txt_successfully_deleted))
                }
            } finally {
                // The cursor is closed even when the delete or the list update throws.
                c.close()
            }
        }
        btnNo.setOnClickListener {
            confirmDeleteDialog.dismiss()
        }
        confirmDeleteDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {

        // REQUEST_EDIT_IMAGE is ignored. Only REQUEST_SET_AS with RESULT_OK shows the toast and the
        // interstitial.
        if (requestCode == REQUEST_EDIT_IMAGE) {

        } else if (requestCode == REQUEST_SET_AS) {
            if (resultCode == Activity.RESULT_OK) {

                customToastSuccess(this, "Success", getString(R.string.wallpaper_set_successfully))
                // The interstitial is requested only after the success toast for a wallpaper set
                // that returned RESULT_OK.
                showInterstitialAds()
            }
        }
        // The super call runs for every request code, after the cases handled here.
        super.onActivityResult(requestCode, resultCode, resultData)
    }

}

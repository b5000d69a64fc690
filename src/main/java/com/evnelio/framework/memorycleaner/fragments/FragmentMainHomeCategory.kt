/*
 * Builds a home screen with a RAM usage panel and a two-column grid of six content categories,
 * each tile showing a count of items on the device. onCreateView wires the views and checks
 * storage permission. When permission is granted, it rebuilds mCategoryItemList by running six
 * loaders; each appends one CategoryItem and refreshes the grid adapter. Tapping the RAM panel
 * compares free memory with values kept in the MemoryStatPrefs preferences and opens
 * BoostRamActivity only when free RAM has grown; onActivityResult then records the new figures and
 * reloads the panel and counts. A RESULT_OK from any category screen reloads the counts.
 */
package com.evnelio.framework.memorycleaner.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.zalnovex.filemanager.R
import com.google.android.gms.ads.AdView
import com.evnelio.framework.memorycleaner.ApplicationMemoryCleaner
import com.evnelio.framework.memorycleaner.Utils.GridSpacingItemDecoration
import com.evnelio.framework.memorycleaner.Utils.SizeUnit
import com.evnelio.framework.memorycleaner.Utils.memoryhelper.MemoryStat
import com.evnelio.framework.memorycleaner.activity.BoostRamActivity
import com.evnelio.framework.memorycleaner.activity.CategAppsListActivity
import com.evnelio.framework.memorycleaner.activity.CategAudioActivity
import com.evnelio.framework.memorycleaner.activity.CategDocumentsActivity
import com.evnelio.framework.memorycleaner.activity.CategDownloadsActivity
import com.evnelio.framework.memorycleaner.activity.CategGalleryActivity
import com.evnelio.framework.memorycleaner.activity.CategVideoActivity
import com.evnelio.framework.memorycleaner.activity.MainHomeActivity
import com.evnelio.framework.memorycleaner.adapter.RecyclerCategoryAdapter
import com.evnelio.framework.memorycleaner.adapter.RecyclerMemoryProgressAdapter
import com.evnelio.framework.memorycleaner.callback.RecyclerClickListener
import com.evnelio.framework.memorycleaner.callback.RecyclerTouchListener
import com.evnelio.framework.memorycleaner.extensions.showBannerAds
import com.evnelio.framework.memorycleaner.extensions.common.customToastInfo
import com.evnelio.framework.memorycleaner.extensions.common.customToastSuccess
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaAudioController
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaDocumentsControl
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaDownLoadController
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaGalleryControl
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaVideoController
import com.evnelio.framework.memorycleaner.modal.CategoryItem
import com.evnelio.framework.memorycleaner.modal.MemoryInfo

import java.util.ArrayList

/**
 * Implements View.OnClickListener so that findViewsIds can register the fragment itself as the
 * click handler of the RAM percentage image.
 */
class FragmentMainHomeCategory : FragmentMainBase(),View.OnClickListener {
    /**
     * Scratch slot shared by every loader callback. Each callback assigns a new CategoryItem here
     * and then appends it to mCategoryItemList, so it only ever holds the most recently built
     * item.
     */
    private var mCategoryItem: CategoryItem? = null


    /**
     * Binds the RAM progress layout. It is created in onCreateView, and initMemoryProgress asserts
     * it is non-null, so that method must not run before the view is inflated.
     */
    private var memoryInfoHolder: RecyclerMemoryProgressAdapter.MemoryInfoHolder? = null

    companion object {

        /**
         * Name of the private preferences file. onClick and onActivityResult read and write the
         * long keys freeRamSize, currentRamSize and updatedRamSize in it.
         */
        val MEMORY_STAT_PREFERENCES = "MemoryStatPrefs"
        private const val TAG = "FragmentMainHome"

        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult.
         */
        val STORAGE_WRITE_PERMISSIONS_REQUEST = 11
        val CLEAR_CACHE_PERMISSIONS_REQUEST = 12
        /**
         * Request code for BoostRamActivity; onActivityResult uses it to tell a returning boost
         * screen from a category screen.
         */
        private const val TRASH_ACTIVITY_RESULT_CODE = 0
        /**
         * One request code shared by all six category screens, so RESULT_OK from any of them
         * triggers the same full count reload.
         */
        val CATEG_COUNT_UPDATE_RESULT_CODE = 4
    }

    /**
     * Assigned in onCreateView before findViewsIds registers the click handler that reads it.
     */
    private var memoryStatPrefs: SharedPreferences? = null


    /**
     * lateinit: it is assigned on the first lines of onCreateView, just before showBannerAds
     * receives it.
     */
    private lateinit var mAdView: AdView

    //UI
    private var ivProgressPercentBg: ImageView? = null
    private var mRecyclerViewCategoriesItem: RecyclerView? = null

    /**
     * Null until setCategoryRecycler runs, which is why the loader callbacks notify it through a
     * safe call.
     */
    private var mRecyclerCategoryAdapter: RecyclerCategoryAdapter? = null
    //****************************** Storage Permission *****************************
    /* STORAGE PERMISSIONS */
    @SuppressLint("ObsoleteSdkInt")
    private fun isStoragePermission(): Boolean {
        // From API 23 on, write access is a runtime permission and has to be checked; below that
        // it was granted at install.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // On the granted path the counts load at once. On the denied path the code only asks,
            // and the counts load later in onRequestPermissionsResult if the user accepts.
            if (activity!!.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                Log.v(TAG, "Permission is granted")
                getContentCountOfCategories()
                true
            } else {
                Log.v(TAG, "Permission is revoked for Write external storage")
                // Asks through the host activity with STORAGE_WRITE_PERMISSIONS_REQUEST and
                // returns false without loading any counts.
                ActivityCompat.requestPermissions(
                    activity!!,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    STORAGE_WRITE_PERMISSIONS_REQUEST
                )
                false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is auto-granted")
            getContentCountOfCategories()
            true
        }
    }

    @SuppressLint("HardwareIds")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, because onCreateView must hand back the root for the
        // fragment manager to attach.
        val mView = inflater.inflate(R.layout.fragment_categ_main, container, false)
        mAdView = mView.findViewById(R.id.adView_banner)
        showBannerAds(mAdView)

        val memoryInfoView = mView.findViewById<View>(R.id.layout_ram_itemView)
        memoryInfoHolder = RecyclerMemoryProgressAdapter.MemoryInfoHolder(memoryInfoView)

        memoryStatPrefs =
            activity!!.getSharedPreferences(MEMORY_STAT_PREFERENCES, Context.MODE_PRIVATE)

        // Order matters here. findViewsIds must run first, because every later step touches the
        // recycler or the click target. isStoragePermission may start loading counts before
        // setCategoryRecycler creates the adapter; in that case the callbacks' safe notify is
        // skipped, and the adapter is built afterwards from mCategoryItemList as it stands.
        findViewsIds(mView)
        isStoragePermission()
        setCategoryRecycler()
        // Fills the RAM panel on creation; it is reloaded again after a boost or after a memory
        // info result.
        initMemoryProgress()
        implementRecyclerViewClickListeners()
        return mView
    }

    /**
     * Looks up the views once and registers the RAM percentage image as the only view that reaches
     * onClick.
     */
    private fun findViewsIds(itemView: View){
        ivProgressPercentBg = itemView.findViewById(R.id.iv_memory_percent_bg)
        ivProgressPercentBg?.setOnClickListener(this)
        mRecyclerViewCategoriesItem = itemView.findViewById(R.id.recyclerView_content_list)
        mTvNoContentView = itemView.findViewById(R.id.tv_no_contents_view)
    }

    override fun onClick(view: View) {
        // Clicks from any other view are ignored.
        if (view.id == R.id.iv_memory_percent_bg) {
            // freeRamSize is only logged here. Missing keys default to 0, so on the first tap
            // previousFreeRam is 0 and the boosted size equals all current free RAM, which opens
            // the boost screen whenever any RAM is free.
            val oldFreeRamSize = memoryStatPrefs?.getLong("freeRamSize", 0)
            val previousFreeRam = memoryStatPrefs?.getLong("updatedRamSize", 0)
            Log.d(TAG, "onClick oldRamSize: " + SizeUnit.readableSizeUnit(oldFreeRamSize!!))
            val currentFreeRam = MemoryStat(activity).freeMemorySize
            // Boost size is current free RAM minus the free RAM stored after the last boost.
            // Example: stored 1,000 MB and now 1,200 MB gives 200 MB, so the boost screen opens.
            val totalRamBoostedSize = currentFreeRam - previousFreeRam!!
            val editor = memoryStatPrefs?.edit()
            // Saves the difference as freeRamSize and the free RAM at tap time as currentRamSize;
            // onActivityResult later reads currentRamSize back as its baseline.
            editor?.putLong("freeRamSize", totalRamBoostedSize)
            editor?.putLong("currentRamSize", currentFreeRam)
            editor?.apply()

            Log.d(TAG, "onClick total RAM boosted size: " + SizeUnit.readableSizeUnit(totalRamBoostedSize))

            // Only growth opens the boost screen. Zero or a drop goes straight to showSnackBar,
            // where zero takes the success branch and a negative value takes the "Already
            // boosted." branch.
            if (totalRamBoostedSize > 0) {
                val intent = Intent(activity, BoostRamActivity::class.java)
                startActivityForResult(intent, TRASH_ACTIVITY_RESULT_CODE)
                overridePendingTransitionZoomIn()
            } else {
                showSnackBar(totalRamBoostedSize)
            }
        }
    }

    //Set Category Recycler View
    private fun setCategoryRecycler(){
        // Two columns, so the six category tiles form three rows. spanCount is passed separately
        // to the decoration and repeats the 2 given to the layout manager.
        val mLayoutManager = GridLayoutManager(activity, 2)
        val spanCount = 2
        val spacing = 1
        val includeEdge = true
        mRecyclerViewCategoriesItem?.layoutManager = mLayoutManager

        mRecyclerViewCategoriesItem?.addItemDecoration(
            GridSpacingItemDecoration(
                spanCount,
                spacing,
                includeEdge
            )
        )
        mRecyclerViewCategoriesItem?.itemAnimator = DefaultItemAnimator()
        mRecyclerCategoryAdapter = RecyclerCategoryAdapter(activity!!,mCategoryItemList)
        mRecyclerViewCategoriesItem?.adapter = mRecyclerCategoryAdapter
    }

    //Initialise Memory View
    private fun initMemoryProgress(){
        // Reads RAM figures through MemoryInfo and hands them to the holder. context!! throws if
        // the fragment is detached, so call this only while attached.
        val ramMemoryInfo = MemoryInfo.getRamMemoryInfo(context!!)
        memoryInfoHolder!!.setValue(ramMemoryInfo)
    }


    private var mTvNoContentView: TextView? = null

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the storage request is handled. A denial, or an empty result from an interrupted
        // request, leaves the list empty and the grid without tiles.
        if (requestCode == STORAGE_WRITE_PERMISSIONS_REQUEST) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission Granted: " + permissions[0] + " was " + grantResults[0])
                getContentCountOfCategories()
            }
        }
    }
    //****************************** Preparing all Categories ********************************

    private val mCategoryItemList = ArrayList<CategoryItem>()
    /**
     * Icons indexed by the loaders: 0 gallery, 1 video, 2 documents, 3 apps, 4 audio, 5 downloads.
     * Reordering this array changes which tile gets which icon.
     */
    private val mCovers = intArrayOf(
        R.drawable.ic_gallery_white,
        R.drawable.ic_video_white,
        R.drawable.ic_doc_file_white,
        R.drawable.ic_apk_file_white,
        R.drawable.ic_audio_file_white,
        R.drawable.ic_download_file_white
    )

    /**
     * Clears first so each rebuild starts empty. Each of the six loaders then appends exactly one
     * item when its result arrives, so the tile order is the order in which those results are
     * delivered.
     */
    private fun getContentCountOfCategories(){
        mCategoryItemList.clear()
        getGalleryContentCount();
        getVideoContentCount()
        getDocumentsContentCount()
        getApplicationsContentCount()
        getMusicContentCount()
        getDownloadContentCount()
    }

    private fun getGalleryContentCount() {
        val photoControl = PhoneMediaGalleryControl()
        // The listener is registered before the load call below so the loader has somewhere to
        // deliver its result. The list is asserted non-null, so a null delivery throws.
        photoControl.setLoadalbumphoto(object : PhoneMediaGalleryControl.loadAlbumPhoto {
            override fun loadPhoto(albumsSorted: java.util.ArrayList<PhoneMediaGalleryControl.AlbumEntry>?) {
                Log.d(TAG, "gallery size:" + albumsSorted!!.size)
                mCategoryItem = CategoryItem(
                    getString(R.string.categ_gallery),
                    mCovers[0],
                    albumsSorted.size
                )
                mCategoryItemList.add(mCategoryItem!!)
                mRecyclerCategoryAdapter?.notifyDataSetChanged()
            }

        })
        // Starts the gallery load; the tile count is the size of the album list passed to
        // loadPhoto.
        PhoneMediaGalleryControl.loadGalleryPhotosAlbums(activity)
    }

    private fun getVideoContentCount() {
        // Registered through the controller class rather than an instance, so the listener used is
        // whichever one was set last before loadAllVideoMedia delivers.
        PhoneMediaVideoController.setLoadAllVideoMediaInterface(object :
            PhoneMediaVideoController.loadAllVideoMediaInterface {
            override fun loadVideo(albumsSorted: ArrayList<PhoneMediaVideoController.VideoDetails>?) {

                mCategoryItem = CategoryItem(
                    getString(R.string.categ_videos),
                    mCovers[1],
                    albumsSorted!!.size
                )
                mCategoryItemList.add(mCategoryItem!!)
                mRecyclerCategoryAdapter?.notifyDataSetChanged()
            }
        })
        PhoneMediaVideoController.loadAllVideoMedia(activity)
    }

    /**
     * Same pattern as the gallery loader: an instance listener is set first, then a class-level
     * load call delivers the document list whose size becomes the count.
     */
    private fun getDocumentsContentCount() {
        val documentControl = PhoneMediaDocumentsControl()
        documentControl.setLoadAlbumDocument(object : PhoneMediaDocumentsControl.loadAlbumDocument {
            override fun loadDocument(albumsSorted: java.util.ArrayList<PhoneMediaDocumentsControl.DocumentEntry>?) {
                Log.d(TAG, "doc albumsSorted.size():" + albumsSorted!!.size)

                mCategoryItem = CategoryItem(
                    getString(R.string.categ_docs),
                    mCovers[2],
                    albumsSorted.size
                )
                mCategoryItemList.add(mCategoryItem!!)
                mRecyclerCategoryAdapter?.notifyDataSetChanged()
            }
        })
        PhoneMediaDocumentsControl.loadGalleryDocumentsAlbums(activity)
    }

    /**
     * Unlike the other loaders, this count is computed directly here by keeping only installed
     * packages that have a launch intent. Example: 150 installed packages of which 40 can be
     * launched gives a tile count of 40.
     */
    private fun getApplicationsContentCount() {
        val pm = ApplicationMemoryCleaner.instance.packageManager

        val packs = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)
        val appsList = ArrayList<PackageInfo>()
        for (p in packs) {
            if (pm.getLaunchIntentForPackage(p.applicationInfo.packageName) != null) {
                appsList.add(p)
            }
        }
        // Appended at whatever point in the rebuild this method runs, so its position depends on
        // how many loader results were delivered before it.
        mCategoryItem = CategoryItem(getString(R.string.categ_apps), mCovers[3], appsList.size)
        mCategoryItemList.add(mCategoryItem!!)
        mRecyclerCategoryAdapter?.notifyDataSetChanged()
    }

    /**
     * Same class-level listener pattern as video; the audio list size becomes the count at icon
     * index 4.
     */
    private fun getMusicContentCount() {
        PhoneMediaAudioController.setLoadAllAudioMediaInterface(object :
            PhoneMediaAudioController.loadAllAudioMediaInterface {
            override fun loadAudio(albumsSorted: ArrayList<PhoneMediaAudioController.AudioDetails>?) {
                mCategoryItem = CategoryItem(
                    getString(R.string.categ_audios),
                    mCovers[4],
                    albumsSorted!!.size
                )
                mCategoryItemList.add(mCategoryItem!!)
                mRecyclerCategoryAdapter?.notifyDataSetChanged()
            }
        })
        PhoneMediaAudioController.loadAllAudioMedia(activity)
    }

    /**
     * Same pattern as documents; the size of the download list becomes the count at icon index 5.
     */
    private fun getDownloadContentCount() {
        val downloadControl = PhoneMediaDownLoadController()
        downloadControl.setLoadAlbumDownload(object : PhoneMediaDownLoadController.loadAlbumDownload {
            override fun loadDownload(albumsSorted: java.util.ArrayList<PhoneMediaDownLoadController.DownloadFileEntry>?) {
                Log.d(TAG, "down albumsSorted.size():" + albumsSorted!!.size)
                mCategoryItem = CategoryItem(
                    getString(R.string.categ_download),
                    mCovers[5],
                    albumsSorted.size
                )
                mCategoryItemList.add(mCategoryItem!!)
                mRecyclerCategoryAdapter?.notifyDataSetChanged()
            }
        })
        PhoneMediaDownLoadController.loadGalleryDownloadsAlbums(activity)
    }

    //RecyclerView Item Click Listeners
    private fun implementRecyclerViewClickListeners() {
        // RecyclerTouchListener reports taps with the adapter position. onLongClick is left empty,
        // so long presses do nothing.
        mRecyclerViewCategoriesItem?.addOnItemTouchListener(
            RecyclerTouchListener(activity!!,
                mRecyclerViewCategoriesItem!!,
                object : RecyclerClickListener {
                    override fun onClick(view: View, position: Int) {
                        // Items are matched by name rather than by position, because tile order
                        // depends on the order of loader results. The names compared come from the
                        // same string resources the loaders used, and the comparison ignores case.
                        val contentItem = mRecyclerCategoryAdapter!!.getItem(position)
                        // Every branch passes the tile name as categoryName and uses
                        // CATEG_COUNT_UPDATE_RESULT_CODE, so RESULT_OK from any detail screen
                        // reloads all counts.
                        if (contentItem.name.equals(getString(R.string.categ_gallery), true)) {
                            val intent = Intent(activity, CategGalleryActivity::class.java)
                            intent.putExtra("categoryName", contentItem.name)
                            startActivityForResult(intent, CATEG_COUNT_UPDATE_RESULT_CODE)
                            overridePendingTransitionEnter()
                        } else if (contentItem.name.equals(getString(R.string.categ_videos), true)) {
                            val intent = Intent(activity, CategVideoActivity::class.java)
                            intent.putExtra("categoryName", contentItem.name)
                            startActivityForResult(intent, CATEG_COUNT_UPDATE_RESULT_CODE)
                            overridePendingTransitionEnter()
                        } else if (contentItem.name.equals(getString(R.string.categ_apps), true)) {
                            val intent = Intent(activity, CategAppsListActivity::class.java)
                            intent.putExtra("categoryName", contentItem.name)
                            startActivityForResult(intent, CATEG_COUNT_UPDATE_RESULT_CODE)
                            overridePendingTransitionEnter()
                        } else if (contentItem.name.equals(getString(R.string.categ_docs), true)) {
                            val intent = Intent(activity, CategDocumentsActivity::class.java)
                            intent.putExtra("categoryName", contentItem.name)
                            startActivityForResult(intent, CATEG_COUNT_UPDATE_RESULT_CODE)
                            overridePendingTransitionEnter()
                        } else if (contentItem.name.equals(getString(R.string.categ_audios), true)) {
                            val intent = Intent(activity, CategAudioActivity::class.java)
                            intent.putExtra("categoryName", contentItem.name)
                            startActivityForResult(intent, CATEG_COUNT_UPDATE_RESULT_CODE)
                            overridePendingTransitionEnter()
                        } else if (contentItem.name.equals(getString(R.string.categ_download), true)) {
                            val intent = Intent(activity, CategDownloadsActivity::class.java)
                            intent.putExtra("categoryName", contentItem.name)
                            startActivityForResult(intent, CATEG_COUNT_UPDATE_RESULT_CODE)
                            overridePendingTransitionEnter()
                        }
                    }

                    override fun onLongClick(view: View, position: Int) {}
                })
        )
    }


    //On Activity Result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Three request codes are handled and any other code is ignored. For each of the three,
        // only RESULT_OK does any work; a cancelled boost is just logged.
        if (requestCode == TRASH_ACTIVITY_RESULT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "onActivityResult: initialise memory progress :RESULT_OK")
                val oldFreeRamSize = memoryStatPrefs?.getLong("freeRamSize", 0)
                // The baseline is currentRamSize, the free RAM saved when the boost screen was
                // opened. Example: 800 MB at the tap and 1,100 MB now gives 300 MB boosted.
                val previousFreeRam = memoryStatPrefs?.getLong("currentRamSize", 0)
                Log.d(
                    TAG,
                    "onActivityResult oldRamSize: " + SizeUnit.readableSizeUnit(oldFreeRamSize!!)
                )

                val currentFreeRam = MemoryStat(activity).freeMemorySize

                val totalRamBoostedSize = currentFreeRam - previousFreeRam!!

                val editor = memoryStatPrefs?.edit()
                // updatedRamSize becomes the baseline that onClick subtracts from next time, so a
                // later tap counts only growth since this boost finished.
                editor?.putLong("freeRamSize", totalRamBoostedSize)
                editor?.putLong("updatedRamSize", currentFreeRam)
                editor?.apply()


                Log.d(
                    TAG,
                    "onActivityResult total RAM boosted size: " + SizeUnit.readableSizeUnit(
                        totalRamBoostedSize
                    )
                )

                // Reports the boosted size first, then refreshes both the RAM panel and all
                // category counts.
                showSnackBar(totalRamBoostedSize)
                initMemoryProgress()
                getContentCountOfCategories()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "onActivityResult: initialise memory progress RESULT_CANCELED")
            }
        } else if (requestCode == CATEG_COUNT_UPDATE_RESULT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "onActivityResult: update categories count value")
                getContentCountOfCategories()
            }
        } else if (requestCode == MainHomeActivity.MEMORY_INFO_ACTIVITY_RESULT_CODE) {
            // A RESULT_OK for MainHomeActivity's memory info code reloads only the RAM panel, not
            // the counts.
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "onActivityResult: update memory progress")
                initMemoryProgress();
            }
        }
    }

    /**
     * The sign decides the message. Zero or more gives the success text with the readable size,
     * and a negative value gives "Already boosted."; each branch passes its text to a custom toast
     * helper and builds a Snackbar with the same text.
     */
    private fun showSnackBar(totalBoostedRamSize: Long) {
        // Anchors the Snackbar on the first child of the activity's content frame; the cast
        // requires that child to be a ViewGroup.
        val view = activity!!.findViewById<ViewGroup>(android.R.id.content)
        val viewGroup = view.getChildAt(0) as ViewGroup
        val mySnackbar: Snackbar
        if (totalBoostedRamSize >= 0) {
            customToastSuccess(activity!!, "Clean", "${SizeUnit.readableSizeUnit(totalBoostedRamSize)} Successfully boosted!!!")
            mySnackbar = Snackbar.make(
                viewGroup,
                "${SizeUnit.readableSizeUnit(totalBoostedRamSize)} Successfully boosted!!!",
                Snackbar.LENGTH_LONG
            )
        } else {
            customToastInfo(activity!!, "Clean","Already boosted.")
            mySnackbar = Snackbar.make(viewGroup, "Already boosted.", Snackbar.LENGTH_LONG)
        }
        // Restyles the built Snackbar view: bottom gravity, a primary_dark_green background and
        // white message text.
        val snackBarView = mySnackbar.view
        val params = snackBarView.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.BOTTOM
        snackBarView.layoutParams = params
        snackBarView.setBackgroundColor(
            ContextCompat.getColor(
                activity!!,
                R.color.primary_dark_green
            )
        )
        val textView =
            snackBarView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
    }



    /**
     * Public refresh for callers outside the fragment: it rebuilds the counts and notifies the
     * grid. The adapter is asserted non-null, so call this only after onCreateView has run.
     */
    fun updateAdapter() {
        getContentCountOfCategories()
        mRecyclerCategoryAdapter!!.notifyDataSetChanged()
    }


}

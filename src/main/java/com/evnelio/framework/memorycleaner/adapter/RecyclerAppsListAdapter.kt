package com.evnelio.framework.memorycleaner.adapter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.Utils.SizeUnit
import com.evnelio.framework.memorycleaner.activity.AppsDetailsInfoActivity
import com.evnelio.framework.memorycleaner.activity.CategAppsListActivity
import com.evnelio.framework.memorycleaner.modal.AppList
import com.michael.easydialog.EasyDialog

import java.io.File

/**
 * RecyclerView Adapter Class.
 * <h1>Use</h1>
 * Apps RecyclerView Adapter. It uses in material design
 * fashion recyclerView.
 */
class RecyclerAppsListAdapter
/**
 * RecyclerView Adapter constructor.
 *
 * @param packageManager This instance is used in onBindViewHolder() for getting
 * packageManager for late use to fetch apps icons and details.
 *
 */
(private val mContext: Context, private val packageManager: PackageManager) : RecyclerView.Adapter<RecyclerAppsListAdapter.RecyclerViewHolder>() {
    private var packageList: MutableList<PackageInfo>? = null
    private var mPackageAppList: MutableList<AppList>? = null
    private var mItemEasyDialog: EasyDialog? = null
    var selectedIds: SparseBooleanArray? = null
        private set

    // Never null in practice: selectedIds is set in init and replaced, never cleared, by
    // removeSelection.
    val selectedCount: Int
        get() = selectedIds!!.size()

    // Only stores the reference; the caller must notify the adapter to redraw.
    fun setAppList(appList: MutableList<AppList>) {
        this.mPackageAppList = appList
    }

    /**
     *  A ViewHolder describes an item view and metadata about its place within the RecyclerView.
     */
    inner class RecyclerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivCategoryIcon: ImageView
        var ivPlayIcon: ImageView

        var ivOverFlowMenuDotBtn: ImageView
        var tvFileTitle: TextView
        var tvFileExtendedName : TextView

        var tvFileSize: TextView
        var viewSelected: View
        var parentRootView: ViewGroup? = null

        init {
            ivCategoryIcon = view.findViewById(R.id.iv_background_thumbnail)
            ivPlayIcon = view.findViewById(R.id.iv_play_video)
            ivOverFlowMenuDotBtn = view.findViewById(R.id.iv_overflow_menu_btn)
            tvFileTitle = view.findViewById(R.id.tv_file_title)
            tvFileExtendedName = view.findViewById(R.id.tv_file_sub_title)
            tvFileSize = view.findViewById(R.id.tv_file_size)
            viewSelected = view.findViewById(R.id.view_alpha)
        }
    }

    private var inflater: LayoutInflater? = null

    /**
     * Inflater or layout view for RecyclerView.
     */
    init {
        inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Keys are adapter positions; only selected positions are stored, because selectView
        // deletes on false, so size() equals the number of selected items.
        selectedIds = SparseBooleanArray()
    }

    /**
     * Called by RecyclerView when it needs a new ViewHolder.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself.
        return RecyclerViewHolder(inflater!!.inflate(R.layout.card_item_linear_view, parent, false))
    }

    /**
     * called by RecyclerView to display the data at the specified position.
     * This method updates the contents of the ViewHolder.itemView to
     * reflect the item at the given position.
     *
     * @param holder The ViewHolder which should be updated to represent
     * the contents of the item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val mPackageAppListItem = getAppListItem(position)

        // Icon and label are resolved from PackageManager on every bind, not cached.
        val mPackageAppIcon = packageManager.getApplicationIcon(mPackageAppListItem.packageInfo.applicationInfo)
        val mPackageAppName = packageManager.getApplicationLabel(mPackageAppListItem.packageInfo.applicationInfo).toString()
        val packageName = mPackageAppListItem.packageInfo.applicationInfo.packageName
        val publicSourceDir  = mPackageAppListItem.packageInfo.applicationInfo.publicSourceDir;

        holder.tvFileTitle.text = mPackageAppName
        val filePath = Uri.fromFile(File(publicSourceDir)).toString()

        val parts = filePath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (item in parts) {
            holder.tvFileExtendedName.text = "" + parts[parts.size - 1]
        }

        // Hide playIcon from apps cards.
        holder.ivPlayIcon.visibility = View.GONE
        holder.ivCategoryIcon.background = mPackageAppIcon

        /*
         * Getting APK size through packageName and Apk file Size and showing in proper unit.
         */
        try {
            // Size comes from a fresh lookup by package name; if the package is gone,
            // NameNotFoundException is caught and the size view is emptied.
            holder.tvFileSize.text = SizeUnit.readableSizeUnit(getApkSize(mContext, packageName))
        } catch (e: PackageManager.NameNotFoundException) {
            holder.tvFileSize.text = ""
            e.printStackTrace()
        }


        // SparseBooleanArray.get returns false for a missing key, so unselected positions need no
        // entry.
        if (selectedIds!!.get(position)) {
            // If item selected then, show the selection overlay.
            holder.viewSelected.alpha = 0.5f
        } else {
            // else, remove selected item color.
            holder.viewSelected.alpha = 0.0f
        }
        holder.ivOverFlowMenuDotBtn.visibility = View.VISIBLE


        /**
         * <h3>OnClickListener</h3>
         *
         * Simple ClickListener on the overflow menu button of the item view.
         */
        holder.ivOverFlowMenuDotBtn.setOnClickListener {

            /*
             * On Clicked Overflow menu button in recyclerView then,
             * calling showEasyDialog() method to show dialog menu.
             */
            showEasyDialog(holder.ivOverFlowMenuDotBtn, packageName, holder.adapterPosition)
        }

        /**
         * On the normal click it opens the application.
         */
        holder.itemView.setOnClickListener {
            try {
                val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                Log.d("RecyclerAppsAdapter", "Clicked pos:" + holder.adapterPosition + ":" + launchIntent + ":" + packageName)

                if (launchIntent == null) {
                    Log.e("RecyclerAppsAdapter", "Null launchIntent:" + launchIntent)
                    Toast.makeText(mContext, "Can't open this application. It's system generated application", Toast.LENGTH_LONG).show()
                }

                // Any exception from starting the activity is caught and logged, so a click does
                // not crash the list.
                mContext.startActivity(launchIntent)
            } catch (e: Exception) {
                Log.e("RecyclerAppsAdapter", "error when starting App:" + e.message)
                e.printStackTrace()
            }
        }

        /**
         * On the long press it shows the menu dialog.
         */
        holder.itemView.setOnLongClickListener {
            // adapterPosition is read at click time rather than the bound position, so the menu
            // acts on the item's current place after insertions or removals.
            showEasyDialog(holder.ivOverFlowMenuDotBtn, packageName, holder.adapterPosition)
            true
        }
    }


    /**
     * Getter method for the number of apps.
     *
     * @return Number of apps in the list.
     */
    override fun getItemCount(): Int {
        // Reports 0 until setAppList has been called.
        return if (mPackageAppList != null) mPackageAppList!!.size else 0
    }

    /**
     * Getter method for an item of the app list.
     *
     * @return AppList item at the given position.
     */
    private fun getAppListItem(position: Int): AppList {
        return mPackageAppList!![position]
    }

    /**
     * Toggle the selection state of an item.
     *
     * @param position Position of the item to toggle the selection state
     */
    fun toggleSelection(position: Int) {
        // Flips the stored state and redraws only that row.
        selectView(position, !selectedIds!!.get(position))
    }

    /**
     * Removes the item at the given position from
     * the shown app list.
     *
     * @param position of the item to remove.
     */
    fun removeAt(position: Int) {
        mPackageAppList!!.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, mPackageAppList!!.size)
    }

    /**
     * Unselect all items
     */
    fun removeSelection() {
        // A new empty array plus a full rebind clears every selection overlay at once.
        selectedIds = SparseBooleanArray()
        notifyDataSetChanged()
    }

    /**
     * Change the selection state of the current item.
     */
    private fun selectView(position: Int, value: Boolean) {
        if (value)
            selectedIds!!.put(position, true)
        else
            selectedIds!!.delete(position)

        notifyItemChanged(position)
    }

    /**
     * Showing EasyDialog Menu and it's menu list
     * in it's layout.
     * With Attached View on RecyclerView on which its calling.
     *
     * @param ivOverFlowMenuBtn This view will be use as attach view to show easyDialog menu.
     * @param packageName This String Param should be packageName so that user can find and open that app
     * so it's necessary to pass correct packageName to this method.
     * @param position This int param will be use to get the app item from the app list.
     */
    private fun showEasyDialog(ivOverFlowMenuBtn: ImageView, packageName: String, position: Int) {

        /*
         * Showing EasyDialog With Attached View on RecyclerView.
         */
        val view = inflater!!.inflate(R.layout.item_applist_easy_dialog, null)


        mItemEasyDialog = EasyDialog(mContext)
                .setLayout(view)
                .setGravity(EasyDialog.GRAVITY_LEFT)
                .setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
                .setLocationByAttachedView(ivOverFlowMenuBtn)
                .setAnimationTranslationShow(0, 100, 400f, 0f)
                .setAnimationTranslationDismiss(0, 100, 0f, 400f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(0, 0)
                .setMarginTopAndBottom(50, 50)
                .setOutsideColor(ContextCompat.getColor(mContext, R.color.black_alpha_40))
                .setOnEasyDialogDismissed { }
                .setOnEasyDialogShow { }

        mItemEasyDialog!!.show()
        // Listeners go on this freshly inflated view, so each showing gets its own handlers, and
        // they dismiss the dialog held in mItemEasyDialog.
        easyDialogMenuItemClicked(view, packageName, position)
    }

    /**
     * It's provides easyDialog menu functioning.
     *
     * @param itemEasyDialog This view has EasyDialog menu view which is necessary to get
     * them for the next functioning and update of menu list.
     * @param packageName It's necessary to get packageName of the file or application for the next
     * updating and functioning of right menu operations.
     * @param position It is used for getting the app item from the app list.
     */
    private fun easyDialogMenuItemClicked(itemEasyDialog: View, packageName: String, position: Int) {

        Log.i("RecyclerAppsListAdapter", "position:" + position+"\npackageName:"+packageName)
        /**
         * Below function works on the clicking items on EasyDialog Menu.
         * 1st = Go to play outStore
         * 2nd = share application link.
         * 3rd = uninstall application.
         * 4th = open installed applications settings.
         * 5th = get full detail about apps.
         * 6th = share Apk File.
         */
        itemEasyDialog.findViewById<View>(R.id.tv_overflow_menu_open_play_store).setOnClickListener {
            mItemEasyDialog!!.dismiss()

            // The market scheme is handled by the Play Store app; without one,
            // ActivityNotFoundException falls back to the web page.
            try {
                // Opens the app page in the Play Store app.
                mContext.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")))
            } catch (anfe: ActivityNotFoundException) {
                mContext.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                Toast.makeText(mContext, "Google Play Store Not Found.", Toast.LENGTH_SHORT).show()
            }
        }

        itemEasyDialog.findViewById<View>(R.id.tv_overflow_menu_share_app_link).setOnClickListener {
            mItemEasyDialog!!.dismiss()

            // Share web link to other apps.
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Install this app using below link.")
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
            mContext.startActivity(Intent.createChooser(sendIntent, "Share this app"))
        }

        itemEasyDialog.findViewById<View>(R.id.tv_overflow_menu_uninstall).setOnClickListener {
            mItemEasyDialog!!.dismiss()

            // It's opens the intent for Uninstall application.
            val packageURI = Uri.parse("package:$packageName")
            val uninstallIntent = Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI)
            // Requires mContext to be an Activity; EXTRA_RETURN_RESULT makes the result arrive in
            // its onActivityResult under request code 1.
            uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
            (mContext as Activity).startActivityForResult(uninstallIntent, CategAppsListActivity.APK_UNINSTALL)

        }


        itemEasyDialog.findViewById<View>(R.id.tv_overflow_menu_app_setting).setOnClickListener {
            mItemEasyDialog!!.dismiss()

            // Going to the application system settings.
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // Builds a URI such as "package:com.example.app", the form the details settings screen
            // expects.
            intent.data = Uri.fromParts("package", packageName, null)
            mContext.startActivity(intent)
        }

        itemEasyDialog.findViewById<View>(R.id.tv_overflow_menu_app_detail).setOnClickListener {
            mItemEasyDialog!!.dismiss()

            // Sending Data using intent
            val objectToSend = getAppListItem(position)

            val extras = Bundle()
            // The key must match what the receiving activity reads.
            extras.putParcelable("parcelableApkData", objectToSend.packageInfo)

            val intent = Intent(mContext, AppsDetailsInfoActivity::class.java)
            intent.putExtras(extras)
            mContext.startActivity(intent)
        }

        itemEasyDialog.findViewById<View>(R.id.tv_overflow_menu_share_apk).setOnClickListener {
            // This code works to share Apk file to share via bluetooth, mail or any sharing application.
            mItemEasyDialog!!.dismiss()

            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())

            val appListItem = getAppListItem(position)
            val filePathSourceDir = appListItem.packageInfo.applicationInfo.publicSourceDir
            val filePathDir = appListItem.packageInfo.applicationInfo.sourceDir

            val filePath = mContext.filesDir
            val newFile = File(filePath, "/")
            // With an absolute child, java.io.File joins it under the parent, e.g. filesDir
            // "/data/user/0/pkg/files" plus "/data/app/x/base.apk" gives
            // "/data/user/0/pkg/files/data/app/x/base.apk".
            val newFilePublicSourceDir = File(newFile, filePathSourceDir);
            var contentUri: Uri? = null

            // Getting The current filePath and convert them into Uri.
            try {

                // The authority must match a FileProvider declared in the manifest; a file outside
                // its configured paths throws IllegalArgumentException and contentUri stays null.
                contentUri = FileProvider.getUriForFile(mContext, "com.zalnovex.filemanager", newFilePublicSourceDir)
                Log.d("RecyclerAppsListAdapter", "filePath:"+newFile +"\ncontentUri:"+contentUri+"\nnewFile:"+newFilePublicSourceDir)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                Log.e("RecyclerAppsListAdapter", "The selected file can't be shared: $newFile")
            }

            val shareIntent = Intent(Intent.ACTION_SEND)
            // Temp. permission on the content uri for the given package
            mContext.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)

            Log.d("RecyclerAppsListAdapter", "filePathSourceDir: "+filePathDir+"\nfilePathPublicSourceDir:"+filePathSourceDir)
            // The shared stream is the apk file from sourceDir.
            shareIntent.type = "application/vnd.android.package-archive"
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePathDir)))
            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            (mContext as Activity).startActivityForResult(Intent.createChooser(shareIntent, "Share app using"), CategAppsListActivity.APK_SHARE)
        }
    }

    companion object {
        /**
         * Getting Size of the applications and Size on SD.
         *
         * @param packageName Getting Size of the applications through package name and
         * their publicSourceDir.
         *
         * @return size of the apk file.
         *
         * @throws PackageManager.NameNotFoundException exception.
         */
        @Throws(PackageManager.NameNotFoundException::class)
        private fun getApkSize(context: Context, packageName: String): Long {
            // Throws NameNotFoundException if the package is not installed; File.length() returns
            // 0 when the file cannot be read.
            return File(context.packageManager.getApplicationInfo(packageName, 0).publicSourceDir).length()
        }
    }
}

/*
 * Displays a list of downloaded files in a RecyclerView as cards, each showing an icon, the file
 * name, the last URI segment and a readable size, with an overlay when the card is selected.
 * onBindViewHolder picks the icon in one of three ways: APK paths use the icon from the parsed
 * archive, other non-null paths are loaded through Universal Image Loader, and anything else gets
 * a fallback drawable. Selection is stored in a SparseBooleanArray keyed by adapter position.
 * toggleSelection, selectView and removeSelection change that array and notify the adapter, and
 * the next bind redraws the overlay. The entry list is held by reference, so removeAt changes the
 * caller's list in place.
 */
package com.evnelio.framework.memorycleaner.adapter

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.Utils.SizeUnit
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaDownLoadController
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import java.io.File

class RecyclerDownloadAdapter(private val mContext: Context,
                              private val downloadFileEntryList: MutableList<PhoneMediaDownLoadController.DownloadFileEntry>?) : RecyclerView.Adapter<RecyclerDownloadAdapter.RecyclerViewHolder>() {


    /**
     * Sets the placeholders for loading, empty URIs and failed loads, enables memory and disk
     * caching, and respects EXIF orientation.
     */
    private val options: DisplayImageOptions
    private val imageLoader = ImageLoader.getInstance()
    private var inflater: LayoutInflater? = null


    /**
     * Holds only true entries, because deselecting deletes the key. Example: toggling 3, then 5,
     * then 3 again leaves just {5}.
     */
    var selectedIds: SparseBooleanArray? = null
        private set

    /**
     * Gives the number of selected positions, since the array holds only true entries. In the
     * example above it is 1.
     */
    val selectedCount: Int
        get() = selectedIds!!.size()

    init {
        inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        options = DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading)
                .showImageForEmptyUri(R.drawable.nophotos)
                .showImageOnFail(R.drawable.ic_android)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build()

        // ImageLoader is a process-wide singleton, and it must be initialised before displayImage
        // is called in onBindViewHolder.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext))

        selectedIds = SparseBooleanArray()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = inflater!!.inflate(R.layout.card_item_linear_view, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {

        // Binding is reached only when getItemCount is above zero, which needs a non-null list.
        val downloadFileEntry = downloadFileEntryList!![position]
        // Holders are recycled, so the play icon is hidden again on every bind.
        holder.ivPlayIcon.visibility = View.GONE

        val mPackageManager = mContext.packageManager
        // Parses the file at the path as a package archive. The result is null when the file
        // cannot be parsed.
        val packageInfo = mPackageManager.getPackageArchiveInfo(downloadFileEntry.path, PackageManager.GET_ACTIVITIES)


        val file = downloadFileEntry.path
        // The suffix check is case-sensitive, so a file named "App.APK" goes to the image-loader
        // branch.
        if (file.endsWith(".apk")) {
            if (packageInfo != null) {
                val appInfo = packageInfo.applicationInfo
                // Pointing both source dirs at the archive lets loadIcon read the icon from the
                // uninstalled file.
                appInfo.sourceDir = downloadFileEntry.path
                appInfo.publicSourceDir = downloadFileEntry.path
                val icon = appInfo.loadIcon(mPackageManager)
                holder.ivCategoryIcon.setImageDrawable(icon)
            } else {
                holder.ivCategoryIcon.setImageResource(R.drawable.ic_android)
            }
        } else if (downloadFileEntry.path != null) {
            imageLoader.displayImage("file://" + downloadFileEntry.path, holder.ivCategoryIcon, options)
        } else {
            holder.ivCategoryIcon.setImageResource(R.drawable.ic_android)
        }

        Log.d("DownloadAdapter", "->path:" + downloadFileEntry.path)

        holder.tvFileTitle.text = downloadFileEntry.fileName
        val uri = Uri.fromFile(File(downloadFileEntry.path)).toString()
        val parts = uri.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        // The subtitle shows the last segment of the file's URI
        for (part in parts) {
            holder.tvFileSubTitle.text = "" + parts[parts.size - 1]
        }
        holder.tvFileSize.text = SizeUnit.readableSizeUnit(downloadFileEntry.fileSize)

        holder.itemView.isClickable = true

        // A position with no key reads as false, so it shows as unselected.
        if (selectedIds!!.get(position)) {
            holder.viewSelected.alpha = 0.5f
            holder.flItemSelectedChecked.visibility = View.VISIBLE
            holder.flItemSelectedChecked.foreground = ContextCompat.getDrawable(mContext, R.drawable.ic_tick_white)

            holder.flViewContainer.foreground = ContextCompat.getDrawable(mContext, R.drawable.bg_frame_border)
            holder.cbItemChecked.visibility = View.GONE

        } else {
            // Every property set in the selected branch is reset here, so a recycled holder does
            // not keep a stale overlay.
            holder.viewSelected.alpha = 0.0f
            holder.flItemSelectedChecked.visibility = View.GONE
            holder.flViewContainer.foreground = null

            holder.cbItemChecked.visibility = View.GONE


        }

    }

    override fun getItemCount(): Int {
        return if (downloadFileEntryList != null) downloadFileEntryList.size else 0
    }

    /**
     * Flips the stored state for that position and rebinds only that item.
     */
    fun toggleSelection(position: Int) {
        selectView(position, !selectedIds!!.get(position))
    }

    /**
     * Removing an item shifts later items up one position, so the range notify rebinds them with
     * their new positions.
     */
    fun removeAt(position: Int) {
        downloadFileEntryList!!.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, downloadFileEntryList.size)
    }

    /**
     * Swapping in a fresh array clears every selection at once. A full rebind is then needed
     * because any visible item may have shown the overlay.
     */
    fun removeSelection() {
        selectedIds = SparseBooleanArray()
        notifyDataSetChanged()
    }


    /**
     * Deleting on false, rather than storing false, keeps size() equal to the selection count.
     */
    private fun selectView(position: Int, value: Boolean) {
        if (value)
            selectedIds!!.put(position, value)
        else
            selectedIds!!.delete(position)
        notifyItemChanged(position)
    }

    fun getItem(position: Int): PhoneMediaDownLoadController.DownloadFileEntry {
        return downloadFileEntryList!![position]
    }

    /**
     * Looks up the card's child views once when the holder is created, so each bind only sets
     * values on them.
     */
    inner class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        lateinit var ivCategoryIcon: ImageView
        lateinit var ivPlayIcon: ImageView
        lateinit var tvFileTitle: TextView
        lateinit var tvFileSubTitle: TextView
        lateinit var tvFileSize: TextView
        lateinit var viewSelected: View
        lateinit var flItemSelectedChecked: FrameLayout
        var flIconThumbNail: FrameLayout? = null
        lateinit var flViewContainer: FrameLayout
        lateinit var cbItemChecked: CheckBox

        init {

            ivCategoryIcon = itemView.findViewById(R.id.iv_background_thumbnail)
            ivPlayIcon = itemView.findViewById(R.id.iv_play_video)
            tvFileTitle = itemView.findViewById(R.id.tv_file_title)
            tvFileSize = itemView.findViewById(R.id.tv_file_size)
            tvFileSubTitle = itemView.findViewById(R.id.tv_file_sub_title)
            viewSelected = itemView.findViewById(R.id.view_alpha)
            flItemSelectedChecked = itemView.findViewById(R.id.fl_file_selected_checked)
            flViewContainer = itemView.findViewById(R.id.fl_view_container)
            cbItemChecked = itemView.findViewById(R.id.cb_item_checked)
        }
    }
}

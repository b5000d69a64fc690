/*
 * Binds a list of gallery album items to a grid of video tiles, showing a thumbnail, a name, a
 * readable size and a selection overlay for each position. Selection is kept in a
 * SparseBooleanArray keyed by adapter position. toggleSelection and selectView change that array
 * and ask for one row to be rebound, and onBindViewHolder reads it to pick the selected or the
 * plain look. The init block sets up the inflater, the thumbnail loader and the shared image
 * loader, so it has to run before any view holder is created. removeAt and removeSelection change
 * the data or the selection and then notify the RecyclerView.
 */
package com.evnelio.framework.memorycleaner.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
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
import com.evnelio.framework.memorycleaner.Utils.VideoThumbLoader
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaGalleryControl
import com.evnelio.framework.memorycleaner.modal.GalleryAlbumItem
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

class RecyclerVideoAdapter(private val mContext: Context, private val galleryAlbumItems: MutableList<GalleryAlbumItem>?) : RecyclerView.Adapter<RecyclerVideoAdapter.RecyclerViewHolder>() {

    private val imageLoader: ImageLoader
    private val options: DisplayImageOptions
    private var inflater: LayoutInflater? = null
    private val thumbLoader: VideoThumbLoader


    /**
     * Holds only selected positions, because selectView stores true or deletes the key and never
     * stores false. removeSelection replaces the whole array.
     */
    var selectedIds: SparseBooleanArray? = null
        private set

    /**
     * Since unselected keys are deleted rather than set to false, the array's size is the number
     * of selected rows.
     */
    val selectedCount: Int
        get() = selectedIds!!.size()

    init {
        imageLoader = ImageLoader.getInstance()
        // onCreateViewHolder depends on this having run.
        inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        thumbLoader = VideoThumbLoader(mContext)
        options = DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nophotos).showImageForEmptyUri(R.drawable.nophotos).showImageOnFail(R.drawable.nophotos)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build()
        // Configures the shared ImageLoader singleton with the default configuration for this
        // context each time an adapter is constructed.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext))
        selectedIds = SparseBooleanArray()
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerViewHolder {
        val view = inflater!!.inflate(R.layout.item_gallery_layout, parent, false)
        return RecyclerViewHolder(view)
    }


    /**
     * Looks up every child view once when the holder is created, so binding only assigns values.
     */
    inner class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivCategoryVideoIcon: ImageView
        var ivPlayIcon: ImageView
        var tvCategoryVideoName: TextView
        var tvCategoryVideoSize: TextView
        var viewSelected: View
        var flItemSelectedChecked: FrameLayout
        var flViewContainer: FrameLayout
        var cbItemChecked: CheckBox

        init {
            ivCategoryVideoIcon = itemView.findViewById<ImageView>(R.id.media_photo_image)
            ivPlayIcon = itemView.findViewById<ImageView>(R.id.iv_play_video)
            tvCategoryVideoName = itemView.findViewById<TextView>(R.id.album_name)
            tvCategoryVideoSize = itemView.findViewById<TextView>(R.id.album_count)
            viewSelected = itemView.findViewById(R.id.view_alpha)
            flItemSelectedChecked = itemView.findViewById<FrameLayout>(R.id.fl_video_selected_checked)
            flViewContainer = itemView.findViewById<FrameLayout>(R.id.fl_view_container)
            cbItemChecked = itemView.findViewById<CheckBox>(R.id.cb_gallery_item)
        }
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, i: Int) {
        // Reads the album at position i and, from that album's videosDetails, the entry at the
        // same index i. Both lists need an index i, or this throws.
        val videoDetails = galleryAlbumItems!![i].videosDetails.get(i)
        val url = videoDetails!!.path

        holder.ivPlayIcon.setVisibility(View.VISIBLE)
        // The thumbnail is keyed by the entry's videoId as a string; the final argument is null.
        thumbLoader.DisplayImage("" + videoDetails.videoId, mContext, holder.ivCategoryVideoIcon, null)
        holder.tvCategoryVideoName.setText(videoDetails.displayname)
        // The size is converted to Long before SizeUnit formats it as readable text.
        holder.tvCategoryVideoSize.setText(SizeUnit.readableSizeUnit(videoDetails.size.toLong()))

        holder.viewSelected.setVisibility(View.VISIBLE)

        // SparseBooleanArray.get returns false for a missing key, so positions that were never
        // selected take the plain branch. Every property set in one branch is reset in the other,
        // which a recycled holder needs so it does not keep the previous row's overlay, tick or
        // border. The checkbox is hidden in both branches.
        if (selectedIds!!.get(i)) {
            holder.viewSelected.setAlpha(0.5f)
            holder.flItemSelectedChecked.setVisibility(View.VISIBLE)
            holder.flItemSelectedChecked.setForeground(ContextCompat.getDrawable(mContext, R.drawable.ic_tick_white))
            holder.flViewContainer.setForeground(ContextCompat.getDrawable(mContext, R.drawable.bg_frame_border))
            holder.cbItemChecked.setVisibility(View.GONE)
        } else {
            holder.viewSelected.setAlpha(0f)
            holder.flItemSelectedChecked.setVisibility(View.GONE)
            holder.cbItemChecked.setVisibility(View.GONE)
            holder.flViewContainer.setForeground(null)
        }

    }

    override fun getItemCount(): Int {
        return if (galleryAlbumItems != null) galleryAlbumItems.size else 0
    }


    /**
     * For example, if position 3 is missing, this puts 3 as true. Calling it again deletes key 3.
     */
    fun toggleSelection(position: Int) {
        selectView(position, !selectedIds!!.get(position))
    }

    /**
     * Removes the album at position, then removes the entry at that same index from the removed
     * album's own videosDetails. It then signals the removal and rebinds from position onward,
     * over a count equal to the new list size.
     */
    fun removeAt(position: Int) {
        galleryAlbumItems!!.removeAt(position).videosDetails.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, galleryAlbumItems!!.size)
    }


    /**
     * Clears all selections by swapping in a new empty array and rebinding every row.
     */
    fun removeSelection() {
        selectedIds = SparseBooleanArray()
        notifyDataSetChanged()
    }

    private fun selectView(position: Int, value: Boolean) {
        if (value)
            selectedIds!!.put(position, value)
        else
            selectedIds!!.delete(position)
        notifyItemChanged(position)
    }

    /**
     * The !! throws if the adapter was built with a null list.
     */
    fun getItem(position: Int): GalleryAlbumItem {
        return galleryAlbumItems!![position]
    }

    companion object {
        /**
         * Lives in the companion object, so one list is shared by every instance of the adapter.
         */
        var photos = ArrayList<PhoneMediaGalleryControl.PhotoEntry>()
    }
}

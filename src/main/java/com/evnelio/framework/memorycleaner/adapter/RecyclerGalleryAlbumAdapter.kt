/*
 * Shows the photos of one album in a RecyclerView grid and tracks which ones the user has
 * selected. Each row gets a thumbnail from the shared Universal Image Loader, the image name and a
 * human-readable size. Selection lives in a SparseBooleanArray keyed by adapter position, and
 * onBindViewHolder draws either the selected or the plain look from it. Callers change state
 * through toggleSelection, removeSelection and removeAt, and each of these notifies the
 * RecyclerView so the affected rows are rebound.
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
import com.evnelio.framework.memorycleaner.Utils.SmoothCheckBox
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaGalleryControl
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

class RecyclerGalleryAlbumAdapter(private val mContext: Context, photos: List<PhoneMediaGalleryControl.PhotoEntry>, private var albumId: Int) : RecyclerView.Adapter<RecyclerGalleryAlbumAdapter.RecyclerViewHolder>() {

    private val options: DisplayImageOptions

    private val imageLoader: ImageLoader
    private var inflater: LayoutInflater? = null

    /**
     * Keys are adapter positions, and only selected positions are stored, because selectView
     * deletes a key on deselect instead of storing false. Outside code can read this but can only
     * replace it through removeSelection.
     */
    var selectedIds: SparseBooleanArray?
        private set
    private var photos = ArrayList<PhoneMediaGalleryControl.PhotoEntry>()

    /**
     * Because only selected positions are stored, the size is the selection count. For example,
     * selecting 1, 4 and 7 and then toggling 4 off gives 2.
     */
    val selectedCount: Int
        get() = selectedIds!!.size()

    init {
        inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        imageLoader = ImageLoader.getInstance()
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext))
        val defaultOptionsBuilder = DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.nophotos)
            .showImageForEmptyUri(R.drawable.nophotos)
            .showImageOnFail(R.drawable.nophotos)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
        options = defaultOptionsBuilder.build()
        // The list is cast, not copied, so removeAt also removes entries from the caller's list.
        this.photos = photos as ArrayList<PhoneMediaGalleryControl.PhotoEntry>
        selectedIds = SparseBooleanArray()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerViewHolder {
        val v = inflater!!.inflate(R.layout.card_gallery_album_item_gridview, viewGroup, false)
        return RecyclerViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val photoEntry = this.photos[position]

        val path = photoEntry.path
        // Images load only for non-empty paths. This call uses the library's default display
        // options, not the placeholder options built in init.
        if (path != null && path != "") {
            ImageLoader.getInstance().displayImage("file://$path", holder.ivCategoryGalleryIcon)
        }
        holder.tvCategoryImageName.text = photoEntry.imageName
        holder.tvCategoryImageSize.text = SizeUnit.readableSizeUnit(photoEntry.imageSize.toLong())


        // Selected items get a dimmed overlay, a tick and a border
        if (selectedIds!!.get(position)) {
            holder.cbGallerySelected.setChecked(true)
            holder.viewSelected.alpha = 0.5f
            holder.flItemSelectedChecked.visibility = View.VISIBLE
            holder.flItemSelectedChecked.setForeground(ContextCompat.getDrawable(mContext, R.drawable.ic_tick_white))
            holder.cbItemChecked.visibility = View.GONE
            holder.flViewContainer.setForeground(ContextCompat.getDrawable(mContext, R.drawable.bg_frame_border))
        } else {
            // Every selection visual is reset here, because a recycled holder may still carry the
            // overlay, tick or border from a previously selected row.
            holder.cbGallerySelected.visibility = View.GONE
            holder.cbGallerySelected.setChecked(false)
            holder.viewSelected.alpha = 0.0f
            holder.cbItemChecked.visibility = View.GONE
            holder.flItemSelectedChecked.visibility = View.GONE

            holder.flItemSelectedChecked.setForeground(null)
            holder.flViewContainer.setForeground(null)

        }

    }

    override fun getItemCount(): Int {
        return this.photos.size
    }

    fun toggleSelection(position: Int) {
        // An absent key reads as false and becomes selected. A present key becomes deselected.
        selectView(position, !selectedIds!!.get(position))
    }

    fun removeAt(position: Int) {
        // notifyItemRemoved animates the removal, and the range change rebinds the rows after it
        // so they show their new positions.
        this.photos.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, this.photos.size)
    }

    fun removeSelection() {
        // A fresh array replaces the old one, and every row is redrawn, since any position may
        // have been selected.
        selectedIds = SparseBooleanArray()
        notifyDataSetChanged()
    }

    private fun selectView(position: Int, value: Boolean) {
        if (value)
            selectedIds!!.put(position, value)
        else
            selectedIds!!.delete(position)
        // Only this one row is rebound, which redraws its overlay, tick and border from the new
        // state.
        notifyItemChanged(position)
    }

    /**
     * A position outside the list makes ArrayList throw IndexOutOfBoundsException.
     */
    fun getItem(position: Int): PhoneMediaGalleryControl.PhotoEntry {
        return this.photos[position]
    }

    inner class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivCategoryGalleryIcon: ImageView = itemView.findViewById(R.id.media_photo_image)
        var cbItemChecked: CheckBox = itemView.findViewById(R.id.cb_gallery_album_item)
        var tvCategoryImageName: TextView = itemView.findViewById(R.id.tv_album_name)
        var tvCategoryImageSize: TextView = itemView.findViewById(R.id.tv_album_size)
        var viewSelected: View = itemView.findViewById(R.id.view_alpha)

        var flItemSelectedChecked: FrameLayout = itemView.findViewById(R.id.fl_image_selected_checked)
        var flViewContainer: FrameLayout = itemView.findViewById(R.id.fl_view_container)
        var cbGallerySelected: SmoothCheckBox = itemView.findViewById(R.id.cb_gallery_album_selected)


    }


}

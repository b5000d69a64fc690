/*
 * Binds a list of gallery albums to a RecyclerView, one row per album showing a cover thumbnail,
 * the album's bucket name and its photo count. The constructor prepares the layout inflater and
 * the shared Universal Image Loader with placeholder-backed display options. onCreateViewHolder
 * inflates the rows, and onBindViewHolder fills them and wires a click that opens
 * GalleryAlbumActivity, passing the tapped position and bucket name as string extras.
 */
package com.evnelio.framework.memorycleaner.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.activity.GalleryAlbumActivity
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaGalleryControl
import com.evnelio.framework.memorycleaner.modal.GalleryAlbumItem
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

class RecyclerGalleryAdapter(private val mContext: Context, private val galleryAlbumItems: List<GalleryAlbumItem>?) : RecyclerView.Adapter<RecyclerGalleryAdapter.RecyclerViewHolder>() {

    private val imageLoader: ImageLoader
    private val itemWidth = 100
    private val options: DisplayImageOptions
    private var inflater: LayoutInflater? = null

    init {
        inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        imageLoader = ImageLoader.getInstance()
        // ImageLoader is a process-wide singleton, so every adapter instance shares it, and in
        // that library a repeated init call leaves the first configuration in place.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext))
        // The nophotos drawable shows while loading, for an empty URI and on failure. Memory and
        // disc caching spare re-decoding when rows are recycled, and EXIF data is applied so
        // rotated photos show upright.
        val defaultOptionsBuilder = DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.nophotos)
            .showImageForEmptyUri(R.drawable.nophotos)
            .showImageOnFail(R.drawable.nophotos)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
        options = defaultOptionsBuilder.build()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerViewHolder {
        val v = inflater!!.inflate(R.layout.item_gallery_layout, viewGroup, false)
        return RecyclerViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val albumEntry = this.galleryAlbumItems!!.get(position).getAlbumEntries().get(position)

        if (albumEntry.coverPhoto != null && albumEntry.coverPhoto!!.path != null) {
            imageLoader.displayImage("file://" + albumEntry.coverPhoto!!.path!!, holder.ivCategoryGalleryIcon, options)
        } else {
            holder.ivCategoryGalleryIcon.setImageResource(R.drawable.nophotos)
        }

        holder.tvCategoryGalleryName.text = albumEntry.bucketName
        holder.tvCategoryGalleryPhotosCount.text = "" + albumEntry.photos.size

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(mContext, GalleryAlbumActivity::class.java)

                val bundle = Bundle()
                // adapterPosition is read at click time rather than captured at bind time. Both
                // extras are sent as strings, so a null bucket name arrives as the text "null".
                bundle.putString("Key_ID", "" + holder.adapterPosition)
                bundle.putString("Key_Name", "" + albumEntry.bucketName)
                intent.putExtras(bundle)
                mContext.startActivity(intent)
            }
        })
    }

    override fun getItemCount(): Int {
        // A null album list yields 0, so the grid shows nothing instead of failing.
        return galleryAlbumItems?.size ?: 0
    }

    private fun getItem(position: Int): Any {
        return this.galleryAlbumItems!!.get(position)
    }

    inner class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivCategoryGalleryIcon: ImageView = itemView.findViewById(R.id.media_photo_image)
        var tvCategoryGalleryName: TextView = itemView.findViewById(R.id.album_name)

        var tvCategoryGalleryPhotosCount: TextView = itemView.findViewById(R.id.album_count)

    }

    companion object {

        var photos = ArrayList<PhoneMediaGalleryControl.PhotoEntry>()
    }


}

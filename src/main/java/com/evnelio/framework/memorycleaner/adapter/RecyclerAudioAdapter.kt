/*
 * Shows audio entries as rows of a RecyclerView, with each file's embedded cover art, title, album
 * name, duration and size, and tracks which rows the user has selected. The constructor sets up
 * the inflater, the image loader and an empty selection map. onBindViewHolder reads the entry for
 * the bound position, then styles the row from that map. toggleSelection flips one position
 * through selectView, which rebinds that row, while removeSelection swaps in a fresh map and
 * redraws every row.
 */
package com.evnelio.framework.memorycleaner.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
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
import com.evnelio.framework.memorycleaner.modal.GalleryAlbumItem
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import java.lang.Long.parseLong
import java.util.concurrent.TimeUnit

/**
 * The list may be null, in which case getItemCount reports zero rows. The methods that index into
 * it assert it is non-null.
 */
class RecyclerAudioAdapter(
    private val mContext: Context,
    private val galleryAlbumItems: MutableList<GalleryAlbumItem>?
) : RecyclerView.Adapter<RecyclerAudioAdapter.RecyclerViewHolder>() {

    /**
     * Keys are adapter positions, not items. Only selected positions are stored, because
     * selectView deletes a key instead of storing false.
     */
    private var selectedIds: SparseBooleanArray? = null
    private val imageLoader = ImageLoader.getInstance()
    private val thumbLoader: VideoThumbLoader
    private val options: DisplayImageOptions
    private var inflater: LayoutInflater? = null

    init {
        // onCreateViewHolder depends on the inflater being set here.
        inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        thumbLoader = VideoThumbLoader(mContext)
        // imageLoader configuration
        options = DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.nophotos)
            .showImageForEmptyUri(R.drawable.nophotos)
            .showImageOnFail(R.drawable.nophotos)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .build()

        // Initialises the shared ImageLoader singleton with the default configuration for this
        // context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext))

        selectedIds = SparseBooleanArray()
    }

    /**
     * Because deselected keys are deleted, the map's size equals the number of selected rows.
     */
    fun getSelectedCount(): Int {
        return selectedIds!!.size()
    }

    fun getSelectedIds(): SparseBooleanArray? {
        return selectedIds
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = inflater!!.inflate(R.layout.card_item_linear_view, parent, false)

        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // The same position indexes both the outer list and that entry's audiosDetails list.
        val audioDetails = galleryAlbumItems!![position].audiosDetails[position]
        val url = audioDetails.audioPath

        holder.ivPlayIcon.visibility = View.VISIBLE

        // A recycled row shows no cover art of the file it showed before.
        holder.ivCategoryAudioIcon.setImageDrawable(null)
        val metadataRetriever = MediaMetadataRetriever()
        try {
            // A file the retriever cannot open throws here and keeps the row without cover art.
            metadataRetriever.setDataSource(audioDetails.audioPath)
            val art = metadataRetriever.embeddedPicture
            // When the file has no embedded picture, art is null and the exception from art.size
            // is caught below, so the icon stays empty.
            val songImage = BitmapFactory.decodeByteArray(art, 0, art.size)
            if (songImage != null) {
                // Scales and centre-crops the decoded cover to an 80 by 50 pixel bitmap.
                val thumbnail = ThumbnailUtils.extractThumbnail(songImage, 80, 50)
                holder.ivCategoryAudioIcon.setImageBitmap(thumbnail)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on success and on every caught failure, so each bind frees its retriever.
            metadataRetriever.release()
        }

        holder.tvCategoryAudioTitle.text = audioDetails.audioName
        holder.tvCategoryAudioArtist.text = audioDetails.audioAlbumName
        // The duration string is treated as milliseconds, and parseLong throws if it is not
        // numeric.
        if (audioDetails.duration != null) {
            val duration = parseLong(audioDetails.duration!!)

            // Each field takes the remainder after the larger unit. For example, 3723000 ms gives
            // 1 hour, 62 - 60 = 2 minutes and 3723 - 3720 = 3 seconds, shown as 01:02:03.
            holder.tvCategoryAudioDuration.text = String.format(
                "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration), TimeUnit.MILLISECONDS.toMinutes(
                    duration
                ) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(
                        duration
                    )
                ), TimeUnit.MILLISECONDS.toSeconds(
                    duration
                ) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(
                        duration
                    )
                )
            )

        } else {
            holder.tvCategoryAudioDuration.text = "00:00:00"
        }
        // The size string is parsed as a long before formatting, so a non-numeric value throws
        // during bind.
        holder.tvCategoryAudioSize.text = SizeUnit.readableSizeUnit(parseLong(audioDetails.audioSize))

        // SparseBooleanArray returns false for an absent key, so rows never selected take the else
        // branch. Both branches set every selection view, because recycled holders keep whatever
        // styling their last bind left.
        if (selectedIds!![position]) {
            holder.viewSelected.alpha = 0.5f
            holder.flItemSelectedChecked.visibility = View.VISIBLE
            holder.flItemSelectedChecked.foreground =
                ContextCompat.getDrawable(mContext, R.drawable.ic_tick_white)
            holder.flViewContainer.foreground =
                ContextCompat.getDrawable(mContext, R.drawable.bg_frame_border)

            holder.cbItemChecked.visibility = View.GONE

        } else {
            holder.viewSelected.alpha = 0f
            holder.cbItemChecked.visibility = View.GONE
            holder.flItemSelectedChecked.visibility = View.GONE
            holder.flViewContainer.foreground = null
        }
        holder.itemView.isClickable = true

    }

    /**
     * Counts entries in the outer list, not audiosDetails.
     */
    override fun getItemCount(): Int {
        return if (galleryAlbumItems != null) {
            galleryAlbumItems.size
        } else 0
    }

    /**
     * A position absent from the map reads as false, so the first toggle selects it.
     */
    fun toggleSelection(position: Int) {
        selectView(position, !selectedIds!![position])
    }

    fun remove(`object`: GalleryAlbumItem) {
        galleryAlbumItems!!.remove(`object`)
        notifyDataSetChanged()
    }

    fun removeAt(position: Int) {
        // Removes the entry at position from the list, then removes the element at the same
        // position from that removed entry's own audiosDetails.
        galleryAlbumItems!!.removeAt(position).audiosDetails.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows from the removed position onward, so rows that shifted up show their
        // new positions.
        notifyItemRangeChanged(position, galleryAlbumItems.size)
    }

    fun removeSelection() {
        // Replaces the map rather than clearing it. A SparseBooleanArray obtained earlier from
        // getSelectedIds keeps its old contents.
        selectedIds = SparseBooleanArray()
        notifyDataSetChanged()
    }

    /**
     * Keeps the map limited to selected positions, then rebinds only the affected row so its
     * overlay and border update.
     */
    private fun selectView(position: Int, value: Boolean) {
        if (value) {
            selectedIds!!.put(position, value)
        } else {
            selectedIds!!.delete(position)
        }
        notifyItemChanged(position)
    }

    fun getItem(position: Int): GalleryAlbumItem {
        return galleryAlbumItems!![position]
    }

    /**
     * Looks up every row view once when the holder is created, so binding only sets values on
     * cached references.
     */
    inner class RecyclerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivCategoryAudioIcon: ImageView
        var ivPlayIcon: ImageView
        var tvCategoryAudioTitle: TextView
        var tvCategoryAudioArtist: TextView
        var tvCategoryAudioSize: TextView
        var tvCategoryAudioDuration: TextView
        var viewSelected: View
        var flViewContainer: FrameLayout
        var flItemSelectedChecked: FrameLayout
        var cbItemChecked: CheckBox

        var flIconThumbNail: FrameLayout? = null


        init {

            ivCategoryAudioIcon = view.findViewById(R.id.iv_background_thumbnail)
            ivPlayIcon = view.findViewById(R.id.iv_play_video)
            tvCategoryAudioTitle = view.findViewById(R.id.tv_file_title)
            tvCategoryAudioArtist = view.findViewById(R.id.tv_file_sub_title)
            tvCategoryAudioSize = view.findViewById(R.id.tv_file_size)
            tvCategoryAudioDuration = view.findViewById(R.id.tv_audio_duration)
            viewSelected = view.findViewById(R.id.view_alpha)
            flViewContainer = view.findViewById(R.id.fl_view_container)
            flItemSelectedChecked = view.findViewById(R.id.fl_file_selected_checked)
            cbItemChecked = view.findViewById(R.id.cb_item_checked)

        }
    }
}

/*
 * Shows a list of documents in a RecyclerView. Each row gets a round colored icon, the name, a
 * readable size, the file name and a type label chosen from the path's extension. The adapter
 * keeps three pieces of state: its own list of entries, a position-keyed map of random colors so
 * that a row keeps its color across rebinds, and a sparse set of selected positions. Callers
 * toggle or clear the selection and remove items, and each of these calls a notify method so the
 * RecyclerView rebinds the rows it affects. onBindViewHolder then reads the selection set to draw
 * each row as selected or plain.
 */
package com.evnelio.framework.memorycleaner.adapter

import android.content.Context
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
import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.evnelio.framework.memorycleaner.Utils.SizeUnit
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaDocumentsControl
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaDocumentsControl.DocumentEntry
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import java.io.File

class RecyclerDocumentsAdapter(private val mContext: Context, documents: List<PhoneMediaDocumentsControl.DocumentEntry>) : RecyclerView.Adapter<RecyclerDocumentsAdapter.RecyclerViewHolder>() {

    private val imageLoader: ImageLoader
    private var inflater: LayoutInflater? = null
    private var documentList: ArrayList<DocumentEntry> = ArrayList()
    /**
     * A position counts as selected only while it is stored with true, because selectView deletes
     * the key instead of storing false. removeSelection swaps in a new instance, so a reference
     * taken earlier goes stale.
     */
    var selectedIds: SparseBooleanArray?
        private set
    /**
     * Keyed by adapter position, not by document, so a row that shifts after removeAt shows the
     * color stored for its new position.
     */
    private val mRandomColorPositionMap= HashMap<Int, Int>()

    private val options: DisplayImageOptions

    /**
     * Only true values are ever stored, so the number of keys equals the number of selected rows.
     */
    val selectedCount: Int
        get() = selectedIds!!.size()


    init {
        this.imageLoader = ImageLoader.getInstance()
        // A cast does not copy, so the caller's list is the backing list and removeAt also changes
        // it.
        this.documentList = documents as ArrayList<DocumentEntry>
        inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The same placeholder is shown while loading, for an empty uri and on failure. Images are
        // cached in memory and on disk, and EXIF orientation is applied.
        options = DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nophotos) // resource or drawable
                .showImageForEmptyUri(R.drawable.nophotos) // resource or drawable
                .showImageOnFail(R.drawable.nophotos) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisc(true)

                .considerExifParams(true)
                .build()
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext))
        selectedIds = SparseBooleanArray()

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerDocumentsAdapter.RecyclerViewHolder {
        // The view is inflated without attaching it to the parent, because the RecyclerView
        // attaches it itself.
        val view = inflater!!.inflate(R.layout.card_item_linear_view, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val docModel = documentList[position]
        val path = docModel.path
        val color = getRandomColorFromCache(position)
        val builder = TextDrawable.builder()
                .beginConfig()
                .width(24)
                .height(24)
                .endConfig()
                .buildRound("", R.color.bg_circular_fav)
        // This 48 by 48 circle, with an empty label and the cached color, is what the category
        // icon shows.
        val drawableBg = TextDrawable.builder()
                .beginConfig()
                .width(48)
                .height(48)
                .endConfig()
                .buildRound("", color)


        holder.itemView.isClickable = true
        holder.ivPlayIcon.visibility = View.GONE
        holder.ivCategoryIcon.setImageDrawable(drawableBg)
        holder.tvFileTitle.text = docModel.docName
        holder.tvFileSize.text = SizeUnit.readableSizeUnit(docModel.docSize)
        Log.d("DocumentsAlbumAdapter", "->name:" + docModel.docName)
        val fileUri = Uri.fromFile(File(docModel.path)).toString()
        val paths = fileUri.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val extension = fileUri.split(".".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        for (s in paths) {
            // Every pass writes the same value, the last path segment, so the subtitle ends up as
            // the file name.
            holder.tvFileSubTitle.text = "" + paths[paths.size - 1]
        }
        // The match is a case-sensitive suffix test on the path. When no branch matches, this call
        // does not set the label.
        if (docModel.path.endsWith(".pdf")) {
            holder.tvFileType.text = "PDF"
        } else if (docModel.path.endsWith(".txt")) {
            holder.tvFileType.text = "TXT"

        } else if (docModel.path.endsWith(".docx")) {
            holder.tvFileType.text = "DOCX"

        } else if (docModel.path.endsWith(".odt")) {
            holder.tvFileType.text = "ODT"

        } else if (docModel.path.endsWith(".xlsx")) {
            holder.tvFileType.text = "XLSX"

        } else if (docModel.path.endsWith(".pptx")) {
            holder.tvFileType.text = "PPTX"

        } else if (docModel.path.endsWith(".zip")) {
            holder.tvFileType.text = "ZIP"

        } else if (docModel.path.endsWith(".rcf")) {
            holder.tvFileType.text = "RCF"

        } else if (docModel.path.endsWith(".doc")) {
            holder.tvFileType.text = "DOC"

        } else if (docModel.path.endsWith(".rtf")) {
            holder.tvFileType.text = "RTF"

        } else if (docModel.path.endsWith(".ods")) {
            holder.tvFileType.text = "ODS"

        } else if (docModel.path.endsWith(".epub")) {
            holder.tvFileType.text = "EPUB"
        }
        // The selected state adds a half-transparent overlay, a tick and a border. The plain state
        // resets each of these, which is needed because holders are reused between positions.
        if (selectedIds!!.get(position)) {
            holder.viewSelected.alpha = 0.5f
            holder.flItemSelectedChecked.visibility = View.VISIBLE
            holder.flItemSelectedChecked.foreground = ContextCompat.getDrawable(mContext, R.drawable.ic_tick_white)
            holder.flViewContainer.foreground = ContextCompat.getDrawable(mContext, R.drawable.bg_frame_border)
            holder.cbItemChecked.visibility = View.GONE
        } else {
            holder.viewSelected.alpha = 0.0f
            holder.flItemSelectedChecked.visibility = View.GONE
            holder.flViewContainer.foreground = null
            holder.cbItemChecked.visibility = View.GONE
        }
    }
    private fun getRandomColorFromCache(pos: Int): Int {
        // The color is made on the first bind of a position and reused after that. For example,
        // the first bind of position 3 stores a color, and later binds of 3 return that same
        // value.
        return mRandomColorPositionMap[pos] ?: run{
            val generator = ColorGenerator.MATERIAL
            val color = generator.randomColor
            mRandomColorPositionMap[pos]= color
            color
        }
    }
    override fun getItemCount(): Int {
        return documentList.size
    }
    fun toggleSelection(position: Int) {
        // get returns false for a missing key, so an unselected position becomes selected.
        selectView(position, !selectedIds!!.get(position))
    }

    fun removeAt(position: Int) {
        // The notify calls run after the list change. The range change from position makes the
        // later rows rebind with their new positions. The selection and color maps keep their old
        // keys.
        documentList.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, documentList.size)
    }

    fun removeSelection() {
        // A fresh empty set followed by a full rebind clears the selected look from every row.
        selectedIds = SparseBooleanArray()
        notifyDataSetChanged()
    }

    private fun selectView(position: Int, value: Boolean) {
        if (value)
            // Deselecting removes the key rather than storing false, which keeps selectedCount
            // equal to the number of selected rows.
            selectedIds!!.put(position, true)
        else
            selectedIds!!.delete(position)
        notifyItemChanged(position)
    }

    /**
     * Reads the current backing list, so positions already reflect earlier removals.
     */
    fun getItem(position: Int): PhoneMediaDocumentsControl.DocumentEntry {
        return documentList[position]
    }

    /**
     * Each holder looks up its views once, so a bind only sets values. flIconThumbNail is never
     * assigned here and stays null.
     */
    inner class RecyclerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var flIconThumbNail: FrameLayout? = null
        var viewSelected: View
        var flViewContainer: FrameLayout
        var flItemSelectedChecked: FrameLayout
        var cbItemChecked: CheckBox
        var ivCategoryIcon: ImageView
        var ivPlayIcon: ImageView
        var tvFileTitle: TextView
        var tvFileSize: TextView
        var tvFileType: TextView
        var tvFileSubTitle: TextView


        init {
            viewSelected = view.findViewById(R.id.view_alpha)
            flViewContainer = view.findViewById(R.id.fl_view_container)
            flItemSelectedChecked = view.findViewById(R.id.fl_file_selected_checked)
            cbItemChecked = view.findViewById(R.id.cb_item_checked)
            ivCategoryIcon = view.findViewById(R.id.iv_background_thumbnail)
            ivPlayIcon = view.findViewById(R.id.iv_play_video)
            tvFileTitle = view.findViewById(R.id.tv_file_title)
            tvFileSize = view.findViewById(R.id.tv_file_size)
            tvFileType = view.findViewById(R.id.tv_file_type)
            tvFileSubTitle = view.findViewById(R.id.tv_file_sub_title)
        }


    }

    companion object {
        var documents: List<PhoneMediaDocumentsControl.DocumentEntry>? = ArrayList()
    }

}

/*
 * Shows a possibly null list of CategoryItem objects as grid cards in a RecyclerView. Each card
 * shows the item's name with its size, a Picasso-loaded thumbnail and a round coloured background.
 * The inflater is fetched once at construction and reused for every card. onBindViewHolder takes
 * colours from a per-position cache, so a rebound card keeps its colour.
 */
package com.evnelio.framework.memorycleaner.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalnovex.filemanager.R
import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.evnelio.framework.memorycleaner.modal.CategoryItem
import com.squareup.picasso.Picasso

class RecyclerCategoryAdapter(
        private val mContext: Context,
        private val categoryItemList: List<CategoryItem>?
) : RecyclerView.Adapter<RecyclerCategoryAdapter.RecyclerViewHolder>() {

    /**
     * Keyed by adapter position, not by item. It gains an entry the first time each position is
     * bound and is never cleared, so after the list changes a colour stays with its position.
     */
    private val mRandomColorPositionMap: HashMap<Int, Int>
    private var inflater: LayoutInflater? = null


    init {
        mRandomColorPositionMap = HashMap()
        inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = inflater!!.inflate(R.layout.card_item_category_main_gridview, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val categoryItem = categoryItemList!![position]
        val color = getRandomColorFromCache(position)
        // The circle has no text, so it is just a 48 by 48 disc in the cached colour.
        val drawableBg = TextDrawable.builder()
                .beginConfig()
                .width(48)
                .height(48)
                .endConfig()
                .buildRound("", color)

        // For example, name "Images" with size 12 gives "Images (12)".
        holder.tvCategoryName.text = categoryItem.name + " (" + categoryItem.size + ")"
        holder.ivCategCircularBg.setImageDrawable(drawableBg)
        // The loading icon shows until Picasso finishes loading the thumbnail into the view.
        Picasso.with(mContext).load(categoryItem.thumbnail).placeholder(ContextCompat.getDrawable(mContext, R.drawable.icon_loading)).into(holder.ivCategoryIcon)

        holder.itemView.isClickable = true
    }

    // Keeps one random background colour per position so it stays stable while scrolling
    private fun getRandomColorFromCache(pos: Int): Int {
        var returnColor = mRandomColorPositionMap[pos]
        if (returnColor == null) {
            returnColor = ColorGenerator.MATERIAL.randomColor
            mRandomColorPositionMap[pos] = returnColor
        }
        return returnColor
    }

    override fun getItemCount(): Int {
        // A null list counts as zero items, so onBindViewHolder's !! is only reached when the list
        // exists.
        return categoryItemList?.size ?: 0
    }

    fun getItem(position: Int): CategoryItem {
        // Throws if the list is null or the position is out of range.
        return categoryItemList!![position]
    }

    // View holder class whose objects represent each list item
    inner class RecyclerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivCategoryIcon: ImageView = view.findViewById<ImageView>(R.id.iv_category_thumbnail)
        var ivCategCircularBg: ImageView = view.findViewById<ImageView>(R.id.iv_category_thumbnail_bg)
        var tvCategoryName: TextView = view.findViewById<TextView>(R.id.tv_category_name)
        var rlCategItem: RelativeLayout = view.findViewById<RelativeLayout>(R.id.rl_categ_item)
    }
}

/*
 * Generic in the row value type T. Row callbacks receive the holder and its T value, view
 * callbacks also receive the tapped child view, loadMore and refreshDataAfterNotify take no
 * arguments, and onViewRecycled takes a plain ViewHolder.
 */
package com.zalnovex.filemanager.Recyclerlistener

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Callbacks from RecycleViewHolder rows and RecyclerViewAdapter: clicks on a row or on a view
 * inside it, loading more at the list's end, and list refreshes.
 */
interface RecyclerViewListener<T> {
    fun loadMore()

    fun refreshDataAfterNotify()

    fun onItemClick(holder: RecycleViewHolder<T>, value: T)

    fun onItemSelect(holder: RecycleViewHolder<T>, value: T)

    fun onItemLongClick(holder: RecycleViewHolder<T>, value: T)

    fun onItemViewClick(holder: RecycleViewHolder<T>, view: View, value: T)

    fun onItemViewLongClick(holder: RecycleViewHolder<T>, view: View, value: T)

    fun onViewRecycled(holder: RecyclerView.ViewHolder)
}

/*
 * Implements every RecyclerViewListener callback with an empty body, so it can be passed wherever
 * a listener is required but no reaction to clicks, selection, loading more or recycling is
 * wanted.
 */
package com.zalnovex.filemanager.Recyclerlistener

import android.support.v7.widget.RecyclerView
import android.view.View

class RecyclerListener<T> : RecyclerViewListener<T> {
    override fun loadMore() {}

    override fun refreshDataAfterNotify() {

    }

    override fun onItemClick(holder: RecycleViewHolder<T>, value: T) {

    }

    override fun onItemSelect(holder: RecycleViewHolder<T>, value: T) {

    }

    override fun onItemLongClick(holder: RecycleViewHolder<T>, value: T) {

    }

    override fun onItemViewClick(holder: RecycleViewHolder<T>, view: View, value: T) {

    }

    override fun onItemViewLongClick(holder: RecycleViewHolder<T>, view: View, value: T) {

    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {

    }

}

/*
 * A generic base adapter that keeps its own list of items of type T, puts each item on a
 * RecycleViewHolder and leaves holder creation to subclasses. setList, notifyDataChanged(list) and
 * addMore copy the given list into the internal one. The no-argument notifyDataChanged then runs
 * the sort hook, refreshes the RecyclerView and calls the optional listener's
 * refreshDataAfterNotify. Binding the last position asks the listener to loadMore, which together
 * with addMore makes a paging loop.
 */
package com.evnelio.framework.memorycleaner.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater

import com.zalnovex.filemanager.Recyclerlistener.RecycleViewHolder
import com.zalnovex.filemanager.Recyclerlistener.RecyclerViewListener

abstract class RecyclerViewAdapter<V : RecycleViewHolder<T>, T>(val context: Context, @field:LayoutRes @param:LayoutRes @get:LayoutRes val layout: Int) : RecyclerView.Adapter<V>() {
    protected val list: MutableList<T> = ArrayList()
    val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var listener: RecyclerViewListener<T>? = null

    constructor(context: Context, @LayoutRes layout: Int, listener: RecyclerViewListener<T>) : this(context, layout) {
        this.listener = listener
    }

    val listValue: List<T>
        get() = list

    val isEmpty: Boolean
        get() = list.isEmpty()

    /**
     * Has an empty body, so the call in notifyDataChanged leaves the order as it was.
     */
    fun sort() {}
    fun notifyDataChanged(list: List<T>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataChanged()
    }

    fun addMore(list: List<T>) {
        this.list.addAll(list)
        notifyDataChanged()
    }

    /**
     * The filter text is not read. The call only rebinds every row.
     */
    fun filter(filter: String) {
        notifyDataSetChanged()
    }

    /**
     * With 10 items, position 9 is marked last, and the same condition calls loadMore. So each
     * time the last row is bound, more items are requested.
     */
    override fun onBindViewHolder(holder: V, position: Int) {
        holder.isLast = position == itemCount - 1
        holder.value = getItem(position)
        if (listener != null && itemCount == position + 1) {
            listener!!.loadMore()
        }
    }


    fun notifyDataChanged() {
        sort()
        notifyDataSetChanged()
        if (listener != null)
            listener!!.refreshDataAfterNotify()
    }

    /**
     * Only the first element equal to item is removed. Items that are absent return false and send
     * no notification.
     */
    fun removeItem(item: T): Boolean {
        if (list.contains(item)) {
            list.remove(item)
            notifyDataChanged()
            return true
        }
        return false
    }

    fun getItem(position: Int): T {
        return list[position]
    }

    fun setList(list: List<T>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataChanged()
    }

    /**
     * Unlike the other mutators, this sends no notification, so callers have to notify afterwards.
     */
    fun clearList() {
        list.clear()
    }

    override fun getItemCount(): Int {
        return list.size
    }

}

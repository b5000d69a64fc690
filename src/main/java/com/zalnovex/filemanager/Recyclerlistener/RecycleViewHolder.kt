/*
 * Wraps a RecyclerView row view so that taps and long presses on it are passed, along with the
 * bound value, to a RecyclerViewListener. Both secondary constructors end in the primary one,
 * whose init block stores the holder in the view's tag and registers it as the click and
 * long-click handler. The listener is attached afterwards, by the two-argument constructor or by
 * setRecyclerListener. Each forwarding method does nothing until both the listener and value are
 * non-null.
 */
package com.zalnovex.filemanager.Recyclerlistener

import android.content.Context
import android.content.res.Resources
import android.support.annotation.DrawableRes
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class RecycleViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnLongClickListener, View.OnClickListener {

    /**
     * The bound item; while it is null, clicks reach no listener.
     */
    var value: T? = null

    protected var recyclerListener: RecyclerViewListener<T>? = null

    val recyclerViewListener: RecyclerViewListener<T>?
        get() = recyclerListener

    val context: Context
        get() = itemView.context

    val itemViewNew: View
        get() = itemView

    protected val resources: Resources
        get() = context.resources


    var isLast: Boolean = false
        set(last) {
            field = last
            setBackground()
        }

    /**
     * Inflates with attachToRoot false, so the parent's layout params apply but the view is not
     * added to the parent here.
     */
    constructor(inflater: LayoutInflater,
                @LayoutRes layout: Int,
                parent: ViewGroup,
                recyclerListener: RecyclerViewListener<T>) : this(inflater.inflate(layout, parent, false), recyclerListener) {
    }


    init {
        // Code holding only the row view can recover this holder from its tag.
        itemView.tag = this
        itemView.setOnClickListener(this)
        itemView.setOnLongClickListener(this)
    }

    constructor(itemView: View, recyclerListener: RecyclerViewListener<T>) : this(itemView) {
        // Runs after the primary constructor and init block, so the view's handlers are already
        // registered.
        this.recyclerListener = recyclerListener
    }


    fun setBackground(@DrawableRes background: Int) {
        itemView.setBackgroundResource(background)
    }


    fun findViewById(id: Int): View {
        return itemView.findViewById(id)
    }


    override fun onClick(view: View) {
        onItemClick()
    }

    fun onItemSelect() {
        if (recyclerListener != null) {
            if (value != null) {
                recyclerListener!!.onItemSelect(this, value!!)

            }
        }
    }

    fun onItemClick() {
        if (recyclerListener != null) {
            if (value != null) {
                recyclerListener!!.onItemClick(this, value!!)

            }
        }
    }


    fun onItemLongClick() {
        if (recyclerListener != null) {
            if (value != null) {
                recyclerListener!!.onItemLongClick(this, value!!)

            }
        }
    }




    // Separate JVM name so it does not clash with the property setter
    @JvmName("withRecyclerListener")
    fun setRecyclerListener(recyclerListener: RecyclerViewListener<T>): RecycleViewHolder<T> {
        this.recyclerListener = recyclerListener
        // Returns this so the call can be chained.
        return this
    }

    fun setVisibility(visibility: Int) {
        itemView.visibility = visibility
    }

    fun refresh() {
        value = value
    }

    protected fun getString(@StringRes str: Int): String {
        return context.getString(str)
    }

    fun setBackground() {
        // Both getters return 0, and setBackgroundResource(0) removes the view's background, so by
        // default either branch clears it.
        setBackground(if (isLast) getLastBackground() else getBackground())
    }

    @DrawableRes
    fun getBackground(): Int {
        return 0
    }

    @DrawableRes
    fun getLastBackground(): Int {
        return 0
    }

    /**
     * Returns true (consumed) whenever a listener is attached, even if value is null and nothing
     * is forwarded; otherwise false.
     */
    override fun onLongClick(view: View): Boolean {
        if (recyclerListener != null) {
            if (value != null) {
                recyclerListener!!.onItemLongClick(this, value!!)
            }
            return true
        }
        return false
    }
}

/*
 * Turns raw RecyclerView touches into item click and long-click callbacks. Every event passes
 * through onInterceptTouchEvent, which feeds a GestureDetector. A finished single tap reports a
 * click. A long press is reported from the detector's own callback. Events are never consumed, so
 * scrolling and child views work as usual.
 */
package com.evnelio.framework.memorycleaner.callback

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent

class RecyclerTouchListener(context: Context, recyclerView: RecyclerView, private val clickListener: RecyclerClickListener?) : RecyclerView.OnItemTouchListener {
    private val gestureDetector: GestureDetector

    init {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true makes gestureDetector.onTouchEvent return true for a tap's up event,
            // which is what triggers onClick below.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }

            // Touches over empty space find no child and report nothing.
            override fun onLongPress(e: MotionEvent) {
                val child = recyclerView.findChildViewUnder(e.x, e.y)
                if (child != null && clickListener != null) {
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child))
                }
            }
        })
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        // The position can be RecyclerView.NO_POSITION if the child is being removed or the layout
        // is pending.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child))
        }
        // Always false, so the touch is only observed and never taken from the list or its
        // children.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }
}

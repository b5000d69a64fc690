package com.evnelio.framework.memorycleaner.extensions

import android.view.View
import android.view.ViewTreeObserver

/**
 * Runs the callback once, after the next layout pass; the listener removes itself first.
 */
fun View.onGlobalLayout(callback: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            callback()
        }
    })
}

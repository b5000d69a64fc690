package com.evnelio.framework.memorycleaner.extensions

import android.content.Context
import android.support.v4.content.ContextCompat
import com.zalnovex.filemanager.R

/**
 * The app's stored look settings; the dialog text colour defaults to the app's dark green.
 */
class Config(val context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE)

    val textColor: Int
        get() = prefs.getInt(TEXT_COLOR, ContextCompat.getColor(context, R.color.primary_dark_green))

    companion object {
        private const val PREFS_KEY = "Prefs"
        private const val TEXT_COLOR = "text_color"
    }
}

package com.evnelio.framework.memorycleaner.Utils.CustomFabButton

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.support.annotation.MenuRes
import android.support.design.widget.FloatingActionButton
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu

/**
 * A floating button that opens into a row of small buttons, one per item of a menu resource. Each
 * small button carries its item's id, icon and title; a tap on it reaches the listener given to
 * setOnClickListener with that button, then the row closes. A tap on the main button opens or
 * closes the row.
 */
class FabButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val llOptions = LinearLayout(context)
    private val fabMain = FloatingActionButton(context)
    private var optionListener: OnClickListener? = null
    private var optionColor: Int? = null
    private var isOpen = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
        llOptions.orientation = HORIZONTAL
        llOptions.visibility = View.GONE
        addView(llOptions)
        fabMain.setImageResource(android.R.drawable.ic_input_add)
        fabMain.setOnClickListener { if (isOpen) close() else open() }
        addView(fabMain)
    }

    fun setButtonsMenu(activity: Activity, @MenuRes menuRes: Int) {
        val menu = PopupMenu(activity, this).menu
        activity.menuInflater.inflate(menuRes, menu)
        llOptions.removeAllViews()
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            val option = FloatingActionButton(activity)
            option.id = item.itemId
            option.size = FloatingActionButton.SIZE_MINI
            option.setImageDrawable(item.icon)
            option.contentDescription = item.title
            optionColor?.let { option.backgroundTintList = ColorStateList.valueOf(it) }
            option.setOnClickListener { view ->
                Log.d(TAG, "option clicked: ${item.title}")
                close()
                optionListener?.onClick(view)
            }
            llOptions.addView(option)
        }
    }

    /**
     * Colours the small option buttons, those made already and those of a later menu.
     */
    fun setBackgroundColor(context: Context, color: Int) {
        optionColor = color
        for (i in 0 until llOptions.childCount) {
            (llOptions.getChildAt(i) as FloatingActionButton).backgroundTintList = ColorStateList.valueOf(color)
        }
    }

    fun setFabColor(context: Context, color: Int) {
        fabMain.backgroundTintList = ColorStateList.valueOf(color)
    }

    /**
     * Takes the listener for the option buttons; the main button keeps its own open/close click.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        optionListener = l
    }

    private fun open() {
        isOpen = true
        llOptions.visibility = View.VISIBLE
        // The plus turns into a cross while the options show.
        fabMain.animate().rotation(45f)
    }

    private fun close() {
        isOpen = false
        llOptions.visibility = View.GONE
        fabMain.animate().rotation(0f)
    }

    companion object {
        private const val TAG = "FabButton"
    }
}

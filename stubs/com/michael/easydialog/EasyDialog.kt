// Stand-in for EasyDialog (com.michael.easydialog.EasyDialog), which is not served. Written from
// this app's calls; not the library's code.
package com.michael.easydialog

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * A popup that shows a layout beside an attached view, over a full-screen layer of the outside
 * colour. Gravity: 0 above, 1 below, 2 left of, 3 right of the attached view. The animation
 * direction: 0 slides along x, 1 along y.
 */
class EasyDialog(context: Context?) {

    fun interface OnEasyDialogShow {
        fun onShow()
    }

    fun interface OnEasyDialogDismissed {
        fun onDismissed()
    }

    private val mContext: Context = context!!

    private val dialog = Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar)

    private val root = FrameLayout(mContext)

    private val content = FrameLayout(mContext)

    private var attachedView: View? = null

    private var gravity = GRAVITY_BOTTOM

    private var matchParent = false

    private var marginLeft = 0
    private var marginRight = 0
    private var marginTop = 0
    private var marginBottom = 0

    private var showDirection = -1
    private var showDuration = 0L
    private var showFrom = 0f
    private var showTo = 0f

    private var dismissDirection = -1
    private var dismissDuration = 0L
    private var dismissFrom = 0f
    private var dismissTo = 0f

    private var touchOutsideDismiss = false

    private var dismissing = false

    init {
        content.isClickable = true
        root.addView(content, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.setOnClickListener {
            if (touchOutsideDismiss) {
                dismiss()
            }
        }
        dialog.setContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setLayout(layout: View): EasyDialog {
        content.removeAllViews()
        content.addView(layout)
        return this
    }

    fun setGravity(gravity: Int): EasyDialog {
        this.gravity = gravity
        return this
    }

    fun setBackgroundColor(color: Int): EasyDialog {
        content.setBackgroundColor(color)
        return this
    }

    fun setLocationByAttachedView(view: View?): EasyDialog {
        attachedView = view
        return this
    }

    fun setAnimationTranslationShow(direction: Int, duration: Int, from: Float, to: Float): EasyDialog {
        showDirection = direction
        showDuration = duration.toLong()
        showFrom = from
        showTo = to
        return this
    }

    fun setAnimationTranslationDismiss(direction: Int, duration: Int, from: Float, to: Float): EasyDialog {
        dismissDirection = direction
        dismissDuration = duration.toLong()
        dismissFrom = from
        dismissTo = to
        return this
    }

    fun setTouchOutsideDismiss(touchOutsideDismiss: Boolean): EasyDialog {
        this.touchOutsideDismiss = touchOutsideDismiss
        return this
    }

    fun setMatchParent(matchParent: Boolean): EasyDialog {
        this.matchParent = matchParent
        return this
    }

    fun setMarginLeftAndRight(left: Int, right: Int): EasyDialog {
        marginLeft = left
        marginRight = right
        return this
    }

    fun setMarginTopAndBottom(top: Int, bottom: Int): EasyDialog {
        marginTop = top
        marginBottom = bottom
        return this
    }

    fun setOutsideColor(color: Int): EasyDialog {
        root.setBackgroundColor(color)
        return this
    }

    fun setOnEasyDialogDismissed(listener: OnEasyDialogDismissed): EasyDialog {
        dialog.setOnDismissListener { listener.onDismissed() }
        return this
    }

    fun setOnEasyDialogShow(listener: OnEasyDialogShow): EasyDialog {
        dialog.setOnShowListener { listener.onShow() }
        return this
    }

    fun show() {
        Log.d(TAG, "show: gravity $gravity")
        val params = content.layoutParams as FrameLayout.LayoutParams
        if (matchParent) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        content.layoutParams = params
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                place()
                translate(showDirection, showFrom)
                animate(showDirection, showDuration, showTo, null)
            }
        })
        dialog.show()
    }

    fun dismiss() {
        if (!dialog.isShowing || dismissing) {
            return
        }
        Log.d(TAG, "dismiss")
        dismissing = true
        if (dismissDirection < 0) {
            dialog.dismiss()
            return
        }
        translate(dismissDirection, dismissFrom)
        animate(dismissDirection, dismissDuration, dismissTo, Runnable { dialog.dismiss() })
    }

    /** Puts the layout beside the attached view, kept inside the margins of the screen. */
    private fun place() {
        val anchor = attachedView ?: return
        val anchorPos = IntArray(2)
        anchor.getLocationOnScreen(anchorPos)
        val rootPos = IntArray(2)
        root.getLocationOnScreen(rootPos)
        val ax = anchorPos[0] - rootPos[0]
        val ay = anchorPos[1] - rootPos[1]
        val w = content.width
        val h = content.height

        var left = ax + (anchor.width - w) / 2
        var top = ay + (anchor.height - h) / 2
        when (gravity) {
            GRAVITY_TOP -> top = ay - h
            GRAVITY_BOTTOM -> top = ay + anchor.height
            GRAVITY_LEFT -> left = ax - w
            GRAVITY_RIGHT -> left = ax + anchor.width
        }
        left = Math.max(marginLeft, Math.min(left, root.width - marginRight - w))
        top = Math.max(marginTop, Math.min(top, root.height - marginBottom - h))

        val params = content.layoutParams as FrameLayout.LayoutParams
        if (matchParent) {
            params.leftMargin = marginLeft
            params.rightMargin = marginRight
        } else {
            params.leftMargin = left
        }
        params.topMargin = top
        content.layoutParams = params
    }

    private fun translate(direction: Int, value: Float) {
        when (direction) {
            0 -> content.translationX = value
            1 -> content.translationY = value
        }
    }

    private fun animate(direction: Int, duration: Long, to: Float, endAction: Runnable?) {
        val animator = content.animate().setDuration(duration)
        when (direction) {
            0 -> animator.translationX(to)
            1 -> animator.translationY(to)
        }
        if (endAction != null) {
            animator.withEndAction(endAction)
        }
        animator.start()
    }

    companion object {
        private const val TAG = "EasyDialog"
        const val GRAVITY_TOP = 0
        const val GRAVITY_BOTTOM = 1
        const val GRAVITY_LEFT = 2
        const val GRAVITY_RIGHT = 3
    }
}

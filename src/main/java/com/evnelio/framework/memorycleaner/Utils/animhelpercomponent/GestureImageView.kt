package com.evnelio.framework.memorycleaner.Utils.animhelpercomponent

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector

/**
 * An image view that shows its image fitted and zooms it by pinch, from the fitted size up to
 * MAX_SCALE times, around the fingers. A new image starts fitted again.
 */
class GestureImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    // Zoom relative to the fitted image: 1 is fitted.
    private var currentScale = 1f
    // Set once a second finger touches during the current gesture.
    private var pinched = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val target = (currentScale * detector.scaleFactor).coerceIn(1f, MAX_SCALE)
            if (target == 1f) {
                fitImage()
                return true
            }
            // The fitted matrix becomes the start of the pinch matrix on the first zoom.
            if (scaleType != ScaleType.MATRIX) {
                val fitted = Matrix(imageMatrix)
                scaleType = ScaleType.MATRIX
                imageMatrix = fitted
            }
            val matrix = Matrix(imageMatrix)
            matrix.postScale(target / currentScale, target / currentScale, detector.focusX, detector.focusY)
            imageMatrix = matrix
            currentScale = target
            return true
        }
    })

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        fitImage()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_DOWN) pinched = false
        if (event.pointerCount > 1) pinched = true
        if (!pinched) return super.onTouchEvent(event)
        // A pinch is not a click: the click handling is told that the touch was cancelled.
        val cancel = MotionEvent.obtain(event)
        cancel.action = MotionEvent.ACTION_CANCEL
        super.onTouchEvent(cancel)
        cancel.recycle()
        return true
    }

    private fun fitImage() {
        currentScale = 1f
        scaleType = ScaleType.FIT_CENTER
    }

    companion object {
        private const val MAX_SCALE = 4f
    }
}

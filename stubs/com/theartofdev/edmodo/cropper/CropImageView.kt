// Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper.CropImageView), which is not
// served beside the support library here. Written from this app's calls; not the library's code.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Shows a bitmap, turned by the set angle, under a centred crop window. The window covers
 * 80 % of each side, or is a square of 80 % of the shorter side when the ratio is fixed.
 */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    enum class Guidelines {
        OFF, ON
    }

    private var bitmap: Bitmap? = null

    private var rotatedBitmap: Bitmap? = null

    private var rotatedDegrees = 0

    private var fixedAspectRatio = false

    private var guidelines = Guidelines.OFF

    private val imageRect = RectF()

    private val windowRect = RectF()

    private val dimPaint = Paint().apply { color = 0xAA000000.toInt() }

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }

    /** The turned bitmap cut to the crop window, or null when there is no bitmap. */
    val croppedImage: Bitmap?
        get() {
            val source = rotatedBitmap ?: return null
            val window = cropWindow(source)
            return Bitmap.createBitmap(source, window.left, window.top, window.width(), window.height())
        }

    fun setImageBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        updateRotatedBitmap()
    }

    fun setFixedAspectRatio(fixedAspectRatio: Boolean) {
        this.fixedAspectRatio = fixedAspectRatio
        invalidate()
    }

    fun setGuidelines(guidelines: Guidelines) {
        this.guidelines = guidelines
        invalidate()
    }

    fun setRotatedDegrees(degrees: Int) {
        rotatedDegrees = degrees
        updateRotatedBitmap()
    }

    private fun updateRotatedBitmap() {
        val source = bitmap
        rotatedBitmap = if (source == null || rotatedDegrees % 360 == 0) {
            source
        } else {
            val matrix = Matrix()
            matrix.postRotate(rotatedDegrees.toFloat())
            Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        }
        invalidate()
    }

    /** The crop window in the pixels of the turned bitmap. */
    private fun cropWindow(source: Bitmap): Rect {
        var w = source.width * 4 / 5
        var h = source.height * 4 / 5
        if (fixedAspectRatio) {
            w = Math.min(w, h)
            h = w
        }
        w = Math.max(w, 1)
        h = Math.max(h, 1)
        val left = (source.width - w) / 2
        val top = (source.height - h) / 2
        return Rect(left, top, left + w, top + h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = rotatedBitmap ?: return
        if (width == 0 || height == 0) {
            return
        }
        // Fit the bitmap inside the view, centred.
        val scale = Math.min(width.toFloat() / source.width, height.toFloat() / source.height)
        val dw = source.width * scale
        val dh = source.height * scale
        imageRect.set((width - dw) / 2, (height - dh) / 2, (width + dw) / 2, (height + dh) / 2)
        canvas.drawBitmap(source, null, imageRect, null)

        val window = cropWindow(source)
        windowRect.set(
            imageRect.left + window.left * scale, imageRect.top + window.top * scale,
            imageRect.left + window.right * scale, imageRect.top + window.bottom * scale
        )
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, windowRect.top, dimPaint)
        canvas.drawRect(imageRect.left, windowRect.bottom, imageRect.right, imageRect.bottom, dimPaint)
        canvas.drawRect(imageRect.left, windowRect.top, windowRect.left, windowRect.bottom, dimPaint)
        canvas.drawRect(windowRect.right, windowRect.top, imageRect.right, windowRect.bottom, dimPaint)
        canvas.drawRect(windowRect, linePaint)
        if (guidelines == Guidelines.ON) {
            val thirdW = windowRect.width() / 3
            val thirdH = windowRect.height() / 3
            for (i in 1..2) {
                canvas.drawLine(windowRect.left + thirdW * i, windowRect.top, windowRect.left + thirdW * i, windowRect.bottom, linePaint)
                canvas.drawLine(windowRect.left, windowRect.top + thirdH * i, windowRect.right, windowRect.top + thirdH * i, linePaint)
            }
        }
    }
}

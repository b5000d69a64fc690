// Stand-in for TextDrawable (com.amulyakhare.textdrawable.TextDrawable), which is not served.
// Written from this app's calls; not the library's code.
package com.amulyakhare.textdrawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A filled circle of the given size and colour with its text drawn in the centre.
 */
class TextDrawable private constructor(
    private val text: String,
    color: Int,
    private val width: Int,
    private val height: Int
) : Drawable() {

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas) {
        val r = bounds
        val radius = Math.min(r.width(), r.height()) / 2f
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, circlePaint)
        if (text.isNotEmpty()) {
            textPaint.textSize = radius
            val baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
            canvas.drawText(text, r.exactCenterX(), baseline, textPaint)
        }
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    override fun setAlpha(alpha: Int) {
        circlePaint.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        circlePaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * builder().beginConfig().width(w).height(h).endConfig().buildRound(text, color)
     */
    class Builder internal constructor() {
        private var width = -1
        private var height = -1

        fun beginConfig(): Builder = this

        fun width(width: Int): Builder {
            this.width = width
            return this
        }

        fun height(height: Int): Builder {
            this.height = height
            return this
        }

        fun endConfig(): Builder = this

        fun buildRound(text: String, color: Int): TextDrawable {
            return TextDrawable(text, color, width, height)
        }
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}

package com.evnelio.framework.memorycleaner.Utils

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

import com.zalnovex.filemanager.R

/**
 * A round check box: a ring when unchecked; checking fills it with a tick, growing smoothly.
 * A tap toggles it.
 */
class SmoothCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle), Checkable {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tickPath = Path()
    private val colorChecked = ContextCompat.getColor(context, R.color.primary_dark_green)
    private var mChecked = false
    // 0 shows the empty ring, 1 the full checked look.
    private var fraction = 0f
    private var animator: ValueAnimator? = null

    init {
        setOnClickListener { toggle() }
    }

    override fun isChecked(): Boolean = mChecked

    override fun toggle() {
        setChecked(!mChecked)
    }

    override fun setChecked(checked: Boolean) {
        if (checked == mChecked) return
        mChecked = checked
        animator?.cancel()
        animator = ValueAnimator.ofFloat(fraction, if (checked) 1f else 0f).apply {
            duration = 200
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val radius = minOf(cx, cy) * 0.9f
        paint.strokeWidth = radius / 6
        paint.style = Paint.Style.STROKE
        paint.color = if (mChecked) colorChecked else Color.LTGRAY
        canvas.drawCircle(cx, cy, radius, paint)
        if (fraction <= 0f) return
        paint.style = Paint.Style.FILL
        paint.color = colorChecked
        canvas.drawCircle(cx, cy, radius * fraction, paint)
        tickPath.reset()
        tickPath.moveTo(cx - radius * 0.45f, cy)
        tickPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f)
        tickPath.lineTo(cx + radius * 0.5f, cy - radius * 0.3f)
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        paint.alpha = (255 * fraction).toInt()
        canvas.drawPath(tickPath, paint)
    }
}

/*
 * Stateless helpers, each of which starts one view animation resource on the given view. Each
 * public method differs from the others only in the resource id it passes to runSimpleAnimation.
 * The methods come in pairs for sliding in and out on each side, fading, and zooming, plus a
 * separate pie zoom-out. A call returns as soon as the animation starts. None of these methods
 * changes the view's visibility, so callers must set it themselves.
 */
package com.evnelio.framework.memorycleaner.Utils

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils

import com.zalnovex.filemanager.R

class SlideAnimationUtil {
    //左右
    fun slideInFromLeft(context: Context, view: View) {
        runSimpleAnimation(context, view, R.anim.slide_in_from_left)
    }

    fun slideOutToLeft(context: Context, view: View) {
        runSimpleAnimation(context, view, R.anim.slide_out_to_left)
    }

    fun slideInFromRight(context: Context, view: View) {
        runSimpleAnimation(context, view, R.anim.slide_in_from_right)
    }

    fun slideOutToRight(context: Context, view: View) {
        runSimpleAnimation(context, view, R.anim.slide_out_to_right)
    }

    //上下
    fun slideInFromTop(context: Context, view: View) {
        runSimpleAnimation(context, view, R.anim.slide_in_from_top)
    }

    fun slideOutToTop(context: Context, view: View) {
        runSimpleAnimation(context, view, R.anim.slide_out_to_top)
    }

    fun slideInFromBottom(context: Context, view: View) {
        runSimpleAnimation(context, view, R.anim.slide_in_from_bottom)
    }

    fun slideOutToBottom(context: Context, view: View) {
        runSimpleAnimation(context, view, R.anim.slide_out_to_bottom)
    }

    //淡入淡出
    fun fadeIn(context: Context, view: View) {
        runSimpleAnimation(context, view, R.anim.fade_in)
    }

    fun fadeOut(context: Context, view: View) {
        runSimpleAnimation(context, view, R.anim.fade_out)
    }

    //放大缩小
    fun zoomIn(context: Context, view: View) {
        runSimpleAnimation(context, view, R.anim.zoom_in)
    }

    fun zoomOut(context: Context, view: View) {
        runSimpleAnimation(context, view, R.anim.zoom_out)
    }

    fun zoomOutProgressPie(context: Context, view: View) {
        runSimpleAnimation(context, view, R.anim.zoom_out_progress_pie)
    }

    /**
     * The animation is inflated again on every call, so different views never share one Animation
     * object, and a new call replaces any animation already set on that view.
     */
    private fun runSimpleAnimation(context: Context, view: View, animationId: Int) {
        val animation = AnimationUtils.loadAnimation(context, animationId)
        view.startAnimation(animation)
    }
}

/*
 * Shows a full-screen splash that animates its icons and texts, fills a wave view from a
 * background thread, and then opens MainHomeActivity. onCreate starts every animation and the
 * filling thread, and schedules the home screen 5 s later on the shared handler. That handler ties
 * the timer to the activity: onDestroy clears it. A splash that leaves the foreground early is
 * finished in onPause or onStop, so it launches nothing.
 */
package com.evnelio.framework.memorycleaner.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.ApplicationMemoryCleaner
import com.john.waveview.WaveView

class SplashScreenActivity : BaseActivity() {

    private val ivSplashIcon by lazy { findViewById<ImageView>(R.id.iv_splash_icon) }
    private val tvSplashPoweredBy by lazy { findViewById<TextView>(R.id.tv_splash_power_by) }
    private val tvSplashTitle by lazy { findViewById<TextView>(R.id.tv_splash_title) }
    private val tvSplashDesc by lazy { findViewById<TextView>(R.id.tv_splash_desc) }

    private val waveView by lazy { findViewById<WaveView>(R.id.wave_view_background) }
    // Created on the UI thread with the activity, so posted work runs on the main looper.
    private val handler = Handler()
    /**
     * Wave progress, raised by the filling thread and read by blocks posted to the main looper; it
     * ends at 81.
     */
    internal var pStatus = 0
    /**
     * Returns the default display's height in pixels, so the icon's drop can start a full screen
     * above its place.
     */
    private fun getDisplayHeight(): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash_screen)
        ApplicationMemoryCleaner.slideAnimationInstance.slideInFromTop(this, findViewById<ImageView>(R.id.iv_splash_gallery))
        ApplicationMemoryCleaner.slideAnimationInstance.slideInFromRight(this, findViewById<ImageView>(R.id.iv_splash_video))
        ApplicationMemoryCleaner.slideAnimationInstance.slideInFromLeft(this, findViewById<ImageView>(R.id.iv_splash_audio))
        ApplicationMemoryCleaner.slideAnimationInstance.slideInFromRight(this, findViewById<ImageView>(R.id.iv_splash_documents))
        ApplicationMemoryCleaner.slideAnimationInstance.slideInFromLeft(this, findViewById<ImageView>(R.id.iv_splash_application))
        ApplicationMemoryCleaner.slideAnimationInstance.slideInFromBottom(this, findViewById<ImageView>(R.id.iv_splash_downloads))
        ApplicationMemoryCleaner.slideAnimationInstance.slideInFromBottom(this, tvSplashTitle)

        // Runs from fully opaque to transparent in 500 ms. With REVERSE and INFINITE repeats, it
        // keeps pulsing the title back and forth for as long as the view lives.
        val fadeInAnimation = AlphaAnimation(1.0f, 0.0f)
        fadeInAnimation.duration = 500
        fadeInAnimation.interpolator = LinearInterpolator()
        fadeInAnimation.repeatCount = Animation.INFINITE
        fadeInAnimation.repeatMode = Animation.REVERSE
        tvSplashTitle.startAnimation(fadeInAnimation)
        ApplicationMemoryCleaner.slideAnimationInstance.slideInFromBottom(this, tvSplashDesc)

        ApplicationMemoryCleaner.slideAnimationInstance.zoomIn(this, tvSplashPoweredBy)
        // Starts at minus the display height, for example -1920 px on a 1920 px screen, and falls
        // to its laid-out place between 500 ms and 3500 ms. fillAfter keeps it there, and
        // BounceInterpolator makes it bounce on landing.
        val jumpDown = TranslateAnimation(0f, 0f, -getDisplayHeight().toFloat(), 0f)
        jumpDown.startOffset = 500
        jumpDown.duration = 3000
        jumpDown.fillAfter = true
        jumpDown.interpolator = BounceInterpolator()
        ivSplashIcon.startAnimation(jumpDown)

        // Fills the wave view step by step on the UI thread
        val t = Thread(Runnable {
                // 81 steps with a 20 ms sleep each take about 1.6 s, well before the home screen
                // opens at 5 s. Each posted block reads pStatus when it runs, so it may show a
                // later step, but the last value shown is 81.
                while (pStatus < 81) {
                    pStatus += 1
                    handler.post {
                        waveView.setProgress(pStatus)
                    }
                    try {
                        Thread.sleep(20L)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
        })
        handler.postDelayed({
            startActivity(Intent(this@SplashScreenActivity, MainHomeActivity::class.java))
        }, 5000)
        t.start()
    }
    /**
     * Finishing on pause keeps the splash out of the back stack once MainHomeActivity covers it or
     * the user leaves.
     */
    override fun onPause() {
        super.onPause()
        finish()
    }

    override fun onStop() {
        super.onStop()
        finish()
    }

    /**
     * A splash left before its 5 s are up opens no home screen afterwards.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        overridePendingTransitionEnter()
    }

    // Back is ignored while the splash screen is shown
    override fun onBackPressed() {

    }
}

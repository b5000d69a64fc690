/*
 * Walks the real start path: it resolves the manifest's launch intent, builds that activity and
 * renders it to a PNG. It then lets the clock run past the splash's hand-over, builds whatever the
 * splash started, and renders that too. Native graphics mode makes the Canvas draw real pixels, so
 * the images show the actual layouts.
 */
package com.evnelio.framework.memorycleaner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start in its host: the launcher activity from the manifest, then the screen it hands
 * over to; each screen is written to target/screens/. Run with `mvn -B -ntp test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The user's answer to the storage and phone-state prompts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        // Throws through !! if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = start(launch)
        screen(splash, "splash")
        // Six seconds of clock passes the splash's five-second hand-over, so a next started
        // activity exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val home = start(shadowOf(splash).nextStartedActivity)
        // Real sleeps give background threads wall-clock time, about two seconds in all, and each
        // idle runs what they posted to the main looper.
        for (i in 0 until 20) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        screen(home, "home")
    }

    /**
     * The intent must name an explicit component; the !! fails on one without.
     */
    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun screen(activity: Activity, name: String) {
        val decor = activity.window.decorView
        // The decor view must already be laid out, since createBitmap rejects a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/screens/$name.png")
        out.parentFile.mkdirs()
        // PNG is lossless, so the quality value 100 has no effect on the output.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $out")
    }
}

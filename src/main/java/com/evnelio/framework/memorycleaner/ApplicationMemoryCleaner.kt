/*
 * Sets up process-wide state when the app starts. It binds the app object into a dependency
 * container, chains a crash handler, starts Firebase and ads, and configures a shared image
 * loader. The companion fields hold globals that other code reads. They are filled in onCreate, so
 * code that reads them before then sees a lateinit error or the defaults.
 */
package com.evnelio.framework.memorycleaner

import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.os.Handler
import com.zalnovex.filemanager.R
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.android.androidModule
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.conf.ConfigurableKodein
import com.github.salomonbrys.kodein.instance
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.crash.FirebaseCrash
import com.evnelio.framework.memorycleaner.Utils.SlideAnimationUtil
import com.evnelio.framework.memorycleaner.activity.MainHomeActivity
import com.evnelio.framework.memorycleaner.dialogs.AppRateDialog.ExceptionHandler
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

class ApplicationMemoryCleaner : Application(), KodeinAware {
    /**
     * mutable = true lets the container's configuration change after it is built. The init block
     * adds the first config.
     */
    override val kodein = ConfigurableKodein(mutable = true)

    companion object {
        // Assigned in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
        lateinit var instance: ApplicationMemoryCleaner
        lateinit var slideAnimationInstance: SlideAnimationUtil
        // Volatile, so the handler written on the main thread in onCreate is seen by other
        // threads. It stays null until onCreate runs.
        @Volatile
        var applicationHandler: Handler? = null

        var displaySize = Point()
        // Stays 1f until onCreate copies the screen density. For example, 48 dp times a density of
        // 2.0 gives 96 px.
        var density = 1f
    }

    init {
        kodein.addConfig {
            // Runs during construction, before onCreate. Lookups for this type return this same
            // object, and androidModule adds the Android system bindings.
            bind<ApplicationMemoryCleaner>() with instance(this@ApplicationMemoryCleaner)
            import(androidModule)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so anything later in onCreate, or the crash handler, can reach the app.
        instance = this
        // A crash marks the rate prompt off, then goes on to the previous handler (the JVM's
        // stack trace print when there is none).
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
                ?: Thread.UncaughtExceptionHandler { _, throwable -> throwable.printStackTrace() }
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler(previousHandler, this))
        // Firebase is initialized before the crash reporter below asks for its instance.
        FirebaseApp.initializeApp(applicationContext)

        MobileAds.initialize(applicationContext, resources.getString(R.string.ADMOB_APP_ID))

        FirebaseCrash.getInstance(FirebaseApp.initializeApp(applicationContext))

        slideAnimationInstance = SlideAnimationUtil()
        // Bound to the main looper, so Runnables posted from any thread run on the UI thread.
        applicationHandler = Handler(applicationContext.mainLooper)
        density = applicationContext.resources.displayMetrics.density

        // Resetting the view stops a recycled view from showing an old bitmap. The placeholder
        // covers both loading and failure, and EXIF data keeps photos rotated correctly.
        val defaultOptions = DisplayImageOptions.Builder()
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.nophotos)
                .showImageOnFail(R.drawable.nophotos)
                .delayBeforeLoading(0)
                .build()

        // Bitmaps held in the memory cache are limited to 480x800. Up to 5 threads load images at
        // once.
        val config = ImageLoaderConfiguration.Builder(applicationContext)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(5)
                .build()
        // The singleton must be initialized before any image is displayed, so this runs during app
        // startup.
        ImageLoader.getInstance().init(config)

    }

    /**
     * Sends the launcher broadcast that adds a home-screen icon. The icon opens MainHomeActivity
     * as a main entry point.
     */
    private fun addShortcut() {
        val shortcutIntent: Intent = Intent(applicationContext, MainHomeActivity::class.java);
        shortcutIntent.action = Intent.ACTION_MAIN;

        val addIntent: Intent = Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "ABL Tools & File Manager");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(applicationContext, R.mipmap.ic_launcher_abl_round))

        addIntent.action = "com.android.launcher.action.INSTALL_SHORTCUT";
        applicationContext.sendBroadcast(addIntent);
    }

    private fun removeShortcut() {
        //Intent the shortcut launches.
        val shortcutIntent: Intent = Intent(applicationContext, MainHomeActivity::class.java);
        shortcutIntent.action = Intent.ACTION_MAIN;

        //Intent to be send, to remove the shortcut.
        val removeIntent: Intent = Intent();
        removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "HelloWorldShortcut");
        //Action to broadcast for the intent to remove shortcut.
        removeIntent.action = "com.android.launcher.action.UNINSTALL_SHORTCUT";
        applicationContext.sendBroadcast(removeIntent);
    }

    /**
     * Only calls the superclass; nothing else reacts to configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}

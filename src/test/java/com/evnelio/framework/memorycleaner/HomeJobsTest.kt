/*
 * Drives the start, home, RAM-boost, back-press, about, rate-prompt, share and dialog-helper flows
 * under Robolectric. Each test builds activities, acts on their views or callbacks, then checks
 * the started intents, toasts, dialogs and shared preferences. setUp runs before every test: it
 * calls MediaProvider.install and reports 2 GB free of 4 GB. Many tests call grant first so the
 * home screen does not stop for its permission prompts. Started screens are read through started,
 * which drains the shadow's queue, so each call consumes what it returns. Results between screens
 * are delivered by hand with receiveResult.
 */
package com.evnelio.framework.memorycleaner

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.evnelio.framework.memorycleaner.activity.AboutUsActivity
import com.evnelio.framework.memorycleaner.activity.BoostRamActivity
import com.evnelio.framework.memorycleaner.activity.CategAppsListActivity
import com.evnelio.framework.memorycleaner.activity.MainHomeActivity
import com.evnelio.framework.memorycleaner.activity.SplashScreenActivity
import com.evnelio.framework.memorycleaner.adapter.RecyclerCategoryAdapter
import com.evnelio.framework.memorycleaner.dialogs.ConfirmationDialog
import com.evnelio.framework.memorycleaner.extensions.setupDialogStuff
import com.evnelio.framework.memorycleaner.extensions.showCustomDialog
import com.nostra13.universalimageloader.core.ImageLoader
import com.zalnovex.filemanager.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Start, home, RAM boost, about, rate prompt, share and dialog helper jobs (J1-J3, J20-J22, J24). */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    private lateinit var app: Application
    /**
     * A getter rather than a stored value, so every use reads the shadow of the current main
     * looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        MediaProvider.install()
        // 2 GB available against the fixed 4 GB total that memory sets; j3 later raises it to 2.5
        // GB to produce a gain.
        memory(2 * GB)
    }

    @Test
    fun j1SplashOpensHomeAfterFiveSecondsAndIgnoresBack() {
        // The Application and the image loader are already set up before any activity is built.
        assertSame(app, ApplicationMemoryCleaner.instance)
        assertTrue(ImageLoader.getInstance().isInited)
        val created = SystemClock.uptimeMillis()
        // setup() runs create, start and resume, so the hand-over delay is already counting when
        // back is pressed, and the press must not finish the splash.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        splash.onBackPressed()
        assertFalse(splash.isFinishing)
        // The splash's own animations advance the clock while it starts, so time counts from its creation.
        looper.idleFor(Duration.ofMillis(created + 4900 - SystemClock.uptimeMillis()))
        // If starting the splash used 300 ms of clock, the idle above runs 4600 ms and ends 4.9 s
        // after creation with nothing started yet. The 200 ms below then reaches 5.1 s, past the
        // five-second hand-over.
        assertNull(shadowOf(splash).nextStartedActivity)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(MainHomeActivity::class.java.name, started(splash)!!.component!!.className)
    }

    @Test
    fun j2HomeAsksPermissionsCountsTilesOpensOneAndRecounts() {
        // One row per category. The last argument becomes BUCKET_ID, and both pictures share
        // bucket 1.
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/a.jpg", 1)
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/b.jpg", 1)
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/c.mp4", 2)
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/d.mp3", 3)
        insert(MediaStore.Files.getContentUri("external"), "Documents/e.pdf", 4)
        insert(MediaStore.Files.getContentUri("external"), "Download/f.apk", 5)
        // setup() has already resumed the screen here, so the permission request and the first
        // count happen before the checks below.
        val controller = Robolectric.buildActivity(MainHomeActivity::class.java).setup()
        val home = controller.get()
        assertEquals("Home", home.title)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.rl_info_icon_bg).visibility)
        // Without storage access the home screen asks for write permission and shows no tiles at
        // all.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, lastRequested(home))
        assertEquals(emptyList<String>(), tiles(home))
        // System info without phone-state access requests that permission and opens no screen.
        home.onNavigationItemSelected(navItem(home, R.id.nav_system_info))
        assertEquals(Manifest.permission.READ_PHONE_STATE, lastRequested(home))
        assertNull(started(home))

        grant()
        // The grant above only makes the permission check pass; the result callback is what tells
        // the screen that access was answered.
        home.onRequestPermissionsResult(MainHomeActivity.STORAGE_WRITE_PERMISSIONS_REQUEST,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Pausing and resuming passes through onResume again, which is where the test expects the
        // tiles to be rebuilt.
        controller.pause().resume()
        idleUntil { tiles(home).size == 6 }
        // Sorted, so the check does not depend on the order in which the counts arrive. Gallery
        // shows 2 for the two pictures in bucket 1.
        assertEquals(listOf("Apps (1)", "Audio (1)", "Documents (1)", "Downloads (1)", "Gallery (2)", "Videos (1)"),
                tiles(home).sorted())

        // The apps tile is added synchronously, so it is the first cell.
        val grid = home.findViewById<RecyclerView>(R.id.recyclerView_content_list)
        touch(grid, grid.getChildAt(0))
        val opened = started(home)!!
        assertEquals(CategAppsListActivity::class.java.name, opened.component!!.className)
        // The apps screen receives its category through the categoryName extra.
        assertEquals("Apps", opened.getStringExtra("categoryName"))

        // A third picture in a new folder and bucket 6, added while the apps screen is open.
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Trip/g.jpg", 6)
        // Returning from the opened screen makes home count again, so Gallery moves from 2 to 3.
        shadowOf(home).receiveResult(opened, Activity.RESULT_OK, null)
        idleUntil { "Gallery (3)" in tiles(home) }
        assertTrue("Gallery (3)" in tiles(home))
    }

    @Test
    fun j3BoostRamRunsClearsCachesAndHomeShowsTheGain() {
        grant()
        val home = home()
        // With 1 GB stored under updatedRamSize and 2 GB free, the tap on the memory circle opens
        // the boost screen. boostDecisionWithoutGain stores 3 GB against the same 2 GB and gets no
        // screen.
        prefs("MemoryStatPrefs").edit().putLong("updatedRamSize", GB).commit()
        home.findViewById<View>(R.id.iv_memory_percent_bg).performClick()
        val boostIntent = started(home)!!
        assertEquals(BoostRamActivity::class.java.name, boostIntent.component!!.className)

        val other = "org.example.other"
        // A second installed package whose cache the boost screen should remove.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = other
            applicationInfo = ApplicationInfo().apply { packageName = other }
        })
        // Builds the other package's external cache path by replacing every occurrence of this
        // package's name in this app's own cache path.
        val cache = File(app.externalCacheDir!!.absolutePath.replace(app.packageName, other))
        // mkdirs on the parent creates the cache directory itself, so the junk file can be written
        // into it.
        File(cache, "junk").apply { parentFile!!.mkdirs() }.writeText("junk")
        val boost = Robolectric.buildActivity(BoostRamActivity::class.java, boostIntent).setup().get()
        // The directory is already gone once setup returns, so the clearing happens while the
        // screen is created, not after the animations.
        assertFalse(cache.exists())
        val done = boost.findViewById<TextView>(R.id.tv_btn_done)
        // The wait runs three times in a row. The checks that follow assert the finished state
        // directly rather than trusting the wait alone.
        repeat(3) { idleUntil { done.visibility == View.VISIBLE } }
        assertEquals(View.VISIBLE, done.visibility)
        assertEquals(View.VISIBLE, boost.findViewById<View>(R.id.rl_progress_finished_view).visibility)
        done.performClick()
        assertTrue(boost.isFinishing)
        // Done finishes with RESULT_OK, which home receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(boost).resultCode)

        // 2 GB + 512 MB is 2,684,354,560 bytes free, 512 MB more than setUp's 2 GB. That
        // difference is the gain the toast names.
        memory(2 * GB + 512 * MB)
        shadowOf(home).receiveResult(boostIntent, Activity.RESULT_OK, null)
        assertEquals("512 MB Successfully boosted!!!", toastMessage())
        // A tap with the free RAM the boost left gains nothing, so no second boost screen.
        home.findViewById<View>(R.id.iv_memory_percent_bg).performClick()
        // The second tap opens no boost screen, and its toast reports a gain of 0 B.
        assertNull(started(home))
        assertEquals("0 B Successfully boosted!!!", toastMessage())
    }

    @Test
    fun boostDecisionWithoutGainShowsToastAndNoScreen() {
        grant()
        val home = home()
        val circle = home.findViewById<View>(R.id.iv_memory_percent_bg)
        // 3 GB stored against 2 GB free: the tap only toasts.
        prefs("MemoryStatPrefs").edit().putLong("updatedRamSize", 3 * GB).commit()
        circle.performClick()
        assertNull(started(home))
        assertEquals("Already boosted.", toastMessage())
    }

    @Test
    fun boostScreenClosesWhenItsPermissionRequestIsCancelled() {
        // Built without grant, so the boost screen makes its own storage request.
        val boost = Robolectric.buildActivity(BoostRamActivity::class.java).setup().get()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, lastRequested(boost))
        // A cancelled request answers with empty arrays.
        boost.onRequestPermissionsResult(MainHomeActivity.STORAGE_WRITE_PERMISSIONS_REQUEST, emptyArray(), IntArray(0))
        assertTrue(boost.isFinishing)
    }

    @Test
    fun backExitsOnlyOnSecondPressWithinTwoSeconds() {
        val home = home()
        // The first press only shows the exit toast.
        home.onBackPressed()
        assertFalse(home.isFinishing)
        assertEquals(home.getString(R.string.sb_txt_exit), toastMessage())
        // 2.1 s later the two-second window has lapsed, so the next press warns again instead of
        // exiting.
        looper.idleFor(Duration.ofMillis(2100))
        home.onBackPressed()
        assertFalse(home.isFinishing)
        // This press comes 1.5 s after the previous one, inside the window, so it finishes the
        // screen.
        looper.idleFor(Duration.ofMillis(1500))
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun j20AboutDialogClosesAndAboutScreenShowsToolbar() {
        val home = home()
        // About from the drawer opens a dialog, not a screen; its close icon dismisses it.
        home.onNavigationItemSelected(navItem(home, R.id.nav_about))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.iv_close_about_dialog).performClick()
        assertFalse(dialog.isShowing)
        // The about screen is built on its own to check its toolbar title.
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("About us", about.findViewById<Toolbar>(R.id.tool_bar).title)
    }

    @Test
    fun j21RatePromptOnThirdLaunchRateNowOpensStoreAndStops() {
        // Each home() call counts as one launch, and the first two show no dialog.
        repeat(2) { home() }
        assertEquals(0, ShadowDialog.getShownDialogs().size)
        val third = home()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_rate_now).performClick()
        // Rate now opens the store entry for this package through a market: URI.
        assertEquals(Uri.parse("market://details?id=" + app.packageName), started(third)!!.data)
        home()
        // The fourth launch adds no dialog, so exactly one has been shown since the test began.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun ratePromptRemindLaterRestartsCountNoThanksAndCrashStopIt() {
        val prefs = prefs("app_rate_prefs")
        // A preset count of 2 makes the next home() the third launch, which prompts.
        prefs.edit().putLong("launch_count", 2).commit()
        home()
        // Remind later closes the dialog and restarts the count. Two launches then show nothing,
        // and the third shows a second prompt.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_remind_later).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        repeat(2) { home() }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        home()
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        // No thanks stops prompting: the next launch leaves the shown count at 2.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_no_thanks).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        home()
        assertEquals(2, ShadowDialog.getShownDialogs().size)

        // The count is reset to 5 with every other key cleared. A crash is then passed to the
        // process's default uncaught-exception handler, and the next launch still shows no prompt.
        prefs.edit().clear().putLong("launch_count", 5).commit()
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), RuntimeException("test crash"))
        home()
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun j22ShareOpensChooserWithStoreLink() {
        val home = home()
        home.onNavigationItemSelected(navItem(home, R.id.nav_share))
        val chooser = started(home)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent under EXTRA_INTENT. Its text must end with this
        // package's store page.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!
                .endsWith("https://play.google.com/store/apps/details?id=" + app.packageName))
    }

    @Test
    fun j24DialogHelpersShowMessageAndButtonsAndCallBack() {
        val host = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        var confirmed = false
        // The dialog is shown as soon as it is constructed, so the latest dialog below is this
        // one.
        ConfirmationDialog(host, "Delete 2 items?") { confirmed = true }
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Delete 2 items?", confirm.findViewById<TextView>(R.id.message)!!.text.toString())
        assertEquals("No", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        assertEquals("Yes", confirm.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs any work the click posted, before the callback flag is checked.
        looper.idle()
        assertTrue(confirmed)
        assertFalse(confirm.isShowing)

        var answer: Boolean? = null
        // The arguments are the yes label, the no label, the message and a flag. The callback
        // receives true when yes is tapped.
        host.showCustomDialog("Clean", "Later", "Clean now?", false) { answer = it }
        val custom = ShadowDialog.getLatestDialog()
        assertEquals("Clean now?", custom.findViewById<TextView>(R.id.tv_confirmation_msg).text.toString())
        assertEquals("Later", custom.findViewById<TextView>(R.id.tv_custom_dialog_no).text.toString())
        custom.findViewById<TextView>(R.id.tv_custom_dialog_yes).apply { assertEquals("Clean", text.toString()) }.performClick()
        assertEquals(true, answer)
        assertFalse(custom.isShowing)

        val plain = AlertDialog.Builder(host).setPositiveButton(R.string.yes, null).create()
        var shownFirst = false
        // The callback records whether the dialog was already showing when it ran; the assert
        // below expects that it was.
        host.setupDialogStuff(TextView(host), plain, titleText = "Title") { shownFirst = plain.isShowing }
        assertTrue(shownFirst)
        assertEquals("Title", plain.findViewById<TextView>(R.id.dialog_title_textview)!!.text.toString())
    }

    /**
     * Each call builds a fresh home screen and idles once without a condition, which counts as one
     * launch for the rate prompt.
     */
    private fun home(): MainHomeActivity =
            Robolectric.buildActivity(MainHomeActivity::class.java).setup().get().also { idleUntil() }

    /**
     * Grants all three permissions the home and boost screens ask for.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)

    private fun memory(avail: Long) {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The total is always 4 GB; only the available amount varies between calls.
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = avail; totalMem = 4 * GB })
    }

    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    private fun insert(uri: Uri, relative: String, bucket: Int) {
        val file = deviceFile(relative)
        app.contentResolver.insert(uri, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.TITLE, file.nameWithoutExtension)
            // File.length() gives 0 when deviceFile left nothing on disk, so the row's size then
            // reads 0.
            put(MediaStore.MediaColumns.SIZE, file.length())
            put(MediaStore.Images.Media.BUCKET_ID, bucket)
            // The bucket name is the parent folder, e.g. "Trip" for Pictures/Trip/g.jpg.
            put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.parentFile!!.name)
        })
    }

    /** The next screen the activity started, past the host's permission prompts. */
    private fun started(activity: Activity): Intent? = generateSequence { shadowOf(activity).nextStartedActivity }
            .firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

    /**
     * single() throws unless the last request asked for exactly one permission.
     */
    private fun lastRequested(activity: Activity) =
            shadowOf(activity).lastRequestedPermission.requestedPermissions.single()

    private fun navItem(home: MainHomeActivity, id: Int) =
            home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(id)

    /** The text each category cell shows, bound through the grid's own adapter. */
    private fun tiles(home: MainHomeActivity): List<String> {
        val grid = home.findViewById<RecyclerView>(R.id.recyclerView_content_list)
        val adapter = grid.adapter as RecyclerCategoryAdapter
        return (0 until adapter.itemCount).map {
            // A fresh holder per position binds every item, including ones the grid has not laid
            // out. View type 0 is used for all of them.
            val holder = adapter.createViewHolder(grid, 0)
            adapter.bindViewHolder(holder, it)
            holder.tvCategoryName.text.toString()
        }
    }



    companion object {
        /**
         * Long arithmetic keeps values such as 2 * GB + 512 * MB, which is 2,684,354,560, from
         * overflowing Int.
         */
        private const val MB = 1024L * 1024
        private const val GB = 1024 * MB
    }
}

/*
 * Robolectric tests for the Apps category screen. Each test installs fake packages into the shadow
 * package manager, opens CategAppsListActivity with category "Apps", waits for a tab's list and
 * reads its rows through the title, subtitle and size views. The tests cover the split into system
 * and installed tabs, launching on tap, every overflow popup action, the details screen, the
 * adapter's own rows, rescans and uninstall results. The host app's own row is filtered out, so
 * expected counts depend only on the packages a test installs.
 */
package com.evnelio.framework.memorycleaner

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.FeatureInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.evnelio.framework.memorycleaner.activity.AppsDetailsInfoActivity
import com.evnelio.framework.memorycleaner.activity.CategAppsListActivity
import com.evnelio.framework.memorycleaner.adapter.RecyclerAppsListAdapter
import com.evnelio.framework.memorycleaner.fragments.FragmentInstalledAppsList
import com.zalnovex.filemanager.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class AppsJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Packages installed through this shadow are the ones the screen lists.
     */
    private val pm = shadowOf(app.packageManager)

    /** Installs [name] with a 1536-byte apk; [launcher] gives it a launcher activity. */
    private fun install(name: String, label: String, system: Boolean, launcher: Boolean = true): PackageInfo {
        // 1536 bytes is what a row shows as 1.5 KB (1536 / 1024), and the row's subtitle is this
        // file's name, since the file's path becomes sourceDir.
        val apk = File(app.cacheDir, "$name.apk").apply { writeBytes(ByteArray(1536)) }
        val info = PackageInfo().apply {
            packageName = name
            versionName = "2.1"
            // Fixed times let the details test compare the shown install and update dates against
            // these exact milliseconds.
            firstInstallTime = 1_600_000_000_000L
            lastUpdateTime = 1_700_000_000_000L
            // One feature and two permissions feed the details screen's feature and permission
            // texts.
            reqFeatures = arrayOf(FeatureInfo().also { it.name = "android.hardware.camera" })
            requestedPermissions = arrayOf("android.permission.CAMERA", "android.permission.INTERNET")
            applicationInfo = ApplicationInfo().apply {
                packageName = name
                nonLocalizedLabel = label
                // The system flag alone decides the tab: flagged packages go to tab 0, the rest to
                // tab 1.
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
                targetSdkVersion = 28
                sourceDir = apk.path
                publicSourceDir = apk.path
            }
        }
        // The package is installed before any launcher activity is added, so with launcher = false
        // it exists but has no launch intent.
        pm.installPackage(info)
        if (launcher) {
            val main = ComponentName(name, "$name.Main")
            pm.addActivityIfNotPresent(main)
            // The MAIN/LAUNCHER filter makes the package launchable; one test clears it again
            // after listing.
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        return info
    }

    /**
     * setup() takes the activity through create, start and resume, so its tabs and pager exist on
     * return.
     */
    private fun open(): CategAppsListActivity = Robolectric.buildActivity(CategAppsListActivity::class.java,
            Intent(app, CategAppsListActivity::class.java).putExtra("categoryName", "Apps")).setup().get()

    /**
     * Reads the fragment straight from the pager adapter: position 0 is the system tab and 1 the
     * installed tab.
     */
    private fun tab(activity: CategAppsListActivity, pos: Int): Fragment = activity.mPagerAdapter!!.getItem(pos)!!

    private fun list(activity: CategAppsListActivity, pos: Int) =
            tab(activity, pos).view!!.findViewById<RecyclerView>(R.id.recyclerView_apps_list)

    /**
     * The tab's rows after its loader has listed [count] packages, laid out; the host app itself
     * (an installed launchable package) is left out.
     */
    private fun rows(activity: CategAppsListActivity, pos: Int, count: Int): List<View> {
        val rv = list(activity, pos)
        // Tab 1 holds one item more than the test installed, because the host app is there too.
        // One installed package on tab 1 means waiting for 2 items, while one system package on
        // tab 0 means waiting for 1.
        idleUntil { rv.adapter!!.itemCount == count + pos }
        // A fixed 1600 x 1600 measure and layout gives the RecyclerView a size, so it creates
        // child rows to read.
        val spec = View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY)
        rv.measure(spec, spec)
        rv.layout(0, 0, 1600, 1600)
        // The host row is matched by label, so a test package with the same label would be
        // filtered out too.
        val host = app.packageManager.getApplicationLabel(app.applicationInfo).toString()
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.text(R.id.tv_file_title) != host }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Title, subtitle and size joined with "|", e.g. "Clock|com.sys.clock.apk|1.5 KB".
     */
    private fun View.line() = "${text(R.id.tv_file_title)}|${text(R.id.tv_file_sub_title)}|${text(R.id.tv_file_size)}"

    /** Opens the row's overflow popup and taps [item] in it. */
    private fun popup(row: View, item: Int) {
        row.findViewById<View>(R.id.iv_overflow_menu_btn).performClick()
        // The popup is a dialog, so the latest dialog is this row's menu.
        ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
    }

    /**
     * Four packages covering every mix of system flag and launcher: only the two launchable ones
     * are listed, each on its own tab.
     */
    @Test
    fun appsTabsListLaunchablePackagesSplitBySystemFlagAndTapLaunches() {
        install("com.sys.clock", "Clock", system = true)
        install("com.sys.hidden", "Hidden", system = true, launcher = false)
        install("com.user.notes", "Notes", system = false)
        install("com.user.service", "Service", system = false, launcher = false)
        val activity = open()
        // The title comes from the categoryName extra given in open().
        assertEquals("Apps", activity.title)
        val tabs = activity.tabLayoutBottomNavigation
        assertEquals(listOf("System apps", "Installed apps"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })

        val system = rows(activity, 0, 1)
        assertEquals(listOf("Clock|com.sys.clock.apk|1.5 KB"), system.map { it.line() })
        // Tapping a row starts the package's launch intent.
        system[0].performClick()
        assertEquals("com.sys.clock", shadowOf(activity).nextStartedActivity.`package`)

        // Selecting a tab also moves the pager to that page.
        tabs.getTabAt(1)!!.select()
        assertEquals(1, activity.mAppListViewPager.currentItem)
        assertEquals(listOf("Notes|com.user.notes.apk|1.5 KB"), rows(activity, 1, 1).map { it.line() })
    }

    /**
     * Each popup item starts one intent, checked in turn. Items that go through
     * startActivityForResult are read with nextStartedActivityForResult instead.
     */
    @Test
    fun overflowPopupOpensStoreShareUninstallSettingsAndApk() {
        install("com.user.notes", "Notes", system = false)
        val activity = open()
        val row = rows(activity, 1, 1)[0]
        val started = shadowOf(activity)

        popup(row, R.id.tv_overflow_menu_open_play_store)
        assertEquals(Uri.parse("market://details?id=com.user.notes"), started.nextStartedActivity.data)

        popup(row, R.id.tv_overflow_menu_share_app_link)
        // The started intent wraps the share intent as EXTRA_INTENT, as a chooser does, and the
        // link text is read from that inner intent.
        val link = started.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=com.user.notes", link.getStringExtra(Intent.EXTRA_TEXT))

        popup(row, R.id.tv_overflow_menu_uninstall)
        val uninstall = started.nextStartedActivityForResult
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.action)
        assertEquals(Uri.parse("package:com.user.notes"), uninstall.intent.data)

        popup(row, R.id.tv_overflow_menu_app_setting)
        val settings = started.nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:com.user.notes"), settings.data)

        popup(row, R.id.tv_overflow_menu_share_apk)
        // The shared stream is the apk file that install() wrote as sourceDir.
        val apk = started.nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/vnd.android.package-archive", apk.type)
        assertEquals(Uri.fromFile(File(app.cacheDir, "com.user.notes.apk")), apk.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun appDetailsShowsPackageFactsOrNoData() {
        install("com.user.notes", "Notes", system = false)
        val activity = open()
        // The details screen is opened only through the popup's intent, which names the package.
        popup(rows(activity, 1, 1)[0], R.id.tv_overflow_menu_app_detail)
        val intent = shadowOf(activity).nextStartedActivity
        val details = Robolectric.buildActivity(AppsDetailsInfoActivity::class.java, intent).setup().get()
        val root = details.window.decorView
        assertEquals("Notes", details.title)
        assertEquals("Notes", root.text(R.id.tv_applabel__name))
        assertEquals("com.user.notes", root.text(R.id.tv_package_name))
        assertEquals("2.1", root.text(R.id.tv_version_name))
        assertEquals("28", root.text(R.id.tv_android_target_version))
        assertEquals(File(app.cacheDir, "com.user.notes.apk").path, root.text(R.id.tv_path_info))
        // Every permission is followed by ",\n", including the last one.
        assertEquals("android.permission.CAMERA,\nandroid.permission.INTERNET,\n", root.text(R.id.tv_req_permission))
        // The expected texts use yyyy-MM-dd HH:mm in the system zone, so both shown times must
        // match that format to the minute.
        val minute = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault())
        assertEquals(minute.format(Instant.ofEpochMilli(1_600_000_000_000L)), root.text(R.id.tv_install_date))
        assertEquals(minute.format(Instant.ofEpochMilli(1_700_000_000_000L)), root.text(R.id.tv_last_modify))
        // Only the feature name inside the FeatureInfo text and the trailing ",\n" are checked.
        assertTrue(root.text(R.id.tv_req_feature).matches(Regex("FeatureInfo\\{.*android.hardware.camera.*\\},\n")))

        // Without the popup's intent no package is named, so the screen shows its no-data text.
        val empty = Robolectric.buildActivity(AppsDetailsInfoActivity::class.java).setup().get()
        assertEquals("No data to show.", empty.window.decorView.text(R.id.tv_applabel__name))
    }

    /**
     * The row is listed first and its launcher filter is cleared afterwards, so the tap finds no
     * launch intent and shows a toast instead of starting anything.
     */
    @Test
    fun tapOnPackageThatLostItsLaunchIntentToasts() {
        install("com.user.notes", "Notes", system = false)
        val activity = open()
        val row = rows(activity, 1, 1)[0]
        pm.clearIntentFilterForActivity(ComponentName("com.user.notes", "com.user.notes.Main"))
        row.performClick()
        assertEquals("Can't open this application. It's system generated application", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun listAdapterInflatesForItsOwnScreenAndRemovesShownRows() {
        install("com.user.notes", "Notes", system = false)
        val first = open()
        rows(first, 1, 1)
        val list = list(first, 1)
        // Opening a second Apps screen must not change the context the first screen's adapter
        // inflates rows with.
        open()
        // Rows made after another Apps screen opened still belong to the first.
        assertSame(first, list.adapter!!.onCreateViewHolder(list, 0).itemView.context)
        (list.adapter as RecyclerAppsListAdapter).removeAt(0)
        // The list held Notes and the host app, so removing position 0 leaves 1.
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun rescanChangesTheShownListOnlyWhenItEnds() {
        install("com.user.notes", "Notes", system = false)
        val activity = open()
        // The adapter now holds 2 items: Notes and the host.
        rows(activity, 1, 1)
        val list = list(activity, 1)
        install("com.user.todo", "Todo", system = false)
        // The scan runs at once; its result waits for the main thread.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        (tab(activity, 1) as FragmentInstalledAppsList).updateFragInstalledAppList()
        assertEquals(2, list.adapter!!.itemCount)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun uninstallResultRefreshesTabOrReportsFailure() {
        install("com.user.notes", "Notes", system = false)
        install("com.user.todo", "Todo", system = false)
        install("com.sys.clock", "Clock", system = true)
        install("com.sys.cal", "Cal", system = true)
        val activity = open()
        // Two user packages plus the host means waiting for 3 items; row 0 is the package whose
        // uninstall is requested.
        val row = rows(activity, 1, 2)[0]
        // Tab 1 is selected, so the refresh after a result reloads the installed tab.
        activity.tabLayoutBottomNavigation.getTabAt(1)!!.select()

        popup(row, R.id.tv_overflow_menu_uninstall)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // RESULT_FIRST_USER counts as a failure and only shows a toast.
        shadowOf(activity).receiveResult(request, Activity.RESULT_FIRST_USER, null)
        assertEquals("The app was not uninstalled", toastMessage())

        // The package named in the request's package: URI is removed, as a finished uninstall
        // would leave it.
        pm.removePackage(request.data!!.schemeSpecificPart)
        // RESULT_CANCELED shows nothing and reloads nothing: the toast count stays 1 and the tab
        // still lists 2 rows, although the package is gone.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        idleUntil()
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(2, rows(activity, 1, 2).size)

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
        assertEquals("Successfully uninstalled", toastMessage())
        assertEquals(listOf("Todo"), rows(activity, 1, 1).map { it.text(R.id.tv_file_title) })

        // On the system tab the refresh lists the packages left, each once.
        activity.tabLayoutBottomNavigation.getTabAt(0)!!.select()
        pm.removePackage("com.sys.clock")
        // The same request answered while tab 0 is selected reloads the system tab instead.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
        assertEquals(listOf("Cal"), rows(activity, 0, 1).map { it.text(R.id.tv_file_title) })
    }
}

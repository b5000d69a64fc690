/*
 * Drives the system info screen, its five tabs and the memory list screen under Robolectric, and
 * checks what each page shows for faked device state. Each test first plants state in shadow
 * services: ActivityManager memory, Build fields, TelephonyManager, BatteryManager properties,
 * WifiManager connection info, and sticky battery and Wi-Fi broadcasts. It then opens
 * SystemInfoActivity, selects a tab with page(), and reads the value rows through values(). Later
 * broadcasts change the state while the page is open, so settle() must run after each one before
 * the views are read. Permissions are granted before every test because the screens read storage
 * and phone state.
 */
package com.evnelio.framework.memorycleaner

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.evnelio.framework.memorycleaner.activity.MainHomeActivity
import com.evnelio.framework.memorycleaner.activity.MemoryInfoActivity
import com.evnelio.framework.memorycleaner.activity.SystemInfoActivity
import com.evnelio.framework.memorycleaner.adapter.RecyclerMemoryProgressAdapter
import com.evnelio.framework.memorycleaner.fragments.FragmentBatteryInfo
import com.evnelio.framework.memorycleaner.fragments.FragmentCPUInfo
import com.evnelio.framework.memorycleaner.fragments.FragmentDeviceInfo
import com.evnelio.framework.memorycleaner.fragments.FragmentMemoryInfo
import com.evnelio.framework.memorycleaner.fragments.FragmentWiFiInfo
import com.evnelio.framework.memorycleaner.modal.MemoryInfo
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.zalnovex.filemanager.R
import com.zalnovex.filemanager.Receiver.NetworkStateReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress

/** J14 to J19: the system info screen, its five tabs, and the memory list screen. */
@RunWith(RobolectricTestRunner::class)
class SystemInfoJobsTest {
    /**
     * The application under Robolectric; every shadowed system service and broadcast in these
     * tests goes through it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the resource is read at each use; a row shows this text when a fact cannot be
     * read, and the Wi-Fi page fills every row with it when disconnected.
     */
    private val error get() = app.getString(R.string.txt_device_android_error)
    /**
     * Text the battery page shows for a value it cannot work out, such as a non-positive
     * temperature, a missing level or a missing voltage.
     */
    private val unknown get() = app.getString(R.string.txt_battery_unknown_value)

    @Before
    fun grant() {
        // Granted before each test so the activities do not stop at a permission request; phone
        // state covers the telephony rows of the device tab.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    @Test
    fun j14_infoIconOpensTabbedSystemInfoAndBackRefreshesHomeRamCard() {
        // 4 GiB total with 3 GiB free gives 1 GiB used of 4, which is 25 %; the home RAM card must
        // show this before the info screen opens.
        setRam(4L shl 30, 3L shl 30)
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        settle()
        val homePercent = home.findViewById<TextView>(R.id.tv_memory_percent_used)
        assertEquals("25%", homePercent.text.toString())

        home.findViewById<View>(R.id.rl_info_icon_bg).performClick()
        // The home screen starts the info screen for a result, and that result later makes the
        // home screen refresh its RAM card.
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(SystemInfoActivity::class.java.name, started.intent.component!!.className)
        // Built from the very intent the home screen sent, so any extras it carries reach the
        // screen.
        val controller = Robolectric.buildActivity(SystemInfoActivity::class.java, started.intent).setup()
        val info = controller.get()
        settle()
        assertEquals(app.getString(R.string.title_system_info), info.title.toString())
        val tabs = info.findViewById<TabLayout>(R.id.tabs_system_info_navigation)
        assertEquals(listOf("Memory", "Device", "Battery", "Wi-Fi", "CPU"),
                (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pager = info.findViewById<ViewPager>(R.id.view_pager_system_info)
        assertEquals(5, pager.adapter!!.count)
        // Tab and pager stay in step both ways: selecting tab 4 moves the pager, and moving the
        // pager to 2 selects tab 2.
        tabs.getTabAt(4)!!.select()
        assertEquals(4, pager.currentItem)
        pager.currentItem = 2
        assertEquals(2, tabs.selectedTabPosition)

        // The connectivity receiver follows the network while the screen lives.
        val connectivity = Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        // While the activity is alive, a NetworkStateReceiver is registered for connectivity
        // changes.
        assertTrue(shadowOf(app).getReceiversForIntent(connectivity).any { it is NetworkStateReceiver })
        // With the default active network the receiver logs that the network is available. After
        // the active network is set to null, the same broadcast logs that it is un-available. The
        // two log lines must come in that order.
        info.sendBroadcast(connectivity)
        settle()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        info.sendBroadcast(connectivity)
        settle()
        assertEquals(listOf("network available", "network un-available"),
                ShadowLog.getLogsForTag("SystemInfoActivity").map { it.msg })

        // Back must finish the activity with RESULT_OK so the home screen knows to reload.
        info.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(info).resultCode)
        assertTrue(info.isFinishing)
        controller.pause().stop().destroy()
        // Destroying the activity must unregister the receiver; otherwise it would outlive the
        // screen.
        assertFalse(shadowOf(app).getReceiversForIntent(connectivity).any { it is NetworkStateReceiver })

        // Free RAM drops to 1 GiB before the result is delivered: 3 GiB used of 4 is 75 %. The
        // card only reads 75 % if the result handler re-reads memory.
        setRam(4L shl 30, 1L shl 30)
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals("75%", homePercent.text.toString())

        val nav = home.findViewById<NavigationView>(R.id.nav_view)
        // The drawer entry opens the same screen, here as a plain start rather than for a result.
        home.onNavigationItemSelected(nav.menu.findItem(R.id.nav_system_info))
        assertEquals(SystemInfoActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun j15_memoryTabAndMemoryInfoScreenShowTheCards() {
        // 4 GiB total and 1 GiB free gives 3 GB used, 1 GB free and 75 %, which falls in the
        // yellow band.
        setRam(4L shl 30, 1L shl 30)
        val tab = page<FragmentMemoryInfo>(openSystemInfo(), 0).findViewById<RecyclerView>(R.id.recyclerView_memory_info)
        // One card for RAM and one for each storage volume the device reports.
        assertEquals(MemoryInfo.getMemoryInfos(app).size, tab.adapter!!.itemCount)
        // Only the first card is checked, which is RAM; the storage cards depend on the host.
        val tabCard = firstCard(tab)
        assertEquals(listOf("RAM", "75%", "3 GB used", "1 GB free", "4 GB"), card(tabCard))
        assertEquals(color(R.color.yellow), cardColor(tabCard))

        // The standalone memory screen must show the same list as the tab, card for card and
        // colour for colour.
        val screen = Robolectric.buildActivity(MemoryInfoActivity::class.java).setup().get()
        settle()
        assertEquals(app.getString(R.string.title_mem_info), screen.title.toString())
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView_memory_info)
        assertEquals(tab.adapter!!.itemCount, list.adapter!!.itemCount)
        assertEquals(card(tabCard), card(firstCard(list)))
        assertEquals(cardColor(tabCard), cardColor(firstCard(list)))
    }

    @Test
    fun memoryColourBandsZeroTotalAndSizeUnits() {
        // One screen is reused for every case; show() swaps the faked RAM figures and asks the
        // adapter to reload.
        val screen = Robolectric.buildActivity(MemoryInfoActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView_memory_info)
        fun show(total: Long, avail: Long): View {
            setRam(total, avail)
            (list.adapter as RecyclerMemoryProgressAdapter).notifyDataChange()
            settle()
            return firstCard(list)
        }
        // 512 B used of 2 KB is exactly 25 %, which is still green. Sizes step through B, KB and
        // MB, with a decimal only when needed (1.5 KB, 2 KB).
        var c = show(2048, 1536)
        assertEquals(listOf("RAM", "25%", "512 B used", "1.5 KB free", "2 KB"), card(c))
        assertEquals(color(R.color.primary_green), cardColor(c))
        // The band uses the unrounded percent: 25.25 is yellow, 75.4 is red, both labelled by rounding.
        c = show(400, 299)
        assertEquals("25%" to color(R.color.yellow), percent(c) to cardColor(c))
        c = show(1000, 250)
        assertEquals("75%" to color(R.color.yellow), percent(c) to cardColor(c))
        c = show(1000, 246)
        assertEquals("75%" to color(R.color.dark_red), percent(c) to cardColor(c))
        // 10 MB total with 3 shl 19 = 1.5 MB free gives 8.5 MB used, which is 85 % and red.
        c = show(10L shl 20, 3L shl 19)
        assertEquals(listOf("RAM", "85%", "8.5 MB used", "1.5 MB free", "10 MB"), card(c))
        assertEquals(color(R.color.dark_red), cardColor(c))
        // A zero total gives 0 % (green) rather than a division by zero.
        c = show(0, 0)
        assertEquals(listOf("RAM", "0%", "0 B used", "0 B free", "0 B"), card(c))
        assertEquals(color(R.color.primary_green), cardColor(c))
    }

    @Test
    fun j16_deviceTabShowsBuildAndTelephonyFacts() {
        // Every Build field the device tab reads is set to a known value so that the rows can be
        // matched exactly.
        ShadowBuild.setModel("M-100")
        ShadowBuild.setManufacturer("Maker")
        ShadowBuild.setBrand("Brandy")
        ShadowBuild.setSerial("SN4711")
        ShadowBuild.setHardware("hw7")
        ShadowBuild.setId("AB1.230")
        ShadowBuild.setVersionRelease("15")
        // The IMEI of slot 0 is the value the fourth row is expected to show.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setImei(0, "490154203237518")
        // No line-1 number: that row shows the error text.
        val page = page<FragmentDeviceInfo>(openSystemInfo(), 1)
        assertEquals(app.getString(R.string.txt_device_model), page.findViewById<TextView>(R.id.tv_system_info_title1).text.toString())
        // Row order is model, manufacturer, brand, IMEI, serial, hardware, line-1 number, build id
        // and release. The last row is the SDK level, which comes from the host rather than from
        // ShadowBuild.
        assertEquals(listOf("M-100", "Maker", "Brandy", "490154203237518", "SN4711", "hw7", error, "AB1.230", "15",
                Build.VERSION.SDK_INT.toString()), values(page, 10))
    }

    @Test
    fun j17_batteryTabShowsTheStickyBatteryState() {
        // The capacity row is derived from the charge counter and the capacity percent. 1 500 000
        // µAh at 50 % scales to 3 000 000 µAh for a full charge, which is shown as 3000 mAh.
        val manager = shadowOf(app.getSystemService(BatteryManager::class.java))
        manager.setLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 1_500_000)
        manager.setLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50)
        // Sent sticky so the fragment finds it when it registers for battery changes on opening.
        // 250 tenths of a degree is 25.0 °C, which is 77.0 °F.
        app.sendStickyBroadcast(battery(45, BatteryManager.BATTERY_STATUS_CHARGING, 250)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        val page = page<FragmentBatteryInfo>(openSystemInfo(), 2)
        assertEquals(listOf("45 %", "25.0°C/77.0°F", "4200 mV", "Charging", "Li-ion",
                app.getString(R.string.battery_health_good), app.getString(R.string.battery_plugged_ac), "3000 mAh"),
                values(page, 8))
        // Charging puts an icon at the start of the status row.
        assertNotNull(page.findViewById<TextView>(R.id.tv_system_info_title4_value).compoundDrawables[0])
        // The level 45 is shown both as text and on the bar. Going by this test and the next, 45
        // falls in the yellow band, which runs from 20 to 79.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.rl_battery_progressbar_view).visibility)
        assertEquals("45 %", page.findViewById<TextView>(R.id.tv_battery_progress_percentage).text.toString())
        assertEquals(45, page.findViewById<ProgressBar>(R.id.pb_progress_battery_charge).progress)
        assertEquals(color(R.color.yellow_color_picker), barColor(page))
    }

    @Test
    fun batteryLevelTemperatureAndStatusBranches() {
        // A charge counter with a capacity of 0 % cannot be scaled to a full charge.
        val manager = shadowOf(app.getSystemService(BatteryManager::class.java))
        manager.setLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 1_500_000)
        manager.setLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 0)
        // Level 19, status full, and a temperature of 0 tenths, which reads as unknown.
        app.sendStickyBroadcast(battery(19, BatteryManager.BATTERY_STATUS_FULL, 0))
        val page = page<FragmentBatteryInfo>(openSystemInfo(), 2)
        // Row 8 is the capacity; with a capacity of 0 % it shows the unknown text.
        assertEquals(unknown, values(page, 8)[7])
        val status = page.findViewById<TextView>(R.id.tv_system_info_title4_value)
        // Reads live row n, counted from 1, after each later broadcast has updated the open page.
        fun row(n: Int) = values(page, 4)[n - 1]
        // Voltage is unknown because battery() never adds a voltage extra.
        assertEquals(listOf("19 %", unknown, unknown, "Full"), values(page, 4))
        // A level of 19 is below the yellow band, so the bar turns red.
        assertEquals(color(R.color.red_color_picker), barColor(page))
        assertNull(status.compoundDrawables[0])

        // A new sticky broadcast reaches the open page's receiver. An unknown status shows the
        // unknown text, and 300 tenths gives 30.0 °C and 86.0 °F.
        app.sendStickyBroadcast(battery(20, BatteryManager.BATTERY_STATUS_UNKNOWN, 300))
        settle()
        assertEquals(listOf("20 %", "30.0°C/86.0°F", unknown), listOf(row(1), row(2), row(4)))
        assertEquals(color(R.color.yellow_color_picker), barColor(page))
        assertNull(status.compoundDrawables[0])

        // A negative temperature also reads as unknown; charging brings the icon back.
        app.sendStickyBroadcast(battery(79, BatteryManager.BATTERY_STATUS_CHARGING, -10))
        settle()
        assertEquals(listOf("79 %", unknown, "Charging"), listOf(row(1), row(2), row(4)))
        assertEquals(color(R.color.yellow_color_picker), barColor(page))
        assertNotNull(status.compoundDrawables[0])

        // A missing status reads as discharging; the charging icon goes.
        app.sendStickyBroadcast(battery(80, null, 300))
        settle()
        assertEquals(listOf("80 %", "Discharging"), listOf(row(1), row(4)))
        // 80 is the lowest level that turns the bar green.
        assertEquals(color(R.color.green_color_picker), barColor(page))
        assertNull(status.compoundDrawables[0])

        // With no level extra, the level row falls back to the unknown text.
        app.sendStickyBroadcast(battery(null, BatteryManager.BATTERY_STATUS_FULL, 300))
        settle()
        assertEquals(unknown, row(1))
    }

    @Test
    fun j18_wifiTabShowsTheConnectionThenErrorTextWhenDisconnected() {
        // A connection at -55 dBm, which falls in the good band.
        val page = openWifi(-55)
        assertEquals(app.getString(R.string.txt_wifi_name), page.findViewById<TextView>(R.id.tv_system_info_title1).text.toString())
        // The rows are the SSID with quotes as WifiInfo reports it, link speed, RSSI, strength
        // word, IP address, frequency and BSSID. The frequency of 5180 MHz is shown as 5.18 GHz.
        assertEquals(listOf("\"HomeNet\"", "72 Mbps", "-55 dBm", app.getString(R.string.txt_wifi_strength_good),
                "192.168.1.23", "5.18 GHz", "aa:bb:cc:dd:ee:ff"), values(page, 7))
        // The Wi-Fi page uses seven rows; the eighth row is hidden.
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_system_info_title8).visibility)

        // Losing the connection and broadcasting the change must switch all seven rows of the open
        // page to the error text.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true))
        settle()
        assertEquals(List(7) { error }, values(page, 7))
    }

    @Test
    fun wifiStrengthBands() {
        // Starts in the excellent band; each round changes the RSSI in WifiManager before
        // broadcasting it, so the connection info and the broadcast agree.
        val page = openWifi(-50)
        val excellent = app.getString(R.string.txt_wifi_strength_excellent)
        val good = app.getString(R.string.txt_wifi_strength_good)
        val fair = app.getString(R.string.txt_wifi_strength_fair)
        val weak = app.getString(R.string.txt_wifi_strength_week)
        // Below -100 dBm no band matches and the previous word stays.
        for ((rssi, word) in listOf(-50 to excellent, -51 to good, -60 to good, -61 to fair, -80 to fair,
                -81 to weak, -100 to weak, -45 to excellent, -101 to excellent)) {
            // Bands, going by the table: -50 and above is excellent, -51 to -60 is good, -61 to
            // -80 is fair, and -81 to -100 is weak. -101 follows -45 and so keeps the word
            // excellent.
            setWifi(rssi)
            app.sendBroadcast(Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, rssi))
            settle()
            // Row 3 is the RSSI text and row 4 is the strength word.
            assertEquals("$rssi dBm" to word, values(page, 4).let { it[2] to it[3] })
        }
    }

    @Test
    fun j19_cpuTabFillsProcessorRows() {
        // Two ABIs, which the fourth row must join with a comma and a space.
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a", "x86_64"))
        val page = page<FragmentCPUInfo>(openSystemInfo(), 4)
        val titles = listOf(R.string.txt_cpu_processor, R.string.txt_cpu_cores, R.string.txt_cpu_architecture,
                R.string.txt_cpu_abis, R.string.txt_cpu_min_freq, R.string.txt_cpu_max_freq).map { app.getString(it) }
        // TITLE_IDS holds six title views, which here are the six CPU titles in order.
        assertEquals(titles, TITLE_IDS.take(6).map { page.findViewById<TextView>(it).text.toString() })
        val v = values(page, 6)
        // Cores and architecture come from the JVM running the test, so they are read the same way
        // here.
        assertEquals(Runtime.getRuntime().availableProcessors().toString(), v[1])
        assertEquals(System.getProperty("os.arch"), v[2])
        assertEquals("arm64-v8a, x86_64", v[3])
        // Facts the host's kernel does not give show the error text.
        assertTrue(v[0], v[0].isNotEmpty())
        // Minimum and maximum frequency depend on the host, so either the error text or a whole
        // number of MHz passes.
        for (freq in v.subList(4, 6)) assertTrue(freq, freq == error || freq.matches(Regex("\\d+ MHz")))
        // Rows 7 and 10 are hidden on the CPU page.
        for (row in listOf(R.id.ll_system_info_title7, R.id.ll_system_info_title10)) {
            assertEquals(View.GONE, page.findViewById<View>(row).visibility)
        }
    }

    /**
     * Fakes the memory figures that ActivityManager reports. The cards show used as total minus
     * free, as in 4 GiB total with 1 GiB free giving 3 GB used.
     */
    private fun setRam(total: Long, avail: Long) {
        shadowOf(app.getSystemService(ActivityManager::class.java))
                .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = total; availMem = avail })
    }

    /**
     * Settles after setup so the tab pages and lists get laid out.
     */
    private fun openSystemInfo(): SystemInfoActivity =
            Robolectric.buildActivity(SystemInfoActivity::class.java).setup().get().also { settle() }

    /** Selects tab [index] and returns the view of its page. */
    private inline fun <reified T : Fragment> page(activity: SystemInfoActivity, index: Int): View {
        activity.findViewById<TabLayout>(R.id.tabs_system_info_navigation).getTabAt(index)!!.select()
        settle()
        // single() fails if the page fragment was not created or exists twice, and the page's view
        // must already be built.
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().single().view!!
    }

    /**
     * The text of the first n value rows of a page, in VALUE_IDS order.
     */
    private fun values(page: View, n: Int) = VALUE_IDS.take(n).map { page.findViewById<TextView>(it).text.toString() }

    private fun color(id: Int) = ContextCompat.getColor(app, id)

    /**
     * Needs a laid-out row at position 0, which is why settle() runs after each load.
     */
    private fun firstCard(list: RecyclerView) = list.findViewHolderForAdapterPosition(0)!!.itemView

    private fun percent(card: View) = card.findViewById<TextView>(R.id.tv_memory_percent_used).text.toString()

    private fun card(card: View) = listOf(R.id.tv_memory_info_title, R.id.tv_memory_percent_used, R.id.tv_total_used_memory,
            R.id.tv_total_left_memory, R.id.tv_total_available_memory).map { card.findViewById<TextView>(it).text.toString() }

    /**
     * The colour of the card's ring, which is its band colour.
     */
    private fun cardColor(card: View) = card.findViewById<CircularProgressBar>(R.id.pb_memory_results).color

    /** Colour of the battery progress bar's progress layer. */
    private fun barColor(page: View): Int {
        // Walks from the progress drawable to its progress layer, a ClipDrawable over a
        // GradientDrawable; the page sets that colour by level.
        val layers = page.findViewById<ProgressBar>(R.id.pb_progress_battery_charge).progressDrawable as LayerDrawable
        val clip = layers.findDrawableByLayerId(android.R.id.progress) as ClipDrawable
        return (clip.drawable as GradientDrawable).color!!.defaultColor
    }

    /**
     * Builds a battery broadcast. It adds the level with a scale of 100 only when a level is
     * given, and the status only when one is given. The temperature, in tenths of a degree
     * Celsius, is always added.
     */
    private fun battery(level: Int?, status: Int?, tenthsCelsius: Int) = Intent(Intent.ACTION_BATTERY_CHANGED).apply {
        if (level != null) putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
        if (status != null) putExtra(BatteryManager.EXTRA_STATUS, status)
        putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius)
    }

    private fun setWifi(rssi: Int) {
        // The SSID, BSSID, speed, 5180 MHz frequency and address are the same on every call, so
        // only the RSSI differs between calls.
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).apply {
            setSSID("HomeNet")
            setBSSID("aa:bb:cc:dd:ee:ff")
            setRssi(rssi)
            setLinkSpeed(72)
            setFrequency(5180)
            setInetAddress(InetAddress.getByName("192.168.1.23"))
        }
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    }

    /** A connected Wi-Fi network with [rssi], Wi-Fi on (sticky), and the Wi-Fi tab open. */
    private fun openWifi(rssi: Int): View {
        setWifi(rssi)
        // Makes the active network a connected Wi-Fi one.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Sent sticky so the page sees Wi-Fi enabled when it opens.
        app.sendStickyBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED))
        return page<FragmentWiFiInfo>(openSystemInfo(), 3)
    }

    companion object {
        /**
         * Title views of the first six rows.
         */
        private val TITLE_IDS = intArrayOf(R.id.tv_system_info_title1, R.id.tv_system_info_title2, R.id.tv_system_info_title3,
                R.id.tv_system_info_title4, R.id.tv_system_info_title5, R.id.tv_system_info_title6)
        /**
         * Value views of rows 1 to 10; values() and its callers index them from 0.
         */
        private val VALUE_IDS = intArrayOf(R.id.tv_system_info_title1_value, R.id.tv_system_info_title2_value,
                R.id.tv_system_info_title3_value, R.id.tv_system_info_title4_value, R.id.tv_system_info_title5_value,
                R.id.tv_system_info_title6_value, R.id.tv_system_info_title7_value, R.id.tv_system_info_title8_value,
                R.id.tv_system_info_title9_value, R.id.tv_system_info_title10_value)
    }
}

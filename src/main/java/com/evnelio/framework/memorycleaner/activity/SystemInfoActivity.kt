/*
 * Shows system information as tabs whose labels come from a string array, with one pager page per
 * tab, and logs connectivity changes. onCreate registers a NetworkStateReceiver with this activity
 * as its listener before building the toolbar and tabs. onDestroy removes the listener and
 * unregisters the receiver, so the two steps must stay paired. The title defaults to a string
 * resource, and leaving by back or by the toolbar arrow returns RESULT_OK.
 */
package com.evnelio.framework.memorycleaner.activity

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.util.Log

import com.zalnovex.filemanager.R
import com.zalnovex.filemanager.Receiver.NetworkStateReceiver
import com.evnelio.framework.memorycleaner.adapter.SystemInfoPagerAdapter

class SystemInfoActivity : BaseActivity(), NetworkStateReceiver.NetworkStateReceiverListener {
    private var networkStateReceiver: NetworkStateReceiver? = null
    private val TAG = SystemInfoActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_info)
        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver!!.addListener(this)
        this.registerReceiver(networkStateReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))

        initToolbar()
        initTabItems()
    }


    private fun initToolbar() {
        // Lazy local delegates look the view up on first use, which comes after setContentView in
        // onCreate.
        val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.tool_bar) }
        title = getString(R.string.title_system_info)
        // Any extras bundle replaces the default title with categoryName; the log line needs that
        // key present, because it asserts the value is non-null.
        intent.extras?.let {
            val categoryName = it.getString("categoryName")
            title = categoryName
            Log.d(TAG, "categoryName:" + categoryName!!)
        }
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun initTabItems() {
        val tabLayoutSysNavigation: TabLayout by lazy { findViewById<TabLayout>(R.id.tabs_system_info_navigation) }
        val mSystemInfoViewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.view_pager_system_info) }

        tabLayoutSysNavigation.tabGravity = TabLayout.GRAVITY_FILL
        val systemInfoTabItems = resources.getStringArray(R.array.system_info_tabs_item)
        for (tabItem in systemInfoTabItems) {
            tabLayoutSysNavigation.addTab(tabLayoutSysNavigation.newTab().setText(tabItem))
        }
        // The pager adapter gets the same count as the tabs added from the array, so page and tab
        // positions line up one to one.
        val tabCount = tabLayoutSysNavigation.tabCount
        val adapter = SystemInfoPagerAdapter(supportFragmentManager, tabCount)
        mSystemInfoViewPager.adapter = adapter
        // Swipes move the tab indicator through this listener, and taps move the pager through the
        // listener below, which keeps both in step.
        mSystemInfoViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayoutSysNavigation))
        tabLayoutSysNavigation.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                mSystemInfoViewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Relies on onCreate having set the receiver; unregistering stops the broadcasts
        // registered there.
        networkStateReceiver!!.removeListener(this)
        this.unregisterReceiver(networkStateReceiver)
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
        overridePendingTransitionExit()
    }

    override fun networkAvailable() {
        Log.i(TAG, "network available")
        netWorkType()
    }

    override fun networkUnavailable() {
        Log.i(TAG, "network un-available")
    }

    /**
     * Reads the currently active network; null means none is active, and otherwise its type is
     * compared with Wi-Fi and mobile.
     */
    private fun netWorkType() {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo

        if (networkInfo == null) {

        } else {
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {

            } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {

            }
        }
    }
}

/*
 * Shows a screen of apps split into two tabs, system apps and installed apps, each a fragment page
 * in a ViewPager. onCreate sets the layout, takes the title from the "categoryName" extra, wires
 * the toolbar and then builds the tabs and pager. Listeners on both widgets keep the selected tab
 * and the visible page in step. Uninstall results refresh the list on the current page and show a
 * toast, while share results are only logged.
 */
package com.evnelio.framework.memorycleaner.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.adapter.AppsListPagerAdapter
import com.evnelio.framework.memorycleaner.extensions.common.customToastError
import com.evnelio.framework.memorycleaner.extensions.common.customToastSuccess
import com.evnelio.framework.memorycleaner.fragments.FragmentInstalledAppsList
import com.evnelio.framework.memorycleaner.fragments.FragmentSystemAppsList

class CategAppsListActivity : BaseActivity() {
    /**
     * Stays null until initTabItems runs, which is why onActivityResult reaches it with a safe
     * call.
     */
    var mPagerAdapter: AppsListPagerAdapter? = null
    /**
     * These lazy lookups resolve on first use, so none may be read before setContentView in
     * onCreate.
     */
    val tabLayoutBottomNavigation: TabLayout by lazy {
        findViewById<TabLayout>(R.id.tabs_bottom_navigation)
    }
    val mAppListViewPager: ViewPager by lazy {
        findViewById<ViewPager>(R.id.view_pager_app_list)
    }
    val pbCircularLoadingBar: ProgressBar by lazy {
        findViewById<ProgressBar>(R.id.pb_loading_app_list)
    }
    val tvNoContentView: TextView by lazy {
        findViewById<TextView>(R.id.tv_no_contents_view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_list)


        val toolbar: Toolbar by lazy {
            findViewById<Toolbar>(R.id.tool_bar)
        }
        // With no extras the block is skipped and the screen keeps its default title.
        intent.extras?.run {
            val tempCategoryName = getString("categoryName")
            title = tempCategoryName
            Log.d(TAG, "categoryName:$tempCategoryName")
        }
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTabItems()

    }

    private fun initTabItems() {

        // Tab order fixes page order: position 0 is the system list and position 1 the installed
        // list, which onActivityResult relies on for its casts.
        tabLayoutBottomNavigation.addTab(
            tabLayoutBottomNavigation.newTab()
                .setText(getString(R.string.title_system_app))
                .setIcon(ContextCompat.getDrawable(this, R.drawable.bg_tab_item_system_app_selector))
        )
        tabLayoutBottomNavigation.addTab(
            tabLayoutBottomNavigation.newTab()
                .setText(getString(R.string.title_installed_app))
                .setIcon(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.bg_tab_item_installed_app_selector
                    )
                )
        )
        mAppListViewPager.visibility = View.VISIBLE
        tabLayoutBottomNavigation.visibility = View.VISIBLE

        // Two tabs were just added, so the adapter is built with a count of 2.
        val tabCount = tabLayoutBottomNavigation.tabCount
        mPagerAdapter = AppsListPagerAdapter(supportFragmentManager, tabCount)
        mAppListViewPager.adapter = mPagerAdapter
        // Swiping pages moves the tab indicator, and the tab listener below moves the pager on a
        // tap, so the two stay in sync either way.
        mAppListViewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tabLayoutBottomNavigation
            )
        )
        tabLayoutBottomNavigation.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                mAppListViewPager.currentItem = tab.position
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onBackPressed() {
        // Every back press reports RESULT_OK to the caller before finishing.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
        // Runs after super so the exit animation applies to this finishing activity.
        overridePendingTransitionExit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == APK_UNINSTALL) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "onActivityResult: user accepted the (un)install:data:" + data?.data)
                // The list to refresh is chosen by the page showing when the result arrives.
                val pos = mAppListViewPager.currentItem
                Log.d(TAG, "onActivityResult: user accepted the (un)install:data:${data?.data}:pos->$pos")
                val fragment = mPagerAdapter?.getItem(pos)
                // Each when acts on one page only: with pos 1 the first does nothing and the
                // second refreshes the installed list.
                when(pos==0){
                    true->(fragment as FragmentSystemAppsList).updateFragSysAppList()
                    false->{}
                }
                when(pos==1){
                    true->(fragment as FragmentInstalledAppsList).updateFragInstalledAppList()
                    false->{}
                }
                // The success toast shows for any accepted uninstall, even if pos matched neither
                // page.
                customToastSuccess(
                    this,
                    "Uninstalled",
                    getString(R.string.sb_txt_successfully_uninstalled)
                )
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "onActivityResult: user canceled the (un)install")
            } else if (resultCode == RESULT_FIRST_USER) {
                // RESULT_FIRST_USER is treated as a failed uninstall; any other result code is
                // ignored without a message.
                Log.d(TAG, "onActivityResult: failed to (un)install")
                customToastError(
                    this,
                    "Error",
                    getString(R.string.sb_txt_cannot_uninstalled)
                )
            }
        } else if (requestCode == APK_SHARE) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "onActivityResult: send apk")
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "onActivityResult: send apk discarded")
            }
        }


    }

    companion object {
        private val TAG = "CategAppsListActivity"
        /**
         * Request codes matched against requestCode in onActivityResult to tell uninstall results
         * from share results.
         */
        const val APK_UNINSTALL = 1
        const val APK_SHARE = 2
    }
}

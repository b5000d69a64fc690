/*
 * Lists the installed apps that are not system apps and have a launch intent, in a RecyclerView.
 * onCreate builds the adapter, and onCreateView sets up the list, starts an AsyncTask scan and
 * gives the adapter mAppListValues. The background scan fills a list of its own, which
 * onPostExecute copies into mAppListValues on the UI thread before notifying the adapter.
 * updateFragInstalledAppList reruns the scan without showing the loading spinner. Visibility moves
 * between the spinner, the list and the no-content text depending on whether a scan found
 * anything.
 */
package com.evnelio.framework.memorycleaner.fragments

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.Utils.DividerItemDecoration
import com.evnelio.framework.memorycleaner.adapter.RecyclerAppsListAdapter
import com.evnelio.framework.memorycleaner.modal.AppList

class FragmentInstalledAppsList : FragmentMainBase() {

    private var mRecyclerViewAppsList: RecyclerView? = null
    private var mRecycleAppsListAdapter: RecyclerAppsListAdapter? = null
    private var pbCircularLoadingBar: ProgressBar? = null
    private var tvNoContentView: TextView? = null
    /**
     * The adapter is given this single instance, which is only cleared and refilled, never
     * reassigned, so the adapter's reference stays current.
     */
    private val mAppListValues = ArrayList<AppList>()
    private var packageManager: PackageManager? = null
    private var packageInstalledAppList: List<PackageInfo>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires an attached activity; activity!! throws if this runs while the fragment is
        // detached.
        mRecycleAppsListAdapter = RecyclerAppsListAdapter(activity!!, activity!!.packageManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_apps_list, container, false)
        pbCircularLoadingBar = rootView.findViewById(R.id.pb_loading_app_list)
        tvNoContentView = rootView.findViewById(R.id.tv_no_contents_view)
        mRecyclerViewAppsList = rootView.findViewById(R.id.recyclerView_apps_list)
        val mLayoutManager = LinearLayoutManager(activity)
        mRecyclerViewAppsList!!.layoutManager = mLayoutManager
        mRecyclerViewAppsList!!.addItemDecoration(DividerItemDecoration(activity!!))
        mRecyclerViewAppsList!!.itemAnimator = DefaultItemAnimator()
        // The adapter holds a reference to mAppListValues itself, which the task fills when it ends.
        // onPostExecute then notifies the adapter.
        AsyncInstalledAppList(true).execute()
        // execute() only schedules the task; its onPostExecute also runs on the UI thread, so it
        // cannot run before this method returns and the adapter is attached.
        mRecycleAppsListAdapter!!.setAppList(mAppListValues)
        mRecyclerViewAppsList!!.adapter = mRecycleAppsListAdapter
       return  rootView
    }

    /**
     * Passing false leaves whatever is on screen in place while the scan runs. The notify below
     * fires before the scan finishes, so it redraws the current list; new data appears when
     * onPostExecute notifies.
     */
    fun updateFragInstalledAppList() {
        Log.d(TAG, "updateFragInstalledAppList() called:")
        AsyncInstalledAppList(false).execute()
        mRecycleAppsListAdapter!!.notifyDataSetChanged()
    }

    private fun isSystemPackage(pkgInfo: PackageInfo): Boolean {
        // Kotlin's infix `and` binds tighter than `!=`, so this tests the FLAG_SYSTEM bit; updated
        // system apps keep that flag and are excluded as well.
        return pkgInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
    }

    /**
     * As an inner class, the task reaches the fragment's views, list and package manager directly.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class AsyncInstalledAppList(private val showUi: Boolean) : AsyncTask<Void, Void, List<AppList>>() {

        override fun onPreExecute() {
            super.onPreExecute()
            Log.d(TAG, "onPreExecute")
            // Runs on the UI thread before doInBackground; with showUi true, the spinner replaces
            // both the list and the no-content text.
            if (showUi) {
                pbCircularLoadingBar!!.visibility = View.VISIBLE
                mRecyclerViewAppsList!!.visibility = View.GONE
                tvNoContentView!!.visibility = View.GONE
            }
        }

        /**
         * Scans into a list of its own, so the list that the adapter shows changes only on the UI
         * thread, in onPostExecute. With no attached activity, the previous scan is returned.
         */
        override fun doInBackground(vararg params: Void): List<AppList> {
            Log.d(TAG, "doInBackground")
            // Starting from a copy means that with no attached activity the previous items come
            // back unchanged, and onPostExecute rewrites the same contents.
            val scannedApps = ArrayList(mAppListValues)
            if (activity != null) {
                packageManager = activity!!.packageManager
                // GET_PERMISSIONS also fills in each package's requested permissions in the
                // PackageInfo stored in AppList.
                val packageInfoList = packageManager!!.getInstalledPackages(PackageManager.GET_PERMISSIONS)
                packageInstalledAppList = ArrayList()
                // Rebuild the list from scratch on every scan
                scannedApps.clear()
                for (packageInfo in packageInfoList) {
                    // Two filters apply: not a system package, and getLaunchIntentForPackage is
                    // non-null, so an installed app with no launcher activity is skipped.
                    if (!isSystemPackage(packageInfo)) {
                        val launchIntent = packageManager!!.getLaunchIntentForPackage(packageInfo.applicationInfo.packageName)
                        if (launchIntent != null) {
                            val mAppList = AppList()
                            mAppList.packageInfo = packageInfo
                            scannedApps.add(mAppList)
                        }
                    }
                }
            }
            return scannedApps
        }

        override fun onPostExecute(packageInfoList: List<AppList>) {
            super.onPostExecute(packageInfoList)
            Log.d(TAG, "onPostExecute")
            // The adapter holds mAppListValues itself, so the scan is copied into it.
            mAppListValues.clear()
            mAppListValues.addAll(packageInfoList)
            // An empty result shows the no-content text even when showUi is false, so a rescan
            // that finds nothing still swaps the view, and one that finds apps swaps it back.
            if (packageInfoList.size > 0) {
                Log.d(TAG, "packageInfoList.size() > 0")
                // With showUi false, the spinner was never shown, so the views change only if an
                // earlier empty scan left the no-content text visible; for example, a rescan that
                // finds three apps after an empty one brings the list back.
                if (showUi || tvNoContentView!!.visibility == View.VISIBLE) {
                    mRecyclerViewAppsList!!.visibility = View.VISIBLE
                    pbCircularLoadingBar!!.visibility = View.GONE
                    tvNoContentView!!.visibility = View.GONE
                }
            } else {
                // INVISIBLE keeps the list's space in the layout while the no-content text is
                // shown.
                mRecyclerViewAppsList!!.visibility = View.INVISIBLE
                tvNoContentView!!.visibility = View.VISIBLE
                pbCircularLoadingBar!!.visibility = View.INVISIBLE
            }
            // Runs after mAppListValues has been refilled, so the adapter rebinds every row from
            // the new contents.
            mRecycleAppsListAdapter!!.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Log tag for this fragment's entries.
         */
        private var TAG = "FragmentInstalled"
        private const val APK_UNINSTALL = 1
        private const val APK_SHARE = 2
    }

}

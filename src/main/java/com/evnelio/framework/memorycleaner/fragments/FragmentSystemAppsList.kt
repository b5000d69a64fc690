/*
 * Lists the installed system packages that have a launch intent. An AsyncTask scans them off the
 * UI thread. onCreate builds the adapter and onCreateView finds the views, starts a scan and hands
 * the adapter the shared mAppListValues list. The task fills a private copy and swaps it into
 * mAppListValues on the UI thread, then sets the loading bar, list and no-content views.
 * updateFragSysAppList reruns the scan without the loading bar. Both scans need the view fields
 * set first, since the task's callbacks dereference them with !!.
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

import java.util.ArrayList

class FragmentSystemAppsList : FragmentMainBase() {
    private var packageInfoList: List<PackageInfo>? = null
    private var packageSystemAppList: List<PackageInfo>? = null
    private var pbCircularLoadingBar: ProgressBar? = null
    private var tvNoContentView: TextView? = null
    private var packageManager: PackageManager? = null
    private var mRecycleAppsListAdapter: RecyclerAppsListAdapter? = null
    private var mRecyclerViewAppsList: RecyclerView? = null
    /**
     * This is a val, so it is the one list instance the adapter keeps, and it is refilled in
     * place, never replaced.
     */
    private val mAppListValues = ArrayList<AppList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built before any view exists. activity!! throws if the fragment is not yet attached.
        mRecycleAppsListAdapter = RecyclerAppsListAdapter(activity!!, activity!!.packageManager)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_apps_list, container, false)
        pbCircularLoadingBar = rootView.findViewById(R.id.pb_loading_app_list)
        tvNoContentView = rootView.findViewById(R.id.tv_no_contents_view)
        mRecyclerViewAppsList = rootView.findViewById(R.id.recyclerView_apps_list)

        mRecyclerViewAppsList!!.layoutManager = LinearLayoutManager(activity)
        mRecyclerViewAppsList!!.addItemDecoration(DividerItemDecoration(activity!!))
        mRecyclerViewAppsList!!.itemAnimator = DefaultItemAnimator()
        // execute runs onPreExecute right away on this thread, so the three view fields above must
        // already be assigned.
        AsyncSystemAppList(true).execute()
        // The adapter gets the same mAppListValues list that the task fills when it ends.
        mRecycleAppsListAdapter!!.setAppList(mAppListValues)
        mRecyclerViewAppsList!!.adapter = mRecycleAppsListAdapter
        return rootView
    }

    /**
     * Must be called only after onCreateView, because the task's callbacks use the view fields
     * with !!.
     */
    fun updateFragSysAppList() {
        Log.d(TAG, "updateFragSysAppList() called:")
        AsyncSystemAppList(false).execute()
        // Notifies with the list as it stands now. onPostExecute notifies again once the new scan
        // is copied in.
        mRecycleAppsListAdapter!!.notifyDataSetChanged()
    }

    private fun isSystemPackage(pkgInfo: PackageInfo): Boolean {
        // The FLAG_SYSTEM bit is tested in the flags bitmask. A package with that bit set gives a
        // nonzero result and returns true, and one without it gives 0 and returns false.
        return (pkgInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
    }

    /**
     * As an inner class, each task reads and writes the fragment's fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class AsyncSystemAppList(private val showUi: Boolean) : AsyncTask<Void, Void, List<AppList>>() {

        override fun onPreExecute() {
            super.onPreExecute()
            Log.d(TAG, "onPreExecute")
            // A visible scan shows only the loading bar until onPostExecute chooses what replaces
            // it.
            if (showUi) {
                pbCircularLoadingBar!!.visibility = View.VISIBLE
                mRecyclerViewAppsList!!.visibility = View.GONE
                tvNoContentView!!.visibility = View.GONE
            }
        }

        override fun doInBackground(vararg params: Void): List<AppList> {
            Log.d(TAG, "doInBackground")
            // When the fragment is detached, no packages are queried and the current list is
            // returned unchanged. The scan goes into a list of its own, so the list that the
            // adapter shows changes only on the UI thread, in onPostExecute.
            val scannedApps = ArrayList(mAppListValues)
            if (activity != null) {
                packageManager = activity!!.packageManager
                // GET_PERMISSIONS adds requested permissions to each PackageInfo, but the filter
                // below reads only applicationInfo.
                val appList = packageManager!!.getInstalledPackages(PackageManager.GET_PERMISSIONS)
                packageSystemAppList = ArrayList()
                scannedApps.clear()
                for (app in appList) {
                    // Both tests must pass. With three packages, a system app with a launcher, a
                    // system app without one and a user app, only the first is kept.
                    if (isSystemPackage(app) && packageManager!!.getLaunchIntentForPackage(app.applicationInfo.packageName) != null) {
                        val alAppList = AppList()
                        alAppList.packageInfo = app
                        scannedApps.add(alAppList)
                    }
                }
            }
            return scannedApps
        }

        /**
         * packageInfoList here is the task's result, not the field of the same name.
         */
        override fun onPostExecute(packageInfoList: List<AppList>) {
            super.onPostExecute(packageInfoList)
            Log.d(TAG, "onPostExecute")
            // The adapter holds mAppListValues itself, so the scan is copied into it.
            mAppListValues.clear()
            mAppListValues.addAll(packageInfoList)
            // With showUi false, a non-empty result leaves visibility as it is, unless an earlier
            // empty result left the no-content view up. An empty result always shows the
            // no-content view, whatever showUi is.
            if (packageInfoList.isNotEmpty()) {
                Log.d(TAG, "packageInfoList.size() > 0")
                if (showUi || tvNoContentView!!.visibility == View.VISIBLE) {
                    mRecyclerViewAppsList!!.visibility = View.VISIBLE
                    pbCircularLoadingBar!!.visibility = View.GONE
                    tvNoContentView!!.visibility = View.GONE
                }
            } else {
                // INVISIBLE hides the list and loading bar but keeps their layout space, unlike
                // the GONE used elsewhere.
                mRecyclerViewAppsList!!.visibility = View.INVISIBLE
                tvNoContentView!!.visibility = View.VISIBLE
                pbCircularLoadingBar!!.visibility = View.INVISIBLE
            }
            // Rebinds the rows from the refilled mAppListValues.
            mRecycleAppsListAdapter!!.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * This tag is used by every Log.d call in this fragment.
         */
        private var TAG = "FragmentSystem"

        private val APK_UNINSTALL = 1

        private val APK_SHARE = 2


    }
}

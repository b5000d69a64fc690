/*
 * Shows details of one installed app: onCreate inflates the layout, makes the toolbar arrow call
 * onBackPressed, and reads a PackageInfo from the launching intent's extras under
 * "parcelableApkData". If it is present, setValues fills each TextView from it, formatting the
 * install and update times and joining features and permissions into lines ending in ",\n".
 * Otherwise only the label shows a placeholder. Back navigation from the toolbar or the system
 * also calls overridePendingTransitionExit.
 */
package com.evnelio.framework.memorycleaner.activity

import android.annotation.SuppressLint
import android.content.pm.FeatureInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.widget.TextView
import com.zalnovex.filemanager.R
import java.text.SimpleDateFormat
import java.util.Date

class AppsDetailsInfoActivity : BaseActivity() {

    private val TAG = "AppsDetailsInfoActivity"

    /**
     * Each view is looked up on first access, so none may be touched before setContentView runs in
     * onCreate.
     */
    private val tvAppLabel: TextView by lazy {
        findViewById<TextView>(R.id.tv_applabel__name)
    }
    private val tvPackageName: TextView by lazy {
        findViewById<TextView>(R.id.tv_package_name)
    }
    private val tvVersion: TextView by lazy {
        findViewById<TextView>(R.id.tv_version_name)
    }
    private val tvFeatures: TextView by lazy {
        findViewById<TextView>(R.id.tv_req_feature)
    }
    private val tvPermissions: TextView by lazy {
        findViewById<TextView>(R.id.tv_req_permission)
    }
    private val tvAndroidVersion: TextView by lazy {
        findViewById<TextView>(R.id.tv_android_target_version)
    }
    private val tvPath: TextView by lazy {
        findViewById<TextView>(R.id.tv_path_info)
    }
    private val tvInstalledDate: TextView by lazy {
        findViewById<TextView>(R.id.tv_install_date)
    }
    private val tvLastModify: TextView by lazy {
        findViewById<TextView>(R.id.tv_last_modify)
    }


    /**
     * Stays null until onCreate reads the extras; setValues asserts it with !!, so it must be
     * called only after the null check.
     */
    private var packageInfo: PackageInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apk_info_details)
        val toolbar: Toolbar by lazy {
            findViewById<Toolbar>(R.id.tool_bar)
        }
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        val bundle = intent.extras
        if (bundle != null) {
            packageInfo = bundle.getParcelable("parcelableApkData")
            Log.d(TAG, "packageInfo:" + packageInfo)
        }

        // Missing extras and a missing parcel both reach the else branch, leaving every field
        // except the label unfilled.
        if (packageInfo != null) {
            setValues()
            title = packageManager.getApplicationLabel(packageInfo!!.applicationInfo)

        } else {
            Log.d(TAG, "Package Info Null")
            tvAppLabel.text = "No data to show."
        }

    }

    private fun setValues() {
        tvAppLabel.text = packageManager.getApplicationLabel(packageInfo!!.applicationInfo)
        tvPackageName.text = packageInfo!!.packageName
        tvVersion.text = packageInfo!!.versionName
        // Writes the target SDK as a plain decimal, e.g. 28 becomes "28".
        tvAndroidVersion.text = String.format("%d", packageInfo!!.applicationInfo.targetSdkVersion)
        tvPath.text = packageInfo!!.applicationInfo.sourceDir
        tvInstalledDate.text = setDateFormat(packageInfo!!.firstInstallTime)
        tvLastModify.text = setDateFormat(packageInfo!!.lastUpdateTime)
        if (packageInfo!!.reqFeatures != null) {
            val reqFeatures = packageInfo!!.reqFeatures
            tvFeatures.text = getFeatures(reqFeatures)
        } else {
            tvFeatures.text = "No data to show."
        }
        if (packageInfo!!.requestedPermissions != null) {
            val requestedPermissions = packageInfo!!.requestedPermissions
            tvPermissions.text = getPermissions(requestedPermissions!!)
        } else {
            tvPermissions.text = "No data to show."
        }
    }

    /**
     * Takes epoch milliseconds and formats them in the device's default time zone, e.g. 0 gives
     * "1970-01-01 00:00" under UTC.
     */
    @SuppressLint("SimpleDateFormat")
    private fun setDateFormat(time: Long): String {
        val date = Date(time)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return format.format(date)
    }

    /**
     * Appends ",\n" after every entry, including the last, so ["A", "B"] gives "A,\nB,\n" and an
     * empty array gives "".
     */
    private fun getPermissions(arr: Array<String>): String {
        var permissions = ""
        val length = arr.size
        for (i in 0 until length) {
            permissions = "$permissions${arr[i]},\n"
        }
        return permissions
    }

    /**
     * Each entry is shown through FeatureInfo's toString(), with the same ",\n" suffix after every
     * item.
     */
    private fun getFeatures(arr: Array<FeatureInfo>): String {
        var features = ""
        val length = arr.size
        for (i in 0 until length) {
            features = features + arr[i] + ",\n"
        }
        return features
    }

    /**
     * The toolbar arrow also comes here, so both back paths run the exit transition after the
     * default handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransitionExit()
    }
}

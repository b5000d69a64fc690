/*
 * Counts app launches in the "app_rate_prefs" preferences and, once enough launches and days have
 * passed, shows a rate-me dialog with a banner ad. The crash flag read here lives in the same
 * preferences store. The dialog's buttons either stop future prompts or restart the counting.
 */
package com.evnelio.framework.memorycleaner.dialogs.AppRateDialog

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.Window
import android.widget.TextView

import com.zalnovex.filemanager.R
import com.google.android.gms.ads.AdView
import com.evnelio.framework.memorycleaner.extensions.showBannerAds
import com.evnelio.framework.memorycleaner.extensions.common.rateMe

class CustomRateAppDialog {
    private var minDaysUntilPrompt: Long = 0 //default: 0 days

    /**
     * The count is raised before this check, so with 3 the dialog first appears on the third
     * counted launch.
     */
    private var minLaunchesUntilPrompt: Long = 3 //default: 3 times
    private lateinit var mInflater: LayoutInflater
    private lateinit var mResources: Resources

    /**
     * Leaves the lateinit fields unset, so only the activity constructor shows a dialog.
     */
    constructor()

    constructor(activity: Activity) : this() {
        val preferences =
                activity.getSharedPreferences("app_rate_prefs", Context.MODE_PRIVATE)

        val don_t_show_again = preferences.getBoolean("don't_show_again", false)
        val has_crashed = preferences.getBoolean("pref_app_has_crashed", false)

        // Returning here also skips the launch count update, so opted-out or crashed installs stop
        // counting.
        if (don_t_show_again || has_crashed) {
            return
        }

        mInflater = LayoutInflater.from(activity)

        mResources = activity.resources

        val layout = mInflater.inflate(R.layout.dialog_rate_me, null)

        val adView = layout.findViewById<AdView>(R.id.adView_banner)
        // Runs on every counted launch, even when no dialog is shown afterwards.
        showBannerAds(adView)

        val editor = preferences.edit()

        var launch_count = preferences.getLong("launch_count", 0)
        launch_count += 1
        editor.putLong("launch_count", launch_count)

        var date_first_launch = preferences.getLong("date_first_launch", 0)
        // 0 means no first-launch time has been stored yet.
        if (date_first_launch == 0L) {
            date_first_launch = System.currentTimeMillis()
            editor.putLong("date_first_launch", date_first_launch)
        }

        if (launch_count >= minLaunchesUntilPrompt) {
            // For example, 2 days would need 2*24*60*60*1000 = 172,800,000 ms since the first
            // launch.
            if (System.currentTimeMillis() >= date_first_launch + minDaysUntilPrompt * 24 * 60 * 60 * 1000) {
                val dialog = AlertDialog.Builder(activity).create()
                dialog.setView(layout)

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)


                dialog.setCanceledOnTouchOutside(false)
                dialog.show()

                val window = dialog.window
                if (window != null) {
                    window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.outside_color_trans)))
                }

                // The listeners reuse the editor from above and call apply again, after the outer
                // apply has run.
                layout.findViewById<TextView>(R.id.tv_rate_now).setOnClickListener {
                    dialog.dismiss()
                    rateMe(activity)
                    editor.putBoolean("don't_show_again", true)
                    editor.apply()
                }


                layout.findViewById<TextView>(R.id.tv_remind_later).setOnClickListener {
                    dialog.dismiss()

                    // With the defaults, the dialog returns after three more launches.
                    editor.putLong("date_first_launch", System.currentTimeMillis())
                    editor.putLong("launch_count", 0)
                    editor.apply()
                }

                layout.findViewById<TextView>(R.id.tv_no_thanks).setOnClickListener {
                    dialog.dismiss()

                    editor.putBoolean("don't_show_again", true)
                    editor.apply()
                }

            }
        }

        // Saves the new count and the first-launch time whether or not the dialog was shown.
        editor.apply()
    }


}

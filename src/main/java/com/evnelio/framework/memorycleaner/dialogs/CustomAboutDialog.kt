/*
 * Shows a title-less about dialog with a banner ad and a close icon. The constructor inflates the
 * layout, starts the ad, then creates and shows the dialog. The window background is set after the
 * dialog is shown.
 */
package com.evnelio.framework.memorycleaner.dialogs

import android.app.Activity
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.Window

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.extensions.showBannerAds
import kotlinx.android.synthetic.main.dialog_about_us.view.*

class CustomAboutDialog {

    private lateinit var mInflater: LayoutInflater
    private lateinit var mResources:Resources

    // This constructor creates no dialog and leaves both lateinit fields unset.
    constructor()

    constructor(activity: Activity) : this() {

        mInflater = LayoutInflater.from(activity)

        mResources = activity.resources

        val layout = mInflater.inflate(R.layout.dialog_about_us, null)

        showBannerAds(layout.adView_banner)

        val dialog = AlertDialog.Builder(activity).create()

        dialog.setView(layout)

        // A window feature has to be requested before the dialog's content is created, so this
        // must run before show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Taps outside are ignored. The close icon is the on-screen way out.
        dialog.setCanceledOnTouchOutside(false)

        dialog.show()

        val window = dialog.window
        // The window can be null, so the background is applied only if one exists.
        window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity,R.color.outside_color_trans)))


        layout.iv_close_about_dialog.setOnClickListener { v ->
            dialog.dismiss()
        }
    }


}

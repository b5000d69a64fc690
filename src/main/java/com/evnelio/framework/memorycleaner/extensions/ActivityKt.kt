/*
 * Extension helpers for an Activity. Thin wrappers pass a path and one fixed package string to
 * shared intent builders for sharing, opening, editing and setting files. Other helpers launch the
 * camera, style and show dialogs, load AdMob interstitial and banner ads that request again after
 * a failure, and open an output stream for a file. The dialog helpers read text colors from
 * baseConfig and need a live activity. setupDialogStuff depends on show() running before the
 * buttons are styled.
 */
package com.evnelio.framework.memorycleaner.extensions

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.TextView
import com.zalnovex.filemanager.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.evnelio.framework.memorycleaner.extensions.common.openEditorApps
import com.evnelio.framework.memorycleaner.extensions.common.openPathIntent
import com.evnelio.framework.memorycleaner.extensions.common.setAsIntent
import com.evnelio.framework.memorycleaner.extensions.common.sharePathIntent
import com.evnelio.framework.memorycleaner.extensions.common.sharePathsIntent
import com.evnelio.framework.memorycleaner.modal.FileDirItem
import kotlinx.android.synthetic.main.dialog_title.view.*
import java.io.File
import java.io.OutputStream

/**
 * Each wrapper below passes the same fixed package string as the last argument to its shared
 * intent builder.
 */
fun Activity.sharePath(path: String) = sharePathIntent(this , path , "com.zalnovex.filemanager")

fun Activity.sharePaths(paths: ArrayList<String>) = sharePathsIntent(this,paths , "com.zalnovex.filemanager")

/**
 * Delegates to sharePath, so an image is shared exactly like any other path.
 */
fun Activity.shareImagePath(path: String) = sharePath(path)

fun Activity.shareMediaPaths(paths: ArrayList<String>) = sharePaths(paths)

fun Activity.setAs(path: String) = setAsIntent(this, path, "com.zalnovex.filemanager")

fun Activity.openPath(path: String, forceChooser: Boolean) = openPathIntent(this, path, forceChooser, "com.zalnovex.filemanager")

fun Activity.openEditor(path: String) = openEditorApps(this,path , "com.zalnovex.filemanager")


fun Activity.launchCamera() {
    val intent = Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
    // resolveActivity returns null when no installed app handles still-image capture. Starting the
    // intent then would throw ActivityNotFoundException, so a toast is shown instead.
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
    } else {
        toast(R.string.no_app_found)
    }
}

/**
 * A non-empty titleText takes precedence over titleId. With titleId 0 and an empty titleText,
 * title stays null, so no custom title is set.
 */
fun Activity.setupDialogStuff(view: View, dialog: AlertDialog, titleId: Int = 0, titleText: String = "", callback: (() -> Unit)? = null) {
    // A destroyed activity cannot show a window, so nothing is shown and callback is not invoked.
    if (isDestroyed)
        return

    var title: TextView? = null
    if (titleId != 0 || titleText.length > 0) {
        title = layoutInflater.inflate(R.layout.dialog_title, null) as TextView
        title.dialog_title_textview.apply {
            if (titleText.length > 0)
                text = titleText
            else
                setText(titleId)
            setTextColor(baseConfig.textColor)
        }
    }

    dialog.apply {
        setView(view)
        // Window features must be requested before the dialog content is created, which happens in
        // show(), so this has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCustomTitle(title)
        setCanceledOnTouchOutside(true)
        show()
        // getButton returns buttons only after show() has created them, so this coloring must stay
        // after the show() call.
        getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(baseConfig.textColor)
        getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(baseConfig.textColor)
        getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(baseConfig.textColor)
        val background = ColorDrawable(ContextCompat.getColor(dialog.context, R.color.outside_color_trans))
        window?.setBackgroundDrawable(background)
    }

    // Runs only after the dialog is visible, so callers can safely touch the shown dialog's views
    // here.
    callback?.invoke()
}

/**
 * Shows a yes/no dialog. The back key dismisses it without calling callback, and a tap outside
 * does nothing. Yes reports true and no reports false, each after the dialog is dismissed.
 */
fun Activity.showCustomDialog(positiveButtonTitle: String, negativeButtonTitle: String, message: String, showCloseIcon: Boolean,callback: ((Boolean) -> Unit)? = null) {

    val dialog = Dialog(this)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.custom_dialog_confirmatin)
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(false)

    dialog.findViewById<TextView>(R.id.tv_confirmation_msg).text = message

    val yesButton = dialog.findViewById<TextView>(R.id.tv_custom_dialog_yes)
    yesButton.text = positiveButtonTitle
    val noButton = dialog.findViewById<TextView>(R.id.tv_custom_dialog_no)
    noButton.text = negativeButtonTitle

    yesButton.setOnClickListener {
        dialog.dismiss()
        callback?.let {
            it(true)
        }
    }

    noButton.setOnClickListener {
        dialog.dismiss()
        callback?.let {
            it(false)
        }
    }

    dialog.show()
}

fun Activity.showInterstitialAds() {
    // A new interstitial is created on every call and shown as soon as it loads, so callers need
    // no follow-up call.
    var interstitialAd = InterstitialAd(this)
    interstitialAd!!.adUnitId = resources.getString(R.string.ADMOB_INTERSTITIAL_ADs_ID)
    var adRequest: AdRequest = AdRequest.Builder().build()
    interstitialAd!!.loadAd(adRequest)
    interstitialAd!!.adListener = object : AdListener() {
        override fun onAdClosed() {
            Log.d("showInterstitialAds", "onAdClosed:")
        }

        override fun onAdLoaded() {
            Log.d("showInterstitialAds", "onAdLoaded:")
            interstitialAd!!.show()
        }

        // A failed load builds a new request and loads again at once, so loading repeats until one
        // succeeds.
        override fun onAdFailedToLoad(errorCode: Int) {
            Log.d("showInterstitialAds", "onAdFailedToLoad:" + errorCode)
            adRequest = AdRequest.Builder().build()
            interstitialAd!!.loadAd(adRequest)
        }
    }
}

/**
 * Keeps the banner filled: a failed load and a closed ad both start a fresh request on the same
 * view, while other events are only logged.
 */
fun showBannerAds(bannerAdView: AdView) {
    var adRequest: AdRequest = AdRequest.Builder().build()
    bannerAdView.loadAd(adRequest)
    bannerAdView.adListener = object : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
            Log.d("showBannerAds", "onAdFailedToLoad:")
            adRequest = AdRequest.Builder().build()
            bannerAdView.loadAd(adRequest)
        }

        override fun onAdClosed() {
            Log.d("showBannerAds", "onAdClosed:")
            adRequest = AdRequest.Builder().build()
            bannerAdView.loadAd(adRequest)
        }

        override fun onAdLeftApplication() {
            Log.d("showBannerAds", "onAdLeftApplication:")
        }

        override fun onAdLoaded() {
            Log.d("showBannerAds", "onAdLoaded:")
        }

        override fun onAdOpened() {
            Log.d("showBannerAds", "onAdOpened:")
        }
    }
}

fun Activity.getFileOutputStream(fileDirItem: FileDirItem, allowCreatingNewFile: Boolean = false, callback: (outputStream: OutputStream?) -> Unit) {
    // paths that need SAF write permission are not handled here
    if (needsStupidWritePermissions(fileDirItem.path)) {
        // callback is never invoked on this path, so callers waiting on it get no result.
        return
    }

    val file = File(fileDirItem.path)
    // mkdirs creates every missing ancestor. For a path like a/b/c.txt, both a and a/b exist
    // before the stream opens.
    if (!file.parentFile.exists()) {
        file.parentFile.mkdirs()
    }

    // Only a stream that cannot be opened gives null; the callback runs once, and the stream is
    // closed after it, also when it throws.
    val outputStream = try {
        file.outputStream()
    } catch (e: Exception) {
        null
    }
    outputStream.use { callback(it) }
}

// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.InterstitialAd), which is
// not served beside the support library here. Written from this app's calls; not the SDK's code.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

/**
 * Full-screen ad that never loads: no network call, the listener is never called, and show()
 * has nothing to show.
 */
class InterstitialAd(context: Context) {

    var adUnitId: String? = null

    var adListener: AdListener? = null

    fun loadAd(adRequest: AdRequest) {
        Log.d(TAG, "loadAd: no ad service, request left unanswered")
    }

    fun show() {
        Log.d(TAG, "show: no ad loaded")
    }

    companion object {
        private const val TAG = "InterstitialAd"
    }
}

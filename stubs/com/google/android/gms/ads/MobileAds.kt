// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.MobileAds), which is not
// served beside the support library here. Written from this app's calls; not the SDK's code.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

/**
 * Ads start-up: the stand-in has no service to start and makes no network call.
 */
object MobileAds {
    private const val TAG = "MobileAds"

    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {
        Log.d(TAG, "initialize: no ad service")
    }
}

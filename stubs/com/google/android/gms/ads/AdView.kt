// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdView), which is not served
// beside the support library here. Written from this app's calls; not the SDK's code.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

/**
 * Banner slot usable in layouts. It makes no network call and shows no ad: a request is left
 * unanswered, so the listener is never called (the app reloads on failure and would loop).
 */
class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var adListener: AdListener? = null

    fun loadAd(adRequest: AdRequest) {
        Log.d(TAG, "loadAd: no ad service, request left unanswered")
    }

    companion object {
        private const val TAG = "AdView"
    }
}

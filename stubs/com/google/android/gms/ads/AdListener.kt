// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdListener), which is not
// served beside the support library here. Written from this app's calls; not the SDK's code.
package com.google.android.gms.ads

/**
 * Callbacks of an ad request. The stand-in never calls them: every request stays unanswered.
 */
open class AdListener {
    open fun onAdClosed() {}

    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdLeftApplication() {}

    open fun onAdLoaded() {}

    open fun onAdOpened() {}
}

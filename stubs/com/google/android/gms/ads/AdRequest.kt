// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest), which is not
// served beside the support library here. Written from this app's calls; not the SDK's code.
package com.google.android.gms.ads

/**
 * An empty ad request: the stand-in sends nothing anywhere.
 */
class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest {
            return AdRequest()
        }
    }
}

// Stand-in for Firebase Crash Reporting (com.google.firebase.crash.FirebaseCrash), which is not
// served. Written from this app's calls; not the library's code.
package com.google.firebase.crash

import android.util.Log
import com.google.firebase.FirebaseApp

/**
 * Crash reporting that sends nothing anywhere.
 */
class FirebaseCrash private constructor() {

    companion object {
        private const val TAG = "FirebaseCrash"

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseCrash {
            Log.d(TAG, "getInstance: crash reports are not sent")
            return FirebaseCrash()
        }
    }
}

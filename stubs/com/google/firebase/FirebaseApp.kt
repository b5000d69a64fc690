// Stand-in for Firebase (com.google.firebase.FirebaseApp): the served firebase-common is
// androidx-only. Written from this app's calls; not the library's code.
package com.google.firebase

import android.content.Context
import android.util.Log

/**
 * App handle for the crash-reporting stand-in; it connects to nothing.
 */
class FirebaseApp private constructor() {

    companion object {
        private const val TAG = "FirebaseApp"

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp {
            Log.d(TAG, "initializeApp: no service")
            return FirebaseApp()
        }
    }
}

/*
 * On every broadcast it receives, this receiver asks ConnectivityManager for the active network.
 * It then calls exactly one of networkAvailable or networkUnavailable on each registered listener,
 * even when the state has not changed since the last broadcast.
 */
package com.zalnovex.filemanager.Receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log

/**
 * On each connectivity broadcast, tells every listener whether a network is connected now.
 */
class NetworkStateReceiver : BroadcastReceiver() {

    interface NetworkStateReceiverListener {
        fun networkAvailable()
        fun networkUnavailable()
    }

    /**
     * A LinkedHashSet: adding the same listener twice keeps one entry, and listeners are called in
     * the order they were first added.
     */
    private val listeners = LinkedHashSet<NetworkStateReceiverListener>()

    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as disconnected, because a null result is not equal to true.
        val connected = connectivityManager.activeNetworkInfo?.isConnected == true
        Log.d(TAG, "onReceive connected:$connected")
        for (listener in listeners) {
            if (connected) listener.networkAvailable() else listener.networkUnavailable()
        }
    }

    fun addListener(listener: NetworkStateReceiverListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: NetworkStateReceiverListener) {
        listeners.remove(listener)
    }

    companion object {
        private const val TAG = "NetworkStateReceiver"
    }
}

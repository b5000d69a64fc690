/*
 * Shows live Wi-Fi details (network name, link speed, signal in dBm and as a rating, IP address,
 * frequency, BSSID) in a shared seven-row info layout. onCreateView binds the rows and sets their
 * labels. onResume registers a broadcast receiver, and each broadcast it gets makes updateWiFiData
 * read the current connection and rewrite the value views. onPause unregisters the receiver, so
 * the views are updated only while the fragment is resumed.
 */
package com.evnelio.framework.memorycleaner.fragments

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.zalnovex.filemanager.R

import java.net.NetworkInterface
import java.util.Collections

class FragmentWiFiInfo : FragmentMainBase() {

	/**
	 * The layout offers ten title rows; only the first seven are used, and rows 8 to 10 are hidden
	 * in findViewsById.
	 */
	private lateinit var llTitle1: LinearLayout
	private lateinit var llTitle2: LinearLayout
	private lateinit var llTitle3: LinearLayout
	private lateinit var llTitle4: LinearLayout
	private lateinit var llTitle5: LinearLayout
	private lateinit var llTitle6: LinearLayout
	private lateinit var llTitle7: LinearLayout
	private lateinit var llTitle8: LinearLayout
	private lateinit var llTitle9: LinearLayout
	private lateinit var llTitle10: LinearLayout
	/**
	 * Label views for the seven rows; their text is set once from string resources and not changed
	 * afterwards.
	 */
	private lateinit var tvWiFiName: TextView
	private lateinit var tvWiFiSpeed: TextView
	private lateinit var tvWiFiSignalIndBm: TextView
	private lateinit var tvWiFiSignalStrength: TextView
	private lateinit var tvIPAddress: TextView
	private lateinit var tvWiFiFrequency: TextView
	private lateinit var tvWiFiBSSID: TextView

	/**
	 * Value views rewritten on every broadcast; all are lateinit, so they must be bound before the
	 * receiver fires.
	 */
	private lateinit var tvWiFiNameValue: TextView
	private lateinit var tvWiFiSpeedValue: TextView
	private lateinit var tvWiFiSignalIndBmValue: TextView
	private lateinit var tvWiFiSignalStrengthValue: TextView
	private lateinit var tvIPAddressValue: TextView
	private lateinit var tvWiFiFrequencyValue: TextView
	private lateinit var tvWiFiBSSIDValue: TextView

	/**
	 * The result only goes to the debug log in onCreateView; activity!! throws if the fragment is
	 * not attached.
	 */
	private fun isNetworkAvailable(): Boolean {
		val connectivityManager = activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		val activeNetworkInfo = connectivityManager.activeNetworkInfo
		return activeNetworkInfo != null && activeNetworkInfo.isConnected
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Inflate the layout for this fragment
		val view = inflater.inflate(R.layout.fragment_system_info_types, container, false)
		// Binding here comes before onResume registers the receiver, so updateWiFiData never sees
		// an unbound lateinit view.
		findViewsById(view)
		Log.d(TAG, "isNetworkAvailable():"+isNetworkAvailable());
		return view
	}

	private fun findViewsById(itemView: View) {
		llTitle1 = itemView.findViewById(R.id.ll_system_info_title1)
		llTitle2 = itemView.findViewById(R.id.ll_system_info_title2)
		llTitle3 = itemView.findViewById(R.id.ll_system_info_title3)
		llTitle4 = itemView.findViewById(R.id.ll_system_info_title4)
		llTitle5 = itemView.findViewById(R.id.ll_system_info_title5)
		llTitle6 = itemView.findViewById(R.id.ll_system_info_title6)
		llTitle7 = itemView.findViewById(R.id.ll_system_info_title7)
		llTitle8 = itemView.findViewById(R.id.ll_system_info_title8)
		llTitle9 = itemView.findViewById(R.id.ll_system_info_title9)
		llTitle10 = itemView.findViewById(R.id.ll_system_info_title10)

		tvWiFiName = itemView.findViewById(R.id.tv_system_info_title1)
		tvWiFiName.text = getString(R.string.txt_wifi_name)
		tvWiFiSpeed = itemView.findViewById(R.id.tv_system_info_title2)
		tvWiFiSpeed.text = getString(R.string.txt_wifi_speed)
		tvWiFiSignalIndBm = itemView.findViewById(R.id.tv_system_info_title3)
		tvWiFiSignalIndBm.text = getString(R.string.txt_wifi_signal)
		tvWiFiSignalStrength = itemView.findViewById(R.id.tv_system_info_title4)
		tvWiFiSignalStrength.text = getString(R.string.txt_wifi_strength)
		tvIPAddress = itemView.findViewById(R.id.tv_system_info_title5)
		tvIPAddress.text = getString(R.string.txt_ip_address)
		tvWiFiFrequency = itemView.findViewById(R.id.tv_system_info_title6)
		tvWiFiFrequency.text = getString(R.string.txt_wifi_frequency)
		tvWiFiBSSID = itemView.findViewById(R.id.tv_system_info_title7)
		tvWiFiBSSID.text = getString(R.string.txt_wifi_bssid)

		tvWiFiNameValue = itemView.findViewById(R.id.tv_system_info_title1_value)
		tvWiFiSpeedValue = itemView.findViewById(R.id.tv_system_info_title2_value)
		tvWiFiSignalIndBmValue = itemView.findViewById(R.id.tv_system_info_title3_value)
		tvWiFiSignalStrengthValue = itemView.findViewById(R.id.tv_system_info_title4_value)
		tvIPAddressValue = itemView.findViewById(R.id.tv_system_info_title5_value)
		tvWiFiFrequencyValue = itemView.findViewById(R.id.tv_system_info_title6_value)
		tvWiFiBSSIDValue = itemView.findViewById(R.id.tv_system_info_title7_value)

		// Hiding rows 8 to 10 leaves exactly the seven Wi-Fi fields visible.
		llTitle8.visibility = View.GONE
		llTitle9.visibility = View.GONE
		llTitle10.visibility = View.GONE
	}

	override fun onResume() {
		super.onResume()
		// Registration happens on every resume and is paired with the unregister in onPause, so it
		// is never registered twice.
		loadWiFiSection()
	}

	private fun loadWiFiSection() {
		val filter = IntentFilter()
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
		filter.addAction(WifiManager.EXTRA_WIFI_STATE)
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION)
		// Broadcasts matching any of these actions reach wifiInfoReceiver, and each one refreshes
		// the whole view set.
		activity!!.registerReceiver(wifiInfoReceiver, filter)
	}

	/**
	 * Uses the broadcast's context for system services and passes the intent on so updateWiFiData
	 * can check its extras.
	 */
	private val wifiInfoReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			Log.d(TAG, "wifiInfo onReceive() called")
			updateWiFiData(context, intent)
		}
	}

	@SuppressLint("ObsoleteSdkInt")
	fun updateWiFiData(context: Context, intent: Intent?) {
		val connectivityManager = context
				.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

		intent!!.extras?.let { bundle ->

			for (key in bundle.keySet()) {
				Log.v(TAG, "key [$key]: " + bundle[key])
			}
			var netWorkInfo: NetworkInfo? = null
			// On API 23 and up this asks about the active network, which may not be Wi-Fi; older
			// versions ask for the Wi-Fi network type directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				netWorkInfo = connectivityManager.getNetworkInfo(connectivityManager.activeNetwork)
			} else {
				netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
			}

			var ssid: String? = null
			var wifiFrequency = 0
			var wifispeed = 0
			var wifiSignalStrengthIndBm = 0
			var wifiBSSID: String? = null
			var wifiIPaddr: String? = null

			// Only a connected network leads to reading WifiManager.connectionInfo; anything else
			// sets all seven values to the error string.
			if (netWorkInfo != null && netWorkInfo.isConnected) {
				val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
				val info = wifiManager.connectionInfo
				// When connectionInfo is null or its SSID is empty, no view is written and each
				// keeps its previous text.
				if (info != null && !TextUtils.isEmpty(info.ssid)) {
					ssid = info.ssid

					tvWiFiNameValue.text = ssid

					val ip = info.ipAddress
					wifiIPaddr = Formatter.formatIpAddress(ip)

					tvIPAddressValue.text = wifiIPaddr

					// Below API 21 the frequency row shows the error string instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						wifiFrequency = info.frequency
						// Float division keeps the fraction, so 2437 MHz shows as "2.437 GHz" and
						// 5180 MHz as "5.18 GHz".
						val ghz = wifiFrequency / 1000f
						tvWiFiFrequencyValue.text = "$ghz GHz"
					} else {
						tvWiFiFrequencyValue.text = getString(R.string.txt_device_android_error)
					}

					wifiBSSID = info.bssid
					wifispeed = info.linkSpeed
					wifiSignalStrengthIndBm = info.rssi

					tvWiFiSignalIndBmValue.text = "$wifiSignalStrengthIndBm dBm"

					tvWiFiBSSIDValue.text = wifiBSSID
					tvWiFiSpeedValue.text = "$wifispeed Mbps"
					// Ratings by dBm: -45 is excellent, -55 good, -70 fair, -90 uses the
					// txt_wifi_strength_week string.
					if (wifiSignalStrengthIndBm >= -50) {
						tvWiFiSignalStrengthValue.text = getString(R.string.txt_wifi_strength_excellent)
					} else if (wifiSignalStrengthIndBm < -50 && wifiSignalStrengthIndBm >= -60) {
						tvWiFiSignalStrengthValue.text = getString(R.string.txt_wifi_strength_good)
					} else if (wifiSignalStrengthIndBm < -60 && wifiSignalStrengthIndBm >= -80) {
						tvWiFiSignalStrengthValue.text = getString(R.string.txt_wifi_strength_fair)
					} else if (wifiSignalStrengthIndBm < -80 && wifiSignalStrengthIndBm >= -100) {
						tvWiFiSignalStrengthValue.text = getString(R.string.txt_wifi_strength_week)
					}

				}
			} else {
				// Every value view gets the same error string, so the screen shows no partial data
				// from an earlier connection.
				Log.d(TAG, "netWorkInfo is null")
				tvWiFiNameValue.text = getString(R.string.txt_device_android_error)
				tvWiFiFrequencyValue.text = getString(R.string.txt_device_android_error)
				tvWiFiSignalIndBmValue.text = getString(R.string.txt_device_android_error)
				tvWiFiSignalStrengthValue.text = getString(R.string.txt_device_android_error)
				tvWiFiBSSIDValue.text = getString(R.string.txt_device_android_error)
				tvWiFiSpeedValue.text = getString(R.string.txt_device_android_error)
				tvIPAddressValue.text = getString(R.string.txt_device_android_error)
			}

			// Reading wifiMacAddress here enumerates the network interfaces on every broadcast;
			// the MAC is only logged, never shown.
			Log.d(TAG, "ssid:" + ssid + "\nwifimacAddr:" + wifiMacAddress + "\nwifisignal:" + wifiFrequency
					+ "\nwifispeed:" + wifispeed + "\nwifiSignalStrengthIndBm:" + wifiSignalStrengthIndBm + "\nwifiBSSID:" + wifiBSSID + "\nwifiIPaddr:" + wifiIPaddr)

		} ?: run {
			// A broadcast without extras blanks all seven values the same way as a disconnected
			// network.
			Log.d(TAG, "getExtra is null")
			tvWiFiNameValue.text = getString(R.string.txt_device_android_error)
			tvWiFiFrequencyValue.text = getString(R.string.txt_device_android_error)
			tvWiFiSignalIndBmValue.text = getString(R.string.txt_device_android_error)
			tvWiFiSignalStrengthValue.text = getString(R.string.txt_device_android_error)
			tvWiFiBSSIDValue.text = getString(R.string.txt_device_android_error)
			tvWiFiSpeedValue.text = getString(R.string.txt_device_android_error)
			tvIPAddressValue.text = getString(R.string.txt_device_android_error)
		}
	}

	override fun onPause() {
		super.onPause()
		// Matches the register in onResume; the receiver must be registered here or
		// unregisterReceiver throws.
		activity!!.unregisterReceiver(wifiInfoReceiver)
	}
	companion object {
		private val TAG = "FragmentWiFiInfo"
		/**
		 * Looks for the interface named "wlan0" (any case) and returns its hardware address as
		 * colon-separated hex, or "" when none is found.
		 */
		val wifiMacAddress: String
			get() {
				try {
					val all = Collections.list(NetworkInterface.getNetworkInterfaces())
					for (intf in all) {
						if (intf.name.equals("wlan0", ignoreCase = true)) {
							// An interface without a readable hardware address ends the search
							// with "" right away, even if more interfaces follow.
							val mac = intf.hardwareAddress ?: return ""
							val buf = StringBuilder()
							// Each byte becomes two uppercase hex digits plus a colon, so bytes
							// 0xA4 and 0x5E give "A4:5E:", and the next line trims this to
							// "A4:5E".
							for (aMac in mac) buf.append(String.format("%02X:", aMac))
							if (buf.isNotEmpty()) buf.deleteCharAt(buf.length - 1)
							return buf.toString()
						}
					}
				} catch (ex: Exception) {
					// Any failure while listing interfaces is only printed, and the getter falls
					// through to return "".
					ex.printStackTrace()
				}

				return ""
			}
	}
}

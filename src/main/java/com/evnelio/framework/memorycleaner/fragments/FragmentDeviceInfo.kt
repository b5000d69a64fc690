/*
 * Shows a ten-row table of device facts, where each row pairs a title TextView with a value
 * TextView. onCreateView inflates the layout and calls findViewsById, which binds all twenty views
 * and then calls getDeviceInfo. getDeviceInfo fills the titles from string resources and the
 * values from Build fields and the TelephonyInfo singleton. Any value that cannot be read shows
 * the shared error string. The SIM details it gathers, plus the build fingerprint and product, go
 * only to the log and are never displayed.
 */
package com.evnelio.framework.memorycleaner.fragments

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.Utils.TelephonyInfo

import org.apache.commons.lang3.StringUtils

/**
 * Its only state is the twenty view references, which are set again each time the view is created.
 */
class FragmentDeviceInfo : FragmentMainBase() {

    /**
     * Every field stays null until findViewsById runs, and getDeviceInfo dereferences each one
     * with !!, so the binding must come first.
     */
    private var tvDeviceBrand: TextView? = null
    private var tvDeviceBrandValue: TextView? = null
    private var tvDeviceAndroidSDK: TextView? = null
    private var tvDeviceAndroidSDKValue: TextView? = null
    private var tvDeviceModel: TextView? = null
    private var tvDeviceModelValue: TextView? = null
    private var tvDeviceManufacturer: TextView? = null
    private var tvDeviceManufacturerValue: TextView? = null
    private var tvDeviceIMEINum: TextView? = null
    private var tvDeviceIMEINumValue: TextView? = null
    private var tvDeviceAndroidVersion: TextView? = null
    private var tvDeviceAndroidVersionValue: TextView? = null
    private var tvDeviceHardware: TextView? = null
    private var tvDeviceHardwareValue: TextView? = null
    private var tvDeviceSerialNum: TextView? = null
    private var tvDeviceSerialNumValue: TextView? = null
    private var tvDevicePhoneNumber: TextView? = null
    private var tvDevicePhoneNumberValue: TextView? = null
    private var tvDeviceBuildNum: TextView? = null
    private var tvDeviceBuildNumValue: TextView? = null


    /**
     * Binding and filling both happen synchronously here, so the rows are filled before the view
     * is returned; a recreated view reads Build and TelephonyInfo again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_system_info_types, container, false)

        findViewsById(rootView)
        return rootView
    }


    private fun findViewsById(itemView: View) {

        // The numeric ids fix the on-screen order: title1 is model, title2 manufacturer, title3
        // brand, and so on up to title10 for the SDK level; each title id has a matching *_value
        // id below.
        tvDeviceModel = itemView.findViewById(R.id.tv_system_info_title1)
        tvDeviceManufacturer = itemView.findViewById(R.id.tv_system_info_title2)
        tvDeviceBrand = itemView.findViewById(R.id.tv_system_info_title3)
        tvDeviceIMEINum = itemView.findViewById(R.id.tv_system_info_title4)
        tvDeviceSerialNum = itemView.findViewById(R.id.tv_system_info_title5)
        tvDeviceHardware = itemView.findViewById(R.id.tv_system_info_title6)
        tvDevicePhoneNumber = itemView.findViewById(R.id.tv_system_info_title7)
        tvDeviceBuildNum = itemView.findViewById(R.id.tv_system_info_title8)
        tvDeviceAndroidVersion = itemView.findViewById(R.id.tv_system_info_title9)
        tvDeviceAndroidSDK = itemView.findViewById(R.id.tv_system_info_title10)

        tvDeviceModelValue = itemView.findViewById(R.id.tv_system_info_title1_value)
        tvDeviceManufacturerValue = itemView.findViewById(R.id.tv_system_info_title2_value)
        tvDeviceBrandValue = itemView.findViewById(R.id.tv_system_info_title3_value)
        tvDeviceIMEINumValue = itemView.findViewById(R.id.tv_system_info_title4_value)
        tvDeviceSerialNumValue = itemView.findViewById(R.id.tv_system_info_title5_value)
        tvDeviceHardwareValue = itemView.findViewById(R.id.tv_system_info_title6_value)
        tvDevicePhoneNumberValue = itemView.findViewById(R.id.tv_system_info_title7_value)
        tvDeviceBuildNumValue = itemView.findViewById(R.id.tv_system_info_title8_value)
        tvDeviceAndroidVersionValue = itemView.findViewById(R.id.tv_system_info_title9_value)
        tvDeviceAndroidSDKValue = itemView.findViewById(R.id.tv_system_info_title10_value)

        // Must stay after all twenty assignments, because getDeviceInfo dereferences every view
        // with !!.
        getDeviceInfo()

    }

    /**
     * The lint suppressions grant no permission; within this method, only the getSerial call is
     * wrapped in a catch for SecurityException.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    private fun getDeviceInfo() {

        // set the titles
        tvDeviceManufacturer!!.text = getString(R.string.txt_device_manufacturer)
        tvDeviceModel!!.text = getString(R.string.txt_device_model)
        tvDeviceBrand!!.text = getString(R.string.txt_device_brand)
        tvDeviceIMEINum!!.text = getString(R.string.txt_device_imei)
        tvDeviceSerialNum!!.text = getString(R.string.txt_device_serial)
        tvDeviceHardware!!.text = getString(R.string.txt_device_hardware)
        tvDevicePhoneNumber!!.text = getString(R.string.txt_device_phone_num)
        tvDeviceBuildNum!!.text = getString(R.string.txt_device_build_num)
        tvDeviceAndroidVersion!!.text = getString(R.string.txt_device_android_version_code)
        tvDeviceAndroidSDK!!.text = getString(R.string.txt_device_android_sdk_level)

        // set the sub titles
        tvDeviceManufacturerValue!!.text = android.os.Build.MANUFACTURER
        tvDeviceModelValue!!.text = android.os.Build.MODEL
        tvDeviceBrandValue!!.text = android.os.Build.BRAND

        // Build.getSerial() exists from API 26 (O); older releases expose the static Build.SERIAL
        // field instead. Without the phone-state permission, or for any ordinary app from Android
        // 10 on, getSerial() refuses, and the row shows the error text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            tvDeviceSerialNumValue!!.text = try {
                android.os.Build.getSerial()
            } catch (e: SecurityException) {
                getString(R.string.txt_device_android_error)
            }
        } else {
            // On releases before O, the static field is read directly, with no permission check in
            // this code.
            tvDeviceSerialNumValue!!.text = android.os.Build.SERIAL

        }

        tvDeviceHardwareValue!!.text = android.os.Build.HARDWARE

        //-----------------***** This code is for Get Phone-Number, IMEI for Single or Dual SIM mobile**********-----------------//

        val telephonyInfo: TelephonyInfo = TelephonyInfo.getInstance(activity)

        // StringUtils.isEmpty treats null and "" alike, so a missing or blank number both show the
        // error text.
        val phoneNumber: CharSequence? = telephonyInfo.phoneNumber
        if (!StringUtils.isEmpty(phoneNumber)) {
            tvDevicePhoneNumberValue!!.text = phoneNumber
        } else {
            tvDevicePhoneNumberValue!!.text = getString(R.string.txt_device_android_error)
        }

        // Same rule as the phone number: a null or empty IMEI shows the error string.
        val imeiNumber: String? = telephonyInfo.imeiNumber
        if (!StringUtils.isEmpty(imeiNumber)) {
            tvDeviceIMEINumValue!!.text = imeiNumber
        } else {
            tvDeviceIMEINumValue!!.text = getString(R.string.txt_device_android_error)
        }

        tvDeviceBuildNumValue!!.text = android.os.Build.ID
        tvDeviceAndroidVersionValue!!.text = android.os.Build.VERSION.RELEASE
        // Prefixing "" turns the Int into text, for example 28 becomes "28"; passing the bare Int
        // to setText would be taken as a string resource id.
        tvDeviceAndroidSDKValue!!.text = "" + android.os.Build.VERSION.SDK_INT

        // These SIM values feed only the log entry below; none of them reaches a view.
        val imsiSIM1: String? = telephonyInfo.imsiSIM1

        val imsiSIM2: String? = telephonyInfo.imsiSIM2

        val isSIM1Ready: Boolean = telephonyInfo.isSIM1Ready

        val isSIM2Ready: Boolean = telephonyInfo.isSIM2Ready

        val isDualSIM: Boolean = telephonyInfo.isDualSIM

                // Writes the SIM state as one info-level entry with one field per line; null
                // values print as "null".
                Log.i(TAG, " IME1 : " + imsiSIM1 +
                        "\n imei_number : " + imeiNumber +
                        "\n IME2 : " + imsiSIM2 +
                        "\n IS DUAL SIM : " + isDualSIM +
                        "\n IS SIM1 READY : " + isSIM1Ready +
                        "\n IS SIM2 READY : " + isSIM2Ready + "\n")

        // The fingerprint and product are logged only and have no row on screen.
        Log.i(TAG, "FINGERPRINT: " + Build.FINGERPRINT)
        Log.i(TAG, "PRODUCT: " + Build.PRODUCT)

    }

    companion object {
        /**
         * Log tag for this fragment's entries.
         */
        private var TAG = "FragmentDeviceInfo"

    }
}

package com.evnelio.framework.memorycleaner.Utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log

/**
 * Phone number and per-SIM-slot identifiers read from TelephonyManager at each access. A value
 * that the device or a missing permission withholds is null (or false for the flags).
 */
@SuppressLint("MissingPermission", "HardwareIds")
class TelephonyInfo private constructor(context: Context) {
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    val phoneNumber: String?
        get() = withheldAsNull { telephonyManager.line1Number }

    val imeiNumber: String?
        get() = imeiOfSlot(0)

    // The device identity (IMEI) of each SIM slot.
    val imsiSIM1: String?
        get() = imeiOfSlot(0)

    val imsiSIM2: String?
        get() = imeiOfSlot(1)

    val isSIM1Ready: Boolean
        get() = isSlotReady(0)

    val isSIM2Ready: Boolean
        get() = isSlotReady(1)

    val isDualSIM: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && telephonyManager.phoneCount > 1

    private fun imeiOfSlot(slot: Int): String? = withheldAsNull {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> telephonyManager.getImei(slot)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> telephonyManager.getDeviceId(slot)
            slot == 0 -> telephonyManager.deviceId
            else -> null
        }
    }

    private fun isSlotReady(slot: Int): Boolean {
        val state = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> telephonyManager.getSimState(slot)
            slot == 0 -> telephonyManager.simState
            else -> TelephonyManager.SIM_STATE_UNKNOWN
        }
        return state == TelephonyManager.SIM_STATE_READY
    }

    private fun <T> withheldAsNull(read: () -> T?): T? {
        return try {
            read()
        } catch (e: SecurityException) {
            Log.d(TAG, "withheld: $e")
            null
        }
    }

    companion object {
        private const val TAG = "TelephonyInfo"

        fun getInstance(context: Context?): TelephonyInfo = TelephonyInfo(context!!.applicationContext)
    }
}

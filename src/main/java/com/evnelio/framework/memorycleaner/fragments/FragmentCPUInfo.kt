package com.evnelio.framework.memorycleaner.fragments

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalnovex.filemanager.R

import java.io.File
import java.io.IOException

/**
 * Screen of processor facts shown as title/value pairs in the first six rows, filled once when
 * the view is created. A fact the system does not tell shows the error text.
 */
class FragmentCPUInfo : FragmentMainBase() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_system_info_types, container, false)
        fillRows(rootView)
        return rootView
    }

    private fun fillRows(itemView: View) {
        val titleIds = intArrayOf(R.id.tv_system_info_title1, R.id.tv_system_info_title2, R.id.tv_system_info_title3,
                R.id.tv_system_info_title4, R.id.tv_system_info_title5, R.id.tv_system_info_title6)
        val valueIds = intArrayOf(R.id.tv_system_info_title1_value, R.id.tv_system_info_title2_value, R.id.tv_system_info_title3_value,
                R.id.tv_system_info_title4_value, R.id.tv_system_info_title5_value, R.id.tv_system_info_title6_value)
        // Slot N of this list fills row N; null values show the error text.
        val rows = listOf(
                R.string.txt_cpu_processor to processorName(),
                R.string.txt_cpu_cores to Runtime.getRuntime().availableProcessors().toString(),
                R.string.txt_cpu_architecture to System.getProperty("os.arch"),
                R.string.txt_cpu_abis to Build.SUPPORTED_ABIS.joinToString(", "),
                R.string.txt_cpu_min_freq to frequencyOf("cpuinfo_min_freq"),
                R.string.txt_cpu_max_freq to frequencyOf("cpuinfo_max_freq"))
        for ((index, row) in rows.withIndex()) {
            itemView.findViewById<TextView>(titleIds[index]).text = getString(row.first)
            itemView.findViewById<TextView>(valueIds[index]).text =
                    if (row.second.isNullOrEmpty()) getString(R.string.txt_device_android_error) else row.second
        }

        // The layout holds ten rows, but this screen uses only the first six.
        for (rowId in intArrayOf(R.id.ll_system_info_title7, R.id.ll_system_info_title8,
                R.id.ll_system_info_title9, R.id.ll_system_info_title10)) {
            itemView.findViewById<View>(rowId).visibility = View.GONE
        }
    }

    /**
     * The first "Hardware", "model name" or "Processor" line of /proc/cpuinfo, whichever the
     * kernel writes.
     */
    private fun processorName(): String? {
        val lines = readOrNull(File("/proc/cpuinfo"))?.lines() ?: return null
        for (key in arrayOf("Hardware", "model name", "Processor")) {
            val line = lines.firstOrNull { it.substringBefore(':').trim() == key }
            if (line != null) return line.substringAfter(':').trim()
        }
        return null
    }

    /**
     * The kernel gives the frequency of cpu0 in kHz; 1800000 shows as "1800 MHz".
     */
    private fun frequencyOf(fileName: String): String? {
        val khz = readOrNull(File("/sys/devices/system/cpu/cpu0/cpufreq/$fileName"))?.trim()?.toLongOrNull()
        return if (khz == null) null else "${khz / 1000} MHz"
    }

    private fun readOrNull(file: File): String? {
        return try {
            file.readText()
        } catch (e: IOException) {
            Log.d(TAG, "cannot read $file: $e")
            null
        }
    }

    companion object {
        private const val TAG = "FragmentCPUInfo"
    }
}

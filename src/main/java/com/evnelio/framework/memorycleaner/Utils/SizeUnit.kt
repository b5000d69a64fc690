package com.evnelio.framework.memorycleaner.Utils

import java.text.DecimalFormat

/**
 * Turns a byte count into text in 1024 steps with one decimal at most: 512 gives "512 B", 1536
 * gives "1.5 KB".
 */
object SizeUnit {
    private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

    fun readableSizeUnit(size: Long): String {
        if (size <= 0) return "0 B"
        var value = size.toDouble()
        var unit = 0
        while (value >= 1024 && unit < UNITS.size - 1) {
            value /= 1024
            unit++
        }
        return DecimalFormat("#,##0.#").format(value) + " " + UNITS[unit]
    }
}

package com.evnelio.framework.memorycleaner.extensions

import android.graphics.Point
import java.util.Locale

/**
 * For example "4000 x 3000 (12.0 MP)".
 */
fun Point.formatAsResolution() = "$x x $y (${String.format(Locale.US, "%.1f", x * y / 1000000f)} MP)"

package com.evnelio.framework.memorycleaner.extensions

import com.evnelio.framework.memorycleaner.Utils.SizeUnit
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Long.formatSize(): String = SizeUnit.readableSizeUnit(this)

fun Long.formatDate(): String = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(Date(this))

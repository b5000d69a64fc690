package com.evnelio.framework.memorycleaner.extensions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.widget.Toast
import java.io.File

// Permission ids that BaseActivity.handlePermission takes.
const val PERMISSION_READ_STORAGE = 1
const val PERMISSION_WRITE_STORAGE = 2
const val PERMISSION_READ_PHONE_STATE = 3

fun Context.toast(id: Int) = toast(getString(id))

fun Context.toast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Context.hasPermission(permId: Int) = ContextCompat.checkSelfPermission(this, getPermissionString(permId)) == PackageManager.PERMISSION_GRANTED

fun Context.getPermissionString(id: Int) = when (id) {
    PERMISSION_READ_STORAGE -> Manifest.permission.READ_EXTERNAL_STORAGE
    PERMISSION_WRITE_STORAGE -> Manifest.permission.WRITE_EXTERNAL_STORAGE
    PERMISSION_READ_PHONE_STATE -> Manifest.permission.READ_PHONE_STATE
    else -> ""
}

fun Context.getDoesFilePathExist(path: String) = File(path).exists()

fun Context.getIsPathDirectory(path: String) = File(path).isDirectory

val Context.baseConfig: Config get() = Config(this)

/**
 * True for a path on a removable volume (SD card), where plain file writes are refused and the
 * storage access framework is needed. Index 0 of the app's external dirs is the primary storage.
 */
fun Context.needsStupidWritePermissions(path: String) = ContextCompat.getExternalFilesDirs(this, null)
        .drop(1)
        .filterNotNull()
        .any { path.startsWith(it.absolutePath.substringBefore("/Android/data/")) }

package com.evnelio.framework.memorycleaner.extensions.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.support.v4.content.FileProvider
import android.webkit.MimeTypeMap
import com.zalnovex.filemanager.R
import java.io.File

const val REQUEST_SET_AS = 1002
const val REQUEST_EDIT_IMAGE = 1003

/**
 * Opens the app's page in the store app, or the store's web page when no store app answers.
 */
fun rateMe(activity: Activity) {
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
    } catch (e: ActivityNotFoundException) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
    }
}

fun sharePathIntent(activity: Activity, path: String, applicationId: String) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        putExtra(Intent.EXTRA_STREAM, getFileUri(activity, path, applicationId))
        type = getMimeType(path)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)))
}

fun sharePathsIntent(activity: Activity, paths: ArrayList<String>, applicationId: String) {
    val uris = ArrayList(paths.map { getFileUri(activity, it, applicationId) })
    val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
        putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        // One type when all files share it, else any type.
        type = paths.map { getMimeType(it) }.distinct().singleOrNull() ?: "*/*"
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)))
}

fun setAsIntent(activity: Activity, path: String, applicationId: String) {
    val mimeType = getMimeType(path)
    val intent = Intent(Intent.ACTION_ATTACH_DATA).apply {
        setDataAndType(getFileUri(activity, path, applicationId), mimeType)
        putExtra("mimeType", mimeType)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.set_as)), REQUEST_SET_AS)
}

fun openPathIntent(activity: Activity, path: String, forceChooser: Boolean, applicationId: String) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(getFileUri(activity, path, applicationId), getMimeType(path))
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    activity.startActivity(if (forceChooser) Intent.createChooser(intent, activity.getString(R.string.open_with)) else intent)
}

fun openEditorApps(activity: Activity, path: String, applicationId: String) {
    val intent = Intent(Intent.ACTION_EDIT).apply {
        setDataAndType(getFileUri(activity, path, applicationId), getMimeType(path))
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }
    activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.edit_with)), REQUEST_EDIT_IMAGE)
}

/**
 * Callers pass "file://" + path; the FileProvider whose authority is applicationId gives the
 * content Uri that other apps may read.
 */
private fun getFileUri(activity: Activity, path: String, applicationId: String): Uri =
        FileProvider.getUriForFile(activity, applicationId, File(path.removePrefix("file://")))

private fun getMimeType(path: String) =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substringAfterLast('.', "").lowercase()) ?: "*/*"

package com.evnelio.framework.memorycleaner.extensions.common

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.widget.TextView
import android.widget.Toast
import com.zalnovex.filemanager.R

fun customToastSuccess(activity: Activity, title: String, message: String) = customToast(activity, title, message, R.color.toast_success_bg)

fun customToastInfo(activity: Activity, title: String, message: String) = customToast(activity, title, message, R.color.toast_info_bg)

fun customToastError(activity: Activity, title: String, message: String) = customToast(activity, title, message, R.color.toast_error_bg)

fun customToastExit(activity: Activity, title: String, message: String) = customToast(activity, title, message, R.color.toast_exit_bg)

/**
 * A short toast showing the title over the message, on the background colour of its kind.
 */
private fun customToast(activity: Activity, title: String, message: String, colorId: Int) {
    val view = activity.layoutInflater.inflate(R.layout.custom_toast_view, null)
    view.setBackgroundColor(ContextCompat.getColor(activity, colorId))
    view.findViewById<TextView>(R.id.tv_custom_toast_title).text = title
    view.findViewById<TextView>(R.id.tv_custom_toast_message).text = message

    val toast = Toast(activity.applicationContext)
    toast.duration = Toast.LENGTH_SHORT
    toast.view = view
    toast.show()
}

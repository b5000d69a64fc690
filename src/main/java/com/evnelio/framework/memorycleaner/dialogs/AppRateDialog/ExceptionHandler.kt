package com.evnelio.framework.memorycleaner.dialogs.AppRateDialog

import android.content.Context
import android.content.SharedPreferences

/**
 * Must use the same "app_rate_prefs" file and key that CustomRateAppDialog checks.
 */
class ExceptionHandler(private val defaultExceptionHandler: Thread.UncaughtExceptionHandler, context: Context) : Thread.UncaughtExceptionHandler {
    private val preferences: SharedPreferences = context.getSharedPreferences("app_rate_prefs", Context.MODE_PRIVATE)

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Once set, the rate dialog never prompts again. Written at once, because the default
        // handler then ends the process before an asynchronous write would land.
        preferences.edit().putBoolean("pref_app_has_crashed", true).commit()
        // Passing the crash on keeps the normal crash handling.
        defaultExceptionHandler.uncaughtException(thread, throwable)
    }
}

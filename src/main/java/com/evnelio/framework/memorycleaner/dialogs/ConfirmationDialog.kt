/*
 * Builds a yes/no alert that runs the given callback only when the positive button is pressed. The
 * message text, button labels and the presence of a negative button all come from constructor
 * arguments.
 */
package com.evnelio.framework.memorycleaner.dialogs

import android.app.Activity
import android.support.v7.app.AlertDialog

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.extensions.setupDialogStuff
import kotlinx.android.synthetic.main.dialog_message.view.*

class ConfirmationDialog(activity: Activity, message: String = "", messageId: Int = R.string.proceed_with_deletion, positive: Int = R.string.yes, negative: Int = R.string.no, val callback: () -> Unit) {
    var dialog: AlertDialog

    init {
        val view = activity.layoutInflater.inflate(R.layout.dialog_message, null)
        // An empty message falls back to the messageId resource, so passing "" shows the default
        // deletion prompt.
        view.message.text = if (message.isEmpty()) activity.resources.getString(messageId) else message

       val  builder = AlertDialog.Builder(activity)
                .setPositiveButton(positive) { dialog, which -> dialogConfirmed() }

        // Passing 0 for negative leaves only the positive button. The null listener just lets the
        // default button behaviour close the dialog.
        if (negative != 0)
            builder.setNegativeButton(negative,null)


         dialog = builder.create()



       activity.setupDialogStuff(view,dialog)
    }

    // The dialog closes before the callback runs.
    private fun dialogConfirmed() {
        dialog.dismiss()
        callback()
    }
}

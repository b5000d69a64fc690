/*
 * Keyboard helpers for an AlertDialog that force the soft keyboard visible or hidden through the
 * dialog window's soft input mode.
 */
package com.evnelio.framework.memorycleaner.extensions

import android.support.v7.app.AlertDialog
import android.view.WindowManager
import android.widget.EditText

fun AlertDialog.showKeyboard(editText: EditText) {
    window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    editText.requestFocus()
    // Once laid out, the cursor moves to the end of the existing text, e.g. to index 3 after
    // "abc".
    editText.onGlobalLayout {
        editText.setSelection(editText.text.toString().length)
    }
}

fun AlertDialog.hideKeyboard() {
    window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
}

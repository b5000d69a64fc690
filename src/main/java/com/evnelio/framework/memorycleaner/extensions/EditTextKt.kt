/*
 * EditText helpers that give a trimmed text value and a listener reporting the full text after
 * each change.
 */
package com.evnelio.framework.memorycleaner.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Whitespace at both ends is dropped, so "  a b " reads as "a b" and blank input reads as "".
 */
val EditText.value: String get() = text.toString().trim()

/**
 * Only afterTextChanged is forwarded, once per edit, with the whole current text rather than the
 * changed range.
 */
fun EditText.onTextChangeListener(onTextChangedAction: (String) -> Unit){
    addTextChangedListener(object : TextWatcher{
        override fun afterTextChanged(s: Editable?) {
            onTextChangedAction.invoke(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

    })
}

/*
 * Item tap and long-press callbacks, each given the touched view and adapter position.
 */
package com.evnelio.framework.memorycleaner.callback

import android.view.View

interface RecyclerClickListener {
    fun onClick(view: View, position: Int)

    fun onLongClick(view: View, position: Int)
}

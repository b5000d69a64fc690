/*
 * Each property looks its view up again by id on every read; nothing is cached.
 */
package kotlinx.android.synthetic.main.dialog_info_layout.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnovex.filemanager.R

// View accessors of layout dialog_info_layout.

val View.properties_holder: LinearLayout get() = findViewById(R.id.properties_holder)

val View.tv_dialog_okBtn: TextView get() = findViewById(R.id.tv_dialog_okBtn)

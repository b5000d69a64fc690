/*
 * Both properties call findViewById on the receiving row view every time they are read.
 */
package kotlinx.android.synthetic.main.dialog_property_item.view

import android.view.View
import android.widget.TextView
import com.zalnovex.filemanager.R

// View accessors of layout dialog_property_item.

val View.property_label: TextView get() = findViewById(R.id.property_label)

val View.property_value: TextView get() = findViewById(R.id.property_value)

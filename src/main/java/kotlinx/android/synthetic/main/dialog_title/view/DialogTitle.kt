package kotlinx.android.synthetic.main.dialog_title.view

import android.view.View
import android.widget.TextView
import com.zalnovex.filemanager.R

// View accessors of layout dialog_title.

val View.dialog_title_textview: TextView get() = findViewById(R.id.dialog_title_textview)

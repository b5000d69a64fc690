package kotlinx.android.synthetic.main.dialog_message.view

import android.view.View
import android.widget.TextView
import com.zalnovex.filemanager.R

// View accessors of layout dialog_message.

val View.message: TextView get() = findViewById(R.id.message)

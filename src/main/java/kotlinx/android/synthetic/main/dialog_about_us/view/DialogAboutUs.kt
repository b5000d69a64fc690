/*
 * Each property calls findViewById on the receiving view every time it is read and caches nothing.
 */
package kotlinx.android.synthetic.main.dialog_about_us.view

import android.view.View
import android.widget.ImageView
import com.google.android.gms.ads.AdView
import com.zalnovex.filemanager.R

// View accessors of layout dialog_about_us.

val View.adView_banner: AdView get() = findViewById(R.id.adView_banner)

val View.iv_close_about_dialog: ImageView get() = findViewById(R.id.iv_close_about_dialog)

/*
 * A compound view that inflates a layout holding a gesture image view and a progress bar, then
 * loads a photo from a local path through the shared ImageLoader instance. When loading finishes,
 * the callbacks put the decoded bitmap or a placeholder into the image view and hide the spinner.
 * Taps on the inner image are passed to a listener that is stored by the overridden
 * setOnClickListener. initWidget must have found both child views before any callback runs,
 * because the callbacks dereference them with !!.
 */
package com.evnelio.framework.memorycleaner.Utils

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.Utils.animhelpercomponent.GestureImageView
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaGalleryControl
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

class PhotoPreview : LinearLayout, View.OnClickListener {
    private var ivContent: GestureImageView? = null
    private var pbLoading: ProgressBar? = null

    private var listener: OnClickListener? = null

    /**
     * Both attribute constructors drop attrs and defStyle, so attributes set in XML are never
     * applied to this view.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : this(context)

    constructor(context: Context, attrs: AttributeSet) : this(context)

    constructor(context: Context) : super(context) {
        initWidget(context)

    }

    private fun initWidget(context: Context) {
        try {
            //加载视图
            LayoutInflater.from(context).inflate(R.layout.view_photopreview, this, true)
            pbLoading = findViewById<ProgressBar>(R.id.pb_loading_vpp)
            ivContent = findViewById<GestureImageView>(R.id.iv_content_vpp)
            // Clicks on the image are routed to this view's onClick.
            ivContent!!.setOnClickListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun loadImage(mPhotoEntry: PhoneMediaGalleryControl.PhotoEntry) {
        loadImage("file://" + mPhotoEntry.path)
    }

    private fun loadImage(path: String) {
        try {
            // The image is loaded asynchronously with no target view, so only these callbacks show
            // the result, and both of them hide the progress bar.
            ImageLoader.getInstance().loadImage(path, object : SimpleImageLoadingListener() {
                override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                    ivContent!!.setImageBitmap(loadedImage)
                    pbLoading!!.visibility = View.GONE
                }

                override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                    ivContent!!.setImageDrawable(getResources().getDrawable(R.drawable.nophotos))
                    pbLoading!!.visibility = View.GONE
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The listener is only stored and not registered on this layout, so it is called only through
     * taps on the inner image.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        this.listener = l
    }

    override fun onClick(v: View) {
        if (v.id == R.id.iv_content_vpp) {
            if (listener != null) {
                // The listener receives the inner image view, not this layout.
                listener!!.onClick(ivContent)
            }
        }
    }
}

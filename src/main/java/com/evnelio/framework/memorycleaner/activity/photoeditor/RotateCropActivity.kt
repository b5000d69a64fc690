/*
 * Lets the user crop and rotate the photo named by the "filePath" intent extra, then saves the
 * result as a new JPEG. The decoded bitmap is shown in one CropImageView, which the aspect-ratio
 * checkbox and the rotation wheel both change. Apply reads the crop back from that view, writes
 * and scans the file, and closes. Cancel just closes.
 */
package com.evnelio.framework.memorycleaner.activity.photoeditor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.TextView
import com.zalnovex.filemanager.R
import com.github.shchurov.horizontalwheelview.HorizontalWheelView
import com.theartofdev.edmodo.cropper.CropImageView
import com.evnelio.framework.memorycleaner.extensions.toast
import java.io.File
import java.util.Locale

class RotateCropActivity : AppCompatActivity() {
    /**
     * Holds the decoded source photo until apply replaces it with the cropped result.
     */
    var bitmap: Bitmap? = null

    var cropImageView: CropImageView? = null
    var rot: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rotate_crop)

        bitmap = BitmapFactory.decodeFile(intent.getStringExtra("filePath"))
        cropImageView = findViewById<CropImageView>(R.id.cropImageView)
        cropImageView!!.setImageBitmap(bitmap)
        cropImageView!!.setFixedAspectRatio(false)

        cropImageView!!.setGuidelines(CropImageView.Guidelines.ON)

        findViewById<ImageButton>(R.id.rotate_apply).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                bitmap = cropImageView!!.croppedImage
                // Saves the crop beside the source photo as a new image and adds it to the gallery.
                val source = File(intent.getStringExtra("filePath"))
                // The file is named from the source name and a millisecond timestamp, so
                // /pics/IMG.png gives /pics/IMG_crop_1700000000000.jpg. The extension is always
                // .jpg, matching the JPEG encoding below.
                val cropFile = File(source.parentFile, source.nameWithoutExtension + "_crop_" + System.currentTimeMillis() + ".jpg")
                // use closes the stream even if compress throws. Quality 95 is on a 0 to 100
                // scale.
                cropFile.outputStream().use { bitmap!!.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                // Null MIME types let the scanner infer the type from the extension, and the null
                // callback means no completion notice.
                MediaScannerConnection.scanFile(this@RotateCropActivity, arrayOf(cropFile.path), null, null)
                toast(getString(R.string.crop_saved, cropFile.path))
                finish()
            }

        })


        findViewById<ImageButton>(R.id.rotate_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }


        })

        findViewById<CheckBox>(R.id.fixedAspectRatioCheck).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    // Locks the crop window's aspect ratio while checked. Unchecking restores the
                    // free ratio set in onCreate.
                    cropImageView!!.setFixedAspectRatio(true)
                } else {
                    cropImageView!!.setFixedAspectRatio(false)
                }
            }
        })

        val horizontalWheelView = findViewById<HorizontalWheelView>(R.id.horizontalWheelView)
        horizontalWheelView.setListener(object : HorizontalWheelView.Listener() {
            // Shows the wheel angle and rotates the crop image to match it
            override fun onRotationChanged(radians: Double) {
                super.onRotationChanged(radians)
                // The %.0f format rounds to whole degrees, so 12.6 shows "13". Locale.US fixes the
                // digit style.
                findViewById<TextView>(R.id.tvAngle).text = String.format(Locale.US, "%.0f", horizontalWheelView.degreesAngle)
                // toInt drops the fraction, so 12.6 rotates the view by 12 degrees.
                cropImageView!!.setRotatedDegrees(horizontalWheelView.degreesAngle.toInt())
            }
        })
    }
}

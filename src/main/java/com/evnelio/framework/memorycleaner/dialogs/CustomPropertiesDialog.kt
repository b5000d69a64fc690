/*
 * Shows a properties dialog for one gallery photo, or a toast if its path no longer exists.
 * startProperties inflates the layout and keeps its properties_holder in mPropertyView. It then
 * calls addProperty once per row, in the order name, path, size, resolution, last modified and
 * date taken. addProperty relies on the mInflater, mResources and mPropertyView fields set up
 * earlier in startProperties. A row whose value is null is skipped. The dialog is shown after all
 * rows are added.
 */
package com.evnelio.framework.memorycleaner.dialogs

import android.app.Activity
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window

import com.zalnovex.filemanager.R
import com.evnelio.framework.memorycleaner.extensions.formatAsResolution
import com.evnelio.framework.memorycleaner.extensions.formatDate
import com.evnelio.framework.memorycleaner.extensions.formatSize
import com.evnelio.framework.memorycleaner.extensions.getDoesFilePathExist
import com.evnelio.framework.memorycleaner.extensions.getExifDateTaken
import com.evnelio.framework.memorycleaner.extensions.getFilenameFromPath
import com.evnelio.framework.memorycleaner.extensions.getIsPathDirectory
import com.evnelio.framework.memorycleaner.extensions.getResolution
import com.evnelio.framework.memorycleaner.extensions.toast
import com.evnelio.framework.memorycleaner.mediacontroller.PhoneMediaGalleryControl
import com.evnelio.framework.memorycleaner.modal.FileDirItem
import kotlinx.android.synthetic.main.dialog_info_layout.view.*
import kotlinx.android.synthetic.main.dialog_property_item.view.*

class CustomPropertiesDialog {
  private lateinit var  mInflater: LayoutInflater
  private lateinit var  mResources:Resources
    private lateinit var mPropertyView:ViewGroup
    private lateinit var customDialog:AlertDialog

    constructor()

    constructor(activity: Activity,item:PhoneMediaGalleryControl.PhotoEntry) : this() {

        // The resource string is used as a format pattern, with the missing path as its argument.
        if (activity.getDoesFilePathExist(item.path))
            startProperties(activity, item)
        else
            activity.toast(String.format(activity.getString(R.string.source_file_doesnt_exist), item.path))

    }

    private fun startProperties(activity: Activity, item:PhoneMediaGalleryControl.PhotoEntry) {
        mInflater = LayoutInflater.from(activity)

        mResources = activity.resources

        val layout = mInflater.inflate(R.layout.dialog_info_layout, null)

        // Every row added later goes into this holder, so it must be set before the first
        // addProperty call.
        mPropertyView = layout.properties_holder

            val path = item.path
            val name = item.path.getFilenameFromPath()
            val isDir = activity.getIsPathDirectory(item.path)

            // This FileDirItem is built only to look up the last-modified time below. The name row
            // shows item.imageName instead.
            val fileDirItem = FileDirItem(path, name, isDir)


        addProperty(R.string.name, item.imageName)
       addProperty(R.string.path, item.path)

            // imageSize is converted to Long before formatting, whatever its stored type.
            addProperty(R.string.size, item.imageSize.toLong().formatSize())

        // A file whose size cannot be decoded has no resolution, and so no row.
        val resolution = item.path.getResolution()
          addProperty(R.string.resolution, resolution?.formatAsResolution())

        // The time comes from the FileDirItem lookup for this path, not from the gallery entry.
        addProperty(R.string.last_modified, fileDirItem.getLastModified(activity, path).formatDate())


        addProperty(R.string.date_taken, item.dateTaken.formatDate())


        val dialog = AlertDialog.Builder(activity).create()

        dialog.setView(layout)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Unlike the about dialog, a tap outside closes this one.
        dialog.setCanceledOnTouchOutside(true)

        dialog.show()

        val window = dialog.window

        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.outside_color_trans)))
        }


        layout.tv_dialog_okBtn.setOnClickListener { v ->
            dialog.dismiss()
        }
    }

    // Adds a date-taken row from the file's EXIF data, only when the extracted text is not empty.
    private fun addExifProperties(path: String) {
        val exifDateTaken = path.getExifDateTaken(ExifInterface(path))
        if (exifDateTaken.length > 0) {
            addProperty(R.string.date_taken, exifDateTaken)
        }
    }

    // Appends one label/value row to mPropertyView. viewId 0 means the row gets no explicit id.
    private fun addProperty(labelId: Int, value: String?, viewId: Int = 0) {
        if (value == null)
            // A null value adds no row, so unknown fields leave no gap.
            return

        // Inflated without attaching so the holder's layout params apply. The row is then added by
        // hand with addView.
        val propertyItem = mInflater.inflate(R.layout.dialog_property_item, mPropertyView, false)
        propertyItem.property_label.text = mResources.getString(labelId)
        propertyItem.property_value.text = value
        mPropertyView.addView(propertyItem)
        if (viewId != 0)
            propertyItem.id = viewId
    }

}

package com.evnelio.framework.memorycleaner.extensions

import android.graphics.BitmapFactory
import android.graphics.Point
import android.media.ExifInterface
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

fun String.getFilenameFromPath() = substring(lastIndexOf("/") + 1)

/**
 * Reads only the image header, so no pixels are decoded; null when the file is no image.
 */
fun String.getResolution(): Point? {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(this, options)
    return if (options.outWidth > 0 && options.outHeight > 0) Point(options.outWidth, options.outHeight) else null
}

/**
 * The EXIF original date (or the plain EXIF date) in the app's date format; empty when the
 * image has none.
 */
fun String.getExifDateTaken(exif: ExifInterface): String {
    val dateTaken = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
            ?: exif.getAttribute(ExifInterface.TAG_DATETIME) ?: return ""
    return try {
        SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH).parse(dateTaken)!!.time.formatDate()
    } catch (e: ParseException) {
        ""
    }
}

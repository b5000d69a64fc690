/*
 * Shared test helpers: a fake MediaStore provider, a file writer for external storage, ways to run
 * the main looper, and a way to inject touches. MediaProvider keeps each collection in its own
 * table of one in-memory SQLite database and picks the table from the URI path; install() must run
 * in a test before code there queries media. Background loaders need idleUntil(), which sleeps and
 * drains the main looper in turns. settle() only moves the looper clock on, so that posted frames
 * run.
 */
package com.evnelio.framework.memorycleaner

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.zalnovex.filemanager.R
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import android.support.v4.content.FileProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The device's MediaStore for tests: a provider for the "media" authority over an in-memory
 * database, one table per collection (images, video, audio, file).
 */
class MediaProvider : ContentProvider() {
    /**
     * Set in onCreate and kept for the life of the provider, so each install starts with empty
     * tables.
     */
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path gives an in-memory database.
        db = SQLiteDatabase.create(null)
        for (table in TABLES) {
            // Every table gets the same columns, whichever collection it serves.
            db.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMNS.joinToString(", ") + ")")
        }
        return true
    }

    /**
     * Returns the first table named by any path segment, and throws NoSuchElementException when no
     * segment names one.
     */
    private fun table(uri: Uri) = TABLES.first { uri.pathSegments.contains(it) }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            db.query(table(uri), projection, selection?.ifEmpty { null }, args, null, null, sort)

    override fun insert(uri: Uri, values: ContentValues?): Uri =
            ContentUris.withAppendedId(uri, db.insert(table(uri), null, values))

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        // A numeric last segment deletes that one row; otherwise the selection and args decide
        // which rows go.
        val id = uri.lastPathSegment!!.toLongOrNull()
        return if (id != null) db.delete(table(uri), "_id = ?", arrayOf(id.toString()))
        else db.delete(table(uri), selection, args)
    }

    /**
     * Changes nothing and reports 0 rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null

    companion object {
        private val TABLES = listOf("images", "video", "audio", "file")
        private val COLUMNS = listOf("_data", "_display_name", "title", "title_key", "bucket_id",
                "bucket_display_name", "datetaken", "date_added", "date_modified", "_size",
                "orientation", "mime_type", "artist", "album", "album_id", "duration", "width",
                "height", "media_type")

        fun install(): MediaProvider {
            // FileProvider keeps its roots from the first test; each test has its own storage.
            FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
                    .let { (it.get(null) as MutableMap<*, *>).clear() }
            return Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        }
    }
}

/** Writes a file of [bytes] under external storage at [relative] and returns it. */
fun deviceFile(relative: String, bytes: ByteArray = ByteArray(2048) { it.toByte() }): File {
    // The default content is 2048 bytes counting from 0 up to 255 and wrapping around.
    val file = File(Environment.getExternalStorageDirectory(), relative)
    file.parentFile!!.mkdirs()
    file.writeBytes(bytes)
    return file
}

/**
 * Runs the main looper while background loaders finish: until [done] holds (or 5 s pass), or
 * for a short while when no condition is given.
 */
fun idleUntil(done: (() -> Boolean)? = null) {
    // Waits 300 ms without a condition and up to 5 s with one.
    val end = System.currentTimeMillis() + if (done == null) 300 else 5000
    do {
        // The pause gives background threads time to post their results before the looper drains.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    } while (done?.invoke() != true && System.currentTimeMillis() < end)
}

/** Moves the main looper's clock on 200 ms, so layout and animation frames run. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

/** The message of the latest custom toast (title over message). */
fun toastMessage(): String? = ShadowToast.getLatestToast()?.view
        ?.findViewById<TextView>(R.id.tv_custom_toast_message)?.text?.toString()

/** A finger on [row] of [list]: a tap, or held past the long-press timeout. */
fun touch(list: RecyclerView, row: View, long: Boolean = false) {
    // Centre of the row in the list's coordinates, since row.left and row.top are relative to the
    // list.
    val x = row.left + row.width / 2f
    val y = row.top + row.height / 2f
    val t = SystemClock.uptimeMillis()
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    // One second on the looper clock outlasts the long-press timeout, so the long press fires
    // before the up event.
    if (long) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    // Runs what the up event posted, such as the click.
    shadowOf(Looper.getMainLooper()).idle()
}

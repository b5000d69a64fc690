/*
 * Checks the video, audio, documents and downloads screens against rows written straight into the
 * media store. It also checks the filters, the selection mode and the deletion rules those lists
 * depend on. Each test inserts rows with row, opens a screen with open, reads list cells through
 * item and texts, and drives taps, long presses and action-bar buttons. Every interaction ends
 * with settle, so the next read sees the updated list. Opening a file is checked through the
 * chooser's wrapped view intent. Deleting is checked against the screen's adapter and by querying
 * the row again.
 */
package com.evnelio.framework.memorycleaner

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.view.menu.ActionMenuItemView
import android.support.v7.widget.ActionBarContextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evnelio.framework.memorycleaner.activity.CategAudioActivity
import com.evnelio.framework.memorycleaner.activity.CategDocumentsActivity
import com.evnelio.framework.memorycleaner.activity.CategDownloadsActivity
import com.evnelio.framework.memorycleaner.activity.CategVideoActivity
import com.zalnovex.filemanager.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Videos, Audio, Documents and Downloads screens (J8-J11) and the rules their lists rest on. */
@RunWith(RobolectricTestRunner::class)
class MediaListsTest {
    /**
     * A property initializer runs when the test instance is created, so the application is read
     * before setUp runs.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The external files table, which the documents and downloads screens both read.
     */
    private val files = MediaStore.Files.getContentUri("external")

    @Before
    fun setUp() {
        MediaProvider.install()
    }

    @Test
    fun videosGridShowsOpensAndDeletes() {
        val clip = deviceFile("Movies/clip.mp4")
        val clipRow = row(VIDEOS, clip, MediaStore.MediaColumns.DISPLAY_NAME to "clip.mp4")
        // A 3 × 1024 × 1024-byte file, 3,145,728 bytes, which the size column shows as "3 MB".
        val trip = row(VIDEOS, deviceFile("Movies/trip.mp4", ByteArray(3 * 1024 * 1024)),
                MediaStore.MediaColumns.DISPLAY_NAME to "trip.mp4")
        val screen = open(CategVideoActivity::class.java, R.string.categ_videos)
        assertEquals("Videos", screen.title)
        assertEquals(listOf("clip.mp4", "trip.mp4"), texts(screen, R.id.album_name))
        // Both sizes come from the rows' SIZE values: 2048 bytes reads "2 KB" and 3,145,728 reads
        // "3 MB".
        assertEquals(listOf("2 KB", "3 MB"), texts(screen, R.id.album_count))

        tap(screen, 0)
        assertOpened(screen, clip, "video/mp4")

        // The first row goes, so the row below must move up with its own video.
        deleteSelected(screen, 0, "Delete the selected videos?")
        assertEquals("Successfully deleted", toastMessage())
        assertEquals(listOf("trip.mp4"), texts(screen, R.id.album_name))
        assertFalse(exists(clipRow))
        assertTrue(exists(trip))
    }

    @Test
    fun audioListShowsTitleAlbumDurationOpensAndDeletes() {
        val song = deviceFile("Music/song.mp3")
        // 3,723,000 ms is 3723 s, which is 1 h 2 min 3 s and displays as "01:02:03"; 59,000 ms
        // displays as "00:00:59".
        val uri = row(AUDIO, song, MediaStore.MediaColumns.TITLE to "Song",
                MediaStore.Audio.AudioColumns.ALBUM to "Best of", MediaStore.Audio.AudioColumns.DURATION to 3723000)
        val tune = deviceFile("Music/tune.mp3")
        row(AUDIO, tune, MediaStore.MediaColumns.TITLE to "Tune", MediaStore.Audio.AudioColumns.DURATION to 59000)
        // A file the retriever cannot open still gets its row, without cover art.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(tune.path), IllegalArgumentException())
        val screen = open(CategAudioActivity::class.java, R.string.categ_audios)
        assertEquals(listOf("Song", "Tune"), texts(screen, R.id.tv_file_title))
        // Only Song has an album, so only the first subtitle is checked.
        assertEquals("Best of", texts(screen, R.id.tv_file_sub_title)[0])
        assertEquals(listOf("01:02:03", "00:00:59"), texts(screen, R.id.tv_audio_duration))
        assertEquals("2 KB", texts(screen, R.id.tv_file_size)[0])

        tap(screen, 0)
        assertOpened(screen, song, "audio/mpeg")

        // Deleting the first row moves the second up with its own title.
        deleteSelected(screen, 0, "Delete the selected audio files?")
        assertEquals(listOf("Tune"), texts(screen, R.id.tv_file_title))
        assertFalse(exists(uri))
    }

    @Test
    fun documentsListShowsTypeNamesOpensAndDeletes() {
        val doc = deviceFile("Documents/report.pdf")
        // The title is "report", while the subtitle below shows the file name with its suffix.
        val uri = row(files, doc, MediaStore.MediaColumns.TITLE to "report")
        val screen = open(CategDocumentsActivity::class.java, R.string.categ_docs)
        assertEquals(listOf("PDF"), texts(screen, R.id.tv_file_type))
        assertEquals(listOf("report"), texts(screen, R.id.tv_file_title))
        assertEquals(listOf("report.pdf"), texts(screen, R.id.tv_file_sub_title))
        assertEquals(listOf("2 KB"), texts(screen, R.id.tv_file_size))

        tap(screen, 0)
        assertOpened(screen, doc, "application/pdf")

        deleteSelected(screen, 0, "Sure, you want to delete this file?")
        assertEquals(0, list(screen).adapter!!.itemCount)
        assertFalse(exists(uri))
    }

    @Test
    fun downloadsListShowsApkIconOpensAndDeletes() {
        val apk = deviceFile("Download/tool.apk")
        val uri = row(files, apk, MediaStore.MediaColumns.TITLE to "tool")
        // The device reads the archive's package and icon through the package manager.
        val apkIcon = ColorDrawable(0xff00ff00.toInt())
        // Icon id 7 links this archive's ApplicationInfo to the drawable registered below for the
        // same package and id.
        val info = PackageInfo().apply {
            packageName = "com.example.tool"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.tool"; icon = 7 }
        }
        shadowOf(app.packageManager).setPackageArchiveInfo(apk.path, info)
        shadowOf(app.packageManager).addDrawableResolution("com.example.tool", 7, apkIcon)
        val screen = open(CategDownloadsActivity::class.java, R.string.categ_download)
        assertEquals(listOf("tool"), texts(screen, R.id.tv_file_title))
        assertEquals(listOf("tool.apk"), texts(screen, R.id.tv_file_sub_title))
        assertEquals(listOf("2 KB"), texts(screen, R.id.tv_file_size))
        // assertSame requires the very drawable registered above, not just an equal one.
        assertSame(apkIcon, item(screen, 0).findViewById<ImageView>(R.id.iv_background_thumbnail).drawable)

        tap(screen, 0)
        assertOpened(screen, apk, "application/vnd.android.package-archive")

        deleteSelected(screen, 0, "Sure, you want to delete this file?")
        assertEquals(0, list(screen).adapter!!.itemCount)
        assertFalse(exists(uri))
    }

    @Test
    fun documentsKeepOnlyTheDocumentSuffixes() {
        // Each of these twelve suffixes must appear, in insertion order, labelled with its
        // upper-case form.
        val kept = listOf("pdf", "txt", "doc", "docx", "odt", "xlsx", "pptx", "zip", "rcf", "rtf", "ods", "epub")
        for (ext in kept) row(files, File("/sdcard/Documents/a.$ext"))
        // Rejected: an upper-case suffix, docm, and a bare name with no dot, so the match is exact
        // and case-sensitive.
        for (name in listOf("b.PDF", "c.jpg", "d.mp3", "e.docm", "pdf")) row(files, File("/sdcard/Documents/$name"))
        val screen = open(CategDocumentsActivity::class.java, R.string.categ_docs)
        val rv = list(screen)
        assertEquals(kept.size, rv.adapter!!.itemCount)
        // Scrolling to each position before reading it keeps item from failing on a holder that is
        // not laid out.
        val labels = kept.indices.map { i ->
            rv.scrollToPosition(i)
            settle()
            item(screen, i).findViewById<TextView>(R.id.tv_file_type).text.toString()
        }
        assertEquals(kept.map { it.uppercase() }, labels)
    }

    @Test
    fun downloadsKeepNonEmptyNonJpgFilesUnderDownload() {
        // Kept only when the file is under Download, has a non-zero size and is not jpg. The
        // lower-case downloads folder and the Music file are left out.
        row(files, File("/sdcard/Download/a.pdf"))
        row(files, File("/sdcard/Download/b.jpg"))
        row(files, File("/sdcard/Download/c.png"))
        row(files, File("/sdcard/Download/empty.txt"), MediaStore.MediaColumns.SIZE to 0)
        row(files, File("/sdcard/downloads/d.txt"))
        row(files, File("/sdcard/Music/e.mp3"))
        val screen = open(CategDownloadsActivity::class.java, R.string.categ_download)
        assertEquals(listOf("a.pdf", "c.png"), texts(screen, R.id.tv_file_sub_title))
    }

    @Test
    fun emptyDeviceShowsNoContentOnEveryScreen() {
        for ((type, name) in listOf(CategVideoActivity::class.java to R.string.categ_videos,
                CategAudioActivity::class.java to R.string.categ_audios, CategDocumentsActivity::class.java to R.string.categ_docs,
                CategDownloadsActivity::class.java to R.string.categ_download)) {
            val screen = open(type, name)
            // The screen's class name is the assert message, so a failure names the screen.
            assertEquals(type.simpleName, View.VISIBLE, screen.findViewById<View>(R.id.tv_no_contents_view).visibility)
            // An empty screen may never set an adapter, so null counts as zero items.
            assertEquals(type.simpleName, 0, list(screen).adapter?.itemCount ?: 0)
        }
    }

    @Test
    fun openingAVideoWithoutPathShowsInvalidPath() {
        // No DATA column, so the row has no file path to open.
        app.contentResolver.insert(VIDEOS, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "lost.mp4")
            put(MediaStore.MediaColumns.SIZE, 10)
        })
        val screen = open(CategVideoActivity::class.java, R.string.categ_videos)
        tap(screen, 0)
        assertEquals("Invalid file path", toastMessage())
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun selectionTogglesCountsAndGuardsDelete() {
        val uris = listOf("a.pdf", "b.pdf", "c.pdf").map { row(files, File("/sdcard/Download/$it")) }
        val screen = open(CategDownloadsActivity::class.java, R.string.categ_download)
        // A long press starts selection with the pressed item counted.
        longPress(screen, 0)
        assertEquals("1 Selected", modeTitle(screen))
        // While selecting, a tap toggles that item instead of opening it: 1, then 2, then back to
        // 1.
        tap(screen, 1)
        assertEquals("2 Selected", modeTitle(screen))
        tap(screen, 1)
        assertEquals("1 Selected", modeTitle(screen))
        assertNull(shadowOf(screen).nextStartedActivity)

        // Select all toggles: from a partial selection it selects all 3, and a second press clears
        // the selection to 0.
        action(screen, R.id.action_selectAll)
        assertEquals("3 Selected", modeTitle(screen))
        action(screen, R.id.action_selectAll)
        assertEquals("0 Selected", modeTitle(screen))
        val before = ShadowDialog.getLatestDialog()
        // With nothing selected, Delete only toasts and opens no dialog, so the latest dialog is
        // still the earlier one.
        action(screen, R.id.action_delete)
        assertEquals("Select an item to delete", toastMessage())
        assertSame(before, ShadowDialog.getLatestDialog())

        // No keeps the files.
        action(screen, R.id.action_selectAll)
        action(screen, R.id.action_delete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_custom_dialog_no).performClick()
        settle()
        assertEquals(3, list(screen).adapter!!.itemCount)
        assertTrue(uris.all { exists(it) })
    }

    @Test
    fun deleteWithoutMediaStoreRowKeepsTheItem() {
        val uri = row(files, deviceFile("Documents/gone.pdf"))
        val screen = open(CategDocumentsActivity::class.java, R.string.categ_docs)
        // The media-store row is removed first, so the delete that follows finds no row for this
        // item.
        app.contentResolver.delete(uri, null, null)
        val toasts = ShadowToast.shownToastCount()
        deleteSelected(screen, 0, "Sure, you want to delete this file?")
        assertEquals(1, list(screen).adapter!!.itemCount)
        // The item stays, no toast is added, and the confirmation dialog still closes.
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    // --- the device's media and the user's touches ---

    private fun row(table: Uri, file: File, vararg extra: Pair<String, Any>): Uri =
            app.contentResolver.insert(table, ContentValues().apply {
                // Tests pass paths under /sdcard that do not exist, so SIZE falls back to 2048
                // bytes and the list shows "2 KB".
                put(MediaStore.MediaColumns.DATA, file.path)
                put(MediaStore.MediaColumns.TITLE, file.nameWithoutExtension)
                put(MediaStore.MediaColumns.SIZE, if (file.exists()) file.length() else 2048)
                // Int values keep their type, so DURATION and SIZE stay numeric; anything else is
                // stored as its text.
                for ((k, v) in extra) if (v is Int) put(k, v) else put(k, v.toString())
            })!!

    /**
     * Looks up the row's own id, the last path segment, and counts it present only when exactly
     * one row matches.
     */
    private fun exists(uri: Uri) =
            app.contentResolver.query(uri, null, "_id = ?", arrayOf(uri.lastPathSegment), null)!!.use { it.count == 1 }

    /**
     * The screen gets its category name through the same categoryName extra the home grid sends.
     */
    private fun <T : Activity> open(type: Class<T>, name: Int): T {
        val intent = Intent(app, type).putExtra("categoryName", app.getString(name))
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        val loading = screen.findViewById<View>(R.id.pb_loading_categ_detail_list)
        // The list is trusted only once the loading spinner is gone. settle then lets the list lay
        // out its rows.
        idleUntil { loading.visibility == View.GONE }
        settle()
        return screen
    }

    private fun list(screen: Activity) = screen.findViewById<RecyclerView>(R.id.recyclerView_categ_detail_list)

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, and the
     * !! then throws.
     */
    private fun item(screen: Activity, position: Int) = list(screen).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Reads every position, so all rows must be laid out at once, which the short lists here
     * allow.
     */
    private fun texts(screen: Activity, id: Int) = (0 until list(screen).adapter!!.itemCount)
            .map { item(screen, it).findViewById<TextView>(id).text.toString() }

    private fun touch(screen: Activity, position: Int, long: Boolean) {
        touch(list(screen), item(screen, position), long)
        settle()
    }

    private fun tap(screen: Activity, position: Int) = touch(screen, position, false)

    private fun longPress(screen: Activity, position: Int) = touch(screen, position, true)

    /**
     * Lists the view and all its descendants in depth-first order, parents before children.
     */
    private fun tree(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { tree(view.getChildAt(it)) } else emptyList()

    /** The selection mode's bar. */
    private fun bar(screen: Activity) =
            tree(screen.window.decorView).filterIsInstance<ActionBarContextView>().first { it.isShown }

    /**
     * The bar's title carries the selection count, e.g. "2 Selected".
     */
    private fun modeTitle(screen: Activity) = bar(screen).title.toString()

    private fun action(screen: Activity, id: Int) {
        // Finds the bar's button by menu item id, so the lookup does not depend on button order or
        // labels.
        tree(bar(screen)).filterIsInstance<ActionMenuItemView>().first { it.itemData.itemId == id }.performClick()
        settle()
    }

    /** Long-presses [position], presses Delete, checks the question and answers yes. */
    private fun deleteSelected(screen: Activity, position: Int, question: String) {
        longPress(screen, position)
        assertEquals("1 Selected", modeTitle(screen))
        action(screen, R.id.action_delete)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(question, dialog.findViewById<TextView>(R.id.tv_confirmation_msg).text.toString())
        dialog.findViewById<View>(R.id.tv_custom_dialog_yes).performClick()
        settle()
    }

    private fun assertOpened(screen: Activity, file: File, type: String) {
        // The file is opened through a chooser whose EXTRA_INTENT is the real view intent.
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(type, view.type)
        // The URI path is the file's path relative to the external storage root. A file at
        // Movies/clip.mp4 under that root ends in external_files/Movies/clip.mp4.
        assertEquals("content://com.zalnovex.filemanager/external_files/" +
                file.relativeTo(Environment.getExternalStorageDirectory()).path, view.data.toString())
    }

    companion object {
        /**
         * The videos and audio tables; documents and downloads use the files field instead.
         */
        private val VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        private val AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    }
}

/*
 * Robolectric tests for the gallery screens. Each test writes small PNG files under external
 * storage with matching MediaStore image rows. It then drives the album list, an album's grid, the
 * photo preview pager, the properties dialog and the image editor's pick, rotate and crop steps.
 * gallery(), album() and preview() chain these screens, each starting the next activity from the
 * intent the previous one launched. Results are checked through view texts, the MediaStore rows
 * left for a path, toasts, dialogs and started intents.
 */
package com.evnelio.framework.memorycleaner

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore.Images.Media
import android.support.design.widget.NavigationView
import android.support.v4.view.ViewPager
import android.support.v7.view.menu.ActionMenuItemView
import android.support.v7.widget.ActionBarContextView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.evnelio.framework.memorycleaner.Utils.SizeUnit
import com.evnelio.framework.memorycleaner.activity.CategGalleryActivity
import com.evnelio.framework.memorycleaner.activity.GalleryAlbumActivity
import com.evnelio.framework.memorycleaner.activity.MainHomeActivity
import com.evnelio.framework.memorycleaner.activity.PhotoEditorActivity
import com.evnelio.framework.memorycleaner.activity.PhotoPreviewActivity
import com.evnelio.framework.memorycleaner.activity.photoeditor.RotateCropActivity
import com.github.shchurov.horizontalwheelview.HorizontalWheelView
import com.zalnovex.filemanager.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

// Legacy graphics: under native graphics BitmapFactory.decodeFile needs java.io opened to Robolectric,
// which the build does not do.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class GalleryJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so each test starts after MediaProvider.install() with storage and
     * phone-state permissions already granted.
     */
    @Before
    fun setUp() {
        MediaProvider.install()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    /** A w x h PNG written at [file] (relative to external storage unless absolute) with its MediaStore row. */
    private fun photo(file: String, bucket: String, taken: Long, w: Int = 40, h: Int = 30): File {
        // Absolute paths, such as the DCIM camera paths, are kept as given; relative ones go under
        // external storage.
        val f = if (file.startsWith("/")) File(file) else File(Environment.getExternalStorageDirectory(), file)
        f.parentFile!!.mkdirs()
        // The row records the real file length measured after this write.
        f.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        row(f.absolutePath, f.name, bucket, taken, f.length())
        return f
    }

    /**
     * Inserts one image row and returns its URI; the !! fails the test at once if the insert
     * returned null.
     */
    private fun row(path: String, name: String, bucket: String, taken: Long, size: Long): Uri =
            app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(Media.DATA, path)
                put(Media.DISPLAY_NAME, name)
                // The bucket id is the name's hashCode, so photos with the same bucket name share
                // one id.
                put(Media.BUCKET_ID, bucket.hashCode())
                put(Media.BUCKET_DISPLAY_NAME, bucket)
                put(Media.DATE_TAKEN, taken)
                put(Media.SIZE, size)
                put(Media.ORIENTATION, 0)
            })!!

    /**
     * Counts image rows whose DATA equals the path exactly, which shows whether a delete removed a
     * photo's row.
     */
    private fun rowCount(path: String) = app.contentResolver.query(Media.EXTERNAL_CONTENT_URI, null,
            Media.DATA + " = ?", arrayOf(path), null)!!.use { it.count }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> start(intent: Intent?): T =
            Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<T>, intent).setup().get()

    private fun gallery(intent: Intent = Intent(app, CategGalleryActivity::class.java).putExtra("categoryName", "Gallery")): CategGalleryActivity {
        val activity = start<CategGalleryActivity>(intent)
        // Returns only after the loading bar is GONE, so the album list is read after loading has
        // ended.
        idleUntil { activity.pbCircularLoadingBar.visibility == View.GONE }
        return activity
    }

    /** The grid's rows, once the window has laid them out. */
    private fun rows(rv: RecyclerView): List<View> {
        // Lets 100 ms of main-looper time pass so layout and posted work have run before the
        // children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The gallery's album at [index] opened by a tap on its row. */
    private fun album(index: Int): GalleryAlbumActivity {
        val gallery = gallery()
        rows(gallery.mRecyclerViewGalleryItem)[index].performClick()
        // The album screen opens from the intent the gallery started on the tap.
        return start(shadowOf(gallery).nextStartedActivity)
    }

    private fun preview(album: GalleryAlbumActivity, index: Int): PhotoPreviewActivity {
        // The preview opens from a touch on the grid row, and its intent is taken from the album's
        // shadow.
        touch(album.mRecyclerViewGalleryAlbumItem, rows(album.mRecyclerViewGalleryAlbumItem)[index])
        return start(shadowOf(album).nextStartedActivity)
    }

    /**
     * Depth-first search: the root comes first, then each child's subtree in order, so results
     * follow the view tree.
     */
    private fun <T : View> find(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { find(root.getChildAt(it), type) }
        else -> emptyList()
    }

    /**
     * single() fails the test unless exactly one action mode bar is in the window.
     */
    private fun actionModeTitle(a: Activity) = find(a.window.decorView, ActionBarContextView::class.java).single().title.toString()

    /**
     * Finds the laid-out action mode item whose menu id matches, and fails unless there is exactly
     * one.
     */
    private fun actionItem(a: Activity, id: Int) =
            find(a.window.decorView, ActionMenuItemView::class.java).single { it.itemData.itemId == id }

    /** The custom toast's message, or a plain toast's text. */
    private fun toastText(): String = toastMessage() ?: ShadowToast.getTextOfLatestToast()

    /**
     * Confirms the latest custom dialog through its yes view.
     */
    private fun confirmYes() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_custom_dialog_yes).performClick()

    /**
     * Child 1 of the fab container opens the options, the option with the given id is tapped next,
     * and the main looper is idled so the option's work finishes.
     */
    private fun fabOption(a: Activity, id: Int) {
        (a.findViewById<ViewGroup>(R.id.fab_button).getChildAt(1)).performClick()
        a.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The action of the intent inside the chooser the activity started last. */
    private fun chosen(a: Activity): String {
        // Each share-like action goes through a chooser, and the real intent is its EXTRA_INTENT.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action!!
    }

    private fun home(): MainHomeActivity = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()

    private fun nav(home: MainHomeActivity, id: Int): Intent {
        // Calls the drawer's item handler directly with the menu item, then returns the intent it
        // started.
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(id))
        return shadowOf(home).nextStartedActivity
    }

    /**
     * A DCIM/Camera photo and a Pictures photo give three albums: Camera first, then All Photos
     * counting both, then Pictures.
     */
    @Test
    fun galleryGroupsImagesIntoAlbumsWithCoverNameAndCount() {
        photo(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path + "/Camera/c1.png", "Camera", 100)
        photo("Pictures/p1.png", "Pictures", 300, 48, 20)
        val gallery = gallery(nav(home(), R.id.nav_gallery))
        val rows = rows(gallery.mRecyclerViewGalleryItem)
        assertEquals(listOf("Camera 1", "All Photos 2", "Pictures 1"), rows.map { it.text(R.id.album_name) + " " + it.text(R.id.album_count) })
        // The Pictures cover is the 48 x 20 photo, so a width of 48 shows the cover was decoded
        // from that file.
        val cover = rows[2].findViewById<ImageView>(R.id.media_photo_image)
        idleUntil { cover.drawable is BitmapDrawable }
        assertEquals(48, (cover.drawable as BitmapDrawable).bitmap.width)
        assertEquals(View.GONE, gallery.mTvNoContentView.visibility)
    }

    @Test
    fun albumOrderCameraFirstThenAllPhotosAndRowsWithoutPathSkipped() {
        // A row with an empty DATA path is ignored: the gallery shows its no-content view and no
        // rows.
        row("", "ghost.png", "Ghost", 500, 10)
        val empty = gallery()
        assertEquals(View.VISIBLE, empty.mTvNoContentView.visibility)
        assertEquals(0, rows(empty.mRecyclerViewGalleryItem).size)

        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path
        photo("$dcim/Camera/c1.png", "Camera", 100)
        // CameraBackup is also under DCIM but is listed after All Photos, so only the Camera
        // folder is placed first.
        photo("$dcim/CameraBackup/b1.png", "CameraBackup", 400)
        photo("Pictures/p1.png", "Pictures", 300)
        photo("Pictures/p2.png", "Pictures", 200)
        val rows = rows(gallery().mRecyclerViewGalleryItem)
        // All Photos counts 4, since the ghost row inserted earlier is still skipped.
        assertEquals(listOf("Camera 1", "All Photos 4", "CameraBackup 1", "Pictures 2"),
                rows.map { it.text(R.id.album_name) + " " + it.text(R.id.album_count) })
        // p1 (taken 300) is Pictures' cover rather than p2 (taken 200): the photo with the latest
        // date taken wins.
        assertEquals("p1.png", CategGalleryActivity.albumsSorted!![3].coverPhoto.imageName)
    }

    @Test
    fun albumSelectsAndDeletesPhotos() {
        val p1 = photo("Pictures/p1.png", "Pictures", 200)
        val p2 = photo("Pictures/p2.png", "Pictures", 100)
        // With no Camera album, All Photos is row 0, so album(1) opens Pictures.
        val album = album(1)
        val rv = album.mRecyclerViewGalleryAlbumItem
        assertEquals("Pictures (2)", album.title.toString())
        // Rows follow date taken, newest first: p1 (200) comes before p2 (100).
        assertEquals(listOf("p1.png " + SizeUnit.readableSizeUnit(p1.length()), "p2.png " + SizeUnit.readableSizeUnit(p2.length())),
                rows(rv).map { it.text(R.id.tv_album_name) + " " + it.text(R.id.tv_album_size) })

        // A long touch starts the action mode with that row selected.
        touch(rv, rows(rv)[0], long = true)
        assertEquals("1 Selected", actionModeTitle(album))
        // Select-all toggles: from 1 it selects both and turns into Deselect, and a second tap
        // leaves 0 selected.
        actionItem(album, R.id.action_selectAll).performClick()
        assertEquals("2 Selected", actionModeTitle(album))
        assertEquals("Deselect", actionItem(album, R.id.action_selectAll).itemData.title)
        actionItem(album, R.id.action_selectAll).performClick()
        assertEquals("0 Selected", actionModeTitle(album))
        actionItem(album, R.id.action_delete).performClick()
        // Deleting with nothing selected only shows a toast and opens no dialog.
        assertEquals("Select an item to delete", toastText())

        // Row 1 is p2, so only p2 is selected for the delete.
        touch(rv, rows(rv)[1], long = true)
        assertEquals("1 Selected", actionModeTitle(album))
        actionItem(album, R.id.action_delete).performClick()
        assertEquals("Delete the selected items?", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirmation_msg).text)
        confirmYes()
        // After the confirmation, idling lets the delete finish: only p2's row is gone, and the
        // title and grid show 1.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, rowCount(p2.path))
        assertEquals(1, rowCount(p1.path))
        assertEquals("Pictures (1)", album.title.toString())
        assertEquals(listOf("p1.png"), rows(rv).map { it.text(R.id.tv_album_name) })
    }

    @Test
    fun previewPagesThroughAlbumWithOptions() {
        val p1 = photo("Pictures/p1.png", "Pictures", 300)
        photo("Pictures/p2.png", "Pictures", 200)
        photo("Pictures/p3.png", "Pictures", 100)
        // Photos come newest first, so index 1 is p2 and the pager starts at 2 of 3.
        val preview = preview(album(1), 1)
        val toolbar = preview.findViewById<Toolbar>(R.id.tool_bar)
        val prev = preview.findViewById<View>(R.id.iv_btn_prev)
        val next = preview.findViewById<View>(R.id.iv_btn_next)
        assertEquals("p2.png Pictures(2/3)", "${toolbar.title} ${toolbar.subtitle}")
        assertTrue(prev.visibility == View.VISIBLE && next.visibility == View.VISIBLE)
        next.performClick()
        assertEquals("p3.png Pictures(3/3)", "${toolbar.title} ${toolbar.subtitle}")
        // On the last photo the next button hides, and on the first photo prev hides.
        assertEquals(View.GONE, next.visibility)
        prev.performClick()
        prev.performClick()
        assertEquals("p1.png Pictures(1/3)", "${toolbar.title} ${toolbar.subtitle}")
        assertEquals(View.GONE, prev.visibility)

        fabOption(preview, R.id.faboptions_edit)
        assertEquals(Intent.ACTION_EDIT, chosen(preview))
        fabOption(preview, R.id.faboptions_share)
        assertEquals(Intent.ACTION_SEND, chosen(preview))
        preview.findViewById<View>(R.id.rl_menu_icon_bg).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_set_wallpaper).performClick()
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(preview))
        preview.findViewById<View>(R.id.rl_menu_icon_bg).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_open_with).performClick()
        assertEquals(Intent.ACTION_VIEW, chosen(preview))

        // Deleting p1 from page 1 leaves p2 and p3, and the pager shows p2 as 1 of 2.
        fabOption(preview, R.id.faboptions_delete)
        confirmYes()
        assertEquals(0, rowCount(p1.path))
        assertEquals(2, preview.findViewById<ViewPager>(R.id.vp_photo_preview).adapter!!.count)
        assertEquals("p2.png Pictures(1/2)", "${toolbar.title} ${toolbar.subtitle}")
        assertTrue(prev.visibility == View.GONE && next.visibility == View.VISIBLE)
        // Two more deletes remove the last two photos.
        repeat(2) { fabOption(preview, R.id.faboptions_delete); confirmYes() }
        assertEquals(0, preview.findViewById<ViewPager>(R.id.vp_photo_preview).adapter!!.count)
        // With no photo left there is nothing to show or act on.
        assertTrue(preview.isFinishing)
    }

    @Test
    fun propertiesDialogListsPhotoFacts() {
        val p1 = photo("Pictures/p1.png", "Pictures", 1500000000000L, 1000, 500)
        val preview = preview(album(1), 0)
        fabOption(preview, R.id.faboptions_info)
        val holder = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.properties_holder)
        val props = (0 until holder.childCount).map { holder.getChildAt(it) }
                .associate { it.text(R.id.property_label) to it.text(R.id.property_value) }
        // props keeps insertion order, so keys.toList() checks the order of the dialog's rows as
        // well as their labels.
        assertEquals(listOf("Name", "Path", "Size", "Resolution", "Last modified", "Date taken"), props.keys.toList())
        assertEquals("p1.png", props["Name"])
        assertEquals(p1.absolutePath, props["Path"])
        assertEquals(SizeUnit.readableSizeUnit(p1.length()), props["Size"])
        // 1000 x 500 = 500 000 pixels, shown as 0.5 MP.
        assertEquals("1000 x 500 (0.5 MP)", props["Resolution"])
        assertTrue(props["Date taken"]!!.contains("2017"))
    }

    @Test
    fun propertiesOfUndecodableFileHaveNoResolutionRow() {
        val p1 = photo("Pictures/p1.png", "Pictures", 300)
        val preview = preview(album(1), 0)
        // The file is overwritten with text and invalid image data is refused from here on, so
        // decoding for the resolution fails and only that row is left out.
        p1.writeText("not an image")
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        fabOption(preview, R.id.faboptions_info)
        val holder = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.properties_holder)
        assertEquals(listOf("Name", "Path", "Size", "Last modified", "Date taken"),
                (0 until holder.childCount).map { holder.getChildAt(it).text(R.id.property_label) })
    }

    @Test
    fun propertiesOfMissingFileToastsInsteadOfDialog() {
        val p1 = photo("Pictures/p1.png", "Pictures", 300)
        val preview = preview(album(1), 0)
        // With the file gone, asking for its properties shows a toast naming the path, and no
        // dialog is opened.
        p1.delete()
        fabOption(preview, R.id.faboptions_info)
        assertEquals("Source file ${p1.absolutePath} doesn't exist", ShadowToast.getTextOfLatestToast())
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun deleteWithoutMediaStoreRowKeepsThePhoto() {
        val p1 = photo("Pictures/p1.png", "Pictures", 200)
        val p2 = photo("Pictures/p2.png", "Pictures", 100)
        val album = album(1)
        val rv = album.mRecyclerViewGalleryAlbumItem
        // Only p2's MediaStore row is removed; its file stays on disk.
        app.contentResolver.delete(Media.EXTERNAL_CONTENT_URI, Media.DATA + " = ?", arrayOf(p2.path))
        touch(rv, rows(rv)[1], long = true)
        actionItem(album, R.id.action_delete).performClick()
        confirmYes()
        shadowOf(Looper.getMainLooper()).idle()
        // Deleting p2 after that changes nothing: the title and grid still show 2, p1's row stays,
        // and the progress dialog is hidden again.
        assertEquals("Pictures (2)", album.title.toString())
        assertEquals(2, rows(rv).size)
        assertEquals(1, rowCount(p1.path))
        assertFalse(album.mDeleteProgressDialog!!.isShowing)

        // The preview at index 1 is p2 again; deleting it there also leaves 2 pages and p1's row
        // in place.
        val preview = preview(album, 1)
        fabOption(preview, R.id.faboptions_delete)
        confirmYes()
        assertEquals(2, preview.findViewById<ViewPager>(R.id.vp_photo_preview).adapter!!.count)
        assertEquals(1, rowCount(p1.path))
    }

    @Test
    fun imageEditorRotatesCropsAndSaves() {
        val photo = photo("Pictures/p1.png", "Pictures", 100)
        // Builds the content URI of the only row from its _id; the pick result hands this URI
        // back.
        val rowUri = app.contentResolver.query(Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), null, null, null)!!
                .use { it.moveToFirst(); Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, it.getString(0)) }
        val editor = start<PhotoEditorActivity>(nav(home(), R.id.nav_image_editor))
        // The editor opens by asking for a picked image.
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(rowUri))
        // The picked URI leads to the crop screen and the editor finishes; the same crop intent is
        // reused for each run below.
        val cropIntent = shadowOf(editor).nextStartedActivity
        assertTrue(editor.isFinishing)

        // Starts the crop screen, applies the crop and expects the screen to finish. It takes the
        // saved path from the toast, checks that the file lies beside p1 with a p1_crop_ name, and
        // decodes only its bounds.
        fun crop(setup: (RotateCropActivity) -> Unit): Pair<Int, Int> {
            val crop = start<RotateCropActivity>(cropIntent)
            setup(crop)
            crop.findViewById<View>(R.id.rotate_apply).performClick()
            assertTrue(crop.isFinishing)
            val saved = ShadowToast.getTextOfLatestToast().removePrefix("Cropped image saved to ")
            assertTrue(saved.startsWith(photo.parent + "/p1_crop_"))
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(saved, bounds)
            return bounds.outWidth to bounds.outHeight
        }
        // 40 x 30 turned a quarter turn by the wheel, cut to 80 % of each side.
        assertEquals(24 to 32, crop {
            val wheel = it.findViewById<HorizontalWheelView>(R.id.horizontalWheelView)
            val w = wheel.width.toFloat()
            val t = SystemClock.uptimeMillis()
            // A drag from the wheel's right edge to its middle turns the angle text to 90.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w, 5f, 0))
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w / 2, 5f, 0))
            assertEquals("90", it.findViewById<TextView>(R.id.tvAngle).text.toString())
        })
        // The fixed ratio makes the cut square.
        assertEquals(24 to 24, crop { it.findViewById<CheckBox>(R.id.fixedAspectRatioCheck).performClick() })

        val cancelled = start<RotateCropActivity>(cropIntent)
        // Counts the folder's files before cancelling, so the assertion below shows that cancel
        // wrote no new file.
        val files = photo.parentFile!!.list()!!.size
        cancelled.findViewById<View>(R.id.rotate_cancel).performClick()
        assertTrue(cancelled.isFinishing)
        assertEquals(files, photo.parentFile!!.list()!!.size)
    }
}

package com.evnelio.framework.memorycleaner.Utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.util.LruCache
import android.view.View
import android.widget.ImageView
import java.util.concurrent.Executors

/**
 * Loads video thumbnails from MediaStore off the main thread and keeps them in memory by video id.
 */
class VideoThumbLoader(context: Context) {
    private val contentResolver = context.applicationContext.contentResolver
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The image view's tag holds the id it waits for, so a recycled row never gets another row's
     * thumbnail. Without a thumbnail the view keeps what it shows; loadingView, when given, is
     * shown while loading.
     */
    fun DisplayImage(id: String, context: Context, imageView: ImageView, loadingView: View?) {
        imageView.tag = id
        val cached = cache.get(id)
        if (cached != null) {
            imageView.setImageBitmap(cached)
            return
        }
        loadingView?.visibility = View.VISIBLE
        executor.execute {
            val thumb = readThumbnail(id)
            if (thumb != null) cache.put(id, thumb)
            mainHandler.post {
                loadingView?.visibility = View.GONE
                if (thumb != null && imageView.tag == id) imageView.setImageBitmap(thumb)
            }
        }
    }

    private fun readThumbnail(id: String): Bitmap? {
        return try {
            MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id.toLong(), MediaStore.Video.Thumbnails.MINI_KIND, null)
        } catch (e: Exception) {
            Log.d(TAG, "no thumbnail for video $id: $e")
            null
        }
    }

    companion object {
        private const val TAG = "VideoThumbLoader"
        private val executor = Executors.newFixedThreadPool(2)
        // Sized in kilobytes: an eighth of the heap the process may use.
        private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
        }
    }
}

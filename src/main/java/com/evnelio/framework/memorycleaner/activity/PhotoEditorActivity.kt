package com.evnelio.framework.memorycleaner.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import com.evnelio.framework.memorycleaner.activity.photoeditor.RotateCropActivity

/**
 * The photo editor entry: lets the user pick a photo with the system picker and opens the
 * editing screen on its file; closes when nothing is picked.
 */
class PhotoEditorActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity is already waiting for the picker's answer.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_PHOTO_REQUEST_CODE) {
            val path = if (resultCode == RESULT_OK) data?.data?.let { getPathFromUri(it) } else null
            Log.d(TAG, "onActivityResult: picked path:" + path)
            if (path != null) {
                startActivity(Intent(this, RotateCropActivity::class.java).putExtra("filePath", path))
            }
            finish()
        }
    }

    // The picked photo's file path from its MediaStore row, or null when the row has none.
    private fun getPathFromUri(uri: Uri): String? {
        contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            }
        }
        return null
    }

    companion object {
        private const val TAG = "PhotoEditorActivity"
        private const val PICK_PHOTO_REQUEST_CODE = 101
    }
}

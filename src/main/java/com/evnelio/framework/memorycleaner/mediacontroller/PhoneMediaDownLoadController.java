/*
 * Scans the external MediaStore files table on a background thread and keeps non-empty files whose
 * path contains "Download" and does not end in ".jpg". It wraps each one in a DownloadFileEntry.
 * The list is then posted through the application handler to the loadAlbumDownload listener held
 * in a static field. That field is checked only when the posted runnable runs, so registration
 * must happen before the scan finishes.
 */
package com.evnelio.framework.memorycleaner.mediacontroller;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.evnelio.framework.memorycleaner.ApplicationMemoryCleaner;

import java.util.ArrayList;

public class PhoneMediaDownLoadController {
    /**
     * Shared by all instances; a null value means the results of a scan are discarded.
     */
    public static loadAlbumDownload loadalbumdownload;
    /**
     * Projection mixes generic file columns with the image columns DATE_TAKEN and ORIENTATION,
     * which are read into every entry.
     */
    private static final String[] projectionDownload = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.ORIENTATION
    };
    /**
     * Static field overwritten by each call to loadGalleryDownloadsAlbums.
     */
    private static Context mContext;

    /**
     * Returns immediately and runs the scan on a new thread, so each call produces its own
     * independent delivery to the listener.
     */
    public static void loadGalleryDownloadsAlbums(Context context) {
        mContext = context;
        new Thread(new Runnable() {
            public void run() {
                ArrayList<DownloadFileEntry> downloadFilesSorted = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // No selection or sort order is given, so filtering happens in the loop below
                    // and entries keep the provider's row order.
                    cursor = ApplicationMemoryCleaner.instance.getApplicationContext().getContentResolver().query(
                            MediaStore.Files.getContentUri("external"),
                            projectionDownload, null, null, null);

                    if (cursor != null) {
                        int idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                        int bucketIdColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
                        int bucketNameColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
                        int nameColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
                        int sizeC = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                        int pathC = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                        int dateC = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                        int orientationC = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

                        // Rows are appended one by one, so an exception partway through still
                        // leaves the earlier matches in the list that gets delivered.
                        while (cursor.moveToNext()) {
                            int downloadfileid = cursor.getInt(idColumn);
                            int bucketId = cursor.getInt(bucketIdColumn);

                            String bucketName = cursor.getString(bucketNameColumn);
                            String fileName = cursor.getString(nameColumn);
                            long fileSize = cursor.getLong(sizeC);
                            String path = cursor.getString(pathC);
                            long dateTaken = cursor.getLong(dateC);
                            int orientation = cursor.getInt(orientationC);
                            // A zero SIZE value excludes the row, as do a null or empty path.
                            if (path != null && path.length() != 0 && fileSize != 0) {
                                // Both tests are case-sensitive substring checks:
                                // "/sdcard/Download/app.apk" is kept, "/sdcard/Download/p.jpg" is
                                // skipped, and "/sdcard/Download/p.JPG" or
                                // "/sdcard/Downloads/x.pdf" are kept.
                                if (path.contains("Download") && !path.endsWith(".jpg")) {
                                    DownloadFileEntry entry = new DownloadFileEntry(bucketId, downloadfileid, fileName, fileSize, dateTaken, path, orientation);
                                    downloadFilesSorted.add(entry);
                                }
                            }
                        }
                    }
                } catch (Exception error) {
                    // Errors are logged only; the method still posts whatever was collected,
                    // possibly an empty list.
                    Log.e("DownLoadControl", "cursor:" + error.toString());
                } finally {
                    // The cursor is closed in finally so it is released on both the normal and the
                    // failing path; a close error is logged so that delivery still happens.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception error) {
                            Log.e("DownLoadControl", "cursor.close():" + error.toString());
                        }
                    }
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Read on the handler's thread at run time, so the listener registered at
                        // that moment receives the list.
                        if (loadalbumdownload != null) {
                            loadalbumdownload.loadDownload(downloadFilesSorted);
                        }
                    }
                });
            }
        }).start();
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    /**
     * Zero posts without delay; any other value is treated as a delay in milliseconds for
     * postDelayed.
     */
    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0) {
            ApplicationMemoryCleaner.Companion.getApplicationHandler().post(runnable);
        } else {
            ApplicationMemoryCleaner.Companion.getApplicationHandler().postDelayed(runnable, delay);
        }
    }

    /**
     * Public mutable record built once per accepted row; dateTaken holds the DATE_TAKEN column
     * value.
     */
    public static class DownloadFileEntry {
        public String path;
        public String fileName;
        public long fileSize;
        public int downloadFileId;
        public int bucketId;
        public int orientation;
        public long dateTaken;

        public DownloadFileEntry(int bucketId, int downloadfileid, String fileName, long fileSize, long dateTaken, String path, int orientation) {
            this.bucketId = bucketId;
            this.downloadFileId = downloadfileid;
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.dateTaken = dateTaken;
            this.path = path;
            this.orientation = orientation;
        }
    }

    public loadAlbumDownload getLoadAlbumDownload() {
        return loadalbumdownload;
    }

    /**
     * Writes the static field, so setting it on any instance changes the listener used by every
     * scan.
     */
    public void setLoadAlbumDownload(loadAlbumDownload loadalbumdownload) {
        PhoneMediaDownLoadController.loadalbumdownload = loadalbumdownload;
    }

    /**
     * Callback receiving the full filtered list of one scan.
     */
    public interface loadAlbumDownload {
        void loadDownload(ArrayList<DownloadFileEntry> albumEntry);
    }

}

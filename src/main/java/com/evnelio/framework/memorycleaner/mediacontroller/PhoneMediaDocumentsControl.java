/*
 * Scans the device's external MediaStore files table on a new background thread and keeps rows
 * whose path ends in one of a fixed set of document extensions. Each match becomes a
 * DocumentEntry. The finished list is posted through the application handler to whichever
 * loadAlbumDocument listener is stored in the static field at that moment. Callers register that
 * listener before calling loadGalleryDocumentsAlbums, because the field is read only when the
 * posted runnable runs.
 */
package com.evnelio.framework.memorycleaner.mediacontroller;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.evnelio.framework.memorycleaner.ApplicationMemoryCleaner;

import java.util.ArrayList;

public class PhoneMediaDocumentsControl {

    /**
     * Single listener shared by every instance and caller; a later registration replaces the
     * earlier one, and while it is null each scan result is dropped.
     */
    public static loadAlbumDocument loadalbumdocument;
    /**
     * Columns requested from the files table; only those whose index is read below feed into
     * DocumentEntry, and the ORIENTATION name is looked up again for each row.
     */
    private static final String[] projectionDocuments = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Images.Media.ORIENTATION
    };

    /**
     * Returns at once; the query, filtering and delivery all happen on the new thread, so results
     * reach the listener asynchronously and each call starts a separate scan.
     */
    public static void loadGalleryDocumentsAlbums(Context mContext) {
        new Thread(new Runnable() {
            public void run() {
                ArrayList<DocumentEntry> documentFilesSorted = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Uses the application-wide context rather than the argument, with no
                    // selection and no sort order, so entries keep the provider's row order.
                    cursor = ApplicationMemoryCleaner.instance.getApplicationContext().getContentResolver().query(
                            MediaStore.Files.getContentUri("external"),
                            projectionDocuments, null, null, null);

                    if (cursor != null) {
                        int idC = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                        int bucketIdColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
                        int mimeTypeC = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                        int nameC = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
                        int bucketNameC = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
                        int sizeC = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                        int pathC = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                        int dateC = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);

                        // Entries are appended as rows are read, so if a row throws, the rows
                        // already accepted are still delivered after the catch below.
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(idC);
                            int bucketId = cursor.getInt(bucketIdColumn);
                            String bucketName = cursor.getString(bucketNameC);
                            String docName = cursor.getString(nameC);
                            String path = cursor.getString(pathC);
                            String mimeType = cursor.getString(mimeTypeC);
                            long docSize = cursor.getLong(sizeC);
                            long dateTaken = cursor.getLong(dateC);
                            int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));

                            // The extension test is case-sensitive and matches only the end of the
                            // path: "/sdcard/a.pdf" is kept, while "/sdcard/a.PDF" and
                            // "/sdcard/a.pdf.bak" are skipped.
                            if (path != null && path.length() != 0 && (path.endsWith(".pdf") || path.endsWith(".txt") || path.endsWith(".docx")
                                    || path.endsWith(".odt") || path.endsWith(".xlsx") || path.endsWith(".pptx") || path.endsWith(".zip") || path.endsWith(".rcf")
                                    || path.endsWith(".doc") || path.endsWith(".rtf") || path.endsWith(".ods") || path.endsWith(".epub"))) {
                                // The dateTaken argument carries the DATE_MODIFIED column value
                                // read above.
                                DocumentEntry documentEntry = new DocumentEntry(bucketId, id, docName, docSize, dateTaken, path, mimeType, orientation);
                                documentFilesSorted.add(documentEntry);
                            }
                        }
                    }
                } catch (Exception error) {
                    // Any failure while querying or reading is only logged; the method still goes
                    // on to deliver a list, which may be empty or partial.
                    Log.e("DocumentsControl", "cursor:" + error.toString());
                } finally {
                    // Closing in finally releases the cursor whether the loop finished or threw,
                    // and a failing close is logged rather than thrown, so delivery below still
                    // runs.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception error) {
                            Log.e("DocumentsControl", "cursor.close():" + error.toString());
                        }
                    }
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the runnable runs on the handler's thread, not
                        // when the scan started.
                        if (loadalbumdocument != null) {
                            loadalbumdocument.loadDocument(documentFilesSorted);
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
     * A delay of 0 posts immediately; any other value is passed to postDelayed as milliseconds.
     */
    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0) {
            ApplicationMemoryCleaner.Companion.getApplicationHandler().post(runnable);
        } else {
            ApplicationMemoryCleaner.Companion.getApplicationHandler().postDelayed(runnable, delay);
        }
    }


    /**
     * Plain value holder filled once per accepted row; every field is public and mutable.
     */
    public static class DocumentEntry {
        public int bucketId;
        public String docName;
        public long docSize;
        public long dateTaken;
        public String mimeType;
        public String path;
        public int orientation;
        public int documentId;
        public DocumentEntry(int bucketId, int documentId, String docName, long docSize, long dateTaken, String path, String mimeType, int orientation) {
           this.bucketId = bucketId;
           this.documentId = documentId;
           this.docName = docName;
           this.docSize = docSize;
           this.dateTaken = dateTaken;
           this.path = path;
           this.mimeType = mimeType;
           this.orientation = orientation;
        }
    }


    public loadAlbumDocument getLoadAlbumDocument() {
        return loadalbumdocument;
    }

    /**
     * Instance method that writes the static field, so it changes the listener for every caller of
     * this class.
     */
    public void setLoadAlbumDocument(loadAlbumDocument loadalbumdocument) {
        PhoneMediaDocumentsControl.loadalbumdocument = loadalbumdocument;
    }

    /**
     * Callback that receives the complete filtered list from one scan.
     */
    public interface loadAlbumDocument {
        void loadDocument(ArrayList<DocumentEntry> albumEntry);
    }

}

/*
 * Queries the external MediaStore video table on a new thread for id, display name, file path and
 * size, and builds one VideoDetails per row. The finished list is posted through
 * PhoneMediaAudioController.runOnUIThread to the listener held in the static field. Callers
 * register with setLoadAllVideoMediaInterface and then call loadAllVideoMedia. A failed query is
 * only logged, and whatever rows were read are still delivered, possibly as an empty list.
 */
package com.evnelio.framework.memorycleaner.mediacontroller;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.evnelio.framework.memorycleaner.ApplicationMemoryCleaner;

import java.util.ArrayList;

/**
 * Lists the device's videos on a background thread and hands them to the static listener on the
 * main thread.
 */
public class PhoneMediaVideoController {

    /**
     * Tag for both log calls in the loader thread.
     */
    final private static String TAG = "VideoController";

    /**
     * Receives the loaded list on the application handler, not on the loader thread.
     */
    public interface loadAllVideoMediaInterface {
        public void loadVideo(ArrayList<VideoDetails> arrVideoDetails);
    }

    /**
     * Shared static listener: setting it replaces any earlier one for every caller.
     */
    public static loadAllVideoMediaInterface loadallvideomediainterface;

    /**
     * The four columns the query asks for; the loop reads each of them back by name.
     */
    private static final String[] projectionVideos = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE
    };

    /**
     * Returns at once; the query runs on a new thread and results come back through the listener.
     */
    public static void loadAllVideoMedia(Context context) {
        // Every call starts its own thread, so overlapping calls run side by side and each one
        // delivers a separate list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Final so the main-thread runnable can capture it; it is handed over only after
                // the cursor is closed.
                final ArrayList<VideoDetails> arrVideoDetails = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // The resolver comes from ApplicationMemoryCleaner.instance, and rows arrive
                    // in MediaStore's default video sort order.
                    cursor = ApplicationMemoryCleaner.instance.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionVideos, null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
                    // A null cursor leaves the list empty, and the empty list is still delivered.
                    if (cursor != null) {
                        // Indexes are looked up once before the loop; all four names are in the
                        // projection.
                        int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                        int nameColumn = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                        int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        int sizeColumn = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                        while (cursor.moveToNext()) {
                            // Size is kept as the text the cursor returned, like the audio twin.
                            arrVideoDetails.add(new VideoDetails(cursor.getInt(idColumn), cursor.getString(nameColumn), cursor.getString(pathColumn), cursor.getString(sizeColumn)));
                        }
                    }
                } catch (Exception e) {
                    // A failure part-way through the rows is only logged; the list keeps the rows
                    // already added and is delivered as it stands.
                    Log.e(TAG, "cursor:" + e.toString());
                } finally {
                    // Runs in finally, so the cursor is closed on success and on failure alike.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }

                // Delivery always happens after the query, whether the query succeeded or failed.
                PhoneMediaAudioController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when the runnable runs, so a listener set after the
                        // call but before delivery still gets the list; with none set the list is
                        // dropped.
                        if (loadallvideomediainterface != null) {
                            loadallvideomediainterface.loadVideo(arrVideoDetails);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * One video row; videoId is the MediaStore _ID, which keys its thumbnail.
     */
    public static class VideoDetails {
        /**
         * Read with getInt from the _ID column.
         */
        public int videoId;
        public String displayname;
        public String path;
        /**
         * Kept as text, exactly as the cursor returned it.
         */
        public String size;

        public VideoDetails(int videoId, String displayname, String path, String size) {
            this.videoId = videoId;
            this.displayname = displayname;
            this.path = path;
            this.size = size;
        }
    }

    /**
     * Passing null stops later deliveries, since the runnable checks for null.
     */
    public static void setLoadAllVideoMediaInterface(loadAllVideoMediaInterface loadallvideomediainterface) {
        PhoneMediaVideoController.loadallvideomediainterface = loadallvideomediainterface;
    }
}

/*
 * Loads audio entries from the external media store on a background thread and hands the list to
 * one static listener on the application's handler. loadAllAudioMedia queries the content resolver
 * and copies each row into an AudioDetails value. It then closes the cursor and posts the
 * delivery. The listener is kept in a static field shared by all callers. It must be set through
 * setLoadAllAudioMediaInterface before the posted delivery runs, or the result is dropped.
 */
package com.evnelio.framework.memorycleaner.mediacontroller;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import com.evnelio.framework.memorycleaner.ApplicationMemoryCleaner;

import java.util.ArrayList;

public class PhoneMediaAudioController {

    final private static String TAG = "AudioController";

    private static Context mContext;

    /**
     * Receives the list, possibly empty, on the application handler's thread.
     */
    public interface loadAllAudioMediaInterface {
        public void loadAudio(ArrayList<AudioDetails> arrAudioDetails);
    }

    public static loadAllAudioMediaInterface loadallaudiomediainterface;

    /**
     * Returns at once, with a new thread for each call, so overlapping calls each deliver their
     * own list to whatever listener is current.
     */
    public static void loadAllAudioMedia(Context context) {
        mContext = context;
        new Thread(new Runnable() {
            Cursor cursor = null;

            @Override
            public void run() {
                final ArrayList<AudioDetails> arrAudioDetails = new ArrayList<>();
                try {
                    // Null projection and selection request all columns and rows, sorted in the
                    // store's default audio order. A null cursor leaves the list empty.
                    cursor = ApplicationMemoryCleaner.instance.getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                    if (cursor != null) {
                        do {
                            // getColumnIndex gives -1 for an absent column. DATA uses the throwing
                            // variant, so a missing path column jumps to the catch and an empty
                            // list is delivered.
                            int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                            int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                            int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                            int sizeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                            int dateAddedColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                            int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                            if (cursor.getCount() >= 1) {
                                // The cursor starts before the first row, so moveToNext visits
                                // each row starting with the first.
                                while (cursor.moveToNext()) {
                                    int id = cursor.getInt(idIndex);
                                    String artist = cursor.getString(artistColumn);
                                    String title = cursor.getString(titleColumn);
                                    String album = cursor.getString(albumColumn);
                                    String path = cursor.getString(dataColumn);
                                    // Size and duration are kept as the strings the store returns,
                                    // with no unit conversion here.
                                    String size = cursor.getString(sizeColumn);
                                    String duration = cursor.getString(durationColumn);
                                    long dateAdded = cursor.getLong(dateAddedColumn);

                                    // No thumbnail is loaded, so curThumb is null for every entry
                                    // built here.
                                    final PhoneMediaAudioController.AudioDetails audioDetails = new PhoneMediaAudioController.AudioDetails(id, artist, title, album, path, dateAdded, size, duration, null);
                                    arrAudioDetails.add(audioDetails);
                                }
                            }
                        } while (cursor.moveToNext());
                    }

                } catch (Exception e) {
                    // A failure is only printed. Rows added before it are still delivered.
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the cursor even if the loop threw. A close error
                    // is logged and does not stop delivery.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }

                // Delivery is posted only after the cursor is closed, so the listener never runs
                // alongside the open cursor.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the post runs, not when the load started. If
                        // none is set, the list is discarded.
                        if (loadallaudiomediainterface != null) {
                           loadallaudiomediainterface.loadAudio(arrAudioDetails);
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
     * Only a delay of exactly zero uses post. Any other value goes to postDelayed in milliseconds,
     * so 500 runs the task about half a second later.
     */
    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0) {
            ApplicationMemoryCleaner.Companion.getApplicationHandler().post(runnable);
        } else {
            ApplicationMemoryCleaner.Companion.getApplicationHandler().postDelayed(runnable, delay);
        }
    }

    private static final String[] projectionAudios = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
    };

    /**
     * Mutable holder for one media row. dateTaken stores the store's DATE_ADDED value, not a
     * capture time.
     */
    public static class AudioDetails {
        public int audioId;
        public String artistName;
        public String audioName;
        public String audioAlbumName;
        public String audioPath;
        public String audioSize;
        public String duration;
        public Bitmap curThumb;
        public long dateTaken;

        public AudioDetails(int id, String artist, String name, String album, String path, long dateAdded, String size, String duration, Bitmap thumb) {
            this.audioId = id;
            this.artistName = artist;
            this.audioName = name;
            this.audioAlbumName = album;
            this.audioPath = path;
            this.dateTaken = dateAdded;
            this.audioSize = size;
            this.duration = duration;
            this.curThumb = thumb;
        }
    }

    public static loadAllAudioMediaInterface getLoadAllAudioMediaInterface() {
        return loadallaudiomediainterface;
    }

    /**
     * Replaces the single shared listener. Passing null discards the results of later deliveries.
     */
    public static void setLoadAllAudioMediaInterface(loadAllAudioMediaInterface loadallaudiomediainterface) {
        PhoneMediaAudioController.loadallaudiomediainterface = loadallaudiomediainterface;
    }

}

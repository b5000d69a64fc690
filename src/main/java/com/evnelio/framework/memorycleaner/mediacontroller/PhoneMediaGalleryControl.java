/*
 * Builds photo albums from the MediaStore images table on a background thread. It reads rows
 * newest first by date taken and puts every valid photo both into one "All Photos" album and into
 * an album keyed by its bucket id. The first new bucket whose path lies in DCIM/Camera/ is moved
 * to the front. The ordered album list is posted through the application handler to the static
 * loadAlbumPhoto listener, which must be registered before the scan finishes for the result to be
 * received.
 */
package com.evnelio.framework.memorycleaner.mediacontroller;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.evnelio.framework.memorycleaner.ApplicationMemoryCleaner;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneMediaGalleryControl {

    /**
     * One listener shared across the class; when it is null at delivery time, the album list is
     * dropped.
     */
    public static loadAlbumPhoto loadalbumphoto;
    private static final String[] projectionPhotos = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.ORIENTATION
    };

    /**
     * Returns at once; each call runs a separate scan and delivers a separate album list.
     */
    public static void loadGalleryPhotosAlbums(Context context) {
        new Thread(new Runnable() {
            public void run() {
                ArrayList<AlbumEntry> albumsSorted = new ArrayList<>();
                // Maps bucket id to its album so that later photos from the same bucket join the
                // existing album instead of creating a new one.
                HashMap<Integer, AlbumEntry> albumsByBucketId = new HashMap<>();
                Cursor cursor = null;
                AlbumEntry allPhotosAlbum = null;
                // Stays null until a camera album is placed at the front; after that no other
                // album is moved ahead.
                Integer cameraAlbumId = null;
                // The trailing slash limits matches to that folder and below:
                // ".../DCIM/Camera/IMG_1.jpg" matches, but ".../DCIM/Camera2/x.jpg" does not.
                String cameraFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
                try {
                    // Sorting by "datetaken DESC" makes the first row seen for any album its
                    // newest photo, which then becomes that album's cover.
                    cursor = MediaStore.Images.Media.query(ApplicationMemoryCleaner.instance.getApplicationContext().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionPhotos, "", null, "datetaken DESC");
                    if (cursor != null) {
                        int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                        int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                        int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                        int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        int orientationC = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

                        // Albums and photos are added as rows are read, so an exception partway
                        // through still delivers the albums built so far.
                        while (cursor.moveToNext()) {
                            int imageId = cursor.getInt(idColumn);
                            int bucketId = cursor.getInt(bucketIdColumn);
                            String bucketName = cursor.getString(bucketNameColumn);
                            String imageName = cursor.getString(nameColumn);
                            // Size is kept as text, and rows with a missing or empty size string are
                            // skipped below.
                            String imageSize = cursor.getString(sizeColumn);
                            String path = cursor.getString(pathColumn);
                            long dateTaken = cursor.getLong(dateColumn);
                            int orientation = cursor.getInt(orientationC);
                            if (path != null && path.length() != 0 && imageSize != null && imageSize.length() != 0) {
                                PhotoEntry photoEntry = new PhotoEntry(bucketId, imageId, imageName, imageSize, dateTaken, path, orientation);
                                // Created lazily on the first valid row with bucket id 0, so a
                                // scan with no valid rows delivers an empty list rather than an
                                // empty "All Photos" album.
                                if (allPhotosAlbum == null) {
                                    allPhotosAlbum = new AlbumEntry(0, "All Photos", photoEntry);
                                    albumsSorted.add(0, allPhotosAlbum);
                                }
                                // The cover photo is also added to the photos list, since the
                                // constructor only records the cover.
                                allPhotosAlbum.addPhoto(photoEntry);

                                AlbumEntry albumEntry = albumsByBucketId.get(bucketId);
                                if (albumEntry == null) {
                                    albumEntry = new AlbumEntry(bucketId, bucketName, photoEntry);
                                    albumsByBucketId.put(bucketId, albumEntry);
                                    // The first album found in the camera folder is placed at the front
                                    if (cameraAlbumId == null && path.startsWith(cameraFolderPath)) {
                                        // Insertion at index 0 pushes "All Photos" to index 1; for
                                        // example, rows from bucket 5 in DCIM/Camera and then
                                        // bucket 9 in Pictures give [5, All Photos, 9].
                                        albumsSorted.add(0, albumEntry);
                                        cameraAlbumId = bucketId;
                                    } else {
                                        // Other albums follow in the order their newest photo
                                        // appears.
                                        albumsSorted.add(albumEntry);
                                    }
                                }
                                albumEntry.addPhoto(photoEntry);
                            }
                        }
                    }
                } catch (Exception error) {
                    // Failures are only logged; the partially built or empty list is still posted.
                    Log.e("GalleryControl", "cursor:" + error.toString());
                } finally {
                    // Closed in finally so the cursor is released whether reading finished or
                    // failed; a close error is logged so delivery still goes ahead.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception error) {
                            Log.e("GalleryControl", "cursor.close():" + error.toString());
                        }
                    }
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the runnable runs on the handler's thread, so
                        // the one registered at that moment receives the albums.
                        if (loadalbumphoto != null) {
                            loadalbumphoto.loadPhoto(albumsSorted);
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
     * A delay of 0 uses post, and any other value goes to postDelayed as milliseconds.
     */
    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0) {
            ApplicationMemoryCleaner.Companion.getApplicationHandler().post(runnable);
        } else {
            ApplicationMemoryCleaner.Companion.getApplicationHandler().postDelayed(runnable, delay);
        }
    }

    /**
     * Holds one image row; the bucket and image ids are package-private, while the other fields
     * are public.
     */
    public static class PhotoEntry {
        int bucketId;
        int imageId;
        public String imageName;
        public String imageSize;
        public long dateTaken;
        public String path;
        public int orientation;

        public PhotoEntry(int bucketId, int imageId, String imageName, String imageSize, long dateTaken, String path, int orientations) {
            this.bucketId = bucketId;
            this.imageId = imageId;
            this.imageName = imageName;
            this.imageSize = imageSize;
            this.dateTaken = dateTaken;
            this.path = path;
            this.orientation = orientations;
        }
    }

    /**
     * An album with its cover and photos in query order, newest first; the cover is the photo that
     * created the album.
     */
    public static class AlbumEntry {
        int bucketId;
        public String bucketName;
        public PhotoEntry coverPhoto;
        public ArrayList<PhotoEntry> photos = new ArrayList<>();

        public AlbumEntry(int bucketId, String bucketName, PhotoEntry coverPhoto) {
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.coverPhoto = coverPhoto;
        }

        void addPhoto(PhotoEntry entry) {
            photos.add(entry);
        }
    }

    public loadAlbumPhoto getLoadalbumphoto() {
        return loadalbumphoto;
    }

    /**
     * Writes the static listener, so every caller of this class shares whatever instance set it
     * last.
     */
    public void setLoadalbumphoto(loadAlbumPhoto loadalbumphoto) {
        PhoneMediaGalleryControl.loadalbumphoto = loadalbumphoto;
    }

    /**
     * Receives the ordered album list from one scan: the camera album if found, then "All Photos",
     * then the remaining buckets.
     */
    public interface loadAlbumPhoto {
        void loadPhoto(ArrayList<AlbumEntry> albumEntry);
    }

}

/*
 * Base for media types whose lists are scanned off the main thread. loadMedia runs the subclass's
 * scanMedia on an AsyncTask background thread, then passes the resulting list to the given
 * MediaLoader in onPostExecute, on the main thread.
 */
package com.evnelio.framework.memorycleaner.modal;

import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public abstract class Media<T extends Media> implements Serializable {


    private static final String[] projectionDocuments = new String[] {
            MediaStore.Files.FileColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.TITLE, MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATA,MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.ORIENTATION};

    public void loadMedia(@NonNull final MediaLoader<T> loader){

        // A new task is built on each call, since an AsyncTask instance can be executed only once.
        new AsyncTask<Void, Void, List<T>>() {
            @Override
            protected List<T> doInBackground(Void... params) {
                return Media.this.scanMedia();
            }

            @Override
            protected void onPostExecute(List<T> list) {
                super.onPostExecute(list);
                loader.onDataLoad(list);
            }
        }.execute();
    }
    /**
     * Called on the worker thread, so implementations must not touch views.
     */
    protected abstract List<T> scanMedia();


}

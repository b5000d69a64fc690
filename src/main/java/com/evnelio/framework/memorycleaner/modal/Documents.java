/*
 * Media subclass describing one document by id, bucket, name, path, date, orientation, MIME type
 * and size; its only constructor is private, so instances can be made only from inside this class.
 */
package com.evnelio.framework.memorycleaner.modal;

import java.util.List;

public class Documents extends Media<Documents> {

    private int documentId;
    private int bucketId;
    private String docName;
    private String path;
    private long dateTaken;
    private int orientation;
    private String mimeType;
    private long docSize;

    private Documents() {
    }

    @Override
    protected List<Documents> scanMedia() {
        return null;
    }
}

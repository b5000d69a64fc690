/*
 * Keeps a path, name and directory flag exactly as given at construction. The only computed member
 * asks java.io.File for a modification time.
 */
package com.evnelio.framework.memorycleaner.modal;

import android.content.Context;

import java.io.File;

/**
 * A file or folder by path. Fields are fixed at construction.
 */
public class FileDirItem {
    private String path;
    private String name;
    private boolean isDirectory;

    public FileDirItem(String path, String name, boolean isDirectory) {
        this.path = path;
        this.name = name;
        this.isDirectory = isDirectory;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    /**
     * Milliseconds since the epoch, read from the file system; 0 when the file does not exist.
     */
    public long getLastModified(Context context, String path) {
        // Uses the path argument rather than this item's path field, so callers pass the path on
        // each call.
        return new File(path).lastModified();
    }
}

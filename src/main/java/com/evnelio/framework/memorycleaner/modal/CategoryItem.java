/*
 * Holds a name, an int thumbnail and an int size that cannot change after construction; the
 * no-argument constructor leaves the name null and both numbers zero.
 */
package com.evnelio.framework.memorycleaner.modal;

public class CategoryItem {
    private String name;
    private int thumbnail;
    private int size;

    public CategoryItem() {
    }

    public CategoryItem(String name, int thumbnail, int size) {
        this.name = name;
        this.thumbnail = thumbnail;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public int getSize() {
        return size;
    }
}

/*
 * Single-method callback that receives the PhotoFilter the user picked.
 */
package com.evnelio.framework.memorycleaner.activity.photoeditor.filters;

import ja.burhanrashid52.photoeditor.PhotoFilter;

public interface FilterListener {
    void onFilterSelected(PhotoFilter photoFilter);
}

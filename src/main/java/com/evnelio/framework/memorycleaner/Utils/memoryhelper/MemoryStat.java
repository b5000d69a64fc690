/*
 * Snapshots device memory once, at construction, from ActivityManager; getters return total,
 * available and used bytes and never refresh.
 */
package com.evnelio.framework.memorycleaner.Utils.memoryhelper;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class MemoryStat {

    private long mFreeMemory;
    private long mUsedMemory;
    private long mTotalMemory;

    /**
     * MemoryInfo.totalMem requires API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public MemoryStat(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        mTotalMemory = mi.totalMem;
        mFreeMemory = mi.availMem;
        // Derived, e.g. 4,000,000,000 total minus 1,500,000,000 available gives 2,500,000,000
        // used.
        mUsedMemory = mi.totalMem - mi.availMem;
    }

    public long getTotalMemory(){
        return mTotalMemory;
    }

    public long getUsedMemory(){
        return mUsedMemory;
    }

    public long getFreeMemorySize(){
        return mFreeMemory;
    }




}

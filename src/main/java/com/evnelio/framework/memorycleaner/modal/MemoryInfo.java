/*
 * Takes one-time snapshots of total, available and used bytes for RAM and storage volumes, each
 * with a display title. getMemoryInfos returns RAM first, then up to two readable directories
 * under /storage/ other than the primary external storage, then the data directory, each measured
 * through StatFs. Both constructors are private, so instances come only from getMemoryInfos and
 * getRamMemoryInfo, and their figures never change after construction.
 */
package com.evnelio.framework.memorycleaner.modal;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zalnovex.filemanager.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MemoryInfo implements Serializable {

    private long availableMemorySize;
    private long totalMemorySize;
    private long usedMemorySize;
    private File file;
    private String title;

    /**
     * Measures the volume holding the given path; StatFs throws IllegalArgumentException when the
     * path cannot be statted, and that exception reaches the caller of getMemoryInfos.
     */
    private MemoryInfo(@NonNull File file, String title) {
        this.file = file;
        StatFs stat = new StatFs(file.getPath());
        long blockSize;
        long totalBlocks;
        long availableBlocks;
        // API 18 added the long-returning getters; older releases have only the int versions,
        // whose results are widened when stored in the long locals.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
            availableBlocks = stat.getAvailableBlocks();
        }
        this.title = title;
        // The products use long arithmetic, e.g. 2,000,000 available blocks of 4096 bytes give
        // 8,192,000,000 bytes, past the int range.
        this.availableMemorySize = availableBlocks * blockSize;
        this.totalMemorySize = totalBlocks * blockSize;
        // Available counts only blocks usable by ordinary apps, so blocks reserved for the system
        // end up in the used figure.
        this.usedMemorySize = totalMemorySize - availableMemorySize;
    }

    /**
     * RAM snapshot: the file field stays null, so getFile returns null for this entry.
     */
    private MemoryInfo(@NonNull ActivityManager.MemoryInfo memoryInfo, String title) {
        this.title = title;
        this.totalMemorySize = memoryInfo.totalMem;
        this.availableMemorySize = memoryInfo.availMem;
        this.usedMemorySize = memoryInfo.totalMem - memoryInfo.availMem;
    }

    /**
     * Before Lollipop the state is read for the primary external storage, whatever dir is passed;
     * the same split applies to externalMemoryRemovableOrNot.
     */
    private static boolean externalMemoryMounted(File dir) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return (Environment.getExternalStorageState(dir)).equals(Environment.MEDIA_MOUNTED);
        }
        return (Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED);
    }

    private static boolean externalMemoryRemovableOrNot(File dir) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return (Environment.isExternalStorageRemovable(dir));
        }
        return (Environment.isExternalStorageRemovable());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<MemoryInfo> getMemoryInfos(@NonNull Context context) {
        List<MemoryInfo> memoryInfos = new ArrayList<>();
        MemoryInfo ramMemoryInfo = getRamMemoryInfo(context);
        memoryInfos.add(ramMemoryInfo);

        ArrayList<File> list_usb_otg_paths = new ArrayList<>();
        String mMemoryPath = "/storage/";
        File root = new File(mMemoryPath);
        // listFiles returns null when /storage/ is missing or cannot be listed, in which case no
        // extra volumes are added.
        File list[] = root.listFiles();
        if (list != null) {
            for (File f : list) {
                // Skip the default (emulated) external storage; collect other readable volumes
                if (f.getAbsolutePath().equalsIgnoreCase(
                        Environment.getExternalStorageDirectory().getAbsolutePath())){
                }else{
                    // Only readable directories count; plain files and entries the app cannot read
                    // are skipped.
                    if(f.isDirectory() && f.canRead()){
                        String removableStoragePath = f.getPath();
                        Log.d("memoryInfo","removableStoragePath:"+removableStoragePath+"\nfile:"+f);
                        if(!StringUtils.isEmpty(removableStoragePath)){
                            list_usb_otg_paths.add(f);
                        }
                    }
                }
            }
        }

        // Titles depend on position in listFiles order, which is unsorted: with candidates [A, B,
        // C], A becomes external memory, B internal USB memory and C is dropped; a lone candidate
        // is external memory.
        if(list_usb_otg_paths.size() > 0 && list_usb_otg_paths.size() == 1){
            memoryInfos.add(new MemoryInfo(list_usb_otg_paths.get(0),context.getString(R.string.title_external_memory)));
        }else if(list_usb_otg_paths.size() > 1){
            memoryInfos.add(new MemoryInfo(list_usb_otg_paths.get(0),context.getString(R.string.title_external_memory)));
            memoryInfos.add(new MemoryInfo(list_usb_otg_paths.get(1),context.getString(R.string.title_internal_usb_memory)));
        }

        // A one-element array, so the loop handles only the data directory returned by
        // Environment.
        File[] fileDirs = new File[1];
        fileDirs[0] = Environment.getDataDirectory();
        for (File dir : fileDirs) {
            if (dir.exists()) {
                // The title is chosen by path prefix: /storage/ means internal USB, /data means
                // internal memory, and anything else external memory.
                if(dir.toString().startsWith("/storage/")){
                    Log.d("memoryInfo","usb storage");
                    memoryInfos.add( new MemoryInfo(dir,context.getString(R.string.title_internal_usb_memory)));
                }else if(dir.toString().startsWith("/data")){
                    Log.d("memoryInfo","internal memory");
                    memoryInfos.add(new MemoryInfo(dir, context.getString(R.string.title_internal_memory)));
                }else{
                    memoryInfos.add(new MemoryInfo(dir, context.getString(R.string.title_external_memory)));
                }
            }
        }
        return memoryInfos;
    }

    /**
     * Fills a fresh ActivityManager.MemoryInfo, so each call reflects RAM at that moment rather
     * than a cached value.
     */
    public static MemoryInfo getRamMemoryInfo(@NonNull Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return new MemoryInfo(memoryInfo, context.getString(R.string.title_ram_memory));
    }

    public long getAvailableMemorySize() {
        return availableMemorySize;
    }

    public long getTotalMemorySize() {
        return totalMemorySize;
    }

    public long getUsedMemorySize() {
        return usedMemorySize;
    }

    public File getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }
}

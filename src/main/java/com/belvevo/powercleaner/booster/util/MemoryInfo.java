/*
 * Reads the system's RAM figures in bytes, and each getter takes its own fresh snapshot from the
 * ActivityManager.
 */
package com.belvevo.powercleaner.booster.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * RAM figures in bytes, as the system's ActivityManager reports them.
 */
public class MemoryInfo {

    private static ActivityManager.MemoryInfo read(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place, so total and available memory read in
        // separate calls come from separate snapshots.
        activityManager.getMemoryInfo(info);
        return info;
    }

    public static long getTotalMemory(Context context) {
        return read(context).totalMem;
    }

    public static long getAvailableMemory(Context context) {
        return read(context).availMem;
    }
}

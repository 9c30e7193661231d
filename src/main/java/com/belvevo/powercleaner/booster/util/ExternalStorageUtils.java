/*
 * Adds up the total capacity of every external storage root that FileUtils reports, but only while
 * primary external storage is mounted.
 */
package com.belvevo.powercleaner.booster.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class ExternalStorageUtils {
    public static long getExternalStorageTotal(Context context) {
        long total = 0;

        if (isExternalStorageMounted()) {
            try {
                String[] storagePaths = FileUtils.getExternalStorageDirs(context);
                for (String storagePath : storagePaths) {
                    File path = new File(storagePath);
                    StatFs statFs = new StatFs(path.getPath());
                    long blockSize = statFs.getBlockSize();
                    long totalBlocks = statFs.getBlockCount();
                    // Each root adds block size times block count; e.g. 4096-byte blocks ×
                    // 1,000,000 blocks add 4,096,000,000 bytes.
                    total += blockSize * totalBlocks;
                }
            } catch (Exception ignored) {
                // Any failure, such as a path StatFs cannot read, drops the partial sum and
                // returns 0.
                return 0;
            }
        }
        return total;
    }

    public static boolean isExternalStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        return  (externalStorageState.equals(Environment.MEDIA_MOUNTED));
    }
}

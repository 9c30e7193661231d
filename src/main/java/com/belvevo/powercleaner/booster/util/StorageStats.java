/*
 * Reads the total and available bytes of the data partition and of removable external storage with
 * StatFs, and formats byte counts in binary units for display. Each figure is block size times a
 * block count.
 */
package com.belvevo.powercleaner.booster.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.belvevo.powercleaner.booster.model.StorageInfo;

import java.io.File;

public class StorageStats {
	public static StorageInfo getExternalStorageStats() {
		StorageInfo stats = new StorageInfo();
    	// Stats are given only for removable, mounted external storage; otherwise, or if StatFs
    	// rejects the path, the result is null.
    	if(Environment.isExternalStorageRemovable() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = null;
            try {
                stat = new StatFs(path.getPath());
                long blockCount = stat.getBlockCount();
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                stat.getFreeBlocks();
                // Total counts all blocks, available counts only the blocks apps may use; e.g.
                // 4096 × 250,000 blocks is 1,024,000,000 bytes.
                stats.totalBytes = blockCount * blockSize;
                stats.availableBytes = availableBlocks * blockSize;
                return stats;
            }
            catch (IllegalArgumentException e) {
            }
        }
        return null;
	}
	
	public static StorageInfo getInternalStorageStats(Context context) {
		// Reads the partition that holds app data; this method always returns a new object, never
		// null.
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long numberOfBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
		StorageInfo stats = new StorageInfo();
		stats.totalBytes = blockSize * numberOfBlocks;
		stats.availableBytes = blockSize * availableBlocks;
		return stats;
	}

    public static String formatBytes(long bytes) {
        long gbDelimiterBytes = 1024L * 1024L * 1024L;
        long mbDelimiterBytes = 1024L * 1024L;
        long kbDelimiterBytes = 1024L;

        // Uses binary units, e.g. 1,610,612,736 bytes is 1.5 GB and prints "1.5 GB".
        if (bytes >= gbDelimiterBytes) {
            float gbValue = (float)bytes / gbDelimiterBytes;
            // String.format uses the default locale, so the decimal mark may be a comma.
            return String.format("%.1f GB", gbValue);
        } else if (bytes >= mbDelimiterBytes) {
            float mbValue = (float)bytes / mbDelimiterBytes;
            // Above 100 the decimal is dropped: 150.4 MB prints "150 MB", but 99.5 MB prints "99.5
            // MB".
            if (mbValue > 100.0f) {
                return String.format("%.0f MB", mbValue);
            } else {
                return String.format("%.1f MB", mbValue);
            }
        } else if (bytes >= kbDelimiterBytes) {
            float kbValue = (float)bytes / kbDelimiterBytes;
            if (kbValue > 100.0f) {
                return String.format("%.0f KB", kbValue);
            } else {
                return String.format("%.1f KB", kbValue);
            }
        }

        // Under 1 KB the raw count is printed, e.g. "512 B".
        return String.format("%d B", bytes);
    }
}

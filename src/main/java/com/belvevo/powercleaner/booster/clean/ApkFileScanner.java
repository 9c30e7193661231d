/*
 * Scans lazily: the first call to either getter walks the whole external storage tree once, and
 * after that both getters return the same two lists without scanning again.
 */
package com.belvevo.powercleaner.booster.clean;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Walks the primary external storage once and collects the APK files and the empty folders on it.
 */
public class ApkFileScanner {
    private ArrayList<File> apkFiles;
    private ArrayList<File> emptyFolders;

    public ApkFileScanner(Context context) {
    }

    public ArrayList<File> getApkFiles() {
        scan();
        return apkFiles;
    }

    public ArrayList<File> getEmptyFolders() {
        scan();
        return emptyFolders;
    }

    private void scan() {
        if (apkFiles != null) return;
        apkFiles = new ArrayList<>();
        emptyFolders = new ArrayList<>();
        File[] children = Environment.getExternalStorageDirectory().listFiles();
        // listFiles returns null for an unreadable or missing root; both lists then stay empty.
        if (children == null) return;
        for (File child : children) {
            walk(child);
        }
    }

    private void walk(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) return;
            // A folder counts only when it has no entries at all, so one that holds just an empty
            // folder does not; the storage root itself is never added.
            if (children.length == 0) {
                emptyFolders.add(file);
            }
            for (File child : children) {
                walk(child);
            }
        } else if (file.getName().toLowerCase().endsWith(".apk")) {
            apkFiles.add(file);
        }
    }
}

/*
 * Holds the APK files and empty folders handed in by the starting intent, and lets a bound client
 * either scan storage for them or delete the stored ones. A client binds through LocalBinder to
 * reach the instance, sets a listener, then calls startScan or startClean. Each call runs an
 * AsyncTask that does the file work off the main thread and reports start, per-item progress and
 * completion to the listener on the main thread, with counts and sizes passed as strings. The
 * scanning and cleaning flags are raised when a task starts and cleared after its done callback.
 */
package com.belvevo.powercleaner.booster.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.clean.ApkFileScanner;
import com.belvevo.powercleaner.booster.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanerApkService extends Service {
    /**
     * Set in startScan before the task runs and cleared in onScanFinished; isScanning only reads
     * it.
     */
    private boolean scanning = false;
    private ScanListener scanListener;
    private CleanListener cleanListener;
    private boolean cleaning = false;
    /**
     * Byte total of the APK files found by the latest scan, reset at the start of each scan's
     * background work and written on the worker thread.
     */
    private long totalSize = 0;
    /**
     * Set only from the onStartCommand extras; these stay null until the service is started, and
     * the clean task then deletes nothing.
     */
    private ArrayList<AppScanItem> apkFiles;
    private ArrayList<AppScanItem> emptyFolders;
    /**
     * Sent as the fourth value of the first scan update; nothing here reassigns it.
     */
    private String progressLabel = "";

    /**
     * One binder per instance, so every bind returns the same object and getService yields this
     * service.
     */
    private LocalBinder binder = new LocalBinder();

    public CleanerApkService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra gives null, which the clean task skips; a null intent makes the call
        // throw, and the catch leaves an empty list.
        try {
            apkFiles = (ArrayList<AppScanItem>) intent.getSerializableExtra("clean_apk_files");

        } catch (NullPointerException exception) {
            exception.printStackTrace();
            apkFiles = new ArrayList<>();
        }
        try {
            emptyFolders = (ArrayList<AppScanItem>) intent.getSerializableExtra("clean_empty_folders");
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            emptyFolders = new ArrayList<>();
        }
        // The system will not recreate the service after killing it, so the lists are not
        // restored.
        return START_NOT_STICKY;
    }

    /**
     * AsyncTask.execute must be called on the main thread, so both start methods must be too.
     */
    public void startScan() {
        scanning = true;
        new ScanApkTask().execute();
    }

    public void setCleanListener(CleanListener listener) {
        this.cleanListener = listener;
    }

    public void setScanListener(ScanListener listener) {
        this.scanListener = listener;
    }

    public void startClean() {
        cleaning = true;
        new CleanFileTask().execute();
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isCleaning() {
        return cleaning;
    }


    /**
     * cleanedCount runs across both lists, so after two APKs and one folder are deleted, the
     * folder is reported with count "3".
     */
    private class CleanFileTask extends AsyncTask<Void, String, Boolean> {
        int cleanedCount = 0;

        @Override
        protected void onPreExecute() {
            if (cleanListener != null) {
                cleanListener.onCleanStart(CleanerApkService.this);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                // AppScanItem.getPackageName() holds the absolute file path here, since scan items
                // are built from getAbsolutePath(). A null apkFiles (no extra) is skipped, like a
                // null emptyFolders.
                if (apkFiles != null) {
                    for (AppScanItem info : apkFiles) {
                        if (FileUtils.deleteFile(new File(info.getPackageName()), getApplicationContext())) {
                            // The progress triple is path, running count, and a type code: "3" for APK
                            // files, "2" for empty folders, matching the type passed to AppScanItem
                            // during scan. The count only advances on a successful delete, so failed
                            // files are never reported.
                            publishProgress(info.getPackageName(), ++cleanedCount + "", "3");
                        }
                    }
                }
                if (emptyFolders != null) {
                    for (AppScanItem info : emptyFolders) {
                        if (FileUtils.deleteFile(new File(info.getPackageName()), getApplicationContext())) {
                            publishProgress(info.getPackageName(), ++cleanedCount + "", "2");
                        }
                    }
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Returns true whether deletes failed or an exception was caught, so onCleanDone
            // always receives true.
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (cleanListener != null) {
                cleanListener.onCleanItem(CleanerApkService.this, values[0], values[1], values[2]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onCleanFinished(result);
        }

        protected void onCleanFinished(Boolean result) {
            if (cleanListener != null) {
                cleanListener.onCleanDone(CleanerApkService.this, result);
            }
            // Cleared after the listener runs, so isCleaning called inside onCleanDone still
            // returns true.
            cleaning = false;
        }
    }


    /**
     * folderItems is filled during the background work and handed to onScanDone alongside the
     * returned APK items.
     */
    private class ScanApkTask extends AsyncTask<Void, String, List<AppScanItem>> {
        private ArrayList<AppScanItem> folderItems = new ArrayList<>();
        private int processedCount = 0;

        // run on UI thread
        @Override
        protected void onPreExecute() {
            if (scanListener != null) {
                scanListener.onScanStart(CleanerApkService.this);
            }
        }

        @Override
        protected List<AppScanItem> doInBackground(Void... params) {
            totalSize = 0;
            List<AppScanItem> infos = new ArrayList<AppScanItem>();
            try {
                ApkFileScanner scanner = new ApkFileScanner(getApplicationContext());
                ArrayList<File> files = scanner.getApkFiles();
                ArrayList<File> fileFolders = scanner.getEmptyFolders();
                // Every update reports processed APK files against the APK file count.
                publishProgress("0", "" + (files.size()), "" + (int) totalSize, progressLabel);
                for (File folder : fileFolders) {
                    // Folder items carry only the path, with no size, label or type.
                    folderItems.add(new AppScanItem(folder.getAbsolutePath()));
                }
                for (File file : files) {
                    totalSize += file.length();
                    // With three APK files and a second file of 2048 bytes, this sends "2", "3",
                    // "2048" and the file path.
                    publishProgress("" + (++processedCount), "" + files.size(), "" + (int) file.length(), file.getAbsolutePath());
                    String label = FileUtils.getAppLabel(getApplicationContext(), file.getAbsolutePath());
                    AppScanItem info = new AppScanItem(file.getAbsolutePath(), file.length(), label, 3);
                    // Each APK item gets type 3, the same code the clean task reports for APK
                    // deletions.
                    info.setAdvice("Optional");
                    infos.add(info);
                }
                Log.d("CleanerApkService", "register service advanced boost");
                // If an exception is thrown partway, the return below hands back the items
                // gathered so far, and folderItems may also be partial.
                return new ArrayList<>(infos);

            } catch (NullPointerException e) {
            }
            return new ArrayList<AppScanItem>(infos);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (scanListener != null) {
                scanListener.onScanItem(CleanerApkService.this, values[0], values[1], values[2], values[3]);
            }
        }

        @Override
        protected void onPostExecute(List<AppScanItem> infos) {
            onScanFinished(infos);
        }

        protected void onScanFinished(List<AppScanItem> infos) {
            if (scanListener != null) {
                scanListener.onScanDone(CleanerApkService.this, infos, folderItems);
            }
            // Cleared after the listener runs, so isScanning inside onScanDone still returns true.
            scanning = false;
        }
    }

    /**
     * Lets a client in the same process call the service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public CleanerApkService getService() {
            return CleanerApkService.this;
        }
    }

    /**
     * Callbacks run on the main thread; in onScanItem the packageName argument receives the
     * absolute file path.
     */
    public interface ScanListener {
        void onScanStart(Context context);

        void onScanItem(Context context, String scanned, String total, String fileSize,
                        String packageName);

        void onScanDone(Context context, List<AppScanItem> files, ArrayList<AppScanItem> emptyFolder);

    }

    /**
     * onCleanItem receives the deleted path, the running success count and the type code, all as
     * strings.
     */
    public interface CleanListener {
        void onCleanStart(Context context);

        void onCleanItem(Context context, String packageName, String done, String type);

        void onCleanDone(Context context, boolean success);
    }
}

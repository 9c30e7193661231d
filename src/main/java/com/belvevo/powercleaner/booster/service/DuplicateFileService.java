/*
 * Finds files with identical MD5 hashes under the primary external storage and one further storage
 * root, and deletes a chosen list of paths. startScan launches DuplicateScanTask, which hashes
 * each file that FileScanUtils.findDuplicateFiles returns under the roots, descending into
 * returned directories, and keeps hash groups holding more than one path. Each such group is then
 * split by the key AppUtils.getSimpleClassName gives for the path, and subgroups of two or more
 * become the CleanFileGroup results. The deletion list arrives through the intent in
 * onStartCommand, so it must be delivered before startClean runs DuplicateCleanTask. Clients bind
 * through LocalBinder to call these methods and set the callbacks, which run on the main thread.
 */
package com.belvevo.powercleaner.booster.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.belvevo.powercleaner.booster.clean.FileScanUtils;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.object.CleanFileGroup;
import com.belvevo.powercleaner.booster.util.AppUtils;
import com.belvevo.powercleaner.booster.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Service which searches external storage for duplicate files and deletes selected ones.
 */
public class DuplicateFileService extends Service {
    private String logTag = "DuplicateFileService";
    private DuplicateScanCallback scanCallback;
    private DuplicateCleanCallback cleanCallback;
    private boolean isScanning = false;
    private boolean isCleaning = false;
    private LocalBinder binder = new LocalBinder();
    /**
     * In every AppScanItem used here, the package name field holds an absolute file path.
     */
    private ArrayList<AppScanItem> selectedFiles;
    HashMap<String, ArrayList<String>> duplicateGroups;

    public void startScan() {
        duplicateGroups = new HashMap<>();
        isScanning = true;
        new DuplicateScanTask().execute();
    }

    public void setCleanCallback(DuplicateCleanCallback callback) {
        cleanCallback = callback;
    }

    public void setScanCallback(DuplicateScanCallback callback) {
        scanCallback = callback;
    }

    /**
     * Maps each MD5 hash to the absolute paths with that content, adding to whatever the map
     * already holds; for example a.jpg and b.jpg with equal bytes end up as two paths under one
     * key. Directories in the returned list are handled by recursing with them as the only root.
     */
    public void groupFilesByHash(HashMap<String, ArrayList<String>> duplicateGroups, File[] paths){
        ArrayList<File> allFiles = FileScanUtils.findDuplicateFiles(paths);
        for(File file: allFiles){
            if (file.isDirectory()) {
                groupFilesByHash(duplicateGroups, new File[]{file});
            } else {
                String md5 = FileScanUtils.computeMd5(file);

                ArrayList<String> duplicatePaths = duplicateGroups.get(md5);
                if (duplicatePaths == null) {
                    // this is the first time we've seen this MD5 hash, create a new list
                    duplicatePaths = new ArrayList<>();
                    duplicateGroups.put(md5, duplicatePaths);
                }

                duplicatePaths.add(file.getAbsolutePath());
            }
        }
    }
    /**
     * Uses selectedFiles from onStartCommand; isCleaning stays true until onPostExecute.
     */
    public void startClean(){
        isCleaning = true;
        new DuplicateCleanTask().execute();
    }

    public boolean isScanning() {
        return isScanning;
    }

    public boolean isCleaning() {
        return isCleaning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "on destroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "start service");
        try {
            // Later used by DuplicateCleanTask as the deletion list; each item's package name
            // holds a file path.
            selectedFiles = (ArrayList<AppScanItem>) intent.getSerializableExtra("clean_app_duplicates");
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            // A null intent leaves an empty list, so a later clean deletes nothing and still
            // reports true.
            selectedFiles = new ArrayList<>();
        }
        return START_NOT_STICKY;
    }

    private class DuplicateScanTask extends AsyncTask<Void, String, ArrayList<CleanFileGroup>> {

        @Override
        protected void onPreExecute() {
            if (scanCallback != null) {
                scanCallback.onDuplicateScanStart(DuplicateFileService.this);
            }
        }

        @Override
        protected ArrayList<CleanFileGroup> doInBackground(Void... arg0) {
            ArrayList<CleanFileGroup> duplicates = new ArrayList<>();
            ArrayList<CleanFileGroup> grouped = new ArrayList<>();
            // The second slot defaults to the empty string, which scanPaths treats as having no
            // second root.
            String[] extDirs = {Environment.getExternalStorageDirectory().getAbsolutePath(), ""};
            try {
                extDirs[1] = FileUtils.getExternalStorageDirs(getApplicationContext())[0];
            }catch(Exception e){
                // When the second root cannot be found, the scan still covers the primary storage.
                e.printStackTrace();
                extDirs[1] = "";
            }

            scanPaths(extDirs, duplicates);

            SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy HH:mm");
            sdf.setTimeZone(TimeZone.getDefault());
            for(int i=0; i< duplicates.size(); i++){
                HashMap<String, ArrayList<AppScanItem>> extGroups = new HashMap<>();
                // Paths come from the package name field of the hash group's items.
                for(AppScanItem appScan: duplicates.get(i).getAppScans()){
                    File f = new File(appScan.getPackageName());
                    String extension = AppUtils.getSimpleClassName(appScan.getPackageName());
                    // Paths for which the key is null are left out of every subgroup.
                    if (extension==null){
                        continue;
                    }
                    ArrayList<AppScanItem> items =extGroups.get(extension);
                    if (items==null) {
                        items = new ArrayList<>();
                        extGroups.put(extension,items);
                    }
                    items.add(new AppScanItem(f.getName(), appScan.getPackageName(), f.lastModified()));
                }
                for(ArrayList<AppScanItem> ext: extGroups.values()){
                    // Only subgroups of two or more are reported: three same-hash paths where two
                    // give key X and one gives key Y yield just the X pair.
                    if (ext.size()>1) {
                        CleanFileGroup extGroup = new CleanFileGroup();
                        extGroup.setCleanState(CleanFileGroup.CLEAN_TEMP);
                        extGroup.setAppScans(ext);
                        // One file's length, taken as the size of each copy in the subgroup.
                        extGroup.setFilesSize(new File(ext.get(0).getPackageName()).length());
                        grouped.add(extGroup);
                    }
                }
            }
            return grouped;
        }

        @Override
        protected void onPostExecute(ArrayList<CleanFileGroup> result) {
            if (scanCallback != null) {
                scanCallback.onDuplicateScanFinished(DuplicateFileService.this, result);
            }
            // Cleared once the scan is done, so isScanning reports true for the whole scan.
            isScanning = false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (scanCallback != null) {
                scanCallback.onDuplicateScanProgress(DuplicateFileService.this, values[0]);
            }
        }


        /**
         * Expects a two-element array; an empty second entry means only paths[0] is searched.
         */
        public void scanPaths(String[] paths, ArrayList<CleanFileGroup> foundDuplicateFilesGroups) {
            Log.d(logTag, "Searching " + paths[0] + " " +paths[1]);
            File[] foundFiles;
            if (paths[1].equals("")) {
                foundFiles = new File[] {new File(paths[0])};
            } else {
                foundFiles = new File[]{new File(paths[0]), new File(paths[1])};
            }
            HashMap<String, ArrayList<String>> duplicateGroups = new HashMap<>();

            groupFilesByHash(duplicateGroups, foundFiles);
            for (ArrayList<String> groupPaths : duplicateGroups.values()) {
                // A hash with a single path is a unique file and is not reported.
                if (groupPaths.size() > 1) {
                    CleanFileGroup current = new CleanFileGroup();

                    ArrayList<AppScanItem> appScans = new ArrayList<>();

                    for  (String path: groupPaths) {
                        File file = new File(path);
                        appScans.add(new AppScanItem(file.getName(), path,file.lastModified()));
                    }
                    current.setAppScans(appScans);
                    //We assume that each of these files is the same size, to whatever degree of certainty the MD5 provides
                    //So we take the size from the first to determine how much space could be saved by deleting others.
                    File firstFile = new File(appScans.get(0).getPackageName());
                    current.setFilesSize(firstFile.length());
                    foundDuplicateFilesGroups.add(current);
                }
            }
        }
    }

    private class DuplicateCleanTask extends AsyncTask<Void, String, Boolean> {
        /**
         * Counts every item tried, including failed deletions, so progress can skip numbers: if
         * the second of three fails, progress reports 1 and then 3.
         */
        int checkedCount = 0;

        @Override
        protected void onPreExecute() {
            if (cleanCallback != null) {
                cleanCallback.onDuplicateCleanStart(DuplicateFileService.this);
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // A null selection throws on entering the loop and is caught, and the task reports
                // false.
                for (AppScanItem selectedFile : selectedFiles) {
                    checkedCount++;
                    // Only successful deletions are published as progress.
                    final boolean success = FileUtils.deleteFile(new File(selectedFile.getPackageName()), getApplicationContext());

                    if (success)
                        publishProgress("" + selectedFile.getPackageName(), "" + checkedCount);
                }
            }catch (NullPointerException npe){
                npe.printStackTrace();
                return false;
            }
            // Reports true once the selection was gone through, whether or not deletions succeeded.
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (cleanCallback != null) {
                // values[0] is the deleted path and values[1] the count of items tried so far.
                cleanCallback.onDuplicateCleanProgress(DuplicateFileService.this, values[0], values[1]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (cleanCallback != null) {
                cleanCallback.onDuplicateCleanFinished(DuplicateFileService.this, result);
            }

            // Cleared after the finish callback has run.
            isCleaning = false;
        }
    }

    /**
     * Callbacks for a duplicate file scan.
     */
    public interface DuplicateScanCallback {
        /**
         * Methods run on the main thread from DuplicateScanTask's lifecycle callbacks.
         */
        public void onDuplicateScanStart(Context context);

        public void onDuplicateScanProgress(Context context, String currentDir);

        public void onDuplicateScanFinished(Context context, ArrayList<CleanFileGroup> duplicates);
    }

    /**
     * Receives deletion events on the main thread; success is false only when the selection was
     * null.
     */
    public interface DuplicateCleanCallback {
        public void onDuplicateCleanStart(Context context);

        public void onDuplicateCleanProgress(Context context, String currentDuplicate, String checkedCount);

        public void onDuplicateCleanFinished(Context context, boolean success);
    }

    public class LocalBinder extends Binder {
        /**
         * Hands bound clients in the same process the service instance itself, so they call its
         * methods directly.
         */
        public DuplicateFileService getService() {
            return DuplicateFileService.this;
        }
    }
}

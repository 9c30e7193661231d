/*
 * The scan crosses three threads in a fixed order. Binding CleanerApkService through the
 * Application context gives onServiceConnected, which attaches this activity as listener and
 * starts a scan unless one is already running. The service reports each item (shown as the package
 * name) and then onScanDone with the APK files and empty folders. That hands both lists to
 * CacheScanTask, which reads every installed app's cache size off the main thread. onPostExecute
 * packs the three groups as extras, opens the choose screen and finishes. onDestroy detaches the
 * listener and unbinds with the same Application context used for binding.
 */
package com.belvevo.powercleaner.booster.activity;

import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.object.CleanKindGroup;
import com.belvevo.powercleaner.booster.service.CleanerApkService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The junk scan: CleanerApkService finds the APK files and empty folders on the storage, then the
 * apps' cache sizes are read from the platform's storage stats. The three groups (app caches,
 * APK files, empty folders) are handed to ScanningJunkFileActivity, where the user chooses what
 * to clean.
 */
public class JunkFileActivity extends AppCompatActivity implements CleanerApkService.ScanListener {

    /**
     * Null until the connection completes and again after the service disconnects; onDestroy
     * checks for this.
     */
    private CleanerApkService apkService;
    /**
     * Holds bindService's result, so unbindService is only called for a binding that succeeded;
     * unbinding an unbound connection throws.
     */
    private boolean bound = false;
    private TextView scanningText;

    private ServiceConnection apkConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            apkService = ((CleanerApkService.LocalBinder) iBinder).getService();
            apkService.setScanListener(JunkFileActivity.this);
            // When the service is already scanning, for example after this screen was recreated,
            // only the listener is switched and the running scan's results come here.
            if (!apkService.isScanning()) {
                apkService.startScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            apkService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_file);
        scanningText = (TextView) findViewById(R.id.txt_scanning_junk);
        // Bound through the Application rather than the activity, so the unbind in onDestroy has
        // to use getApplication() as well.
        bound = getApplication().bindService(new Intent(this, CleanerApkService.class), apkConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onScanStart(Context context) {
    }

    @Override
    public void onScanItem(Context context, String scanned, String total, String fileSize, String packageName) {
        // Only the package-name argument is shown; the counts and file size are ignored on this
        // screen.
        scanningText.setText(packageName);
    }

    @Override
    public void onScanDone(Context context, List<AppScanItem> files, ArrayList<AppScanItem> emptyFolder) {
        // Copied into an ArrayList because CacheScanTask and CleanKindGroup take ArrayList, while
        // the listener delivers a plain List.
        new CacheScanTask(new ArrayList<>(files), emptyFolder).execute();
    }

    @Override
    protected void onDestroy() {
        // Cleared first so a scan still running in the service does not call back into this
        // destroyed activity.
        if (apkService != null) {
            apkService.setScanListener(null);
        }
        if (bound) {
            getApplication().unbindService(apkConnection);
            bound = false;
        }
        super.onDestroy();
    }

    /**
     * Reads the cache size of every installed app and opens the choose screen with the three groups.
     */
    private class CacheScanTask extends AsyncTask<Void, String, ArrayList<AppScanItem>> {
        private ArrayList<AppScanItem> apkItems;
        private ArrayList<AppScanItem> emptyFolders;

        CacheScanTask(ArrayList<AppScanItem> apkItems, ArrayList<AppScanItem> emptyFolders) {
            this.apkItems = apkItems;
            this.emptyFolders = emptyFolders;
        }

        @Override
        protected ArrayList<AppScanItem> doInBackground(Void... voids) {
            ArrayList<AppScanItem> cacheItems = new ArrayList<>();
            PackageManager pm = getPackageManager();
            // Unlike the app manager, system apps are included here, because any app can have a
            // cache to clean.
            for (ApplicationInfo app : pm.getInstalledApplications(0)) {
                // Published before the size query, so the label shows the package being measured,
                // which may take up to a second on older systems.
                publishProgress(app.packageName);
                long cacheSize = getCacheSize(app);
                // Apps with no cache, and apps whose size could not be read (getCacheSize returns
                // 0), are left out of the group.
                if (cacheSize > 0) {
                    cacheItems.add(new AppScanItem(app.packageName, cacheSize, app.loadLabel(pm).toString(), 0));
                }
            }
            return cacheItems;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            scanningText.setText(values[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<AppScanItem> cacheItems) {
            Intent intent = new Intent(JunkFileActivity.this, ScanningJunkFileActivity.class);
            // Each group carries its summed size, e.g. caches of 3 MB and 2 MB give 5 MB. Empty
            // folders are passed with 0 since they free no bytes. The extra keys must match what
            // ScanningJunkFileActivity reads.
            intent.putExtra("clean_app_cache", new CleanKindGroup(sumSize(cacheItems), true, cacheItems, CleanKindGroup.CACHE_APP_CLEAN));
            intent.putExtra("clean_apk_files", new CleanKindGroup(sumSize(apkItems), true, apkItems, CleanKindGroup.APK_APP_CLEAN));
            intent.putExtra("clean_empty_folders", new CleanKindGroup(0L, true, emptyFolders, CleanKindGroup.EMPTY_FOLDER_CLEAN));
            startActivity(intent);
            // Finished so that going back from the choose screen does not return to a completed
            // scan.
            finish();
        }
    }

    /**
     * Adds every item's clean size: items of 1000, 2500 and 0 bytes give 3500.
     */
    private static long sumSize(ArrayList<AppScanItem> items) {
        long size = 0;
        for (AppScanItem item : items) {
            size += item.getCleanSize();
        }
        return size;
    }

    /**
     * From Android O the storage stats service answers (with usage access granted); before it the
     * package manager's size query, which answers on a binder thread.
     */
    private long getCacheSize(ApplicationInfo app) {
        // This path queries only the default storage volume (UUID_DEFAULT), and any failure,
        // including missing usage access, counts as no cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                StorageStatsManager statsManager = (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
                return statsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, app.packageName,
                        Process.myUserHandle()).getCacheBytes();
            } catch (Exception e) {
                return 0;
            }
        }
        // One-element array so the binder callback can store a value, and a latch so this worker
        // thread can wait for it.
        final long[] cacheSize = {0};
        final CountDownLatch done = new CountDownLatch(1);
        try {
            getPackageManager().getPackageSizeInfo(app.packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    if (succeeded) {
                        // Internal plus external cache: 2 MB and 1 MB give 3 MB. On failure the
                        // value stays 0, but the latch is still released.
                        cacheSize[0] = stats.cacheSize + stats.externalCacheSize;
                    }
                    done.countDown();
                }
            });
            // Waits at most one second and ignores whether the wait timed out. A late answer
            // leaves 0, and the app is then dropped as having no cache.
            done.await(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            return 0;
        }
        return cacheSize[0];
    }
}

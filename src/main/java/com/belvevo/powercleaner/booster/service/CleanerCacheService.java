/*
 * A client binds to reach the service object through CacheBinder, sets its listener and calls
 * startClean. The app list and the clean-all flag arrive through onStartCommand, so the start
 * intent must be delivered before startClean runs the task. The task reports a start, then one
 * progress call per counted app with the running count, then a finish, all on the main thread.
 */
package com.belvevo.powercleaner.booster.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.belvevo.powercleaner.booster.object.AppScanItem;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Bound and started service that clears the caches of the apps handed to it in "clean_app_cache",
 * reporting to its CacheCleanListener on the main thread. The package manager's cache calls are
 * hidden platform calls and are reached by reflection: with "clean_all_app_cache" set it asks the
 * platform to free all app caches (freeStorageAndNotify, needs CLEAR_APP_CACHE), otherwise it
 * clears each selected app's cache (deleteApplicationCacheFiles, needs DELETE_CACHE_FILES, which
 * only system apps hold; a refused call is logged and that app is not counted).
 */
public class CleanerCacheService extends Service {
    private CacheCleanListener cleanListener;
    private CacheCleanCallback cleanCallback;
    /**
     * Set in startClean and cleared in onPostExecute, so isCleaning is true while a task runs.
     */
    private boolean cleaning = false;
    private ArrayList<AppScanItem> selectedApps = new ArrayList<>();
    private boolean cleanAllApps = false;

    private CacheBinder binder = new CacheBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent throws here, which leaves an empty app list.
            selectedApps = (ArrayList<AppScanItem>) intent.getSerializableExtra("clean_app_cache");
            cleanAllApps = intent.getBooleanExtra("clean_all_app_cache", false);
        } catch (NullPointerException e) {
            e.printStackTrace();
            selectedApps = new ArrayList<>();
        }
        return START_NOT_STICKY;
    }

    public void setCleanListener(CacheCleanListener listener) {
        this.cleanListener = listener;
    }

    public void setCleanCallback(CacheCleanCallback callback) {
        this.cleanCallback = callback;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public void startClean() {
        cleaning = true;
        // The task reads selectedApps and cleanAllApps when it runs.
        new CleanCacheTask().execute();
    }

    private class CleanCacheTask extends AsyncTask<Void, String, Boolean> {
        private int cleanedCount = 0;

        @Override
        protected void onPreExecute() {
            if (cleanListener != null) {
                cleanListener.onCleanStart(CleanerCacheService.this);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            PackageManager packageManager = getPackageManager();
            Class<?> observerClass;
            try {
                // The observer interface is needed only to look up the hidden methods by their
                // parameter types. If the platform lacks it, the task ends as failed without
                // touching any app.
                observerClass = Class.forName("android.content.pm.IPackageDataObserver");
            } catch (ClassNotFoundException e) {
                return false;
            }
            if (cleanAllApps) {
                try {
                    Method freeStorage = packageManager.getClass().getMethod("freeStorageAndNotify",
                            long.class, observerClass);
                    // Long.MAX_VALUE asks the platform to free as much as it can, and a null
                    // observer means no completion callback. Success here means only that the call
                    // returned without an exception.
                    freeStorage.invoke(packageManager, Long.MAX_VALUE, null);
                    // The platform call covers all apps, so each selected app is reported with a
                    // rising count: three apps give counts 1, 2 and 3.
                    for (AppScanItem app : selectedApps) {
                        publishProgress(app.getPackageName(), "" + (++cleanedCount));
                    }
                    return true;
                } catch (Exception e) {
                    Log.e("CleanerCacheService", "free storage refused: " + e);
                }
            }
            // Also reached when the clean-all call was refused, which falls back to one call per
            // app.
            for (AppScanItem app : selectedApps) {
                try {
                    Method deleteCache = packageManager.getClass().getMethod("deleteApplicationCacheFiles",
                            String.class, observerClass);
                    deleteCache.invoke(packageManager, app.getPackageName(), null);
                    publishProgress(app.getPackageName(), "" + (++cleanedCount));
                } catch (Exception e) {
                    Log.e("CleanerCacheService", "cache of " + app.getPackageName() + " not cleared: " + e);
                }
            }
            // Succeeds only when every app was counted: three apps with one refused give a count
            // of 2 and false, and an empty list gives true.
            return cleanedCount == selectedApps.size();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (cleanListener != null) {
                // values holds the package name and the running count as text, in the order
                // publishProgress received them.
                cleanListener.onItemCleaned(CleanerCacheService.this, values[0], values[1]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (cleanListener != null) {
                cleanListener.onCacheCleanFinished(CleanerCacheService.this, result);
            }
            cleaning = false;
        }
    }

    public class CacheBinder extends Binder {
        public CleanerCacheService getService() {
            return CleanerCacheService.this;
        }
    }

    public interface CacheCleanListener {
        void onCleanStart(Context context);

        void onItemCleaned(Context context, String packageName, String cleanedCount);

        void onCacheCleanFinished(Context context, boolean successful);

        void onCleanStopped(Context context);
    }

    public interface CacheCleanCallback {

    }
}

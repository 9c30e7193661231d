/*
 * Kills background processes of running apps and reports how much available memory changed.
 * onStartCommand reads the app selection and the all-apps flag from the intent; only for the
 * clean-and-exit action does it install callbacks and call startClean, which runs CleanMemoryTask.
 * The task walks running processes on a worker thread, skips system packages, and kills either
 * every package other than this app's own or only the selected ones, publishing each kill as
 * progress. Callbacks receive start, progress and finish on the main thread; the finish callback
 * installed here shows a toast, cancels a notification and stops the service five seconds later.
 */
package com.belvevo.powercleaner.booster.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.constants.PrefKeys;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.jaredrummler.android.processes.AndroidProcesses;

import java.util.ArrayList;
import java.util.List;

public class CleanerMemoryService extends Service {
    private boolean unusedFlag = false;
    private CleanStartCallback startCallback;
    private CleanCallback cleanCallback;
    private boolean isCleaning = false;
    private long lastCleanTime = 0;
    ActivityManager activityManager = null;
    List<AppScanItem> appScans = null;
    PackageManager packageManager = null;
    /**
     * Consulted only when cleanAllApps is false: a process is then killed only if its package
     * matches an item here.
     */
    private ArrayList<AppScanItem> selectedApps = new ArrayList<>();
    private boolean cleanAllApps = true;
    private LocalBinder binder = new LocalBinder();
    Context appContext;

    /**
     * isCleaning stays true until onPostExecute clears it.
     */
    public void startClean() {
        isCleaning = true;
        new CleanMemoryTask().execute();
    }
    public void setCleanCallback(CleanCallback callback) {
        cleanCallback = callback;
    }

    public void setStartCallback(CleanStartCallback callback) {
        startCallback = callback;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // The managers cached here are used by CleanMemoryTask on its worker thread.
        appContext = getApplicationContext();
        try {
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            packageManager = getApplicationContext().getPackageManager();
        } catch (Exception e) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        try {
            action = intent.getAction();
            selectedApps = (ArrayList<AppScanItem>) intent.getSerializableExtra("clean_app_memory");
            cleanAllApps = intent.getBooleanExtra("clean_all_app", true);
        } catch (NullPointerException e) {
            e.printStackTrace();
            cleanAllApps = false;
            selectedApps = new ArrayList<>();
        }

        if (action != null &&
                action.equals("com.star05.clean.CLEAN_AND_EXIT")) {
            // CleanStartCallback declares no methods, so this callback has nothing to implement.
            setStartCallback(
                    new CleanStartCallback() {

                    });

            setCleanCallback(
                    new CleanCallback() {
                        @Override
                        public void onCleanStart(Context context) {
                        }

                        @Override
                        public void onCleanProgress(Context context, String app, String progress) {
                        }

                        @Override
                        public void onCleanFinished(
                                Context context, long memoryFreed) {
                            Log.d("CleanerMemoryService", "Cleaned memory in service");
                            Toast toast = Toast.makeText(context,context.getString(R.string.toast_boosted), Toast.LENGTH_SHORT);
                            toast.show();
                            // onPostExecute runs on the main thread, so this Handler posts there;
                            // the service stops itself 5000 ms after the clean finishes.
                            Handler toastTimeout = new Handler();
                            toastTimeout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopSelf();
                                }
                            }, 5000);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // Removes the notification whose id is PrefKeys.secondMode.
                            notificationManager.cancel(PrefKeys.secondMode);
                        }
                    });
            startClean();
        }
        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    private class CleanMemoryTask extends AsyncTask<Void, String, Long> {
        /**
         * Counts kills across the whole task and is sent as the second progress value.
         */
        private int cleanedCount = 0;

        @Override
        protected void onPreExecute() {
            if (cleanCallback != null) {
                cleanCallback.onCleanStart(CleanerMemoryService.this);
            }
        }

        private void killAppProcesses(String processName) {
            try {
                String packageName;
                // A process name such as "com.example.app:remote" maps to the package
                // "com.example.app"; a name without a colon is used whole.
                if (processName.indexOf(":") == -1) {
                    packageName = processName;
                } else {
                    packageName = processName.split(":")[0];
                }
                if (!cleanAllApps) {
                    // The loop does not stop at the first match, so a package listed twice in the
                    // selection is killed and counted twice.
                    for (AppScanItem app : selectedApps) {
                        if (app.getPackageName().equals(packageName)) {

                            try {
                                activityManager.killBackgroundProcesses(packageName);
                                android.os.Process.killProcess(app.pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Counted even when the kill above threw, since that exception is
                            // caught inside.
                            cleanedCount++;
                            Log.d("CleanerMemoryService", "Process kill: " + processName + " " + app.pid);
                            publishProgress(packageName, "" + cleanedCount);
                        }
                    }
                } else {
                    if (packageName.equals(getPackageName())) {
                        // never kill this app's own processes
                    } else {
                        activityManager.killBackgroundProcesses(packageName);
                        cleanedCount++;
                        publishProgress(packageName, "" + cleanedCount);
                    }
                }
            } catch (Exception e) {
                // Swallowing the failure here lets doInBackground go on to the next process.
                e.printStackTrace();
            }
        }

        @Override
        protected Long doInBackground(Void... arg0) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // Snapshot of available memory before any kill, for the difference returned at the
            // end.
            activityManager.getMemoryInfo(memoryInfo);
            long availableBeforeCleaning = memoryInfo.availMem;
            List<ActivityManager.RunningAppProcessInfo> processInfoList = AndroidProcesses.getRunningAppProcessInfo(getApplicationContext());
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                try {
                    // Looks up the package of the process, dropping a ":" suffix as killAppProcesses
                    // does, so a system app's secondary processes are filtered too.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(processInfo.processName.split(":")[0], 0);
                    // System packages are never killed; a name that is not a package throws
                    // NameNotFoundException and still falls through to killAppProcesses.
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        continue;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // the process name is not a package name
                }
                killAppProcesses(processInfo.processName);
            }
            activityManager.getMemoryInfo(memoryInfo);
            // The result is after minus before, so it can be negative: 1,200,000,000 bytes before
            // and 1,350,000,000 after gives 150,000,000.
            return memoryInfo.availMem - availableBeforeCleaning;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (cleanCallback != null) {
                // values[0] is the package name and values[1] the running kill count as a string.
                cleanCallback.onCleanProgress(CleanerMemoryService.this, values[0],values[1]);
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            if (cleanCallback != null) {
                cleanCallback.onCleanFinished(CleanerMemoryService.this, result);
            }
            // Cleared after the finish callback has run.
            isCleaning = false;
        }
    }

    /**
     * Receives clean events on the main thread; cleanedMemory is the change in available bytes
     * computed by doInBackground.
     */
    public interface CleanCallback {
        public void onCleanStart(Context context);

        public void onCleanFinished(Context context, long cleanedMemory);

        public void onCleanProgress(Context context, String app,String progress);
    }

    public interface CleanStartCallback{

    }

    public class LocalBinder extends Binder {

    }
}

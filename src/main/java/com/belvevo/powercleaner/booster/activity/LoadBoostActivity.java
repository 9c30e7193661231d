/*
 * Builds a list of apps for boosting while a loading animation spins, then opens BoostActivity.
 * onCreate sets up the toolbar and a coloured progress drawable and starts ProcessLoadTask. The
 * task's onPreExecute empties the static processes list, and doInBackground fills it by one of
 * three routes picked by API level: installed non-system apps from O, running services from
 * Lollipop, and running processes before that. On the two older routes, updateMemoryUsage fills
 * each item's memory use and the static totalPss. Fixed sleeps set how long the screen stays up,
 * and onPostExecute starts BoostActivity unless back cancelled the task.
 */
package com.belvevo.powercleaner.booster.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.util.AppItem;
import com.belvevo.powercleaner.booster.util.AppUtils;
import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadBoostActivity extends AppCompatActivity {

    /**
     * Being static, the collected items outlive this activity and can be read from other classes;
     * the list is shared across runs, which is why onPreExecute clears it first.
     */
    public static ArrayList <AppItem> processes = new ArrayList< >();
    /**
     * Sum of total PSS in kilobytes over processes, reset to zero at the start of each
     * updateMemoryUsage call.
     */
    public static float totalPss = 0;
    ProgressBar progressBar;
    TextView percentageView;
    PackageManager packageManager;
    ActivityManager activityManager;
    ProcessLoadTask loadTask = null;
    private Context context;
    private ActivityManager memoryManager;
    private ActivityManager.RunningServiceInfo serviceInfo;
    private ApplicationInfo appInfo;
    /**
     * Number of entries the system returned on the O and pre-Lollipop routes; it sets how many 30
     * ms padding sleeps run at the end of loadProcesses.
     */
    private int installedCount;
    private Handler handler;


    /*
    Loads the apps on the phone, then opens BoostActivity.
    */

    //--------------------------------------------------------------------------------------------
    private int[] loadColors() {
        // These resource colours are fallbacks: each of the four slots takes the saved preference
        // colour if its key exists and the matching resource colour otherwise, so the array always
        // holds four colours in this order.
        int[] progressColor ={R.color.red,R.color.blue1,R.color.yellow,R.color.green1};
        int[] colors = new int[4];
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        colors[0] = sharedPreferences.getInt(getString(R.string.firstcolor_pref_key),getResources().getColor(progressColor[0]));
        colors[1] = sharedPreferences.getInt(getString(R.string.secondcolor_pref_key),getResources().getColor(progressColor[1]));
        colors[2] = sharedPreferences.getInt(getString(R.string.thirdcolor_pref_key),getResources().getColor(progressColor[2]));
        colors[3] = sharedPreferences.getInt(getString(R.string.fourthcolor_pref_key),getResources().getColor(progressColor[3]));
        return colors;
    }

    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView)findViewById(R.id.text_view_toolbar_title);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(Color.parseColor("#09c392"));
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling before leaving stops onPostExecute from running, so BoostActivity is
                // not opened after the user goes back.
                loadTask.cancel(true);
                onBackPressed();
            }
        });

        toolbarTitle.setText(getResources().getString(R.string.phone_boost));
    }

    /**
     * Asks the system for memory info on every pid in processes and writes each result to the item
     * at the same index. For example, two items reporting 12,000 and 8,000 KB leave totalPss at
     * 20,000. Any throwable ends the loop silently and keeps whatever was summed so far. The
     * method always returns 0, so callers read the statics instead.
     */
    public int updateMemoryUsage() {

        totalPss = 0;
        try {
            memoryManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            // The pid array keeps list order because the returned memory info array is matched
            // back to items by index.
            int[] pids = new int[processes.size()];
            for (int i = 0; i < processes.size(); i++)
                pids[i] = processes.get(i).pid;

            Debug.MemoryInfo[] memoryInfoArray = memoryManager.getProcessMemoryInfo(pids);

            for (int i = 0; i < memoryInfoArray.length; i++) {

                totalPss += memoryInfoArray[i].getTotalPss(); //KB

                AppItem process = processes.get(i);
                process.setMemoryUsage(memoryInfoArray[i].getTotalPss()); //KB
            }
        } catch (Throwable e) {
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loadboost_activity);
        // Runs before the try block, so the toolbar and its back handling exist even if later
        // setup throws.
        setupToolbar();

        Fabric.with(this, new Crashlytics());
        Crashlytics.logException(new Exception("LoadBoostActivity"));
        try {
            handler = new Handler();
            context = this;

            progressBar = (ProgressBar) findViewById(R.id.google_progress);
            // The bounds of the default drawable are kept and given to the replacement, so the
            // folding circles draw at the same size.
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            Drawable foldingCircles = new FoldingCirclesDrawable.Builder(this)
                    .colors(loadColors())
                    .build();
            progressBar.setIndeterminateDrawable(foldingCircles);
            progressBar.getIndeterminateDrawable().setBounds(bounds);

            percentageView = (TextView) findViewById(R.id.loadingPercentage);





            // Started last, after the context field that loadProcesses uses has been set.
            loadTask = new ProcessLoadTask();
            loadTask.execute();


        } catch (Exception ex) {
            Log.e("HomeScreen", "Exception: " + ex.getMessage());
        }
    }

    public class ProcessLoadTask extends AsyncTask <String, Integer, String> {

        /**
         * Runs on the background thread and returns a fixed string. Its real output is the items
         * added to processes and, on the two older routes, their memory values.
         */
        protected String loadProcesses(String... args) {

            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            packageManager = context.getPackageManager();

            List < ActivityManager.RunningAppProcessInfo > procInfos = null;

            List < ActivityManager.RunningServiceInfo > services = null;

            List < ApplicationInfo > apps = null;

            int count = 0;
            
            // On O and later this lists installed applications rather than running ones; the
            // running-services and running-process calls are used only below O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                apps = getPackageManager().getInstalledApplications(0);
                count = apps.size();
                installedCount = count;
                if (apps != null) {
                    for (int i = 0; i < apps.size(); i++) {
                        appInfo = apps.get(i);
                        AppItem appItem = new AppItem();
                        // Only apps without the system flag become items; system apps are skipped
                        // with no sleep.
                        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                            String appName = appInfo.loadLabel(getPackageManager()).toString();
                            appItem.setProcessName(appInfo.packageName);
                            // This route stores the uid in the pid field, and updateMemoryUsage is
                            // not called here, so no memory is read for these items.
                            appItem.pid = appInfo.uid;
                            appItem.setSelected(true);
                            appItem.setName("" + appName);
                            appItem.setIcon(appInfo.loadIcon(getPackageManager()));
                            appItem.setSelected(true);

                            PackageManager pkManager = context.getPackageManager();
                            ApplicationInfo appInfo = null;

                            try {
                                // Looks the package up through the field set at the top of this
                                // iteration, because the local appInfo declared just above is
                                // still null at this point.
                                appInfo = pkManager.getApplicationInfo(LoadBoostActivity.this.appInfo.packageName, 0);

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            try {
                                // If the lookup above failed, appInfo is null, and the exception
                                // here is caught, leaving the app size unset.
                                File file = new File(appInfo.publicSourceDir);
                                float size = file.length();
                                // File length in bytes becomes size × 1000 / 1,048,576, rounded to
                                // one decimal; a 5,242,880-byte APK gives 5000.0.
                                appItem.setAppSize(Math.round((size * 1000.0f) / 1048576.0F * 10.0f) / 10.0f);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            processes.add(appItem);
                            try {
                                // Each added app adds 100 ms, so 20 user apps take about 2 s plus
                                // the 1.5 s pause below. After cancel(true) interrupts the thread,
                                // a sleep throws and is caught, so the loop still runs to its end.
                                Thread.sleep(100);
                            } catch (Exception e) {
                                Log.i("makemachine", e.getMessage());
                            }
                        }
                    }
                    try {
                        // A fixed 1.5 s pause once the list is complete, before the padding loop
                        // at the end.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP & Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // From Lollipop up to O, items come from running services, with no limit on how
                // many are returned.
                services = activityManager.getRunningServices(Integer.MAX_VALUE);
                if (services != null) {
                    for (int i = 0; i < services.size(); i++) {
                        serviceInfo = services.get(i);
                        AppItem appItem = new AppItem();
                        PackageInfo packageInfo = null;
                        try {
                            // Only services whose process name resolves to a package are used; for
                            // the others packageInfo stays null and they are skipped.
                            packageInfo = getPackageManager().getPackageInfo(serviceInfo.process, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (packageInfo != null) {
                            // Skips this app's own process so it never lists itself.
                            if (!serviceInfo.process.equalsIgnoreCase("com.belvevo.powercleaner.booster")) {
                                appItem.setProcessName(serviceInfo.process);
                                // A service that reports no pid (0) keeps 0, which matches no
                                // process in the memory query.
                                appItem.pid = serviceInfo.pid;
                                CharSequence applicationLabel = null;
                                try {
                                    applicationLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(services.get(i).process, PackageManager.GET_META_DATA));
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // Prefixing with "" turns a failed label lookup into the text
                                // "null" rather than a null name.
                                appItem.setName("" + applicationLabel);

                                try {
                                    appItem.setIcon(packageManager.getApplicationIcon(packageManager.getApplicationInfo(services.get(i).process, PackageManager.GET_META_DATA)));
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // findPackageMatch is given the list built so far, and the item is
                                // kept only when it returns 1.
                                int matchResult = AppUtils.findPackageMatch(processes, serviceInfo.process);
                                if (matchResult == 1) {
                                    appItem.setSelected(true);
                                    processes.add(appItem);
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception e) {
                                        Log.i("makemachine", e.getMessage());
                                    }
                                }
                            }

                        }

                    }
                    // Memory is read once, after the whole list is built, so the pids line up with
                    // the final list order.
                    LoadBoostActivity.this.updateMemoryUsage();
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop, items come from running app processes, with 50 ms before and
                // 100 ms after each one, whether it is kept or not.
                procInfos = activityManager.getRunningAppProcesses();
                count = procInfos.size();
                installedCount = count;
                if (procInfos != null) {
                    for (int i = 0; i < procInfos.size(); i++) {
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                            Log.i("makemachine", e.getMessage());
                        }
                        ActivityManager.RunningAppProcessInfo appProcInfo = procInfos.get(i);
                        AppItem appItem = new AppItem();
                        appItem.setProcessName(appProcInfo.processName);
                        appItem.pid = appProcInfo.pid;
                        appItem.setSelected(true);
                        CharSequence applicationLabel = null;
                        try {
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(procInfos.get(i).processName, PackageManager.GET_META_DATA);
                            applicationLabel = packageManager.getApplicationLabel(applicationInfo);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        appItem.setName("" + applicationLabel);
                        try {
                            appItem.icon = packageManager.getApplicationIcon(packageManager.getApplicationInfo(procInfos.get(i).processName, PackageManager.GET_META_DATA));

                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        // An item is kept only when a label was found and the process is not this
                        // app, so process names that do not resolve to a package are dropped.
                        if (!appProcInfo.processName.equalsIgnoreCase("com.belvevo.powercleaner.booster") && applicationLabel != null) {
                            processes.add(appItem);
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            Log.i("makemachine", e.getMessage());
                        }
                    }
                    LoadBoostActivity.this.updateMemoryUsage();
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Pads the wait by 30 ms per step from installedCount up to 100: with 40 entries that
            // is 61 steps, about 1.8 s, and with more than 100 entries it adds nothing. The
            // services route does not set installedCount, so it stays 0 and adds 101 steps, about
            // 3 s.
            for (int i = installedCount; i <= 100; i++) {
                try {
                    Thread.sleep(30);

                } catch (Exception e) {
                    Log.i("makemachine", e.getMessage());
                }
            }
            return "COMPLETE!";
        }

        /**
         * Runs on the main thread through onPostExecute. It is not reached after cancel, because
         * AsyncTask then calls onCancelled instead.
         */
        protected void onLoadFinished(String result) {

            super.onPostExecute(result);

            try {
                // Starting the next screen and finishing this one together drop the loading screen
                // from the back stack.
                startActivity(new Intent(context, BoostActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();

            } catch (Exception e) {
                Log.e("HomeScreen", "LongOperation onPostExecute Exception: " + e.getMessage());
            }
        }

        protected void updateProgress(Integer...progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected String doInBackground(String...params) {
            return loadProcesses(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Runs on the main thread before doInBackground, so the new run starts from an
                // empty list.
                processes.clear();

            } catch (Exception e) {
                Log.e("HomeScreen", "LongOperation onPreExecute() Exception: " + e.getMessage());
            }

        }

        @Override
        protected void onProgressUpdate(Integer...progress) {
            updateProgress(progress);
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Cancels the task first, as the toolbar arrow does, so a finished task cannot
                // open BoostActivity afterwards.
                loadTask.cancel(true);
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

/*
 * Runs a timed "optimizing" screen. A background task walks the installed non-system apps and
 * briefly shows each one's label and icon, while a separate worker thread moves a circular
 * percentage view from 0 to 100. When that thread ends it posts message 0 to the main-thread
 * handler. The handler kills background processes of non-system apps, shows the stored junk text
 * and, 2.7 seconds later, opens ResutJunkActivity and finishes this one. None of this starts
 * unless the "check_fix" preference is true or cannot be read.
 */
package com.belvevo.powercleaner.booster.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.util.AppItem;
import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class LoadingJunkActivity extends AppCompatActivity {
    public static String prefsName = "my_data";
    private AnimatedCircleLoadingView circleLoadingView;
    public boolean scanEnabled = true;
    ActivityManager activityManager;
    ImageView appIconView;
    TextView checkText;
    private Context context;
    private ApplicationInfo currentApp;
    PackageManager packageManager;
    TextView processTitleText;
    RelativeLayout scanLayout;
    private int totalApps;
    /**
     * Static, so the list outlives this activity instance; ScanTask clears it before each scan and
     * adds one checked AppItem per non-system app.
     */
    public static ArrayList<AppItem> apps = new ArrayList<AppItem>();
    /**
     * Built with the activity on the main thread, so handleMessage runs there and may touch views;
     * only what == 0 is acted on, and only startProgressThread sends it.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                killBackgroundApps();
                checkText.setVisibility(View.VISIBLE);
                checkText.setText(getJunkString()+ " " + getResources().getString(R.string.optimizing1));
                // The 2700 ms pause keeps the optimizing text on screen before the result screen
                // replaces this one; finish() drops this screen from the back stack.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(LoadingJunkActivity.this, ResutJunkActivity.class);
                        LoadingJunkActivity.this.startActivity(intent);
                        LoadingJunkActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                        LoadingJunkActivity.this.finish();
                    }
                }, 2700);
                }

        }
    };

    /**
     * Started 100 ms after onCreate; the per-app sleeps are paced so the listing takes about two
     * seconds whatever the number of user apps.
     */
    public class ScanTask extends AsyncTask<String, AppItem, String> {
        ScanTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Runs on the main thread before doInBackground, so the static list holds only
                // apps from this scan.
                apps.clear();
            } catch (Exception e) {
                Log.e("HomeScreen", "LongOperation onPreExecute() Exception: " + e.getMessage());
            }
        }

        protected String doInBackground(String... params) {
            return scanInstalledApps(params);
        }

        protected String scanInstalledApps(String... params) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            packageManager = context.getPackageManager();
            List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
            totalApps = packages.size();
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    currentApp = packages.get(i);
                    AppItem appItem = new AppItem();
                    // Apps with FLAG_SYSTEM set are skipped entirely: not collected and not shown.
                    if ((currentApp.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                        appItem.setAppName(currentApp.loadLabel(getPackageManager()).toString());
                        appItem.setAppIcon(currentApp.loadIcon(getPackageManager()));
                        appItem.setChecked(true);
                        apps.add(appItem);

                        try {
                            // Splits two seconds across the user apps; with 40 user apps each
                            // pause is 50 ms. countUserApps queries the package manager again on
                            // every pass.
                            Thread.sleep(2000 / LoadingJunkActivity.this.countUserApps());
                            publishProgress(appItem);
                        } catch (Exception exc) {
                            Log.i("makemachine", exc.getMessage());
                        }

                    }
                }
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Sleeps 30 ms for each value from totalApps up to 100, where totalApps counts system
            // packages too; with 60 packages that is 41 steps, about 1.2 s, and with more than 100
            // it adds no wait.
            for (int i = totalApps; i <= 100; i++) {
                try {
                    Thread.sleep(30);


                } catch (Exception exc) {

                    Log.i("makemachine", exc.getMessage());
                }
            }
            return "COMPLETE!";
        }

        /**
         * The result goes only to the base class; moving to the next screen is driven by the
         * handler message, not by this task ending.
         */
        protected void onPostExecute(String result) {
            finishScan(result);
        }

        protected void onProgressUpdate(AppItem... values) {
            updateProgress(values);
        }

        protected void finishScan(String result) {
            super.onPostExecute(result);
        }

        /**
         * Runs on the main thread; each app's name and icon stay up for 200 ms and are then
         * blanked.
         */
        protected void updateProgress(AppItem... values) {
            super.onProgressUpdate(values);

            try {
                AppItem item = values[0];
                processTitleText.setText(item.getAppName() + "");
                appIconView.setBackgroundDrawable(item.getAppIcon());
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        processTitleText.setText("");
                        appIconView.setBackgroundDrawable(null);
                    }
                }, 200);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from the worker thread in startProgressThread, so the view update is posted to the UI
     * thread.
     */
    private void updatePercent(final int percent) {
        runOnUiThread(new Runnable() {
            public void run() {
                circleLoadingView.setPercent(percent);
            }
        });
    }

    private void startAnimation() {
        circleLoadingView.startDeterminate();
    }

    /**
     * Waits 2.5 s, then steps the percent from 0 to 100 at 100 ms each, about 12.6 s in all,
     * before sending message 0; if interrupted it skips the remaining steps but still sends the
     * message.
     */
    private void startProgressThread() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2500);
                    for (int i = 0; i <= 100; i++) {
                        Thread.sleep(100);
                        updatePercent(i);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Reads the installed list afresh on each call and counts entries without FLAG_SYSTEM.
     */
    protected int countUserApps() {
        PackageManager pm = getPackageManager();
        int count = 0;
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);
        for (int j = 0; j < installedApps.size(); j++) {
            if ((installedApps.get(j).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Skips system apps and this app's own package; killBackgroundProcesses requires the
     * KILL_BACKGROUND_PROCESSES permission.
     */
    public void killBackgroundApps() {
        List<ApplicationInfo> installedApps = getPackageManager().getInstalledApplications(0);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String myPackage = getApplicationContext().getPackageName();
        for (ApplicationInfo info : installedApps) {
            // FLAG_SYSTEM has the bit value 1, so comparing the masked value with 1 tests that
            // flag.
            if (((info.flags & ApplicationInfo.FLAG_SYSTEM) == 1) || (info.packageName.equals(myPackage))) continue;
            am.killBackgroundProcesses(info.packageName);
        }
    }

    /**
     * Returns an empty string when "Junk1" was never stored, leaving only the optimizing text
     * after a space.
     */
    public String getJunkString() {
        SharedPreferences prefs = getSharedPreferences("OPENING_APP_COUNT", MODE_PRIVATE);
        return prefs.getString("Junk1", "");
    }

    /**
     * Defaults to true when "check_fix" has never been written.
     */
    public boolean isCheckFix() {
        SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
        return settings.getBoolean("check_fix", true);
    }

    /**
     * Left empty so the back button cannot leave the screen while the scan and animation run.
     */
    public void onBackPressed() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loadingjunk_activity);
        Fabric.with(this, new Crashlytics());
        // Logs a non-fatal exception named after this screen on each creation.
        Crashlytics.logException(new Exception("LoadingJunkActivity"));
        this.context = this;
        this.checkText = (TextView) findViewById(R.id.txtcheck);
        this.scanLayout = (RelativeLayout) findViewById(R.id.scanAppLay);
        this.appIconView = (ImageView) findViewById(R.id.appIcon);
        this.processTitleText = (TextView) findViewById(R.id.processTitle);
        this.circleLoadingView = (AnimatedCircleLoadingView) findViewById(R.id.circle_loading_view);
        try {
            // Any failure reading preferences falls back to running the scan.
            this.scanEnabled = isCheckFix();
        } catch (Exception e) {
            this.scanEnabled = true;
        }
        // When disabled, no animation, task or navigation starts and the screen stays as laid out.
        if (this.scanEnabled) {
            this.checkText.setVisibility(View.VISIBLE);
            this.checkText.setText(getResources().getString(R.string.optimizing));
            startAnimation();
            startProgressThread();
            this.scanLayout.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    new ScanTask().execute();
                }
            }, 100);
        }

    }
}

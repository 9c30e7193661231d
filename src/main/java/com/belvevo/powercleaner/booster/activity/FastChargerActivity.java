/*
 * Runs a timed boost sequence. onCreate starts a spinning circle and a BoostTask, whose background
 * thread sleeps 100 ms per step from 0 to 100 and publishes each step. On the UI thread, each step
 * updates the percent label and a status message chosen by range. Some ranges also change device
 * settings: Bluetooth is turned off if on, brightness is set to manual level 20, and auto-rotate
 * is turned off if on. When the loop ends, background processes of non-system apps are killed, the
 * result screen opens and this screen finishes.
 */
package com.belvevo.powercleaner.booster.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Fabric;

public class FastChargerActivity extends AppCompatActivity {
    private TextView statusText;
    private TextView countText;
    private TextView percentText;
    private TextView percentView;
    private ProgressBar progressBar;
    /**
     * Fetched once when the activity is constructed. It can be null on devices without Bluetooth,
     * but updateProgressText checks for null before disableBluetooth can be reached.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private ArrayList<ImageView> imageViews = new ArrayList<>();

    public static boolean boosting;

    /**
     * Writes the ACCELEROMETER_ROTATION system setting, where 1 turns auto-rotate on and 0 turns
     * it off; Settings.System writes need the app to be granted permission to modify system
     * settings.
     */
    public static void setAutoRotate(Context context, boolean enabled) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    /**
     * For each installed app, asks the ActivityManager to kill its background processes, skipping
     * apps flagged as system apps and this app's own package.
     */
    public void killBackgroundApps() {
        final PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String myPackage = getApplicationContext().getPackageName();
        for (ApplicationInfo packageInfo : packages) {
            // FLAG_SYSTEM is bit 0, so the masked value equals 1 exactly when the flag is set.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                continue;
            if (packageInfo.packageName.equals(myPackage))
                continue;
            activityManager.killBackgroundProcesses(packageInfo.packageName);
        }
    }

    /**
     * Reached only from the 46–60 range, and only when the default adapter exists and is enabled.
     */
    public void disableBluetooth() {
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        } else {
            bluetoothAdapter.disable();
        }
    }

    /**
     * Left empty so the back key does nothing while the boost runs; the screen closes only when
     * onTaskFinished opens the result screen.
     */
    @Override
    public void onBackPressed() {
    }

    public class BoostTask extends AsyncTask<Void, Integer, Void> {
        Activity activity;

        public BoostTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return simulateProgress(params);
        }

        protected Void simulateProgress(Void... params) {
            // Runs 101 steps, 0 through 100 inclusive, at 100 ms each, so the sleeps add up to
            // 10.1 seconds before onPostExecute runs.
            for (int i = 0; i <= 100; i++) {
                SystemClock.sleep(100);
                publishProgress(i);
            }
            return null;
        }

        /**
         * Values outside 0 to 255 are ignored. Otherwise the brightness mode is switched to manual
         * first, so automatic brightness does not override the fixed level.
         */
        public void setBrightness(int brightness) {
            if (brightness >= 0 && brightness <= 255) {
                ContentResolver cResolver = FastChargerActivity.this.getContentResolver();
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateProgressText(progress);
        }

        protected void updateProgressText(Integer... progress) {
            super.onProgressUpdate(progress);

            // progress[0] is the single step value passed to publishProgress, from 0 to 100.
            int percent = progress[0];

            // Ranges go in fifteens: 0–15, 16–30, 31–45, 46–60, 61–75, 76–90 and 91–100. Each step
            // in a range repeats that range's action, so brightness, for example, is written 15
            // times, once for each step from 61 to 75.
            if (percent <= 15) {
                statusText.setText(getResources().getString(R.string.optimizefast));
            } else if (percent <= 30 && percent > 15) {
                statusText.setText(getResources().getString(R.string.cleanram));
            } else if (percent <= 45 && percent > 30) {
                statusText.setText(getResources().getString(R.string.killbackground));
            } else if (percent <= 60 && percent > 45) {
                // With no adapter, or with Bluetooth already off, only the service message is
                // shown; otherwise Bluetooth is turned off and the bluetooth message is shown.
                if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    statusText.setText(getResources().getString(R.string.service));
                } else {
                    disableBluetooth();
                    statusText.setText(getResources().getString(R.string.bluetooth));
                }
            } else if (percent <= 75 && percent > 60) {
                setBrightness(20);
                statusText.setText(getResources().getString(R.string.screenbright));
            } else if (percent <= 90 && percent > 75) {
                // Reads the current auto-rotate setting, defaulting to 0 when unset. It is
                // switched off only when it reads 1; otherwise the battery optimization message is
                // shown.
                int rotatedata = android.provider.Settings.System.getInt(FastChargerActivity.this.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0);
                if (rotatedata == 1) {
                    setAutoRotate(FastChargerActivity.this, false);
                    statusText.setText(getResources().getString(R.string.rotateoff));
                } else {
                    statusText.setText(getResources().getString(R.string.optimizepin));
                }
            } else if (percent <= 100 && percent > 90) {
                statusText.setText(getResources().getString(R.string.optimizecpu));
            }
            percentText.setText(percent + "%");
        }

        @Override
        protected void onPostExecute(Void result) {
            onTaskFinished(result);
        }

        /**
         * Runs on the UI thread after the 100th step. It kills background apps and opens
         * ResultFastActivity, then calls finish so that back from the result screen does not
         * return here.
         */
        protected void onTaskFinished(Void values) {
            super.onPostExecute(values);
            killBackgroundApps();
            Intent intent = new Intent();
            intent.setClass(FastChargerActivity.this, ResultFastActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fastcharger_activity);
        Fabric.with(this, new Crashlytics());
        Crashlytics.logException(new Exception("FastChargerActivity"));
        countText = (TextView) findViewById(R.id.txt_boosting_count);
        percentView = (TextView) findViewById(R.id.txt_percent_boosting);
        progressBar = (ProgressBar) findViewById(R.id.progress_boosting);
        percentText = (TextView) findViewById(R.id.txt_percent_boosting);
        statusText = (TextView) findViewById(R.id.txt_boosting_count);
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        anim.setDuration(1200);
        anim.setRepeatCount(Animation.INFINITE);
        ImageView imgCircleBoost = (ImageView) findViewById(R.id.img_circle_boosting);
        imgCircleBoost.startAnimation(anim);
        // The task keeps the activity reference it is given, but it calls the outer activity's
        // methods and views directly as an inner class.
        BoostTask boostTask = new BoostTask(this);
        boostTask.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the shared fastChargeOpen flag every time the screen starts; nothing in this class
        // clears it.
        AppUtils.fastChargeOpen = true;
    }

}

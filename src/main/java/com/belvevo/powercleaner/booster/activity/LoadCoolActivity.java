/*
 * Shows a spinning cooling image for a fixed time, then stops the background processes of
 * installed apps and moves to CoolResultActivity. onCreate posts four delayed tasks on one
 * main-thread Handler. At 200, 1000 and 4300 ms a rotation animation starts on the image, each one
 * replacing the last. At 4600 ms killBackgroundApps runs, followed by the switch of screens. The
 * back key is overridden to do nothing, so the user cannot leave this screen with it while the
 * tasks run.
 */
package com.belvevo.powercleaner.booster.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;
import com.belvevo.powercleaner.booster.R;

import java.util.List;

public class LoadCoolActivity extends AppCompatActivity {

    ImageView coolImage;
    Handler handler;

    @Override
    public void onBackPressed() {
        // back is disabled on this screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loadcool_activity);

        Fabric.with(this, new Crashlytics());
        Crashlytics.logException(new Exception("LoadCoolActivity"));

        handler = new Handler();
        coolImage = (ImageView) findViewById(R.id.imgcool);
        // Each delay counts from this point in onCreate, not from the previous task.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation refreshanim = AnimationUtils.loadAnimation(LoadCoolActivity.this, R.anim.rotate_refresh);
                // The animation repeats forever until the next posted animation replaces it on the
                // same view.
                refreshanim.setRepeatCount(Animation.INFINITE);
                coolImage.startAnimation(refreshanim);
            }
        }, 200);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation refreshanim = AnimationUtils.loadAnimation(LoadCoolActivity.this, R.anim.rotate_refresh1);
                refreshanim.setRepeatCount(Animation.INFINITE);
                coolImage.startAnimation(refreshanim);
            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation refreshanim = AnimationUtils.loadAnimation(LoadCoolActivity.this, R.anim.rotate_refresh2);
                refreshanim.setRepeatCount(Animation.INFINITE);
                coolImage.startAnimation(refreshanim);
            }
        }, 4300);


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception from stopping processes or starting the result screen is logged,
                // and this screen then stays open because finish is not reached.
                try {
                    killBackgroundApps();
                    startActivity(new Intent(LoadCoolActivity.this,CoolResultActivity.class));
                    LoadCoolActivity.this.finish();
                } catch (Exception e) {
                    Log.e("AlreadyOptimzed", "" + e.getMessage());
                }

            }
        }, 4600);
    }

    /**
     * Goes through every installed application and asks the system to stop its background
     * processes, skipping system apps and this app.
     */
    public void killBackgroundApps() {

        final PackageManager pm = LoadCoolActivity.this.getPackageManager();
        List < ApplicationInfo > packages = pm.getInstalledApplications(0);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String myPackage = getApplicationContext().getPackageName();

        for (ApplicationInfo packageInfo: packages) {
            // FLAG_SYSTEM is the bit value 1, so the masked result is 1 exactly for system apps.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
            // Skips this app's own package so its own processes are not stopped.
            if (packageInfo.packageName.equals(myPackage)) continue;
            am.killBackgroundProcesses(packageInfo.packageName);
        }
    }

}

/*
 * Runs a cache-cleaning pass that goes through a list of apps one at a time, opening each app's
 * system details screen while a full-screen overlay shows progress. A bound client gets the
 * instance through ServiceBinder and calls startCleaning, which opens the first app and arms a
 * timeout. Each BROADCAST_ACCESSIBILITY broadcast then advances currentIndex, opens the next app
 * and re-arms the timeout. Back, home and close signals, or the timeout itself, cancel the run by
 * clearing shouldShowResult and stopping the service. onDestroy opens the result screen only while
 * shouldShowResult is still true, then removes the overlay after viewRemoveDelay milliseconds.
 */
package com.belvevo.powercleaner.booster.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.activity.ResutJunkActivity;
import com.belvevo.powercleaner.booster.manager.BoostManager;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.util.AppUtils;
import com.belvevo.powercleaner.booster.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvancedCacheService extends Service {

    public static String TAG = "AdvancedCacheService";
    /**
     * Activity that started the run; it is finished when the run is cancelled or the result screen
     * opens, and set to null in onDestroy.
     */
    public static Activity hostActivity;
    /**
     * Read in onDestroy, where true opens the result screen; each cancel path sets it false, and
     * startCleaning and resetState set it back to true.
     */
    public static boolean shouldShowResult = true;
    public static boolean isCleaning;
    /**
     * Milliseconds onDestroy waits before removing the overlay; startCleaning sets 400, and cancel
     * paths raise it to 1400 or 1500.
     */
    public static int viewRemoveDelay = 1000;
    public static WindowManager windowManager;
    private Handler handler;
    private List<AppScanItem> appList;
    /**
     * currentIndex is the position in appList whose details screen was opened last; totalCount is
     * the list size fixed in startCleaning.
     */
    private int currentIndex, totalCount;
    private ArrayList<ImageView> appIcons = new ArrayList<>();
    /**
     * Sum of getCleanSize over the whole list, handed to the result screen.
     */
    private long totalCleanSize = 0;
    private View overlayView;
    private WindowManager.LayoutParams layoutParams;
    private TextView countText, percentText;
    private ProgressBar progressBar;
    /**
     * Milliseconds allowed between progress broadcasts before timeoutRunnable ends the run.
     */
    private int timeoutMillis = 10000;
    private IBinder binder = new ServiceBinder();
    private BoostManager homeKeyWatcher;
    /**
     * Handles BROADCAST_BACK, BROADCAST_BACK_TAP and BROADCAST_MULTI_BACK_TAP by cancelling the
     * run without a result screen.
     */
    private BroadcastReceiver backTapReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Back tap recognize");
            // With this delay, onDestroy removes the overlay 1400 ms after the service stops.
            viewRemoveDelay = 1400;
            shouldShowResult = false;
            AdvancedCacheService.this.sendBroadcast(
                    new Intent()
                            .setAction("BROADCAST_CHANGE_STATE")
                            .putExtra("STATE", "CLOSE_SETTING"));
            // Reopens the details screen of the app being processed; once currentIndex has passed
            // the end, e.g. 3 with a 3-item list, the last app at index 2 is used so get stays in
            // range.
            if (appList.size() != 0) {
                if (currentIndex >= appList.size())
                    AdvancedCacheService.this.startActivity(AppUtils.createAppDetailsIntent(appList.get(appList.size() - 1).getPackageName()));
                else
                    AdvancedCacheService.this.startActivity(AppUtils.createAppDetailsIntent(appList.get(currentIndex).getPackageName()));
            }
            // hostActivity may already be null after an earlier onDestroy; the catch keeps
            // stopSelf below from being skipped.
            try {
                hostActivity.finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            AdvancedCacheService.this.stopSelf();
            // Drops a pending timeout so it cannot fire after stopSelf.
            handler.removeCallbacks(timeoutRunnable);
        }
    };
    // Moves on to the next app's details screen once the accessibility service reports progress
    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Incremented before the bounds check, so the first broadcast moves from app 0 to app
            // 1.
            currentIndex++;
            if (appList.size() > currentIndex && appList.size() != 0) {
                Log.d(TAG, "Perform action detail " + currentIndex + " " + appList.get(currentIndex).getPackageName());
                startActivity(AppUtils.createAppDetailsIntent(appList.get(currentIndex).getPackageName()));

                // Share of apps already passed: with totalCount 4 and currentIndex 1 this gives 25
                // while the text shows Cleaning 2/4. The float cast avoids integer division, which
                // would give 0.
                int percent = (int) (((float) currentIndex / totalCount) * 100);
                if (currentIndex + 1 > totalCount)
                    countText.setText("Cleaning " + totalCount + "/" + totalCount + "...");
                else
                    countText.setText("Cleaning " + (currentIndex + 1) + "/" + totalCount + "...");
                percentText.setText("" + percent);
                AppUtils.animateProgress(percent, progressBar, 800);

                // Re-arms the timeout so each app gets a fresh timeoutMillis window.
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, timeoutMillis);
            } else {
                // No app is left: progress goes to 100 and isCleaning is cleared, while
                // shouldShowResult stays true so onDestroy will open the result screen.
                Log.d(TAG, "applications running is empty");
                countText.setText("Cleaning " + totalCount + "/" + totalCount + "...");
                percentText.setText("100");
                AppUtils.animateProgress(100, progressBar, 800);
                AdvancedCacheService.this.sendBroadcast(
                        new Intent()
                                .setAction("BROADCAST_CHANGE_STATE")
                                .putExtra("STATE", "CLOSE_SETTING"));
                isCleaning = false;
                handler.removeCallbacks(timeoutRunnable);
            }
        }
    };
    /**
     * Fires when no progress broadcast arrives within timeoutMillis; it ends the run without a
     * result screen and sends an empty STATE.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "stop service in call back time out");
            shouldShowResult = false;
            AdvancedCacheService.this.sendBroadcast(
                    new Intent()
                            .setAction("BROADCAST_CHANGE_STATE")
                            .putExtra("STATE", ""));
            if (hostActivity != null)
                hostActivity.finish();
            AdvancedCacheService.this.stopSelf();
        }
    };
    private LayoutInflater inflater;

    /**
     * Needs overlayView to be inflated already, so onCreate calls it only after inflation.
     */
    private void initViews() {
        ImageView imgClose = overlayView.findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "X pressed");
                AdvancedCacheService.this.sendBroadcast(
                        new Intent()
                                .setAction("BROADCAST_CHANGE_STATE")
                                .putExtra("STATE", "CLOSE_SETTING"));
                shouldShowResult = false;
                viewRemoveDelay = 1500;
                try {
                    hostActivity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops the service 400 ms after the close tap, through a new Handler on the
                // current thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdvancedCacheService.this.stopSelf();
                        handler.removeCallbacks(timeoutRunnable);
                    }
                }, 400);
            }
        });

        countText = overlayView.findViewById(R.id.txt_boosting_count);
        percentText = overlayView.findViewById(R.id.txt_percent_boosting);
        progressBar = overlayView.findViewById(R.id.progress_boosting);

        // Six icon slots; startCleaning fills at most six of them.
        appIcons.add((ImageView) overlayView.findViewById(R.id.img_app_1));
        appIcons.add((ImageView) overlayView.findViewById(R.id.img_app_2));
        appIcons.add((ImageView) overlayView.findViewById(R.id.img_app_3));
        appIcons.add((ImageView) overlayView.findViewById(R.id.img_app_4));
        appIcons.add((ImageView) overlayView.findViewById(R.id.img_app_5));
        appIcons.add((ImageView) overlayView.findViewById(R.id.img_app_6));

        // Spins the circle image endlessly around its centre, one turn every 1200 ms.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(1200);
        rotate.setRepeatCount(Animation.INFINITE);
        ((ImageView) overlayView.findViewById(R.id.img_circle_boosting)).startAnimation(rotate);
    }

    /**
     * Static fields outlive a service instance, so these defaults clear values left by an earlier
     * run.
     */
    private void resetState() {
        isCleaning = false;
        shouldShowResult = true;
        appList = new ArrayList<>();
        currentIndex = 0;
        totalCount = 0;
        totalCleanSize = 0;
        viewRemoveDelay = 1000;
        timeoutMillis = 10000;
    }

    public void startHomeKeyListening() {
        // Stops any earlier watcher so only one listener stays active.
        if (homeKeyWatcher != null)
            homeKeyWatcher.stopWatch();
        homeKeyWatcher = new BoostManager(this);
        homeKeyWatcher.setListener(new BoostManager.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                Log.d(TAG, "Home pressed");
                AdvancedCacheService.this.sendBroadcast(
                        new Intent()
                                .setAction("BROADCAST_CHANGE_STATE")
                                .putExtra("STATE", ""));
                // A home press becomes BROADCAST_BACK_TAP, which backTapReceiver handles like a
                // back tap.
                AdvancedCacheService.this.sendBroadcast(
                        new Intent()
                                .setAction("BROADCAST_BACK_TAP"));
            }

            @Override
            public void onHomeLongPressed() {
                Log.d(TAG, "Long home pressed");
                viewRemoveDelay = 1400;
                AdvancedCacheService.this.sendBroadcast(
                        new Intent()
                                .setAction("BROADCAST_CHANGE_STATE")
                                .putExtra("STATE", ""));
                // A long home press becomes BROADCAST_MULTI_BACK_TAP, which is handled by the same
                // backTapReceiver.
                AdvancedCacheService.this.sendBroadcast(
                        new Intent()
                                .setAction("BROADCAST_MULTI_BACK_TAP"));
            }

            @Override
            public void onCloseRequested() {
                // Cancels directly, without sending any state broadcast.
                shouldShowResult = false;
                hostActivity.finish();
                handler.removeCallbacks(timeoutRunnable);
                AdvancedCacheService.this.stopSelf();
            }
        });
        homeKeyWatcher.startWatch();
    }

    /**
     * Expects onCreate to have run, so the views, handler and layoutParams already exist. It
     * starts the accessibility service, announces CLEAN_CACHE, shows the overlay and opens the
     * first app's details screen.
     */
    public void startCleaning(List<AppScanItem> currentList, Activity activity) {
        hostActivity = activity;
        isCleaning = true;
        shouldShowResult = true;
        viewRemoveDelay = 400;

        startHomeKeyListening();

        Log.d(TAG, "send intent to start accessibility service");
        startService(new Intent(this, MyAccessibilityService.class));
        this.sendBroadcast(
                new Intent()
                        .setAction("BROADCAST_CHANGE_STATE")
                        .putExtra("STATE", "CLEAN_CACHE"));

        appList = currentList;

        // Summed before any app is processed, so the reported size covers the whole list, not only
        // the apps that were reached.
        for (AppScanItem cacheApp : currentList) {
            this.totalCleanSize += cacheApp.getCleanSize();
        }

        totalCount = currentList.size();
        currentIndex = 0;

        // The loop stops after index 5, so a 10-app list shows six icons and a 2-app list shows
        // two; slots past the list keep their layout visibility.
        for (int i = 0; i < totalCount; i++) {
            appIcons.get(i).setVisibility(View.VISIBLE);
            appIcons.get(i).setImageDrawable(FileUtils.getAppIcon(currentList.get(i).getPackageName(), this));
            if (i == 5) break;
        }

        countText.setText("Cleaning " + (currentIndex + 1) + "/" + totalCount + "...");
        percentText.setText("0");
        AppUtils.animateProgress(0, progressBar, 800);

        Log.d(TAG, "add view in window manager");
        // An IllegalStateException, such as for a view that is already added, is only logged and
        // the run goes on.
        try {
            windowManager.addView(overlayView, layoutParams);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // With an empty list shouldShowResult stays true, so onDestroy opens the result screen
        // with a size of 0.
        if (currentList.size() == 0) {
            this.sendBroadcast(
                    new Intent()
                            .setAction("BROADCAST_CHANGE_STATE")
                            .putExtra("STATE", ""));
            stopSelf();
        } else {

            Log.d(TAG, "Perform action detail " + currentIndex + " " + currentList.get(currentIndex).getPackageName());
            startActivity(AppUtils.createAppDetailsIntent(currentList.get(currentIndex).getPackageName()));
            // First timeout window; each progress broadcast re-arms it.
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "register service advanced boost");

        AppUtils.registerAppReceiver(this, accessibilityReceiver, new IntentFilter("BROADCAST_ACCESSIBILITY"));
        IntentFilter backTapFilter = new IntentFilter("BROADCAST_BACK");
        backTapFilter.addAction("BROADCAST_BACK_TAP");
        backTapFilter.addAction("BROADCAST_MULTI_BACK_TAP");
        AppUtils.registerAppReceiver(this, backTapReceiver, backTapFilter);

        windowManager = (WindowManager) this.getApplicationContext().getSystemService(WINDOW_SERVICE);

        int LAYOUT_FLAG;
        // From Android 8 an app's overlay must use TYPE_APPLICATION_OVERLAY; the older system
        // types are rejected. Otherwise only the size constants differ, and FILL_PARENT and
        // MATCH_PARENT have the same value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LAYOUT_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.FILL_PARENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        // Anchors the full-screen overlay at the top edge.
        layoutParams.gravity = Gravity.TOP;

        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated once without a parent; startCleaning adds this same view and onDestroy removes
        // it.
        overlayView = inflater.inflate(R.layout.service_boost, null);

        // resetState must run before startCleaning sets values, and initViews must run before any
        // text is set.
        resetState();
        initViews();
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "destroy service. Time to move view: " + viewRemoveDelay);
        // Removed first so the timeout cannot fire after destruction.
        handler.removeCallbacks(timeoutRunnable);
        unregisterReceiver(accessibilityReceiver);
        unregisterReceiver(backTapReceiver);
        if (homeKeyWatcher != null)
            homeKeyWatcher.stopWatch();

        try {
            if (overlayView != null) {

                // Opens the result screen from hostActivity with totalCleanSize, then finishes the
                // host.
                if (shouldShowResult) {
                    Log.d(TAG, "enter need to show done");

                    Intent intent = new Intent(this.getApplicationContext(), ResutJunkActivity.class);
                    intent.putExtra(ResutJunkActivity.totalSizeExtra, totalCleanSize);
                    hostActivity.startActivity(intent);
                    hostActivity.finish();
                }

                hostActivity = null;
                isCleaning = false;
                // Keeps the overlay visible for viewRemoveDelay ms after destruction: 400 after a
                // normal run, 1400 or 1500 after a cancel, and 1000 if startCleaning never ran.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "remove view in service");
                        try {
                            windowManager.removeView(overlayView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, viewRemoveDelay);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then runs again with reset state.
        return START_STICKY;
    }

    /**
     * Lets a bound client reach this instance so it can call startCleaning.
     */
    public class ServiceBinder extends Binder {
        public AdvancedCacheService getService() {
            return AdvancedCacheService.this;
        }
    }
}

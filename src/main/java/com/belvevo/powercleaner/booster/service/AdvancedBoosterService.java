/*
 * Shows a full-screen overlay with a progress bar while it steps through a list of running apps,
 * opening each app's system details screen in turn. Each "BROADCAST_ACCESSIBILITY" broadcast
 * advances currentIndex, opens the next app and restarts a 10-second timeout. The service ends on
 * a "BROADCAST_BACK" broadcast, the overlay's close button or the timeout. The static fields
 * boostActivity, isBoosting, shouldFinishActivity and removeViewDelay are shared with other
 * classes. onDestroy reads shouldFinishActivity to decide whether to save a boost time and finish
 * the activity, and removeViewDelay to decide how long to wait before removing the overlay.
 */
package com.belvevo.powercleaner.booster.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import com.belvevo.powercleaner.booster.constants.PrefKeys;
import com.belvevo.powercleaner.booster.manager.BoostManager;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvancedBoosterService extends Service {
    public static String logTag = "AdvancedBoosterService";
    /**
     * Cleared to null in onDestroy; every caller here null-checks it, except the close button,
     * which catches the exception instead.
     */
    public static Activity boostActivity;
    public static WindowManager windowManager;
    private LayoutInflater layoutInflater;
    private View contentView;

    private TextView boostingCountText;
    private TextView percentText;
    private ProgressBar progressBar;
    private ArrayList<ImageView> appIcons = new ArrayList<>();
    private List<AppScanItem> runningApps;
    private BoostManager boostManager;

    private int totalCount;
    public static boolean isBoosting;
    private int currentIndex;
    private long elapsedTime = 0l;
    /**
     * When true, onDestroy treats the run as completed: it stores the boost time and finishes the
     * activity. The back broadcast, close button and timeout set it false.
     */
    public static boolean shouldFinishActivity = true;
    public static boolean isStopped;
    private WindowManager.LayoutParams layoutParams;
    private IBinder binder = new LocalBinder();
    private Handler handler;
    /**
     * Milliseconds onDestroy waits before removing the overlay: 400 by default, raised to 1400 by
     * the back broadcast and 1500 by the close button, and restored by resetState.
     */
    public static int removeViewDelay = 400;
    /**
     * Time allowed between two accessibility broadcasts before timeoutRunnable ends the service.
     */
    private int timeoutMillis = 10000;

    /**
     * On "BROADCAST_BACK", reopens the details screen of the current app, or of the last app if
     * the index has passed the end, then finishes the activity and stops the service. For example,
     * with 3 apps and currentIndex 3 it opens app 2.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "Back tap recognize");
            removeViewDelay = 1400;
            shouldFinishActivity = false;
            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));
            if (runningApps.size() != 0) {
                if (currentIndex >= runningApps.size()) {
                    startActivity(AppUtils.createAppDetailsIntent(runningApps.get(runningApps.size() - 1).getPackageName()));
                } else {
                    startActivity(AppUtils.createAppDetailsIntent(runningApps.get(currentIndex).getPackageName()));
                }
            }
            if (boostActivity != null) {
                boostActivity.finish();
            }
            stopSelf();
            handler.removeCallbacks(timeoutRunnable);
        }
    };

    /**
     * currentIndex is incremented before use, so the first broadcast moves from 0 to 1 and opens
     * the second app; this receiver never opens index 0. Once the index passes the end, the
     * overlay shows full progress and the timeout is cancelled, but the service keeps running
     * until closed.
     */
    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentIndex++;
            if (runningApps.size() <= currentIndex || runningApps.size() == 0) {
                Log.d(logTag, "applications running is empty");
                boostingCountText.setText("Boosting " + totalCount + "/" + totalCount + "...");
                percentText.setText("100");
                AppUtils.animateProgress(100, progressBar, 800);
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));
                isBoosting = false;
                handler.removeCallbacks(timeoutRunnable);
            } else {
                Log.d(logTag, "Perform action detail " + currentIndex + " " + runningApps.get(currentIndex).getPackageName());
                startActivity(AppUtils.createAppDetailsIntent(runningApps.get(currentIndex).getPackageName()));
                // Example with totalCount 4 and currentIndex 1: percent is 25 and the text reads
                // "Boosting 2/4...". The percent counts apps already passed, while the text counts
                // the one now open.
                int percent = (int) ((float) currentIndex / (float) totalCount * 100);
                // The text is clamped so it never shows more than totalCount when totalCount is
                // smaller than the list size.
                if (currentIndex + 1 > totalCount) {
                    boostingCountText.setText("Boosting " + totalCount + "/" + totalCount + "...");
                } else {
                    boostingCountText.setText("Boosting " + (currentIndex + 1) + "/" + totalCount + "...");
                }
                percentText.setText(percent + "");
                AppUtils.animateProgress(percent, progressBar, 800);
                // The timeout is restarted so each app gets its own full window; if no broadcast
                // arrives within timeoutMillis, timeoutRunnable ends the service.
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, timeoutMillis);
            }
        }
    };

    /**
     * Unlike the close paths, this sends an empty STATE instead of "CLOSE_SETTING". It also clears
     * shouldFinishActivity, so onDestroy stores no boost time.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "stop service in call back time out");
            shouldFinishActivity = false;
            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
            if (boostActivity != null) {
                boostActivity.finish();
            }
            stopSelf();
        }
    };

    /**
     * Must run after contentView is inflated, because every view is looked up inside it.
     */
    private void setupViews() {
        ImageView closeButton = (ImageView) contentView.findViewById(R.id.img_close);
        // The close button finishes the activity at once and stops the service 400 ms later; with
        // removeViewDelay at 1500, the overlay stays about 1.9 s after the tap.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(logTag, "X pressed");
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));
                shouldFinishActivity = false;
                removeViewDelay = 1500;
                try {
                    boostActivity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf();
                        handler.removeCallbacks(timeoutRunnable);
                    }
                }, 400);
            }
        });

        boostingCountText = contentView.findViewById(R.id.txt_boosting_count);
        percentText = contentView.findViewById(R.id.txt_percent_boosting);
        progressBar = contentView.findViewById(R.id.progress_boosting);

        // The six icon slots are kept in layout order.
        appIcons.add((ImageView) contentView.findViewById(R.id.img_app_1));
        appIcons.add((ImageView) contentView.findViewById(R.id.img_app_2));
        appIcons.add((ImageView) contentView.findViewById(R.id.img_app_3));
        appIcons.add((ImageView) contentView.findViewById(R.id.img_app_4));
        appIcons.add((ImageView) contentView.findViewById(R.id.img_app_5));
        appIcons.add((ImageView) contentView.findViewById(R.id.img_app_6));

        // Spins the circle around its own centre, one linear turn every 1.2 s, forever.
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(1200);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        contentView.findViewById(R.id.img_circle_boosting).startAnimation(rotateAnim);
    }

    /**
     * The static fields outlive any one service instance, so each onCreate restores them here
     * before the views are set up.
     */
    private void resetState() {
        isBoosting = false;
        shouldFinishActivity = true;
        isStopped = false;
        removeViewDelay = 400;
        timeoutMillis = 10000;
        runningApps = new ArrayList<>();
        currentIndex = 0;
        totalCount = 0;
        elapsedTime = 0l;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "register service advanced boost");
        IntentFilter accessibilityFilter = new IntentFilter("BROADCAST_ACCESSIBILITY");
        AppUtils.registerAppReceiver(this, accessibilityReceiver, accessibilityFilter);
        IntentFilter closeFilter = new IntentFilter("BROADCAST_BACK");
        AppUtils.registerAppReceiver(this, closeReceiver, closeFilter);
        isStopped = false;
        isBoosting = false;
        // Taken from the application context and stored statically.
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // Both branches build a full-screen, non-focusable overlay pinned to the top; from
        // Android 8 an app's overlay must use TYPE_APPLICATION_OVERLAY, the older system types are
        // rejected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            this.layoutParams.gravity = Gravity.TOP;
        } else {
            this.layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            this.layoutParams.gravity = Gravity.TOP;
        }
        // The steps run in a fixed order: inflate, reset state, wire the views, show the overlay,
        // then create the Handler that the receivers and timeout use.
        this.layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        this.contentView = this.layoutInflater.inflate(R.layout.service_boost, null);
        resetState();
        setupViews();
        windowManager.addView(contentView, layoutParams);
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        // Stops any pending timeout so it cannot call stopSelf or finish the activity after
        // destruction.
        handler.removeCallbacks(timeoutRunnable);
        unregisterReceiver(accessibilityReceiver);
        unregisterReceiver(closeReceiver);
        if (boostManager != null) {
            boostManager.release();
        }
        try {
            if (this.contentView != null) {
                // Only a completed run saves the current time under timeBoostKey; commit writes it
                // synchronously before the activity is finished.
                if (shouldFinishActivity) {
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences(PrefKeys.cleanSettingKey, Context.MODE_PRIVATE);
                    long timeCurrent = System.currentTimeMillis();
                    preferences.edit().putLong(PrefKeys.timeBoostKey, timeCurrent).commit();
                    // Finished here, since boostActivity is set to null just after.
                    if (boostActivity != null) {
                        boostActivity.finish();
                    }
                }
                boostActivity = null;
                isBoosting = false;
                // Removal is delayed by removeViewDelay; any failure is caught.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(logTag, "remove view in service");
                        try {
                            windowManager.removeView(contentView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, removeViewDelay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it; that runs onCreate
        // again with fresh state and a null intent.
        return START_STICKY;
    }

    /**
     * Has no methods, so binding gives the caller only an IBinder and no access to the service.
     */
    public class LocalBinder extends Binder {
    }
}

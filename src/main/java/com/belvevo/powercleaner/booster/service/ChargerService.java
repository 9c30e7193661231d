/*
 * Keeps a receiver for power-connected events registered while the service runs, and opens the
 * fast charging screen when the user has enabled it. On Android 8 and later the service also runs
 * in the foreground with an ongoing notification, which onDestroy removes.
 */
package com.belvevo.powercleaner.booster.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belvevo.powercleaner.booster.activity.FastChargerActivity;
import com.belvevo.powercleaner.booster.util.AppUtils;

public class ChargerService extends Service {

    /**
     * Opens the charging screen on power connect only when the "Start" preference is "Yes" and
     * the charging screen is not already open (AppUtils.fastChargeOpen).
     */
    public BroadcastReceiver chargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getPreference("Start").equalsIgnoreCase("Yes") && !AppUtils.fastChargeOpen) {
                Intent mIntent = new Intent(getBaseContext(), FastChargerActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(mIntent);
            }
        }
    };

    /**
     * Reads the private preffast file; a missing key yields No, so the charging screen stays off
     * until the preference is saved as Yes.
     */
    private String getPreference(String key) {
        SharedPreferences prefs = getSharedPreferences("preffast", Context.MODE_PRIVATE);
        return prefs.getString(key, "No");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered at runtime, so power connects are only seen while this service is alive;
        // onDestroy unregisters it.
        this.registerReceiver(this.chargeReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        // Android 8 needs the notification channel to exist before the ongoing notification with
        // id 1 can be posted for startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).
                    setContentTitle("").
                    setOngoing(true).
                    setContentText("").
                    build();
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        this.unregisterReceiver(this.chargeReceiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Clears the flag when the app's task is swiped away, so a later power connect can open
        // the charging screen again.
        AppUtils.fastChargeOpen = false;
    }
}

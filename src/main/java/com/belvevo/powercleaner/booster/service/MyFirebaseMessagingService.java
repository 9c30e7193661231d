/*
 * Turns each incoming Firebase message into a custom-layout notification built from its
 * notification and data payloads. A body of BOOST or COOLER sets the button text and icon when the
 * matching preference allows it. The same boost1 and cooler1 preferences decide whether anything
 * is posted at all. Tapping opens the message's click action, or else the app's launch screen, and
 * on Android O and later the admin_channel channel is created before posting.
 */
package com.belvevo.powercleaner.booster.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.belvevo.powercleaner.booster.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Assigned in onMessageReceived before createAdminChannel runs, which needs it to register the
     * channel.
     */
    private NotificationManager notificationManager;
    String title = "";
    String messageBody = "";
    String dataKey = "";
    String dataValue = "";
    RemoteViews remoteViews;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        // Each message starts from empty texts, so none is carried over from the previous one.
        title = messageBody = dataKey = dataValue = "";

        // The title is read only when the message also carries data, so a notification-only
        // message leaves it empty. Concatenating with an empty string turns a null title into the
        // text null.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data: " + remoteMessage.getData());
            if (remoteMessage.getNotification() != null) {
                title = "" + remoteMessage.getNotification().getTitle();
            }
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Mesage body:" + remoteMessage.getNotification().getBody());
            messageBody = "" + remoteMessage.getNotification().getBody();
        }
        // After the loop, dataKey and dataValue hold the last entry the iteration returned; with
        // no data they stay empty.
        for(Map.Entry<String,String> entry:remoteMessage.getData().entrySet()){
            dataKey = entry.getKey();
            dataValue = entry.getValue();

            Log.d("MyFirebaseMsgService" , "key, "+dataKey+" value "+dataValue);
        }

        String click_action = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getClickAction() : null;

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_remind);
        if (messageBody.equals("BOOST")) {
            // An unset preference reads as 0 and counts as enabled, the same as Yes.
            if (getPrefValue("boost1").equalsIgnoreCase("Yes") || getPrefValue("boost1").equalsIgnoreCase("0")){
                remoteViews.setTextViewText(R.id.button_remind_noti, messageBody);
                remoteViews.setImageViewResource(R.id.img_icon_launcher,R.drawable.ic_boost);
            }
        } else if (messageBody.equals("COOLER")) {
            if (getPrefValue("cooler1").equalsIgnoreCase("Yes") || getPrefValue("cooler1").equalsIgnoreCase("0")){
                remoteViews.setTextViewText(R.id.button_remind_noti, messageBody);
                remoteViews.setImageViewResource(R.id.img_icon_launcher,R.drawable.ic_cooler);
            }
        }
        // Each notification shows the last data value and the title, whatever the body says.
        remoteViews.setTextViewText(R.id.txt_notification, dataValue);
        remoteViews.setTextViewText(R.id.txt_notification1, title);

        // A message without a click action opens the app's main screen.
        Intent intent = click_action != null ? new Intent(click_action) : getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // A random id from 0 to 59999, so a new notification generally gets a different id from
        // earlier ones.
        int notificationId = new Random().nextInt(60000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createAdminChannel();
        }

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "admin_channel")
                .setSmallIcon(R.drawable.icon)
                .setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(notificationSound);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing is posted when both preferences are No, or when the body names the feature whose
        // preference is No. For example, with boost1 No and cooler1 unset, a COOLER body posts but
        // a BOOST body does not.
        if (getPrefValue("cooler1").equalsIgnoreCase("No") && getPrefValue("boost1").equalsIgnoreCase("No")) {
        } else if (getPrefValue("cooler1").equalsIgnoreCase("No") && messageBody.equals("COOLER")) {
        } else if (getPrefValue("boost1").equalsIgnoreCase("No") && messageBody.equals("BOOST")) {
        } else {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

    }

    private void createAdminChannel() {
        String name = getString(R.string.notifications_admin_channel_name);
        String description = getString(R.string.notifications_admin_channel_description);

        // Runs for every message on O and later. The platform treats creating an existing channel
        // id again as an update of its name and description.
        NotificationChannel notificationChannel = new NotificationChannel("admin_channel", name, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription(description);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Reads from the prefactivity file, and a missing key returns 0, which callers treat as
     * enabled.
     */
    private String getPrefValue(String key) {
        SharedPreferences settings = getApplication().getSharedPreferences("prefactivity", MODE_PRIVATE);
        return settings.getString(key, "0");
    }
}

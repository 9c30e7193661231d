/*
 * Checks MyFirebaseMessagingService: a message with notification title "Reminder", body "BOOST"
 * and a "text" data entry is posted as a custom-layout notification, and no further one appears
 * after boost reminders are switched off in SettingActivity. Robolectric creates the service and
 * the test feeds it messages directly.
 */
package com.belvevo.powercleaner.booster.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.Launcher;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.activity.SettingActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderMessageTest {

    /**
     * As the asserts below show, the body lands on the remind button, the title in
     * txt_notification1 and the data "text" in txt_notification.
     */
    private static RemoteMessage boostMessage() {
        return new RemoteMessage(Collections.singletonMap("text", "Your phone is slow"),
                new RemoteMessage.Notification("Reminder", "BOOST", null));
    }

    private static String text(View content, int id) {
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    @Test
    public void boostMessageShowsReminderUnlessBoostRemindersAreSwitchedOff() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onMessageReceived(boostMessage());
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // contentView is a RemoteViews; applying it inflates the layout into a real View whose
        // TextViews can be read.
        View content = posted.get(0).contentView.apply(app, new FrameLayout(app));
        assertEquals("BOOST", text(content, R.id.button_remind_noti));
        assertEquals("Reminder", text(content, R.id.txt_notification1));
        assertEquals("Your phone is slow", text(content, R.id.txt_notification));

        // The user turns boost reminders off in the settings screen: the next one is silent.
        SettingActivity settings = Launcher.open(new Intent(app, SettingActivity.class));
        // A single click flips the switch, so the test relies on boost reminders starting switched
        // on.
        settings.findViewById(R.id.switch_boost).performClick();
        service.onMessageReceived(boostMessage());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }
}

// Stand-in for FirebaseMessaging (short name as MyMainActivity calls it): a() is getInstance(),
// a(topic) is subscribeToTopic(topic). No messaging service here: the subscription is logged.
package com.google.firebase.messaging;

import android.util.Log;

public class a_2 {

    private static a_2 instance;

    public static a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(String topic) {
        Log.d("FirebaseMessaging", "subscribe to topic " + topic + ": no messaging service");
    }
}

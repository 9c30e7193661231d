// Stand-in for FirebaseMessaging: getInstance() and subscribeToTopic(topic). No messaging service
// here: the subscription is logged.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        Log.d("FirebaseMessaging", "subscribe to topic " + topic + ": no messaging service");
    }
}

// Stand-in for FirebaseMessagingService: the Service base whose onMessageReceived gets each
// message. No messaging service delivers here; a caller hands a RemoteMessage in.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

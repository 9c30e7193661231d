// Stand-in for FirebaseApp: holds the application context the Firebase stand-ins need.
// FirebaseAnalytics.getInstance(context) initialises it, as the app calls that first.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static Context applicationContext;

    public static void initializeApp(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return applicationContext;
    }
}

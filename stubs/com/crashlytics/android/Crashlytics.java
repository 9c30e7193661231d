// Stand-in for Crashlytics (crash reporting kit). No crash service here: reports go to Logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal: " + throwable);
    }
}

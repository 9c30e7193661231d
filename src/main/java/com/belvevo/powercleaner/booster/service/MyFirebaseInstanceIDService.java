/*
 * Stores the refreshed Firebase instance token in the default shared preferences under the key
 * firebase token, replacing any earlier value. The write by apply happens asynchronously, and
 * other code can read the token from there.
 */
package com.belvevo.powercleaner.booster.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseInsIDService", "Refreshed token");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("firebase token", token);
        editor.apply();
    }
}

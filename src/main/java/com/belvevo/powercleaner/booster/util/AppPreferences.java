/*
 * Stores a first-launch flag in the private "five-star" shared preferences file.
 */
package com.belvevo.powercleaner.booster.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    Context context;
    int mode = Context.MODE_PRIVATE;

    public AppPreferences(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("five-star", mode);
        // One editor is made here and reused by the setter.
        editor = prefs.edit();
    }

    public void setFirstTimeLaunch(boolean flag) {
        editor.putBoolean("IsFirstTimeLaunch", flag);
        // commit writes synchronously, so the value is saved when the call returns.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until false is stored.
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }
}

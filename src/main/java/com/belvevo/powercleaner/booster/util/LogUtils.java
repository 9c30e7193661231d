/*
 * Writes info-level log lines tagged with a class name, behind a global on/off switch.
 */
package com.belvevo.powercleaner.booster.util;

import android.util.Log;

public class LogUtils {
    public static boolean enabled = true;
    
    public static void log(Class<?> cls, String message) {
        if (enabled) {
            // The tag is the fully qualified class name.
            Log.i(cls.getName(), message);
        }
    }
}

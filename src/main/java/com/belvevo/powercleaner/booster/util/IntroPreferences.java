/*
 * Stores the app lock's settings as key-value entries in one private SharedPreferences file, and
 * each accessor opens that file by name through the given Context. Every setter writes with
 * apply(), so the next read sees the new value at once while the write to disk happens in the
 * background. The locked packages are kept as one string set, and a missing set reads as empty.
 */
package com.belvevo.powercleaner.booster.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * App lock settings in the "intro" preferences file: whether the intro was shown, the passcode,
 * the recovery data, the failed attempts, whether the lock is enabled, and the locked packages.
 */
public class IntroPreferences {
    private static final String PREFS_NAME = "intro";
    private static final String KEY_INTRO_SHOWN = "intro_shown";
    private static final String KEY_PASSCODE = "passcode";
    private static final String KEY_RECOVERY_DATA = "recovery_data";
    private static final String KEY_FAILED_ATTEMPTS = "failed_attempts";
    private static final String KEY_PASSCODE_ENABLED = "passcode_enabled";
    private static final String KEY_LOCKED_APPS = "locked_apps";

    /**
     * Every call opens the file again by name, but the platform hands back one cached
     * SharedPreferences instance per name, so all calls share one in-memory copy.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setIntroShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_INTRO_SHOWN, shown).apply();
    }

    public static boolean isIntroShown(Context context) {
        return prefs(context).getBoolean(KEY_INTRO_SHOWN, false);
    }

    public static void savePasscode(Context context, String passcode) {
        prefs(context).edit().putString(KEY_PASSCODE, passcode).apply();
    }

    /**
     * Returns null while no passcode has been saved.
     */
    public static String getPasscode(Context context) {
        return prefs(context).getString(KEY_PASSCODE, null);
    }

    public static void setRecoveryData(Context context, String recoveryData) {
        prefs(context).edit().putString(KEY_RECOVERY_DATA, recoveryData).apply();
    }

    /**
     * The attempt count is stored as text, not as a number, so a caller must parse it after
     * reading.
     */
    public static void setFailedAttempts(Context context, String failedAttempts) {
        prefs(context).edit().putString(KEY_FAILED_ATTEMPTS, failedAttempts).apply();
    }

    public static void setPasscodeEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_PASSCODE_ENABLED, enabled).apply();
    }

    public static boolean isPasscodeEnabled(Context context) {
        return prefs(context).getBoolean(KEY_PASSCODE_ENABLED, false);
    }

    public static boolean isAppLocked(Context context, String packageName) {
        // A missing key reads as an empty set, so any package, null included, reads as unlocked
        // until setAppLocked adds it.
        return prefs(context).getStringSet(KEY_LOCKED_APPS, new HashSet<String>()).contains(packageName);
    }

    public static void setAppLocked(Context context, String packageName, boolean locked) {
        // The stored set must not be changed in place, so a copy is written back.
        Set<String> lockedApps = new HashSet<>(prefs(context).getStringSet(KEY_LOCKED_APPS, new HashSet<String>()));
        // Adding a package that is already locked, or removing one that is not, leaves the set's
        // contents as they were.
        if (locked) {
            lockedApps.add(packageName);
        } else {
            lockedApps.remove(packageName);
        }
        // The whole set replaces the stored one, so when two calls overlap, the later write wins.
        prefs(context).edit().putStringSet(KEY_LOCKED_APPS, lockedApps).apply();
    }
}

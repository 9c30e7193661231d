package com.belvevo.powercleaner.booster.constants;

public class PrefKeys {
    /**
     * Name of the SharedPreferences file that also holds cantPickUriRootSdcardKey.
     */
    public static String cleanSettingKey = "cleanSetting";
    public static String uriKey = "URI";
    public static String cantPickUriRootSdcardKey = "cant_pick_uri_root_sdcard";

    public static int firstMode = 1;
    public static int secondMode = 2;

    // Time between two Clean Task start automatically
    public static int cleanIntervalMillis = 5 * 60 * 1000;

    // Time between two Booster Task start automatically, equal to cleanIntervalMillis
    public static String timeBoostKey = "time-boost";
    public static String createShortCutKey = "create-short-cut";
    public static int boostIntervalMillis = 5 * 60 * 1000;

    /**
     * Stored as a boolean under cleanSettingKey; interval is 5 * 60 * 1000 = 300000 ms.
     */
    public static String takePersistableUriPermissionKey = "take_persistable_uri_permission";

}

/*
 * Static helpers used across the app's screens and services: unit conversion, toasts and dialogs,
 * progress animation, storage-permission and SD-card prompts, accessibility and service checks, a
 * settings intent, a font loader and a stored purchase status. Apart from saved preferences, the
 * only state is the four public flags and the two search fields that findPackageMatch writes, all
 * static and so shared for the life of the process. requestStoragePermission moves on to
 * showRootPathDialog once storage access is settled. markPurchased and getStatus read and write
 * one key in the default preferences.
 */
package com.belvevo.powercleaner.booster.util;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.constants.PrefKeys;
import com.belvevo.powercleaner.booster.dialog.ForceFinishDialog;
import com.belvevo.powercleaner.booster.service.MyAccessibilityService;

import java.util.ArrayList;

/**
 * App Utilities
 */
public class AppUtils {

    /**
     * Static, so each flag starts false and keeps its value for the process's lifetime wherever it
     * is set.
     */
    public static boolean cpuCooled;
    public static boolean fastChargeOpen;
    public static boolean junkCleaned;
    public static boolean phoneBoosted;

    /**
     * Written only by findPackageMatch. searchIndex ends on the last index checked before a match
     * was found, or the final index when there is no match.
     */
    private static int searchIndex;
    private static int searchResult;

    public static float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by the density relative to the 160 dpi baseline. At 480 dpi the factor is 3, so
        // 10 dp gives 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Returns °F Fahrenheit
     * Celsius = (°C x 9/5) + 32 = °F Fahrenheit
     *
     * @return °F Fahrenheit
     */
    public static int celsiusToFahrenheit(int celsius) {
        // Integer arithmetic truncates the division. 37 gives 333 / 5 = 66, plus 32 = 98, not
        // 98.6.
        return (celsius * 9 / 5) + 32;
    }

    public static void showToast(Context context, int stringId) {
        Toast.makeText(context, context.getResources().getString(stringId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks whether an item in the array list matches the package name
     *
     * @param list        array list to search for items
     * @param packageName package name as search string
     * @return 2 if a matching item was found, otherwise 1
     */
    public static int findPackageMatch(ArrayList<AppItem> list, String packageName) {
        // An empty list skips the loop, so this is the only place the empty case gets its "not
        // found" value.
        if (list.size() == 0) {
            searchResult = 1;
        }
        for (int i = 0; i < list.size(); i++) {
            // The comparison ignores case, so "Com.App" matches "com.app". The first match stops
            // the search.
            if (list.get(i).getPackageName().equalsIgnoreCase(packageName)) {
                searchResult = 2;
                break;
            } else {
                searchResult = 1;
                searchIndex = i;
            }
        }
        return searchResult;
    }

    /**
     * @param component ComponentName to query info
     * @param context   Context to query
     * @return An ActivityInfo corresponding to component provided, or null if none exists
     */
    public static ActivityInfo getActivityInfoOrNull(ComponentName component, Context context) {
        try {
            // Flags 0 asks for no extra metadata. Only an unknown component ends up in the catch
            // below.
            return context.getPackageManager().getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @param accessibilityEvent AccessibilityEvent with data for current event
     * @param context Context of activity or service
     * @return className of Activity at ComponentName if exists
     */
    public static String getComponentClassName(AccessibilityEvent accessibilityEvent, Context context) {
        // Both getters are converted to strings directly, so the event must carry a package and a
        // class name.
        String packageName = accessibilityEvent.getPackageName().toString();
        String className = accessibilityEvent.getClassName().toString();
        ComponentName componentName = new ComponentName(packageName, className);
        ActivityInfo activityInfo = getActivityInfoOrNull(componentName, context);
        // The name is returned only when the class is a registered activity. Events from views or
        // widgets, whose class is not an activity, give null.
        if (activityInfo != null) {
            return componentName.getClassName();
        } else {
            return null;
        }
    }

    /**
     * Make sure that a string contains a decimal
     *
     * @return string containing decimal number
     */
    public static String ensureDecimal(String inString) {
        if (inString.contains(".")) {
            return inString;
        }
        // A comma counts as a decimal separator too, so "5,2" is returned unchanged, while "5"
        // becomes "5.0".
        if (inString.contains(",")) {
            return inString;
        } else {
            return inString + ".0";
        }
    }

    /**
     * Animates progress of a progress bar
     */
    @SuppressLint("NewApi")
    public static void animateProgress(int progress, ProgressBar progressBar, int duration) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Animates the "progress" property from the bar's current value to the target, slowing
            // down toward the end. API levels below 11 have no ObjectAnimator and jump straight to
            // the value.
            ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", progress);
            anim.setDuration(duration);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
        } else {
            progressBar.setProgress(progress);
        }
    }

    public static void showRootPathDialog(Activity activity) {
        //Check pref don't ask again
        boolean cantPickUriRootSdcardDialog = activity.getSharedPreferences(PrefKeys.cleanSettingKey,
                Context.MODE_PRIVATE).getBoolean(PrefKeys.cantPickUriRootSdcardKey, false);
        // Each check below returns early, so the dialog appears only when the user has not opted
        // out, no SD-card URI has been saved yet, external storage reports a nonzero total, and
        // the device runs Lollipop or later.
        if (!cantPickUriRootSdcardDialog) {
            //Check uri is selected
            String externalUriString = activity.getApplicationContext().getSharedPreferences(PrefKeys.cleanSettingKey,
                    Context.MODE_PRIVATE).getString(PrefKeys.uriKey, null);
            if (externalUriString != null && !externalUriString.equals("")) {
                return;
            }
            //Don't show if external sdcard is not available
            if (ExternalStorageUtils.getExternalStorageTotal(activity.getApplicationContext()) == 0) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ForceFinishDialog dialog = new ForceFinishDialog(activity,
                        activity.getString(R.string.pick_root_path_sdcard), true);
                dialog.show();
            }
        }
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        // API 21 and 22 have no runtime permissions, so the SD-card prompt follows at once.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            showRootPathDialog(activity);
            return;
        }

        // Before API 21 neither a permission request nor the SD-card prompt applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (activity.checkSelfPermission(permission)
                != PackageManager.PERMISSION_GRANTED) {
            // The user's answer reaches the activity's onRequestPermissionsResult with this
            // requestCode. The SD-card prompt is shown here only when the permission was already
            // granted.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } else {
            showRootPathDialog(activity);
        }
    }

    public static void showConfirmDialog(Context context, String msg, DialogInterface.OnClickListener positiveListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.dialog_ok), positiveListener);
        // A null listener still dismisses the dialog when Cancel is tapped.
        builder.setNegativeButton(context.getString(R.string.dialog_cancel), null);
        // The dialog is shown before its views are looked up: its content, and so its negative
        // button, is installed only by show.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button negativeButton = (Button) alertDialog.findViewById(android.R.id.button2);
        //Correct the text color
        negativeButton.setTextColor(Color.BLACK);
    }

    /**
     * Registers a receiver for the app's own broadcasts. From Android 13, a runtime receiver must
     * state whether it is exported; these are not.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Versions before Android 13 have no exported flag, so the plain overload is used.
            context.registerReceiver(receiver, filter);
        }
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Returns true if accessibility service is granted
     */
    public static boolean isAccessibilityServiceEnabled(Context mContext) {
        String service = mContext.getPackageName();
        int accessibilityEnabled = 0;
        try {
            // If the setting is missing, the value stays 0 and the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignored) {
        }
        // The enabled-services setting is a colon-separated list of component names, such as
        // "package/class", so it is split on ':' and each entry is checked on its own.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    Log.d("Accessibility checker", accessibilityService + " " + service + " " + MyAccessibilityService.class.getSimpleName());
                    // Both checks are substring matches, so an entry passes when it contains this
                    // app's package name and the service's simple class name anywhere in it.
                    if (accessibilityService.contains(service) && accessibilityService.contains(MyAccessibilityService.class.getSimpleName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks if service is running
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. From Android 8.0 the list holds only
        // this app's own services, which still covers checking one of its own.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Both sides are fully qualified names, so a service with the same simple name in
            // another package does not match.
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    public static String getSimpleClassName(String fullClassName) {
        int index = fullClassName.lastIndexOf('.');
        // "com.app.Main" gives "Main". A name with no dot, or one whose only dot is at index 0,
        // gives null.
        if (index > 0) {
            return fullClassName.substring(index + 1);
        } else {
            return null;
        }
    }

    public static boolean hasAccessibilityLabels(Context context) {
        // Both stored labels must be non-empty. If either is empty the method returns false.
        return !MyAccessibilityService.getSettingsString(context, "storage_settings").equals("") && !MyAccessibilityService.getSettingsString(context, "clear_cache_btn_text").equals("");
    }

    /**
     * Creates an intent for the application details settings page
     */
    public static Intent createAppDetailsIntent(String packageName) {
        final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK lets a non-activity context, such as a service, start the intent.
        // EXCLUDE_FROM_RECENTS keeps the settings screen out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The settings page expects the "package:" scheme followed by the bare package name.
        final Uri uri = Uri.parse("package:" + packageName);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    public static Typeface loadCustomTypeface(Context context) {
        Typeface tf;
        // A missing or unreadable asset throws, and that case, like a null result, falls back to
        // the system default face.
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/iossubmain.otf");
            if (tf != null) {
                return tf;
            }
        } catch (Exception ignored) {
        }
        return Typeface.DEFAULT;
    }

    public static void markPurchased(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_STATUS, STATUS_PAID);
        // commit writes to storage synchronously, so a getStatus call made right after sees the
        // purchase.
        editor.commit();
    }

    /**
     * Public so that callers can compare the result of getStatus against it.
     */
    public static final String STATUS_PAID = "purchased";
    private static final String STATUS_FREE = "free";
    private static final String PREF_STATUS = "status";

    /**
     * Returns the stored status of the application: purchased or free
     */
    public static String getStatus(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "free" until markPurchased has stored the paid value.
        return prefs.getString(PREF_STATUS, STATUS_FREE);
    }
}

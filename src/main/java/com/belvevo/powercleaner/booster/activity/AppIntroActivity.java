/*
 * Runs the first-launch intro as a slide sequence, then hands off to passcode setup. onCreate
 * always shows a welcome slide and a final slide. In between, it adds a slide for each permission
 * not yet granted: overlay drawing (on Android M and later) and this app's accessibility service,
 * which isAccessibilityEnabled checks by reading system secure settings. When the user passes the
 * last slide, the intro is recorded as shown, SetPasscodeActivity starts, and this activity
 * closes.
 */
package com.belvevo.powercleaner.booster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import com.belvevo.powercleaner.booster.service.AppLockService;
import com.belvevo.powercleaner.booster.util.IntroPreferences;
import com.belvevo.powercleaner.booster.views.AccessibilityPermissionSlide;
import com.belvevo.powercleaner.booster.views.FinalSlide;
import com.belvevo.powercleaner.booster.views.OverlayPermissionSlide;
import com.belvevo.powercleaner.booster.views.WelcomeSlide;

public class AppIntroActivity extends MaterialIntroActivity {

    /**
     * Checks whether this app's accessibility service is enabled.
     */

    private boolean isAccessibilityEnabled(Context context) {
        // Stays 0 if the setting cannot be read, so a missing setting is treated as accessibility
        // being off.
        int accessibilityEnabled = 0;
        final String LOGTAG = "accessibility";
        // Builds the identifier the system stores for an enabled service: package name, a slash,
        // then the service's fully qualified class name.
        final String service = getPackageName() + "/" + AppLockService.class.getCanonicalName();

        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(LOGTAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(LOGTAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }

        // ENABLED_ACCESSIBILITY_SERVICES holds entries separated by colons. For example,
        // "pkgA/pkgA.Svc:pkgB/pkgB.Other" splits into two entries, and each one is compared with
        // the identifier above.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // The per-service list is read only when accessibility as a whole is on; otherwise the
        // method returns false without looking at it.
        if (accessibilityEnabled == 1) {
            Log.v(LOGTAG, "***ACCESSIBILITY IS ENABLED*** -----------------");

            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(LOGTAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    // The match is case-insensitive and must cover the whole entry, so a service
                    // that only shares a prefix with ours does not count.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(LOGTAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(LOGTAG, "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    @Override
    public void onLastSlidePassed() {
        // The flag is saved before the next screen starts, and finish() removes the intro so Back
        // cannot return to it.
        IntroPreferences.setIntroShown(getApplicationContext(), true);
        startActivity(new Intent(getApplicationContext(), SetPasscodeActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Exit on back key pressed
        if (LockActivity.instance != null) {
            try {
                // Any exception from closing the lock screen is swallowed, so Back still reaches
                // the finish() below.
                LockActivity.instance.finish();
            } catch (Exception e) {
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add slides
        addSlide(new WelcomeSlide());

        // Overlay permission only has to be granted at runtime from M onward, so older devices
        // never get this slide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                addSlide(new OverlayPermissionSlide());
            }
        }

        // The check runs once, when the activity is created. Granting the permission later while
        // the slides are showing does not remove the slide.
        if (!isAccessibilityEnabled(this)) {
            addSlide(new AccessibilityPermissionSlide());
        }

        addSlide(new FinalSlide());
    }
}

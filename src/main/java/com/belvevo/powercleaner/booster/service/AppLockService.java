package com.belvevo.powercleaner.booster.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.belvevo.powercleaner.booster.activity.SetPasscodeActivity;
import com.belvevo.powercleaner.booster.util.IntroPreferences;

/**
 * Accessibility service of the app lock: when a locked app comes to the front, it asks for the
 * passcode with SetPasscodeActivity.
 */
public class AppLockService extends AccessibilityService {

    /**
     * The app last seen in front, other than this app's own passcode screen. A locked app is
     * asked for only when it comes to the front, not again for each of its windows or when the
     * passcode screen closes over it.
     */
    private String frontPackage;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes count as an app coming to the front. Changes inside a window
        // are ignored.
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        // Returning before frontPackage is set lets the passcode screen open and close without
        // causing a second prompt.
        if (packageName.equals(getPackageName()) || packageName.equals(frontPackage)) {
            return;
        }
        // This is updated for unlocked apps too, so leaving a locked app and coming back to it
        // asks again.
        frontPackage = packageName;
        if (IntroPreferences.isPasscodeEnabled(this) && IntroPreferences.isAppLocked(this, packageName)) {
            Intent intent = new Intent(this, SetPasscodeActivity.class);
            // A service has no task of its own, so the activity must start in a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onInterrupt() {
    }
}

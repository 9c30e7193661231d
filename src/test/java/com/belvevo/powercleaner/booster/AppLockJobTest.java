/*
 * Robolectric tests of the app lock flow. The first test opens the lock tile, steps through the
 * intro, sets a passcode by entering it twice, locks one app from the list, and answers the
 * passcode screen that the accessibility service starts. setUp installs one launchable app, so the
 * lock list has exactly one row. The enter helper drives the keypad on the main looper, idling
 * before and after the taps so the screen's delayed steps run. The other tests cover replacing a
 * forgotten passcode, a fifth digit tapped during the check, and when the service asks at all.
 */
package com.belvevo.powercleaner.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.activity.AppIntroActivity;
import com.belvevo.powercleaner.booster.activity.ForgetPasswordActivity;
import com.belvevo.powercleaner.booster.activity.LockActivity;
import com.belvevo.powercleaner.booster.activity.SetPasscodeActivity;
import com.belvevo.powercleaner.booster.service.AppLockService;
import com.belvevo.powercleaner.booster.util.IntroPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppLockJobTest {
    private static final String NOTES = "com.example.notes";
    /**
     * Keypad button ids indexed by digit, so KEYS[digit - '0'] turns a character from '0' to '9'
     * into its button.
     */
    private static final int[] KEYS = {R.id.BtnPasscode0, R.id.BtnPasscode1, R.id.BtnPasscode2,
            R.id.BtnPasscode3, R.id.BtnPasscode4, R.id.BtnPasscode5, R.id.BtnPasscode6,
            R.id.BtnPasscode7, R.id.BtnPasscode8, R.id.BtnPasscode9};
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // An installed app that the launcher can open.
        PackageInfo notes = new PackageInfo();
        notes.packageName = NOTES;
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = NOTES;
        shadowOf(context.getPackageManager()).installPackage(notes);
        // The MAIN/LAUNCHER query returns this entry, and its label "Notes" is the text the lock
        // list's row shows.
        ResolveInfo launcherEntry = new ResolveInfo();
        launcherEntry.nonLocalizedLabel = "Notes";
        launcherEntry.activityInfo = new ActivityInfo();
        launcherEntry.activityInfo.packageName = NOTES;
        launcherEntry.activityInfo.name = NOTES + ".Main";
        launcherEntry.activityInfo.applicationInfo = notes.applicationInfo;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcherEntry);
    }

    @Test
    public void introPasscodeLockListAndLockedAppAsking() {
        Activity main = Launcher.start();
        LockActivity lock = Launcher.open(Launcher.tap(main, Launcher.GRID_TAB, R.id.re_applock));
        // The lock screen starts the intro on its own, so the test takes that started intent
        // instead of tapping anything.
        AppIntroActivity intro = Launcher.open(shadowOf(lock).getNextStartedActivity());
        Intent next = null;
        // Taps the slide's forward button up to four times and stops at the first tap that starts
        // an activity. The number of slides varies, because the permission slides appear only
        // while their permission is missing.
        for (int slide = 0; slide < 4 && next == null; slide++) {
            next = Launcher.tap(intro, android.R.id.button1);
        }
        SetPasscodeActivity newPasscode = Launcher.open(next);
        enter(newPasscode, "1234");
        // A second entry that does not match shows the toast and saves nothing.
        enter(newPasscode, "1235");
        assertEquals("Passcode dose not match.", ShadowToast.getTextOfLatestToast());
        assertNull(IntroPreferences.getPasscode(context));
        // Entering 1234 once more is enough to save it, so the first entry was kept and only the
        // confirmation was asked again.
        enter(newPasscode, "1234");
        assertEquals("1234", IntroPreferences.getPasscode(context));
        assertTrue(newPasscode.isFinishing());

        // The lock screen is still open under the intro and passcode screens, and its list now
        // holds the one installed launchable app.
        ListView list = lock.findViewById(R.id.lock_list);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        // Clicking the row's switch writes the package into the locked set at once.
        row.findViewById(R.id.app_lock_switch).performClick();
        assertTrue(IntroPreferences.isAppLocked(context, NOTES));

        AppLockService service = Robolectric.setupService(AppLockService.class);
        // The test never calls setPasscodeEnabled here, yet the service asks, so finishing the
        // passcode setup must have turned the lock on.
        service.onAccessibilityEvent(windowOf(NOTES));
        SetPasscodeActivity check = Launcher.open(shadowOf(service).getNextStartedActivity());
        enter(check, "4321");
        // A wrong code plays exactly one animation on the code layout and leaves the screen open.
        assertEquals(1, shadowOf((View) check.findViewById(R.id.LayoutPasscode)).getAnimations().size());
        assertFalse(check.isFinishing());
        enter(check, "1234");
        assertTrue(check.isFinishing());
    }

    /** The forget link leads to entering and confirming a new passcode, which replaces the old. */
    @Test
    public void forgottenPasscodeIsReplaced() {
        IntroPreferences.savePasscode(context, "1234");
        SetPasscodeActivity check = Robolectric.buildActivity(SetPasscodeActivity.class).setup().get();
        // Launcher.tap hands back the intent that the tapped view started, and Launcher.open
        // brings that activity up.
        ForgetPasswordActivity forget = Launcher.open(Launcher.tap(check, R.id.TxtForgetPasscode));
        SetPasscodeActivity reset = Launcher.open(Launcher.tap(forget, R.id.btn_reset_passcode));
        // In reset mode the forget link is gone, so the screen only asks for a new code and its
        // confirmation.
        assertEquals(View.GONE, reset.findViewById(R.id.TxtForgetPasscode).getVisibility());
        enter(reset, "5678");
        enter(reset, "5678");
        assertEquals("5678", IntroPreferences.getPasscode(context));
    }

    /** A fifth digit tapped before the check runs is dropped: the four-digit code is kept and confirmed. */
    @Test
    public void digitTappedDuringTheCheckIsDropped() {
        SetPasscodeActivity newPasscode = Robolectric.buildActivity(SetPasscodeActivity.class).setup().get();
        // Five taps in one burst. The fifth lands before the delayed check of the first four runs.
        // Because the following 1234 confirms, the stored first entry is 1234, not 12345 or 2345.
        enter(newPasscode, "12345");
        enter(newPasscode, "1234");
        assertEquals("1234", IntroPreferences.getPasscode(context));
    }

    /** Only a locked app coming to the front asks, and only while the lock is enabled. */
    @Test
    public void serviceAsksOnlyWhenALockedAppComesToFront() {
        // The app is locked but the lock is not enabled yet, so its window must not trigger an
        // ask.
        IntroPreferences.setAppLocked(context, NOTES, true);
        AppLockService service = Robolectric.setupService(AppLockService.class);
        service.onAccessibilityEvent(windowOf(NOTES));
        assertNull("lock not enabled yet", shadowOf(service).getNextStartedActivity());

        IntroPreferences.setPasscodeEnabled(context, true);
        // A package outside the locked set never triggers an ask, even while the lock is on.
        service.onAccessibilityEvent(windowOf("com.example.other"));
        assertNull("app not locked", shadowOf(service).getNextStartedActivity());
        service.onAccessibilityEvent(windowOf(NOTES));
        assertNotNull(shadowOf(service).getNextStartedActivity());
        // The passcode screen closing over the app brings no second ask.
        service.onAccessibilityEvent(windowOf(context.getPackageName()));
        // The same locked app showing again right after the app's own window counts as the same
        // visit, so nothing new is started.
        service.onAccessibilityEvent(windowOf(NOTES));
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    private static AccessibilityEvent windowOf(String packageName) {
        // Builds the smallest window-state event the tests need, carrying only its type and the
        // package now in front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }

    /** Lets a shake before finish, taps the code's keys and lets the screen check them (300 ms). */
    private static void enter(Activity passcodeScreen, String code) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (char digit : code.toCharArray()) {
            passcodeScreen.findViewById(KEYS[digit - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}

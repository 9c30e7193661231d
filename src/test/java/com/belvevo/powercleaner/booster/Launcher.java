package com.belvevo.powercleaner.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: starts the app as the launcher does and follows a user's taps from screen to screen. */
public final class Launcher {
    /**
     * Page positions on the main screen's ViewPager; tap(Activity, int, int) passes them straight
     * to setCurrentItem, so they must follow the pager's page order.
     */
    public static final int HOME_TAB = 0;
    public static final int GRID_TAB = 1;
    public static final int USER_TAB = 2;

    private Launcher() {
    }

    /** Starts the activity that the manifest marks MAIN/LAUNCHER. */
    public static Activity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(launch);
    }

    /** Shows the given tab of the main screen, taps the view with this id and returns what it started. */
    public static Intent tap(Activity main, int tab, int viewId) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // No smooth scroll, so the page is current at once; the idle that follows lets it lay out
        // before its view is looked up.
        pager.setCurrentItem(tab, false);
        idle();
        return tap(main, viewId);
    }

    /** Taps the view with this id and returns the intent of the activity it started. */
    public static Intent tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
        // Takes the intent off the started-activity queue; null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts, resumes and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name an explicit component, or getComponent() is null and this
            // throws.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs main-looper tasks that are already due; it never moves the clock, so delayed posts stay
     * pending.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

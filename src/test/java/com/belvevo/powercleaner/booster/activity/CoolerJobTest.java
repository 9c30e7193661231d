/*
 * Drives the CPU cooler under Robolectric: a tap on the launcher's grid tile opens
 * LoadCoolActivity, which after about 4.5 seconds kills background apps and starts
 * CoolResultActivity, whose status line shows a drop of 2 to 5 degrees and whose three tiles open
 * other screens. The second test builds the result screen directly to check the temperature unit
 * and the text shown once the screen has been left. setUp resets the static AppUtils.cpuCooled
 * flag and installs one package, so each test starts uncooled and has an app to kill.
 */
package com.belvevo.powercleaner.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.Launcher;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** CPU cooler from the launcher: the loading screen kills background apps, the result shows the drop. */
@RunWith(RobolectricTestRunner.class)
public class CoolerJobTest {

    @Before
    public void setUp() {
        AppUtils.cpuCooled = false;
        // The installed package is the one the loading screen is later expected to hand to
        // killBackgroundProcesses.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.hot";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.hot";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void coolerRunsToItsResultAndTilesOpenTheirScreens() {
        Activity main = Launcher.start();
        Intent start = Launcher.tap(main, Launcher.GRID_TAB, R.id.re_cpucooler);
        // From here frames move only with idleFor, so the long snowfall does not run its course in one idle().
        ShadowChoreographer.setPaused(true);
        LoadCoolActivity loading = Launcher.open(start);
        // Nothing is started at 4500 ms but the next screen is by 4700 ms, so the hand-off lies
        // between the two; changing the loading delay moves this window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(null, shadowOf(loading).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertTrue(loading.isFinishing());
        ActivityManager am = (ActivityManager) loading.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps the package passed to killBackgroundProcesses, so this shows the
        // installed app was the one stopped.
        assertEquals("com.example.hot", shadowOf(am).getBackgroundPackage());

        CoolResultActivity result = Launcher.open(next);
        String status = ((TextView) result.findViewById(R.id.txtfix_1)).getText().toString();
        assertTrue(status, status.matches("[2-5]\u00B0C " + result.getString(R.string.cooling)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Only the component class of each started intent is compared, not its extras or flags.
        assertEquals(AppManagerActivity.class.getName(),
                Launcher.tap(result, R.id.lout_settingcamera).getComponent().getClassName());
        assertEquals(SaverModeActivity.class.getName(),
                Launcher.tap(result, R.id.lout_settingcamera1).getComponent().getClassName());
        assertEquals(DuplicateActivity.class.getName(),
                Launcher.tap(result, R.id.lout_settingcamera2).getComponent().getClassName());
    }

    @Test
    public void dropIsShownInFahrenheitUnlessCelsiusIsChosen_andNotAgainAfterLeaving() {
        // commit writes at once, so the value is in place before the result screen reads it during
        // setup; "No" under tempformat gives Fahrenheit here.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefactivity", Context.MODE_PRIVATE)
                .edit().putString("tempformat", "No").commit();
        ShadowChoreographer.setPaused(true);
        CoolResultActivity result = Robolectric.buildActivity(CoolResultActivity.class).setup().get();
        // For example a 2 °C drop times 1.8 is 3.6, which the pattern below accepts only as 3.
        String status = ((TextView) result.findViewById(R.id.txtfix_1)).getText().toString();
        // A drop of 2..5 degrees C is one of 3, 5, 7 or 9 degrees F: a difference takes no +32.
        assertTrue(status, status.matches("[3579]\u00B0F " + result.getString(R.string.cooling)));

        // This tile leaves the screen; a result screen built after that shows the cooling1 string
        // alone, with no degree figure.
        result.findViewById(R.id.lout_settingcamera1).performClick();
        CoolResultActivity again = Robolectric.buildActivity(CoolResultActivity.class).setup().get();
        assertEquals(again.getString(R.string.cooling1),
                ((TextView) again.findViewById(R.id.txtfix_1)).getText().toString());
    }
}

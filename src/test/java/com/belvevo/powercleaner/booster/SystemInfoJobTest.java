/*
 * Opens system info from the grid tile and checks its fields against the test device's Build,
 * locale, charset and display metrics. It also checks battery values fed in by broadcast.
 * sendBattery fills the level, temperature, voltage, plug, health and technology extras, then
 * idles so the screen's receiver runs before any text is read.
 */
package com.belvevo.powercleaner.booster;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.activity.SystemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.nio.charset.Charset;
import java.util.Locale;

/** System info: the device's build, display and battery figures; the temperature unit setting. */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoJobTest {

    private static SystemActivity openSystemInfo() {
        return Launcher.open(Launcher.tap(Launcher.start(), Launcher.GRID_TAB, R.id.re_systeminfo));
    }

    /**
     * Temperature is in tenths of a degree, as EXTRA_TEMPERATURE is, so 315 means 31.5 °C; voltage
     * and technology are fixed at 4012 mV and Li-ion.
     */
    private static void sendBattery(int level, int tenthsOfDegree, int plugged, int health) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree);
        battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 4012);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        battery.putExtra(BatteryManager.EXTRA_HEALTH, health);
        battery.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        RuntimeEnvironment.getApplication().sendBroadcast(battery);
        // Idling delivers the broadcast to the screen's receiver before its texts are read.
        Launcher.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThisDevicesBuildDisplayAndBatteryFigures() {
        SystemActivity info = openSystemInfo();
        sendBattery(57, 315, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_HEALTH_GOOD);

        assertEquals(Build.MANUFACTURER, text(info, R.id.txt_manufac2));
        assertEquals(Build.MODEL, text(info, R.id.txt_model2));
        assertEquals(Build.VERSION.RELEASE, text(info, R.id.txt_osversion2));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), text(info, R.id.txt_systemosversion2));
        assertEquals(Locale.getDefault().getCountry(), text(info, R.id.txt_systemregion2));
        assertEquals(Charset.defaultCharset().name(), text(info, R.id.txt_systemencoding2));
        DisplayMetrics metrics = info.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels + " x " + metrics.heightPixels, text(info, R.id.txt_resolution2));
        assertEquals(String.valueOf(metrics.densityDpi), text(info, R.id.txt_density2));

        // Battery texts carry a leading space; 31.5 °C shows as 31, with the fraction dropped.
        assertEquals(" 57%", text(info, R.id.txt_level2));
        assertEquals(" 31\u00B0C", text(info, R.id.txt_temp2));
        assertEquals(" 4012 mV", text(info, R.id.txt_volatage2));
        assertEquals(" Li-ion", text(info, R.id.txt_technology2));
        // Plugged into USB gives the sac status string and the USB plug text; good health gives
        // tot.
        assertEquals(" " + info.getString(R.string.sac), text(info, R.id.txt_status2));
        assertEquals(" " + info.getString(R.string.tot), text(info, R.id.txt_heath2));
        assertEquals(" USB", text(info, R.id.txt_plug2));
    }

    /** A build signed with test keys counts as rooted. */
    @Test
    public void testKeysBuildReadsRoot() {
        // The tags are set before the screen opens, so its root check sees them.
        ShadowBuild.setTags("test-keys");
        assertEquals("Root", text(openSystemInfo(), R.id.txt_root2));
    }

    @Test
    public void temperatureFollowsTheUnitSettingAndUnpluggedReadsNotCharging() {
        // Storing "No" under tempformat selects Fahrenheit; commit writes it before the screen
        // opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefactivity", Context.MODE_PRIVATE)
                .edit().putString("tempformat", "No").commit();
        SystemActivity info = openSystemInfo();
        sendBattery(80, 315, 0, BatteryManager.BATTERY_HEALTH_GOOD);
        // 87 matches 31 × 1.8 + 32 = 87.8 with the fraction dropped.
        assertEquals(" 87\u00B0F", text(info, R.id.txt_temp2));
        assertEquals(" " + info.getString(R.string.khongsac), text(info, R.id.txt_status2));
        // A plugged value of 0 matches no plug type, which gives Unknown and the khongsac status.
        assertEquals(" Unknown", text(info, R.id.txt_plug2));
    }
}

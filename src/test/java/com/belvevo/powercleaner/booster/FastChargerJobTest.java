/*
 * Robolectric tests of the fast-charge feature, end to end. Turning on the setting switch asks for
 * ChargerService to start. With the service running, a power-connected broadcast starts
 * FastChargerActivity. Once its background work has run, that screen lowers brightness, turns off
 * auto-rotation and Bluetooth, and opens ResultFastActivity. setUp clears the static
 * AppUtils.fastChargeOpen flag and sends AsyncTask work to a paused executor, so the test decides
 * when background work runs. The second test shows two cases where a power connect opens nothing:
 * the "Start" preference in "preffast" is "No", or the flag is already true.
 */
package com.belvevo.powercleaner.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CompoundButton;

import com.belvevo.powercleaner.booster.activity.FastChargerActivity;
import com.belvevo.powercleaner.booster.activity.ResultFastActivity;
import com.belvevo.powercleaner.booster.service.ChargerService;
import com.belvevo.powercleaner.booster.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Fast charger: the setting starts ChargerService, which opens the charging screen on power connect. */
@RunWith(RobolectricTestRunner.class)
public class FastChargerJobTest {

    private Application app;
    private PausedExecutorService background;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The flag is static and is also changed by the screens under test, so it is reset here so
        // that every test starts with it false.
        AppUtils.fastChargeOpen = false;
        // AsyncTask jobs queue on this executor and run only when runAll is called, as at the
        // runAll call in the first test.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void tearDown() {
        // shutdownNow drops any tasks still queued, so none of them carry over into the next test.
        background.shutdownNow();
    }

    /** Runs the service the way the system would for the start request it was sent. */
    private static ServiceController<ChargerService> run(Intent started) {
        // Fails early if the start request went to some other component, before the service is
        // built from it.
        assertEquals(ChargerService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1 stand in for the system's first start of the service.
        return Robolectric.buildService(ChargerService.class, started).create().startCommand(0, 1);
    }

    private Intent connectPower() {
        // The broadcast is handled only after Launcher.idle runs the looper, and the result is
        // null when no activity was started.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Launcher.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingOnThenPowerConnectedRunsChargerScreenToResult() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // These values differ from what the charger screen sets, so the checks after it runs
        // (brightness 20, rotation 0, Bluetooth off) can only pass if the screen changed them.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        BluetoothAdapter.getDefaultAdapter().enable();

        Activity main = Launcher.start();
        Activity setting = Launcher.open(Launcher.tap(main, Launcher.GRID_TAB, R.id.re_fastcharger));
        ((CompoundButton) setting.findViewById(R.id.switch_fast)).performClick();
        // Clicking the switch recorded a start request for the service, and here that request is
        // delivered.
        ServiceController<ChargerService> service = run(shadowOf(app).getNextStartedService());

        Intent charging = connectPower();
        assertEquals(FastChargerActivity.class.getName(), charging.getComponent().getClassName());
        FastChargerActivity screen = Launcher.open(charging);
        // Runs the charger screen's queued background work, and the next line delivers what it
        // posts back to the main thread.
        background.runAll();
        Launcher.idle();

        assertTrue(screen.isFinishing());
        assertEquals(20, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResultFastActivity.class.getName(), result.getComponent().getClassName());
        ResultFastActivity done = Launcher.open(result);
        Launcher.tap(done, R.id.btn_done);
        assertTrue(done.isFinishing());
        // Tapping done on the result screen has cleared the flag again, so a later power connect
        // can open the screen.
        assertFalse(AppUtils.fastChargeOpen);

        ((CompoundButton) setting.findViewById(R.id.switch_fast)).performClick();
        // The second click turns the setting off, and this shows up as a stop request for the
        // service.
        assertEquals(ChargerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // With the service destroyed, a power connect starts no activity.
        assertNull(connectPower());
    }

    @Test
    public void powerConnectOpensNothingWhenSettingIsOffOrChargerScreenAlreadyShown() {
        ServiceController<ChargerService> service = run(new Intent(app, ChargerService.class));
        // commit writes synchronously, so the preference is in place before the broadcast is sent.
        app.getSharedPreferences("preffast", Context.MODE_PRIVATE).edit().putString("Start", "No").commit();
        assertNull(connectPower());

        app.getSharedPreferences("preffast", Context.MODE_PRIVATE).edit().putString("Start", "Yes").commit();
        // Even with the setting on, the flag alone keeps a second charger screen from opening.
        AppUtils.fastChargeOpen = true;
        assertNull(connectPower());

        AppUtils.fastChargeOpen = false;
        // Only when both conditions allow it does the charger screen open.
        assertEquals(FastChargerActivity.class.getName(), connectPower().getComponent().getClassName());
        service.destroy();
    }
}

/*
 * Opens the battery saver through the main screen's grid tile and applies the prolong mode, first
 * with the write-settings app op refused and then allowed. It checks system settings, Wi-Fi,
 * Bluetooth and the mode's marker after reopening. SaverModeRulesTest reuses the package-private
 * helpers openSaver, allowWriteSettings and drawableOf.
 */
package com.belvevo.powercleaner.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;

import com.belvevo.powercleaner.booster.activity.SaverModeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Battery saver job: a mode chosen from the grid tile is applied (after the write-settings gate) and stays marked. */
@RunWith(RobolectricTestRunner.class)
public class SaverJobTest {

    private Context context;
    private ContentResolver resolver;
    private WifiManager wifi;

    /**
     * Every starting value differs from what prolong sets (Wi-Fi and Bluetooth on, brightness 200,
     * timeout 60000 ms, rotation on), so each change it makes is visible.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
    }

    static SaverModeActivity openSaver() {
        Activity main = Launcher.start();
        return Launcher.open(Launcher.tap(main, Launcher.GRID_TAB, R.id.re_batterysaver));
    }

    /**
     * Taps a mode row, then the apply text in the dialog that row opened, and returns the dialog
     * so a caller can check it or press apply again.
     */
    private static Dialog applyMode(SaverModeActivity saver, int row) {
        saver.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txtapply).performClick();
        Launcher.idle();
        return dialog;
    }

    /** The user's answer on the system's "modify system settings" screen. */
    static void allowWriteSettings(boolean allowed) {
        Context context = RuntimeEnvironment.getApplication();
        // Sets the WRITE_SETTINGS app op for this app's uid and package; MODE_ERRORED stands for a
        // refusal.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static int drawableOf(Activity activity, int radio) {
        // Returns the resource id the radio's background was inflated from; rad_chon marks the
        // chosen mode and radio_no an unchosen one.
        return shadowOf(activity.findViewById(radio).getBackground()).getCreatedFromResId();
    }

    private int system(String name) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(resolver, name);
    }

    @Test
    public void prolongModeAsksForPermissionThenAppliesAndStaysMarked() throws Exception {
        SaverModeActivity saver = openSaver();
        assertEquals(R.drawable.radio_no, drawableOf(saver, R.id.prolong2));

        // With the op refused, apply sends the user to the manage-write-settings screen, keeps the
        // dialog open and leaves brightness at 200.
        allowWriteSettings(false);
        Dialog dialog = applyMode(saver, R.id.lout_prolong);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(saver).getNextStartedActivity().getAction());
        assertTrue(dialog.isShowing());
        assertEquals(200, system(Settings.System.SCREEN_BRIGHTNESS));

        allowWriteSettings(true);
        // Pressing apply again on the same dialog, now allowed, closes it and writes prolong's
        // values.
        dialog.findViewById(R.id.txtapply).performClick();
        Launcher.idle();
        assertFalse(dialog.isShowing());
        assertEquals(25, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(30000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(0, system(Settings.System.ACCELEROMETER_ROTATION));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // A new saver instance still marks prolong and not general, so the choice outlives the
        // activity.
        SaverModeActivity reopened = openSaver();
        assertEquals(R.drawable.rad_chon, drawableOf(reopened, R.id.prolong2));
        assertEquals(R.drawable.radio_no, drawableOf(reopened, R.id.general2));
    }
}

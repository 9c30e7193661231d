/*
 * Checks the battery saver's custom and general modes through SaverJobTest's helpers. setUp allows
 * the write-settings op, so apply goes straight through. One test saves choices on CustomActivity
 * and applies them, one taps the custom row with nothing saved, and one applies the general mode.
 * The dialog a mode row opens shows what will change, and the marker drawable shows which mode was
 * applied.
 */
package com.belvevo.powercleaner.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.activity.CustomActivity;
import com.belvevo.powercleaner.booster.activity.SaverModeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Battery saver rules: the custom mode's saved choices, the prompt when none exists, the auto-brightness mode. */
@RunWith(RobolectricTestRunner.class)
public class SaverModeRulesTest {

    private ContentResolver resolver;
    private WifiManager wifi;
    private BluetoothAdapter bluetooth;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        SaverJobTest.allowWriteSettings(true);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        // Brightness 200 and a 30000 ms timeout differ from the custom values chosen below, so
        // each applied change shows.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
    }

    private int system(String name) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(resolver, name);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void customModeSavesChoicesAndAppliesThem() throws Exception {
        // Wi-Fi, Bluetooth and rotation start off, so switching all three on in the custom mode is
        // a visible change.
        wifi.setWifiEnabled(false);
        bluetooth.disable();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        SaverModeActivity saver = SaverJobTest.openSaver();

        CustomActivity custom = Launcher.open(Launcher.tap(saver, R.id.btn_custom));
        ((Spinner) custom.findViewById(R.id.check_bright)).setSelection(2);   // "20%"
        ((Spinner) custom.findViewById(R.id.check_timeout)).setSelection(2);  // "1min"
        // Runs pending main-looper work so the spinner selections are handled before the mode is
        // saved.
        Launcher.idle();
        ((CheckBox) custom.findViewById(R.id.check_wifi)).setChecked(true);
        ((CheckBox) custom.findViewById(R.id.check_bluetooth)).setChecked(true);
        ((CheckBox) custom.findViewById(R.id.check_rotate)).setChecked(true);
        // Saving finishes CustomActivity and returns to the saver screen opened earlier.
        custom.findViewById(R.id.btnYes).performClick();
        assertTrue(custom.isFinishing());

        saver.findViewById(R.id.lout_mode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The summary shows the chosen 1min as 60s, and Wi-Fi, off right now, with the willon
        // string.
        assertEquals("20%", text(dialog, R.id.txtbright1));
        assertEquals("60s", text(dialog, R.id.txttimeout1));
        assertEquals(saver.getString(R.string.willon), text(dialog, R.id.txtwifi1));
        dialog.findViewById(R.id.txtapply).performClick();
        Launcher.idle();

        // 20% of the 0 to 255 brightness range gives 51 (0.2 × 255); 60s becomes 60000 ms.
        assertEquals(51, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(1, system(Settings.System.ACCELEROMETER_ROTATION));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        // A fresh saver marks mode2, so the custom mode stays chosen.
        assertEquals(R.drawable.rad_chon, SaverJobTest.drawableOf(SaverJobTest.openSaver(), R.id.mode2));
    }

    @Test
    public void customRowWithoutSavedModeOffersToCreateOneAndChangesNothing() throws Exception {
        // Nothing has been saved in this test, so the custom row offers to create a mode instead
        // of opening its summary.
        SaverModeActivity saver = SaverJobTest.openSaver();
        saver.findViewById(R.id.lout_mode).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        Intent next = shadowOf(saver).getNextStartedActivity();
        assertEquals(CustomActivity.class.getName(), next.getComponent().getClassName());
        // The positive button only opens CustomActivity: brightness stays 200 and mode2 stays
        // unmarked.
        assertEquals(200, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(R.drawable.radio_no, SaverJobTest.drawableOf(saver, R.id.mode2));
    }

    @Test
    public void generalModeTurnsOnAutoBrightnessAndMarksOnlyWhatChanges() throws Exception {
        // Wi-Fi, Bluetooth and rotation all start on; the general mode keeps Wi-Fi and rotation
        // and turns only Bluetooth off.
        wifi.setWifiEnabled(true);
        bluetooth.enable();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        SaverModeActivity saver = SaverJobTest.openSaver();
        saver.findViewById(R.id.lout_general).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(saver.getString(R.string.auto), text(dialog, R.id.txtbright1));
        // Unchanged Wi-Fi reads a plain On, while Bluetooth, which will change, reads willoff in
        // red.
        assertEquals("On", text(dialog, R.id.txtwifi1));
        assertEquals(saver.getString(R.string.willoff), text(dialog, R.id.txtbluetooth1));
        assertEquals(saver.getResources().getColor(R.color.red),
                ((TextView) dialog.findViewById(R.id.txtbluetooth1)).getCurrentTextColor());
        dialog.findViewById(R.id.txtapply).performClick();
        Launcher.idle();

        // Automatic brightness mode is set, and the stored level of 200 is left as it was.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(200, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(1, system(Settings.System.ACCELEROMETER_ROTATION));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(!bluetooth.isEnabled());
        // The marker is checked on the same saver instance, without reopening it.
        assertEquals(R.drawable.rad_chon, SaverJobTest.drawableOf(saver, R.id.general2));
    }
}

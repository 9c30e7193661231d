/*
 * Lets the user pick one of four power-saving presets and apply its screen brightness, screen-off
 * timeout, Wi-Fi, Bluetooth and auto-rotate settings to the device. onCreate reads the last
 * applied preset number from the "savemode" preferences, marks the matching radio image, and wires
 * each preset row and its radio to showModeDialog with that preset's values. The fourth preset's
 * values come from preference keys that this class only reads. showModeDialog compares each target
 * with the current device state and colours differences red. Its Apply button writes the system
 * settings, re-marks the radios and stores the preset number under "star"; on Android 6.0 and
 * later it first checks for write-settings permission.
 */
package com.belvevo.powercleaner.booster.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.R;

import io.fabric.sdk.android.Fabric;

public class SaverModeActivity extends AppCompatActivity {

    /**
     * Clickable rows for the four presets. A tap on a row and a tap on its radio image open the
     * same dialog with the same arguments.
     */
    RelativeLayout prolongLayout;
    RelativeLayout generalLayout;
    RelativeLayout sleepLayout;
    RelativeLayout modeLayout;

    /**
     * Radio images whose background shows the selection: rad_chon on the chosen preset and
     * radio_no on the rest. onCreate and Apply always set all four together, so at most one looks
     * selected.
     */
    ImageView prolongRadio;
    ImageView generalRadio;
    ImageView sleepRadio;
    ImageView modeRadio;
    /**
     * System brightness on the 0–255 scale, as last read by showModeDialog. It is compared with
     * the preset's scaled level to decide whether the brightness label turns red.
     */
    int brightness;
    /**
     * Screen-off timeout in milliseconds, as last read by showModeDialog. It stays 0 until a read
     * succeeds, and then every preset's timeout shows red, because autoValue * 1000 is at least
     * 15000 for every preset this class builds.
     */
    int screenTimeout;
    /**
     * Opens CustomActivity directly, without the "create" check that the fourth preset's row
     * makes.
     */
    Button customButton;

    /**
     * Makes the layout's toolbar the action bar with a back arrow and hides the default title, so
     * only the custom title view shows. setSupportActionBar must run first so that the
     * getSupportActionBar calls after it have an action bar to act on.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView text = findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(Color.parseColor("#4267b2"));
        toolbar.setNavigationIcon(R.drawable.btn_back);
        // The toolbar's back arrow behaves exactly like the system Back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        text.setText(getResources().getString(R.string.savermode));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // setContentView must run before initToolbar and the findViewById calls, because they all
        // look up views in this layout.
        super.onCreate(bundle);
        setContentView(R.layout.savermodel_activity);
        initToolbar();
        // Fabric must be set up before the Crashlytics call on the next line. That call records a
        // marker exception, constructed but never thrown, each time this screen is created.
        Fabric.with(this, new Crashlytics());
        Crashlytics.logException(new Exception("SaverModeActivity"));
        prolongLayout = findViewById(R.id.lout_prolong);
        generalLayout = findViewById(R.id.lout_general);
        sleepLayout = findViewById(R.id.lout_sleep);
        modeLayout = findViewById(R.id.lout_mode);
        prolongRadio = findViewById(R.id.prolong2);
        generalRadio = findViewById(R.id.general2);
        sleepRadio = findViewById(R.id.sleep2);
        modeRadio = findViewById(R.id.mode2);
        customButton = findViewById(R.id.btn_custom);


        // Turns the stored preset number into a radio index 0–3. The default "0" from
        // getStoredValue, or any other text, leaves -1 and reaches the default branch, where no
        // radio is marked. Example: a stored "3" gives index 2, which marks the sleep radio.
        String value = getStoredValue("star");
        int index = -1;
        switch (value) {
            case "1":
                index = 0;
                break;
            case "2":
                index = 1;
                break;
            case "3":
                index = 2;
                break;
            case "4":
                index = 3;
                break;
        }
        // Each branch sets all four backgrounds, so a selection left from an earlier layout state
        // is always overwritten.
        switch (index) {
            case 0:
                //prolong
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    prolongRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.rad_chon));
                    generalRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                    sleepRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                    modeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                } else {
                    prolongRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.rad_chon));
                    generalRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                    sleepRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                    modeRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                }
                break;
            case 1:
                //general
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    prolongRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                    generalRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.rad_chon));
                    sleepRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                    modeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                } else {
                    prolongRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                    generalRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.rad_chon));
                    sleepRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                    modeRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                }
                break;
            case 2:
                //sleep
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    prolongRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                    generalRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                    sleepRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.rad_chon));
                    modeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                } else {
                    prolongRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                    generalRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                    sleepRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.rad_chon));
                    modeRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                }
                break;
            case 3:
                //mode
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    prolongRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                    generalRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                    sleepRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                    modeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.rad_chon));
                } else {
                    prolongRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                    generalRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                    sleepRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                    modeRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.rad_chon));
                }
                break;
            // Reached for a missing or unknown "star" value; all four radios show radio_no.
            default:
                //default
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    prolongRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                    generalRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                    sleepRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                    modeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                } else {
                    prolongRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                    generalRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                    sleepRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                    modeRadio.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_no));
                }
        }

        // This button does not look at the "create" flag, unlike the fourth preset's row and
        // radio.
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SaverModeActivity.this, CustomActivity.class));
            }
        });
        // Prolong preset: 10% brightness, a 30 s timeout, and Wi-Fi, Bluetooth and rotation off.
        // Mode 1 makes Apply mark this radio and store "star" as "1".
        prolongLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showModeDialog(getResources().getString(R.string.prolong), 10, 30, getResources().getString(R.string.off), getResources().getString(R.string.off), getResources().getString(R.string.off), 1);
            }
        });
        // Same call as the row listener above; the two listeners must be kept in step when a
        // preset changes.
        prolongRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showModeDialog(getResources().getString(R.string.prolong), 10, 30, getResources().getString(R.string.off), getResources().getString(R.string.off), getResources().getString(R.string.off), 1);
            }
        });
        // General preset: 110 is the automatic-brightness marker, because showModeDialog treats
        // any value above 100 as Auto. It also sets a 30 s timeout, Wi-Fi on, Bluetooth off and
        // rotation on, and mode 2 stores "2".
        generalLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showModeDialog(getResources().getString(R.string.general), 110, 30, getResources().getString(R.string.on), getResources().getString(R.string.off), getResources().getString(R.string.on), 2);
            }
        });
        generalRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showModeDialog(getResources().getString(R.string.general), 110, 30, getResources().getString(R.string.on), getResources().getString(R.string.off), getResources().getString(R.string.on), 2);
            }
        });
        // Sleep preset: 10% brightness, the shortest timeout of 15 s, and everything else off.
        // Mode 3 stores "3".
        sleepLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showModeDialog(getResources().getString(R.string.sleep), 10, 15, getResources().getString(R.string.off), getResources().getString(R.string.off), getResources().getString(R.string.off), 3);
            }
        });
        sleepRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showModeDialog(getResources().getString(R.string.sleep), 10, 15, getResources().getString(R.string.off), getResources().getString(R.string.off), getResources().getString(R.string.off), 3);
            }
        });
        // The fourth preset is rebuilt from stored preferences on every tap, so it reflects the
        // latest saved values. When "create" is not "Yes" (a missing key reads "0"), the user is
        // offered CustomActivity instead.
        modeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (getStoredValue("create").equalsIgnoreCase("Yes")) {
                    // Wi-Fi reads On for "Yes" or a missing key (read as "0"), and Off for
                    // anything else. Bluetooth and rotation are the reverse: Off for "No" or a
                    // missing key, and On otherwise. Example: wifi1 missing and blue1 "Yes" give
                    // Wi-Fi On and Bluetooth On.
                    String wifi = getStoredValue("wifi1").equalsIgnoreCase("Yes") || getStoredValue("wifi1").equalsIgnoreCase("0") ? getResources().getString(R.string.on) : getResources().getString(R.string.off);
                    String bluetooth = getStoredValue("blue1").equalsIgnoreCase("No") || getStoredValue("blue1").equalsIgnoreCase("0") ? getResources().getString(R.string.off) : getResources().getString(R.string.on);
                    String rotate = getStoredValue("rotate1").equalsIgnoreCase("No") || getStoredValue("rotate1").equalsIgnoreCase("0") ? getResources().getString(R.string.off) : getResources().getString(R.string.on);
                    String value = getStoredValue("bright1");
                    int bright = 0;
                    // Maps the stored label to a percent. "Auto" gives 110, the automatic marker,
                    // and "50%" gives 50, which Apply writes as 50 * 255 / 100 = 127.
                    switch (value) {
                        case "10%":
                            bright = 10;
                            break;
                        case "20%":
                            bright = 20;
                            break;
                        case "50%":
                            bright = 50;
                            break;
                        case "70%":
                            bright = 70;
                            break;
                        case "90%":
                        // "90%", a missing key (read as "0") and any unknown label all give 90,
                        // because default shares this case.
                        default:
                            bright = 90;
                            break;
                        case "100%":
                            bright = 100;
                            break;
                        case "Auto":
                            bright = 110;
                            break;
                    }
                    // The timeout label becomes seconds in two steps: first an index 0–6, then the
                    // seconds for that index. Example: "2min" gives index 3, then 120 s, which
                    // Apply writes as 120000 ms.
                    String timeout = getStoredValue("auto1");
                    int timeoutIndex = -1;
                    switch (timeout) {
                        case "15s":
                            timeoutIndex = 0;
                            break;
                        case "30s":
                            timeoutIndex = 1;
                            break;
                        case "1min":
                            timeoutIndex = 2;
                            break;
                        case "2min":
                            timeoutIndex = 3;
                            break;
                        case "5min":
                            timeoutIndex = 4;
                            break;
                        case "10min":
                            timeoutIndex = 5;
                            break;
                        case "30min":
                            timeoutIndex = 6;
                            break;
                    }
                    int auto = 0;
                    switch (timeoutIndex) {
                        case 0:
                            auto = 15;
                            break;
                        case 1:
                            auto = 30;
                            break;
                        case 2:
                            auto = 60;
                            break;
                        case 3:
                            auto = 120;
                            break;
                        case 4:
                            auto = 300;
                            break;
                        case 5:
                            auto = 600;
                            break;
                        case 6:
                            auto = 1800;
                            break;
                        // A missing or unknown label leaves the index at -1 and lands here, so the
                        // timeout falls back to 30 s.
                        default:
                            auto = 30;
                    }
                    // Mode 4 makes Apply mark the fourth radio and store "star" as "4".
                    showModeDialog(getResources().getString(R.string.modedefault), bright, auto, wifi, bluetooth, rotate, 4);


                } else {
                    // On AlertDialog.Builder, a later setPositiveButton or setNegativeButton
                    // replaces the earlier one. So Create ends up opening CustomActivity and
                    // Cancel dismisses the dialog.
                    new AlertDialog.Builder(SaverModeActivity.this, R.style.CustomAlertDialog)
                            .setTitle(getResources().getString(R.string.savermode))
                            .setMessage(getResources().getString(R.string.createcustomi))
                            .setPositiveButton(getResources().getString(R.string.create), null)
                            .setNegativeButton(getResources().getString(R.string.cancel), null)
                            .setPositiveButton(getResources().getString(R.string.create), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(SaverModeActivity.this, CustomActivity.class));
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
        // Same body as the fourth row's listener above, including the fallback values for missing
        // keys; a change to one must be copied to the other.
        modeRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (getStoredValue("create").equalsIgnoreCase("Yes")) {
                    String wifi = getStoredValue("wifi1").equalsIgnoreCase("Yes") || getStoredValue("wifi1").equalsIgnoreCase("0") ? getResources().getString(R.string.on) : getResources().getString(R.string.off);
                    String bluetooth = getStoredValue("blue1").equalsIgnoreCase("No") || getStoredValue("blue1").equalsIgnoreCase("0") ? getResources().getString(R.string.off) : getResources().getString(R.string.on);
                    String rotate = getStoredValue("rotate1").equalsIgnoreCase("No") || getStoredValue("rotate1").equalsIgnoreCase("0") ? getResources().getString(R.string.off) : getResources().getString(R.string.on);
                    String value = getStoredValue("bright1");
                    int bright = 0;
                    switch (value) {
                        case "10%":
                            bright = 10;
                            break;
                        case "20%":
                            bright = 20;
                            break;
                        case "50%":
                            bright = 50;
                            break;
                        case "70%":
                            bright = 70;
                            break;
                        case "90%":
                        default:
                            bright = 90;
                            break;
                        case "100%":
                            bright = 100;
                            break;
                        case "Auto":
                            bright = 110;
                            break;
                    }
                    String timeout = getStoredValue("auto1");
                    int timeoutIndex = -1;
                    switch (timeout) {
                        case "15s":
                            timeoutIndex = 0;
                            break;
                        case "30s":
                            timeoutIndex = 1;
                            break;
                        case "1min":
                            timeoutIndex = 2;
                            break;
                        case "2min":
                            timeoutIndex = 3;
                            break;
                        case "5min":
                            timeoutIndex = 4;
                            break;
                        case "10min":
                            timeoutIndex = 5;
                            break;
                        case "30min":
                            timeoutIndex = 6;
                            break;
                    }
                    int auto = 0;
                    switch (timeoutIndex) {
                        case 0:
                            auto = 15;
                            break;
                        case 1:
                            auto = 30;
                            break;
                        case 2:
                            auto = 60;
                            break;
                        case 3:
                            auto = 120;
                            break;
                        case 4:
                            auto = 300;
                            break;
                        case 5:
                            auto = 600;
                            break;
                        case 6:
                            auto = 1800;
                            break;
                        default:
                            auto = 30;
                    }
                    showModeDialog(getResources().getString(R.string.modedefault), bright, auto, wifi, bluetooth, rotate, 4);


                } else {
                    new AlertDialog.Builder(SaverModeActivity.this, R.style.CustomAlertDialog)
                            .setTitle(getResources().getString(R.string.savermode))
                            .setMessage(getResources().getString(R.string.createcustomi))
                            .setPositiveButton(getResources().getString(R.string.create), null)
                            .setNegativeButton(getResources().getString(R.string.cancel), null)
                            .setPositiveButton(getResources().getString(R.string.create), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(SaverModeActivity.this, CustomActivity.class));
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Every preference read in this class goes through here and uses the private "savemode" file.
     * A missing key comes back as "0", which the callers treat as the absent case.
     */
    private String getStoredValue(String key) {
        return getSharedPreferences("savemode", Context.MODE_PRIVATE).getString(key, "0");
    }

    /**
     * Writes ACCELEROMETER_ROTATION as 1 or 0, the same values showModeDialog reads back with a
     * default of 0. It needs the write-settings grant that Apply checks on Android 6.0 and later.
     */
    public static void setAutoRotate(Context context, boolean enabled) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    /**
     * commit writes synchronously on the calling thread, so "star" is stored before any later
     * onCreate reads it.
     */
    private void saveSetting(String key, String value) {
        SharedPreferences.Editor settings = getSharedPreferences("savemode", Context.MODE_PRIVATE).edit();
        settings.putString(key, value);
        settings.commit();
    }

    /**
     * Shows a dialog for one preset and writes nothing until Apply. brightnessValue is a percent,
     * or above 100 for automatic, and autoValue is the timeout in seconds. wifi, bluetooth and
     * rotate are display strings. mode 1–4 chooses which radio Apply marks and which "star" value
     * it stores.
     */
    protected void showModeDialog(String title, final int brightnessValue, final int autoValue, final String wifi, final String bluetooth, final String rotate, final int mode) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.savermode_dialog, null);
        final Dialog myDialog = new Dialog(this);
        myDialog.setContentView(view);
        // Copying the current window attributes keeps the dialog's other window values, and only
        // the width is then set to 80% of the screen. Example: a 1080-pixel-wide display gives 864
        // pixels.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(myDialog.getWindow().getAttributes());
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        myDialog.getWindow().setAttributes(params);
        TextView txttitle = myDialog.findViewById(R.id.txttitle);
        txttitle.setText(title);
        final TextView txtbright = myDialog.findViewById(R.id.txtbright1);
        final TextView txttimeout = (TextView) myDialog.findViewById(R.id.txttimeout1);
        final TextView txtwifi = (TextView) myDialog.findViewById(R.id.txtwifi1);
        final TextView txtbluetooth = (TextView) myDialog.findViewById(R.id.txtbluetooth1);
        final TextView txtrotate = (TextView) myDialog.findViewById(R.id.txtrotate1);
        // Any value above 100 is labelled Auto rather than shown as a percent.
        txtbright.setText(brightnessValue > 100 ? getResources().getString(R.string.auto) : brightnessValue + "%");
        try {
            // Reads the brightness before the red check below. On SettingNotFoundException the
            // stack trace is printed and the dialog still opens.
            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // The percentage is put on the device's 0–255 scale, as Apply does, so the label turns red
        // when the mode would dim the screen. The field keeps its previous value if the read fails,
        // which starts at 0, so in that case nothing turns red. The "Auto" marker 110 maps above 255
        // and never turns red.
        if (brightnessValue * 255 / 100 < brightness) {
            txtbright.setTextColor(getResources().getColor(R.color.red));
        }
        try {
            // On a failed read the timeout field keeps its earlier value, as the brightness field
            // does.
            screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Unlike brightness, the timeout is red whenever it differs in either direction. Example:
        // a 30 s preset against a current 60000 ms is red, and so is one against 15000 ms.
        if (autoValue * 1000 != screenTimeout) {
            txttimeout.setTextColor(getResources().getColor(R.color.red));
        }
        // The label always shows seconds, even for values such as 1800 that are stored from a
        // minutes label.
        txttimeout.setText(autoValue + "s");
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // If the preset would switch Wi-Fi from its current state, the label reads willoff or
        // willon in red; otherwise the preset's text is shown. The comparison uses the literal
        // strings "Off" and "On". Example: Wi-Fi on with wifi "Off" shows willoff in red.
        if (wifiManager.isWifiEnabled()) {
            if (!wifi.equals("Off"))
                txtwifi.setText(wifi);
            else {
                txtwifi.setText(getResources().getString(R.string.willoff));
                txtwifi.setTextColor(getResources().getColor(R.color.red));
            }
        } else {
            // Wi-Fi is currently off, so only an exact "On" counts as a change.
            if (!wifi.equals("On"))
                txtwifi.setText(wifi);
            else {
                txtwifi.setText(getResources().getString(R.string.willon));
                txtwifi.setTextColor(getResources().getColor(R.color.red));
            }
        }

        // getDefaultAdapter returns null on devices without Bluetooth. In that case the label
        // keeps its text from the layout and Apply skips Bluetooth.
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // bluetooth
        if (mBluetoothAdapter != null) {
            // Same rule as Wi-Fi: an exact "Off" while enabled, or an exact "On" while disabled,
            // shows a red willoff or willon.
            if (mBluetoothAdapter.isEnabled()) {
                if (!bluetooth.equals("Off"))
                    txtbluetooth.setText(bluetooth);
                else {
                    txtbluetooth.setText(getResources().getString(R.string.willoff));
                    txtbluetooth.setTextColor(getResources().getColor(R.color.red));
                }
            } else {
                if (!bluetooth.equals("On"))
                    txtbluetooth.setText(bluetooth);
                else {
                    txtbluetooth.setText(getResources().getString(R.string.willon));
                    txtbluetooth.setTextColor(getResources().getColor(R.color.red));
                }
            }
        }

        // Auto-rotate is read with a default of 0, so a missing setting counts as off. The
        // labelling then follows the Wi-Fi rule.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            if (!rotate.equals("Off"))
                txtrotate.setText(rotate);
            else {
                txtrotate.setText(getResources().getString(R.string.willoff));
                txtrotate.setTextColor(getResources().getColor(R.color.red));
            }
        } else {
            if (!rotate.equals("On"))
                txtrotate.setText(rotate);
            else {
                txtrotate.setText(getResources().getString(R.string.willon));
                txtrotate.setTextColor(getResources().getColor(R.color.red));
            }
        }

        final TextView cancel = (TextView) myDialog.findViewById(R.id.txtcancel);
        final TextView apply = (TextView) myDialog.findViewById(R.id.txtapply);

        // Cancel closes the dialog without writing any setting or changing "star".
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
            }
        });

        // Apply writes every setting, re-marks the radios, stores "star" and closes the dialog.
        // The same body appears in the Android 6.0+ branch and in the older-API branch, so a
        // change must be made in both.
        apply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without the grant, the Settings.System writes below would be refused, so the
                    // system write-settings page is opened instead.
                    if (!Settings.System.canWrite(SaverModeActivity.this)) {
                        // the dialog stays open until write-settings permission is granted
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: URI opens the settings page at this app's own entry, and
                        // the new-task flag lets the page start in its own task.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return;
                    } else {
                        // For a percent, the mode is set to manual and then the level is scaled to
                        // 0–255 by integer division. Example: 10% writes 2550 / 100 = 25. A value
                        // above 100 only switches to automatic mode and leaves the stored level
                        // unchanged.
                        if (brightnessValue <= 100) {
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            Settings.System.putInt(getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightnessValue * 255 / 100);
                        } else
                            Settings.System.putInt(getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        // Converts seconds to milliseconds, the unit SCREEN_OFF_TIMEOUT uses.
                        // Example: 15 s writes 15000.
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, autoValue * 1000);
                        // Any string other than exactly "Off" or "On" leaves Wi-Fi as it is.
                        // Bluetooth and rotation below follow the same rule.
                        if (wifi.equals("Off")) {
                            wifiManager.setWifiEnabled(false);
                        } else if (wifi.equals("On")) {
                            wifiManager.setWifiEnabled(true);
                        }
                        // Bluetooth is changed only when an adapter exists, matching the label
                        // check above.
                        if (mBluetoothAdapter != null) {
                            if (bluetooth.equals("Off")) {
                                mBluetoothAdapter.disable();
                            } else if (bluetooth.equals("On")) {
                                mBluetoothAdapter.enable();
                            }
                        }
                        // Goes through the static helper, which writes 0 or 1 to
                        // ACCELEROMETER_ROTATION.
                        if (rotate.equals("Off")) {
                            setAutoRotate(SaverModeActivity.this, false);
                        } else if (rotate.equals("On")) {
                            setAutoRotate(SaverModeActivity.this, true);
                        }
                        // Marks the applied preset's radio and stores its number, so the next
                        // onCreate can restore the selection. "star" values "1"–"4" map to
                        // onCreate's indexes 0–3. A mode outside 1–4 changes neither.
                        switch (mode) {
                            case 1:
                                //prolong
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    prolongRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.rad_chon));
                                    generalRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                    sleepRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                    modeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                } else {
                                    prolongRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.rad_chon));
                                    generalRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                    sleepRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                    modeRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                }
                                // Stored only after the system writes above, so a preset is
                                // remembered only once Apply has reached this point.
                                saveSetting("star", "1");
                                break;
                            case 2:
                                //general
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    prolongRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                    generalRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.rad_chon));
                                    sleepRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                    modeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                } else {
                                    prolongRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                    generalRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.rad_chon));
                                    sleepRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                    modeRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                }
                                saveSetting("star", "2");
                                break;
                            case 3:
                                //sleep
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    prolongRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                    generalRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                    sleepRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.rad_chon));
                                    modeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                } else {
                                    prolongRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                    generalRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                    sleepRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.rad_chon));
                                    modeRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                }
                                saveSetting("star", "3");
                                break;
                            case 4:
                                //mode
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    prolongRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                    generalRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                    sleepRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                    modeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.rad_chon));
                                } else {
                                    prolongRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                    generalRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                    sleepRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                    modeRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.rad_chon));
                                }
                                saveSetting("star", "4");
                                break;
                        }
                    }
                } else {
                    // No runtime permission check is made on this path; the writes run directly
                    // and are the same as those in the branch above.
                    if (brightnessValue <= 100) {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        Settings.System.putInt(getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightnessValue * 255 / 100);
                    } else
                        Settings.System.putInt(getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    // Same conversion as above: seconds times 1000 gives milliseconds.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, autoValue * 1000);
                    if (wifi.equals("Off")) {
                        wifiManager.setWifiEnabled(false);
                    } else if (wifi.equals("On")) {
                        wifiManager.setWifiEnabled(true);
                    }
                    // Null check as in the other branch, for devices without a Bluetooth adapter.
                    if (mBluetoothAdapter != null) {
                        if (bluetooth.equals("Off")) {
                            mBluetoothAdapter.disable();
                        } else if (bluetooth.equals("On")) {
                            mBluetoothAdapter.enable();
                        }
                    }
                    if (rotate.equals("Off")) {
                        setAutoRotate(SaverModeActivity.this, false);
                    } else if (rotate.equals("On")) {
                        setAutoRotate(SaverModeActivity.this, true);
                    }
                    // Same radio update and "star" value per mode as in the branch above.
                    switch (mode) {
                        case 1:
                            //prolong
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                prolongRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.rad_chon));
                                generalRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                sleepRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                modeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                            } else {
                                prolongRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.rad_chon));
                                generalRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                sleepRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                modeRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                            }
                            saveSetting("star", "1");
                            break;
                        case 2:
                            //general
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                prolongRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                generalRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.rad_chon));
                                sleepRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                modeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                            } else {
                                prolongRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                generalRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.rad_chon));
                                sleepRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                modeRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                            }
                            saveSetting("star", "2");
                            break;
                        case 3:
                            //sleep
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                prolongRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                generalRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                sleepRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.rad_chon));
                                modeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                            } else {
                                prolongRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                generalRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                sleepRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.rad_chon));
                                modeRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                            }
                            saveSetting("star", "3");
                            break;
                        case 4:
                            //mode
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                prolongRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                generalRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                sleepRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_no));
                                modeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.rad_chon));
                            } else {
                                prolongRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                generalRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                sleepRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.radio_no));
                                modeRadio.setBackground(ContextCompat.getDrawable(SaverModeActivity.this, R.drawable.rad_chon));
                            }
                            saveSetting("star", "4");
                            break;
                    }
                }
                // Closes the dialog after the writes on both API paths. The early return for a
                // missing grant never reaches this line.
                myDialog.cancel();
            }
        });
        // Back or cancel closes the dialog, but a touch outside it does not, so a stray tap cannot
        // dismiss a preset mid-choice.
        myDialog.setCancelable(true);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
    }
}

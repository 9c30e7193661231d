/*
 * Shows a device information screen covering hardware, display, operating system, rooting and
 * battery details. onCreate binds every TextView once, fills in the values that do not change
 * while the screen is open, and registers a receiver for battery-changed broadcasts. That receiver
 * rewrites the battery rows on each broadcast and keeps the latest level, health and charging text
 * in fields. The phone number and device ID are filled only in onResume, and only while
 * READ_PHONE_STATE is granted. The receiver registered in onCreate is released in onDestroy.
 */
package com.belvevo.powercleaner.booster.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.util.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.nio.charset.Charset;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SystemActivity extends AppCompatActivity {
    String batteryHealth;
    int batteryLevel;
    /**
     * Runs for every battery-changed broadcast, including the sticky one delivered right after
     * registration, and overwrites all seven battery rows with fresh values.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0, and 0 matches none of the health constants tested
            // below.
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            String technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            SystemActivity.this.batteryLevel = level;
            // A health value outside these four, such as unknown or over-voltage, leaves
            // batteryHealth holding its previous value.
            if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
                SystemActivity.this.batteryHealth = SystemActivity.this.getResources().getString(R.string.tot);
            }
            if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                SystemActivity.this.batteryHealth = "Over heat";
            }
            if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
                SystemActivity.this.batteryHealth = "battery dead";
            }
            if (health == BatteryManager.BATTERY_HEALTH_COLD) {
                SystemActivity.this.batteryHealth = "battery cold";
            }
            if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                SystemActivity.this.chargingStatus = SystemActivity.this.getResources().getString(R.string.sac);
            }
            if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                SystemActivity.this.chargingStatus = SystemActivity.this.getResources().getString(R.string.sac);
            }
            // Any other plugged value, such as 0 for unplugged or a wireless source, picks the
            // other string; getPlugType shows "Unknown" for these same values.
            if (!(plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB)) {
                SystemActivity.this.chargingStatus = SystemActivity.this.getResources().getString(R.string.khongsac);
            }
            SystemActivity.this.statusText.setText(" " + SystemActivity.this.chargingStatus);
            SystemActivity.this.healthText.setText(" " + SystemActivity.this.batteryHealth);
            SystemActivity.this.levelText.setText(" " + level + "%");
            SystemActivity.this.plugText.setText(" " + SystemActivity.this.getPlugType(plugged));
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and the integer division
            // truncates: 287 becomes 28°C. Celsius is shown when the preference is "Yes" or
            // missing (read as "0"); any other stored value converts the truncated 28 to
            // Fahrenheit.
            if (SystemActivity.this.getPref("tempformat").equalsIgnoreCase("Yes") || SystemActivity.this.getPref("tempformat").equalsIgnoreCase("0")) {
                SystemActivity.this.tempText.setText(" " + (temperature / 10) + "°C");
            } else {
                SystemActivity.this.tempText.setText(" " + AppUtils.celsiusToFahrenheit(temperature / 10) + "°F");
            }
            SystemActivity.this.technologyText.setText(" " + technology);
            // EXTRA_VOLTAGE is reported in millivolts, so it is shown without scaling.
            SystemActivity.this.voltageText.setText(" " + voltage + " mV");
        }
    };
    TextView brightnessText;
    String chargingStatus;
    TextView densityText;
    TextView healthText;
    TextView imeiText;
    TextView levelText;
    TextView manufacturerText;
    TextView modelText;
    String osBuildNumber;
    TextView osVersionText;
    TextView phoneNumberText;
    TextView plugText;
    TextView refreshRateText;
    TextView resolutionText;
    TextView rootText;
    int screenBrightness;
    TextView statusText;
    TextView systemEncodingText;
    TextView systemLanguageText;
    TextView systemOsVersionText;
    TextView systemRegionText;
    TextView tempText;
    TelephonyManager telephonyManager;
    TextView technologyText;
    TextView voltageText;

    // Takes the part of the build fingerprint that follows "<release>/" up to the next "/".
    public static String getOsBuildNumber() {
        // Example: with fingerprint "brand/prod/dev:9/PQ3A.190801.002/1234:user/release-keys" and
        // release "9", the first step keeps text from "9/", the second strips every "9/", and the
        // third returns "PQ3A.190801.002".
        String fingerprint = Build.FINGERPRINT;
        String releasePrefix = Build.VERSION.RELEASE + "/";
        try {
            fingerprint = fingerprint.substring(fingerprint.indexOf(releasePrefix));
            fingerprint = fingerprint.replace(releasePrefix, "");
            fingerprint = fingerprint.substring(0, fingerprint.indexOf("/"));
        } catch (Exception e) {
            Log.e("getOSBuildNumber", "Exception while parsing - " + e.getMessage());
        }
        return fingerprint;
    }

    /**
     * Maps only the AC and USB constants to a name; wireless and unplugged both fall to "Unknown".
     */
    private String getPlugType(int plugged) {
        String plugType;
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                plugType = "AC";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                plugType = "USB";
                break;
            default:
                plugType = "Unknown";
                break;
        }
        return plugType;
    }

    /**
     * Every missing key reads as "0".
     */
    private String getPref(String key) {
        return getSharedPreferences("prefactivity", MODE_PRIVATE).getString(key, "0");
    }

    /**
     * These checks run in order and stop at the first match. A build tag, the presence of that APK
     * file, or any "which su" command that finds su (exits with 0) each counts.
     */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        try {
            // If exists() throws, for example a SecurityException, the error is ignored and the su
            // checks still run.
            if (new File("/system/app/Superuser.apk").exists()) {
                return true;
            }
        } catch (Exception e) {
        }
        // The || operator short-circuits, so later paths are not run once one succeeds.
        if (canExecute("/system/xbin/which su") || canExecute("/system/bin/which su") || canExecute("which su")) {
            return true;
        }
        return false;
    }

    // True when the command could be started and exited with 0; the process is then released.
    private static boolean canExecute(String command) {
        Process process = null;
        try {
            // Runtime.exec(String) splits on whitespace, so "which" runs with "su" as its
            // argument. A missing binary throws IOException, and that yields false.
            process = Runtime.getRuntime().exec(command);
            // waitFor blocks the calling thread until the command exits. When isRooted is called
            // from onCreate, that thread is the UI thread.
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) findViewById(R.id.text_view_toolbar_title);
        // setSupportActionBar must come first, otherwise getSupportActionBar returns null below.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden so that only the custom title TextView shows the heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setBackgroundColor(Color.parseColor("#4267b2"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemActivity.this.onBackPressed();
            }
        });
        textView.setText(getResources().getString(R.string.systeminfo));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.system_activity);
        setupToolbar();
        // Fabric must be initialised before the Crashlytics call on the next line can report
        // anything.
        Fabric.with(this, new Crashlytics());
        Crashlytics.logException(new Exception("SystemActivity"));
        try {
            // SCREEN_BRIGHTNESS is an int from 0 to 255. If the setting is missing, the field
            // stays 0 and the screen shows "0%".
            this.screenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // onReceive runs on the main thread after onCreate returns, so the TextViews bound below
        // are set before the first battery update uses them.
        registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        this.manufacturerText = (TextView) findViewById(R.id.txt_manufac2);
        this.modelText = (TextView) findViewById(R.id.txt_model2);
        this.phoneNumberText = (TextView) findViewById(R.id.txt_phonenumber2);
        this.imeiText = (TextView) findViewById(R.id.txt_imei2);
        this.rootText = (TextView) findViewById(R.id.txt_root2);
        this.levelText = (TextView) findViewById(R.id.txt_level2);
        this.tempText = (TextView) findViewById(R.id.txt_temp2);
        this.voltageText = (TextView) findViewById(R.id.txt_volatage2);
        this.technologyText = (TextView) findViewById(R.id.txt_technology2);
        this.statusText = (TextView) findViewById(R.id.txt_status2);
        this.healthText = (TextView) findViewById(R.id.txt_heath2);
        this.plugText = (TextView) findViewById(R.id.txt_plug2);
        this.brightnessText = (TextView) findViewById(R.id.txt_brightness2);
        this.resolutionText = (TextView) findViewById(R.id.txt_resolution2);
        this.densityText = (TextView) findViewById(R.id.txt_density2);
        this.refreshRateText = (TextView) findViewById(R.id.txt_refreshrate2);
        this.osVersionText = (TextView) findViewById(R.id.txt_osversion2);
        this.systemOsVersionText = (TextView) findViewById(R.id.txt_systemosversion2);
        this.systemLanguageText = (TextView) findViewById(R.id.txt_systemlanguage2);
        this.systemEncodingText = (TextView) findViewById(R.id.txt_systemencoding2);
        this.systemRegionText = (TextView) findViewById(R.id.txt_systemregion2);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // When the permission dialog closes, the activity resumes, and onResume then fills the
            // phone fields if access was granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
        }
        this.manufacturerText.setText(Build.MANUFACTURER != null ? Build.MANUFACTURER : "");
        this.modelText.setText(Build.MODEL != null ? Build.MODEL : "");
        new GregorianCalendar(2016, 0, 1).getTimeInMillis();
        new GregorianCalendar(2017, 0, 1).getTimeInMillis();
        if (isRooted()) {
            this.rootText.setText("Root");
        } else {
            this.rootText.setText("Not Root");
        }
        // Out-of-range values clear the row. Inside the range, integer scaling gives 128 →
        // 12800/255 = 50%, and 255 gives 100%.
        if (this.screenBrightness < 0 || this.screenBrightness > 255) {
            this.brightnessText.setText("");
        } else {
            this.brightnessText.setText((this.screenBrightness * 100) / 255 + "%");
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        this.resolutionText.setText(width + " x " + height);
        // density is the scale relative to 160 dpi, so multiplying by 160 gives dpi. For example,
        // 2.75 gives 440.
        this.densityText.setText("" + (int) (getResources().getDisplayMetrics().density * 160.0f));
        float refreshRate = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRefreshRate();
        // Concatenating the float prints its decimal form, for example "60.0 Hz".
        this.refreshRateText.setText(refreshRate + " Hz");
        this.osVersionText.setText("" + Build.VERSION.RELEASE);
        // SDK_INT is the numeric API level, shown next to the release name from the row above.
        this.systemOsVersionText.setText("" + Build.VERSION.SDK_INT);
        this.systemLanguageText.setText(Locale.getDefault().getLanguage());
        this.systemEncodingText.setText(Charset.defaultCharset().name());
        this.osBuildNumber = getOsBuildNumber();
        this.systemRegionText.setText(Locale.getDefault().getCountry());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so these calls must stay one-to-one.
        unregisterReceiver(this.batteryReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0 && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check runs on every resume, so the phone fields fill in as soon as the permission
        // is granted, with no restart needed.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            this.telephonyManager = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number may return null, for example when the SIM does not store the number,
            // so null is shown as an empty row.
            String line1Number = this.telephonyManager.getLine1Number();
            if (line1Number != null) {
                this.phoneNumberText.setText(line1Number);
            } else {
                this.phoneNumberText.setText("");
            }
            this.imeiText.setText(this.telephonyManager.getDeviceId() != null ? this.telephonyManager.getDeviceId() : "");
        }
    }
}

/*
 * Each widget is first set from the stored value and only then given a listener that writes
 * changes back. Setting the state before attaching the listener keeps loading from writing
 * anything.
 */
package com.belvevo.powercleaner.booster.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.belvevo.powercleaner.booster.R;

/**
 * Settings kept in the "prefactivity" file as "Yes"/"No" strings, read elsewhere with "0" for unset
 * (same as "Yes"): "tempformat" Yes = Celsius, No = Fahrenheit; "boost1" and "cooler1" turn the
 * boost and cooler reminders on or off.
 */
public class SettingActivity extends AppCompatActivity {

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // All three keys live in this one private file.
        prefs = getSharedPreferences("prefactivity", MODE_PRIVATE);

        RadioGroup tempGroup = (RadioGroup) findViewById(R.id.radio_tempformat);
        // Checked before the listener is attached; otherwise this initial check would be saved
        // back as a change.
        tempGroup.check(isYes("tempformat") ? R.id.radio_celsius : R.id.radio_fahrenheit);
        tempGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                save("tempformat", checkedId == R.id.radio_celsius);
            }
        });
        bindSwitch((Switch) findViewById(R.id.switch_boost), "boost1");
        bindSwitch((Switch) findViewById(R.id.switch_cooler), "cooler1");
    }

    private void bindSwitch(Switch view, final String key) {
        // As with the radio group, the initial state is set while no listener is attached, so
        // nothing is written.
        view.setChecked(isYes(key));
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                save(key, isChecked);
            }
        });
    }

    private boolean isYes(String key) {
        // Only "No", in any letter case, counts as off: "no" gives false, while "Yes", the unset
        // default "0" or any other text gives true.
        return !prefs.getString(key, "0").equalsIgnoreCase("No");
    }

    private void save(String key, boolean yes) {
        // apply writes to disk in the background. This screen itself only ever stores "Yes" or
        // "No".
        prefs.edit().putString(key, yes ? "Yes" : "No").apply();
    }
}

/*
 * onCreate reads "Start", sets the switch and, when it is on, starts ChargerService. Only after
 * that does it attach the listener, so restoring the state neither saves anything nor stops the
 * service. Each later change saves the value first and then starts or stops the service, so the
 * service reads the new value.
 */
package com.belvevo.powercleaner.booster.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.service.ChargerService;

/**
 * Fast charger setting: writes "preffast" key "Start" ("Yes"/"No"), the value ChargerService reads,
 * and starts or stops ChargerService to match.
 */
public class SettingFastActivity extends AppCompatActivity {

    /**
     * Tracks "Start": it is restored from that value in onCreate and every toggle writes it back.
     */
    SwitchCompat fastSwitch;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toolbar color is set in code rather than taken from the layout.
        toolbar.setBackgroundColor(Color.parseColor("#4267b2"));
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        textView.setText(getResources().getString(R.string.fastcharger));
    }

    /**
     * Same file and default as ChargerService.getPreference: a missing key reads as "No".
     */
    private String getPreference(String key) {
        return getSharedPreferences("preffast", Context.MODE_PRIVATE).getString(key, "No");
    }

    /**
     * commit writes to disk on the calling thread before returning, so the value is stored before
     * the service is started or stopped.
     */
    private void savePreference(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences("preffast", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingfast_activity);
        setupToolbar();
        fastSwitch = (SwitchCompat) findViewById(R.id.switch_fast);
        // Compared without letter case; a missing key reads as "No", so the switch starts off.
        boolean on = getPreference("Start").equalsIgnoreCase("Yes");
        // Set before the listener exists, so restoring the state does not trigger a save or a
        // service start or stop.
        fastSwitch.setChecked(on);
        if (on) {
            // The service does not outlive the app's process; reopening the setting brings it back.
            startService(new Intent(this, ChargerService.class));
        }
        fastSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intent service = new Intent(SettingFastActivity.this, ChargerService.class);
                if (isChecked) {
                    // Saved before starting, so when ChargerService reads "Start" it already sees
                    // "Yes".
                    savePreference("Start", "Yes");
                    startService(service);
                } else {
                    savePreference("Start", "No");
                    // stopService returns false when the service is not running, so turning the
                    // switch off is harmless in that case.
                    stopService(service);
                }
            }
        });
    }
}

/*
 * Lets the user build a custom mode from two spinners (brightness, screen timeout) and three
 * checkboxes. Every change is written at once through saveSetting to the private "savemode"
 * preferences, under keys "bright1", "auto1", "wifi1", "blue1" and "rotate1". Values are therefore
 * stored before either button is pressed. The yes button adds only the "create" flag and closes.
 * The no button closes without undoing earlier writes.
 */
package com.belvevo.powercleaner.booster.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.R;

import io.fabric.sdk.android.Fabric;

public class CustomActivity extends AppCompatActivity{
    CheckBox wifiCheckBox,bluetoothCheckBox,rotateCheckBox;
    Button yesButton,noButton;
    Spinner brightnessSpinner, timeoutSpinner;

    /**
     * The label text itself is what gets stored, such as "70%" or "2min", so readers of "bright1"
     * and "auto1" must match these exact strings. Array order must match spinner positions.
     */
    String [] brightnessOptions ={"Auto","10%","20%","50%","70%","90%","100%"};
    String [] timeoutOptions={"15s","30s","1min","2min","5min","10min","30min"};


    /**
     * Uses the layout toolbar as the action bar and hides the built-in title in favour of the
     * custom title TextView. The navigation icon routes to onBackPressed.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(Color.parseColor("#4267b2"));
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        textView.setText(getResources().getString(R.string.modedefault));
    }

    /**
     * Opens a fresh editor on "savemode" for each call. commit writes synchronously before
     * returning, and its boolean result is ignored.
     */
    private void saveSetting(String key, String value) {

        final SharedPreferences.Editor editor = getSharedPreferences("savemode", MODE_PRIVATE).edit();

        editor.putString(key, value);

        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_activity);
        setupToolbar();

        Fabric.with(this, new Crashlytics());
        Crashlytics.logException(new Exception("CustomActivity"));
        wifiCheckBox=findViewById(R.id.check_wifi);
        bluetoothCheckBox=findViewById(R.id.check_bluetooth);
        rotateCheckBox=findViewById(R.id.check_rotate);
        brightnessSpinner=findViewById(R.id.check_bright);
        timeoutSpinner=findViewById(R.id.check_timeout);
        yesButton=findViewById(R.id.btnYes);
        noButton=findViewById(R.id.btnNo);

        // Each adapter is backed directly by its array, so spinner position i is index i of the
        // matching options array.
        ArrayAdapter brightnessAdapter=new ArrayAdapter(this,R.layout.spinner_item,brightnessOptions);
        ArrayAdapter timeoutAdapter=new ArrayAdapter(this,R.layout.spinner_item,timeoutOptions);
        brightnessSpinner.setAdapter(brightnessAdapter);
        timeoutSpinner.setAdapter(timeoutAdapter);


        brightnessSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's own selected position equals the position argument. A Spinner
                // normally reports its first selection after layout, so index 0 ("Auto" or "15s")
                // is usually saved on opening even without user input.
                int pos=brightnessSpinner.getSelectedItemPosition();
                saveSetting("bright1", brightnessOptions[pos]);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        timeoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int pos=timeoutSpinner.getSelectedItemPosition();
                saveSetting("auto1", timeoutOptions[pos]);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // These listeners fire only when the checked state changes, so an untouched box writes
        // nothing and keeps any earlier value. Values are the strings "Yes"/"No", not booleans.
        wifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) saveSetting("wifi1", "Yes");
                else saveSetting("wifi1", "No");

            }
        });
        bluetoothCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) saveSetting("blue1", "Yes");
                else saveSetting("blue1", "No");
            }
        });


        rotateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) saveSetting("rotate1", "Yes");
                else saveSetting("rotate1", "No");
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "create" is the only value written here; the other settings were already saved
                // as they changed.
                saveSetting("create", "Yes");
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}

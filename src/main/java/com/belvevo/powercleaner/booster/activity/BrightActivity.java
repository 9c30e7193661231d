/*
 * Forces its window to full brightness and keeps the screen on while the activity is in the
 * foreground, then returns both to the system when it leaves.
 */
package com.belvevo.powercleaner.booster.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.R;

import io.fabric.sdk.android.Fabric;

public class BrightActivity extends AppCompatActivity {

    private void setBrightness(boolean turnItOn){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // screenBrightness runs from 0 to 1 and overrides the system level for this window alone;
        // BRIGHTNESS_OVERRIDE_NONE hands the window back to the system level.
        lp.screenBrightness = turnItOn ? 1 : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bright);
        Fabric.with(this, new Crashlytics());
        Crashlytics.logException(new Exception("BrightActivity"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoing both settings in onPause, which pairs with onResume, limits them to the time the
        // activity is visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setBrightness(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, because onPause cleared them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setBrightness(true);
    }
}

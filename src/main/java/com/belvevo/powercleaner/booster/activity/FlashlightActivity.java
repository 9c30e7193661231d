/*
 * This screen and its FlashlightManager talk through a private Otto Bus. The manager receives the
 * bus when it is built, and the activity registers on it so that a FlashlightErrorEvent shows a
 * toast. The torch button calls toggle and then reads isTorchOn again to relabel itself. The other
 * three buttons only start their screens. Registration in onCreate is paired with unregistration
 * in onDestroy.
 */
package com.belvevo.powercleaner.booster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.util.Events;
import com.belvevo.powercleaner.booster.util.FlashlightManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * Flashlight screen: switches the camera torch and opens the light screens (searchlight,
 * emergency lights, bright screen).
 */
public class FlashlightActivity extends AppCompatActivity {
    /**
     * A per-activity bus, so only this screen's manager can post here; a plain Otto Bus checks
     * that posts and registrations happen on the main thread.
     */
    private final Bus bus = new Bus();
    private FlashlightManager flashlightManager;
    private Button torchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashlight);
        flashlightManager = new FlashlightManager(this, bus);
        // Registered right after the manager is built; Otto drops an event posted while no
        // subscriber is registered, so earlier errors would not reach the toast.
        bus.register(this);

        torchButton = (Button) findViewById(R.id.btn_flashlight);
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashlightManager.toggle();
                // The label is read back from the manager rather than inverted locally, so it
                // matches the torch even when toggle failed.
                showTorchState();
            }
        });
        findViewById(R.id.btn_lighthouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FlashlightActivity.this, LightHouseActivity.class));
            }
        });
        findViewById(R.id.btn_emergency).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FlashlightActivity.this, EmergencyActivity.class));
            }
        });
        findViewById(R.id.btn_bright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FlashlightActivity.this, BrightActivity.class));
            }
        });
        showTorchState();
    }

    private void showTorchState() {
        // The text names the next action: "off" while the torch is lit, "on" otherwise.
        torchButton.setText(flashlightManager.isTorchOn() ? R.string.flashlight_off : R.string.flashlight_on);
    }

    @Subscribe
    public void onFlashlightError(Events.FlashlightErrorEvent event) {
        Toast.makeText(this, R.string.flashlight_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops the bus from holding this activity or calling into it
        // after destruction.
        bus.unregister(this);
        super.onDestroy();
    }
}

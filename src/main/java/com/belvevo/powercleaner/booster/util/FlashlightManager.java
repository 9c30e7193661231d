package com.belvevo.powercleaner.booster.util;

import android.content.Context;

import com.squareup.otto.Bus;

/**
 * Keeps the torch state for the flashlight screen and switches it through FlashlightController;
 * a failure arrives on the bus as Events.FlashlightErrorEvent.
 */
public class FlashlightManager {
    private final FlashlightController controller;
    private final Bus bus;
    /**
     * Starts off and changes only after a switch the controller reports as done.
     */
    private boolean torchOn = false;

    public FlashlightManager(Context context, Bus bus) {
        this.controller = new FlashlightController(context);
        this.bus = bus;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public void setTorch(boolean turnOn) {
        // A refused switch leaves the torch, and so the state, as it was.
        if (controller.setTorch(bus, turnOn)) {
            torchOn = turnOn;
        }
    }

    /**
     * Flips the stored state, not a hardware reading, so after a refused switch the next toggle
     * asks for the same state again.
     */
    public void toggle() {
        setTorch(!torchOn);
    }
}

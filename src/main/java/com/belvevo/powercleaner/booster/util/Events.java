package com.belvevo.powercleaner.booster.util;

/**
 * Events posted on the otto bus.
 */
public class Events {

    /**
     * Posted on the main thread when the torch could not be switched.
     */
    public static class FlashlightErrorEvent {
    }
}

/*
 * Robolectric tests of the flashlight screen and the three light screens it opens. setUp reports
 * the camera-flash feature and registers camera "0" with the shadow CameraManager, so the torch
 * can be switched and its state read back. The first test walks in from the main screen. The
 * others build LightHouseActivity, BrightActivity and EmergencyActivity directly, then advance the
 * main looper by exact milliseconds to check blink timing. RefusingCameraManager replaces the
 * camera shadow in one test, so that every torch switch throws CameraAccessException.
 */
package com.belvevo.powercleaner.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.SeekBar;

import com.belvevo.powercleaner.booster.activity.BrightActivity;
import com.belvevo.powercleaner.booster.activity.EmergencyActivity;
import com.belvevo.powercleaner.booster.activity.FlashlightActivity;
import com.belvevo.powercleaner.booster.activity.LightHouseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlashlightJobTest {
    /**
     * The system camera service from setUp; its shadow holds the torch state the tests assert on.
     */
    private CameraManager cameraManager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // Without a registered camera id there would be no torch to switch, and the torch checks
        // read this same id "0".
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    @Test
    public void flashlightScreenSwitchesTorchAndRunsLightScreens() {
        Activity main = Launcher.start();
        FlashlightActivity flashlight = Launcher.open(Launcher.tap(main, Launcher.GRID_TAB, R.id.re_flashlight));
        // Each tap on the button flips the torch of camera "0": the first turns it on and the
        // second turns it off.
        Launcher.tap(flashlight, R.id.btn_flashlight);
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        Launcher.tap(flashlight, R.id.btn_flashlight);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));

        LightHouseActivity lighthouse = Launcher.open(Launcher.tap(flashlight, R.id.btn_lighthouse));
        View light = lighthouse.findViewById(R.id.lighthouse_layout);
        // After 500 ms of looper time, the lighthouse layer is expected to show a white
        // background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Color.WHITE, ((ColorDrawable) light.getBackground()).getColor());

        EmergencyActivity emergency = Launcher.open(Launcher.tap(flashlight, R.id.btn_emergency));
        View red = emergency.findViewById(R.id.red_layout);
        int shown = red.getVisibility();
        // After 400 ms the red layer's visibility has changed from what it was when the screen
        // opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNotEquals(shown, red.getVisibility());

        BrightActivity bright = Launcher.open(Launcher.tap(flashlight, R.id.btn_bright));
        WindowManager.LayoutParams attributes = bright.getWindow().getAttributes();
        // A screenBrightness of 1f is full brightness for the window, and FLAG_KEEP_SCREEN_ON
        // stops the display from sleeping while the screen is up.
        assertEquals(1f, attributes.screenBrightness, 0f);
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /** A camera that refuses every torch switch, as when another app holds it. */
    @Implements(CameraManager.class)
    public static class RefusingCameraManager extends ShadowCameraManager {
        @Implementation
        @Override
        protected void setTorchMode(String cameraId, boolean enabled) {
            // setTorchMode declares no checked exception, so the checked CameraAccessException is
            // thrown through refuse, typed as RuntimeException.
            RefusingCameraManager.<RuntimeException>refuse(new CameraAccessException(CameraAccessException.CAMERA_IN_USE));
        }

        /**
         * The cast to E is unchecked and erased at run time, so the exception is thrown unchanged
         * while the compiler treats the call as throwing only E.
         */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void refuse(Throwable refusal) throws E {
            throw (E) refusal;
        }
    }

    @Test
    @Config(shadows = RefusingCameraManager.class)
    public void refusedSwitchShowsTheErrorAndLeavesTheTorchOff() {
        FlashlightActivity flashlight = Launcher.open(Launcher.tap(Launcher.start(), Launcher.GRID_TAB, R.id.re_flashlight));
        Launcher.tap(flashlight, R.id.btn_flashlight);
        // The error toast appears, and the button still shows the "on" label, meaning the torch
        // was never recorded as lit.
        assertEquals(flashlight.getString(R.string.flashlight_error), ShadowToast.getTextOfLatestToast());
        assertEquals(flashlight.getString(R.string.flashlight_on),
                ((Button) flashlight.findViewById(R.id.btn_flashlight)).getText().toString());
    }

    /** Each tenth of the seek bar (its range is the screen width) sets the searchlight's blink. */
    @Test
    public void searchlightSpeedBands() {
        LightHouseActivity lighthouse = Robolectric.buildActivity(LightHouseActivity.class).setup().get();
        SeekBar seek = lighthouse.findViewById(R.id.seek);
        Animation blink = lighthouse.findViewById(R.id.lighthouse_layout).getAnimation();
        // The seek bar's max is taken as the width, so the bands below scale with the screen.
        int width = seek.getMax();
        // Pairs of progress and expected blink duration at band edges. For example, with a width
        // of 1000: 1 and 100 give 400, 101 gives 300, 401 gives 90, 900 gives 30 and 1000 gives
        // 10. Integer division sets each edge.
        int[][] progressAndDuration = {{1, 400}, {width / 10, 400}, {width / 10 + 1, 300},
                {width * 4 / 10 + 1, 90}, {width * 9 / 10, 30}, {width, 10}};
        for (int[] band : progressAndDuration) {
            seek.setProgress(band[0]);
            // The message names the progress, so a failure shows which band was wrong.
            assertEquals("progress " + band[0], band[1], blink.getDuration());
        }
        // Back to 0 is the slowest band again.
        seek.setProgress(0);
        assertEquals(400, blink.getDuration());
    }

    /** Paused while still visible, the bright screen hands the brightness back to the system. */
    @Test
    public void brightScreenRestoresSystemBrightnessWhenPaused() {
        // The activity is only paused, not stopped, and BRIGHTNESS_OVERRIDE_NONE means the window
        // no longer overrides the system brightness.
        BrightActivity bright = Robolectric.buildActivity(BrightActivity.class).setup().pause().get();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                bright.getWindow().getAttributes().screenBrightness, 0f);
    }

    /** The emergency lights swap after the delay of the seek bar's band, read on every cycle, until the screen closes. */
    @Test
    public void emergencyLightsBlinkAtTheBandDelay() {
        ActivityController<EmergencyActivity> controller = Robolectric.buildActivity(EmergencyActivity.class).setup();
        EmergencyActivity emergency = controller.get();
        // Runs the tasks posted while the screen was set up, before the seek bar is moved.
        Launcher.idle();
        View red = emergency.findViewById(R.id.red_layout);
        SeekBar seek = emergency.findViewById(R.id.seek);
        // Half of the range is expected to fall in the 90 ms band.
        seek.setProgress(seek.getMax() / 2);
        // Waits 400 ms, the slowest delay, so the pending swap from before the change runs out and
        // the following swaps use the new delay.
        idleFor(400);
        int shown = red.getVisibility();
        // 89 ms is one short of the 90 ms delay, so nothing has swapped yet, and the next
        // millisecond makes the swap happen.
        idleFor(89);
        assertEquals(shown, red.getVisibility());
        idleFor(1);
        assertNotEquals(shown, red.getVisibility());

        // After the screen is destroyed, a full 90 ms passes with no further swap.
        controller.pause().stop().destroy();
        shown = red.getVisibility();
        idleFor(90);
        assertEquals(shown, red.getVisibility());
    }

    /**
     * Advances the main looper's clock by the given time and runs every task due within it.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

package com.belvevo.powercleaner.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.activity.CompassActivity;
import com.belvevo.powercleaner.booster.util.RangeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.HashSet;
import java.util.Set;

/** Compass: heading and 32-point name from rotation-vector readings; the direction bands. */
@RunWith(RobolectricTestRunner.class)
public class CompassJobTest {

    /**
     * Rotation vector (x, y, z, w) of a phone lying flat, turned so its top points at this azimuth.
     * Half-degree azimuths keep the screen's truncation to whole degrees clear of float noise
     * (224.5 is -135.5 as the sensor reports it, which the screen shows as 225).
     */
    private static float[] flatFacing(double azimuthDegrees) {
        // A turn about the z axis by -azimuth as a unit quaternion: for 90.5 degrees, half is
        // about -0.790 rad. The sign is flipped because azimuth grows clockwise seen from above,
        // while a positive z rotation turns counterclockwise.
        double half = Math.toRadians(-azimuthDegrees) / 2;
        return new float[]{0f, 0f, (float) Math.sin(half), (float) Math.cos(half)};
    }

    @Test
    public void showsHeadingAndPointNameForRotationVectorReadings() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // Added before the compass opens, so the screen finds a rotation-vector sensor to listen
        // to.
        shadowOf(sensors).addSensor(rotation);

        CompassActivity compass = Launcher.open(Launcher.tap(Launcher.start(), Launcher.GRID_TAB, R.id.re_compass));
        TextView heading = compass.findViewById(R.id.heading);

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(rotation).setValues(flatFacing(90.5)).build());
        // 90.5 is cut to 90, which falls in the E band.
        assertEquals("90\u00B0 E", heading.getText().toString());

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(rotation).setValues(flatFacing(224.5)).build());
        assertEquals("225\u00B0 SW", heading.getText().toString());
    }

    @Test
    public void directionBandsCoverEveryDegreeOnceWithThirtyTwoNames() {
        RangeMap table = new RangeMap();
        // The activity is built without being created, so only the table fill runs, with no layout
        // or sensors.
        Robolectric.buildActivity(CompassActivity.class).get().fillDirectionTable(table);
        Set<String> names = new HashSet<>();
        for (int degree = 0; degree < 360; degree++) {
            names.add(table.getLabel(degree));
        }
        // Every whole degree from 0 to 359 falls in some band.
        assertFalse(names.contains(null));
        assertEquals(32, names.size());
        // The N band wraps past 0 and covers 355 to 359 and 0 to 5; NbE starts at 6 and NbW ends
        // at 354.
        assertEquals("N", table.getLabel(5));
        assertEquals("NbE", table.getLabel(6));
        assertEquals("NbW", table.getLabel(354));
        assertEquals("N", table.getLabel(355));
        assertEquals("E", table.getLabel(90));
        assertEquals("SW", table.getLabel(225));
        // The table covers 0 to 359 only, so 360 has no label.
        assertNull(table.getLabel(360));
    }
}

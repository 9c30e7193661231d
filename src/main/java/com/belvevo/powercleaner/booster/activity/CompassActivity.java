/*
 * Turns rotation-vector sensor readings into a heading from 0 to 359 degrees, labels that heading
 * with one of 32 compass points, and rotates the compass image by the opposite angle. Each sensor
 * event runs the chain matrix → orientation → degrees → label, then starts an animation that
 * begins where the previous one ended. The sensor listener and the banner ad are tied to onResume
 * and onPause, and the ad is destroyed in onDestroy. A banner ad loads only when
 * AppUtils.getStatus returns "free", and it is hidden when the status is "purchased".
 */
package com.belvevo.powercleaner.booster.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.util.AppUtils;
import com.belvevo.powercleaner.booster.util.RangeMap;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

public class CompassActivity extends AppCompatActivity implements SensorEventListener {

    private SensorManager sensorManager;
    /**
     * Both matrices have 16 elements (4x4), a size that getRotationMatrixFromVector and
     * getOrientation both accept.
     */
    protected float[] rotationMatrix = new float[16];
    protected float[] remappedMatrix = new float[16];
    protected float[] orientation = new float[3];
    private TextView headingText, arrowText;
    private ImageView compassImage;
    /**
     * Holds the end angle of the last rotation, so the next animation starts from where the image
     * stopped instead of jumping back to 0.
     */
    protected float currentAngle = 0;
    protected int uiMode;
    /**
     * Empty until fillDirectionTable runs in onCreate, before any sensor event can arrive.
     */
    protected RangeMap directionTable = new RangeMap();

    private AdView adView;


    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView titleTV = (TextView)findViewById(R.id.text_view_toolbar_title);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        toolbar.setBackgroundColor(Color.parseColor("#4c5ba7"));

        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        titleTV.setText(getResources().getString(R.string.compass));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compass_activity);
        setupToolbar();
        Fabric.with(this, new Crashlytics());

        Crashlytics.logException(new Exception("CompassActivty"));


        // The app's default night mode is set to follow the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        adView = (AdView) findViewById(R.id.ad_view);
        String status = AppUtils.getStatus(CompassActivity.this);
        // The ad is only requested for the "free" status; any other status leaves the view without
        // a request.
        if (status.equals("free")) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            adView.loadAd(adRequest);
        }



        // The mask keeps only the night-mode bits of the configuration's uiMode value.
        uiMode = getResources().getConfiguration().uiMode&Configuration.UI_MODE_NIGHT_MASK;
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        compassImage = (ImageView) findViewById(R.id.imageViewCompass);
        headingText = (TextView) findViewById(R.id.heading);
        arrowText = (TextView) findViewById(R.id.arrow);
        arrowText.setText("\u0394");
        fillDirectionTable(directionTable);
    }


    @Override
    public void onDestroy(){
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        // Stops sensor callbacks while the screen is hidden; onResume registers the listener
        // again.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        // Shows the dialog_message text as a toast each time the activity resumes, not just the
        // first time.
        Toast.makeText(this, getResources().getString(R.string.dialog_message), Toast.LENGTH_SHORT).show();
        super.onResume();
        // SENSOR_DELAY_FASTEST asks for the highest event rate, and each event starts a new
        // rotation animation.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                SensorManager.SENSOR_DELAY_FASTEST);

        if (adView != null) {
            adView.resume();
        }
        String status = AppUtils.getStatus(CompassActivity.this);
        // Only "purchased" hides the view; a status that is neither "free" nor "purchased" leaves
        // a view with no ad request still visible.
        if (status.equals("purchased")) {
            adView.setVisibility(View.GONE);
        }


    }



    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // Get the rotation matrix if possible.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            // Mapping AXIS_X to X and AXIS_Y to Y leaves the axes unchanged, so the remapped
            // matrix matches the original in the device's natural orientation.
            SensorManager.remapCoordinateSystem(rotationMatrix,
                    SensorManager.AXIS_X, SensorManager.AXIS_Y,
                    remappedMatrix);

            // Compute the device's orientation.  The azimuth (heading) is the first of the three
            // orientation angles returned by getOrientation().
            SensorManager.getOrientation(remappedMatrix, orientation);
            // getOrientation gives the azimuth in radians from -π to π; the cast truncates toward
            // zero, and negative values are shifted by 360. Example: -0.5 rad → -28.6 → -28 → 332,
            // which labels as NNW. The result always falls between 0 and 359.
            int heading = (int) Math.toDegrees(orientation[0]);
            if (heading < 0) {
                heading += 360;
            }
            String headingMessage = directionTable.getLabel(heading);
            String text = String.format("%1$d\u00B0 %2$s", heading, headingMessage);

            SpannableString spannable = new SpannableString(text);
            // big counts the heading's digits plus the degree sign, so the span enlarges the
            // number and the ° only. Examples: 5 → 2 ("5°"), 45 → 3, 100 → 4, and 0 uses a fixed 2
            // because log10(0) is undefined.
            int big = (heading != 0) ? (int) (Math.log10(heading) + 2) : 2;
            spannable.setSpan(new RelativeSizeSpan(2f), 0, big, 0);

            headingText.setText(spannable);

            // The image turns to -heading about its own centre, opposite to the device's rotation,
            // so the dial keeps its bearing as the phone turns.
            RotateAnimation ra = new RotateAnimation(
                    currentAngle,
                    -heading,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            ra.setDuration(210);

            // Without fill-after, the image would snap back to its unrotated state when each 210
            // ms animation ends.
            ra.setFillAfter(true);

            compassImage.startAnimation(ra);
            // Stored so that the next event animates from this angle.
            currentAngle = -heading;
        }
    }

    /**
     * Accuracy changes are ignored; the heading always uses the latest reading.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    /**
     * Adds 32 named points in order, with bounds that run on without gaps from 0 to 359. North is
     * split into 0–5 and 355–359 so that it covers the wrap past 360.
     */
    public void fillDirectionTable(RangeMap directionTable) {
        directionTable.addRange(  0,   5, "N"  );
        directionTable.addRange(  6,  16, "NbE");
        directionTable.addRange( 17,  28, "NNE");
        directionTable.addRange( 29,  39, "NEbN");
        directionTable.addRange( 40,  50, "NE");
        directionTable.addRange( 51,  61, "NEbE");
        directionTable.addRange( 62,  73, "ENE");
        directionTable.addRange( 74,  84, "EbN");
        directionTable.addRange( 85,  95, "E");
        directionTable.addRange( 96, 106, "EbS");
        directionTable.addRange(107, 118, "ESE");
        directionTable.addRange(119, 129, "SEbE");
        directionTable.addRange(130, 140, "SE");
        directionTable.addRange(141, 151, "SEbS");
        directionTable.addRange(152, 163, "SSE");
        directionTable.addRange(164, 174, "SbE");
        directionTable.addRange(175, 185, "S");
        directionTable.addRange(186, 196, "SbW");
        directionTable.addRange(197, 208, "SSW");
        directionTable.addRange(209, 219, "SWbS");
        directionTable.addRange(220, 230, "SW");
        directionTable.addRange(231, 241, "SWbW");
        directionTable.addRange(242, 253, "WSW");
        directionTable.addRange(254, 264, "WbS");
        directionTable.addRange(265, 275, "W");
        directionTable.addRange(276, 286, "WbN");
        directionTable.addRange(287, 298, "WNW");
        directionTable.addRange(299, 309, "NWbW");
        directionTable.addRange(310, 320, "NW");
        directionTable.addRange(321, 331, "NWbN");
        directionTable.addRange(332, 343, "NNW");
        directionTable.addRange(344, 354, "NbW");
        directionTable.addRange(355, 359, "N");
    }

}

/*
 * Runs a flashing light screen in which a red and a blue full-screen layout swap visibility on a
 * self-reposting loop, and the seek bar chooses how long each state lasts. blinkHandler and
 * blinkRunnable drive each other: the runnable sends message 291, and the handler toggles
 * blinkState, flips the layouts and posts the runnable again after blinkDelay ms. The image
 * buttons recolor the two layouts to pick a color pair. The seek position is saved to preferences
 * when the user releases the bar and restored in onResume, which can reset blinkDelay through the
 * change listener. The loop is stopped in onDestroy.
 */
package com.belvevo.powercleaner.booster.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.R;

import io.fabric.sdk.android.Fabric;

public class EmergencyActivity extends AppCompatActivity {
    private View redLayout;
    private View blueLayout;
    private View emergencyLayout;
    private ImageView usImage;
    private ImageView sosImage;
    private ImageView ambulanceImage;
    private ImageView truckImage;
    private SeekBar speedSeekBar;

    /**
     * True while the blue layout is showing, so the next tick shows red; starting false makes the
     * first tick show blue.
     */
    private boolean blinkState = false;

    /**
     * Milliseconds between toggles; it starts at 400, the slowest band, until the seek bar changes
     * it.
     */
    private int blinkDelay = 400;
    /**
     * Screen width in pixels, used as the seek bar maximum so the speed bands scale with the
     * screen.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        Fabric.with(this, new Crashlytics());
        Crashlytics.logException(new Exception("EmergencyActivty"));
        // post only queues the runnable on this thread's looper, so the first tick runs after
        // onCreate returns, once the layouts below have been found.
        blinkHandler.post(blinkRunnable);
        redLayout = findViewById(R.id.red_layout);
        blueLayout = findViewById(R.id.bule_layout);
        usImage = (ImageView) findViewById(R.id.us_img);
        sosImage = (ImageView) findViewById(R.id.sos_img);
        ambulanceImage = (ImageView) findViewById(R.id.ambulance_img);
        truckImage = (ImageView) findViewById(R.id.truck_img);
        emergencyLayout = findViewById(R.id.emergency_layout);
        speedSeekBar = (SeekBar) findViewById(R.id.seek);
        // With the maximum set to screenWidth, progress spans 0 to screenWidth, and the ten band
        // checks below cover that whole range.
        speedSeekBar.setMax(screenWidth);
        // Each image sets a color pair, the first for redLayout and the second for blueLayout; the
        // blink loop keeps alternating whichever colors were chosen last.
        usImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redLayout.setBackgroundColor(ContextCompat.getColor(EmergencyActivity.this, R.color.maudo));
                blueLayout.setBackgroundColor(ContextCompat.getColor(EmergencyActivity.this, R.color.datroi));

            }
        });
        sosImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redLayout.setBackgroundColor(ContextCompat.getColor(EmergencyActivity.this, R.color.maudo));
                blueLayout.setBackgroundColor(ContextCompat.getColor(EmergencyActivity.this, R.color.vang));

            }
        });
        ambulanceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redLayout.setBackgroundColor(ContextCompat.getColor(EmergencyActivity.this, R.color.vang));
                blueLayout.setBackgroundColor(ContextCompat.getColor(EmergencyActivity.this, R.color.white));
            }
        });

        truckImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redLayout.setBackgroundColor(ContextCompat.getColor(EmergencyActivity.this, R.color.maudo));
                blueLayout.setBackgroundColor(ContextCompat.getColor(EmergencyActivity.this, R.color.white));
            }
        });
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each tenth of the range picks a fixed delay, getting shorter as progress grows.
                // Integer division sets the band edges. With a width of 1080 the bands are 108
                // pixels wide, so progress 500 falls in (432, 540] and gives 90 ms. Progress 0
                // falls in the first band, the slowest.
                if (progress >= 0 && progress <= screenWidth / 10) {
                    blinkDelay = 400;
                }
                // Each band excludes its lower edge and includes its upper edge, so any progress
                // matches exactly one check. With a width of 1080, progress 108 gives 400 and
                // progress 109 gives 300.
                if (screenWidth / 10 < progress && progress <= screenWidth * 2 / 10) {
                    blinkDelay = 300;
                }
                if (screenWidth * 2 / 10 < progress && progress <= screenWidth * 3 / 10) {
                    blinkDelay = 200;
                }
                if (screenWidth * 3 / 10 < progress && progress <= screenWidth * 4 / 10) {
                    blinkDelay = 100;
                }
                if (screenWidth * 4 / 10 < progress && progress <= screenWidth * 5 / 10) {
                    blinkDelay = 90;
                }
                if (screenWidth * 5 / 10 < progress && progress <= screenWidth * 6 / 10) {
                    blinkDelay = 80;
                }
                if (screenWidth * 6 / 10 < progress && progress <= screenWidth * 7 / 10) {
                    blinkDelay = 60;
                }
                if (screenWidth * 7 / 10 < progress && progress <= screenWidth * 8 / 10) {
                    blinkDelay = 50;
                }
                if (screenWidth * 8 / 10 < progress && progress <= screenWidth * 9 / 10) {
                    blinkDelay = 30;
                }
                // The top band reaches screenWidth itself, the bar's maximum, and gives the
                // fastest rate of 10 ms.
                if (screenWidth * 9 / 10 < progress && progress <= screenWidth) {
                    blinkDelay = 10;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the user lifts the finger, not on every change; the file name
                // and key match the ones read in onResume.
                getSharedPreferences("value3", MODE_PRIVATE).edit().putInt("progressValue", seekBar.getProgress()).apply();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the saved seek position, defaulting to 0. setProgress fires onProgressChanged
        // only when the value differs.
        SharedPreferences prefs = getSharedPreferences("value3", MODE_PRIVATE);

        int progress = prefs.getInt("progressValue", 0); //0 is the default value
        speedSeekBar.setProgress(progress);

    }

    /**
     * Created during activity construction with the default constructor, so it uses the main
     * thread's looper and all toggles touch the views on the UI thread.
     */
    Handler blinkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 291 drives the loop, and onDestroy removes that same code.
            if (msg.what == 291) {
                if (blinkState) {
                    redLayout.setVisibility(View.VISIBLE);
                    blueLayout.setVisibility(View.INVISIBLE);
                    blinkState = false;
                } else {
                    redLayout.setVisibility(View.INVISIBLE);
                    blueLayout.setVisibility(View.VISIBLE);
                    blinkState = true;
                }
                // The runnable is reposted rather than a delayed message being sent, so
                // removeCallbacks in onDestroy catches a pending tick, while removeMessages
                // catches a message already sent.
                blinkHandler.postDelayed(blinkRunnable, blinkDelay);
            }
        }
    };

    Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable sends a message instead of toggling directly, so every tick goes
            // through handleMessage.
            blinkHandler.sendEmptyMessage(291);
        }
    };

    @Override
    protected void onDestroy() {
        // The blink loop reposts itself, so it is ended here with the screen.
        blinkHandler.removeCallbacks(blinkRunnable);
        blinkHandler.removeMessages(291);
        super.onDestroy();
    }

}

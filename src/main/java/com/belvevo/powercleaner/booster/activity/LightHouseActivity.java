/*
 * Makes the whole screen blink and lets a seekbar set how fast. An AlphaAnimation fades the layout
 * from 0.1 to full opacity again and again, and on each repeat its listener flips the background
 * between white and a dark colour using the lightOn flag. The seekbar runs from 0 to the screen
 * width in pixels. Its listener maps the position into one of ten equal bands, and each higher
 * band gives the animation a shorter duration. The position is saved to preferences when the user
 * lets go, and onResume sets it back, which runs the band mapping again.
 */
package com.belvevo.powercleaner.booster.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.SeekBar;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.R;

import io.fabric.sdk.android.Fabric;

public class LightHouseActivity extends AppCompatActivity {

    /**
     * Tells which background the next repeat sets: false means the next repeat sets white, true
     * means it sets the dark colour.
     */
    private boolean lightOn = false;
    /**
     * Holds the last duration picked from the seekbar band, in milliseconds; it reaches the
     * animation only through setDuration in the seekbar listener.
     */
    private int blinkDuration = 1000;
    private boolean isRunning = false;
    private int savedProgress = 0;
    private View lighthouseLayout;
    private AlphaAnimation blinkAnimation;
    private SeekBar seekBar;
    private int screenWidth;


    /*
        Searchlight screen: the layout blinks, and the seekbar sets how fast.
        As the seekbar value increases, the blinking gets faster.
    */
    //-------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lighthouse);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The seekbar range is tied to this pixel width, so the band limits below scale with each
        // device's screen.
        screenWidth = displayMetrics.widthPixels;

        Fabric.with(this, new Crashlytics());
        // Logs a non-fatal exception naming this screen every time the activity is created.
        Crashlytics.logException(new Exception("LightHouseActivty"));


        //initialize views
        lighthouseLayout = findViewById(R.id.lighthouse_layout);
        seekBar = (SeekBar) findViewById(R.id.seek);


        // With the max equal to the width, each band below is a tenth of the width, and the last
        // band ends exactly at the max.
        seekBar.setMax(screenWidth);

        // Starts at 400 ms, the same duration the lowest seekbar band gives, so the first move
        // into that band changes nothing.
        blinkAnimation = new AlphaAnimation(0.1f, 1f);
        //setting duration
        blinkAnimation.setDuration(400);
        //putting animation to layout
        lighthouseLayout.startAnimation(blinkAnimation);
        //repeat forever
        blinkAnimation.setRepeatCount(Animation.INFINITE);


        /*
            Animation Listener
        */
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

                // The colour toggles once per cycle, so at 400 ms the background switches every
                // 400 ms while the alpha keeps fading in.
                if (!lightOn) {
                    lighthouseLayout.setBackgroundResource(R.color.white);
                    lightOn = true;
                } else {
                    lighthouseLayout.setBackgroundResource(R.color.blackcolor3);
                    lightOn = false;
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });


        /*
            Seekbar Listener
        */
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Band limits use integer division, are exclusive below and inclusive above, so each
            // progress value matches exactly one band. With a width of 1080 each band is 108 wide,
            // so progress 250 falls in (216, 324] and gives 200 ms. The bands give 400, 300, 200,
            // 100, 90, 80, 60, 50, 30 and 10 ms in turn.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                /*        SEEKBAR MOVES ACCORDING TO 1/10TH INCREMENT                        */
                if (0 <= progress && progress <= screenWidth / 10) {
                    blinkDuration = 400;
                }
                if (screenWidth / 10 < progress && progress <= (2 * screenWidth) / 10) {
                    blinkDuration = 300;
                }
                if ((2 * screenWidth) / 10 < progress && progress <= (3 * screenWidth) / 10) {
                    blinkDuration = 200;
                }
                if ((3 * screenWidth) / 10 < progress && progress <= (4 * screenWidth) / 10) {
                    blinkDuration = 100;
                }
                if ((4 * screenWidth) / 10 < progress && progress <= (5 * screenWidth) / 10) {
                    blinkDuration = 90;
                }
                if ((5 * screenWidth) / 10 < progress && progress <= (6 * screenWidth) / 10) {
                    blinkDuration = 80;
                }
                if ((6 * screenWidth) / 10 < progress && progress <= (7 * screenWidth) / 10) {
                    blinkDuration = 60;
                }
                if ((7 * screenWidth) / 10 < progress && progress <= (8 * screenWidth) / 10) {
                    blinkDuration = 50;
                }
                if ((8 * screenWidth) / 10 < progress && progress <= (9 * screenWidth) / 10) {
                    blinkDuration = 30;
                }
                if ((9 * screenWidth) / 10 < progress && progress <= (screenWidth)) {
                    blinkDuration = 10;
                }

                //setting duration according to progress of seekbar
                blinkAnimation.setDuration(blinkDuration);
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The position is saved only when the finger lifts, not on every change, under the
                // same file and key that onResume reads.
                getSharedPreferences("value2", MODE_PRIVATE).edit().putInt("progressValue", seekBar.getProgress()).apply();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("value2", MODE_PRIVATE);
        int progress = sharedPreferences.getInt("progressValue", 0);
        // A stored value that differs from the current one calls onProgressChanged, which restores
        // the matching blink speed. A stored 0 on a fresh bar changes nothing and leaves the 400
        // ms start value.
        seekBar.setProgress(progress);

    }

}

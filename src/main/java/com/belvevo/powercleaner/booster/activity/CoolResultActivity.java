/*
 * Shows the outcome of CPU cooling: a snowfall effect, a native ad, a status line and three tiles,
 * each with a label, that open app management, saver mode or duplicate-file screens. The status
 * line reports a random drop of 2 to 5 degrees, in Celsius or Fahrenheit depending on a saved
 * preference, until the static AppUtils.cpuCooled flag has been set. From then on it shows fixed
 * text. BoostResultActvity reads the same flag to decide whether its cooling tile opens this
 * screen directly. The entrance animation works as in the boost result screen: the root scales at
 * once, and the tiles slide in after 1000 ms.
 */
package com.belvevo.powercleaner.booster.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.circleprogress.SnowLayout;
import com.belvevo.powercleaner.booster.util.AppUtils;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Random;

import io.fabric.sdk.android.Fabric;

/**
 * Result screen after CPU cooling. Snow falls, a native ad loads, and three follow-up tiles slide
 * in. Every exit sets AppUtils.cpuCooled to true before leaving.
 */
public class CoolResultActivity extends AppCompatActivity  {

    TextView statusText;
    RelativeLayout appManagerLayout,saverModeLayout, duplicateLayout;
    TextView appManagerText, saverModeText, duplicateText;
    RelativeLayout rootLayout;
    LinearLayout contentLayout;
    TemplateView templateView;

    private Animation scaleAnimation;
    private Animation slideAnimation;
    private Handler handler;


    /**
     * Bound in onCreate, then configured and started there.
     */
    SnowLayout snowLayout;

    /**
     * Reads from the "prefactivity" file and falls back to "0" when the key is missing, so an
     * unset temperature format counts as Celsius below.
     */
    private String getSavedPreference(String key) {
        SharedPreferences settings = getSharedPreferences("prefactivity", Context.MODE_PRIVATE);
        return settings.getString(key, "0");

    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView titleTV = (TextView)findViewById(R.id.text_view_toolbar_title);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        toolbar.setBackgroundColor(Color.parseColor("#0e5795"));

        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow sets cpuCooled in the same way as the hardware back key and each
                // tile, so every exit leaves the same state.
                AppUtils.cpuCooled = true;
                onBackPressed();
            }
        });


        titleTV.setText(getResources().getString(R.string.cpu_cooler));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coolresult_activity);

        setupToolbar();

        Fabric.with(this, new Crashlytics());
        Crashlytics.logException(new Exception("CoolResult"));

        // Show Native Ad
        templateView = (TemplateView)findViewById(R.id.my_template);
        // The Mobile Ads SDK is initialised before the AdLoader requests an ad.
        MobileAds.initialize(this, getString(R.string.app_ad_unit_id));

        // On success the template is shown and filled; on failure it is hidden so no empty slot
        // remains.
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.goc_ad_unit_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Assign native ad object to the native view.
                        NativeTemplateStyle styles = new
                                NativeTemplateStyle.Builder().build();

                        templateView.setVisibility(View.VISIBLE);
                        templateView.setStyles(styles);
                        templateView.setNativeAd(unifiedNativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // hide the template when no ad is loaded
                        templateView.setVisibility(View.GONE);
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());


        handler = new Handler();


        //snow fall animation
        snowLayout = (SnowLayout) findViewById(R.id.snowflakelayout);

        // The order matters: init first, then the settings below, and startSnowing last.
        snowLayout.init();

        //basic setting
        snowLayout.setWholeAnimateTiming(3000000);
        snowLayout.setAnimateDuration(8000);
        snowLayout.setGenerateSnowTiming(300);

        snowLayout.setGenerateArea(60, 5);

        //set ImageResource for falling snow
        snowLayout.setImageResourceID(R.drawable.snowflake);

        snowLayout.setEnableRandomCurving(true);

        snowLayout.setEnableAlphaFade(true);


        //basic setting end


        //start snow fall animation
        snowLayout.startSnowing();

        statusText = (TextView) findViewById(R.id.txtfix_1);

        appManagerLayout = (RelativeLayout) findViewById(R.id.lout_settingcamera);
        saverModeLayout = (RelativeLayout) findViewById(R.id.lout_settingcamera1);
        duplicateLayout = (RelativeLayout) findViewById(R.id.lout_settingcamera2);

        rootLayout = (RelativeLayout) findViewById(R.id.rl1);
        contentLayout = (LinearLayout) findViewById(R.id.ll1);
        appManagerText = (TextView) findViewById(R.id.txt1);
        saverModeText = (TextView) findViewById(R.id.txt2);
        duplicateText = (TextView) findViewById(R.id.txt3);
        //animation
        scaleAnimation = AnimationUtils.loadAnimation(CoolResultActivity.this, R.anim.scale);
        slideAnimation = AnimationUtils.loadAnimation(CoolResultActivity.this, R.anim.bottomtop);

        // After 1000 ms the hidden content becomes visible, and all four views share one slide
        // animation so they move together.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentLayout.setVisibility(View.VISIBLE);
                appManagerLayout.setAnimation(slideAnimation);
                appManagerLayout.startAnimation(slideAnimation);
                saverModeLayout.setAnimation(slideAnimation);
                saverModeLayout.startAnimation(slideAnimation);
                duplicateLayout.setAnimation(slideAnimation);
                duplicateLayout.startAnimation(slideAnimation);
                templateView.setAnimation(slideAnimation);
                templateView.startAnimation(slideAnimation);
            }
        }, 1000);

        // The scale on the root starts immediately, before the delayed tile slide.
        rootLayout.setAnimation(scaleAnimation);
        rootLayout.startAnimation(scaleAnimation);



        Random rand = new Random();
        // nextInt(4) yields 0 to 3, so temp ranges from 2 to 5.
        int temp =  rand.nextInt(4) + 2;

        // cpuCooled is static and is set to true by leaving this screen. After that, later visits
        // in the same process show the fixed cooling1 text instead of a number.
        if (AppUtils.cpuCooled) {
            statusText.setText(getResources().getString(R.string.cooling1));
        }
        else {
            // Celsius unless another temperature format is saved
            if (getSavedPreference("tempformat").equalsIgnoreCase("Yes") || getSavedPreference("tempformat").equalsIgnoreCase("0"))
                statusText.setText(temp + "\u00B0" + "C " + getResources().getString(R.string.cooling));
            else {
                // This branch is reached for any saved value other than "Yes" or the "0" default.
                // The 2..5 drop is a difference, so it converts by 9/5 alone, without the +32.
                statusText.setText(temp * 9 / 5 + "\u00B0" + "F " + getResources().getString(R.string.cooling));
            }

        }


        // Each tile and its text label share the same destination and flag update, so any change
        // must be made in both listeners.
        appManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.cpuCooled = true;
                startActivity(new Intent(CoolResultActivity.this,AppManagerActivity.class));
                // finish drops this screen from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            }
        });


        saverModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.cpuCooled = true;
                startActivity(new Intent(CoolResultActivity.this,SaverModeActivity.class));
                finish();
            }
        });


        duplicateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.cpuCooled = true;
                startActivity(new Intent(CoolResultActivity.this,DuplicateActivity.class));
                finish();
            }
        });


        // Same behaviour as the appManagerLayout tile.
        appManagerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.cpuCooled = true;
                startActivity(new Intent(CoolResultActivity.this,AppManagerActivity.class));
                finish();

            }
        });



        // Same behaviour as the saverModeLayout tile.
        saverModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.cpuCooled = true;
                startActivity(new Intent(CoolResultActivity.this,SaverModeActivity.class));
                finish();
            }
        });




        // Same behaviour as the duplicateLayout tile.
        duplicateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.cpuCooled = true;
                startActivity(new Intent(CoolResultActivity.this,DuplicateActivity.class));
                finish();
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed after the flag is set, so the default handling does not also
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //handle back button's click listener
            AppUtils.cpuCooled = true;
            onBackPressed();
            return true;
        }
        // Keys other than back keep their default behaviour.
        return super.onKeyDown(keyCode, event);
    }

}

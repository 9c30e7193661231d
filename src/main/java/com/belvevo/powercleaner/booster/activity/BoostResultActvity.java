/*
 * Shows the outcome of a phone boost and offers three follow-up tools. onCreate binds the views,
 * loads a native ad into a template view, queues the delayed slide-in and chooses the status text.
 * The status text comes from a saved preference, or from a fixed string once the static
 * AppUtils.phoneBoosted flag has been set. Six click targets (three tiles and their three labels)
 * each start another screen and then finish this one. The cooling targets also read
 * AppUtils.cpuCooled, which CoolResultActivity sets, so the two result screens steer each other
 * through shared static state.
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
import com.belvevo.powercleaner.booster.util.AppUtils;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import io.fabric.sdk.android.Fabric;

/**
 * Result screen after a phone boost. The root scales in at once, then the three follow-up tiles
 * and the native ad slide in a second later. Every way out of this screen sets
 * AppUtils.phoneBoosted to true before leaving.
 */
public class BoostResultActvity extends AppCompatActivity  {


    /**
     * View fields are null until onCreate binds them after setContentView, so nothing may touch
     * them earlier.
     */
    TextView statusText;
    RelativeLayout fastSettingLayout,coolLayout, lockLayout;
    TextView fastSettingText, coolText, lockText;
    RelativeLayout rootLayout;
    LinearLayout contentLayout;
    TemplateView templateView;

    /**
     * The scale animation plays only on the root layout; the single slide animation instance is
     * shared by the three tiles and the ad template.
     */
    private Animation scaleAnimation;
    private Animation slideAnimation;
    /**
     * Created in onCreate on the main thread, so the delayed Runnable posted to it runs on the UI
     * thread where views may be changed.
     */
    private Handler handler;



    /**
     * Must run after setContentView, because it looks up the toolbar and title in the inflated
     * layout; getSupportActionBar only returns the toolbar after setSupportActionBar has been
     * called.
     */
    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView titleTV = (TextView)findViewById(R.id.text_view_toolbar_title);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setBackgroundColor(Color.parseColor("#09c392"));

        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before onBackPressed so that it is already true when this
                // activity is torn down.
                AppUtils.phoneBoosted = true;
                onBackPressed();
            }
        });

        titleTV.setText(getResources().getString(R.string.phone_boost));
    }



    //get saved boost result
    public String getSavedBoostResult() {
        // Reads the "Bost1" entry from the "OPENING_APP_COUNT" preference file, falling back to ""
        // when the entry was never written; in that case the status line becomes " " followed by
        // the complete string, with a leading space.
        SharedPreferences sharedPref = getSharedPreferences ("OPENING_APP_COUNT", Context.MODE_PRIVATE);
        return sharedPref.getString("Bost1", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boostresult_activity);
        // Fabric is initialised here, before the logException call on the next line uses it.
        Fabric.with(this, new Crashlytics());
        // Records a non-fatal report each time this screen is created, which acts as a visit
        // marker in the crash reporting.
        Crashlytics.logException(new Exception("BoostResult"));
        setupToolbar();

        // Show Native Ad
        templateView = (TemplateView)findViewById(R.id.my_template);
        // The Mobile Ads SDK is initialised before the AdLoader below makes its request.
        MobileAds.initialize(this, getString(R.string.app_ad_unit_id));

        // Neither callback runs until loadAd is called; success makes the template visible and
        // fills it, while failure hides it so no empty frame remains.
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.goc_ad_unit_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Assign native ad object to the native view.
                        NativeTemplateStyle styles = new
                                NativeTemplateStyle.Builder().build();

                        // The template is made visible before the ad is bound, so a template that
                        // a failed load had set to GONE shows again.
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

        statusText = (TextView) findViewById(R.id.txtfix_1);

        fastSettingLayout = (RelativeLayout) findViewById(R.id.lout_settingcamera);
        coolLayout = (RelativeLayout) findViewById(R.id.lout_settingcamera1);
        lockLayout = (RelativeLayout) findViewById(R.id.lout_settingcamera2);

        rootLayout = (RelativeLayout) findViewById(R.id.rl1);
        contentLayout = (LinearLayout) findViewById(R.id.ll1);
        fastSettingText = (TextView) findViewById(R.id.txt1);
        coolText = (TextView) findViewById(R.id.txt2);
        lockText = (TextView) findViewById(R.id.txt3);
        //animation
        scaleAnimation = AnimationUtils.loadAnimation(BoostResultActvity.this, R.anim.scale);
        slideAnimation = AnimationUtils.loadAnimation(BoostResultActvity.this, R.anim.bottomtop);

        // Runs 1000 ms after onCreate, while or after the root scales in; contentLayout only
        // becomes visible here, so the tiles stay hidden until they slide.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentLayout.setVisibility(View.VISIBLE);
                // All four views share one Animation object, so they slide together on a single
                // timeline.
                fastSettingLayout.setAnimation(slideAnimation);
                fastSettingLayout.startAnimation(slideAnimation);
                coolLayout.setAnimation(slideAnimation);
                coolLayout.startAnimation(slideAnimation);
                lockLayout.setAnimation(slideAnimation);
                lockLayout.startAnimation(slideAnimation);
                templateView.setAnimation(slideAnimation);
                templateView.startAnimation(slideAnimation);
            }
        }, 1000);

        // The root animation starts at once, unlike the tile animation, which waits for the
        // handler.
        rootLayout.setAnimation(scaleAnimation);
        rootLayout.startAnimation(scaleAnimation);


        // phoneBoosted is static, and this class only ever sets it to true. After the first exit
        // from this screen, later visits in the same process show complete1 instead of the saved
        // result.
        if (AppUtils.phoneBoosted) {
            statusText.setText(getResources().getString(R.string.complete1));
        }
        else {
            // Reached only while the flag is still false, which means on the first visit in the
            // process.
            statusText.setText( getSavedBoostResult() + " " + getResources().getString(R.string.complete));
        }


        // Each tile and its text label carry identical handlers, so changing a destination means
        // editing both listeners.
        fastSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.phoneBoosted = true;
                startActivity(new Intent(BoostResultActvity.this,SettingFastActivity.class));
                // finish removes this screen from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            }
        });


        coolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.phoneBoosted = true;
                // CoolResultActivity sets cpuCooled to true on every exit. Once that screen has
                // been left, this tile skips LoadCoolActivity and opens the cooling result
                // directly.
                if (AppUtils.cpuCooled) {
                    startActivity(new Intent(BoostResultActvity.this, CoolResultActivity.class));
                }
                else {
                    startActivity(new Intent(BoostResultActvity.this, LoadCoolActivity.class));
                }
                finish();
            }
        });


        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.phoneBoosted = true;
                startActivity(new Intent(BoostResultActvity.this,LockActivity.class));
                finish();
            }
        });


        // Same destination and flag update as the fastSettingLayout tile.
        fastSettingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.phoneBoosted = true;
                startActivity(new Intent(BoostResultActvity.this,SettingFastActivity.class));
                finish();
            }
        });

        // Mirrors the coolLayout tile, including the cpuCooled check that picks between the result
        // screen and the loading screen.
        coolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.phoneBoosted = true;
                if (AppUtils.cpuCooled) {
                    startActivity(new Intent(BoostResultActvity.this, CoolResultActivity.class));
                }
                else {
                    startActivity(new Intent(BoostResultActvity.this, LoadCoolActivity.class));
                }
                finish();
            }
        });


        // Same destination and flag update as the lockLayout tile.
        lockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.phoneBoosted = true;
                startActivity(new Intent(BoostResultActvity.this,LockActivity.class));
                finish();
            }
        });

    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is handled here; returning true consumes the event, so the default key
        // handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //handle back button's click listener
            AppUtils.phoneBoosted = true;
            onBackPressed();
            return true;
        }
        // Every other key falls through to the default handling unchanged.
        return super.onKeyDown(keyCode, event);
    }

}

/*
 * Builds the screen that follows a junk clean and routes the user on to one of three follow-up
 * screens. onCreate inflates the layout, starts a native ad load, scales in the header at once and
 * slides in the option rows and ad template one second later through a Handler. The result text
 * depends on the shared AppUtils.junkCleaned flag as it stands at creation, and on the API level,
 * with the cleaned byte count read from the launching intent. Each option row and its label open
 * the same target and then finish this activity.
 */
package com.belvevo.powercleaner.booster.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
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
import com.belvevo.powercleaner.booster.util.FileUtils;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import io.fabric.sdk.android.Fabric;

/**
 * Result screen shown after a junk clean. It reports what was cleaned and offers three follow-up
 * screens. Every way out of it sets AppUtils.junkCleaned to true.
 */
public class ResutJunkActivity extends AppCompatActivity {
    public static String totalSizeExtra =  "total_size_cleaned";
    /**
     * Created in onCreate on the main thread, so the delayed runnable posted through it runs on
     * the UI thread and may touch views.
     */
    private Handler handler;
    TextView resultText;
    /**
     * One slideAnimation instance is attached to four views, so the rows and the ad template slide
     * in together on the same timeline.
     */
    private Animation slideAnimation,scaleAnimation;
    RelativeLayout saverModeLayout,coolLayout,settingFastLayout,headerLayout;
    TextView saverModeText,coolText,settingFastText;
    LinearLayout contentLayout;
    com.google.android.ads.nativetemplates.TemplateView adTemplate;

    /**
     * Must run after setContentView, because it looks up the toolbar and title views in the
     * inflated layout. The back arrow sets the shared flag and then defers to onBackPressed.
     */
    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView titleView = (TextView) findViewById(R.id.text_view_toolbar_title);

        setSupportActionBar(toolbar);
        // getSupportActionBar() only returns the toolbar's bar after setSupportActionBar has been
        // called on the line above.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden because the separate title TextView set at the end of this
        // method shows it instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(Color.parseColor("#007de3"));
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.junkCleaned = true;
                onBackPressed();
            }
        });

        titleView.setText(getResources().getString(R.string.junk_file));
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.result_junkfile);
        setupToolbar();

        // Crash reporting is set up on every creation, and the next line logs a non-fatal marker
        // exception named JunkResult each time the screen opens.
        Fabric.with(this, new Crashlytics());
        Crashlytics.logException(new Exception("JunkResult"));

        // Looked up before the load starts, because both ad callbacks below reach the template
        // through this field.
        adTemplate = (com.google.android.ads.nativetemplates.TemplateView)findViewById(R.id.my_template);
        // The ads SDK is initialized with the app id before the loader is built with the native ad
        // unit id.
        MobileAds.initialize(this, getString(R.string.app_ad_unit_id));
        new AdLoader.Builder(this, getString(R.string.goc_ad_unit_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Show the ad.
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                        // The template becomes visible only when an ad actually arrives; the
                        // failure callback hides it instead.
                        adTemplate.setVisibility(View.VISIBLE);
                        adTemplate.setStyles(styles);
                        adTemplate.setNativeAd(unifiedNativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Hide the ad template when loading fails.
                        adTemplate.setVisibility(View.GONE);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
        // From here on the views are bound and animations loaded; all must exist before the
        // delayed runnable fires one second later.
        handler = new Handler();
        resultText = (TextView) findViewById(R.id.txtfix_1);
        saverModeLayout = (RelativeLayout) findViewById(R.id.lout_settingcamera);
        coolLayout = (RelativeLayout) findViewById(R.id.lout_settingcamera1);
        settingFastLayout = (RelativeLayout) findViewById(R.id.lout_settingcamera3);
        headerLayout = (RelativeLayout) findViewById(R.id.rl1);
        contentLayout = (LinearLayout)findViewById(R.id.ll1);
        saverModeText = (TextView) findViewById(R.id.txt1);
        coolText= (TextView) findViewById(R.id.txt2);
        settingFastText = (TextView) findViewById(R.id.txt5);
        scaleAnimation = AnimationUtils.loadAnimation(this,R.anim.scale);
        slideAnimation = AnimationUtils.loadAnimation(this,R.anim.bottomtop);
        /// Reveal the options and the ad after a delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                /// Code here will run in UI thread
                contentLayout.setVisibility(View.VISIBLE);
                // Each row gets the animation assigned and started so the slide plays when the
                // content layout turns visible.
                saverModeLayout.setAnimation(slideAnimation);
                saverModeLayout.startAnimation(slideAnimation);
                coolLayout.setAnimation(slideAnimation);
                coolLayout.startAnimation(slideAnimation);
                settingFastLayout.setAnimation(slideAnimation);
                settingFastLayout.startAnimation(slideAnimation);
                adTemplate.setAnimation(slideAnimation);
                adTemplate.startAnimation(slideAnimation);
            }
        }, 1000); //Delay time in milliseconds
        // Starts immediately, so the header animates while the options are still hidden.
        headerLayout.setAnimation(scaleAnimation);
        headerLayout.startAnimation(scaleAnimation);
        // Read on every path but only used in the pre-API-26 branch.
        long totalSizeCleaned = getIntent().getLongExtra(totalSizeExtra,0);
        // Example: with the flag false on API 24, the text is the formatted value, a space, the
        // unit, a space, then the completejunk string; on API 26 or later the same case shows
        // completejunk alone.
        if(AppUtils.junkCleaned) {
            resultText.setText(getResources().getString(R.string.complete1junk));
        }else{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                resultText.setText(getResources().getString(R.string.completejunk));
            }else{
                resultText.setText(FileUtils.formatSizeValue(totalSizeCleaned)+" "+FileUtils.getSizeUnit(totalSizeCleaned) + " " + getResources().getString(R.string.completejunk));
            }
        }

        // Each of the three rows has a matching label below with an identical listener, so tapping
        // either the row or its text does the same thing.
        saverModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.junkCleaned = true;
                startActivity(new Intent(ResutJunkActivity.this, SaverModeActivity.class));
                // Finishing removes this screen, so pressing back on the opened screen does not
                // return here.
                finish();
            }
        });

        coolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.junkCleaned = true;
                // cpuCooled picks the target: CoolResultActivity when true, LoadCoolActivity
                // otherwise.
                if(AppUtils.cpuCooled) {
                    startActivity(new Intent(ResutJunkActivity.this, CoolResultActivity.class));
                }else{
                    startActivity(new Intent(ResutJunkActivity.this, LoadCoolActivity.class));
                }
                finish();
            }
        });

        settingFastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.junkCleaned = true;
                startActivity(new Intent(ResutJunkActivity.this, SettingFastActivity.class));
                finish();
            }
        });

        // Same target and flag handling as the saver-mode row, for taps that land on the label.
        saverModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.junkCleaned = true;
                startActivity(new Intent(ResutJunkActivity.this, SaverModeActivity.class));
                finish();
            }
        });

        // Repeats the row's cpuCooled choice between the cool result screen and the loading
        // screen.
        coolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.junkCleaned = true;
                if(AppUtils.cpuCooled) {
                    startActivity(new Intent(ResutJunkActivity.this, CoolResultActivity.class));
                }else{
                    startActivity(new Intent(ResutJunkActivity.this, LoadCoolActivity.class));
                }
                finish();
            }
        });
        settingFastText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.junkCleaned = true;
                startActivity(new Intent(ResutJunkActivity.this, SettingFastActivity.class));
                finish();
            }
        });
    }

    /**
     * Only the hardware back key is intercepted; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The flag is set before going back, and returning true consumes the event.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.junkCleaned = true;
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }



}

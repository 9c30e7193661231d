/*
 * Shows a result screen with a Google Mobile Ads native ad above a done button. The ad template is
 * made visible only once an ad arrives, and it is hidden if loading fails.
 */
package com.belvevo.powercleaner.booster.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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
 * This screen shows a native ad above a done button. Both back and done clear AppUtils.fastChargeOpen
 * before closing.
 */
public class ResultFastActivity extends Activity {

    TemplateView adTemplate;
    /**
     * Same preferences name that LoadingJunkActivity uses.
     */
    public static String prefsName = "my_data";
    private static String exampleValue = "EXAMPLE";
    Button doneButton;

    public void onBackPressed() {
        AppUtils.fastChargeOpen = false;
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultfast_activity);
        Fabric.with(this, new Crashlytics());
        // Records a non-fatal Crashlytics event on each creation, after Fabric is set up with
        // Crashlytics.
        Crashlytics.logException(new Exception("ResultFastActivity"));

        adTemplate = (TemplateView) findViewById(R.id.my_template);
        // Initialises the ads SDK with the app id string before the loader below requests an ad.
        MobileAds.initialize(this, getString(R.string.app_ad_unit_id));
        // The loader uses a separate string resource as its ad unit, and the request is sent as
        // soon as the loader is built, during onCreate.
        new AdLoader.Builder(this, getString(R.string.goc_ad_unit_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Default template style; no colours or fonts are overridden.
                        NativeTemplateStyle styles
                                = new NativeTemplateStyle.Builder()
                                .build();
                        adTemplate.setVisibility(View.VISIBLE);
                        adTemplate.setStyles(styles);
                        adTemplate.setNativeAd(unifiedNativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Collapses the template so a failed ad leaves no empty space.
                        adTemplate.setVisibility(View.GONE);
                    }
                })
                .build().loadAd(new AdRequest.Builder().build());

        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed so the flag is cleared whichever way the screen is left.
                AppUtils.fastChargeOpen = false;
                finish();
            }
        });
    }
}

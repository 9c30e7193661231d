/*
 * Shows the result screen after a duplicate clean. It reads the number of freed bytes from the
 * launching intent and shows it after the released label as a formatted value and unit. It scales
 * in the main layout and loads a native ad. One second after creation, the ad container is
 * revealed and slides up. The ad load and the delayed reveal run independently: a failed load
 * hides the template, but the delayed runnable still shows the surrounding layout. Back, from
 * either the toolbar arrow or the hardware key, goes through onBackPressed.
 */
package com.belvevo.powercleaner.booster.activity;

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
import com.belvevo.powercleaner.booster.util.FileUtils;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import io.fabric.sdk.android.Fabric;

public class DuplicateResultActivity extends AppCompatActivity {

	/**
	 * Intent extra key under which the caller passes a long byte count; if the extra is absent, 0
	 * is shown.
	 */
	public static String totalSizeExtra = "total_size_cleaned";
	TextView releasedText;
	RelativeLayout mainLayout;
	LinearLayout adLayout;
	TemplateView adTemplate;
	private Animation scaleAnimation;
	private Animation bottomTopAnimation;
	private Handler delayHandler;

	/**
	 * setup toolbar
	 */
	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView toolbarTitle = (TextView) findViewById(R.id.text_view_toolbar_title);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setBackgroundColor(Color.parseColor("#0e5795"));
		toolbar.setNavigationIcon(R.drawable.btn_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the shared cpuCooled flag before leaving; the hardware back key path in
				// onKeyDown does not set it.
				AppUtils.cpuCooled = true;
				onBackPressed();
			}
		});
		toolbarTitle.setText(getResources().getString(R.string.tile_duplicate));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duplicateresult_activity);
		setupToolbar();
		Fabric.with(this, new Crashlytics());
		Crashlytics.logException(new Exception("DuplicateResult"));
		adTemplate = (TemplateView) findViewById(R.id.my_template);

		MobileAds.initialize(this, getString(R.string.app_ad_unit_id));
		// The native ad comes from a separate ad unit id than the one given to
		// MobileAds.initialize, and loads asynchronously while onCreate continues.
		AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.goc_ad_unit_id))
				.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
					@Override
					public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
						// Show the ad.
						NativeTemplateStyle styles = new
								NativeTemplateStyle.Builder().build();
						// The template becomes visible only once an ad has arrived;
						// onAdFailedToLoad hides it again.
						adTemplate.setVisibility(View.VISIBLE);
						adTemplate.setStyles(styles);
						adTemplate.setNativeAd(unifiedNativeAd);
					}

				})
				.withAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						adTemplate.setVisibility(View.GONE);
					}
				})
				.build();
		adLoader.loadAd(new AdRequest.Builder().build());

		delayHandler = new Handler();
		releasedText = (TextView) findViewById(R.id.txtfix_1);
		mainLayout = (RelativeLayout) findViewById(R.id.rl1);
		adLayout = (LinearLayout) findViewById(R.id.ll1);
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
		bottomTopAnimation = AnimationUtils.loadAnimation(this, R.anim.bottomtop);

		// After 1000 ms the ad container appears and the template slides in, whether or not an ad
		// has loaded by then.
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adLayout.setVisibility(View.VISIBLE);
				adTemplate.setAnimation(bottomTopAnimation);
				adTemplate.startAnimation(bottomTopAnimation);
			}
		}, 1000);
		mainLayout.setAnimation(scaleAnimation);
		mainLayout.startAnimation(scaleAnimation);

		// A missing extra gives 0. FileUtils computes the value and the unit separately from the
		// same byte count, and they are joined with spaces.
		long releasedSize = getIntent().getLongExtra(totalSizeExtra, 0);
		releasedText.setText(getResources().getString(R.string.released) + " " + FileUtils.formatSizeValue(releasedSize)
				+ " " + FileUtils.getSizeUnit(releasedSize));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here by returning true, so the default key handling does not run; every
		// other key falls through to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

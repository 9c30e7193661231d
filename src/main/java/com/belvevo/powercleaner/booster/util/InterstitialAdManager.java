/*
 * Keeps one interstitial ad for the whole process, loaded ahead of time, and shows it on request.
 * init must run before show, since it creates the ad, sets its listener and starts the first load.
 * show either displays a loaded ad and calls back when it closes, or calls back at once and starts
 * a load. A failed load is retried once, and the next successful show resets that limit.
 */
package com.belvevo.powercleaner.booster.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAdManager {
	private final String appId = "ca-app-pub-0000000000000000~0000000000";
    private final String adUnitId = "ca-app-pub-0000000000000000/0000000000";

	private InterstitialAd interstitialAd;
	private AdCallback listener;
	private boolean loadFailed = false;
	
	private static InterstitialAdManager instance;
	
	/**
	 * The single instance is created on first use.
	 */
	public static InterstitialAdManager getInstance() {
		if (instance == null) {
			instance = new InterstitialAdManager();
		}
		return instance;
	}
	
	private boolean isLoaded() {
		return interstitialAd != null && interstitialAd.isLoaded();
	}
	
	private void loadAd() {
		if (interstitialAd == null) {
			return;
		}
		// Skips the request while a load is in flight or an ad is already waiting.
		if(!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}
	}
	
	public void init(Context context) {
		MobileAds.initialize(context, appId);
		interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
        	@Override
    		public void onAdFailedToLoad(int errorCode) {
    			super.onAdFailedToLoad(errorCode);
    			
    			// Only one retry per cycle, so repeated failures do not loop.
    			if (!loadFailed) {
    				loadFailed = true;
    				loadAd();
    			}
    		}

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if(listener != null) {
                    listener.onClosed();
                }
                // Starts loading the next ad as soon as one closes.
                loadAd();
            }
        });
		loadAd();
	}
	
	public void show(AdCallback listener) {
		if (isLoaded()) {
			// Clears the retry flag so the next load may retry once again.
			loadFailed = false;
			this.listener = listener;
			interstitialAd.show();
		} else {
			loadAd();
            // The callback runs at once, so the caller goes on without an ad.
            listener.onClosed();
		}
	}
	
	public interface AdCallback {
		void onClosed();
	}
}

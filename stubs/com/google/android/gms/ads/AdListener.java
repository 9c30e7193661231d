// Stand-in for Google Mobile Ads' AdListener: the callbacks a screen overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}

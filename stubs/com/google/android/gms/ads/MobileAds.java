// Stand-in for Google Mobile Ads' MobileAds. No ad service here: initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String appId) {
        Log.d("MobileAds", "initialize: no ad service, ads never fill");
    }
}

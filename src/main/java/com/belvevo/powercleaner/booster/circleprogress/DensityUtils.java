/*
 * Converts dp and sp sizes to pixels using the display metrics of the given resources.
 */
package com.belvevo.powercleaner.booster.circleprogress;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DensityUtils {

    public static float dpToPx(Resources resources, float dp) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // The added 0.5 lets a caller that casts to int get the nearest pixel: 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, which casts to 5.
        return dp * displayMetrics.density + 0.5f;
    }

    public static float spToPx(Resources resources, float sp) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return sp * displayMetrics.scaledDensity;
    }
}

// Stand-in for Fabric (the kit loader that starts Crashlytics). Logs the kits it is given to Logcat.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d("Fabric", "with " + kit.getClass().getSimpleName() + " in " + context.getClass().getSimpleName());
        }
    }
}

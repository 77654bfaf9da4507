// Stand-in for the audience-measurement service's app launch tracker (a measurement service:
// not rebuilt; the library is not served by any registry). It keeps the foreground state.
package com.nielsen.app.sdk;

import android.content.Context;

public final class AppLaunchMeasurementManager {
    private static boolean inForeground;

    private AppLaunchMeasurementManager() {
    }

    public static void appInForeground(Context context) {
        inForeground = true;
    }

    public static void appInBackground(Context context) {
        inForeground = false;
    }

    public static boolean isInForeground() {
        return inForeground;
    }
}

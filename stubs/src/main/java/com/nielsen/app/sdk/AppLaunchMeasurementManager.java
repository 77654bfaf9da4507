// Stand-in for the Nielsen measurement SDK's AppLaunchMeasurementManager (not served by any registry):
// it only keeps whether the app was last reported in the foreground; nothing is measured or sent.
package com.nielsen.app.sdk;

import android.content.Context;

public final class AppLaunchMeasurementManager {
    private static volatile boolean inForeground;

    private AppLaunchMeasurementManager() {}

    public static void appInForeground(Context context) {
        inForeground = true;
    }

    public static void appInBackground(Context context) {
        inForeground = false;
    }
}

// Stand-in for the open-measurement SDK (partner build; no registry serves it). A measurement
// service: not rebuilt; sessions keep their state and count their events, no script is run.
package com.iab.omid.library.brightcove;

import android.content.Context;

public final class Omid {
    private static boolean active;
    private static long lastActivity;

    private Omid() {
    }

    public static void activate(Context context) {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static void updateLastActivity() {
        lastActivity = System.currentTimeMillis();
    }
}

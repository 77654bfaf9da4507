// Stand-in for the video-analytics service's logger (the analytics library is not served by any
// registry): writes to android.util.Log at or above the chosen level.
package com.npaw.youbora.lib6;

import android.util.Log;

public final class YouboraLog {
    public enum Level { SILENT, ERROR, WARNING, NOTICE, DEBUG, VERBOSE }

    private static final String TAG = "VideoAnalytics";
    private static Level debugLevel = Level.ERROR;

    private YouboraLog() {
    }

    public static void setDebugLevel(Level level) {
        debugLevel = level;
    }

    public static Level getDebugLevel() {
        return debugLevel;
    }

    public static void error(String message) {
        if (debugLevel.compareTo(Level.ERROR) >= 0) {
            Log.e(TAG, message);
        }
    }

    public static void debug(String message) {
        if (debugLevel.compareTo(Level.DEBUG) >= 0) {
            Log.d(TAG, message);
        }
    }
}

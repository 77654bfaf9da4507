// Stand-in for the player SDK's time formatter: "m:ss", or "h:mm:ss" from an hour.
package com.brightcove.player.util;

import java.util.Locale;

public final class StringUtil {
    private StringUtil() {
    }

    public static String stringForTime(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0
                ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
    }
}

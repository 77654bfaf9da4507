// Stand-in for the player SDK's error message table.
package com.brightcove.player.util;

public final class ErrorUtil {
    private ErrorUtil() {
    }

    public static String getMessage(String key) {
        if ("videoRequired".equals(key)) {
            return "A Video is required.";
        }
        return key;
    }
}

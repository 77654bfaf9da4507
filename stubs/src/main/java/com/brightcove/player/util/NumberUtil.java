// Stand-in for the player SDK's number helper.
package com.brightcove.player.util;

public final class NumberUtil {
    private NumberUtil() {
    }

    public static int safeLongToInt(long value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}

// Stand-in for the player SDK's number conversion helper.
package com.brightcove.player.util;

public final class Convert {
    private Convert() {
    }

    public static long toLong(Object value) {
        return toLong(value, 0L);
    }

    public static long toLong(Object value, long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return (long) Double.parseDouble(value.toString());
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }
}

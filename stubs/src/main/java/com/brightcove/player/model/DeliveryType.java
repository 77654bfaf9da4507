// Stand-in for the player SDK's stream delivery types.
package com.brightcove.player.model;

public enum DeliveryType {
    HLS, DASH, MP4, UNKNOWN;

    /** Guesses the delivery type from a stream URL or a MIME type. */
    public static DeliveryType of(String urlOrMimeType) {
        String s = urlOrMimeType == null ? "" : urlOrMimeType.toLowerCase(java.util.Locale.ROOT);
        int query = s.indexOf('?');
        String path = query >= 0 ? s.substring(0, query) : s;
        if (path.endsWith(".m3u8") || s.contains("mpegurl")) {
            return HLS;
        } else if (path.endsWith(".mpd") || s.contains("dash")) {
            return DASH;
        } else if (path.endsWith(".mp4") || s.contains("mp4")) {
            return MP4;
        }
        return UNKNOWN;
    }
}

package com.brightcove.ssai.ad;

/**
 * The creative events an ad reports through its tracking beacons.
 */
public enum TrackingType {
    UNSUPPORTED,
    CREATIVE_VIEW,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    PROGRESS,
    PAUSE,
    RESUME,
    SKIP,
    FULLSCREEN,
    EXIT_FULLSCREEN,
    CLICK_TRACKING
}

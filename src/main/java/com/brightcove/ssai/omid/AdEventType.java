package com.brightcove.ssai.omid;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.brightcove.ssai.ad.TrackingType;

/**
 * Enumeration of public video events relating to a video
 * advertisement.
 */
@VisibleForTesting
public enum AdEventType {
    /*
     * Impression event. This is sent to indicate that the ad should count as
     * "viewed" by usage-tracking metrics.
     */
    IMPRESSION("impression"),

    /*
     * Loaded event. This is sent once the ad session has been started and the
     * ad has been reported as loaded.
     */
    LOADED("loaded"),

    /*
     * Start event. This is sent to indicate that the first frame of the ad's
     * video creative has been rendered.
     */
    START("start"),

    /*
     * First Quartile event. This is sent to indicate that playback of the ad
     * creative's video file has reached first quartile.
     */
    FIRST_QUARTILE("firstQuartile"),

    /*
     * Midpoint event. This is sent to indicate that playback of the ad
     * creative's video file has reached mid-point.
     */
    MIDPOINT("midpoint"),

    /*
     * Third Quartile event. This is sent to indicate that playback of the ad
     * creative's video file has reached third quartile.
     */
    THIRD_QUARTILE("thirdQuartile"),

    /*
     * Complete event. This is sent to indicate that playback of the ad
     * creative's video file has completed.
     */
    COMPLETE("complete"),

    /*
     * Pause event. This is sent to indicate that the ad's video creative has
     * been paused.
     */
    PAUSE("pause"),

    /*
     * Resume event. This is sent to indicate that the ad's video creative has
     * been resumed during playback.
     */
    RESUME("resume"),

    /*
     * Buffer Start event. This is sent when video playback has stopped due to
     * buffering.
     */
    BUFFER_START("bufferStart"),

    /*
     * Buffer Finish event. This is sent to indicate that playback of the ad
     * creative's video file has resumed after buffering completed.
     */
    BUFFER_FINISH("bufferFinish"),

    /*
     * Skipped event. This is sent to indicate that the video creative has been
     * skipped.
     */
    SKIPPED("skipped"),

    /**
     * Volume Change event. This is sent to notify that the player volume has changed.
     * <p>
     * To send of an event using this type, use
     * {@code MediaEvents#volumeChange(float)}.
     */
    VOLUME_CHANGE("volumeChange"),

    /**
     * Changing the state of player between fullscreen and normal.
     * <p>
     * To notify of a transition having occurred between two player states,
     * use {@code MediaEvents#playerStateChange(PlayerState)}.
     */
    PLAYER_STATE_CHANGE("playerStateChange"),

    /**
     * Click Tracking event. This is sent to notify that the user has clicked on the ad.
     */
    AD_USER_INTERACTION("adUserInteraction");

    /**
     * The string form of the event, fixed per constant when it is constructed.
     */
    public final String key;

    AdEventType(String key) {
        this.key = key;
    }

    /**
     * Maps a beacon's tracking type to the event reported for it. Any tracking type without a case
     * here returns null, and callers must skip it. IMPRESSION, LOADED, buffering and volume events
     * never come from this mapping.
     */
    @Nullable
    public static AdEventType of(TrackingType trackingType) {
        // A null trackingType throws NullPointerException from the switch itself, so callers check
        // for null first, as the tracker does.
        switch (trackingType) {
            // A click beacon is reported as a user interaction event.
            case CLICK_TRACKING:
                return AD_USER_INTERACTION;
            case START:
                return START;
            case FIRST_QUARTILE:
                return FIRST_QUARTILE;
            case MIDPOINT:
                return MIDPOINT;
            case THIRD_QUARTILE:
                return THIRD_QUARTILE;
            case COMPLETE:
                return COMPLETE;
            case PAUSE:
                return PAUSE;
            case RESUME:
                return RESUME;
            case SKIP:
                return SKIPPED;
            // Both fullscreen directions collapse into one event. The tracker reads the original
            // tracking type from MediaEventData to choose which player state to send.
            case FULLSCREEN:
            case EXIT_FULLSCREEN:
                return PLAYER_STATE_CHANGE;
            default:
                return null;
        }
    }
}

/*
 * Holds the string keys used to attach VMAP, VAST and server-side ad data to player events, such
 * as ad pods, breaks, tracking events and stitched positions.
 */
package com.brightcove.ssai.event;

import com.brightcove.player.event.Event;

/**
 * The event models for VMAP and dynamic SSAI data signals.
 */
public class SSAIEvent extends Event {

    /**
     * Event Types.
     */
    public static final String AD_DATA_URL = "adDataUrl";
    /**
     * Each value must stay distinct, because a new constant that equals an existing value would
     * make the two keys indistinguishable.
     */
    public static final String VMAP_RESPONSE = "vmapResponse";
    public static final String VAST_COMPANION = "vastCompanion";
    /**
     * This constant's value is vmapCreatives, so compare against the constant rather than a
     * hand-written string.
     */
    public static final String VAST_CREATIVES = "vmapCreatives";
    public static final String VAST_VIDEO_CLICKS = "vastVideoClicks";
    public static final String AD_POD = "adPod";
    public static final String VMAP_TIMELINE = "vmapTimeline";
    public static final String VMAP_AD_BREAK = "vmapAdBreak";
    public static final String VMAP_AD_SEGMENT = "vmapAdSegment";
    public static final String VMAP_SEGMENT_INDEX = "vmapSegmentIndex";
    public static final String SSAI_AD = "ssaiAd";
    public static final String VAST_AD = "vastAd";
    @Deprecated
    public static final String VAST_TRACKING = "vastTracking";
    public static final String VAST_LINEAR = "vastLinear";
    public static final String VAST_TRACKING_EVENTS = "vastTrackingEvents";
    public static final String CREATIVE_CLICKS = "creativeClicks";
    public static final String STITCHED_POSITION = "stitchedPosition";
    public static final String VMAP_EVENT_MAP = "vmapEventMap";
    public static final String EXECUTED = "executed";
    public static final String TRACKING_TYPE = "vastTrackingType";
    public static final String VMAP_ERRORS = "vmapErrors";

    /**
     * The impression TrackingEvent type.
     */
    public static final String IMPRESSION = "impression";

    /**
     * Constructor for base events with string key.
     *
     * @param type Type of the event.
     */
    private SSAIEvent(String type) {
        // The constructor is private, so the class cannot be created or subclassed from outside
        // and serves only as a holder of these key constants.
        super(type);
    }
}

/*
 * Gathers the string names of ad lifecycle, companion, skip, timeline and tracking-beacon events
 * as constants in a final class.
 */
package com.brightcove.ssai.event;

/**
 * The event models for ad data events.
 */
public final class SSAIEventType {

    /**
     * Ad data event types.
     */
    public static final String START_AD_BREAK = "startAdBreak";
    public static final String START_AD = "startAd";
    public static final String START_LINEAR = "startLinear";
    public static final String CLICK_LINEAR_CREATIVE = "clickLinearCreative";
    public static final String SEND_IMPRESSION = "sendImpression";
    public static final String END_AD_BREAK = "endAdBreak";
    public static final String END_LINEAR = "endLinear";
    public static final String END_AD = "endAd";

    /**
     * Companion ad events.
     */
    public static final String RENDERED_COMPANION = "renderedCompanion";
    public static final String START_COMPANION = "startCompanion";
    public static final String END_COMPANION = "endCompanion";
    /**
     * Unlike the other camel-case values, this one has a space and capitals, so it must be matched
     * exactly as written.
     */
    public static final String AD_CLICKED = "Ad Clicked";

    /**
     * Ad events
     */
    public static final String SKIP_AD = "skipAd";

    /**
     * Timeline events.
     */
    public static final String AD_DATA_READY = "adDataReady";

    public static final String SEND_TRACKING_BEACON = "sendTrackingBeacon";
}

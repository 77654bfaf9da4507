/*
 * Routes one of four player events to SSAIAnalytics using a fixed index chosen at construction, so
 * one listener class serves every registration. Index 0 pauses the ad insight ticks, 1 resumes
 * them, 2 marks a skip, and any other value, including 3, marks a creative click.
 */
package com.brightcove.ssai.analytics;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;

public final class SSAIAnalyticsListener implements EventListener {

    public final int index;
    public final SSAIAnalytics analytics;

    @SuppressWarnings("WeakerAccess") // Avoid synthetic accessor
    public SSAIAnalyticsListener(SSAIAnalytics analytics, int index) {
        this.index = index;
        this.analytics = analytics;
    }

    @Override
    public final void processEvent(Event event) {
        switch (this.index) {
            case 0:
                SSAIAnalytics.onAdPaused(this.analytics, event);
                break;
            case 1:
                SSAIAnalytics.onAdResumed(this.analytics, event);
                break;
            case 2:
                SSAIAnalytics.onSkipAd(this.analytics, event);
                break;
            default:
                SSAIAnalytics.onClickLinearCreative(this.analytics, event);
                break;
        }
    }
}

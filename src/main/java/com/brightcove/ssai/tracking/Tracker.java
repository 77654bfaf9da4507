/*
 * Couples a timeline with a way to send tracking events for it.
 */
package com.brightcove.ssai.tracking;

import androidx.annotation.NonNull;

import com.brightcove.ssai.timeline.Timeline;

import java.util.List;

public interface Tracker {
    @NonNull
    Timeline getTimeline();
    void track(@NonNull List<TrackingEvent> trackingEvents);
}

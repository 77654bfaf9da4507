/*
 * Contract for one kind of timed tracking: given the timeline and a tick window, return the
 * triggered events, which must be non-null.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

interface TimedTrackingTrigger {
    @NonNull
    List<TrackingEvent> getTriggeredTrackingEvent(@NonNull Timeline timeline, long previousPeriodicTick, long currentPeriodicTick);
}

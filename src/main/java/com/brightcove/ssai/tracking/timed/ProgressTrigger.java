/*
 * Fires the PROGRESS events of a linear ad whose offsets the playhead has passed since the last
 * tick. Each event's offset is added to the ad's absolute start and checked against the tick
 * window. All events that match in one tick are gathered into one list, emitted as a single
 * PROGRESS beacon and returned.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ProgressTrigger implements TimedTrackingTrigger {
    private final EventEmitter mEventEmitter;

    private ProgressTrigger(@NonNull EventEmitter eventEmitter) {
        this.mEventEmitter = eventEmitter;
    }

    public static ProgressTrigger create(@NonNull EventEmitter eventEmitter) {
        return new ProgressTrigger(eventEmitter);
    }

    @NonNull
    private List<TrackingEvent> onEventTriggered(List<TrackingEvent> events, Ad<?> ad) {
        Triggers.emitTrackingEvent(mEventEmitter, events, ad, TrackingType.PROGRESS);
        return events;
    }

    @NonNull
    @Override
    public List<TrackingEvent> getTriggeredTrackingEvent(@NonNull Timeline timeline, long previousPeriodicTick, long currentPeriodicTick) {
        TimelineBlock currentBlock = timeline.getTimelineBlockAt(currentPeriodicTick);
        if (currentBlock == null || !currentBlock.isAd()) {
            return Collections.emptyList();
        }

        Ad adInSession = currentBlock.getAdPod().getAdAt(currentPeriodicTick);
        if (adInSession == null || !adInSession.isLinear()) {
            return Collections.emptyList();
        }

        // The list stays null until the first match, so a tick with no progress point allocates
        // nothing and returns the empty list.
        List<TrackingEvent> triggeredEvents = null;
        List<TrackingEvent> events = adInSession.getCreativeTrackingEvents(TrackingType.PROGRESS, Ad.Type.LINEAR);
        for (TrackingEvent event : events) {
            // For example, an ad starting at 60000 with an event offset of 10000 gives 70000,
            // which prev 69800 and curr 70300 include. Several offsets inside one wide window all
            // go into the same list.
            long triggerTimePosition = adInSession.getAbsoluteStartPosition() + event.getOffset();
            if (Triggers.isValueInBetween(triggerTimePosition, previousPeriodicTick, currentPeriodicTick)) {
                if (triggeredEvents == null) {
                    triggeredEvents = new ArrayList<>();
                }
                triggeredEvents.add(event);
            }
        }

        if (triggeredEvents == null) {
            return Collections.emptyList();
        }

        return onEventTriggered(triggeredEvents, adInSession);
    }
}

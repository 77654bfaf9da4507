/*
 * Fires one fixed-fraction milestone of a linear ad when the playhead crosses that fraction of the
 * ad's duration: creative view, start, first quartile, midpoint or third quartile. Each factory
 * builds an instance holding its tracking type and fraction. On each tick the instance finds the
 * ad under the current tick and turns the fraction into an offset from the ad's start. It then
 * checks that offset against the tick window shifted to the same origin. On a hit it emits the
 * beacon through the event emitter and returns the ad's creative events of that type.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class DefaultQuartileTrigger implements TimedTrackingTrigger {

    private final EventEmitter mEventEmitter;
    private final TrackingType mTrackingType;
    private final double mPercentage;

    private DefaultQuartileTrigger(EventEmitter eventEmitter, TrackingType trackingType, double percentage) {
        this.mEventEmitter = eventEmitter;
        this.mTrackingType = trackingType;
        this.mPercentage = percentage;
    }

    public static DefaultQuartileTrigger createCreativeViewTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        // Creative view and start both use a fraction of zero, so both fire on the same tick: the
        // one whose window contains the ad's start.
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.CREATIVE_VIEW, .0);
    }

    public static DefaultQuartileTrigger createFirstQuartileTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.FIRST_QUARTILE, .25);
    }

    public static DefaultQuartileTrigger createMidpointTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.MIDPOINT, .5);
    }

    public static DefaultQuartileTrigger createStartTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.START, .0);
    }

    public static DefaultQuartileTrigger createThirdQuartileTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.THIRD_QUARTILE, .75);
    }

    @NonNull
    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        List<TrackingEvent> events = ad.getCreativeTrackingEvents(mTrackingType, Ad.Type.LINEAR);
        Triggers.emitTrackingEvent(mEventEmitter, events, ad, mTrackingType);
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

        long beginning = adInSession.getAbsoluteStartPosition();
        // This is the offset from the ad's start, rounded to a whole unit; for example, a
        // 20000-long ad at .25 gives 5000.
        long triggerTimePosition = Math.round(adInSession.getDuration() * mPercentage);
        // Both tick bounds are made relative to the ad's start. An ad starting at 60000 with prev
        // 64800 and curr 65300 gives the window 4800 to 5300, which contains 5000, so the first
        // quartile fires.
        if (Triggers.isValueInBetween(triggerTimePosition, previousPeriodicTick - beginning, currentPeriodicTick - beginning)) {
            return onEventTriggered(adInSession);
        }

        return Collections.emptyList();
    }
}

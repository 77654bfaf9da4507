/*
 * Builds the default trigger set and holds helpers the triggers share: one emits a tracking
 * beacon, the other tests whether a position falls in a tick window.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Triggers {

    private Triggers() {
    }

    /**
     * Returns a new mutable list of eight triggers. Completion comes first, so within one tick an
     * ad's COMPLETE is handled before the next ad's impression and quartiles.
     */
    public static List<TimedTrackingTrigger> create(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        List<TimedTrackingTrigger> timedTrackingTriggers = new ArrayList<>();
        timedTrackingTriggers.add(CompletedTrigger.create(eventEmitter));
        timedTrackingTriggers.add(ImpressionTrigger.create(eventEmitter));
        timedTrackingTriggers.add(DefaultQuartileTrigger.createCreativeViewTrigger(eventEmitter));
        timedTrackingTriggers.add(DefaultQuartileTrigger.createStartTrigger(eventEmitter));
        timedTrackingTriggers.add(DefaultQuartileTrigger.createFirstQuartileTrigger(eventEmitter));
        timedTrackingTriggers.add(DefaultQuartileTrigger.createMidpointTrigger(eventEmitter));
        timedTrackingTriggers.add(DefaultQuartileTrigger.createThirdQuartileTrigger(eventEmitter));
        timedTrackingTriggers.add(ProgressTrigger.create(eventEmitter));
        return timedTrackingTriggers;
    }

    public static void emitTrackingEvent(@NonNull EventEmitter eventEmitter,
                                         @NonNull List<TrackingEvent> vastTrackingEvents,
                                         @NonNull Ad<?> ssaiAd,
                                         @NonNull TrackingType vastTrackingType) {
        // Listeners of "sendTrackingBeacon" read the events, their type and the ad under these
        // three keys.
        Map<String, Object> properties = new HashMap<>();
        properties.put("vastTrackingEvents", vastTrackingEvents);
        properties.put("vastTrackingType", vastTrackingType);
        properties.put("ssaiAd", ssaiAd);

        eventEmitter.emit("sendTrackingBeacon", properties);
    }

    public static boolean isValueInBetween(long target, long start, long end) {
        // The window is half-open: a boundary belongs only to the window that starts at it. With
        // windows 0 to 500 and 500 to 1000, a target of 500 matches only the second, and a window
        // whose start equals its end matches nothing.
        return start <= target && target < end;
    }
}

/*
 * Sends impression pings when the playhead enters a linear ad, on the tick whose window contains
 * the ad's absolute start. Each IMPRESSION event of that ad is emitted separately as
 * "sendImpression" carrying its raw event, and the whole list is returned to the caller. The ad is
 * found by taking the ad break at the current tick, then the ad within that break.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ImpressionTrigger implements TimedTrackingTrigger {

    private final EventEmitter mEventEmitter;

    private ImpressionTrigger(@NonNull EventEmitter eventEmitter) {
        this.mEventEmitter = eventEmitter;
    }

    public static ImpressionTrigger create(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new ImpressionTrigger(eventEmitter);
    }

    @NonNull
    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        List<TrackingEvent> impressions = ad.getTrackingEvents(Ad.TrackingType.IMPRESSION);

        // There is one emit per impression, each with a fresh property map, so listeners receive
        // one raw event at a time. An empty list emits nothing and returns empty.
        for (TrackingEvent impression : impressions) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("impression", impression.getRawEvent());
            mEventEmitter.emit("sendImpression", properties);
        }

        return impressions;
    }

    @NonNull
    @Override
    public List<TrackingEvent> getTriggeredTrackingEvent(@NonNull Timeline timeline, long previousPeriodicTick, long currentPeriodicTick) {
        TimelineBlock currentBlock = timeline.getTimelineBlockAt(currentPeriodicTick);
        if (currentBlock == null || !currentBlock.isAd()) {
            return Collections.emptyList();
        }

        AdBreak adBreakInSession = currentBlock.getAdPod().getAdBreakAt(currentPeriodicTick);

        if (adBreakInSession == null) {
            return Collections.emptyList();
        }

        Ad adInSession = adBreakInSession.getAdAt(currentPeriodicTick);
        if (adInSession == null) {
            return Collections.emptyList();
        }

        long beginning = adInSession.getAbsoluteStartPosition();
        // Non-linear ads can be found here but produce no impression.
        if (Triggers.isValueInBetween(beginning, previousPeriodicTick, currentPeriodicTick) && adInSession.isLinear()) {
            return onEventTriggered(adInSession);
        }

        return Collections.emptyList();
    }
}

/*
 * Decides on each playhead tick whether the ad playing at the previous tick has just finished. If
 * it has, it emits a COMPLETE beacon through the event emitter and returns that ad's linear
 * COMPLETE events. The ad is looked up at the previous tick, because by the current tick the
 * playhead may already be in the next block. Three end tests are combined: the ad's end lies in
 * the tick window, the current tick lands exactly on the end, or a static timeline has been played
 * to its total length.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class CompletedTrigger implements TimedTrackingTrigger {

    private static final String TAG = CompletedTrigger.class.getSimpleName();
    private final EventEmitter mEventEmitter;

    private CompletedTrigger(@NonNull EventEmitter eventEmitter) {
        this.mEventEmitter = eventEmitter;
    }

    public static CompletedTrigger create(@NonNull EventEmitter eventEmitter) {
        return new CompletedTrigger(eventEmitter);
    }

    /**
     * Returns true only for a STATIC timeline whose playhead has reached or passed the total
     * length. This catches a final ad whose end the window tests would miss. For any other
     * timeline type it returns false.
     */
    private boolean isEndOfLastPostRoll(@NonNull Timeline timeline, long currentPlayheadPosition) {
        boolean isStaticTimeline = timeline.getType() == Timeline.Type.STATIC;
        long totalLength = timeline.getTotalLength();
        boolean isEndOfAd = currentPlayheadPosition >= totalLength;
        if (!isStaticTimeline && isEndOfAd) {
            // The message is built but never logged.
            new StringBuilder()
                    .append("We entered in an odd dynamic timeline state.Timeline total length is ")
                    .append(totalLength)
                    .append(" and the current playhead position is ")
                    .append(currentPlayheadPosition);
        }
        // Complete event is triggered once the playhead reaches the end of a STATIC timeline.
        return isStaticTimeline && isEndOfAd;
    }

    /**
     * This test is needed because the window test excludes its upper bound: for an ad ending at
     * 30000, prev 29500 and curr 30000 fail the window test but pass this one.
     */
    private boolean isExactlyEndOfAd(long endPosition, long currentPlayheadPosition) {
        return currentPlayheadPosition == endPosition;
    }

    @NonNull
    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        List<TrackingEvent> trackingEvents = ad.getCreativeTrackingEvents(TrackingType.COMPLETE, Ad.Type.LINEAR);
        Triggers.emitTrackingEvent(mEventEmitter, trackingEvents, ad, TrackingType.COMPLETE);
        return trackingEvents;
    }

    @Override
    @NonNull
    public List<TrackingEvent> getTriggeredTrackingEvent(@NonNull Timeline timeline, long previousPeriodicTick, long currentPeriodicTick) {
        // Without this guard, a repeated position such as a paused playhead resting on an ad's end
        // would pass the exact-end test on every tick and resend COMPLETE.
        if (previousPeriodicTick == currentPeriodicTick) {
            return Collections.emptyList();
        }

        TimelineBlock oldBlock = timeline.getTimelineBlockAt(previousPeriodicTick);

        if (oldBlock != null && oldBlock.isAd()) {
            Ad ad = oldBlock.getAdPod().getAdAt(previousPeriodicTick);
            if (ad != null) {
                long endPosition = ad.getAbsoluteEndPosition();
                if (Triggers.isValueInBetween(endPosition, previousPeriodicTick, currentPeriodicTick) ||
                        isExactlyEndOfAd(endPosition, currentPeriodicTick) ||
                        isEndOfLastPostRoll(timeline, currentPeriodicTick)) {
                    return onEventTriggered(ad);
                }
            }
        }

        return Collections.emptyList();
    }
}

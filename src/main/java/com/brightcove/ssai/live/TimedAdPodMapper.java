/*
 * Builds an ad pod from a VMAP received at a stream timestamp, laying its ad breaks end to end on
 * the absolute timeline. The pod's start is the timestamp moved back by the time already elapsed
 * in the break. It is then snapped to an ad pod already in the timeline if one starts within 500
 * ms. When the player timing data declares a longer break than the mapped breaks cover, a slate
 * fills the gap. A negative timestamp yields an empty pod.
 */
package com.brightcove.ssai.live;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.iabparser.ssai.TimingData;
import com.brightcove.iabparser.vmap.AdBreak;
import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import java.util.List;

class TimedAdPodMapper implements Function2<VMAP, Long, AdPod> {

    private static final String TAG = TimedAdPodMapper.class.getSimpleName();

    /**
     * The comparison is strict, so a difference of exactly 500 ms does not match.
     */
    private static final int START_POSITION_TOLERANCE_MS = 500;

    private final Timeline mTimeline;

    public TimedAdPodMapper(@NonNull Timeline timeline) {
        mTimeline = timeline;
    }

    @NonNull
    @Override
    public AdPod apply(@NonNull VMAP vmap, @NonNull Long timestamp) throws Exception {
        AdPod adPod = AdPod.empty();
        if (timestamp >= 0L) {
            // Timing data is null when the VMAP has no extensions or no player element.
            TimingData timingData = vmap.getExtensions() != null && vmap.getExtensions().getPlayer() != null
                    ? vmap.getExtensions().getPlayer().getTimingData() : null;
            // For example, with a timestamp of 60000, a declared break of 30000 and 20000
            // remaining, the start is 50000. A timeline pod starting at 50300 would move the start
            // to 50300.
            long absoluteStartPosition = calculateAdBreakStartPosition(timestamp, timingData);
            adPod = AdPod.create(absoluteStartPosition);

            //create ad breaks
            long relativeStartPosition = 0L;
            List<AdBreak> adBreaks = vmap.getAdBreakList();
            for (AdBreak adBreak : adBreaks) {
                // A new mapper is built for each break, each reading the timeline's current
                // content length.
                Function2<AdBreak, Long, com.brightcove.ssai.ad.AdBreak> adBreakMapper = new TimedAdBreakMapper(
                        mTimeline.getContentLength());
                com.brightcove.ssai.ad.AdBreak ssaiAdBreak = com.brightcove.ssai.ad.AdBreak.create(
                        absoluteStartPosition + relativeStartPosition, adBreak, adBreakMapper);
                adPod.addAdBreak(ssaiAdBreak);
                // Advancing by each break's duration places every break right after the previous
                // one, starting from the pod start.
                relativeStartPosition += ssaiAdBreak.getDuration();
            }
            // For example, a declared 30000 against 25000 of mapped breaks adds a 5000 slate at
            // the pod's end. With no mapped breaks, the slate covers the full 30000 from the
            // computed start.
            if (timingData != null && timingData.getAdBreakDurationMs() > adPod.getDuration()) {
                long endPadding = timingData.getAdBreakDurationMs();
                if (!adPod.getAdBreakList().isEmpty()) {
                    absoluteStartPosition = adPod.getAbsoluteEndPosition();
                    endPadding = timingData.getAdBreakDurationMs() - adPod.getDuration();
                } else {
                    absoluteStartPosition = calculateAdBreakStartPosition(timestamp, timingData);
                }
                adPod.addAdBreak(com.brightcove.ssai.ad.AdBreak.createSlate(absoluteStartPosition,
                        absoluteStartPosition + endPadding));
            }
        }
        return adPod;
    }

    private long calculateAdBreakStartPosition(long timestamp, @Nullable TimingData timingData) {
        // Without timing data, the timestamp itself is the candidate start.
        long startPosition = timestamp - (timingData != null ?
                timingData.getAdBreakDurationMs() - timingData.getAdBreakRemainingMs() : 0L);
        AdPod adPod = findAdPodWithPlayheadPosition(startPosition);
        return adPod != null ? adPod.getAbsoluteStartPosition() : startPosition;
    }

    @Nullable
    private AdPod findAdPodWithPlayheadPosition(long playheadPosition) {
        List<AdPod> adPods = mTimeline.getAdPods();
        // Returns the first pod, in the timeline's list order, that falls within the tolerance.
        for (AdPod adPod : adPods) {
            if (Math.abs(adPod.getAbsoluteStartPosition() - playheadPosition) < START_POSITION_TOLERANCE_MS) {
                return adPod;
            }
        }
        return null;
    }

}

package com.brightcove.ssai.seek;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;

/**
 * Play only the last ad when scrubbing.
 */
public class LastAdSeekStrategy implements AdSelectionStrategy {

    /**
     * Collects the ad pods whose absolute start lies within the seek span, inclusive at both ends,
     * in getAdPods() order. The result is empty if either position is outside 0..getTotalLength()
     * or the two positions are equal.
     */
    private Deque<AdPod> findSkippedAdPods(@NonNull Timeline timeline, long currentPosition, long resumePosition) {
        ArrayDeque<AdPod> adQueue = new ArrayDeque<>();
        long totalLength = timeline.getTotalLength();
        boolean playheadPositionsAreValid = currentPosition >= 0 && currentPosition <= totalLength
                && resumePosition >= 0 && resumePosition <= totalLength;

        if (playheadPositionsAreValid && currentPosition != resumePosition) {
            // Verify to which direction the user is scrubbing. We need to know
            // whether the user is scrubbing forward or backwards.
            long startPosition = currentPosition;
            long endPosition = resumePosition;
            // Orders the span so that start <= end, which lets forward and backward seeks share
            // the same test.
            if (currentPosition > resumePosition) {
                startPosition = resumePosition;
                endPosition = currentPosition;
            }

            // Grab all ad pods which should be skipped.
            for (AdPod adPod : timeline.getAdPods()) {
                long absoluteStartPosition = adPod.getAbsoluteStartPosition();
                // A pod starting exactly at either end counts. For example, a seek from 0 to 30000
                // includes a pod that starts at 30000.
                if (absoluteStartPosition >= startPosition && absoluteStartPosition <= endPosition) {
                    adQueue.add(adPod);
                }
            }
        }

        return adQueue;
    }

    @NonNull
    @Override
    public Queue<AdPod> selectAdPods(@NonNull Timeline timeline,
                                     long currentPosition,
                                     long resumePosition) {
        Deque<AdPod> skippedAdPods = findSkippedAdPods(timeline, currentPosition, resumePosition);
        ArrayDeque<AdPod> adQueue = new ArrayDeque<>();

        // The seek strategy is to pick the last available ad in case the user is scrubbing.
        if (!skippedAdPods.isEmpty()) {
            // This is the last pod in getAdPods() order for both seek directions. At most one pod
            // is ever queued.
            adQueue.add(skippedAdPods.getLast());
        }

        return adQueue;
    }
}

/*
 * Implements ad selection by ignoring the timeline and both positions, so a seek never queues an
 * ad pod to play.
 */
package com.brightcove.ssai.seek;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * No ads are played when scrubbing.
 */
public class NoAdSeekStrategy implements AdSelectionStrategy {

    @NonNull
    @Override
    public Queue<AdPod> selectAdPods(@NonNull Timeline timeline,
                                     long currentPosition,
                                     long resumePosition) {
        // Each call builds a new empty deque, so a caller that adds to it does not change later
        // results.
        return new ArrayDeque<>();
    }
}

package com.brightcove.ssai.seek;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;

import java.util.Queue;

/**
 * Picks which ad pods to play after a seek from currentPosition to resumePosition. The
 * implementations here return a new queue on each call.
 */
public interface AdSelectionStrategy {

    /**
     * Gets the queue containing pending AdPods.
     *
     * @param timeline The {@link Timeline} containing blocks and AdPods.
     * @param currentPosition  A long holding the current position.
     * @param resumePosition   A long for the resume position.
     *
     * @return A queue of AdPods ready to be played.
     */
    @NonNull
    Queue<AdPod> selectAdPods(@NonNull Timeline timeline, long currentPosition, long resumePosition);

}

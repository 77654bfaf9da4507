package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.List;

/**
 * Positions are in milliseconds. Absolute positions include ad time and relative positions exclude
 * it. Microsecond inputs are divided by MILLISECONDS_IN_MICROS, e.g. 2,500,000 us becomes 2,500
 * ms.
 */
public interface Timeline {
    /**
     * Number of milliseconds in micro.
     */
    long MILLISECONDS_IN_MICROS = 1000;

    /**
     * Timeline types.
     */
    enum Type {
        /**
         * TimelineFactory also uses STATIC for any type it does not match explicitly.
         */
        STATIC,
        DYNAMIC
    }

    /**
     * Return the absolute playhead position, that includes Ads in the timeline.
     *
     * @param relativePlayheadPosition The position on the timeline relative to VOD.
     * @return The absolute playhead position.
     */
    long getAbsolutePlayheadPosition(long relativePlayheadPosition);

    /**
     * Return the positions of the ad markers.
     *
     * @return The ad marker positions.
     */
    @NonNull
    List<Long> getAdMarkerPositions();

    /**
     * Return the playing AdPod at the specified position or null if no pod is found.
     *
     * @param playheadPosition The playhead position.
     * @return The {@link AdPod} instance or null if no pod is found.
     */
    @Nullable
    AdPod getAdPodAt(long playheadPosition);

    /**
     * Get the list of AdPods.
     *
     * @return The list.
     */
    List<AdPod> getAdPods();

    /**
     * Returns the length of the content.
     *
     * @return The length of the content.
     */
    long getContentLength();

    /**
     * Return the content playhead position.
     *
     * @param playheadPosition The playhead to convert to content playhead position.
     */
    long getContentPlayheadPosition(long playheadPosition);

    /**
     * Return the relative playhead position, that does not include Ads in the timeline.
     *
     * @param absolutePlayheadPosition The absolute playhead position.
     * @return The relative playhead position.
     */
    long getRelativePlayheadPosition(long absolutePlayheadPosition);

    /**
     * Return the TimelineBlock at the specified position. It can be Ad or Content.
     *
     * @param playheadPosition The playhead position.
     * @return The {@link TimelineBlock} instance or null if no block is found.
     */
    @Nullable
    TimelineBlock getTimelineBlockAt(long playheadPosition);

    /**
     * Returns total stream's length.
     *
     * @return Total stream's length.
     */
    long getTotalLength();

    /**
     * Return the type of the timeline.
     *
     * @return The type of the timeline.
     */
    Type getType();

    /**
     * Return true if the playhead is situated into an AdPod, otherwise false.
     *
     * @param playheadPosition The playhead position.
     * @return The resulting flag.
     */
    boolean isPlayingAd(long playheadPosition);

    /**
     * Notify the Timeline that a timed AdPod was found.
     *
     * @param adPod The AdPod found.
     */
    void notifyTimedAdPodFound(AdPod adPod);

    /**
     * Reset the timeline state.
     */
    void reset();

    /**
     * Update the playable window.
     *
     * @param start The stream position of the start of the playable window.
     * @param end   The stream position of the end of the playable window.
     */
    void updatePlayableWindow(long start, long end);
}

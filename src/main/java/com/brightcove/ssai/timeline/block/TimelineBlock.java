package com.brightcove.ssai.timeline.block;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;

/**
 * A span of the timeline, either ad or content. Each update call may be ignored, depending on the
 * block's kind and isDynamic.
 */
public interface TimelineBlock {
    long getAbsoluteOffset();
    @NonNull AdPod getAdPod();
    long getDuration();
    long getRelativeOffset();

    boolean isAd();
    boolean isDynamic();

    void updateAbsoluteOffset(long absoluteOffset);
    void updateAdPod(@NonNull AdPod adPod);
    void updateDuration(long duration);
    void updateRelativeOffset(long relativeOffset);
}

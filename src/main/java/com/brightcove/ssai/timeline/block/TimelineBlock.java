/*
 * Describes one block of a timeline, ad or content, by offsets, duration and pod. The update
 * methods default to no-ops, so an implementation changes state only where it overrides them.
 */
package com.brightcove.ssai.timeline.block;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;

public interface TimelineBlock {
    long getAbsoluteOffset();
    @NonNull AdPod getAdPod();
    long getDuration();
    long getRelativeOffset();

    boolean isAd();
    boolean isDynamic();

    default void updateAbsoluteOffset(long absoluteOffset) {
    }
    default void updateAdPod(@NonNull AdPod adPod) {
    }
    default void updateDuration(long duration) {
    }
    default void updateRelativeOffset(long relativeOffset) {
    }
}

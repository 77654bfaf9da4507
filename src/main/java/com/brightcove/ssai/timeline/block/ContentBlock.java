/*
 * Represents a stretch of regular content on the timeline, with its duration and its absolute and
 * relative offsets kept in its own fields. Blocks from the create methods keep those values fixed.
 * A block from createDynamicBlock starts at zero and takes later updates to all three. In every
 * case the pod stays the one given at creation.
 */
package com.brightcove.ssai.timeline.block;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;

public class ContentBlock implements TimelineBlock {
    private long mDurationMs;
    private long mAbsoluteOffsetMs;
    private long mRelativeOffsetMs;
    private boolean mIsDynamic;
    private AdPod mAdPod;

    public static ContentBlock create(long durationMs, long absoluteOffsetMs, long relativeOffsetMs) {
        // Without a pod argument the block carries the pod from AdPod.create(-1L), so getAdPod
        // still has a pod to return.
        return new ContentBlock(durationMs, absoluteOffsetMs, relativeOffsetMs, AdPod.create(-1L), false);
    }

    public static ContentBlock create(long durationMs, long absoluteOffsetMs, long relativeOffsetMs,
                                      @NonNull AdPod adPod) {
        return new ContentBlock(durationMs, absoluteOffsetMs, relativeOffsetMs, adPod, false);
    }

    public static ContentBlock createDynamicBlock() {
        // All values start at 0 and the dynamic flag is set, so the setters below take effect; for
        // example, updateDuration(30000) then makes getDuration return 30000.
        return new ContentBlock(0L, 0L, 0L, AdPod.create(-1L), true);
    }

    private ContentBlock(long durationMs, long absoluteOffsetMs, long relativeOffsetMs,
                         @NonNull AdPod adPod, boolean isDynamic) {
        mDurationMs = durationMs;
        mAbsoluteOffsetMs = absoluteOffsetMs;
        mRelativeOffsetMs = relativeOffsetMs;
        mIsDynamic = isDynamic;
        mAdPod = adPod;
    }

    @Override
    public long getAbsoluteOffset() {
        return mAbsoluteOffsetMs;
    }

    @NonNull
    @Override
    public AdPod getAdPod() {
        return mAdPod;
    }

    @Override
    public long getDuration() {
        return mDurationMs;
    }

    @Override
    public long getRelativeOffset() {
        return mRelativeOffsetMs;
    }

    @Override
    public boolean isAd() {
        return false;
    }

    @Override
    public boolean isDynamic() {
        return mIsDynamic;
    }

    @Override
    public String toString() {
        return "ContentBlock{" +
                "mAdPod=" + mAdPod +
                ", mDurationMs=" + mDurationMs +
                ", mAbsoluteOffsetMs=" + mAbsoluteOffsetMs +
                ", mRelativeOffsetMs=" + mRelativeOffsetMs +
                ", mIsDynamic=" + mIsDynamic +
                ", isAd=" + isAd() +
                '}';
    }

    @Override
    public void updateAbsoluteOffset(long absoluteOffset) {
        // Each setter is gated on the dynamic flag, so on blocks from create the call is dropped
        // and the values given at creation remain.
        if (mIsDynamic) {
            mAbsoluteOffsetMs = absoluteOffset;
        }
    }

    @Override
    public void updateAdPod(@NonNull AdPod adPod) {
        // The pod is never assigned here: the interface's default ignores it, so it stays the one
        // given at creation.
        TimelineBlock.super.updateAdPod(adPod);
    }

    @Override
    public void updateDuration(long duration) {
        // Same gate as the offsets; a fixed block reports its creation duration no matter how
        // often this is called.
        if (mIsDynamic) {
            mDurationMs = duration;
        }
    }

    @Override
    public void updateRelativeOffset(long relativeOffset) {
        if (mIsDynamic) {
            mRelativeOffsetMs = relativeOffset;
        }
    }
}

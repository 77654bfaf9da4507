/*
 * Wraps an ad pod as a timeline block whose offsets and duration are read live from that pod
 * rather than stored, so replacing the pod moves the whole block. The pod can be replaced only
 * when the block was built as dynamic. The duration and relative-offset update methods fall
 * through to the interface's do-nothing defaults.
 */
package com.brightcove.ssai.timeline.block;

import androidx.annotation.NonNull;

import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdPod;

public class AdBlock implements TimelineBlock {
    @NonNull
    private AdPod mAdPod;
    private final boolean mIsDynamic;

    public AdBlock(@NonNull AdPod adPod) {
        this(adPod, false);
    }

    public AdBlock(@NonNull AdPod adPod, boolean isDynamic) {
        mAdPod = Objects.requireNonNull(adPod, "AdPod must not be null");
        mIsDynamic = isDynamic;
    }

    @Override
    public long getAbsoluteOffset() {
        return mAdPod.getAbsoluteStartPosition();
    }

    @NonNull
    @Override
    public AdPod getAdPod() {
        return mAdPod;
    }

    @Override
    public long getDuration() {
        return mAdPod.getDuration();
    }

    @Override
    public long getRelativeOffset() {
        return mAdPod.getRelativeStartPosition();
    }

    @Override
    public boolean isAd() {
        return true;
    }

    @Override
    public boolean isDynamic() {
        return mIsDynamic;
    }

    @Override
    public String toString() {
        return "AdBlock{" +
                "mAdPod=" + mAdPod +
                ", mDurationMs=" + getDuration() +
                ", mAbsoluteOffsetMs=" + getAbsoluteOffset() +
                ", mRelativeOffsetMs=" + getRelativeOffset() +
                ", mIsDynamic=" + isDynamic() +
                ", isAd=" + isAd() +
                '}';
    }

    @Override
    public void updateAbsoluteOffset(long absoluteOffset) {
        // There is no offset field to set here, because the value comes from the pod, so the
        // change goes to the interface's default, which ignores it.
        TimelineBlock.super.updateAbsoluteOffset(absoluteOffset);
    }

    @Override
    public void updateAdPod(@NonNull AdPod adPod) {
        // On a non-dynamic block the call is dropped without effect, and the argument is not even
        // null-checked.
        if (mIsDynamic) {
            mAdPod = Objects.requireNonNull(adPod, "AdPod must not be null");
        }
    }

    @Override
    public void updateDuration(long duration) {
        // Duration always comes from the pod, so there is no value of its own to change and the
        // default ignores the call.
        TimelineBlock.super.updateDuration(duration);
    }

    @Override
    public void updateRelativeOffset(long relativeOffset) {
        // Like duration, the relative offset is the pod's, so this also reaches the ignoring
        // default.
        TimelineBlock.super.updateRelativeOffset(relativeOffset);
    }
}

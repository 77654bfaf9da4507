package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines an {@link AbstractTimeline} object holding the position lookups
 * shared by the timeline implementations.
 * Child classes have the option to override anyone of these methods, although it
 * is not mandatory.
 * Child classes must provide:
 * <ul>
 * <li>{@link #getBlockList()} that should return an ordered list containing all
 * blocks in its timeline</li>
 * <li>{@link #getTotalLength()} which must return the total length from this
 * timeline</li>
 * </ul>
 *
 * @see DynamicTimeline
 */
abstract class AbstractTimeline implements Timeline {

    private final SSAIWrapper mSSAIWrapper;

    public AbstractTimeline(@NonNull SSAIWrapper ssaiWrapper) {
        mSSAIWrapper = ssaiWrapper;
    }

    /**
     * Finds the correspondent content playhead position for a specified playhead
     * position. For an ad block, the content position where the ad starts is used.
     *
     * @param playheadPosition A long for the playhead position.
     * @return A long representing the playhead position on the content or 0 case
     * playheadPosition does not belongs to a valid block.
     */
    private long findContentPlayheadPositionMs(long playheadPosition) {
        // Returns 0 when no block is found, for example for a negative position. Inside an ad
        // block this is the content position where the ad starts, so the result does not advance
        // during the ad.
        long result = 0;
        TimelineBlock block = findTimelineBlock(playheadPosition);
        if (block != null) {
            if (block.isAd()) {
                result = block.getRelativeOffset();
            } else {
                long blockAbsOffset = block.getAbsoluteOffset();
                long blockRelOffset = block.getRelativeOffset();
                // Content maps linearly. A block at absolute 40000 with relative 10000 turns
                // playhead 45000 into 15000.
                result = playheadPosition - blockAbsOffset + blockRelOffset;
            }
        }
        return result;
    }

    /**
     * Looks for and returns the first content timeline block whose relative range
     * contains a specified content position.
     *
     * @param playheadPosition A long for the content position.
     * @return A {@link TimelineBlock} object containing the block specified by
     * playheadPosition, or null if none was found.
     */
    @Nullable
    private TimelineBlock findContentTimelineBlock(long playheadPosition) {
        // Both ends are inclusive, and the first matching content block wins. A position on the
        // boundary between two content blocks therefore resolves to whichever comes first in
        // getBlockList().
        TimelineBlock block = null;
        if (playheadPosition >= 0 && playheadPosition <= getContentLength()) {
            // Iterate over blocks and find the relative offset for the specified playheadPosition.
            for (TimelineBlock current : getBlockList()) {
                if (!current.isAd()) {
                    long blockRelOffset = current.getRelativeOffset();
                    long blockRelEndOffset = blockRelOffset + current.getDuration();
                    boolean playheadPositionBelongsToBlock =
                            playheadPosition >= blockRelOffset && playheadPosition <= blockRelEndOffset;
                    if (playheadPositionBelongsToBlock) {
                        block = current;
                        break;
                    }
                }
            }
        }
        return block;
    }

    /**
     * Finds the position within the ad if the specified playhead position belongs
     * to an ad block. Otherwise it finds the correspondent content position.
     *
     * @param playheadPosition A long for the playhead position.
     * @return The playhead position relative to the Ad or to the content, case
     * it is an ad or content, respectively. Zero case no block could
     * be found.
     */
    private long findRelativePosition(long playheadPosition) {
        long result = 0;
        TimelineBlock block = findTimelineBlock(playheadPosition);
        if (block != null) {
            if (block.isAd()) {
                // This is the offset into the ad. An ad block at 30000 turns playhead 32500 into
                // 2500.
                long blockOffset = block.getAbsoluteOffset();
                result = playheadPosition - blockOffset;
            } else {
                result = getContentPlayheadPosition(playheadPosition);
            }
        }
        return result;
    }

    /**
     * Finds the block that corresponds to the specified playhead position.
     *
     * @param playheadPosition A long for the playhead position.
     * @return The {@link TimelineBlock} that corresponds to the specified playhead position or null
     * if none was found.
     */
    @Nullable
    private TimelineBlock findTimelineBlock(long playheadPosition) {
        // Blocks match the half-open range [offset, offset + duration). A block ending at
        // getTotalLength() is accepted for any non-negative position once the scan reaches it,
        // which is how the end position and anything past it still resolve to a block. Blocks are
        // scanned in getBlockList() order.
        TimelineBlock result = null;
        if (playheadPosition >= 0) {
            for (TimelineBlock current : getBlockList()) {
                long currentOffset = current.getAbsoluteOffset();
                long currentEndOffset = currentOffset + current.getDuration();
                boolean playheadPositionBelongsToBlock =
                        (playheadPosition >= currentOffset) && (playheadPosition < currentEndOffset);
                boolean blockIsTheLastOne = currentEndOffset == getTotalLength();
                if (playheadPositionBelongsToBlock || blockIsTheLastOne) {
                    result = current;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Finds the ads duration for a specified playhead position.
     *
     * @param playheadPosition A long for the playhead position.
     * @return A long for the corresponding ad duration if the one were found.
     * Otherwise, it returns zero.
     */
    private long findTimelineBlockDuration(long playheadPosition) {
        long result = 0;
        TimelineBlock block = findTimelineBlock(playheadPosition);
        if (block != null && block.isAd()) {
            result = block.getDuration();
        }
        return result;
    }

    /**
     * Verifies whether the specified playhead position belongs to an ad block.
     *
     * @param playheadPosition A long for the playhead position.
     * @return True whether it belongs to the ad block or false otherwise.
     */
    private boolean verifyPlayheadPositionBelongsToAdBlock(long playheadPosition) {
        boolean result = false;
        TimelineBlock block = findTimelineBlock(playheadPosition);
        if (block != null) {
            result = block.isAd();
        }
        return result;
    }

    @Override
    public long getAbsolutePlayheadPosition(long playheadPosition) {
        // Clamps the content position to 0..getContentLength() before mapping it, so negative
        // input behaves like 0.
        if (playheadPosition >= 0) {
            playheadPosition = Math.min(playheadPosition, getContentLength());
        } else {
            playheadPosition = 0;
        }
        // Stays -1 when no content block covers the clamped position.
        long result = -1;
        TimelineBlock block = findContentTimelineBlock(playheadPosition);
        if (block != null) {
            long absoluteOffset = block.getAbsoluteOffset();
            long relativeOffset = block.getRelativeOffset();
            // This is the inverse of the content mapping. A block at relative 10000 and absolute
            // 40000 turns content 15000 into 45000.
            result = playheadPosition - relativeOffset + absoluteOffset;
        }
        return result;
    }

    @Override
    public AdPod getAdPodAt(long playheadPosition) {
        AdPod result = null;
        TimelineBlock block = findTimelineBlock(playheadPosition);
        if (block != null && block.isAd()) {
            result = block.getAdPod();
        }
        return result;
    }

    @Override
    public List<AdPod> getAdPods() {
        // Returns a new list on each call, holding the ad blocks' pods in getBlockList() order.
        List<AdPod> result = new ArrayList<>();
        List<TimelineBlock> blockList = getBlockList();
        for (TimelineBlock block : blockList) {
            if (block.isAd()) {
                result.add(block.getAdPod());
            }
        }
        return result;
    }

    /**
     * Provides the blocks used by the lookup methods of this timeline.
     *
     * @return An ordered {@link List} of {@link TimelineBlock}.
     */
    public abstract List<TimelineBlock> getBlockList();

    @Override
    public long getContentPlayheadPosition(long playheadPosition) {
        return findContentPlayheadPositionMs(playheadPosition);
    }

    @Override
    public long getRelativePlayheadPosition(long playheadPosition) {
        return findRelativePosition(playheadPosition);
    }

    public SSAIWrapper getSSAIWrapper() {
        return mSSAIWrapper;
    }

    @Override
    @Nullable
    public TimelineBlock getTimelineBlockAt(long playheadPosition) {
        return findTimelineBlock(playheadPosition);
    }

    @Override
    public Type getType() {
        return mSSAIWrapper.getTimelineType();
    }

    @Override
    public boolean isPlayingAd(long playheadPosition) {
        return verifyPlayheadPositionBelongsToAdBlock(playheadPosition);
    }

    @Override
    public void notifyTimedAdPodFound(AdPod adPod) {
        // No implementation
    }

    @Override
    public void reset() {
        // No implementation. Might be override by child classes.
    }

    @Override
    public void updatePlayableWindow(long inMs, long outMs) {
        // No implementation. Might be override by child classes.
    }

}

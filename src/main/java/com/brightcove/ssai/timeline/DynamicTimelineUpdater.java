package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;

import com.brightcove.player.data.Optional;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.block.AdBlock;
import com.brightcove.ssai.timeline.block.ContentBlock;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class is part of the plugin's domain. It is responsible to handle the
 * entire business logic behind receiving events and updating a dynamic Timeline.
 *
 * @see DynamicTimeline
 */
final class DynamicTimelineUpdater {

    /**
     * Milliseconds per second. Positions and durations here are in milliseconds.
     */
    private static final long MILLISECONDS = 1000;
    /**
     *  Sets the {@link MergeStrategy} used to merge equivalent ad pods.
     */
    private MergeStrategy<AdPod> adPodMergeStrategy = new ReplaceAdPlaceholderAdPodStrategy();

    /**
     * Create a new instance of {@link DynamicTimelineUpdater}.
     */
    public DynamicTimelineUpdater() {
    }

    /**
     * Verify whether the specified two adbreaks have the same duration.
     *
     * @param adBreak1 The first {@link AdBreak}.
     * @param adBreak2 The second {@link AdBreak}.
     * @return True if the specified adbreaks contain the same duration.
     */
    private boolean hasSameDurationInSeconds(AdBreak adBreak1, AdBreak adBreak2) {
        // Compares whole seconds after rounding. For example, 29600 and 30400 both round to 30 and
        // match, while 30400 and 30600 round to 30 and 31 and do not.
        return Math.round(adBreak1.getDuration() / (float) MILLISECONDS) == Math.round(adBreak2.getDuration() / (float) MILLISECONDS);
    }

    /**
     * Verify whether the specified two adbreaks contain the same ads.
     *
     * @param adBreak1 The first {@link AdBreak}.
     * @param adBreak2 The second {@link AdBreak}.
     * @return True if the specified adbreaks contain the same amount of ads.
     */
    private boolean hasSameNumberOfAds(AdBreak adBreak1, AdBreak adBreak2) {
        return adBreak1.getAds().size() == adBreak2.getAds().size();
    }

    /**
     * Verify whether the two specified adbreaks have the same start position.
     *
     * @param adBreak1 The first {@link AdBreak}.
     * @param adBreak2 The second {@link AdBreak}.
     * @return True if the specified adbreaks have the same start position.
     */
    private boolean hasSameStartPositionInSeconds(AdBreak adBreak1, AdBreak adBreak2) {
        return Math.round(adBreak1.getAbsoluteStartPosition() / (float) MILLISECONDS) == Math.round(adBreak2.getAbsoluteStartPosition() / (float) MILLISECONDS);
    }

    /**
     * Adds a new AdPod into the specified timeline.
     *
     * @param timeline A {@link DynamicTimeline}.
     * @param adPod    An {@link AdPod} to be added.
     */
    public void addNewAdBlock(@NonNull DynamicTimeline timeline, @NonNull AdPod adPod) {
        // The block holding the pod's start, or the block ending at the total length. Nothing is
        // changed when no block is found.
        TimelineBlock collidingBlock = timeline.getTimelineBlockAt(adPod.getAbsoluteStartPosition());
        if (collidingBlock != null) {
            // Must be read before updateDuration shrinks the block.
            long absoluteEndPosition = collidingBlock.getAbsoluteOffset() + collidingBlock.getDuration();
            // Truncates the block so it ends where the pod starts. With a content block at 0
            // lasting 60000 and a pod at 20000..35000, the block becomes 20000 long.
            long collidingBlockDuration = adPod.getAbsoluteStartPosition() - collidingBlock.getAbsoluteOffset();
            collidingBlock.updateDuration(collidingBlockDuration);
            timeline.addBlock(new AdBlock(adPod, true));
            // The remainder after the pod becomes its own content block. In the example it starts
            // at 35000 and lasts 25000. Its relative offset is the pod's content position, because
            // the ad does not advance content time.
            if (adPod.getAbsoluteEndPosition() < absoluteEndPosition) {
                ContentBlock partialContentBlock = ContentBlock.createDynamicBlock();
                partialContentBlock.updateRelativeOffset(adPod.getRelativeStartPosition());
                partialContentBlock.updateAbsoluteOffset(adPod.getAbsoluteEndPosition());
                partialContentBlock.updateDuration(absoluteEndPosition - adPod.getAbsoluteEndPosition());
                timeline.addBlock(partialContentBlock);
            }
        }
    }

    /**
     * Verify whether the specified two {@link AdPod}s are equivalents. It means
     * that the adBreak objects must have the same duration in seconds, the same
     * ads size and the same start position in seconds.
     *
     * @param adPod1 The first {@link AdPod}.
     * @param adPod2 The second {@link AdPod}.
     * @return True if both AdPods are equivalent, otherwise false.
     */
    public boolean areAdPodsEquivalent(@NonNull AdPod adPod1, @NonNull AdPod adPod2) {
        Collection<AdBreak> adBreakList1 = adPod1.getAdBreakList();
        Collection<AdBreak> adBreakList2 = adPod2.getAdBreakList();
        // Pods with different break counts are never equivalent. Equal counts are compared
        // pairwise in iteration order.
        if (adBreakList1.size() != adBreakList2.size()) {
            return false;
        }
        for (Iterator<AdBreak> adIterator1 = adBreakList1.iterator(), adIterator2 = adBreakList2.iterator(); adIterator1.hasNext() && adIterator2.hasNext();) {
            AdBreak adBreak1 = adIterator1.next();
            AdBreak adBreak2 = adIterator2.next();
            if (!hasSameNumberOfAds(adBreak1, adBreak2)
                    || !hasSameDurationInSeconds(adBreak1, adBreak2)
                    || !hasSameStartPositionInSeconds(adBreak1, adBreak2)
            ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Updates an ad {@link TimelineBlock} with the result of merging its {@link AdPod}
     * with an equivalent one.
     *
     * @param block A {@link TimelineBlock} to update.
     * @param adPod An {@link AdPod} that can be used in the timeline block.
     */
    public void updateAdBlock(@NonNull TimelineBlock block, @NonNull AdPod adPod) {
        // Only equivalent pods are merged, and an empty merge result leaves the block's pod
        // unchanged. The duration is never touched here.
        if (block.isAd()) {
            AdPod currentAdPod = block.getAdPod();
            if (areAdPodsEquivalent(currentAdPod, adPod)) {
                Optional<AdPod> adPodOptional = adPodMergeStrategy.merge(currentAdPod, adPod);
                if (adPodOptional.isPresent()) {
                    block.updateAdPod(adPodOptional.get());
                }
            }
        }
    }

    /**
     * Updates the last {@link TimelineBlock} of the timeline with the specified
     * range. After an ad block, a new content block is added for the rest of the range.
     *
     * @param timeline     A {@link DynamicTimeline}.
     * @param timelineBlock A {@link TimelineBlock}.
     * @param rangeStart  A long for the block start range.
     * @param rangeEnd  A long for the block end range.
     */
    public void updateLastBlockDuration(@NonNull DynamicTimeline timeline, @NonNull TimelineBlock timelineBlock,
            long rangeStart, long rangeEnd) {
        // After an ad, the extra range becomes a new content block from the ad's end to rangeEnd,
        // continuing at the ad's content position. Nothing is added when rangeEnd does not exceed
        // the ad's end.
        if (timelineBlock.isAd()) {
            long lastBlockEndPosition = timelineBlock.getAbsoluteOffset() + timelineBlock.getDuration();
            if (rangeEnd > lastBlockEndPosition) {
                ContentBlock newContentBlock = ContentBlock.createDynamicBlock();
                newContentBlock.updateAbsoluteOffset(lastBlockEndPosition);
                newContentBlock.updateDuration(rangeEnd - lastBlockEndPosition);
                newContentBlock.updateRelativeOffset(timelineBlock.getRelativeOffset());
                timeline.addBlock(newContentBlock);
            }
        } else {
            // Only while the timeline has no length yet is the block's start moved to rangeStart,
            // both absolute and relative. The duration is then measured from the moved start.
            if (timeline.getTotalLength() == 0) {
                timelineBlock.updateAbsoluteOffset(rangeStart);
                timelineBlock.updateRelativeOffset(rangeStart);
            }
            long duration = rangeEnd - timelineBlock.getAbsoluteOffset();
            timelineBlock.updateDuration(duration);
        }
    }
}

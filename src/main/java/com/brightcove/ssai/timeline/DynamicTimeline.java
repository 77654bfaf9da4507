package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;

import com.brightcove.player.data.Optional;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.ContentBlock;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * Stores playlist data so it is possible to manage ad and content
 * blocks.
 *
 * @see AbstractTimeline
 */
class DynamicTimeline extends AbstractTimeline {

    /**
     * An {@link ArrayDeque} containing all the blocks in this timeline
     */
    private Deque<TimelineBlock> mBlockList = new ArrayDeque<>();

    /**
     * A DynamicTimelineUpdater object which is responsible to manage the events
     * that changes a Timeline.
     */
    private DynamicTimelineUpdater mDynamicTimelineUpdater;

    /**
     * A long holding the current length from this timeline only considering
     * content.
     */
    private long mContentLength;

    /**
     * A long holding the current length from this timeline.
     */
    private long mTotalLength;

    /**
     * Starts with a single dynamic content block, so getBlockList() and getLast() always have an
     * element. The lengths stay 0 until updateLengthValues() first runs.
     */
    public DynamicTimeline(@NonNull SSAIWrapper ssaiWrapper) {
        super(ssaiWrapper);
        mBlockList.add(ContentBlock.createDynamicBlock());
        mDynamicTimelineUpdater = new DynamicTimelineUpdater();
    }

    /**
     * Finds the ad timeline block that collides with a specified {@link AdPod}.
     *
     * @param blockList The {@link TimelineBlock} list.
     * @param pod       The {@link AdPod}.
     * @return An {@link Optional} with an existing block that collides with ad pod or not.
     */
    @NonNull
    private Optional<TimelineBlock> findCollidingTimelineBlockWithAdPod(@NonNull Deque<TimelineBlock> blockList, @NonNull AdPod pod) {
        // Only ad blocks are tested, and only the pod's start and end are checked, both inclusive.
        // A pod starting exactly where an ad block ends counts as colliding.
        TimelineBlock collidingBlock = null;
        long adPodStartPosition = pod.getAbsoluteStartPosition();
        long adPodEndPosition = pod.getAbsoluteEndPosition();

        for (TimelineBlock currentBlock : blockList) {
            if (currentBlock.isAd()) {
                long blockStart = currentBlock.getAbsoluteOffset();
                long blockEnd = blockStart + currentBlock.getDuration();
                boolean startPositionFallsWithinTheBlockRange =
                            adPodStartPosition >= blockStart
                            && adPodStartPosition <= blockEnd;
                boolean endPositionFallsWithinTheBlockRange =
                            adPodEndPosition >= blockStart
                            && adPodEndPosition <= blockEnd;
                if (startPositionFallsWithinTheBlockRange || endPositionFallsWithinTheBlockRange) {
                    collidingBlock = currentBlock;
                    break;
                }
            }
        }

        return new Optional<>(collidingBlock);
    }

    /**
     * Updates the current length for this timeline.
     */
    private void updateLengthValues() {
        // Recomputed from scratch each time. The total includes ad blocks, while the content
        // length excludes them.
        mContentLength = 0;
        mTotalLength = 0;
        for (TimelineBlock currentBlock : mBlockList) {
            if (!currentBlock.isAd()) {
                mContentLength += currentBlock.getDuration();
            }
            mTotalLength += currentBlock.getDuration();
        }
    }

    /**
     * Adds a new {@link TimelineBlock} in this {@link DynamicTimeline}. A
     * block can be inserted only by using this method and be removed
     * only by using the method {@link #reset()}.
     *
     * @param timelineBlock The {@link TimelineBlock} that represents the timeline block.
     */
    public void addBlock(TimelineBlock timelineBlock) {
        // Appends to the end without sorting and without updating the lengths. Callers must run
        // updateLengthValues() afterwards.
        mBlockList.add(timelineBlock);
    }

    @NonNull
    @Override
    public List<Long> getAdMarkerPositions() {
        return new ArrayList<>();
    }

    @Override
    public List<TimelineBlock> getBlockList() {
        // Returns a copy, so callers may iterate it while blocks are being added.
        return new ArrayList<>(mBlockList);
    }

    @Override
    public long getContentLength() {
        return mContentLength;
    }

    @Override
    public long getTotalLength() {
        return mTotalLength;
    }

    @Override
    public void notifyTimedAdPodFound(@NonNull AdPod pod) {
        Objects.requireNonNull(pod, "AdPod must not be null");
        Optional<TimelineBlock> block = findCollidingTimelineBlockWithAdPod(mBlockList, pod);
        // A colliding ad block only gets its pod merged, and its duration is unchanged, so the
        // lengths need no recomputation.
        if (block.isPresent() && block.get().isAd()) {
            mDynamicTimelineUpdater.updateAdBlock(block.get(), pod);
        } else {
            // A new pod splits a block and appends blocks, so the cached lengths must be
            // recomputed.
            mDynamicTimelineUpdater.addNewAdBlock(this, pod);
            updateLengthValues();
        }
    }

    @Override
    public void reset() {
        // Returns to the single-block state of the constructor, which keeps the list non-empty for
        // updatePlayableWindow.
        mBlockList.clear();
        mBlockList.add(ContentBlock.createDynamicBlock());
        updateLengthValues();
    }

    @Override
    public void updatePlayableWindow(long inPoint, long outPoint) {
        // The last block is the one most recently appended, not necessarily the one furthest along
        // the timeline.
        TimelineBlock lastBlock = mBlockList.getLast();
        mDynamicTimelineUpdater.updateLastBlockDuration(this, lastBlock, inPoint, outPoint);
        updateLengthValues();
    }
}

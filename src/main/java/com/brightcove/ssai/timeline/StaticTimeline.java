package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.ssai.BrightcoveSSAI;
import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdBreakMapper;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.AdBlock;
import com.brightcove.ssai.timeline.block.ContentBlock;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builds the whole timeline once, at construction, from the VMAP ad breaks. The result is an
 * ordered deque of content and ad blocks, and all lengths are in milliseconds.
 */
class StaticTimeline extends AbstractTimeline {

    private long mPayloadLength; // AKA sum of the durations of all the Ads + Content durations.
    private long mContentLength;
    private Deque<TimelineBlock> mBlockList = new ArrayDeque<TimelineBlock>();

    /**
     * Constructor.
     *
     * @param ssaiWrapper The ssai data.
     * @throws Exception If there is an internal error.
     */
    public StaticTimeline(@NonNull SSAIWrapper ssaiWrapper) throws Exception {
        super(ssaiWrapper);
        createTimeline();
    }

    /**
     * Add an adBreak into the appropriate AdPod.
     *
     * @param adBreak  The adBreak to add.
     * @param position The position on the timeline.
     */
    private void addAdBreak(AdBreak adBreak, long position) {
        TimelineBlock lastBlock = mBlockList.peekLast();

        // Only the last block is checked, so breaks that share an offset merge into one pod only
        // when they arrive next to each other. That is why the list is sorted first.
        if (lastBlock != null && lastBlock.isAd() && lastBlock.getRelativeOffset() == position) {
            // add adBreak into the existing Pod.
            AdPod adPod = lastBlock.getAdPod();
            adPod.addAdBreak(adBreak);
        } else {
            // create a new AdPod with the adBreak.
            AdPod adPod = AdPod.create(position);
            adPod.addAdBreak(adBreak);

            // add a new AdBlock with the new Pod of AdBreak
            TimelineBlock adBlock = new AdBlock(adPod);

            // add the block at the end of the list.
            mBlockList.add(adBlock);
        }
    }

    /**
     * Add a content block to the block list.
     *
     * @param blockLength    The block length for the current ContentBlock.
     * @param position       The position to place the ContentBlock within the timeline.
     * @param absoluteOffset The absolute offset for the ContentBlock.
     */
    private void addContentBlock(long blockLength, long position, long absoluteOffset) {
        TimelineBlock contentBlock = ContentBlock.create(blockLength, position, absoluteOffset);

        // add the block at the end of the list.
        mBlockList.addLast(contentBlock);
    }

    /**
     * The TreeSet sorts the offsets and drops duplicates. Offset 0 (pre-roll) and offsets at or
     * past the content length (post-roll) get no marker.
     */
    private List<Long> calculateAdMarkers() {
        Set<Long> markers = new TreeSet<>();

        for (TimelineBlock timelineBlock : mBlockList) {
            if (timelineBlock.isAd()) {
                long relativeOffset = timelineBlock.getRelativeOffset();
                if (relativeOffset != 0 && relativeOffset < getContentLength()) {
                    markers.add(timelineBlock.getRelativeOffset());
                }
            }
        }

        return new ArrayList<>(markers);
    }

    private void createTimeline() throws Exception {
        VMAP vmap = getSSAIWrapper().getVMAP();
        BrightcoveSSAI ssai = vmap.getExtensions().getBrightcoveSSAI();

        // Timeline has a length equals to the content length.
        mContentLength = ssai.getContentLengthUs() / MILLISECONDS_IN_MICROS;
        mPayloadLength = ssai.getPayloadLengthUs() / MILLISECONDS_IN_MICROS;

        // The sort below reorders the VMAP's own list in place. Later steps rely on ascending
        // offsets: the gap arithmetic and the merging of pods into the last block.
        List<com.brightcove.iabparser.vmap.AdBreak> adBreakList = vmap.getAdBreakList();

        // sort ad breaks.
        Collections.sort(adBreakList, new SortByAbsoluteOffset());

        // position property is used to keep the current position to set into the AdBlock objects
        // and to know if there is a cursor gap.
        long position = 0L;
        // position holds the summed duration of ads added so far. contentLengthAcc holds the
        // content covered so far. Both are in ms.
        long contentLengthAcc = 0;

        for (com.brightcove.iabparser.vmap.AdBreak adBreak : adBreakList) {
            // create an ad break
            AdBreakMapper adBreakMapper = new AdBreakMapper(mContentLength, mPayloadLength);
            AdBreak ab = AdBreak.create(position, adBreak, adBreakMapper);

            // If the content position of the incoming adBreak lies past the content added so far,
            // add a ContentBlock for the missing content.
            long gap = ab.getAbsoluteStartPosition() - position;
            // Start minus preceding ads gives the content offset of the break. Example: a 10,000
            // ms pre-roll, then a break starting at 40,000. The gap is 30,000, which exceeds the 0
            // accumulated, so a 30,000 ms content block is added at relative 10,000, absolute 0.
            if (gap > contentLengthAcc) {
                long contentBlockLength = gap - contentLengthAcc;
                long relativeOffset = contentLengthAcc + position;
                long absoluteOffset = contentLengthAcc;
                addContentBlock(contentBlockLength, relativeOffset, absoluteOffset);
                contentLengthAcc += contentBlockLength;
            }
            // Add AdBreak to the Timeline.
            addAdBreak(ab, gap);

            // Update the position
            position += ab.getDuration();


        }

        // Add an extra ContentBlock at the end.
        // If the position is before the end of the content, add an extra ContentBlock.
        long extraDuration = mContentLength - contentLengthAcc;
        // With no ad breaks, this single block covers the whole content, starting at 0.
        if (contentLengthAcc < mContentLength) {
            long relativeOffset = contentLengthAcc + position;
            long absoluteOffset = contentLengthAcc;
            addContentBlock(extraDuration, relativeOffset, absoluteOffset);
        }
    }

    @Override
    @NonNull
    public List<Long> getAdMarkerPositions() {
        return calculateAdMarkers();
    }

    @Override
    public List<TimelineBlock> getBlockList() {
        // Callers get a copy, so they cannot change the internal deque.
        return new ArrayList<>(mBlockList);
    }

    @Override
    public long getContentLength() {
        return mContentLength;
    }

    @Override
    public long getTotalLength() {
        return mPayloadLength;
    }


    @Override
    public boolean isPlayingAd(long position) {
        return super.isPlayingAd(position);
    }

    /**
     * Orders breaks by time offset. Explicit comparison avoids the overflow that subtracting two
     * longs into an int could cause. Equal offsets return 0, and Collections.sort is stable, so
     * such breaks keep their VMAP order.
     */
    public class SortByAbsoluteOffset implements Comparator<com.brightcove.iabparser.vmap.AdBreak> {

        public SortByAbsoluteOffset() {

        }

        /**
         * Sort two AdBreaks by timeOffsetUs.
         *
         * @param adBreak   The left hand side argument.
         * @param adBreak1  The right hand side argument.
         * @return See method description.
         */
        @Override
        public int compare(com.brightcove.iabparser.vmap.AdBreak adBreak,
                           com.brightcove.iabparser.vmap.AdBreak adBreak1) {
            return adBreak.getTimeOffsetUs() < adBreak1.getTimeOffsetUs() ? -1 :
                    adBreak.getTimeOffsetUs() > adBreak1.getTimeOffsetUs() ? 1 : 0;
        }
    }
}

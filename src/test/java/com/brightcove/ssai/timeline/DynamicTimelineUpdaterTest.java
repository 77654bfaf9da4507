/*
 * Tests how DynamicTimeline, built with no VMAP, turns the playable windows of a sliding live
 * stream into a content block and its lengths.
 */
package com.brightcove.ssai.timeline;

import static org.junit.Assert.assertEquals;

import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.block.TimelineBlock;

import org.junit.Test;

public class DynamicTimelineUpdaterTest {

    @Test
    public void theFirstWindowOfASlidingLiveStreamSpansFromItsInPointToItsOutPoint() {
        DynamicTimeline timeline = new DynamicTimeline(SSAIWrapper.createWithDynamicTimeline(null));

        // An in-point of 30 s and an out-point of 90 s give a block at 30 s lasting 90 − 30 = 60
        // s, which is also the total and the content length.
        timeline.updatePlayableWindow(30_000L, 90_000L);
        TimelineBlock block = timeline.getBlockList().get(0);
        assertEquals(30_000L, block.getAbsoluteOffset());
        assertEquals(60_000L, block.getDuration());
        assertEquals(60_000L, timeline.getTotalLength());
        assertEquals(60_000L, timeline.getContentLength());

        // Later windows keep the block's start and extend it to the new out-point.
        timeline.updatePlayableWindow(35_000L, 95_000L);
        assertEquals(30_000L, block.getAbsoluteOffset());
        assertEquals(65_000L, timeline.getTotalLength());
    }
}

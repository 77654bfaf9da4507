package nz.co.obretor.ondemand.common.ui.video

import org.junit.Assert.assertEquals
import org.junit.Test

class SegmentPlaybackHelperTest {

    @Test
    fun watchedSecondsCountFromTheFirstPositionAndKeepWhatAnInterruptionStored() {
        val helper = SegmentPlaybackHelper()
        helper.updatePlayheadPosition(5_000)
        helper.updatePlayheadPosition(35_400)
        // An ad interrupts the content: 30 s are stored and the segment restarts.
        helper.contentPlaybackInterrupted()
        helper.updatePlayheadPosition(40_000)
        helper.updatePlayheadPosition(52_000)
        assertEquals(42, helper.calculateEventDuration())
        // The stored seconds are counted once; a seek back gives no negative time.
        helper.updatePlayheadPosition(10_000)
        helper.updatePlayheadPosition(4_000)
        assertEquals(0, helper.calculateEventDuration())
        assertEquals(4, helper.currentPlayheadSeconds())
    }
}

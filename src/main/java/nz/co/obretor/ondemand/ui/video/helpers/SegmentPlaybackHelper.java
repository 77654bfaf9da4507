/*
 * Accumulates watched playback time, treating positions as milliseconds: setPosition opens a
 * segment at the first position after a reset, commitSegment folds each span into
 * accumulatedSeconds, and calculateWatchedSeconds drains the total and resets both. streamType
 * keeps a labelled stream kind that nothing here reads.
 */
package nz.co.obretor.ondemand.ui.video.helpers;

import q1.DefaultConstructorMarker;

import s1.b_2;

public final class SegmentPlaybackHelper {

    public int accumulatedSeconds;

    public int position;

    /**
     * -1 means no segment is open, and setPosition opens one at the position it receives.
     */
    public int segmentStart = -1;

    public boolean active;

    public VideoStreamType streamType = VideoStreamType.VOD;

    /**
     * Returns the seconds watched since the segment start plus the stored seconds, then resets both.
     */
    public final int calculateWatchedSeconds() {
        int start = this.segmentStart;
        if (start == -1) {
            start = this.position;
        }
        this.segmentStart = -1;
        // A backwards seek gives a negative span, which counts as 0. For example, start 5000 and
        // position 12000 pass 7.0f to b_2.b, and its result is added.
        this.accumulatedSeconds += b_2.b(Math.max(0, this.position - start) / 1000.0f);
        int total = this.accumulatedSeconds;
        this.accumulatedSeconds = 0;
        return total;
    }

    public final void commitSegment() {
        int start = this.segmentStart;
        // This folds the open span into accumulatedSeconds and closes the segment. A segment whose
        // start equals the current position stays open.
        if (start != -1 && start != this.position) {
            this.accumulatedSeconds = calculateWatchedSeconds();
        }
    }

    public final void setPosition(int position) {
        this.position = position;
        if (this.segmentStart == -1) {
            this.segmentStart = position;
        }
    }

    public final void setStreamType(VideoStreamType videoStreamType) {
        this.streamType = videoStreamType;
    }

    public enum VideoStreamType {
        LIVE("Live"), LIVESTART("LiveStart"), DVR("DVR"), VOD("VOD"), PROMO("Promo");

        public final String label;

        VideoStreamType(String str) {
            this.label = str;
        }
    }

    static {
        new nz.co.obretor.ondemand.ui.video.helpers.SegmentPlaybackHelper.Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

// Stand-in for the player SDK's timed thumbnail: a frame image for [startTime, endTime] in ms.
package com.brightcove.player.mediacontroller;

import android.net.Uri;

import java.util.Objects;

public class TimedThumbnail {
    public static final TimedThumbnail EMPTY = new TimedThumbnail(-1, -1, Uri.EMPTY);

    private final long startTime;
    private final long endTime;
    private final Uri thumbnailUri;

    public TimedThumbnail(long startTime, long endTime, Uri thumbnailUri) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.thumbnailUri = thumbnailUri;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TimedThumbnail)) {
            return false;
        }
        TimedThumbnail that = (TimedThumbnail) o;
        return startTime == that.startTime && endTime == that.endTime && Objects.equals(thumbnailUri, that.thumbnailUri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startTime, endTime, thumbnailUri);
    }

    @Override
    public String toString() {
        return "TimedThumbnail{" + startTime + ".." + endTime + ", " + thumbnailUri + "}";
    }
}

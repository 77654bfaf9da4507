/*
 * Wraps a thumbnail document so that lookups by timeline-relative position are first mapped to an
 * absolute stream position through the Timeline, and only then resolved by the inner document.
 * getAll passes the inner list through unchanged, because those thumbnails keep their absolute
 * timing.
 */
package com.brightcove.ssai.ui;

import androidx.annotation.NonNull;

import com.brightcove.player.mediacontroller.ThumbnailDocument;
import com.brightcove.player.mediacontroller.TimedThumbnail;
import com.brightcove.ssai.timeline.Timeline;

import java.util.List;
import java.util.Objects;

public final class SSAIThumbnailDocument implements ThumbnailDocument {
    @NonNull private final ThumbnailDocument mThumbnailDocument;
    @NonNull private final Timeline mTimeline;

    public SSAIThumbnailDocument(@NonNull ThumbnailDocument thumbnailDocument, @NonNull Timeline timeline) {
        mThumbnailDocument = Objects.requireNonNull(thumbnailDocument, "ThumbnailDocument cannot be null");
        mTimeline = Objects.requireNonNull(timeline, "Timeline cannot be null");
    }

    @NonNull
    @Override
    public TimedThumbnail get(long position) {
        // The caller's position is relative to the timeline, and the inner document is indexed by
        // absolute position.
        long absolutePosition = mTimeline.getAbsolutePlayheadPosition(position);
        return mThumbnailDocument.get(absolutePosition);
    }

    @NonNull
    @Override
    public List<TimedThumbnail> getAll() {
        return mThumbnailDocument.getAll();
    }
}

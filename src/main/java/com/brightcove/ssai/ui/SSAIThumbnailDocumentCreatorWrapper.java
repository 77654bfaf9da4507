/*
 * Decorates a thumbnail document creator so that every document it builds is wrapped in an
 * SSAIThumbnailDocument bound to the same Timeline. As a result, thumbnail lookups translate
 * relative positions to absolute ones. The constructor throws NullPointerException when either
 * argument is null.
 */
package com.brightcove.ssai.ui;

import androidx.annotation.NonNull;

import com.brightcove.player.mediacontroller.ThumbnailDocument;
import com.brightcove.player.mediacontroller.ThumbnailDocumentCreator;
import com.brightcove.player.mediacontroller.TimedThumbnail;
import com.brightcove.ssai.timeline.Timeline;

import java.util.List;
import java.util.Objects;

public class SSAIThumbnailDocumentCreatorWrapper implements ThumbnailDocumentCreator {
    @NonNull private final ThumbnailDocumentCreator mThumbnailDocumentCreator;
    @NonNull private final Timeline mTimeline;

    public SSAIThumbnailDocumentCreatorWrapper(@NonNull ThumbnailDocumentCreator thumbnailDocumentCreator,
                                               @NonNull Timeline timeline) {
        mThumbnailDocumentCreator = Objects.requireNonNull(thumbnailDocumentCreator, "ThumbnailDocumentCreator cannot be null");
        mTimeline = Objects.requireNonNull(timeline, "Timeline cannot be null");
    }

    @NonNull
    @Override
    public ThumbnailDocument createThumbnailDocument(@NonNull List<TimedThumbnail> timedThumbnails) {
        // The inner creator builds from the unmodified thumbnail list, and only position lookups
        // are adjusted by the wrapper.
        ThumbnailDocument thumbnailDocument = mThumbnailDocumentCreator.createThumbnailDocument(timedThumbnails);
        return new SSAIThumbnailDocument(thumbnailDocument, mTimeline);
    }
}

/*
 * Builds a DefaultThumbnailDocument from raw thumbnails, with a new DefaultTimedThumbnailFilter
 * for each call, so lists of 50 or more entries are re-timed into evenly spaced steps.
 */
package com.brightcove.player.mediacontroller;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Default {@link ThumbnailDocumentCreator} implementation
 * using a {@link DefaultTimedThumbnailFilter}.
 *
 * @see DefaultTimedThumbnailFilter
 */
public class DefaultThumbnailDocumentCreator implements ThumbnailDocumentCreator {

    @NonNull
    @Override
    public ThumbnailDocument createThumbnailDocument(@NonNull final List<TimedThumbnail> timedThumbnails) {
        return new DefaultThumbnailDocument(timedThumbnails, new DefaultTimedThumbnailFilter());
    }

}

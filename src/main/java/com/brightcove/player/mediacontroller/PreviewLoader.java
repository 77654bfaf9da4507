package com.brightcove.player.mediacontroller;

import androidx.annotation.NonNull;

/**
 * Interface to allow clients to have more flexibility on loading the {@link ThumbnailView}.
 * The default implementation is the {@link DefaultPreviewLoader}.
 *
 * @see DefaultPreviewLoader
 */
public interface PreviewLoader {

    /**
     * Empty {@link PreviewLoader} implementation that actually does nothing.
     */
    PreviewLoader EMPTY = new PreviewLoader() {
        // EMPTY stands in wherever no loader is set, so callers need no null checks; reset()
        // restores it.
        @Override
        public void loadPreview(@NonNull final ThumbnailView thumbnailView, final long position, final long progress) {

        }

        @Override
        public void setThumbnailDocument(@NonNull final ThumbnailDocument thumbnailDocument) {

        }
    };

    /**
     * Loads the thumbnail into the {@link ThumbnailView#getImageView()}.
     * The parameters are used to calculate the proper {@link TimedThumbnail} to be loaded.
     *
     * @param thumbnailView {@link ThumbnailView} not be {@code null}.
     * @param position progress where the {@link android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)} event occurred.
     * @param progress maximum progress value of the seek bar.
     */
    void loadPreview(@NonNull ThumbnailView thumbnailView, long position, long progress);

    /**
     * Sets the {@link ThumbnailDocument} that will be used by the implementation of the {@link PreviewLoader}
     * to find the thumbnails.
     *
     * @param thumbnailDocument the parsed {@link ThumbnailDocument} from the preview thumbnail file.
     */
    void setThumbnailDocument(@NonNull ThumbnailDocument thumbnailDocument);

}

package com.brightcove.player.mediacontroller;

import androidx.annotation.NonNull;

import com.brightcove.player.captioning.PreviewThumbnailFormat;

import java.util.List;

/**
 * The result must be non-null; how an empty list is handled is left to each implementation.
 */
public interface PreviewThumbnailFormatSelector {

    /**
     * Selects a {@link PreviewThumbnailFormat} from a given {@link List}.
     *
     * @param previewThumbnailFormatList {@link List} of available {@link PreviewThumbnailFormat}.
     * @return the selected {@link PreviewThumbnailFormat}.
     */
    @NonNull
    PreviewThumbnailFormat select(@NonNull List<PreviewThumbnailFormat> previewThumbnailFormatList);
}

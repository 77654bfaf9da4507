/*
 * Defines a view that shows preview thumbnails while the user scrubs. A PreviewLoader supplies the
 * images, and registered listeners are told when a preview starts, moves and stops, along with the
 * progress value. ThumbnailComponent casts a BrightcoveSeekBar to this type and attaches it to a
 * frame layout that hosts the preview.
 */
package com.brightcove.player.mediacontroller;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public interface PreviewThumbnailView {

    interface OnPreviewChangeListener {

        void onStartPreview(@NonNull PreviewThumbnailView previewThumbnailView, int progress);

        /**
         * The fromUser flag lets a listener tell progress the user set by dragging apart from
         * progress set in code.
         */
        void onPreview(@NonNull PreviewThumbnailView previewThumbnailView, int progress, boolean fromUser);

        void onStopPreview(@NonNull PreviewThumbnailView previewThumbnailView, int progress);
    }

    void setPreviewLoader(@NonNull PreviewLoader previewLoader);

    boolean isShowingPreview();

    void showPreview();

    void hidePreview();

    void addOnPreviewChangeListener(@NonNull OnPreviewChangeListener previewChangeListener);

    void removeOnPreviewChangeListener(@NonNull OnPreviewChangeListener previewChangeListener);

    boolean isPreviewEnabled();

    void setPreviewEnabled(boolean isPreviewEnabled);

    int getThumbOffset();

    int getProgress();

    int getMax();

    @NonNull
    ThumbnailView getThumbnailView();

    void reset();

    /**
     * ThumbnailComponent passes the BaseVideoView as the container and the controller's control
     * bar, and it calls setPreviewLoader first.
     */
    void attachPreviewFrameLayout(@NonNull FrameLayout previewContainer, @NonNull BrightcoveControlBar brightcoveControlBar);
}

package com.brightcove.player.mediacontroller;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Default implementation for the {@link PreviewLoader}.
 */
public final class DefaultPreviewLoader implements PreviewLoader {

    /**
     * Number of images to pre-fetch by default.
     * Pre-fetched images are cached so that the thumbnails can be loaded
     * when moving the scrub bar.
     */
    public static final int DEFAULT_NUMBER_TO_PREFETCH = 50;

    /**
     * Used both for the visible load and for warming the cache in setThumbnailDocument.
     */
    @NonNull
    private final Picasso mPicasso;
    // Avoids loading the same image again when the thumbnail has not changed.
    @NonNull
    private TimedThumbnail mLastTimedThumbnailLoaded;
    @NonNull
    private ThumbnailDocument mThumbnailDocument;
    /**
     * Zero or negative skips prefetching for a non-empty document, since the sublist is then
     * empty.
     */
    private final int mNumberOfImagesToPrefetch;

    /**
     * Returns the default {@link PreviewLoader} implementation using a {@link Picasso} instance
     * created using the {@link Context} parameter passed in and 50 images by default to pre-fetch.
     *
     * If you want to customize this, please use the {@link Builder} instead.
     *
     * @param context Context to build the default {@link Picasso}.
     * @return a default {@link PreviewLoader} implementation.
     */
    @NonNull
    public static DefaultPreviewLoader createDefault(Context context) {
        return new Builder(context).build();
    }

    private DefaultPreviewLoader(final Builder builder) {
        this.mPicasso = Builder.getPicasso(builder);
        this.mThumbnailDocument = ThumbnailDocument.EMPTY;
        this.mLastTimedThumbnailLoaded = TimedThumbnail.EMPTY;
        this.mNumberOfImagesToPrefetch = Builder.getNumberOfImagesToPrefetch(builder);
    }

    /**
     * fetch() only warms Picasso's cache; no view is touched.
     */
    private void fetchTimedThumbnail(@NonNull TimedThumbnail timedThumbnail) {
        if (timedThumbnail != TimedThumbnail.EMPTY) {
            mPicasso.load(timedThumbnail.getThumbnailUri()).fetch();
        }
    }

    private void prefetchInitialImages(@NonNull List<TimedThumbnail> timedThumbnailList) {
        for (final TimedThumbnail timedThumbnail : timedThumbnailList) {
            fetchTimedThumbnail(timedThumbnail);
        }
    }

    @Override
    public void loadPreview(@NonNull ThumbnailView thumbnailView, long position, long progress) {
        Objects.requireNonNull(thumbnailView, "ThumbnailView must not be null");
        // Clearing the last-loaded entry forces a reload once a real document arrives.
        if (mThumbnailDocument == ThumbnailDocument.EMPTY) {
            mLastTimedThumbnailLoaded = TimedThumbnail.EMPTY;
            thumbnailView.resetImageView();
        } else {
            TimedThumbnail timedThumbnail = mThumbnailDocument.get(position);
            // Identity check: while dragging inside one thumbnail's time range, no new Picasso
            // request is made.
            if (timedThumbnail != TimedThumbnail.EMPTY && timedThumbnail != mLastTimedThumbnailLoaded) {
                mLastTimedThumbnailLoaded = timedThumbnail;
                // No fade and no placeholder, so frames swap directly while scrubbing.
                mPicasso.load(timedThumbnail.getThumbnailUri())
                        .noFade()
                        .noPlaceholder()
                        .into(thumbnailView.getImageView());
            }
        }
    }

    @VisibleForTesting
    @NonNull
    public List<TimedThumbnail> selectSublistEvenlyDistributed(@NonNull List<TimedThumbnail> originalSize, int numberOfItems) {
        Objects.requireNonNull(originalSize);

        // At or below the limit, the input list itself is returned.
        List<TimedThumbnail> result = originalSize;
        int itemCount = result.size();

        // Example: 120 items, 50 wanted; factor 2.4 picks indices 0, 2, 4, 7, 9, 12 and so on up
        // to 117. This stays below 120 because the last index is int(49 × 2.4).
        if (itemCount > numberOfItems) {

            //This is a floating point number. This helps us avoid the accumulation of rounding errors
            float rawFactor = (float)itemCount / numberOfItems;
            //Keeps track of our sampling to ensure that we're selecting an integer index.
            float samplingError = 0;

            List<TimedThumbnail> newResult = new ArrayList<>();
            for (int j = 0; j < numberOfItems; j++) {
                newResult.add(result.get((int) samplingError));
                samplingError += rawFactor;
            }
            result = newResult;
        }

        return result;
    }

    @Override
    public void setThumbnailDocument(@NonNull ThumbnailDocument thumbnailDocument) {
        // Every new document triggers a fresh prefetch of up to mNumberOfImagesToPrefetch images.
        Objects.requireNonNull(thumbnailDocument, "ThumbnailDocument cannot be null");
        mThumbnailDocument = thumbnailDocument;
        List<TimedThumbnail> sublist =
                selectSublistEvenlyDistributed(mThumbnailDocument.getAll(), mNumberOfImagesToPrefetch);
        prefetchInitialImages(sublist);
    }

    /**
     * Builder for the {@link DefaultPreviewLoader}.
     */
    public static final class Builder {

        private static Picasso defaultPicasso;
        private Picasso picasso;
        private Context context;
        private int numberOfImagesToPrefetch;

        public Builder(final Context context) {
            this.context = context;
            this.numberOfImagesToPrefetch = DEFAULT_NUMBER_TO_PREFETCH;
        }

        /**
         * Builds a {@link PreviewLoader} implementation using the parameters the builder was set with.
         *
         * @return a new {@link PreviewLoader} instance.
         */
        public DefaultPreviewLoader build() {
            // A Picasso set through setPicasso takes precedence; otherwise a shared one is built
            // from the context.
            if (picasso == null) {
                picasso = getDefaultPicasso(context);
            }
            return new DefaultPreviewLoader(this);
        }

        /**
         * Sets a number of images to pre-fetch in our cache. They will be used to load our thumbnails.
         * By default, 50 images will be pre-fetched.
         *
         * @param numberOfImagesToPrefetch number of images to prefetch.
         * @return this builder instance.
         */
        public Builder setNumberOfImagesToPrefetch(final int numberOfImagesToPrefetch) {
            this.numberOfImagesToPrefetch = numberOfImagesToPrefetch;
            return this;
        }

        /**
         * Sets a customized {@link Picasso} instance. If not set, a default {@link Picasso}
         * using the {@link Context} provided will be used instead.
         *
         * @param picasso {@link Picasso} instance.
         * @return this builder instance.
         */
        public Builder setPicasso(final Picasso picasso) {
            this.picasso = picasso;
            return this;
        }

        private static Picasso getPicasso(Builder builder) {
            return builder.picasso;
        }

        private static synchronized Picasso getDefaultPicasso(Context context) {
            if (defaultPicasso == null) {
                defaultPicasso = new Picasso.Builder(context).build();
            }
            return defaultPicasso;
        }

        private static int getNumberOfImagesToPrefetch(Builder builder) {
            return builder.numberOfImagesToPrefetch;
        }

    }

}

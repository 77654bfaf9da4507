package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

/**
 * Static factory for ads. It cannot be instantiated.
 */
public class Ads {

    /**
     * One shared instance. isValid() compares by identity, so only this object counts as invalid.
     */
    private static final Ad INVALID_AD = new InvalidAd();


    private Ads() {}


    /**
     * Creates a base Ad instance.
     *
     * @param id the ad ID.
     * @param title the ad's title.
     * @param adSystem the ad system targeted for that specific ad.
     * @param creative the regular creative apart from its companions.
     * @param trackingEvents a list of {@link TrackingEvent} containing the different
     *                       tracking impressions for this ad.
     * @param rawAd the raw value of this ad representation.
     * @param <T> the type of raw value for THIS ad representation.
     * @param <T2> the type of the value represented by creative.
     *
     * @return the ad instance.
     */
    public static <T, T2> Ad create(@NonNull String id,
                                    @NonNull String title,
                                    @NonNull String adSystem,
                                    @NonNull Creative<? extends T2> creative,
                                    @NonNull Multimap<Ad.TrackingType, TrackingEvent> trackingEvents,
                                    @NonNull T rawAd,
                                    String creativeId,
                                    String creativeAdId) {
        // The resulting BaseAd always reports Category.STANDARD.
        return new BaseAd<>(id, title, adSystem, creative, trackingEvents, rawAd, creativeId, creativeAdId);
    }


    /**
     * Creates an invalid ad representation.
     *
     * @return the ad representation instance.
     */
    public static Ad invalid() {
        return INVALID_AD;
    }


    /**
     * Returns whether THIS ad is valid or not.
     *
     * @param ad the ad instance to be evaluated.
     * @return TRUE if the specified instance is valid.
     */
    public static boolean isValid(Ad ad) {
        // Identity check only: any other reference, including null, returns true.
        return ad != INVALID_AD;
    }


    /**
     * Positions, duration, id, title, ad system and raw ad or creative throw
     * UnsupportedOperationException, so call isValid() before reading them. The other getters
     * return UNSUPPORTED, 0, null, empty lists, -1 or false.
     */
    public static final class InvalidAd implements Ad {

        private InvalidAd() {}

        @Override
        public long getAbsoluteEndPosition() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getAbsoluteStartPosition() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        @Override
        public String getAdSystem() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        @Override
        public Category getCategory() {
            return Category.UNSUPPORTED;
        }

        @Override
        public int getCompanionCount() {
            return 0;
        }

        @Override
        public String getCreativeAdId() {
            return null;
        }

        @Nullable
        @Override
        public CreativeClicks getCreativeClicks() {
            return null;
        }

        @Override
        public String getCreativeId() {
            return null;
        }

        @NonNull
        @Override
        public List<TrackingEvent> getCreativeTrackingEvents(@NonNull com.brightcove.ssai.ad.TrackingType trackingType, @NonNull Type itemType) {
            return Collections.emptyList();
        }

        @Override
        public long getDuration() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        @Override
        public String getId() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        @Override
        public Object getRawAd() {
            throw new UnsupportedOperationException();
        }

        @Nullable
        @Override
        public Object getRawCompanion() {
            return null;
        }

        @NonNull
        @Override
        public Object getRawCreative() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getSkipOffset() {
            return AD_NON_SKIPPABLE_OFFSET_VALUE;
        }

        @NonNull
        @Override
        public String getTitle() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        @Override
        public List<TrackingEvent> getTrackingEvents(TrackingType trackingType) {
            return Collections.emptyList();
        }

        @Override
        public boolean hasCompanions() {
            return false;
        }

        @Override
        public boolean isLinear() {
            return false;
        }

    }
}

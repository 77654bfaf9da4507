package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * Generic interface representing a single entry in an Ad's hierarchy.
 * An Ad is built based on a series of standarized elements that
 * can be found within an VAST XML schema (VAST, VMAP...)
 *
 * @param <T> A raw value type for specific data hierarchies (i.e: VMAP, VAST...)
 */
public interface Ad<T> {

    /**
     * AdBreak.isSlate() checks for SLATE, so one ad reporting it marks its whole break as a slate.
     * InvalidAd reports UNSUPPORTED and BaseAd always reports STANDARD.
     */
    enum Category {
        /**
         * An AD type that is not supported nor recognized by any means.
         */
        UNSUPPORTED,
        /**
         * A regular Ad
         */
        STANDARD,
        /**
         * A slate (if it applies)
         */
        SLATE
    }

    /**
     * BaseAd.getCreativeTrackingEvents uses this to choose linear or companion tracking.
     * UNSUPPORTED falls through to an empty list and an error log.
     */
    enum Type {
        /**
         * A linear Ad.
         */
        LINEAR,
        /**
         * A companion Ad that is a child of a linear Ad.
         */
        COMPANION,
        /**
         * An AD type that is not supported nor recognized by any means.
         */
        UNSUPPORTED
    }

    /**
     * Ad-level tracking keys used by getTrackingEvents. AdMapper fills IMPRESSION and ERROR only.
     * Inside this interface the plain name TrackingType means this nested enum, so
     * getCreativeTrackingEvents spells out the package-level TrackingType in full.
     */
    enum TrackingType {
         /**
         * An AD tracking type that is not supported nor recognized by any means.
         */
        UNSUPPORTED,
        /**
         * An Ad impression type used for tracking.
         */
        IMPRESSION,
        /**
         * An Ad error type in case it fails to be represented by the SDK.
         */
        ERROR
    }

    /**
     * The -1 that getSkipOffset() documents for an invalid skip offset. InvalidAd returns it, so
     * compare against this constant.
     */
    long AD_NON_SKIPPABLE_OFFSET_VALUE = -1;


    /**
     * Returns the absolute ending position of this ad, expressed in milliseconds.
     *
     * @return the absolute ending position of this ad, expressed in milliseconds.
     */
    long getAbsoluteEndPosition();


    /**
     * Returns the absolute starting position of this ad, expressed in milliseconds.
     * It usually starts in an offset in regards to its containing {@link AdBreak}
     *
     * @return the absolute starting position of this ad, expressed in milliseconds.
     */
    long getAbsoluteStartPosition();


    /**
     * An Ad system hosting this ad
     *
     * @return a string representation of the AdSystem attribute that gives hints on
     *         where this ad is hosted.
     */
    @NonNull
    String getAdSystem();


    /**
     * Returns the category of the ad, or {@link Category#UNSUPPORTED} if the THIS instance
     * is a non-valid or non-supported ad.  {@see InvalidAd}.
     *
     * @return the category of this specific ad instance.  Usually there's only one category
     * depending on the setup of a certain video.  THIS function never returns null.
     */
    @NonNull
    Category getCategory();


    /**
     * Returns the number of companions for THIS ad. A companion is
     * considered such as long as they're well formed, if they're invalid, they behave as
     * if they didn't exist in the ad.
     *
     * @return returns the number of companions available in this ad
     */
    int getCompanionCount();


    /**
     * Returns the ad ID of the creative.
     *
     * @return the value of the creative's ad id.
     */
    String getCreativeAdId();


    /**
     * Returns the existing click descriptions that applied for THIS Ad.
     *
     * @return the list of VideoClick contained in this ad, or {@code null} if the ad is either
     * a slate Ad, or the existing VideoClick is invalid.
     */
    @Nullable
    CreativeClicks getCreativeClicks();


    /**
     * Returns the ID of the creative ad.
     *
     * @return the value of the creative id.
     */
    String getCreativeId();


    /**
     * Returns a list of {@link TrackingEvent} containing a valid URL (or list of).
     * NOTE that the URL may contain macros that need to be resolved by the AdsLoader
     * instance that resolves this ad.
     *
     * @param trackingType the type of tracking event
     * @param itemType the type of Ad that should be returned
     * @return list of tracking urls that help track an ad in terms of its lifespan or
     *         error tracking.
     */
    @NonNull
    List<TrackingEvent> getCreativeTrackingEvents(@NonNull com.brightcove.ssai.ad.TrackingType trackingType, @NonNull Type itemType);



    /**
     * Returns the duration of this ad, in milliseconds.
     *
     * @return the duration of this ad in a non-negative form.
     */
    long getDuration();


    /**
     * The ID of this ad using the corresponding XML attribute.
     *
     * @return see above.
     */
    @NonNull
    String getId();


    /**
     * Returns the raw value of THIS ad.
     *
     * @return the raw value of THIS ad.
     */
    @NonNull
    T getRawAd();


    /**
     * Returns the raw value of THIS companion.
     *
     * @return the raw value of THIS companion.
     */
    @Nullable
    T getRawCompanion();


    /**
     * Returns the raw value of THIS ad's creative.
     *
     * @return the raw value of THIS ad creative.
     */
    @NonNull
    T getRawCreative();


    /**
     * Returns how long a user needs to wait until the ad becomes skippable, in milliseconds.
     *
     * @return the number of milliseconds until an ad becomes skippable. Returns -1 if the
     *         skipOffset value is invalid
     */
    long getSkipOffset();


    /**
     * The title of the ad, using the corresponding XML tag.
     *
     * @return The Ad title.
     */
    @NonNull
    String getTitle();


    /**
     * Returns a list of {@link TrackingEvent} containing a valid URL (or list of)
     * NOTE that the URL may contain macros that need to be resolved by the AdsLoader
     * instance that resolves this ad.
     *
     * @param trackingType the type of tracking event
     * @return list of tracking urls that help track an ad in terms of its lifespan or
     *         error tracking.
     */
    @NonNull
    List<TrackingEvent> getTrackingEvents(TrackingType trackingType);


    /**
     * Returns whether THIS ad holds companions or not.
     *
     * @return TRUE if it has companions, FALSE otherwise.
     */
    boolean hasCompanions();


    /**
     * Specifies if this ad is a linear Ad.
     *
     * @return {@code true} if this ad is linear, {@code false} otherwise.
     */
    boolean isLinear();

}

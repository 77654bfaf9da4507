/*
 * Implements Ad by combining ad-level data with one Creative. Identity strings, the raw ad, and
 * impression and error tracking are held directly. Timing, duration, skip offset, clicks,
 * companions and raw creative values are read from the wrapped creative on each call, so the ad's
 * position is whatever the creative reports. The category is fixed at STANDARD.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.logging.Log;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

/**
 * An ad implementation backed by a specific {@link Creative} implementation.
 *
 * @param <T0> Raw value type for THIS ad.
 */
class BaseAd<T0> implements Ad<T0> {

    private static final String TAG = BaseAd.class.getSimpleName();

    private final String mId;
    private final String mTitle;
    private final String adSystem;
    private final String creativeId;
    private final String creativeAdId;
    private final Creative<? extends T0> mCreative;
    private final T0 mRawAd;
    /**
     * Ad-level tracking keyed by Ad.TrackingType; creative-level tracking lives in the creative
     * and is read through getCreativeTrackingEvents.
     */
    private final Multimap<TrackingType, TrackingEvent> mTrackingMultimap;


    public BaseAd(@NonNull String id,
                  @NonNull String title,
                  @NonNull String adSystem,
                  @NonNull Creative<? extends T0> creative,
                  @NonNull Multimap<Ad.TrackingType, TrackingEvent> trackingMultimap,
                  @NonNull T0 rawAd,
                  String creativeId,
                  String creativeAdId) {
        this.mId = id;
        this.mTitle = title;
        this.adSystem = adSystem;
        this.creativeId = creativeId;
        this.creativeAdId = creativeAdId;
        this.mCreative = creative;
        this.mTrackingMultimap = trackingMultimap;
        this.mRawAd = rawAd;
    }


    /**
     * Positions come from the creative, so AdBreak and AdPod lookups match ads against the
     * creative's absolute window.
     */
    @Override
    public long getAbsoluteEndPosition() {
        return mCreative.getAbsoluteEndPosition();
    }


    @Override
    public long getAbsoluteStartPosition() {
        return mCreative.getAbsoluteStartPosition();
    }


    @NonNull
    @Override
    public String getAdSystem() {
        return adSystem;
    }


    @NonNull
    @Override
    public Category getCategory() {
        // Every BaseAd reports STANDARD, and AdBreak.isSlate looks for SLATE, so a BaseAd never
        // marks a break as a slate.
        return Category.STANDARD;
    }


    @Override
    public int getCompanionCount() {
        return mCreative.getCompanionCount();
    }


    @Override
    public String getCreativeAdId() {
        return this.creativeAdId;
    }


    @Nullable
    @Override
    public CreativeClicks getCreativeClicks() {
        return mCreative.getMainCreativeClicks();
    }


    @Override
    public String getCreativeId() {
        return this.creativeId;
    }


    @NonNull
    @Override
    public List<TrackingEvent> getCreativeTrackingEvents(@NonNull com.brightcove.ssai.ad.TrackingType trackingType, @NonNull Type type) {
        // LINEAR reads the main creative's events and COMPANION reads the companion's; UNSUPPORTED
        // is logged and yields an empty list instead of an exception.
        switch (type) {
            case LINEAR:
                return mCreative.getLinearTrackingEventsForType(trackingType);
            case COMPANION:
                return mCreative.getCompanionTrackingEventsForType(trackingType);
            default:
                Log.e(TAG, "Type not supported: " + type);
                return Collections.emptyList();
        }
    }




    @Override
    public long getDuration() {
        // AdBreakMapper advances the next ad's start by this value, so it sets where the following
        // ad begins.
        return mCreative.getDuration();
    }


    @NonNull
    @Override
    public String getId() {
        return mId;
    }


    @NonNull
    @Override
    public T0 getRawAd() {
        return mRawAd;
    }


    @Nullable
    @Override
    public T0 getRawCompanion() {
        // Passes through the creative's companion value, which the Creative contract allows to be
        // null.
        return mCreative.getCompanionRawValue();
    }


    @NonNull
    @Override
    public T0 getRawCreative() {
        return mCreative.getMainCreativeRawValue();
    }


    @Override
    public long getSkipOffset() {
        return mCreative.getSkipOffset();
    }


    @NonNull
    @Override
    public String getTitle() {
        return mTitle;
    }


    @NonNull
    @Override
    public List<TrackingEvent> getTrackingEvents(TrackingType trackingType) {
        // Returns the ad-level events built by AdMapper: IMPRESSION from impression URIs and ERROR
        // from the InLine error URI.
        return mTrackingMultimap.get(trackingType);
    }


    @Override
    public boolean hasCompanions() {
        return mCreative.hasCompanions();
    }


    @Override
    public boolean isLinear() {
        return mCreative.isLinear();
    }


    @NonNull
    @Override
    public String toString() {
        // The string form is just the title, which is empty when the VAST ad had none.
        return mTitle;
    }

}

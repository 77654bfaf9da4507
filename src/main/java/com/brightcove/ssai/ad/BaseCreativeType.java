/*
 * Holds the fixed data of one creative element: its ad type, absolute start and end in
 * milliseconds, skip offset, media URI, click data, tracking per type, and the raw parsed element.
 * Each field is set once in the constructor and returned unchanged. Only the duration is derived,
 * from the two positions.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.List;

/**
 * Represents the base {@link CreativeType} implementation.
 *
 * @param <T> the raw value type of this creative.
 */
class BaseCreativeType<T> implements CreativeType<T> {

    private final Ad.Type mAdType;
    private final long mAbsoluteStartPosition;
    private final long mAbsoluteEndPosition;
    private final long mSkipOffset;
    private final URI mUri;
    /**
     * Tracking events keyed by the generic TrackingType, unlike BaseAd's ad-level keys of type
     * Ad.TrackingType.
     */
    private final Multimap<TrackingType, TrackingEvent> mTrackingMultimap;
    private final CreativeClicks mVideoClicks;
    private final T mRawLinear;


    public BaseCreativeType(@NonNull Ad.Type type,
                            long startPosition,
                            long endPosition,
                            long skipOffset,
                            @Nullable URI uri,
                            @NonNull Multimap<TrackingType, TrackingEvent> trackingMultimap,
                            @Nullable CreativeClicks videoClicks,
                            @NonNull T rawLinear) {
        this.mAdType = type;
        this.mAbsoluteStartPosition = startPosition;
        this.mAbsoluteEndPosition = endPosition;
        this.mSkipOffset = skipOffset;
        this.mUri = uri;
        this.mTrackingMultimap = trackingMultimap;
        this.mVideoClicks = videoClicks;
        this.mRawLinear = rawLinear;
    }


    @Override
    public long getAbsoluteEndPosition() {
        return mAbsoluteEndPosition;
    }


    @Override
    public long getAbsoluteStartPosition() {
        return mAbsoluteStartPosition;
    }


    @Nullable
    @Override
    public CreativeClicks getCreativeClicks() {
        return mVideoClicks;
    }


    @Override
    public long getDuration() {
        // The duration is derived from the positions instead of being stored, so it always agrees
        // with them: a creative from 75000 to 105000 has a duration of 30000.
        return mAbsoluteEndPosition - mAbsoluteStartPosition;
    }


    @Override
    public T getRawValue() {
        return mRawLinear;
    }


    @Override
    public long getSkipOffset() {
        // Returned as given; the Ad contract uses -1 (AD_NON_SKIPPABLE_OFFSET_VALUE) when the skip
        // offset is invalid.
        return mSkipOffset;
    }


    @NonNull
    @Override
    public List<TrackingEvent> getTrackingEventsForType(@NonNull TrackingType type) {
        return mTrackingMultimap.get(type);
    }


    @NonNull
    @Override
    public Ad.Type getType() {
        return mAdType;
    }


    @Nullable
    @Override
    public URI getUri() {
        // Nullable, since a creative may carry no media URI.
        return mUri;
    }

}

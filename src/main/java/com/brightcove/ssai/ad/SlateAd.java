/*
 * Represents a slate span between two absolute positions as an Ad with category SLATE and nothing
 * else. Identifiers and titles are empty strings, tracking lookups return empty lists, and raw
 * values are Optional.empty(). It reports itself as linear, with no companions and a skip offset
 * of -1. Duration is derived from the two positions fixed at construction.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.data.Optional;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

/**
 * An empty slate {@link Ad} with no tracking events, creatives or companions.
 */
@SuppressWarnings("WeakerAccess")
class SlateAd implements Ad {

    private final String mId;
    private final String mTitle;
    private final long mAbsoluteEndPosition;
    private final long mAbsoluteStartPosition;
    private final String adSystem;

    public SlateAd(long absoluteStartPosition, long absoluteEndPosition) {
        // Rejects empty or inverted ranges: a start of 30,000 with an end of 30,000 throws, so
        // every instance has a positive duration.
        if (absoluteStartPosition >= absoluteEndPosition) {
            throw new IllegalArgumentException("The absolute start position cannot be greater or " +
                    "equal than the absolute end position");
        }
        mAbsoluteEndPosition = absoluteEndPosition;
        mAbsoluteStartPosition = absoluteStartPosition;
        mId = "";
        mTitle = "";
        adSystem = "";
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mAbsoluteEndPosition;
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mAbsoluteStartPosition;
    }

    @NonNull
    @Override
    public String getAdSystem() {
        return adSystem;
    }

    @NonNull
    @Override
    public Category getCategory() {
        return Category.SLATE;
    }

    @NonNull
    @Override
    public Object getRawAd() {
        // Returns an empty Optional instead of null, so callers get a non-null object even though
        // no raw ad exists.
        return Optional.empty();
    }

    @NonNull
    @Override
    public List<TrackingEvent> getCreativeTrackingEvents(
            @NonNull com.brightcove.ssai.ad.TrackingType trackingType,
            @NonNull Type type) {
        return Collections.emptyList();
    }

    @Override
    public long getDuration() {
        // Example: a start of 30,000 and an end of 45,000 give 15,000; the constructor check keeps
        // this above zero.
        return mAbsoluteEndPosition - mAbsoluteStartPosition;
    }

    @NonNull
    @Override
    public String getId() {
        return mId;
    }

    @Nullable
    @Override
    public Object getRawCompanion() {
        return Optional.empty();
    }

    @NonNull
    @Override
    public Object getRawCreative() {
        return Optional.empty();
    }

    @NonNull
    @Override
    public String getTitle() {
        return mTitle;
    }

    @NonNull
    @Override
    public List<TrackingEvent> getTrackingEvents(@NonNull Ad.TrackingType trackingType) {
        return Collections.emptyList();
    }

    @Override
    public int getCompanionCount() {
        return 0;
    }

    @Override
    public String getCreativeAdId() {
        // Null, unlike getId and getTitle, which return empty strings.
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

    @Override
    public long getSkipOffset() {
        // -1 here, the same value CreativeType.UNSUPPORTED uses for a skip offset.
        return -1;
    }

    @Override
    public boolean hasCompanions() {
        return false;
    }

    @Override
    public boolean isLinear() {
        // Treated as linear even though there is no creative behind it.
        return true;
    }
}

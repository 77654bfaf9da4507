/*
 * Adapts one main creative plus a list of companion creatives to the Creative interface. Timing,
 * duration, skip offset, type, clicks and linear tracking events all come from the main creative,
 * while companion queries read the companion list. Only the first companion is reachable through
 * the public companion accessors. Both references are stored as passed, so the caller's list is
 * shared rather than copied.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

/**
 * A base class for common {@link Creative} related operations.
 */
class CreativeBase<T> implements Creative<T> {

    @NonNull
    private final CreativeType<? extends T> mMainAd;
    @NonNull
    private final List<CreativeType<? extends T>> mCompanionAds;

    public CreativeBase(@NonNull CreativeType<? extends T> mainAd,
                        @NonNull List<CreativeType<? extends T>> companionAds) {
        mMainAd = mainAd;
        mCompanionAds = companionAds;
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mMainAd.getAbsoluteEndPosition();
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mMainAd.getAbsoluteStartPosition();
    }

    @Override
    public int getCompanionCount() {
        return mCompanionAds.size();
    }

    @Override
    @Nullable
    public T getCompanionRawValue() {
        // Null when there are no companions; otherwise the raw value of the first companion only.
        T value = null;
        if (hasCompanions()) {
            value = mCompanionAds.get(0).getRawValue();
        }
        return value;
    }

    @Override
    @NonNull
    public List<TrackingEvent> getCompanionTrackingEventsForType(@NonNull TrackingType type) {
        // Always asks for the companion at index 0.
        return getCompanionTrackingEventsForType(0, type);
    }

    @Override
    public long getDuration() {
        return mMainAd.getDuration();
    }

    @Override
    @NonNull
    public List<TrackingEvent> getLinearTrackingEventsForType(@NonNull TrackingType type) {
        return mMainAd.getTrackingEventsForType(type);
    }

    @Override
    @Nullable
    public CreativeClicks getMainCreativeClicks() {
        return mMainAd.getCreativeClicks();
    }

    @Override
    @NonNull
    public T getMainCreativeRawValue() {
        return mMainAd.getRawValue();
    }

    @Override
    public long getSkipOffset() {
        return mMainAd.getSkipOffset();
    }

    @Override
    public Ad.Type getType() {
        return mMainAd.getType();
    }

    @Override
    public boolean hasCompanions() {
        return !mCompanionAds.isEmpty();
    }

    @Override
    public boolean isLinear() {
        // A main creative of type UNSUPPORTED, such as the sentinel used when no linear creative
        // was found, gives false here.
        return mMainAd.getType().equals(Ad.Type.LINEAR);
    }

    /**
     * Walks the list counting positions until it reaches index. If index is past the end, for
     * example 3 with two companions, the empty list is returned instead of an exception.
     */
    @NonNull
    private List<TrackingEvent> getCompanionTrackingEventsForType(int index,
                                                                  @NonNull TrackingType type) {
        List<TrackingEvent> events = Collections.emptyList();
        int c = 0;
        for (CreativeType<? extends T> companionType : mCompanionAds) {
            if (c == index) {
                events = companionType.getTrackingEventsForType(type);
                break;
            }
            c++;
        }
        return events;
    }

}

/*
 * Value object pairing a tracking URI with an optional time offset and the raw tracking payload it
 * came from. Equality and hashing both use all three fields, so equal events also share a hash
 * code and behave as one key in sets and maps.
 */
package com.brightcove.ssai.tracking;

import androidx.annotation.NonNull;

import java.net.URI;
import java.util.Objects;

public class TrackingEvent<T> {
    /**
     * Marks an event with no time offset; the two-argument create assigns it.
     */
    public static final long INVALID_OFFSET = Long.MIN_VALUE;

    private final URI mUri;
    private final long mOffset;
    private final T mRawTracking;

    private TrackingEvent(URI uri, long offset, T rawTracking) {
        mUri = uri;
        mOffset = offset;
        mRawTracking = rawTracking;
    }

    public static <T> TrackingEvent create(@NonNull URI uri, @NonNull T rawTracking) {
        return new TrackingEvent<>(uri, INVALID_OFFSET, rawTracking);
    }

    public static <T> TrackingEvent create(@NonNull URI uri, long offset, @NonNull T rawTracking) {
        return new TrackingEvent<>(uri, offset, rawTracking);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // TrackingEvent.
        if (o == null || getClass() != o.getClass()) return false;

        TrackingEvent<?> that = (TrackingEvent<?>) o;

        if (mOffset != that.mOffset) return false;
        if (!Objects.equals(mUri, that.mUri)) return false;
        return Objects.equals(mRawTracking, that.mRawTracking);
    }

    public long getOffset() {
        return mOffset;
    }

    public T getRawEvent() {
        return mRawTracking;
    }

    @NonNull
    public URI getUri() {
        return mUri;
    }

    @Override
    public int hashCode() {
        int result = mUri != null ? mUri.hashCode() : 0;
        // Folds the 64-bit offset into 32 bits by XOR of its halves; an offset of 5000 has zero
        // high bits and contributes 5000.
        result = 31 * result + (int) (mOffset ^ (mOffset >>> 32));
        result = 31 * result + (mRawTracking != null ? mRawTracking.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TrackingEvent{" +
                "mUri=" + mUri +
                ", mOffset=" + mOffset +
                ", mRawTracking=" + mRawTracking +
                '}';
    }
}

/*
 * Describes one mapped creative, linear or companion, by its absolute positions, duration, skip
 * offset, tracking events, clicks, URI and the parsed element it came from. UNSUPPORTED is a
 * shared sentinel that CreativeMapper compares by identity to detect a missing linear creative.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.Collections;
import java.util.List;

interface CreativeType<T> {

    /**
     * Every numeric getter of the sentinel returns -1, the nullable ones return null, and tracking
     * lookups return an empty list. Callers can therefore read it without checking the object
     * itself for null.
     */
    CreativeType UNSUPPORTED = new CreativeType() {

        @Override
        public long getAbsoluteEndPosition() {
            return -1;
        }

        @Override
        public long getAbsoluteStartPosition() {
            return -1;
        }

        @Override
        @Nullable
        public CreativeClicks getCreativeClicks() {
            return null;
        }

        @Override
        public long getDuration() {
            return -1;
        }

        @SuppressWarnings("ConstantConditions")
        @Nullable
        @Override
        public Object getRawValue() {
            return null;
        }

        @Override
        public long getSkipOffset() {
            return -1;
        }

        @NonNull
        @Override
        public List<TrackingEvent> getTrackingEventsForType(@NonNull TrackingType type) {
            return Collections.emptyList();
        }

        @NonNull
        @Override
        public Ad.Type getType() {
            return Ad.Type.UNSUPPORTED;
        }

        @Override
        @Nullable
        public URI getUri() {
            return null;
        }
    };

    long getAbsoluteEndPosition();
    long getAbsoluteStartPosition();
    @Nullable CreativeClicks getCreativeClicks();
    long getDuration();
    T getRawValue();
    long getSkipOffset();
    @NonNull List<TrackingEvent> getTrackingEventsForType(@NonNull TrackingType type);
    @NonNull Ad.Type getType();
    @Nullable URI getUri();

}

/*
 * Builds CreativeType instances by wrapping the given values in BaseCreativeType, with the ad type
 * fixed by each factory. Linear creatives are created without a URI, while companions carry the
 * URI of their static resource. The return type is the raw CreativeType, so callers receive it
 * without its type parameter.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;

/**
 * Factory class for {@link CreativeType} creation.
 */
class CreativeTypes {

    private CreativeTypes() {
        // Not instantiable
    }

    /**
     * CreativeMapper passes the linear creative's positions and skip offset here, so a companion
     * shares its main creative's timing.
     */
    public static <T> CreativeType createCompanion(long absoluteStartPosition,
                                                   long absoluteEndPosition,
                                                   long skipOffset,
                                                   @NonNull URI creativeUri,
                                                   @NonNull Multimap<TrackingType, TrackingEvent>
                                                           trackingEvents,
                                                   @Nullable CreativeClicks creativeClicks,
                                                   @NonNull T rawValue) {
        return new BaseCreativeType<>(Ad.Type.COMPANION, absoluteStartPosition, absoluteEndPosition,
                skipOffset, creativeUri, trackingEvents, creativeClicks, rawValue);
    }

    public static <T> CreativeType createLinear(long absoluteStartPosition,
                                                long absoluteEndPosition,
                                                long skipOffset,
                                                @NonNull Multimap<TrackingType, TrackingEvent>
                                                        trackingEvents,
                                                @Nullable CreativeClicks creativeClicks,
                                                @NonNull T rawValue) {
        return new BaseCreativeType<>(Ad.Type.LINEAR, absoluteStartPosition, absoluteEndPosition,
                skipOffset, null, trackingEvents, creativeClicks, rawValue);
    }

}

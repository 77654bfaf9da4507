package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * VMAP represents this model using three different elements, an Ad, a Creative and then there's both 1:1 relationships
 * with the inner XML elements InLine|Wrapper, Creative and Linear|NonLinear|CompanionElement. A Creative representation
 * an aggregation of this XML elements in a representable way.
 */
interface Creative<T> {

    /**
     * Returns the absolute ending position of this creative, expressed in milliseconds.
     */
    long getAbsoluteEndPosition();


    /**
     * Returns the absolute starting position of this creative, expressed in milliseconds.
     */
    long getAbsoluteStartPosition();


    /**
     * Number of attached companions to this Creative XML element.
     *
     * @return number of attached companions to this Creative XML element.
     */
    int getCompanionCount();


    /**
     * Returns the tracking events for the companion type.
     *
     * @param type the type of Tracking event. See above.
     * @return list of tracking events if any
     */
    @NonNull
    List<TrackingEvent> getCompanionTrackingEventsForType(@NonNull TrackingType type);


    /**
     * Returns the duration of this creative, expressed in milliseconds.
     */
    long getDuration();


    /**
     * Returns the clicks for this Ad if available, {@code null} otherwise.
     */
    @Nullable
    CreativeClicks getMainCreativeClicks();


    /**
     * Returns the tracking events for the main creative.
     *
     * @param type the type of Tracking event. See above.
     * @return list of tracking events if any
     */
    @NonNull
    List<TrackingEvent> getLinearTrackingEventsForType(@NonNull TrackingType type);


    /**
     * Returns the companion object tied to this creative.
     *
     * @return the raw companion value.
     */
    @Nullable
    T getCompanionRawValue();


    /**
     * Returns the linear object tied to this creative.
     *
     * @return the raw main creative value.
     */
    @NonNull
    T getMainCreativeRawValue();


    /**
     * Returns how long a user needs to wait until the creative becomes skippable, in milliseconds.
     */
    long getSkipOffset();


    /**
     * Returns the ad type of this creative.
     */
    Ad.Type getType();


    /**
     * Returns whether THIS creative holds companions or not.
     *
     * @return TRUE if it has companions, FALSE otherwise.
     */
    boolean hasCompanions();


    /**
     * States whether THIS creative type has an ad type that holds a linear object.
     *
     * @return TRUE if this effectively holds a mainCreative
     */
    boolean isLinear();
}

/*
 * Listens for "sendTrackingBeacon" on the given event emitter and passes the event's
 * "vastTrackingEvents" list to its tracker. The listener is added in the private constructor, so
 * each component made by create is listening as soon as it exists. The tracker type parameter lets
 * getTimedTracker hand back the tracker with its own type.
 */
package com.brightcove.ssai.tracking.ui;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.tracking.Tracker;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * Sends the tracking beacons that the triggers announce with "sendTrackingBeacon" through its
 * tracker.
 *
 * @param <T> The tracker type.
 */
@Emits(events = {})
@ListensFor(events = {"sendTrackingBeacon"})
public final class UiTimedTracker<T extends Tracker> extends AbstractComponent {

    @NonNull
    private final T mTracker;

    private UiTimedTracker(@NonNull EventEmitter eventEmitter, @NonNull T tracker) {
        super(eventEmitter, UiTimedTracker.class);
        mTracker = tracker;
        addListener("sendTrackingBeacon", this::onSendTrackingBeacon);
    }

    // Each call makes a new component with its own listener, so two calls on one emitter send
    // every beacon through both trackers.
    public static <T extends Tracker> UiTimedTracker<T> create(@NonNull EventEmitter eventEmitter,
                                                               @NonNull T tracker) {
        return new UiTimedTracker<>(eventEmitter, tracker);
    }

    @NonNull
    public T getTimedTracker() {
        // Returns the same tracker instance that was given to create.
        return mTracker;
    }

    @SuppressWarnings("unchecked")
    private void onSendTrackingBeacon(Event event) {
        Object trackingEvents = event.properties.get("vastTrackingEvents");
        // A missing property, a value that is not a List, or an empty list leads to no tracker
        // call. Only the container type is checked, and the cast to a list of TrackingEvent is
        // unchecked, hence the suppressed warning.
        if (trackingEvents instanceof List && !((List<?>) trackingEvents).isEmpty()) {
            mTracker.track((List<TrackingEvent>) trackingEvents);
        }
    }
}

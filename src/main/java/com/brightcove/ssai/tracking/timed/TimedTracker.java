/*
 * Connects the playhead ticker to the remote tracking datasource. On every tick it asks each
 * trigger, in list order, for the events crossed between the previous and current tick. It passes
 * each non-empty result to track, which hands it to the datasource with a callback. A
 * tracking-config listener sets a flag that gates only the datasource call, so while timed events
 * are disabled the triggers still run and emit their beacons through the event emitter.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.util.Objects;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.exception.TrackingException;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.TickerObserver;
import com.brightcove.ssai.tracking.Tracker;
import com.brightcove.ssai.tracking.TrackerDatasource;
import com.brightcove.ssai.tracking.TrackingConfig;
import com.brightcove.ssai.tracking.TrackingConfigListener;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

public class TimedTracker implements Tracker, TickerObserver, TrackingConfigListener {

    private static final String TAG = TimedTracker.class.getSimpleName();

    private final TrackerDatasource mRemoteTrackerDatasource;
    private final Timeline mTimeline;
    /**
     * The list reference passed in is stored as is, so the order chosen by the caller, such as
     * Triggers.create, is the order the triggers run within a tick.
     */
    private final List<TimedTrackingTrigger> mTimedTrackingTriggers;
    /**
     * The flag starts true, so timed events are sent until a config turns them off.
     */
    private boolean mTimedEventsEnabled;

    private TimedTracker(@NonNull Timeline timeline, @NonNull TrackerDatasource trackerDatasource, @NonNull List<TimedTrackingTrigger> timedTrackingTriggers) {
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        Objects.requireNonNull(trackerDatasource, "TrackerDatasource cannot be null");
        Objects.requireNonNull(timedTrackingTriggers, "TimedTrackingTrigger cannot be null");
        this.mTimeline = timeline;
        this.mRemoteTrackerDatasource = trackerDatasource;
        this.mTimedTrackingTriggers = timedTrackingTriggers;
        this.mTimedEventsEnabled = true;
    }

    public static TimedTracker create(@NonNull Timeline timeline, @NonNull TrackerDatasource trackerDatasource, @NonNull List<TimedTrackingTrigger> timedTrackingTriggers) {
        return new TimedTracker(timeline, trackerDatasource, timedTrackingTriggers);
    }

    @Override
    @NonNull
    public Timeline getTimeline() {
        return mTimeline;
    }

    private void updateTimingTrackingEvents(long previousPeriodicTick, long currentPeriodicTick) {
        for (TimedTrackingTrigger trigger : mTimedTrackingTriggers) {
            List<TrackingEvent> trackingEvents = trigger.getTriggeredTrackingEvent(mTimeline, previousPeriodicTick, currentPeriodicTick);
            // Each trigger's result is sent on its own, so one tick can call the datasource
            // several times, for example once for an ad's completion and again for the next ad's
            // impression.
            if (!trackingEvents.isEmpty() && mTimedEventsEnabled) {
                track(trackingEvents);
            }
        }
    }

    @Override
    public void onTick(long previousPeriodicTick, long currentPeriodicTick) {
        updateTimingTrackingEvents(previousPeriodicTick, currentPeriodicTick);
    }

    @Override
    public void onTrackingConfigChanged(@NonNull TrackingConfig config) {
        this.mTimedEventsEnabled = config.isTimedTrackingEventsEnabled();
    }

    @Override
    public void track(@NonNull List<TrackingEvent> trackingEvents) {
        Objects.requireNonNull(trackingEvents, "TrackingEvents cannot be null");

        mRemoteTrackerDatasource.track(trackingEvents, new SSAICallback<List<TrackingEvent>>() {
            @Override
            public void onSuccess(List<TrackingEvent> result) {
            }

            @Override
            public void onError(Throwable error) {
                if (error instanceof TrackingException) {
                    java.util.Objects.toString(((TrackingException) error).getFailedTrackingEvents());
                }
            }
        });
    }
}

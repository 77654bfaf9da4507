/*
 * Sends a batch of tracking events and reports successes and failures through the given callback.
 */
package com.brightcove.ssai.tracking;

import androidx.annotation.NonNull;

import com.brightcove.ssai.data.source.SSAICallback;

import java.util.List;

public interface TrackerDatasource {
    void track(@NonNull List<TrackingEvent> trackingEvents, @NonNull SSAICallback<List<TrackingEvent>> callback);
}

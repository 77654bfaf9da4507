/*
 * Sends tracking events as HTTP GET requests on an AsyncTask and reports the outcome through a
 * callback. track copies the list into an array for the task. The background step requests each
 * URI in turn and sorts events into successes and failures, and the post-execute step turns those
 * lists into callback calls.
 */
package com.brightcove.ssai.tracking;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.brightcove.player.network.HttpService;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.exception.TrackingException;

import java.util.ArrayList;
import java.util.List;

public class RemoteTrackerDatasource implements TrackerDatasource {
    private static final String TAG = "RemoteTrackerDatasource";

    private final HttpService mHttpService;

    public static class GetTrackingResource extends AsyncTask<TrackingEvent, Void, AsyncTaskResult<List<TrackingEvent>, TrackingException>> {
        @NonNull
        private final HttpService httpService;
        @NonNull
        private final SSAICallback<List<TrackingEvent>> callback;

        private GetTrackingResource(@NonNull HttpService httpService, @NonNull SSAICallback<List<TrackingEvent>> callback) {
            this.httpService = httpService;
            this.callback = callback;
        }

        @Override
        protected AsyncTaskResult<List<TrackingEvent>, TrackingException> doInBackground(TrackingEvent... trackingEvents) {
            // Requests run one after another; any exception marks only that event failed and the
            // loop goes on, so one bad URI does not stop the rest of the batch.
            List<TrackingEvent> failedTrackingEvents = new ArrayList<>();
            List<TrackingEvent> successfulTrackingEvents = new ArrayList<>();

            for (TrackingEvent trackingEvent : trackingEvents) {
                try {
                    httpService.doGetRequest(trackingEvent.getUri());
                    successfulTrackingEvents.add(trackingEvent);
                } catch (Exception e) {
                    failedTrackingEvents.add(trackingEvent);
                }
            }

            // An exception object is returned even when its failure list is empty, so
            // onPostExecute decides by hasFailedUris rather than by null.
            return AsyncTaskResult.create(successfulTrackingEvents, new TrackingException(failedTrackingEvents));
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<TrackingEvent>, TrackingException> result) {
            TrackingException trackingException = result.getError();
            List<TrackingEvent> successfulTrackingEvents = result.getResult();

            // For a mixed batch both callbacks fire, onError first; an empty batch fires neither.
            // AsyncTask delivers this step on the main thread.
            if (trackingException != null && trackingException.hasFailedUris()) {
                callback.onError(trackingException);
            }

            if (successfulTrackingEvents != null && !successfulTrackingEvents.isEmpty()) {
                callback.onSuccess(successfulTrackingEvents);
            }
        }
    }

    private RemoteTrackerDatasource(@NonNull HttpService httpService) {
        mHttpService = httpService;
    }

    public static TrackerDatasource create(@NonNull HttpService httpService) {
        return new RemoteTrackerDatasource(httpService);
    }

    @Override
    public void track(@NonNull List<TrackingEvent> trackingEvents, @NonNull SSAICallback<List<TrackingEvent>> callback) {
        new GetTrackingResource(mHttpService, callback).execute(trackingEvents.toArray(new TrackingEvent[0]));
    }
}

/*
 * Routes analytics callbacks to static handlers. kind selects the handler, and target carries the
 * function or Segment instance passed along. accept sends kinds 0, 1 and 4 to their own handlers
 * and any other kind to the fetch-error handler. onSuccess sends kind 2 to the app-id handler and
 * every other kind to the session handler. onReady ignores kind and passes target, cast to
 * Segment, with the Tracker value.
 */
package nz.co.obretor.ondemand.common.analytics;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.segment.analytics.Analytics;

import functions.Consumer;

import lambdas.Function1;

public final class SegmentCallbackDispatcher implements Consumer, OnSuccessListener, Analytics.Callback {

    public final int kind;
    public final Object target;

    public SegmentCallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object value) {
        switch (this.kind) {
            case 0:
                Segment.invokeInitializeLambda0(value, (Function1) this.target);
                return;
            case 1:
                Segment.invokeInitializeLambda1(value, (Function1) this.target);
                return;
            case 4:
                SegmentHelper.invokeFetchResult(value, (Function1) this.target);
                return;
            // Any kind other than 0, 1 and 4, including 2 or 3, lands here and casts target to
            // Function1.
            default:
                SegmentHelper.invokeFetchError(value, (Function1) this.target);
        }
    }

    @Override
    public void onReady(Object value) {
        Segment$initialize$3.invokeTrackerLambda0((Segment) this.target, (Tracker) value);
    }

    @Override
    public void onSuccess(Object result) {
        switch (this.kind) {
            case 2:
                Segment.invokeFirebaseAppIdLambda22(result, (Function1) this.target);
                return;
            default:
                Segment.invokeFirebaseSessionLambda23(result, (Function1) this.target);
        }
    }
}

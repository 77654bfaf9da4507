/*
 * Immutable holder for a background task's result and error; both may be set at once, as the
 * tracking task returns its successes alongside an exception listing failures.
 */
package com.brightcove.ssai.tracking;

import androidx.annotation.Nullable;

public class AsyncTaskResult<R, E> {
    private final R mResult;
    private final E mError;

    private AsyncTaskResult(@Nullable R result, @Nullable E error) {
        this.mResult = result;
        this.mError = error;
    }

    public static <RT, ET> AsyncTaskResult<RT, ET> create(@Nullable RT result, @Nullable ET error) {
        return new AsyncTaskResult<>(result, error);
    }

    @Nullable
    public E getError() {
        return mError;
    }

    @Nullable
    public R getResult() {
        return mResult;
    }
}

/*
 * Calls the observer's onEnded with the same two positions only when its isEnded check returns
 * true for them.
 */
package com.brightcove.ssai;

/** Dispatch into an end observer. */
public final class EndObserverDispatch {

    public static void dispatchEnd(
        StartEndEmitter.EndObserver endObserver,
        long originalPosition,
        long newPosition) {
        if (endObserver.isEnded(originalPosition, newPosition)) {
            endObserver.onEnded(originalPosition, newPosition);
        }
    }
}

package com.brightcove.ssai;

public final class StartObserverDispatch {

    public static void dispatchStart(
        StartEndEmitter.StartObserver startObserver,
        long originalPosition,
        long newPosition) {
        // onStarted runs only when isStarted holds for the same positions.
        if (startObserver.isStarted(originalPosition, newPosition)) {
            startObserver.onStarted(originalPosition, newPosition);
        }
    }
}

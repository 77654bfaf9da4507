/*
 * Contract for a playhead clock that is started from a position, stopped or ticked by hand, and
 * observed for progress.
 */
package com.brightcove.ssai.timeline.ticker;

import androidx.annotation.NonNull;

public interface Ticker {
    boolean isRunning();
    void registerObserver(TickerObserver observer);
    void reset();
    void start(@NonNull Position clockPosition);
    void start(long position);
    void stop();
    void tick();
    void unregisterObserver(TickerObserver observer);

    enum Position {
        TICKER, PLAYER
    }
}

package com.brightcove.ssai.timeline.ticker;

/**
 * Hears each tick of a {@link Ticker} with the previous and the current position.
 */
public interface TickerObserver {

    void onTick(long positionPreviousMs, long positionCurrentMs);
}

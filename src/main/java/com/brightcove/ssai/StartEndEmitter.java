/*
 * Base for the ad and ad break emitters. Each subclass exposes a start observer and an end
 * observer that take previous and current playhead positions, plus an isActive state telling
 * whether a start has been handled with no end yet.
 */
package com.brightcove.ssai;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

abstract class StartEndEmitter extends AbstractComponent {
    public StartEndEmitter(EventEmitter eventEmitter,
                           Class<? extends StartEndEmitter> startEndEmitterClass) {
        super(eventEmitter, startEndEmitterClass);
    }

    public abstract EndObserver getEndObserver();

    public abstract StartObserver getStartObserver();

    public abstract boolean isActive();

    /**
     * isEnded decides whether an end happened between the two positions, and onEnded reacts to it;
     * onTick receives the positions from the ticker.
     */
    public interface EndObserver extends TickerObserver {
        boolean isEnded(long positionPreviousMs, long positionCurrentMs);

        void onEnded(long positionPreviousMs, long positionCurrentMs);

        @Override
        void onTick(long positionPreviousMs, long positionCurrentMs);
    }

    /**
     * The start counterpart of EndObserver: isStarted decides, onStarted reacts.
     */
    public interface StartObserver extends TickerObserver {
        boolean isStarted(long positionPreviousMs, long positionCurrentMs);

        void onStarted(long positionPreviousMs, long positionCurrentMs);

        @Override
        void onTick(long positionPreviousMs, long positionCurrentMs);
    }
}

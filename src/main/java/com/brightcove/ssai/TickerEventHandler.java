/*
 * Keeps a Ticker in step with player events. didPlay starts it from the ticker's own position;
 * didPause, completed and seekTo stop it; didSeekTo restarts it from the requested seek position
 * or from the player's position. Two flags carry state between handlers. mIsRestore is set by a
 * stop that carries a restore key and is used up by the next didSeekTo. mShouldStopProgressEvent
 * blocks progress events from a stop until the observer from getTickerEventObserver receives a
 * tick.
 */
package com.brightcove.ssai;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

/**
 * Component used to handle stitched ticker and player interaction. This component listens to
 *     general player events and control the stitched ticker events and vice versa.
 */
@Emits(
        events = {
        }
)
@ListensFor(
        events = {
                "seekTo",
                "didSeekTo",
                "didPlay",
                "didPause",
                "completed",
                "progress"
        }
)
class TickerEventHandler extends AbstractComponent {

    // Marks that no seek position was read, so a seek to exactly -1 is handled as if no position
    // were given.
    private static final long NON_STARTED_POSITION = -1L;

    private Ticker mTicker;
    private final TickerEventObserver mTickerEventObserver;

    /** If we are restoring the ticker to the previous stitched position */
    private boolean mIsRestore;
    // Set on every stop and cleared only by TickerEventObserver.onTick; didPlay alone does not
    // clear it.
    private boolean mShouldStopProgressEvent;

    public TickerEventHandler(@NonNull EventEmitter eventEmitter, @NonNull Ticker ticker) {
        super(eventEmitter, TickerEventHandler.class);
        mTicker = ticker;
        mTickerEventObserver = new TickerEventObserver();
        addListener("didPlay", new StartTickerHandler());
        addListener("didSeekTo", new SeekTickerHandler());
        final StopTickerHandler stopTickerHandler = new StopTickerHandler();
        addListener("didPause", stopTickerHandler);
        addListener("completed", stopTickerHandler);
        addListener("seekTo", stopTickerHandler);
        addListener("progress", new ProgressHandler());
    }

    public TickerObserver getTickerEventObserver() {
        return mTickerEventObserver;
    }

    class TickerEventObserver implements TickerObserver {

        @Override
        public void onTick(long originalPosition, long newPosition) {
            mShouldStopProgressEvent = false;
        }
    }

    private class StartTickerHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            mTicker.start(Ticker.Position.TICKER);
        }
    }

    /** Start ticker to restore. */
    private class SeekTickerHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            // A restore seek ignores any seek position and resumes from the player position. It
            // then clears the flag so that later seeks read their own positions.
            if (mIsRestore) {
                mTicker.start(Ticker.Position.PLAYER);
                mIsRestore = false;
            } else {
                event.getProperties();

                long ticker = NON_STARTED_POSITION;
                // A seek position is read when seekPositionLong or seekPosition is present;
                // otherwise the ticker restarts from the player position.
                if (event.properties.containsKey("seekPositionLong")
                        || event.properties.containsKey("seekPosition")) {
                    // seekPositionLong wins when both keys are present. Example: properties
                    // holding only seekPosition 5000 start the ticker at 5000, and properties with
                    // neither key start it from the player position.
                    if (event.properties.containsKey("seekPositionLong")) {
                        ticker = event.getLongProperty("seekPositionLong");
                    } else {
                        ticker = event.getIntegerProperty("seekPosition");
                    }
                }
                if (ticker != NON_STARTED_POSITION) {
                    mTicker.start(ticker);
                } else {
                    mTicker.start(Ticker.Position.PLAYER);
                }
            }
        }
    }

    private class StopTickerHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            mTicker.stop();
            mShouldStopProgressEvent = true;
            // Recomputed on every stop, so only the stop just before a didSeekTo decides whether
            // that seek restores.
            mIsRestore =
                    event.properties.containsKey("restoreSeekPositionLong") ||
                            event.properties.containsKey("restoreSeekPosition");
        }
    }

    /**
     * Handles progress event. And stopPropogation until ticker starts.
     */
    private class ProgressHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            // While the ticker is stopped, progress events are halted and their default action is
            // prevented, until the next tick clears the flag.
            if (mShouldStopProgressEvent) {
                event.stopPropagation();
                event.preventDefault();
            }
        }
    }

}

package com.brightcove.ssai.seek;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.timeline.Timeline;

import java.util.HashSet;
import java.util.Set;

/**
 * The SeekManager handles the playhead positions during seeks and seek completion.
 * These events are then used to notify any corresponding {@link SeekListener} that are registered using
 * {@link #addSeekListener(SeekListener)}, so they have an opportunity to take any required actions such as keeping
 * the user interface in sync with the seek operation.
 *
 * @see SeekListener
 */
@Emits(events = {"seekTo"})
@ListensFor(events = {"seekTo", "didSeekTo"})
public class SeekManager extends AbstractComponent {

    /**
     * The seek listeners that will be notified on seek requests and seek completion.
     */
    private Set<SeekListener> mSeekListeners = new HashSet<>();

    /**
     * The SSAI timeline model.
     */
    private Timeline mTimeline;

    /**
     * Creates a SeekManager for the specified EventEmitter and Timeline instances.
     *
     * @param eventEmitter The EventEmitter for managing EventListeners.
     * @param timeline The SSAI timeline model.
     */
    public SeekManager(EventEmitter eventEmitter, Timeline timeline) {
        // A single handler serves both events, and it is registered under this component's
        // emitter.
        super(eventEmitter, SeekManager.class);
        mTimeline = timeline;
        SeekHandler listener = new SeekHandler();
        addListener("seekTo", listener);
        addListener("didSeekTo", listener);
    }

    private class SeekHandler implements EventListener {
        @Override
        public void processEvent(Event event) {
            switch (event.getType()) {
                case "seekTo":
                    // A seekTo that already carries an original seek position, for example one
                    // stamped by restoreSeek, passes through untouched, so it is never handled
                    // twice.
                    boolean seekIsRestoring =
                            event.properties.containsKey("originalSeekPosition") ||
                                    event.properties.containsKey("originalSeekPositionLong");
                    if (!seekIsRestoring) {
                        long position = -1;
                        // The Long property wins over the int one when both are present.
                        if (event.properties.containsKey("restoreSeekPositionLong")) {
                            position = event.getLongProperty("restoreSeekPositionLong");
                        } else {
                            position = event.getIntegerProperty("restoreSeekPosition");
                        }
                        // -1 means there is nothing to restore. The seek is cancelled here, with
                        // no default handling and no further propagation, and the listeners only
                        // receive the requested position, preferring seekPositionLong over
                        // seekPosition.
                        if (position == -1) {
                            event.preventDefault();
                            event.stopPropagation();
                            long requestedPosition = event.properties.containsKey("seekPositionLong") ? event.getLongProperty("seekPositionLong") : event.getIntegerProperty("seekPosition");
                            dispatchSeekStarted(SeekManager.this, requestedPosition);
                        } else {
                            // Otherwise the seek goes ahead, and the event is stamped with the
                            // relative form of the restore position.
                            dispatchRestoreSeek(SeekManager.this, event, position);
                        }
                    }
                    break;
                case "didSeekTo":
                    // Every didSeekTo notifies the listeners, whichever seekTo branch ran before
                    // it.
                    dispatchSeekEnded(SeekManager.this);
                    break;
            }
        }
    }

    /**
     * Stores the original seek position on the specified seek event.
     */
    public static void dispatchRestoreSeek(SeekManager seekManager, Event event, long position) {
        seekManager.restoreSeek(event, position);
    }

    /**
     * Notifies the SeekManager a seek operation has ended.
     */
    public static void dispatchSeekEnded(SeekManager seekManager) {
        seekManager.notifySeekEnded();
    }

    /**
     * Notifies the SeekManager of a new seek position.
     */
    public static void dispatchSeekStarted(SeekManager seekManager, long position) {
        seekManager.notifySeekStarted(position);
    }

    /**
     * Tracks the seek position of an ongoing seek and notifies the registered {@link SeekListener} about it,
     * so they can keep the user interface in sync if necessary.
     *
     * @param seekPosition Corresponds to the position where the viewer requested to start playback.
     */
    private void notifySeekStarted(long seekPosition) {
        // HashSet iteration order is unspecified, and adding or removing listeners from inside a
        // callback can throw ConcurrentModificationException.
        for (SeekListener seekListener : mSeekListeners) {
            seekListener.onSeekTo(seekPosition);
        }
    }

    /**
     * Informs the registered {@link SeekListener} about a seek completion.
     */
    private void notifySeekEnded() {
        // The same rules apply here: the order is unspecified and the set must not be modified
        // during the loop.
        for (SeekListener seekListener : mSeekListeners) {
            seekListener.onSeekEnd();
        }
    }


    /**
     * Stores the relative playhead position of the specified position as the original seek position
     * of the seek event.
     */
    private void restoreSeek(Event seekToEvent, long originalResumePosition) {
        // Inside an ad this is the offset into the ad; otherwise it is the content position. Both
        // keys get the same long value, so readers of either key agree.
        long position = mTimeline.getRelativePlayheadPosition(originalResumePosition);
        seekToEvent.properties.put("originalSeekPosition", position);
        seekToEvent.properties.put("originalSeekPositionLong", position);
    }

    /**
     * @param seekListener The {@link SeekListener} to be notified during a seek operation. The seek listener will be
     *                     notified when a seek begins and when the seek thereby ends.
     * @return True if the seek listener was not already registered. Otherwise, false.
     */
    public boolean addSeekListener(@NonNull SeekListener seekListener) {
        // Set semantics mean a listener equal to one already registered is ignored and notified
        // only once.
        return mSeekListeners.add(seekListener);
    }

    /**
     * Removes all seek listeners.
     */
    public void removeAllSeekListeners() {
        mSeekListeners.clear();
    }

    /**
     * Removes all seek listeners and all event listeners.
     */
    @Override
    public void removeListeners() {
        // Clears the event listeners and the seek listeners alike, so no callbacks arrive
        // afterwards.
        super.removeListeners();
        removeAllSeekListeners();
    }

    /**
     * @param seekListener The {@link SeekListener} that will no longer be notified of seek operations.
     * @return True if the seek listener existed and was removed. Otherwise, false.
     */
    public boolean removeSeekListener(@NonNull SeekListener seekListener) {
        return mSeekListeners.remove(seekListener);
    }
}

/*
 * Tracks whether playback is inside an SSAI ad break and emits startAdBreak and endAdBreak on the
 * event emitter as the playhead moves. Both observers receive a previous and a current playhead
 * position and ask the Timeline for the ad pod and ad break at those positions. The shared
 * mIsInAdBreak flag gates both sides: isStarted can be true only while the flag is false, and
 * onStarted sets it; isEnded can be true only while it is true, and onEnded clears it. When a
 * start lands in the first break of a pod, adBreakStarted is emitted before startAdBreak, carrying
 * the pod's details and an analytics insight.
 */
package com.brightcove.ssai;

import androidx.annotation.NonNull;

import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.analytics.SSAIAnalytics;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Emits ad break events to the internal event bus when the StartEndAdBreakEmitter observers
 * indicate it.
 */
@Emits(events = {
    "endAdBreak",
    "startAdBreak",
    "adBreakStarted"
})
@ListensFor(events = { })
class StartEndAdBreakEmitter extends StartEndEmitter {

    // Set in onStarted and cleared in onEnded. It is read through isActive by both observers, so
    // it keeps a second start from being reported before an end.
    private final AtomicBoolean mIsInAdBreak = new AtomicBoolean(false);
    private final Timeline mTimeline;
    private final StartAdBreakObserver mStartAdBreakObserver = new StartAdBreakObserver();
    private final EndAdBreakObserver mEndAdBreakObserver = new EndAdBreakObserver();
    // Read only by emitModeBegin, so it must be supplied through setAnalytics before the first
    // break of a pod can start.
    private SSAIAnalytics analytics;

    private StartEndAdBreakEmitter(@NonNull EventEmitter eventEmitter, @NonNull Timeline timeline) {
        super(eventEmitter, StartEndAdBreakEmitter.class);
        mTimeline = timeline;
    }

    // Checks both arguments for null before building, so the private constructor always receives
    // non-null values.
    public static StartEndAdBreakEmitter create(@NonNull EventEmitter eventEmitter,
                                                @NonNull Timeline timeline) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        return new StartEndAdBreakEmitter(eventEmitter, timeline);
    }

    @Override
    public EndObserver getEndObserver() {
        return mEndAdBreakObserver;
    }

    @Override
    public StartObserver getStartObserver() {
        return mStartAdBreakObserver;
    }

    @Override
    public boolean isActive() {
        return mIsInAdBreak.get();
    }

    // Returns this so the call can be chained onto create.
    public StartEndAdBreakEmitter setAnalytics(SSAIAnalytics ssaiAnalytics) {
        this.analytics = ssaiAnalytics;
        return this;
    }

    // Inner (non-static) class, so it reads the enclosing emitter's timeline, flag and analytics.
    public class StartAdBreakObserver implements StartObserver {
        @Override
        public boolean isStarted(long positionPreviousMs, long positionCurrentMs) {
            // Both checks run on every call; the first covers the playhead crossing a break's
            // start, the second covers landing anywhere inside an ad, for example after a seek
            // into the middle of a break.
            boolean starting = startingAdBreakFromBeginning(positionPreviousMs, positionCurrentMs);
            boolean starting1 = startingAdBreakFromMiddle(positionCurrentMs);
            // Java evaluates the && after the ||, so an active break suppresses both cases.
            return (starting || starting1) && !isActive();
        }

        @Override
        public void onStarted(long positionPreviousMs, long positionCurrentMs) {
            // Only the first break of a pod triggers adBreakStarted; later breaks in the same pod
            // emit only startAdBreak.
            if (isAdModeBegin(positionCurrentMs)) {
                emitModeBegin(positionCurrentMs);
            }
            getEventEmitter().emit("startAdBreak");
            mIsInAdBreak.set(true);
        }

        @Override
        public final void onTick(long positionPreviousMs, long positionCurrentMs) {
            StartObserverDispatch.dispatchStart(this, positionPreviousMs, positionCurrentMs);
        }

        /**
         * Called only after isAdModeBegin returned true for the same position, so the pod looked
         * up here is not null.
         */
        private void emitModeBegin(long positionMs) {
            AdPod adPod = mTimeline.getAdPodAt(positionMs);
            Map<String, Object> properties = new HashMap<>();
            properties.put("duration", (int) adPod.getDuration());
            properties.put("durationLong", adPod.getDuration());
            // The playhead within the pod is reported as 0, in both int and long forms, as this
            // event marks the pod's beginning.
            properties.put("playheadPosition", 0);
            properties.put("playheadPositionLong", 0L);
            properties.put("stitchedPosition", (int) adPod.getAbsoluteStartPosition());
            properties.put("adPod", adPod);
            properties.put("adInsights", analytics.getAdPodInsight("ad_mode_begin", adPod));
            getEventEmitter().emit("adBreakStarted", properties);
        }

        /**
         * Compares by reference with the first element of the pod's break list. For a pod with
         * breaks [A, B], a position inside A gives true and a position inside B gives false; a
         * missing pod or an empty list gives false.
         */
        private boolean isAdModeBegin(long positionCurrentMs) {
            boolean isAdModeBegin = false;
            AdPod adPod = mTimeline.getAdPodAt(positionCurrentMs);
            if (adPod != null) {
                AdBreak[] adBreaks = adPod.getAdBreakList().toArray(new AdBreak[0]);
                AdBreak adBreak = adPod.getAdBreakAt(positionCurrentMs);
                isAdModeBegin = adBreaks.length > 0 && adBreaks[0] == adBreak;
            }
            return isAdModeBegin;
        }

        /**
         * Only asks whether the current position is in an ad, so it is true for every tick spent
         * inside a break; isStarted relies on the flag to fire once.
         */
        private boolean startingAdBreakFromMiddle(long positionCurrentMs) {
            return mTimeline.isPlayingAd(positionCurrentMs);
        }

        private boolean startingAdBreakFromBeginning(long positionPreviousMs, long positionCurrentMs) {
            boolean starting = false;
            AdPod adPod = mTimeline.getAdPodAt(positionCurrentMs);
            if (adPod != null) {
                AdBreak adBreak = adPod.getAdBreakAt(positionCurrentMs);
                if (adBreak != null) {
                    long startedAt = adBreak.getAbsoluteStartPosition();
                    // For example, previous 9900 ms and current 10100 ms with a break starting at
                    // 10000 ms counts as a start from the beginning.
                    starting = Triggers.isValueInBetween(startedAt, positionPreviousMs,
                                                         positionCurrentMs);
                }
            }
            return starting;
        }
    }

    // Mirrors the start observer: each end check looks at the previous position, the current one,
    // or both.
    public class EndAdBreakObserver implements EndObserver {
        @Override
        public boolean isEnded(long positionPreviousMs, long positionCurrentMs) {
            boolean ending = isTransitionToContent(positionPreviousMs, positionCurrentMs);
            boolean ending1 = isTransitionToAdBreak(positionPreviousMs, positionCurrentMs);
            boolean ending2 = isEndOfLastPostRoll(positionCurrentMs);
            // Any one of the three transitions ends the break, but only while a break is active.
            return (ending || ending1 || ending2) && isActive();
        }

        /**
         * True when the break found at the current position already has its absolute end at or
         * before that position.
         */
        private boolean isEndOfLastPostRoll(long positionCurrentMs) {
            boolean ending = false;
            AdPod adPod = mTimeline.getAdPodAt(positionCurrentMs);
            if (adPod != null) {
                AdBreak adBreak = adPod.getAdBreakAt(positionCurrentMs);
                if (adBreak != null) {
                    long endedAt = adBreak.getAbsoluteEndPosition();
                    ending = positionCurrentMs >= endedAt;
                }
            }
            return ending;
        }

        /**
         * Two breaks are told apart by their absolute start positions. For example, previous
         * inside a break starting at 0 ms and current inside one starting at 15000 ms ends the
         * first break.
         */
        private boolean isTransitionToAdBreak(long positionPreviousMs, long positionCurrentMs) {
            boolean ending = false;
            AdPod adPod1 = mTimeline.getAdPodAt(positionPreviousMs);
            AdPod adPod2 = mTimeline.getAdPodAt(positionCurrentMs);
            if (adPod1 != null && adPod2 != null) {
                AdBreak adBreak1 = adPod1.getAdBreakAt(positionPreviousMs);
                AdBreak adBreak2 = adPod2.getAdBreakAt(positionCurrentMs);
                if (adBreak1 != null && adBreak2 != null
                        && adBreak1.getAbsoluteStartPosition() != adBreak2.getAbsoluteStartPosition()) {
                    ending = true;
                }
            }
            return ending;
        }


        /**
         * Uses the break at the previous position, since the current position may no longer be
         * inside any break.
         */
        private boolean isTransitionToContent(long positionPreviousMs, long positionCurrentMs) {
            boolean ending = false;
            AdPod adPod = mTimeline.getAdPodAt(positionPreviousMs);
            if (adPod != null) {
                AdBreak adBreak = adPod.getAdBreakAt(positionPreviousMs);
                if (adBreak != null) {
                    long endedAt = adBreak.getAbsoluteEndPosition();
                    // By Java precedence this reads as crossed-end || (wasAd && !isAd): either the
                    // break's end lies between the two positions, or the timeline's ad state
                    // changed from ad to content.
                    ending = Triggers.isValueInBetween(endedAt, positionPreviousMs, positionCurrentMs)
                            || mTimeline.isPlayingAd(positionPreviousMs)
                            && !mTimeline.isPlayingAd(positionCurrentMs);
                }
            }
            return ending;
        }

        /**
         * The event is emitted before the flag is cleared, so isActive is still true while
         * endAdBreak listeners run.
         */
        @Override
        public void onEnded(long positionPreviousMs, long positionCurrentMs) {
            getEventEmitter().emit("endAdBreak");
            mIsInAdBreak.set(false);
        }

        @Override
        public final void onTick(long positionPreviousMs, long positionCurrentMs) {
            EndObserverDispatch.dispatchEnd(this, positionPreviousMs, positionCurrentMs);
        }
    }
}

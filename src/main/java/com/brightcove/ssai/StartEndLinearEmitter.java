/*
 * Turns playhead ticks into linear-ad start and end events for analytics. Two inner observers read
 * the shared Timeline at the old and new positions of each tick. The start observer emits
 * adStarted and startLinear when a linear ad is entered, and the end observer emits endLinear and
 * adCompleted when one is left. A shared flag, mIsInLinear, makes them alternate, since a start
 * needs it false and an end needs it true. The skipAd listener completes the current ad at once
 * and clears the flag again on the next seekTo.
 */
package com.brightcove.ssai;

import androidx.annotation.NonNull;

import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.analytics.SSAIAnalytics;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Emits linear start/end events used to fire analytics.
 */
@Emits(
        events = {
                "adStarted",
                "adCompleted",
                "startLinear",
                "endLinear"
        }
)
@ListensFor(
        events = {
            "skipAd",
                "seekTo"
        }
)
class StartEndLinearEmitter extends StartEndEmitter {

    // Original position of the most recent end-observer tick. onAdComplete looks up the ending ad
    // here, since the new position may already lie in content or in the next ad.
    private long lastPlayheadPosition;
    private Timeline mTimeline;
    // True between a start and the completion that follows it; isActive reads it, and both
    // observers are gated on it.
    private final AtomicBoolean mIsInLinear;
    // Pod recorded at the last start. onAdComplete uses it when no pod is found at
    // lastPlayheadPosition, and every completion sets it back to null.
    private AdPod currentAdPod;
    // Set only through setAnalytics; onStarted and onAdComplete call it without a null check, so
    // it must be set before the playhead reaches a linear ad.
    private SSAIAnalytics ssaiAnalytics;

    private final StartLinearObserver mStartLinearObserver;
    private final EndLinearObserver mEndLinearObserver;

    private class StartLinearObserver implements StartEndEmitter.StartObserver {

        /**
         * Checks if linear is starting at the beginning. Capture linear start
         *     if new position is {@link Triggers#isValueInBetween
         *     inside the trigger window}.
         * @param originalPosition Original position.
         * @param newPosition New position.
         */
        @Override
        public boolean isStarted(long originalPosition, long newPosition) {
            // An ad counts as entered either when the tick crosses its start position or when the
            // playhead lands anywhere inside a linear ad, as after a seek into its middle. Both
            // checks need a linear ad at newPosition, so onStarted normally finds one.
            return !isActive() && (startingLinearFromBeginning(
                originalPosition, newPosition) || startingLinearFromMiddle(newPosition));
        }

        /**
         * Emits start events.
         * @param originalPosition Original position.
         * @param newPosition New position.
         */
        @Override
        public void onStarted(long originalPosition, long newPosition) {
            // The pod and ad are looked up again at newPosition. The flag below is set even if no
            // linear ad is found, so no further start fires until a completion clears it.
            final AdPod currentAdPod = mTimeline.getAdPodAt(newPosition);
            if (currentAdPod != null) {
                StartEndLinearEmitter.this.currentAdPod = currentAdPod;
                final Ad currentAd = currentAdPod.getAdAt(newPosition);
                if (currentAd != null && currentAd.isLinear()) {
                    /* start ad insight tasks */
                    ssaiAnalytics.startAdInsightTimerTasks(currentAdPod, currentAd);
                    // Insight timers start before the ad_begin insight is read, and onAdComplete
                    // finishes them. The one properties map is passed to both emits below,
                    // adStarted first and then startLinear.
                    final Map<String, Object> eventProperties = getAdEventProperties(currentAd);
                    final Map<String, Object> adInsights = ssaiAnalytics
                        .getAdInsight("ad_begin", currentAdPod, currentAd);
                    eventProperties.put("adInsights", adInsights);
                    // The ad's absolute start position is narrowed from long to int for this
                    // property.
                    eventProperties.put("stitchedPosition",
                        (int) currentAd.getAbsoluteStartPosition());
                    getEventEmitter().emit("adStarted", eventProperties);
                    getEventEmitter().emit("startLinear", eventProperties);
                }
            }
            mIsInLinear.set(true);
        }

        @Override
        public final void onTick(long originalPosition, long newPosition) {
            // Each tick runs the isStarted check and calls onStarted only when it passes.
            StartObserverDispatch.dispatchStart(this, originalPosition, newPosition);
        }

        private boolean startingLinearFromBeginning(long originalPosition, long newPosition) {
            final AdPod currentAdPod = mTimeline.getAdPodAt(newPosition);
            boolean startingLinearFromBeginning = false;
            if (currentAdPod != null) {
                final Ad currentAd = currentAdPod.getAdAt(newPosition);
                if (currentAd != null && currentAd.isLinear()) {
                    // Example: an ad with absolute start 10000 and a tick from 9900 to 10100
                    // counts as started here if isValueInBetween places 10000 inside that window.
                    startingLinearFromBeginning = Triggers.isValueInBetween(currentAd
                            .getAbsoluteStartPosition(), originalPosition, newPosition);
                }
            }
            return startingLinearFromBeginning;
        }

        private boolean startingLinearFromMiddle(long newPosition) {
            final AdPod currentAdPod = mTimeline.getAdPodAt(newPosition);
            boolean startingLinearFromMiddle = false;
            if (currentAdPod != null) {
                final Ad currentAd = currentAdPod.getAdAt(newPosition);
                // The timeline must also report that an ad is playing at newPosition; finding a
                // linear ad there is not enough on its own.
                startingLinearFromMiddle = mTimeline.isPlayingAd(newPosition) &&
                        currentAd != null && currentAd.isLinear();
            }
            return startingLinearFromMiddle;
        }
    }

    private class EndLinearObserver implements StartEndEmitter.EndObserver {
        /**
         * Checks if linear has ended. Checks both scenarios: transitioning to content, and current
         *     offset is {@link Triggers#isValueInBetween inside the
         *     trigger window of} the end of an ad.
         * @param originalPosition Original position.
         * @param newPosition New position.
         */
        @Override
        public boolean isEnded(long originalPosition, long newPosition) {
            // Any of the three transitions ends the ad, but only while a start is active, so one
            // ad cannot end twice without a new start in between.
            return (isTransitionToContent(originalPosition, newPosition) ||
                        isTransitionToLinear(originalPosition, newPosition) ||
                            isEndOfLastPostRoll(newPosition)) && isActive();
        }

        /**
         * Emits end events.
         * @param originalPosition Original position.
         * @param newPosition New position.
         */
        @Override
        public void onEnded(long originalPosition, long newPosition) {
            onAdComplete();
        }

        @Override
        public void onTick(long originalPosition, long newPosition) {
            // The original position is stored before the check, so onAdComplete looks up the ad
            // being left and not the one the playhead reaches.
            lastPlayheadPosition = originalPosition;
            if (isEnded(originalPosition, newPosition)) {
                onEnded(originalPosition, newPosition);
            }
        }

        private boolean isTransitionToContent(long originalPosition, long newPosition) {
            // Looks up the old position. A linear ad found there ends if its absolute end falls in
            // the tick window, or if the timeline reports an ad at the old position and none at
            // the new one.
            final AdPod adPod = mTimeline.getAdPodAt(originalPosition);
            boolean isTransitionToContent = false;
            if (adPod != null) {
                final Ad currentAd = adPod.getAdAt(originalPosition);
                isTransitionToContent = currentAd != null && currentAd
                        .isLinear() && (Triggers.isValueInBetween(currentAd
                        .getAbsoluteEndPosition(), originalPosition, newPosition) ||
                        mTimeline.isPlayingAd(originalPosition) &&
                                !mTimeline.isPlayingAd(newPosition));
            }
            return isTransitionToContent;
        }

        private boolean isTransitionToLinear(long originalPosition, long newPosition) {
            final AdPod adPod1 = mTimeline.getAdPodAt(originalPosition);
            final AdPod adPod2 = mTimeline.getAdPodAt(newPosition);
            boolean isTransitionToLinear = false;
            if (adPod1 != null && adPod2 != null) {
                final Ad currentLinearAd = adPod1.getAdAt(originalPosition);
                final Ad nextLinearAd = adPod2.getAdAt(newPosition);
                // Example: ad A spans 0 to 15000 and ad B starts at 15000. A tick from 14900 to
                // 15100 finds two linear ads with different start positions, so A ends and the
                // flag clears, which lets the start observer pick up B.
                isTransitionToLinear = currentLinearAd != null && nextLinearAd != null && currentLinearAd
                        .isLinear() && nextLinearAd.isLinear() && currentLinearAd
                        .getAbsoluteStartPosition() != nextLinearAd.getAbsoluteStartPosition();
            }
            return isTransitionToLinear;
        }

        private boolean isEndOfLastPostRoll(long newPosition) {
            final AdPod currentAdPod = mTimeline.getAdPodAt(newPosition);
            boolean isEndOfLastPostRoll = false;
            if (currentAdPod != null) {
                final Ad currentAd = currentAdPod.getAdAt(newPosition);
                if (currentAd != null && currentAd.isLinear()) {
                    // Covers an ad whose end is reached without the playhead passing it: an ad
                    // ending at 90000, with newPosition 90000 still resolving to it through
                    // getAdAt, ends here.
                    isEndOfLastPostRoll = newPosition >= currentAd.getAbsoluteEndPosition();
                }
            }
            return isEndOfLastPostRoll;
        }

        private void onAdComplete() {
            // Uses lastPlayheadPosition, so a call from handleSkipAd reports the ad seen on the
            // last end-observer tick.
            AdPod currentAdPod = mTimeline.getAdPodAt(lastPlayheadPosition);
            if (currentAdPod == null) {
               // Fall back to the last pod that was started
                currentAdPod = StartEndLinearEmitter.this.currentAdPod;
            }
            if (currentAdPod != null) {
                final Ad currentAd = currentAdPod.getAdAt(lastPlayheadPosition);
                if (currentAd != null && currentAd.isLinear()) {
                    /* stop ad insight tasks */
                    ssaiAnalytics.finishAdInsightsTimerTasks();
                    // Timers are finished before the ad_complete insight is read. Insight values
                    // are reset only after both end events are emitted, endLinear first.
                    final Map<String, Object> eventProperties = getAdEventProperties(currentAd);
                    // Mid-roll ends carry sendVideoResumed set to true; other ends leave the key
                    // out.
                    if (isMidRollAd(lastPlayheadPosition)) {
                        eventProperties.put("sendVideoResumed", Boolean.TRUE);
                    }
                    final Map<String, Object> adInsights = ssaiAnalytics
                        .getAdInsight("ad_complete", currentAdPod, currentAd);
                    eventProperties.put("adInsights", adInsights);
                    eventProperties.put("stitchedPosition",
                        (int) currentAd.getAbsoluteEndPosition());
                    getEventEmitter().emit("endLinear", eventProperties);
                    getEventEmitter().emit("adCompleted", eventProperties);
                    ssaiAnalytics.resetAdInsightValues();
                }
            }
            // The pod and flag are cleared even when no linear ad was found, so every completion
            // leaves the emitter ready for the next start.
            StartEndLinearEmitter.this.currentAdPod = null;
            mIsInLinear.set(false);
        }

        private boolean isMidRollAd(long lastPlayheadPosition) {
            final AdPod adPod = mTimeline.getAdPodAt(lastPlayheadPosition);
            if (adPod != null) {
                // Example: with content length 60000, a break starting at 30000 is mid-roll. A
                // break at 0 or at 60000 is not, because both bounds are strict.
                final AdBreak adBreak = adPod.getAdBreakAt(adPod.getAbsoluteStartPosition());
                return adBreak != null && adBreak.getAbsoluteStartPosition() > 0 && adBreak
                    .getAbsoluteStartPosition() < mTimeline.getContentLength();
            }
            return false;
        }
    }

    // Runs on skipAd. It completes the current ad at once, then registers a seekTo listener with
    // index 0 through addOnceListener, which clears the linear flag again.
    void handleSkipAd(Event event) {
        mEndLinearObserver.onAdComplete();
        addOnceListener("seekTo", new IndexedEventListener(this, 0));
    }

    void clearLinearFlag(Event event) {
        mIsInLinear.set(false);
    }

    // Private, so create is the entry point. The skipAd listener with index 1 routes skips to
    // handleSkipAd.
    private StartEndLinearEmitter(EventEmitter eventEmitter, Timeline timeline) {
        super(eventEmitter, StartEndLinearEmitter.class);
        mIsInLinear = new AtomicBoolean(false);
        mTimeline = timeline;
        mStartLinearObserver = new StartLinearObserver();
        mEndLinearObserver = new EndLinearObserver();
        addListener("skipAd", new IndexedEventListener(this, 1));

    }

    /**
     * Constructs a new linear event emitter.
     * @param eventEmitter Event emitter used to emit linear events.
     * @param timeline Timeline that contains positions of linear.
     * @return An instance of {@link StartEndLinearEmitter}.
     */
    public static StartEndLinearEmitter create(@NonNull EventEmitter eventEmitter,
                                               @NonNull Timeline timeline) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        return new StartEndLinearEmitter(eventEmitter, timeline);
    }

    @Override
    public EndObserver getEndObserver() {
        return mEndLinearObserver;
    }

    @Override
    public StartObserver getStartObserver() {
        return mStartLinearObserver;
    }

    @Override
    public boolean isActive() {
        return mIsInLinear.get();
    }

    private Map<String, Object> getAdEventProperties(Ad<?> ad) {
        // A new map is built on each call, so the keys callers add do not carry over between
        // events.
        final Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("adId", ad.getId());
        eventProperties.put("adTitle", ad.getTitle());
        eventProperties.put("vastLinear", ad.getRawCreative());
        return eventProperties;
    }

    // Returns this so it can be chained after create.
    public StartEndLinearEmitter setAnalytics(SSAIAnalytics ssaiAnalytics) {
        this.ssaiAnalytics = ssaiAnalytics;
        return this;
    }
}

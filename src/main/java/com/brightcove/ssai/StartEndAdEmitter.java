/*
 * Tracks individual ads inside SSAI ad breaks and emits startAd and endAd with the raw VAST ad,
 * plus startCompanion and endCompanion when the ad has companions. The start and end observers
 * take the previous and current playhead positions and find the ad through the Timeline and its
 * AdPod. The mIsInAd flag gates both sides as in the ad break emitter: starts are looked for only
 * while it is false, ends only while it is true. currentlyPlayingAd remembers the ad found on the
 * start side, so the end side can still name an ad when its own position lookup finds none.
 */
package com.brightcove.ssai;

import androidx.annotation.NonNull;

import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Emits ad events to the internal event bus when the StartEndAdEmitter observers
 * indicate it.
 */
@Emits(events = {
    "endAd",
    "startAd",
    "startCompanion",
    "endCompanion"
})
@ListensFor(events = { })
class StartEndAdEmitter extends StartEndEmitter {

    private final Timeline mTimeline;
    private final StartAdObserver mStartAdObserver = new StartAdObserver();
    private final EndAdObserver mEndAdObserver = new EndAdObserver();
    // Set only when onStarted found an ad and cleared in onEnded; isActive exposes it to both
    // observers.
    private final AtomicBoolean mIsInAd = new AtomicBoolean(false);
    // Written by getAd on the start side and cleared in onEnded. It is the fallback ad for endAd
    // when no ending transition is found.
    private Ad<?> currentlyPlayingAd;

    private StartEndAdEmitter(EventEmitter eventEmitter, Timeline timeline) {
        super(eventEmitter, StartEndAdEmitter.class);
        mTimeline = timeline;
    }

    // Checks both arguments for null before building, so the private constructor always receives
    // non-null values.
    public static StartEndAdEmitter create(@NonNull EventEmitter eventEmitter,
                                           @NonNull Timeline timeline) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        return new StartEndAdEmitter(eventEmitter, timeline);
    }

    @Override
    public EndObserver getEndObserver() {
        return mEndAdObserver;
    }

    @Override
    public StartObserver getStartObserver() {
        return mStartAdObserver;
    }

    @Override
    public boolean isActive() {
        return mIsInAd.get();
    }

    public class StartAdObserver implements StartObserver {

        @Override
        public boolean isStarted(long positionPreviousMs, long positionCurrentMs) {
            // The && stops early while an ad is active, so getAd, and with it the update of
            // currentlyPlayingAd, runs only between ads.
            return !isActive() && getAd(positionPreviousMs, positionCurrentMs) != null;
        }

        @Override
        public void onStarted(long positionPreviousMs, long positionCurrentMs) {
            // Runs the lookup again rather than reusing the result from isStarted. If it now
            // returns null, nothing is emitted and the flag stays false.
            Ad<?> ad = getAd(positionPreviousMs, positionCurrentMs);
            if (ad != null) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("vastAd", ad.getRawAd());
                // startAd goes out before startCompanion. The end side reverses this order, with
                // endCompanion emitted before endAd.
                getEventEmitter().emit("startAd", properties);
                if (ad.hasCompanions()) {
                    Map<String, Object> companionProperties = new HashMap<>();
                    companionProperties.put("vastCompanion", ad.getRawCompanion());
                    companionProperties.put("ssaiAd", ad);
                    getEventEmitter().emit("startCompanion", companionProperties);
                }
                mIsInAd.set(true);
            }
        }

        @Override
        public final void onTick(long positionPreviousMs, long positionCurrentMs) {
            StartObserverDispatch.dispatchStart(this, positionPreviousMs, positionCurrentMs);
        }

        /**
         * Prefers an ad whose start was crossed on this tick over one merely playing at the
         * current position. Any ad found is stored as currentlyPlayingAd as a side effect.
         */
        private Ad<?> getAd(long positionPreviousMs, long positionCurrentMs) {
            Ad<?> ad = Objects.firstNonNull(startingAdFromBeginning(positionPreviousMs, positionCurrentMs),
                                            startingAdFromMiddle(positionCurrentMs));
            if (ad != null) {
                currentlyPlayingAd = ad;
            }
            return ad;
        }

        private Ad<?> startingAdFromBeginning(long positionPreviousMs, long positionCurrentMs) {
            AdPod adPod = mTimeline.getAdPodAt(positionCurrentMs);
            if (adPod != null) {
                Ad<?> ad = adPod.getAdAt(positionCurrentMs);
                if (ad != null) {
                    long startedAt = ad.getAbsoluteStartPosition();
                    // For example, previous 29900 ms and current 30100 ms with an ad starting at
                    // 30000 ms returns that ad. If the start was not crossed, null is returned
                    // even though the ad is at the current position.
                    boolean starting = Triggers.isValueInBetween(startedAt, positionPreviousMs,
                                                                 positionCurrentMs);
                    return starting ? ad : null;
                }
            }
            return null;
        }

        /**
         * Covers landing inside an ad without crossing its start, such as after a seek. It returns
         * whatever ad the pod holds at that position, which may be null.
         */
        private Ad<?> startingAdFromMiddle(long positionCurrentMs) {
            if (mTimeline.isPlayingAd(positionCurrentMs)) {
                AdPod adPod = mTimeline.getAdPodAt(positionCurrentMs);
                if (adPod != null) {
                    return adPod.getAdAt(positionCurrentMs);
                }
            }
            return null;
        }
    }

    public class EndAdObserver implements EndObserver {
        @Override
        public boolean isEnded(long positionPreviousMs, long positionCurrentMs) {
            Ad<?> ad = getEndingAd(positionPreviousMs, positionCurrentMs);
            // An ending ad is looked up first, but the result counts only while an ad is active.
            return ad != null && isActive();
        }

        @Override
        public void onEnded(long positionPreviousMs, long positionCurrentMs) {
            // Falls back to currentlyPlayingAd when no ending ad is found at these positions. If
            // both are null, no events are sent and the flag stays set.
            Ad<?> ad = Objects.firstNonNull(getEndingAd(positionPreviousMs, positionCurrentMs),
                                            currentlyPlayingAd);
            if (ad != null) {
                if (ad.hasCompanions()) {
                    Map<String, Object> companionProperties = new HashMap<>();
                    companionProperties.put("vastCompanion", ad.getRawCompanion());
                    companionProperties.put("ssaiAd", ad);
                    getEventEmitter().emit("endCompanion", companionProperties);
                }
                Map<String, Object> properties = new HashMap<>();
                properties.put("vastAd", ad.getRawAd());
                getEventEmitter().emit("endAd", properties);
                mIsInAd.set(false);
                // Clearing it stops a finished ad from being reused as the fallback for a later
                // end.
                currentlyPlayingAd = null;
            }
        }

        @Override
        public final void onTick(long positionPreviousMs, long positionCurrentMs) {
            EndObserverDispatch.dispatchEnd(this, positionPreviousMs, positionCurrentMs);
        }

        /**
         * Tries the three end cases in a fixed order (to content, to another ad, end of last
         * post-roll). Each case returns the ad that ended, or null.
         */
        private Ad<?> getEndingAd(long positionPreviousMs, long positionCurrentMs) {
            return Objects.firstNonNull(isTransitionToContent(positionPreviousMs, positionCurrentMs),
                                        isTransitionToAd(positionPreviousMs, positionCurrentMs),
                                        isEndOfLastPostRoll(positionPreviousMs, positionCurrentMs));
        }

        /**
         * The end position is read from the ad at the current position, but the ad returned is the
         * one at the previous position. If both positions are in the same ad and the current one
         * is at or past its end, that ad is returned.
         */
        private Ad<?> isEndOfLastPostRoll(long positionPreviousMs, long positionCurrentMs) {
            AdPod adPod1 = mTimeline.getAdPodAt(positionPreviousMs);
            AdPod adPod2 = mTimeline.getAdPodAt(positionCurrentMs);
            if (adPod1 != null && adPod2 != null) {
                Ad<?> ad1 = adPod1.getAdAt(positionPreviousMs);
                Ad<?> ad2 = adPod2.getAdAt(positionCurrentMs);
                if (ad1 != null && ad2 != null) {
                    long endedAt = ad2.getAbsoluteEndPosition();
                    return positionCurrentMs >= endedAt ? ad1 : null;
                }
            }
            return null;
        }

        /**
         * Ads are told apart by absolute start position. The ad at the previous position is
         * returned as the one that ended, and the new ad is left for the start observer.
         */
        private Ad<?> isTransitionToAd(long positionPreviousMs, long positionCurrentMs) {
            AdPod adPod1 = mTimeline.getAdPodAt(positionPreviousMs);
            AdPod adPod2 = mTimeline.getAdPodAt(positionCurrentMs);
            if (adPod1 != null && adPod2 != null) {
                Ad<?> ad1 = adPod1.getAdAt(positionPreviousMs);
                Ad<?> ad2 = adPod2.getAdAt(positionCurrentMs);
                if (ad1 != null && ad2 != null
                        && ad1.getAbsoluteStartPosition() != ad2.getAbsoluteStartPosition()) {
                    return ad1;
                }
            }
            return null;
        }


        private Ad<?> isTransitionToContent(long positionPreviousMs, long positionCurrentMs) {
            AdPod adPod = mTimeline.getAdPodAt(positionPreviousMs);
            if (adPod != null) {
                Ad<?> ad = adPod.getAdAt(positionPreviousMs);
                if (ad != null) {
                    long endedAt = ad.getAbsoluteEndPosition();
                    // By Java precedence this is crossed-end || (wasAd && !isAd). For example, an
                    // ad ending at 45000 ms ends on a tick from 44900 ms to 45100 ms.
                    boolean ending = Triggers.isValueInBetween(endedAt, positionPreviousMs,
                                                               positionCurrentMs)
                            || mTimeline.isPlayingAd(positionPreviousMs)
                            && !mTimeline.isPlayingAd(positionCurrentMs);
                    return ending ? ad : null;
                }
            }
            return null;
        }
    }
}

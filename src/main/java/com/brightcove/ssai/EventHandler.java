/*
 * Bridges player playback events to SSAI listeners and ad-specific events. A single emitter
 * listener receives didPlay, didPause and completed, pulls a position or duration out of each, and
 * fans it out to every registered PlaybackListener through an internal composite listener. When
 * the timeline manager reports an ad is playing, play and pause are also re-emitted as adResumed
 * and adPaused with the ad's id and title added. As an AdPodListener it emits adBreakCompleted
 * with pod timing and an analytics insight when a pod ends, so setAnalytics must be called before
 * any pod ends.
 */
package com.brightcove.ssai;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.analytics.SSAIAnalytics;
import com.brightcove.ssai.player.PlaybackListener;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Handles player events.
 */
@Emits(events = {"adBreakStarted", "adBreakCompleted", "adPaused", "adResumed"})
@ListensFor(events = {"didPlay", "didPause", "completed"})
class EventHandler extends AbstractComponent implements AdPodListener {

    private final TimelineManager mTimelineManager;
    // Backed by a HashSet, so registering the same listener twice keeps one entry and notification
    // order is unspecified.
    private final Set<PlaybackListener> playbackListeners = new HashSet<>();

    private SSAIAnalytics analytics;

    // Composite listener: each callback is forwarded to every listener in the set at the time of
    // the call.
    private final PlaybackListener mPlaybackListener = new PlaybackListener() {
        @Override
        public void onComplete(long position) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onComplete(position);
            }
        }

        @Override
        public void onPause(long position) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onPause(position);
            }
        }

        @Override
        public void onPlay(long position) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onPlay(position);
            }
        }
    };

    // One lambda is registered for all three event types; onPlaybackEvent tells them apart by
    // type.
    private EventListener mPlaybackEventHandler = event -> onPlaybackEvent(event);

    public EventHandler(@NonNull EventEmitter eventEmitter, @NonNull TimelineManager timelineManager) {
        super(eventEmitter, EventHandler.class);
        mTimelineManager = timelineManager;
        this.addListener("didPlay", mPlaybackEventHandler);
        this.addListener("didPause", mPlaybackEventHandler);
        this.addListener("completed", mPlaybackEventHandler);
    }

    /**
     * Hands a playback event to the handler (used by {@link IndexedEventListener}).
     */
    static void forwardEvent(EventHandler eventHandler, Event event) {
        eventHandler.onPlaybackEvent(event);
    }

    private void onPlaybackEvent(Event event) {
        String eventType = event.getType();
        switch (eventType) {
            case "didPlay": {
                // Prefers the long property when the key exists and otherwise widens the int one;
                // an event carrying only playheadPosition=1500 yields 1500L.
                long position = event.properties.containsKey("playheadPositionLong") ? event.getLongProperty("playheadPositionLong") : event.getIntegerProperty("playheadPosition");
                mPlaybackListener.onPlay(position);
                // Playback listeners are notified before any adResumed event is emitted.
                emitAdResumeEvent(event);
            }
            break;

            case "didPause": {
                long position = event.properties.containsKey("playheadPositionLong") ? event.getLongProperty("playheadPositionLong") : event.getIntegerProperty("playheadPosition");
                mPlaybackListener.onPause(position);
                emitAdPauseEvent(event);
            }
            break;

            case "completed": {
                // Same long-over-int preference as the playhead, applied to the duration keys.
                long duration = event.properties.containsKey("durationLong") ? event.getLongProperty("durationLong") : event.getIntegerProperty("duration");
                mPlaybackListener.onComplete(duration);
            }
            break;

            default:
                break;
        }
    }

    /**
     * @param playbackListener Reference to a listener to be attached
     */
    public void addPlaybackListener(@NonNull PlaybackListener playbackListener) {
        playbackListeners.add(playbackListener);
    }

    /**
     * Will remove all attached player listeners.
     */
    public void removeAllPlaybackListeners() {
        playbackListeners.clear();
    }

    /**
     * @param playbackListener Reference to a listener to be removed
     */
    public void removePlaybackListener(@NonNull PlaybackListener playbackListener) {
        playbackListeners.remove(playbackListener);
    }

    @NonNull
    private Map<String, Object> copyPropertiesAndAppendAdInfo(Map<String, Object> properties) {
        // Copies the map so the incoming event's properties are left untouched.
        Map<String, Object> map = new HashMap<>(properties);
        // If no ad object is available, the copy is returned without adId or adTitle.
        Ad ad = mTimelineManager.getPlayingAd();
        if (ad != null) {
            map.put("adId", ad.getId());
            map.put("adTitle", ad.getTitle());
        }
        return map;
    }

    private void emitAdPauseEvent(@NonNull Event event) {
        // Pause and resume only produce ad events while the timeline manager reports ad playback.
        if (mTimelineManager.isPlayingAd()) {
            Map<String, Object> properties = copyPropertiesAndAppendAdInfo(event.properties);
            eventEmitter.emit("adPaused", properties);
        }
    }

    private void emitAdResumeEvent(@NonNull Event event) {
        if (mTimelineManager.isPlayingAd()) {
            Map<String, Object> properties = copyPropertiesAndAppendAdInfo(event.properties);
            eventEmitter.emit("adResumed", properties);
        }
    }

    private Map<String, Object> getAnalyticsProperties(AdPod adPod) {
        Map<String, Object> properties = new HashMap<>();
        // Both int and long forms of each value are set, matching the pairs of keys that
        // onPlaybackEvent reads; the int cast wraps for values above Integer.MAX_VALUE.
        properties.put("duration", (int) adPod.getDuration());
        properties.put("durationLong", adPod.getDuration());
        // The playhead is reported as 0 relative to the pod, while stitchedPosition carries the
        // pod's absolute start.
        properties.put("playheadPosition", 0);
        properties.put("playheadPositionLong", 0L);
        properties.put("stitchedPosition", (int) adPod.getAbsoluteStartPosition());
        properties.put("adPod", adPod);
        return properties;
    }

    @Override
    public void onAdPodStarted(AdPod adPod) {
    }

    @Override
    public void onAdPodEnded(AdPod adPod) {
        Map<String, Object> properties = getAnalyticsProperties(adPod);
        // Dereferences analytics, so setAnalytics must have been called before this runs.
        properties.put("adInsights", analytics.getAdPodInsight("ad_mode_complete", adPod));
        eventEmitter.emit("adBreakCompleted", properties);
    }

    @Override
    public void removeListeners() {
        // Detaches the emitter listeners first, then drops all registered playback listeners.
        super.removeListeners();
        removeAllPlaybackListeners();
    }

    // Returns this so the call can be chained after construction.
    public EventHandler setAnalytics(SSAIAnalytics analytics) {
        this.analytics = analytics;
        return this;
    }
}

package com.brightcove.ssai.ui;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.NumberUtil;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.TimelineManager;

@Emits(events = { "adProgress" })
@ListensFor(events = { "progress",
        "completed",
        "videoDurationChanged" })
class ProgressUIHandler extends AbstractComponent {

    @NonNull private final TimelineManager mTimelineManager;


    /**
     * Handles the {@code progress} event to calculate the current playhead position and
     * current duration for the ad or content.
     */
    public class ProgressEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            // Reads the long key when present, else widens the int "playheadPosition".
            long originalPlayheadPosition = event.properties.containsKey("playheadPositionLong") ?
                    event.getLongProperty("playheadPositionLong") :
                    (long) event.getIntegerProperty("playheadPosition");

            // Get the current timeline duration (which can be content or ad) and put it in the
            // event properties.
            event.properties.put("duration",
                    NumberUtil.safeLongToInt(mTimelineManager.getCurrentRelativeDuration()));

            // Each value is written in both int and long form, so listeners reading either key see
            // the same number. The int form goes through safeLongToInt.
            event.properties.put("durationLong", mTimelineManager.getCurrentRelativeDuration());

            // Backup the original playhead position in case it's needed somewhere.
            event.properties.put("originalPlayheadPosition",
                    NumberUtil.safeLongToInt(originalPlayheadPosition));

            event.properties.put("originalPlayheadPositionLong", originalPlayheadPosition);

            // Handle the relative position in the current timeline
            event.properties.put("progressBarPlayheadPosition",
                    NumberUtil.safeLongToInt(mTimelineManager.getCurrentRelativePlayheadPosition()));

            event.properties.put("progressBarPlayheadPositionLong",
                    mTimelineManager.getCurrentRelativePlayheadPosition());

            // Runs before the ad check, so the seek bar max is adjusted during content and ads
            // alike.
            updateSeekBarMax(ProgressUIHandler.this, event);

            // Handle the particular case when an ad pod is playing
            if (mTimelineManager.isPlayingAd()) {
                // While an ad plays, this progress event goes no further and its default handling
                // is skipped. Listeners receive "adProgress" instead, carrying the same properties
                // plus ad id and title.
                event.stopPropagation();
                event.preventDefault();

                Ad currentAd = mTimelineManager.getPlayingAd();
                // A null ad gives empty strings, so both keys are always present.
                String adId = currentAd == null ? "" : currentAd.getId();
                String adTitle = currentAd != null ? currentAd.getTitle() : "";
                event.properties.put("adId", adId);
                event.properties.put("adTitle", adTitle);
                eventEmitter.emit("adProgress", event.properties);
            }
        }
    }

    /**
     * Handles the {@code completed} event to simulate the content completion.
     */
    public class CompletedEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            // Duration and playhead are both set to the content length, so the progress bar ends
            // full.
            event.properties.put("duration",
                    NumberUtil.safeLongToInt(mTimelineManager.getContentLength()));
            event.properties.put("durationLong", mTimelineManager.getContentLength());
            event.properties.put("progressBarPlayheadPosition",
                    NumberUtil.safeLongToInt(mTimelineManager.getContentLength()));

            event.properties.put("progressBarPlayheadPositionLong",
                    mTimelineManager.getContentLength());
        }
    }

    /**
     * Handles the {@code videoDurationChanged} event. If the reported duration is different from
     * {@code -1} it is overwritten with the content duration, otherwise the seek bar max value is
     * updated.
     */
    public class VideoDurationChangedEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            // Accepts either the long or the int duration key.
            long videoDuration = event.properties.containsKey("durationLong") ? event.getLongProperty("durationLong") :
                    (long)event.getIntegerProperty("duration");

            // Any known duration is replaced with the content length. Only -1 goes on to the seek
            // bar max adjustment.
            if (videoDuration != -1) {
                long contentDuration = mTimelineManager.getContentLength();
                event.properties.put("duration", NumberUtil.safeLongToInt(contentDuration));
                event.properties.put("durationLong", contentDuration);
            } else {
                updateSeekBarMax(ProgressUIHandler.this, event);
            }
        }
    }

    /**
     * Creates a new progress ui handler.
     *
     * @param timelineManager The manager responsible to provide the information about the ads.
     */
    public ProgressUIHandler(@NonNull EventEmitter eventEmitter, @NonNull TimelineManager timelineManager) {
        super(eventEmitter);
        mTimelineManager = timelineManager;
        // Listeners are registered here, and UIManager.removeListeners detaches them.
        addListener("progress", new ProgressEventHandler());
        addListener("completed", new CompletedEventHandler());
        addListener("videoDurationChanged", new VideoDurationChangedEventHandler());
    }

    /**
     * Obtains the total duration of the ads from the specified live position onward.
     *
     * @param livePosition the current video position in ms.
     * @return total duration of all ads starting from the specified live position.
     */
    private long getTotalAdsDurationFromPosition(long livePosition) {
        // Example: pods at 10000–15000 and 30000–40000 with livePosition 12000 give 3000 + 10000 =
        // 13000. Pods that end before livePosition add nothing, and a pod starting exactly at
        // livePosition is counted through the first branch.
        long adsDuration = 0;
        for (AdPod adPod : mTimelineManager.getTimeline().getAdPods()) {
            long adAbsoluteStartPosition = adPod.getAbsoluteStartPosition();
            long adAbsoluteEndPosition = adPod.getAbsoluteEndPosition();
            // If ad pod positions are within the live position.
            if (livePosition >= adAbsoluteStartPosition && livePosition <= adAbsoluteEndPosition) {
                adsDuration += adAbsoluteEndPosition - livePosition;
            } else if (livePosition <= adAbsoluteStartPosition) {
                // add duration for all included ads.
                adsDuration += adPod.getDuration();
            }
        }
        return adsDuration;
    }

    /**
     * When the event carries a non-negative minimum position and a positive maximum position,
     * the total duration of the ads from the minimum position onward is subtracted from the
     * maximum position.
     *
     * @param progressEvent progress event to update;
     */
    private void maybeUpdateSeekBarMax(Event progressEvent) {
        long maxPosition = progressEvent.properties.containsKey("maxPositionLong") ?
                progressEvent.getLongProperty("maxPositionLong") :
                (long) progressEvent.getIntegerProperty("maxPosition");

        // The minimum position is treated as the live position.
        long livePosition = progressEvent.properties.containsKey("minPositionLong") ?
                progressEvent.getLongProperty("minPositionLong") :
                (long) progressEvent.getIntegerProperty("minPosition");

        // Example: maxPosition 100000 with 13000 of ads ahead gives a seek bar max of 87000. The
        // int key receives the result through safeLongToInt, the long key receives it as a long.
        if (livePosition >= 0 && maxPosition > 0) {
            long seekBarMax = maxPosition - getTotalAdsDurationFromPosition(livePosition);
            progressEvent.properties.put("maxPosition", NumberUtil.safeLongToInt(seekBarMax));
            progressEvent.properties.put("maxPositionLong", seekBarMax);
        }
    }

    /**
     * Updates the seek bar max value for the specified event.
     *
     * @param event the event to update with the max value.
     */
    public static void updateSeekBarMax(ProgressUIHandler progressUIHandler, Event event) {
        // Static entry point used by the inner handlers to reach the private method.
        progressUIHandler.maybeUpdateSeekBarMax(event);
    }

    public static TimelineManager getTimelineManager(ProgressUIHandler progressUIHandler) {
        return progressUIHandler.mTimelineManager;
    }

}

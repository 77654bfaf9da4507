/*
 * Sets up the SSAI UI pieces for a video view. A ProgressUIHandler listens on the view's emitter,
 * and an AdOverlayHandler is given the view and the timeline. Ad pod start and end callbacks and
 * overlay config changes are forwarded to the overlay handler. addAdMarkers emits setMarkers with
 * ad start times, and removeListeners detaches this component and both handlers.
 */
package com.brightcove.ssai.ui;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Emits(events = { "setMarkers" })
public class UIManager extends AbstractComponent implements AdPodListener, AdOverlayConfigListener {

    private final ProgressUIHandler mProgressUIHandler;
    private final AdOverlayHandler mAdOverlayHandler;

    /**
     * Creates a new ui manager.
     *
     * @param videoView       The SDK video view.
     * @param timelineManager The manager responsible to provide the information about the ads.
     */
    public UIManager(@NonNull BaseVideoView videoView, @NonNull TimelineManager timelineManager) {
        super(videoView.getEventEmitter());
        // The progress handler registers its own listeners in its constructor, so creating it here
        // is enough to start rewriting progress events.
        mProgressUIHandler = new ProgressUIHandler(videoView.getEventEmitter(), timelineManager);
        mAdOverlayHandler = new AdOverlayHandler(videoView, timelineManager.getTimeline());
    }

    /**
     * Adds the ad markers to the current seek bar.
     *
     * @param startTimes The list with the ad start times.
     */
    public void addAdMarkers(List<Long> startTimes) {
        ArrayList<Integer> markerList = new ArrayList<>();
        for (long startTime : startTimes) {
            // Each start time is narrowed with an int cast, because the marker list holds Integer
            // values.
            markerList.add((int) startTime);
        }

        Map<String, Object> properties = new HashMap<>();
        properties.put("markerList", markerList);
        eventEmitter.emit("setMarkers", properties);
    }

    @Override
    public void onAdOverlayConfigChanged(@NonNull AdOverlayConfig config) {
        mAdOverlayHandler.onAdOverlayConfigChanged(config);
    }

    @Override
    public void onAdPodEnded(AdPod adPod) {
        mAdOverlayHandler.onAdPodEnded(adPod);
    }

    @Override
    public void onAdPodStarted(AdPod adPod) {
        mAdOverlayHandler.onAdPodStarted(adPod);
    }

    @Override
    public void removeListeners() {
        // Also detaches both child handlers, since each one registered its own listeners on the
        // emitter.
        super.removeListeners();
        mProgressUIHandler.removeListeners();
        mAdOverlayHandler.removeListeners();
    }
}

package com.brightcove.ssai.live;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineFactory;
import com.brightcove.ssai.tracking.TrackingConfigListener;
import com.brightcove.ssai.ui.AdOverlayConfigListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs server-side ads of a live stream: the timeline is dynamic, the ad pods arrive as VMAP
 * documents in the stream's ID3 frames, and each progress event moves the playable window.
 * The timeline is handed to the callback once the orchestrator is set up.
 */
@Emits(events = {})
@ListensFor(events = {"didSetSource", "progress"})
public class LiveVideoOrchestrator extends AbstractComponent {

    @NonNull
    private final BaseVideoView mBaseVideoView;
    @NonNull
    private final Timeline mTimeline;
    @NonNull
    private final ID3AdMetadataProcessor mID3AdMetadataProcessor;
    private final List<AdOverlayConfigListener> mAdOverlayConfigListeners = new ArrayList<>();
    private final List<TrackingConfigListener> mTrackingConfigListeners = new ArrayList<>();

    public LiveVideoOrchestrator(@NonNull BaseVideoView baseVideoView, @NonNull Video video,
                                 @NonNull SSAICallback<Pair<SSAIWrapper, Timeline>> callback)
            throws Exception {
        super(baseVideoView.getEventEmitter(), LiveVideoOrchestrator.class);
        mBaseVideoView = baseVideoView;
        final SSAIWrapper ssaiWrapper = SSAIWrapper.createWithDynamicTimeline(video);
        mTimeline = TimelineFactory.create(ssaiWrapper);
        mID3AdMetadataProcessor = new ID3AdMetadataProcessor(new TimedAdPodMapper(mTimeline),
                mTimeline::notifyTimedAdPodFound,
                config -> {
                    for (AdOverlayConfigListener listener : new ArrayList<>(mAdOverlayConfigListeners)) {
                        listener.onAdOverlayConfigChanged(config);
                    }
                },
                config -> {
                    for (TrackingConfigListener listener : new ArrayList<>(mTrackingConfigListeners)) {
                        listener.onTrackingConfigChanged(config);
                    }
                });
        addListener("progress", new LiveVideoEventListener(this, 0));
        addListener("didSetSource", new LiveVideoEventListener(this, 1));
        // Posted, so the caller holds this orchestrator before the callback adds its listeners.
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(Pair.create(ssaiWrapper, mTimeline)));
    }

    /**
     * A progress event moves the playable window to its min and max positions, or else to the
     * span from 0 to the playhead.
     */
    public static void onProgress(LiveVideoOrchestrator orchestrator, Event event) {
        long inPoint = event.properties.containsKey("minPositionLong")
                ? event.getLongProperty("minPositionLong") : 0L;
        long outPoint = event.properties.containsKey("maxPositionLong")
                ? event.getLongProperty("maxPositionLong") : event.getLongProperty("playheadPositionLong");
        orchestrator.mTimeline.updatePlayableWindow(inPoint, outPoint);
    }

    /**
     * A new source of the stream gets the ID3 frame processor on the video display.
     */
    public static void onDidSetSource(LiveVideoOrchestrator orchestrator, Event event) {
        orchestrator.mBaseVideoView.getVideoDisplay()
                .setTextInformationFrameListener(orchestrator.mID3AdMetadataProcessor);
    }

    public void addAdOverlayConfigListener(@NonNull AdOverlayConfigListener listener) {
        mAdOverlayConfigListeners.add(listener);
    }

    public void addTrackingConfigListener(@NonNull TrackingConfigListener listener) {
        mTrackingConfigListeners.add(listener);
    }

    public void removeAllAdOverlayConfigListeners() {
        mAdOverlayConfigListeners.clear();
    }

    public void removeAllTrackingConfigListeners() {
        mTrackingConfigListeners.clear();
    }
}

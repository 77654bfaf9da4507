package com.brightcove.ssai;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.metadata.TextInformationFrameListener;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;
import com.brightcove.player.network.HttpService;
import com.brightcove.player.util.Convert;
import com.brightcove.player.util.VideoUtil;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.analytics.SSAIAnalytics;
import com.brightcove.ssai.controller.SSAISourceSelector;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.live.LiveVideoOrchestrator;
import com.brightcove.ssai.seek.SeekManager;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineManager;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerFactory;
import com.brightcove.ssai.tracking.RemoteTrackerDatasource;
import com.brightcove.ssai.tracking.timed.TimedTracker;
import com.brightcove.ssai.tracking.timed.Triggers;
import com.brightcove.ssai.tracking.ui.UiTimedTracker;
import com.brightcove.ssai.ui.AdOverlayConfig;
import com.brightcove.ssai.ui.CompanionAdHandler;
import com.brightcove.ssai.ui.UIManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Component that handles server-side ad insertion for a {@link BaseVideoView}.
 */
@Emits(events = {"adDataReady", "adError", "error", "registerPlugin"})
@ListensFor(events = {"didSelectSource", "didSetSource", "startAdBreak"})
public class SSAIComponent extends AbstractComponent {

    private static final String TAG = "SSAIComponent";

    private static final String SSAI_PLUGIN_KEY = "ssai";

    @NonNull
    private final EventEmitter mEventEmitter;

    @NonNull
    private final CompanionAdHandler mCompanionAdHandler;

    @NonNull
    private final Ticker mTicker;

    @Nullable
    private TimelineManager mTimelineManager;

    @Nullable
    private UIManager mUIManager;

    @Nullable
    private StartEndAdBreakEmitter mStartEndAdBreakEmitter;

    @Nullable
    private StartEndAdEmitter mStartEndAdEmitter;

    @Nullable
    private StartEndLinearEmitter mStartEndLinearEmitter;

    @NonNull
    private final HttpService mHttpService;

    @Nullable
    private UiTimedTracker<TimedTracker> mUiTimedTracker;

    @NonNull
    private final TickerEventHandler mTickerEventHandler;

    @Nullable
    private EventHandler mEventHandler;

    @Nullable
    private SeekManager mSeekManager;

    @NonNull
    private final SSAIVideoProcessor mSSAIVideoProcessor;

    @NonNull
    private final SSAISourceSelector mSSAISourceSelector;

    @NonNull
    private final BaseVideoView mBaseVideoView;

    @Nullable
    private LiveVideoOrchestrator mLiveVideoOrchestrator;

    private SSAIAnalytics analytics;


    /**
     * Sets up the timeline, UI, emitters, trackers and seek handling once the ad data and the
     * timeline are available, then emits the ad data.
     */
    private final SSAICallback<Pair<SSAIWrapper, Timeline>> ssaiProxyCallback = new SSAICallback<Pair<SSAIWrapper, Timeline>>() {
        @Override
        public void onSuccess(Pair<SSAIWrapper, Timeline> ssaiWrapperTimelinePair) {

            final SSAIWrapper ssaiWrapper = ssaiWrapperTimelinePair.first;
            final Timeline timeline = ssaiWrapperTimelinePair.second;

            // A Timeline is static for an on-demand stream and dynamic for a live one
            boolean isVodStream = ssaiWrapper.getTimelineType() == Timeline.Type.STATIC;

            // The timeline manager must exist before the UI manager and event handler, which are
            // both built from it.
            mTimelineManager = new TimelineManager(mBaseVideoView, timeline);
            mUIManager = new UIManager(mBaseVideoView, mTimelineManager);
            analytics.setTotalTimelineLength(timeline.getTotalLength());
            analytics.setAdView(mBaseVideoView);
            mEventHandler = new EventHandler(eventEmitter, mTimelineManager)
                    .setAnalytics(analytics);
            mStartEndAdBreakEmitter = StartEndAdBreakEmitter.create(mEventEmitter, timeline)
                    .setAnalytics(analytics);
            mStartEndAdEmitter      = StartEndAdEmitter.create(mEventEmitter, timeline);
            mStartEndLinearEmitter  = StartEndLinearEmitter.create(mEventEmitter, timeline)
                    .setAnalytics(analytics);
            TimedTracker timedTracker =  TimedTracker.create(timeline,
                    RemoteTrackerDatasource.create(mHttpService), Triggers.create(mEventEmitter));
            mUiTimedTracker = UiTimedTracker.create(eventEmitter, timedTracker);

            // Start observers go from outermost to innermost (break, ad, linear), and end
            // observers go in reverse. If the ticker notifies in registration order, each ad's
            // events then nest inside its break's events.
            mTicker.registerObserver(mStartEndAdBreakEmitter.getStartObserver());
            mTicker.registerObserver(mStartEndAdEmitter.getStartObserver());
            mTicker.registerObserver(mStartEndLinearEmitter.getStartObserver());
            // The timed tracker sits between the start and end observers, so tracking can fire
            // after a linear ad has started and before it has ended.
            mTicker.registerObserver(mUiTimedTracker.getTimedTracker());
            mTicker.registerObserver(mStartEndLinearEmitter.getEndObserver());
            mTicker.registerObserver(mStartEndAdEmitter.getEndObserver());
            mTicker.registerObserver(mStartEndAdBreakEmitter.getEndObserver());

            // For live streams, overlay and tracking settings come from the orchestrator.
            // Otherwise all three overlay counters are enabled.
            if (mLiveVideoOrchestrator != null) {
                mLiveVideoOrchestrator.addAdOverlayConfigListener(mUIManager);
                mLiveVideoOrchestrator.addTrackingConfigListener(timedTracker);
            }
            else {
                // Handle the non-live scenario by automatically showing the AdOverlay
                mUIManager.onAdOverlayConfigChanged(new AdOverlayConfig.Builder()
                        .setRemainingAdBreakDurationEnabled(true)
                        .setNumberOfRemainingAdsEnabled(true)
                        .setRemainingAdDurationEnabled(true)
                        .build());
            }

            // Seeks are passed to the timeline manager through its seek listener.
            mSeekManager = new SeekManager(mEventEmitter, timeline);
            mSeekManager.addSeekListener(mTimelineManager.getSeekListener());

            mTimelineManager.addAdPodListener(mUIManager);
            mTimelineManager.addAdPodListener(mEventHandler);
            mEventHandler.addPlaybackListener(mTimelineManager);
            mTicker.registerObserver(mTimelineManager);

            if (isVodStream) {
                // Restore the original SourceSelector once the source has been selected
                final SourceSelector originalSourceSelector = mBaseVideoView
                        .getSourceController().getSourceSelector();

                // This fires once and then hands source selection back to the original selector
                // for later videos.
                addOnceListener("didSelectSource", (e) -> {
                    mBaseVideoView.getSourceController()
                            .setSourceSelector(originalSourceSelector);
                });
            }

            // The new SourceSelector should be placed after all the listeners
            // so that our SourceSelector can be the last one to elect which source to use.
            if (isVodStream) {
                mBaseVideoView.getSourceController().setSourceSelector(mSSAISourceSelector);
            }

            // Emit the AdDataReady even after everything has been set up and configured.
            Map<String, Object> adDataReady = new HashMap<>();
            adDataReady.put("vmapResponse", ssaiWrapper.getVMAP());
            adDataReady.put("vmapTimeline", timeline);
            // adDataReady is sent before the video is added, so listeners already have the VMAP
            // and the timeline when the source is set.
            eventEmitter.emitNow("adDataReady", adDataReady);

            mBaseVideoView.add(ssaiWrapper.getVideo());

            mUIManager.addAdMarkers(timeline.getAdMarkerPositions());
        }

        @Override
        public void onError(Throwable error) {
            // The message may be null if the throwable has none.
            emitErrorEvent(error.getMessage(), error);
        }
    };

    public SSAIComponent(@NonNull Context context,
                         @NonNull BaseVideoView baseVideoView) {
        super(baseVideoView.getEventEmitter(), SSAIComponent.class);
        mBaseVideoView = baseVideoView;

        analytics = new SSAIAnalytics(getEventEmitter());
        mHttpService = new HttpService();
        // The ticker must exist before the TickerEventHandler that observes it.
        mTicker = TickerFactory.createTicker(baseVideoView);
        mTickerEventHandler = new TickerEventHandler(eventEmitter, mTicker);
        mEventEmitter = baseVideoView.getEventEmitter();
        mSSAISourceSelector = new SSAISourceSelector();
        mSSAIVideoProcessor = new SSAIVideoProcessor();
        mCompanionAdHandler = new CompanionAdHandler(context, eventEmitter);

        // Both constructors subscribe the completed handler.
        mEventEmitter.on("completed", new OnCompleteEventHandler());
        registerPlugin();
        // init runs last, after all final fields are assigned.
        init();
    }

    /**
     * Initialize an SSAI component with timeout and retry values for its HTTP requests.
     *
     * @param context         The context from an {@link android.app.Activity}.
     * @param baseVideoView   The view for the video
     * @param socketTimeout   The Socket timeout in milliseconds to perform HTTP requests
     * @param maxRetries      The maximum number of times that an HTTP request will be retried
     */
    public SSAIComponent(@NonNull Context context,
                         @NonNull BaseVideoView baseVideoView,
                         int socketTimeout,
                         int maxRetries) {
        super(baseVideoView.getEventEmitter(), SSAIComponent.class);
        mBaseVideoView = baseVideoView;

        analytics = new SSAIAnalytics(getEventEmitter());
        mHttpService = new HttpService(socketTimeout, maxRetries);
        mTicker = TickerFactory.createTicker(baseVideoView);
        mTickerEventHandler = new TickerEventHandler(eventEmitter, mTicker);
        mEventEmitter = baseVideoView.getEventEmitter();
        mSSAISourceSelector = new SSAISourceSelector();
        mSSAIVideoProcessor = new SSAIVideoProcessor(socketTimeout, maxRetries);
        mCompanionAdHandler = new CompanionAdHandler(context, eventEmitter);
        mEventEmitter.on("completed", new OnCompleteEventHandler());
        registerPlugin();
        init();
    }

    /**
     * Handles the completed event by firing the complete tracking events of the current ad and
     * ending the emitters that are still active.
     */
    public final class OnCompleteEventHandler implements EventListener {

        @Override
        public void processEvent(Event e) {
            // The playhead is read from the event's playheadPositionLong property.
            long playheadPositionMs = Convert.toLong(e.properties.get("playheadPositionLong"));

            handleTrackingEvents(playheadPositionMs);

            handleEndObservers(playheadPositionMs);
        }

        private void handleTrackingEvents(long playheadPositionMs) {
            if (mUiTimedTracker == null) {
                return;
            }
            TimedTracker timedTracker = mUiTimedTracker.getTimedTracker();
            if (timedTracker == null) {
                return;
            }
            TimelineBlock block = timedTracker.getTimeline().getTimelineBlockAt(playheadPositionMs);

            // Fires COMPLETE only if playback ended inside a pod before the pod's end. For
            // example, with a pod ending at 30000 ms and a playhead of 29500 ms, the ad at 29500
            // ms gets its linear COMPLETE trackers.
            if (block != null && block.getAdPod().getAbsoluteEndPosition() > playheadPositionMs) {
                Ad ad = block.getAdPod().getAdAt(playheadPositionMs);
                if (ad != null) {

                    List endTrackers =
                            ad.getCreativeTrackingEvents(TrackingType.COMPLETE, Ad.Type.LINEAR);
                    Triggers.emitTrackingEvent(mEventEmitter, endTrackers, ad, TrackingType.COMPLETE);
                }
            }
        }

        private void handleEndObservers(long playheadPositionMs) {
            // While the ticker runs, its own end observers close the emitters. Only a stopped
            // ticker can leave an emitter active.
            if (mTicker.isRunning()) {
                // Nothing to end while the ticker is running.
                return;
            }
            // Fields are null before ad data arrives or after reset, so each entry is checked
            // below.
            StartEndEmitter[] emitters = new StartEndEmitter[]{
                    mStartEndLinearEmitter,
                    mStartEndAdEmitter,
                    mStartEndAdBreakEmitter
            };

            // Only act on emitters if they're active.
            for (StartEndEmitter emitter : emitters) {
                if (emitter != null && emitter.isActive()) {
                    // The playhead is passed as both positions because no later tick will arrive.
                    emitter.getEndObserver().onEnded(playheadPositionMs, playheadPositionMs);
                }
            }
        }
    }

    /**
     * Requests ad data for the given URL, or falls back to {@link #processVideo(String, String)}
     * if it cannot be parsed as a URI.
     *
     * @param url the URL of the ad data
     */
    public void processVideo(@NonNull String url) {
        try {
            // reset runs before parsing, so the previous session is torn down even if the URL is
            // rejected.
            reset();
            URI uri = URI.create(url);
            if (uri != null) {
                mSSAIVideoProcessor.requestAdData(new URI(url), ssaiProxyCallback);
            }
            else {
                processVideo(url, null);
            }
        } catch (URISyntaxException e) {
            emitErrorEvent(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            // URI.create throws IllegalArgumentException for strings that don't parse. Such a
            // string is then used as the rendition URL with no determination URL.
            processVideo(url, null);
        }
    }

    /**
     * Requests ad data for the given URLs.
     *
     * @param createRenditionUrl the first URL passed to the video processor
     * @param createDeterminationUrl the second URL passed to the video processor; can be null
     */
    public void processVideo(@NonNull String createRenditionUrl, @Nullable String createDeterminationUrl) {
        reset();
        mSSAIVideoProcessor.requestAdData(createRenditionUrl, createDeterminationUrl, ssaiProxyCallback);
    }

    /**
     * Processes a Video: refreshes it from the catalog if its manifest is no longer valid, and
     * otherwise requests its ad data, live or on demand.
     */
    public void processVideo(@NonNull Video video) {

        // This is checked despite @NonNull, and reported as an error event rather than thrown.
        if (video == null) {
            String message = "The Video object is null";
            emitErrorEvent(message, new NullPointerException(message));
            return;
        }

        // reset runs before a refresh too. The refresh callback re-enters this method, which
        // resets again.
        reset();

        if (!VideoUtil.isManifestTtlValid(video)) {
            attemptToRefreshVideo(video);
            return;
        }

        if (SSAILiveDetector.isLive(video)) {
            // Report failures as error events instead of throwing.
            try {
                analytics.setIsLive(true);
                // The orchestrator receives the same callback that builds the timeline.
                // Construction failures become error events.
                mLiveVideoOrchestrator = new LiveVideoOrchestrator(mBaseVideoView, video, ssaiProxyCallback);
            } catch (Exception ex) {
                emitErrorEvent(ex.getMessage(), ex);
            }
        }
        else {
            analytics.setIsLive(false);
            mSSAIVideoProcessor.requestAdData(video, mSSAISourceSelector, ssaiProxyCallback);
        }
    }

    /**
     * Sets the ad nonce used by the video processor.
     *
     * @param nonce the nonce value (can be null)
     */
    public void setNonce(String nonce) {
        mSSAIVideoProcessor.setNonce(nonce);
    }

    /**
     * Updates the ad targeting key values used by the video processor.
     *
     * @param values ad targeting key values
     */
    public void updateAdTargetingValues(@NonNull Map<String, String> values) {
        mSSAIVideoProcessor.updateAdTargetingValues(Objects.requireNonNull(values));
    }

    /**
     * Adds a container view to be populated with companion ads.
     *
     * Note: containers are not cleared when a new video is processed; call
     * {@link #clearCompanionContainers()} to remove them.
     *
     * @param container A container that may be populated with a companion ad
     */
    public void addCompanionContainer(ViewGroup container) {
        mCompanionAdHandler.addCompanionContainer(container);
    }

    /**
     * Clears all containers for companion ads added by {@link SSAIComponent#addCompanionContainer(ViewGroup)}.
     */
    public void clearCompanionContainers() {
        mCompanionAdHandler.clearCompanionContainers();
    }

    private void registerPlugin() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("pluginName", SSAI_PLUGIN_KEY);
        eventEmitter.emit("registerPlugin", properties);
    }

    private void attemptToRefreshVideo(final Video video) {
        VideoListener callback = new VideoListener() {
            @Override
            public void onVideo(Video brightcoveVideo) {
                // The fetched video's sources are copied into the original Video in place, so its
                // id, reference id and other properties are kept.
                Map<String, Object> originalVideoProperties = video.getProperties();

                // Update playback properties
                originalVideoProperties.put("manifestTimestamp", System.currentTimeMillis());

                // Replace the sources with the ones of the fetched video
                video.getSourceCollections().clear();
                video.getSourceCollections().putAll(brightcoveVideo.getSourceCollections());

                if (originalVideoProperties.containsKey("preferredDeliveryType")) {
                    // This cast requires the stored value to be a DeliveryType.
                    DeliveryType deliveryType = (DeliveryType)originalVideoProperties.get("preferredDeliveryType");
                    VideoUtil.filterSourcesOnDeliveryType(video, deliveryType);
                }

                // Process the video with its refreshed sources
                SSAIComponent.this.processVideo(video);
            }
        };

        Catalog catalog = Catalog.getInstance();
        HttpRequestConfig requestConfig = HttpRequestConfig.getInstance();

        // This path emits the error directly, so no adError is sent even while an ad is playing.
        if (catalog == null) {
            String errorMessage = "Catalog object is null. A non-null Catalog object is required.";
            Map<String, Object> properties = new HashMap<>();
            properties.put("errorMessage", errorMessage);

            // Also include an errorExtra property in the error event if the HttpRequestConfig is empty.
            if (requestConfig.equals(HttpRequestConfig.empty())) {
                properties.put("errorExtra", "HttpRequestConfig object is empty.");
            }

            eventEmitter.emit("error", properties);
            return;
        }

        // Find the video in the catalog to get updated sources
        if (!TextUtils.isEmpty(video.getId())) {
            catalog.findVideoByID(video.getId(), requestConfig, callback);
        }
        else if (!TextUtils.isEmpty(video.getReferenceId())) {
            catalog.findVideoByReferenceID(video.getReferenceId(), requestConfig, callback);
        }
        else {
            String errorMessage = "Either a Video ID or Reference ID property is required.";
            Map<String, Object> properties = new HashMap<>();
            properties.put("errorMessage", errorMessage);
            eventEmitter.emit("error", properties);
        }
    }

    private void emitErrorEvent(String message, Throwable throwable) {
        Map<String, Object> errorEventProperties = new HashMap<>();

        errorEventProperties.put("errorMessage", message);
        errorEventProperties.put("error", throwable);

        // adError is sent only while a pod is playing and has an ad at its start. Either way, the
        // error event follows.
        if (mTimelineManager != null && mTimelineManager.getPlayingAdPod() != null) {
            final AdPod playingAdPod = mTimelineManager.getPlayingAdPod();
            // This takes the pod's first ad, which may not be the ad on screen.
            Ad ad = playingAdPod.getAdAt(playingAdPod.getAbsoluteStartPosition());
            if (ad != null) {
                errorEventProperties.put("adInsights",
                        analytics.getAdInsight("ad_error", playingAdPod, ad));
                // adError and error share the same map, so the error event also carries adInsights
                // when an ad is playing.
                eventEmitter.emit("adError", errorEventProperties);
            }
        }

        eventEmitter.emit("error", errorEventProperties);
    }

    private void init() {
        mTicker.registerObserver(mTickerEventHandler.getTickerEventObserver());
    }

    private void reset() {
        // Text information frames are turned off for each new session.
        mBaseVideoView.getVideoDisplay().setTextInformationFrameListener(TextInformationFrameListener.DISABLED);
        removeListeners();
        // removeListeners resets the ticker, so the ticker event observer is registered again
        // afterwards.
        init();
    }

    @Override
    public void removeListeners() {
        // The ticker is reset first so that no observer gets a tick while it is being torn down.
        mTicker.reset();

        if (mUiTimedTracker != null) {
            mUiTimedTracker.removeListeners();
            // Nulling each field makes later completed events and errors skip the torn-down
            // objects.
            mUiTimedTracker = null;
        }

        if (mStartEndLinearEmitter != null) {
            mStartEndLinearEmitter.removeListeners();
            mStartEndLinearEmitter = null;
        }

        if (mStartEndAdEmitter != null) {
            mStartEndAdEmitter.removeListeners();
            mStartEndAdEmitter = null;
        }

        if (mStartEndAdBreakEmitter != null) {
            mStartEndAdBreakEmitter.removeListeners();
            mStartEndAdBreakEmitter = null;
        }

        if (mTimelineManager != null) {
            mTimelineManager.reset();
            mTimelineManager = null;
        }

        if (mUIManager != null) {
            mUIManager.removeListeners();
            mUIManager = null;
        }

        if (mEventHandler != null) {
            mEventHandler.removeListeners();
            mEventHandler = null;
        }

        if (mSeekManager != null) {
            mSeekManager.removeListeners();
            mSeekManager = null;
        }

        if (mLiveVideoOrchestrator != null) {
            mLiveVideoOrchestrator.removeAllAdOverlayConfigListeners();
            mLiveVideoOrchestrator.removeAllTrackingConfigListeners();
            mLiveVideoOrchestrator.removeListeners();
            // Orchestrator listeners are removed before it is dropped, so the old UI manager and
            // tracker are no longer reached.
            mLiveVideoOrchestrator = null;
        }
    }
}

/*
 * Bridges player events to Open Measurement: once start() has registered its handlers on the video
 * view's event emitter, a "startAd" event builds an ad session and its AdEvents and MediaEvents,
 * later playback events are forwarded to them, and "endAd", a skip, or stop() finishes the
 * session. The three fields adSession, mediaEvents and adEvents are set together when a session
 * starts and cleared together when it stops. Any forwarding path that finds mediaEvents or
 * adEvents null does nothing, so events arriving before "startAd" or after a stop are dropped.
 * Registered listeners are notified of session starts and stops and of each event passed to the
 * SDK.
 */
package com.brightcove.ssai.omid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.iabparser.vast.Ad;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.event.RegisteringEventEmitter;
import com.brightcove.player.playback.MediaPlayback;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.TrackingType;
import com.iab.omid.library.brightcove.adsession.AdEvents;
import com.iab.omid.library.brightcove.adsession.AdSession;
import com.iab.omid.library.brightcove.adsession.AdSessionConfiguration;
import com.iab.omid.library.brightcove.adsession.AdSessionContext;
import com.iab.omid.library.brightcove.adsession.CreativeType;
import com.iab.omid.library.brightcove.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.brightcove.adsession.ImpressionType;
import com.iab.omid.library.brightcove.adsession.Owner;
import com.iab.omid.library.brightcove.adsession.Partner;
import com.iab.omid.library.brightcove.adsession.VerificationScriptResource;
import com.iab.omid.library.brightcove.adsession.media.InteractionType;
import com.iab.omid.library.brightcove.adsession.media.MediaEvents;
import com.iab.omid.library.brightcove.adsession.media.PlayerState;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Component that manages the lifecycle of {@link AdSession} events, as they relate to the underlying
 * {@link BaseVideoView} playback.
 */
@Emits(events = {})
@ListensFor(events = {
        "adDataReady",
        "startAd",
        "endAd",
        "sendImpression",
        "sendTrackingBeacon",
        "skipAd",
        "adPaused",
        "adResumed",
        "bufferingStarted",
        "bufferingCompleted",
        "enterFullScreen",
        "exitFullScreen",
        "volumeChange",
})
class SSAIOpenMeasurementTracker extends AbstractComponent implements OpenMeasurementTracker {

    // Held weakly, so getVideoView can return null once the view is collected; every use checks
    // for that.
    private final WeakReference<BaseVideoView> viewRef;
    // The same list object as the config's scripts; it is appended to every session's verification
    // list.
    private final List<VerificationScriptResource> validationScripts;
    // A set, so adding a listener twice registers it once; notification order is not defined.
    private final Set<Listener> listeners = new HashSet<>();
    // The application context, used for activating the SDK and reading the OM SDK script resource.
    private final Context context;
    private final String partnerVersion;
    private final String partnerName;
    private final String referenceData;
    private AdEvents adEvents;
    private MediaEvents mediaEvents;
    private AdSession adSession;
    // Loaded on first use by getOmidJs and reused for later sessions.
    private String omidJS;
    private Partner partner;

    // The component attaches to the video view's event emitter; the factory's listener, if set,
    // becomes the first registered listener.
    public SSAIOpenMeasurementTracker(@NonNull Factory factory) {
        super(factory.videoView.getEventEmitter(), SSAIOpenMeasurementTracker.class);
        this.context = factory.videoView.getContext().getApplicationContext();
        this.viewRef = new WeakReference<>(factory.videoView);
        Config config = factory.config;
        this.referenceData = config.referenceData;
        this.validationScripts = config.scripts;
        this.partnerVersion = factory.partnerVersion;
        this.partnerName = factory.partnerName;

        if (factory.listener != null) {
            listeners.add(factory.listener);
        }
    }

    // The view is registered after the session is created, so it exists before
    // startTrackingSession starts the session.
    private AdSession createAdSession(Ad ad) {
        final AdSessionConfiguration config = createAdSessionConfig();
        final AdSessionContext context = createAdSessionContext(ad);
        final AdSession adSession = AdSession.createAdSession(config, context);
        OmidUtils.registerAdView(getVideoView(), adSession);
        return adSession;
    }

    private AdSessionConfiguration createAdSessionConfig() {
        final CreativeType creativeType = getCurrentCreativeType();
        // An audio-only creative is measured as AUDIBLE, anything else as VIEWABLE.
        final ImpressionType impressionType =
                creativeType == CreativeType.AUDIO
                ? ImpressionType.AUDIBLE
                : ImpressionType.VIEWABLE;
        // Both impressions and video events are owned by native code, which is why this class
        // reports them through AdEvents and MediaEvents.
        final Owner impressionOwner = Owner.NATIVE;
        final Owner videoEventsOwner = Owner.NATIVE;
        final boolean isolateVerificationScripts = false;
        return AdSessionConfiguration.createAdSessionConfiguration(
                creativeType,
                impressionType,
                impressionOwner,
                videoEventsOwner,
                isolateVerificationScripts
        );
    }

    private AdSessionContext createAdSessionContext(Ad ad) {
        // Scripts found in the VAST ad come first, then those from the config.
        final List<VerificationScriptResource> scripts = OmidUtils.createVerificationScripts(ad);
        scripts.addAll(validationScripts);

        // The null argument is the content URL, which is not supplied.
        return AdSessionContext.createNativeAdSessionContext(
                getPartner(),
                getOmidJs(),
                scripts,
                null,
                referenceData
        );
    }

    // A missing key yields null; a value of another type fails with ClassCastException where the
    // result is assigned.
    @SuppressWarnings("unchecked")
    private static <T> T get(Map<String, Object> map, String eventProperty) {
        return (T) map.get(eventProperty);
    }

    // Without a view or playback the creative is treated as VIDEO.
    private CreativeType getCurrentCreativeType() {
        boolean isAudioOnly = false;
        MediaPlayback<?> playback = getPlayback();
        if (playback != null) {
            isAudioOnly = playback.isPlayingAudioOnly();
        }

        return isAudioOnly ? CreativeType.AUDIO : CreativeType.VIDEO;
    }

    private String getOmidJs() {
        if (omidJS == null) {
            omidJS = OmidUtils.getOmidJs(context);
        }
        return omidJS;
    }

    private Partner getPartner() {
        if (partner == null) {
            partner = Partner.createPartner(partnerName, partnerVersion);
        }
        return partner;
    }

    @Nullable
    private MediaPlayback<?> getPlayback() {
        final BaseVideoView videoView = getVideoView();
        return videoView == null ? null : videoView.getPlayback();
    }

    private BaseVideoView getVideoView() {
        return viewRef == null ? null : viewRef.get();
    }

    private void initializeListeners() {
        final RegisteringEventEmitter events = (RegisteringEventEmitter) this.eventEmitter;
        // One handler, onHandleEvent, is registered for every event the emitter allows this
        // component to listen for.
        for (String event : events.getAllowedListenEvents()) {
            eventEmitter.on(event, this::onHandleEvent);
        }
    }

    private void invokeListenersForEvent(AdEventType event) {
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }

    // Runs through ActionRunnable with index 0 on the main thread. Clearing all three session
    // fields makes later events no-ops until the next "startAd". Listeners get onStoppedTracking
    // even when no session existed.
    public static void stopTrackingFor(SSAIOpenMeasurementTracker tracker) {
        if (tracker.adSession != null) {
            tracker.adSession.finish();
            tracker.adSession = null;
            tracker.mediaEvents = null;
            tracker.adEvents = null;
        }
        for (Listener listener : tracker.listeners) {
            listener.onStoppedTracking();
        }
    }

    private void onHandleEvent(Event event) {
        switch (event.getType()) {
            case "sendImpression":
                sendImpression();
                break;
            case "startAd":
                // The VAST ad arrives in the "vastAd" property and is used to build the session's
                // verification scripts.
                startTrackingSession(this.<Ad>get((event.properties), "vastAd"));
                break;
            case "adDataReady":
                onStateReady();
                break;
            case "sendTrackingBeacon":
                onTrackingBeacon(
                        this.<TrackingType>get(event.properties, "vastTrackingType"),
                        this.<com.brightcove.ssai.ad.Ad<?>>get(event.properties, "ssaiAd")
                );
                break;
            case "skipAd":
                onHandleEvent(AdEventType.SKIPPED);
                break;
            case "volumeChange":
                // A volume change without a "volume" property is ignored.
                if (event.properties.containsKey("volume")) {
                    onVolumeChange(event.getProperty("volume", Float.class));
                }
                break;
            case "adResumed":
                onHandleEvent(AdEventType.RESUME);
                break;
            case "adPaused":
                onHandleEvent(AdEventType.PAUSE);
                break;
            case "bufferingCompleted":
                onHandleEvent(AdEventType.BUFFER_FINISH);
                break;
            case "bufferingStarted":
                onHandleEvent(AdEventType.BUFFER_START);
                break;
            case "enterFullScreen":
                // Full-screen changes from the player go straight to the SDK, unlike the beacon
                // route, which passes through the enum switch below.
                if (mediaEvents != null) {
                    mediaEvents.playerStateChange(PlayerState.FULLSCREEN);
                    invokeListenersForEvent(AdEventType.PLAYER_STATE_CHANGE);
                }
                break;
            case "exitFullScreen":
                if (mediaEvents != null) {
                    mediaEvents.playerStateChange(PlayerState.NORMAL);
                    invokeListenersForEvent(AdEventType.PLAYER_STATE_CHANGE);
                }
                break;
            case "endAd":
                stopTrackingSession();
                break;
        }
    }

    /**
     * Notify OMID that a tracking beacon was sent.
     *
     * @param trackingType the type of tracking event.
     */
    private void onTrackingBeacon(
            TrackingType trackingType,
            com.brightcove.ssai.ad.Ad<?> mediationManagerAd
    ) {
        // Beacons without a tracking type are dropped, and so are types AdEventType.of does not
        // map, for which it returns null.
        if (trackingType != null) {
            MediaEventData data = new MediaEventData(trackingType, mediationManagerAd);
            AdEventType type = AdEventType.of(trackingType);
            if (type != null) {
                onHandleEvent(type, data);
            }
        }
    }

    private static void onUI(Runnable runnable) {
        Looper activeLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        // Any thread other than the main one posts the runnable to the main looper, so it runs
        // later; on the main thread it runs at once.
        if (activeLooper != mainLooper) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Set the volume state of the player
     *
     * @param volume the value of the current volume.
     */
    private void onVolumeChange(float volume) {
        // Reports the volume carried by the event, whereas the VOLUME_CHANGE case below reads the
        // playback's current volume.
        if (mediaEvents != null) {
            mediaEvents.volumeChange(volume);
            invokeListenersForEvent(AdEventType.VOLUME_CHANGE);
        }
    }

    // "adDataReady" reaches this method and has no effect on tracking.
    private void onStateReady() {
    }

    /**
     * Notify OMID that an impression has occurred.
     */
    private void sendImpression() {
        // Without a session the impression is not reported and listeners are not told.
        if (adEvents != null) {
            adEvents.impressionOccurred();
            invokeListenersForEvent(AdEventType.IMPRESSION);
        }
    }

    /**
     * Starts a tracking session and reports a LOADED event. This method
     * handles any issues using the SDK APIs.
     */
    private void startTrackingSession(Ad vastAd) {
        // LOADED is reported only if every step succeeds. Listeners receive onStartTracking either
        // way, so it signals an attempt rather than success.
        try {
            adSession = createAdSession(vastAd);

            mediaEvents = MediaEvents.createMediaEvents(adSession);
            adEvents = AdEvents.createAdEvents(adSession);

            adSession.start();
            adEvents.loaded();
            invokeListenersForEvent(AdEventType.LOADED);

        } catch (Exception e) {
            // The session could not be set up; listeners are still notified below.
        } finally {
            for (Listener listener : listeners) {
                listener.onStartTracking();
            }
        }
    }

    /**
     * Stops a tracking session. This method handles any issues using the
     * SDK APIs.
     */
    private void stopTrackingSession() {
        // The stop runs on the main thread, possibly after this call returns.
        onUI(new ActionRunnable(this, 0));
    }

    @Override
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        // Obstructions attach only to the current session; one added before "startAd" or between
        // sessions is not carried into a later session.
        if (adSession != null) {
            adSession.addFriendlyObstruction(view, purpose, reason);
        }
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void start() {
        // Activation runs now on the main thread, or is posted there from another thread; handler
        // registration always happens immediately.
        OmidActivator.activateOnMainThread(context);
        initializeListeners();
    }

    @Override
    public void stop() {
        // Finishing the session may be posted to the main thread, while the emitter's off() call
        // runs at once.
        stopTrackingSession();
        eventEmitter.off();
    }

    private void onHandleEvent(AdEventType type) {
        onHandleEvent(type, null);
    }

    // With no session both the SDK call and the listener notification are skipped. START and
    // PLAYER_STATE_CHANGE reach here only from onTrackingBeacon, which always passes data.
    private void onHandleEvent(AdEventType event, MediaEventData data) {
        if (this.mediaEvents == null) {
            return;
        }
        switch (event) {
            case SKIPPED:
                mediaEvents.skipped();
                // A skip reports skipped first and then ends the session, so later events are
                // dropped.
                stopTrackingSession();
                break;
            case RESUME:
                mediaEvents.resume();
                break;
            case PAUSE:
                mediaEvents.pause();
                break;
            case START:
                // A collected view only skips the SDK call, and listeners are still notified; a
                // missing playback or ad returns before notification.
                if (getVideoView() == null) {
                    break;
                }
                MediaPlayback<?> playback = getVideoView().getPlayback();
                if (playback == null) {
                    return;
                }
                if (data.ad == null) {
                    return;
                }
                // START takes the ad's duration and the player's current volume, for example a
                // 30-second ad at volume 1.0 gives start(30, 1.0).
                float duration = data.ad.getDuration();
                float volume = playback.getVolume();
                mediaEvents.start(duration, volume);
                break;
            case COMPLETE:
                mediaEvents.complete();
                break;
            case IMPRESSION:
                // Handled in separate method
                break;
            case LOADED:
                // Handled in separate method
                break;
            case BUFFER_START:
                mediaEvents.bufferStart();
                break;
            case BUFFER_FINISH:
                mediaEvents.bufferFinish();
                break;
            case FIRST_QUARTILE:
                mediaEvents.firstQuartile();
                break;
            case MIDPOINT:
                mediaEvents.midpoint();
                break;
            case THIRD_QUARTILE:
                mediaEvents.thirdQuartile();
                break;
            case AD_USER_INTERACTION:
                mediaEvents.adUserInteraction(InteractionType.CLICK);
                break;
            case VOLUME_CHANGE:
                MediaPlayback<?> playback1 = getPlayback();
                if (playback1 != null) {
                    mediaEvents.volumeChange(playback1.getVolume());
                }
                break;
            case PLAYER_STATE_CHANGE:
                // Both FULLSCREEN and EXIT_FULLSCREEN map to PLAYER_STATE_CHANGE, so the original
                // tracking type picks the player state.
                if (data.trackingType == TrackingType.FULLSCREEN) {
                    mediaEvents.playerStateChange(PlayerState.FULLSCREEN);
                } else if (data.trackingType == TrackingType.EXIT_FULLSCREEN){
                    mediaEvents.playerStateChange(PlayerState.NORMAL);
                }
                break;
        }
        // Every case that did not return, including IMPRESSION and LOADED, notifies listeners
        // here.
        invokeListenersForEvent(event);
    }

    // Carries a beacon's tracking type and its SSAI ad into onHandleEvent; either field may be
    // null.
    public static class MediaEventData {

        @Nullable
        TrackingType trackingType;
        @Nullable
        com.brightcove.ssai.ad.Ad<?> ad;

        public MediaEventData(
                @Nullable TrackingType trackingType,
                @Nullable com.brightcove.ssai.ad.Ad<?> ad) {
            this.trackingType = trackingType;
            this.ad = ad;
        }

    }
}

/*
 * Runs the TV player screen for a single live or DVR stream. render turns the presenter's
 * PlayerEvent states into dialogs, titles and media-session metadata. On VideoReady, it either
 * sets up a pre-roll ad through an IMA component or goes straight to restartVideo, which applies
 * any pending seek and starts the retrying start job. onViewCreated builds the Brightcove player
 * and its controls and subscribes to player events, and those events drive the loading overlay,
 * the ad countdown and the media-session state. An on-pause ad web view can be loaded into the ad
 * container and faded in while the video is not playing, then faded out by closeAd. The nested
 * MediaSessionCallback reaches the player, controls, router and controller only through weak
 * references, which releaseSession clears.
 */
package nz.co.obretor.ondemand.player

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.core.view.children
import com.welveza.core4.animation.SimpleAnimatorListener
import com.welveza.core4.util.postDelayed
import com.bluelinelabs.conductor.Router
import com.brightcove.ima.GoogleIMAComponent
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welveza.core4.extensions.show
import app.toggles.FeatureToggles
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVActivity
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.SavedItemsUpdatedEvent
import nz.co.obretor.ondemand.common.exception.TVNZException
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.graphql.OnPauseAdData
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.common.util.topController
import nz.co.obretor.ondemand.dialog.LiveEpisodeDialogController
import nz.co.obretor.ondemand.player.LiveEpisodeVideoPlayerPresenterTV.PlayerEvent
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.util.TaglessAdHelper
import ads.VideoPlayerHost
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference
import kotlin.math.max

/**
 * Built from a Bundle. newInstance fills the keys that are read here and in createPresenter, so a
 * controller rebuilt from the same Bundle gets the same stream, title and cover image.
 */
class LiveEpisodeVideoPlayerControllerTV(bundle: Bundle) :
    BasePlayerController<LiveEpisodeVideoPlayerPresenterTV, PlayerEvent>(bundle), VideoPlayerHost {

    // region DATA
    var initialIndex = -1
    /**
     * Pending seek target in milliseconds. -1 means no seek, and Int.MAX_VALUE means go to the
     * live edge. applyPendingSeek reads it only when pendingSeekType is negative, and then resets
     * it to -1.
     */
    var pendingSeekMs = -1
    /**
     * Set from VideoReady's initialSeek. -1 means none. 0 seeks to the start of the seekable
     * window, and any other non-negative value forwards to live. It stays set until the player
     * reports a seek range above 0, so a didSetVideo that arrives too early leaves it for a later
     * call.
     */
    var pendingSeekType = -1
    /**
     * Null when the key is absent. newInstance stores "" for a null title, which is why the code
     * below tests for blank rather than null.
     */
    val showTitle: String? = bundle.getString("BUNDLE_SHOW_TITLE")
    val showCoverImage: String? = bundle.getString("BUNDLE_SHOW_COVER_IMAGE")

    /**
     * The retry job is launched here, even though it is dispatched on the main thread.
     * onDestroyView cancels this scope's children, which stops a retry loop that is still running.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)
    val uiScope = CoroutineScope(Dispatchers.Main)

    // Media session actions offered for DVR streams and for plain live streams
    private val dvrPlaybackActions: Long = 847L
    /**
     * restartVideo, VideoReady and updateMediaSessionState choose the basic set when both
     * isDvrStream and isDvrEnabled are false, and updateMediaSessionState also chooses it while an
     * ad plays. createMediaSession and showPreRollAd always start from the basic set.
     */
    private val basicPlaybackActions: Long = 519L

    var videoView: BrightcoveExoPlayerVideoView? = null
    var videoPlayer: BrightcoveVideoPlayer? = null
    var resumePending = false
    /**
     * A non-zero value marks a seek target that playback has not reached yet. resetSession clears
     * it on the first progress event at or past the target, and onDialogPrimaryAction zeroes it
     * before reloading.
     */
    var pendingSeekPosition = 0
    var overlayLayout: FrameLayout? = null
    var playerControlView: View? = null
    var controlsHolder: VideoPlayerControlsHolderTV? = null
    /**
     * True while the start-retry loop is live. cancelRetry clears it, and handlePlaybackError
     * ignores errors while it is set.
     */
    var retryingVideo = false
    /**
     * Captured when the activity pauses. On resume it restarts the player, and on stop it triggers
     * abandon tracking. The media-session pause and stop commands clear it, so a remote pause is
     * not undone when the activity resumes.
     */
    var wasPlaying = false
    var mediaSession: MediaSessionCompat? = null
    /**
     * Kept so that releaseSession can clear the callback's weak references even after the session
     * itself is gone.
     */
    var mediaSessionCallback: MediaSessionCallback? = null
    private var retryJob: Job? = null

    private var playbackError: String? = null
    var lastException: Exception? = null
    private var lastRetryTime = 0L
    var lastEventTime = 0L

    var prerollCountdownView: TextView? = null
    /**
     * Impression URL from the latest successful on-pause ad load. updateOnPauseAd fires it once
     * when the ad becomes visible and then nulls it, so a repeated show does not count twice.
     */
    private var pendingAdTag: String? = null
    /**
     * Advertising data from LiveVideoLoaded. loadOnPauseAd does nothing while this is null or its
     * slot name is blank.
     */
    private var pauseAdData: OnPauseAdData? = null
    /**
     * Set by the adsManagerLoaded listener. When it is non-null, handleAdError treats an IMA
     * session as live and tears it down.
     */
    var adsManager: AdsManager? = null
    private var imaComponent: GoogleIMAComponent? = null
    var adsRequested = false

    var adContainer: FrameLayout? = null
    var adBackgroundView: AppCompatImageView? = null
    var adWebView: WebView? = null
    var onPauseAdView: WebView? = null
    private var sponsoredContentTitleView: View? = null

    /**
     * Listener for closeAd's fade-out. The second and third lambdas both hide the container, the
     * sponsored title and the background, and both remove the ad web views. Only the second also
     * pins alpha to 0 and restores focus to the controls.
     */
    private val hideAdAnimatorListener = SimpleAnimatorListener(
        {
            controlsHolder?.restoreFocus()
        },
        {
            adContainer?.alpha = 0f
            adContainer?.visibility = View.GONE
            sponsoredContentTitleView?.visibility = View.GONE
            adBackgroundView?.visibility = View.GONE
            removeWebViews()
            controlsHolder?.restoreFocus()
        },
        {
            adContainer?.visibility = View.GONE
            sponsoredContentTitleView?.visibility = View.GONE
            adBackgroundView?.visibility = View.GONE
            removeWebViews()
        }
    )

    /**
     * Listener for updateOnPauseAd's fade-in. One lambda tracks the pause advert and schedules a
     * focus restore, but only if this controller is still the router's top controller. The other
     * pins alpha at 1 and shows the sponsored title.
     */
    private val showAdAnimatorListener = SimpleAnimatorListener(
        {
            if (isTopmost()) {
                presenter.trackPauseAdvert(1)
                showCloseButton()
            }
        },
        {
            adContainer?.alpha = 1f
            sponsoredContentTitleView?.visibility = View.VISIBLE
        }
    )

    /**
     * Only logs timed metadata, and only in debug builds. VideoReady attaches it only when DAI is
     * enabled and the display component is ExoPlayer's.
     */
    @SuppressLint("SetTextI18n")
    private val metadataListener = ExoPlayerVideoDisplayComponent.MetadataListener { metadata ->
        if (BuildConfig.DEBUG) {
            loggerCache.onNext("\ni::${determineLogTag()} - METADATA: $metadata")
        }
    }
    // endregion

    override fun getLayoutResId(): Int = R.layout.controller_player_new

    private fun showLoading(delayMs: Long, show: Boolean) = setLoaderVisible(delayMs, show)

    /**
     * The video id is taken from the Bundle and is null if absent. A null title falls back to "".
     */
    override fun createPresenter(args: Bundle): LiveEpisodeVideoPlayerPresenterTV = LiveEpisodeVideoPlayerPresenterTV(
        args.getString("BUNDLE_SHOW_VIDEO_ID"),
        showTitle ?: ""
    )

    /**
     * Equal consecutive states, as judged by PlayerEvent's equals, are dropped, so a repeated
     * Loading does not dismiss dialogs and show the loader a second time.
     */
    override fun asObservable(viewStateSubject: BehaviorSubject<PlayerEvent>): Observable<PlayerEvent> = viewStateSubject.distinctUntilChanged()

    override fun render(viewState: PlayerEvent) {
        when (val state = viewState) {
            is PlayerEvent.Loading -> {
                // Any open dialog is closed before the spinner shows, so a reload never sits
                // behind an earlier prompt.
                dismissDialogs()
                showLoading(0L, true)
            }

            is PlayerEvent.Idle -> {
                showLoading(0L, false)
                // Idle hides the loader and leaves this screen.
                router.popCurrentController()
            }

            is PlayerEvent.LiveVideoLoaded -> {
                showLoading(0L, false)
                // An expired live stream stops here. The stream type, titles and media-session
                // metadata are then not set.
                if (state.showVideo.playback?.live?.isExpired == true) {
                    showStreamUnavailableDialog()
                    return
                }
                val isDvrStream = presenter.isDvrStream
                // A DVR stream leaves live-only mode and starts with the live indicator off.
                if (isDvrStream) {
                    controlsHolder?.liveOnlyMode = false
                    controlsHolder?.updateLiveIndicator(false)
                }

                val streamType = if (isDvrStream) BrightcoveVideoPlayer.StreamType.DVR_EPISODE else BrightcoveVideoPlayer.StreamType.LIVE_EPISODE
                videoPlayer?.setStreamType(streamType)
                videoPlayer?.initialiseYoubora(activity, state.youbora)

                dismissDialogs()

                // Used only in the watch-live dialog title. For example, with a blank title the
                // title reads "This is streaming live".
                val streamName = if (!showTitle.isNullOrBlank()) showTitle else "This"
                val startTime = state.startTimeFormatted
                // Three cases are chosen here. A known start time shows an info dialog under the
                // stream-ended tag. A non-DVR stream with DVR enabled offers the watch-live
                // choice, whose answer reaches onDialogAction. A non-DVR stream without DVR goes
                // straight to the live edge in live-only mode. A DVR stream with no start time
                // shows no dialog.
                if (!startTime.isNullOrBlank()) {
                    showDialog(
                        showTitle ?: "",
                        "Live stream will be starting $startTime",
                        "CLOSE",
                        tag = "TAG_STREAM_ENDED_DIALOG"
                    )
                } else if (!isDvrStream) {
                    if (presenter.isDvrEnabled) {
                        val dialogBundle = bundleOf(
                            "ARG_PARAM_TITLE" to "$streamName is streaming live",
                            "ARG_TAG" to "TAG_WATCH_LIVE_DIALOG",
                            "ARG_PARAM_COVER_IMAGE_URL" to showCoverImage
                        )
                        LiveEpisodeDialogController(dialogBundle).show(this)
                    } else {
                        controlsHolder?.setLiveOnly()
                        presenter.emitLiveEdgeReady()
                        mediaSession?.isActive = true
                    }
                }

                // Kept for loadOnPauseAd, which uses it to build the on-pause ad.
                pauseAdData = state.advertising
                val videoData = state.showVideo
                // When a show title exists, it becomes the heading and the video's primary label
                // becomes the subtitle. Otherwise the video's primary and secondary labels are
                // used.
                if (!showTitle.isNullOrBlank()) {
                    controlsHolder?.setTitles(showTitle, videoData.primaryLabel, null, null)
                } else {
                    controlsHolder?.setTitles(videoData.primaryLabel, videoData.secondaryLabel, null, null)
                }
                val metaDataBuilder = MediaMetadataCompat.Builder()
                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, showTitle ?: "")
                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, showTitle ?: "")
                // The duration is added only when the player reports a non-zero value. The
                // safe-call test comes first, so the !! that follows runs only with a player
                // present.
                if ((videoPlayer?.getDuration() ?: 0) != 0) {
                    metaDataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, videoPlayer!!.getDuration().toLong())
                }
                mediaSession?.setMetadata(metaDataBuilder.build())
            }

            is PlayerEvent.VideoReady -> {
                if (mediaSession == null) {
                    // The media session is created on demand here, so a session released by
                    // onDialogPrimaryAction is rebuilt when the next stream is ready.
                    createMediaSession()
                }
                dismissDialogs()
                // The seek type is stored before the URI is set, so the didSetVideo handler's
                // applyPendingSeek can see it.
                pendingSeekType = state.initialSeek
                videoView?.setVideoURI(Uri.parse(state.streamUrl))
                // Pre-roll path. It returns early without calling restartVideo and without
                // enabling the controls. Content resumes later through handleAdError, which
                // enables the controls and restarts the video.
                if (presenter.daiEnabled) {
                    val preRollAdUrl = state.preRollAdUrl
                    if (!preRollAdUrl.isNullOrBlank()) {
                        showLoading(0L, true)
                        try {
                            // When Brightcove asks for ad requests, this answers with a single IMA
                            // request that carries the pre-roll tag.
                            videoView?.eventEmitter?.on("adsRequestForVideo") { event ->
                                val adsRequest = ImaSdkFactory.getInstance().createAdsRequest()
                                adsRequest.adTagUrl = preRollAdUrl
                                event.properties["adsRequests"] = arrayListOf(adsRequest)
                                videoView?.eventEmitter?.respond(event)
                            }
                            // A failed ad is logged to Crashlytics, then handleAdError(true) falls
                            // back to content with the loader showing.
                            videoView?.eventEmitter?.on("didFailToPlayAd") { event ->
                                logAdError(event.properties["error"] as? Exception)
                                handleAdError(true)
                            }

                            val displayComponent = videoView?.videoDisplay as? ExoPlayerVideoDisplayComponent
                            if (displayComponent != null && presenter.daiEnabled) {
                                displayComponent.setMetadataListener(metadataListener)
                            }
                            videoView?.let { playerView ->
                                val imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()
                                // Ad breaks do not auto-play, and the IMA UI element set is empty.
                                imaSdkSettings.setAutoPlayAdBreaks(false)
                                val adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
                                adsRenderingSettings.setUiElements(emptySet())
                                imaComponent = GoogleIMAComponent.Builder(playerView, playerView.eventEmitter)
                                    .setUseAdRules(true)
                                    .setImaSdkSettings(imaSdkSettings)
                                    .setAdsRenderingSettings(adsRenderingSettings)
                                    .build()
                                // Stores the loaded ads manager, so handleAdError can later
                                // destroy it, and re-enables the player's event emitter.
                                imaComponent?.addListener("adsManagerLoaded") { event ->
                                    adsManager = event.properties["adsManager"] as? AdsManager
                                    playerView.eventEmitter?.enable()
                                }
                                // The !! is safe here because imaComponent was assigned a few
                                // lines above in the same block.
                                videoPlayer?.setImaComponent(imaComponent!!)
                                videoPlayer?.start()
                            }
                            return
                        } catch (e: Exception) {
                            if (BuildConfig.DEBUG) {
                                loggerCache.onNext("\ne::${determineLogTag()} - PREROLL_DEBUG: EXCEPTION ${e.localizedMessage}")
                            }
                            handleAdError(true)
                            return
                        }
                    }
                }
                // Content-only path, used when DAI is off or no pre-roll tag is given.
                controlsHolder?.controlsEnabled = true
                val stateBuilder = PlaybackStateCompat.Builder()
                if (!presenter.isDvrStream && !presenter.isDvrEnabled) {
                    stateBuilder.setActions(basicPlaybackActions)
                } else {
                    stateBuilder.setActions(dvrPlaybackActions)
                }
                mediaSession?.setPlaybackState(stateBuilder.build())
                // restartVideo shows the loader, applies the pending seek and begins the retrying
                // start.
                restartVideo(true)
                mediaSession?.isActive = true
            }

            is PlayerEvent.Error -> {
                // Errors are only reported to Youbora here. The UI does not change.
                videoPlayer?.reportErrorToYoubora(state.error)
            }

            else -> {
            }
        }
    }

    /**
     * The session is always torn down first. When offline, only the generic message is shown and
     * nothing reloads. Otherwise the scrub state is reset before a reload or retry.
     */
    override fun onDialogPrimaryAction(tag: String) {
        cancelRetry()
        releaseSession()

        if (OnDemandApp.shared.isOffline()) {
            showMessage(null)
            return
        }
        pendingSeekPosition = 0
        controlsHolder?.isManualScrubbing = false
        videoView?.eventEmitter?.enable()

        overlayLayout?.visibility = View.VISIBLE
        showLoading(0L, true)
        // The no-network dialog retries starting the same source. Every other tag reloads the
        // video through the presenter.
        if (tag == "tagNoActiveNetwork") {
            startVideoWithRetry()
        } else {
            // The position is read before taking the lock, so it reflects the moment the dialog
            // action was taken.
            val currentPosition = videoPlayer?.getCurrentPosition() ?: 0
            synchronized(presenter) {
                // The seek range is read under the presenter lock, the same lock the
                // stream-ended retry takes. The position is kept only when end - 1000 - position
                // is at most 90% of the window. With start 0 and end 3,600,000 ms the limit is
                // 3,240,000, so any position from 359,000 ms on is resumed.
                val rangeEnd = videoPlayer?.getMaxSeekPosition() ?: 0
                val rangeStart = videoPlayer?.minSeekPosition ?: 0
                // only resume from the current position while it is still inside the seekable window
                if (rangeEnd > 0 && rangeEnd - 1000 - currentPosition <= (rangeEnd - rangeStart) * 0.9) {
                    presenter.updatePlaybackPosition(currentPosition, videoPlayer?.getDuration() ?: 0, false)
                }
            }
            // The video is reloaded whether or not the position was saved.
            presenter.loadVideo()
        }
    }

    override fun onPlaybackBlocked() {
        // HDCP blocking is reported to Youbora as a fatal error.
        videoPlayer?.reportFatalErrorToYoubora("HDCP error", "HDCP")
    }

    fun cancelRetry() {
        // The flag is cleared before the job is cancelled, so a start already queued on uiScope
        // still sees false and skips videoView.start().
        retryingVideo = false
        retryJob?.cancel()
    }

    /**
     * The retry job stamps the retry time and starts once on the main thread (skipped if cancelRetry
     * has already cleared retryingVideo), then keeps starting through startVideoWithRetry until
     * something plays. didPlay calls cancelRetry, so a successful start ends the retry.
     */
    private fun startVideoWithRetry() {
        retryingVideo = true
        // Any previous job is cancelled first, so at most one retry loop exists at a time.
        retryJob?.cancel()
        retryJob = ioScope.launch(Dispatchers.Main) {
            lastRetryTime = SystemClock.elapsedRealtime()
            // The start runs in its own uiScope coroutine. An exception there is stored in
            // lastException instead of escaping the retry job.
            uiScope.launch {
                try {
                    if (retryingVideo) {
                        videoView?.eventEmitter?.enable()
                        videoView?.start()
                    }
                } catch (e: Exception) {
                    lastException = e
                }
            }
            startVideoWithRetry(this@LiveEpisodeVideoPlayerControllerTV)
        }
    }

    /**
     * Runs on every progress event. For example, with a pending target of 120000, a position of
     * 118000 changes nothing. At 121000 the target is cleared, scrubbing is turned off, the
     * position is saved and the controls get presenter.lastPosition.
     */
    fun resetSession() {
        if (pendingSeekPosition == 0) return
        val currentPosition = videoPlayer?.getCurrentPosition() ?: 0
        if (pendingSeekPosition <= currentPosition) {
            pendingSeekPosition = 0
            controlsHolder?.isManualScrubbing = false
            presenter.updatePlaybackPosition(currentPosition, videoPlayer?.getDuration() ?: 0, false)
            controlsHolder?.playerPosition = presenter.lastPosition
        }
    }

    /**
     * A failure here is recorded as a non-fatal. Whatever happens, the session and callback fields
     * are then dropped, and the callback's weak references are cleared so that a callback still
     * held elsewhere can no longer reach the player, controls, router or controller.
     */
    fun releaseSession() {
        try {
            mediaSession?.isActive = false
            mediaSession?.release()
            mediaSession?.setCallback(null, null)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance()
                .recordException(IllegalStateException("Media session callback cannot be set"))
        }
        mediaSession = null
        mediaSessionCallback?.let {
            it.playerRef.clear()
            it.controlsRef.clear()
            it.routerRef.clear()
            it.controllerRef.clear()
        }
        mediaSessionCallback = null
    }

    fun releasePlayer() {
        // The controls are released before the player. The view's listeners are removed, so the
        // handlers added in onViewCreated stop firing. Both fields are then null, and later safe
        // calls on them do nothing.
        controlsHolder?.release()
        videoPlayer?.onActivityDestroy(activity)
        videoPlayer?.disableYoubora()
        videoPlayer = null
        videoView?.clear()
        videoView?.removeListeners()
        videoView?.removeAllViews()
        videoView = null
    }

    /**
     * Needs an attached activity and replaces any existing session. If controlsHolder is null, the
     * !! throws inside the try; the failure is recorded and the session goes on without a
     * callback. The duration falls back to 0 when there is no player. The session is then
     * registered as the activity's media controller and activated.
     */
    fun createMediaSession() {
        val activity = activity ?: return
        if (mediaSession != null) {
            releaseSession()
        }

        val session = MediaSessionCompat(activity, "LivePlayerMediaSession")
        @Suppress("DEPRECATION")
        session.setFlags(3)
        session.setMediaButtonReceiver(null)
        val stateBuilder = PlaybackStateCompat.Builder()
        stateBuilder.setActions(basicPlaybackActions)
        session.setPlaybackState(stateBuilder.build())

        try {
            val callback = MediaSessionCallback(videoPlayer, router, controlsHolder!!, this)
            mediaSessionCallback = callback
            session.setCallback(callback, null)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance()
                .recordException(IllegalStateException("Media session callback cannot be set for a live stream"))
        }

        val metadataBuilder = MediaMetadataCompat.Builder()
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, showTitle ?: "")
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, showTitle ?: "")
        val duration = videoPlayer?.getDuration()?.toLong()
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration ?: 0L)
        session.setMetadata(metadataBuilder.build())
        mediaSession = session
        MediaControllerCompat.setMediaController(activity, MediaControllerCompat(activity, session))
        mediaSession?.isActive = true
    }

    /**
     * Closes dialogs under the four tags this controller uses, plus one shown without a tag.
     */
    fun dismissDialogs() {
        dismissDialog("TAG_WATCH_LIVE_DIALOG")
        dismissDialog("TAG_STREAM_ENDED_DIALOG")
        dismissDialog("tagNoActiveNetwork")
        dismissDialog("tagHDCPError")
        dismissDialog(null)
    }

    private fun closeAd(wasCloseClicked: Boolean) {
        // Throttled to 500 ms and skipped unless the ad container is visible. A close-click is
        // tracked in both analytics versions, then the container fades to alpha 0 over 200 ms and
        // hideAdAnimatorListener hides and empties it.
        if (shouldThrottle(500)) return
        if (adContainer?.visibility != View.VISIBLE) return
        sponsoredContentTitleView?.visibility = View.GONE
        if (wasCloseClicked) {
            presenter.segmentHelper?.trackVideoEvent(AnalyticsEvent.CLOSE_ADVERT)
            presenter.segmentHelper?.trackVideoEvent(AnalyticsEvent.CLOSE_ADVERT, useV2 = true)
        }

        AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(adContainer, View.ALPHA, 0f))
            duration = 200L
            addListener(hideAdAnimatorListener)
            start()
        }
    }

    fun isTopmost(): Boolean {
        // Returns false once the controller is destroyed or detached. Otherwise it checks whether
        // this controller is the router's top controller.
        if (!isDestroyed && isAttached) {
            return this == router.topController()
        }
        return false
    }

    /**
     * Records every ad failure to Crashlytics as a PreRollAdException. A null error gets a fixed
     * message instead.
     */
    private fun logAdError(e: Exception?) {
        if (BuildConfig.DEBUG) {
            loggerCache.onNext("\ne::${determineLogTag()} - PREROLL_DEBUG: log ad error: ${e?.localizedMessage}")
        }

        FirebaseCrashlytics.getInstance().recordException(
            if (e != null) PreRollAdException(e)
            else PreRollAdException("Unknown ad error (error not specified by Brightcove event emitter)")
        )
    }

    fun handlePlaybackError(message: String?, exception: Exception) {
        // Errors are ignored while the retry loop runs. The message is the first non-null of the
        // given message, the exception's message, its cause's message, or "Playback error".
        if (retryingVideo) return
        val errorMessage = message ?: exception.message ?: exception.cause?.message ?: "Playback error"
        val currentError = playbackError
        if (currentError != null && currentError != errorMessage) {
            playbackError = errorMessage
        }
    }

    /**
     * Does nothing without a pre-roll URL. When an ads manager exists, the IMA component is
     * detached from the player and its listeners and state are removed before the manager is
     * paused, discarded and destroyed. The pre-roll is marked done once. Playback then restarts
     * through restartVideo and is also started directly.
     */
    fun handleAdError(showLoadingIcon: Boolean) {
        val preRollAdUrl = presenter.preRollAdUrl
        if (preRollAdUrl.isNullOrBlank()) {
            return
        }
        if (adsManager != null) {
            videoPlayer?.clearImaComponent()
            imaComponent?.removeListeners()
            imaComponent?.clean()
            adsManager?.pause()
            adsManager?.discardAdBreak()
            adsManager?.destroy()
            adsManager = null
        }
        if (!presenter.preRollDone) {
            presenter.getVideoState().isPlayingAds = false
            presenter.getVideoState().isAd = false
            presenter.getVideoState().isPlayingAds = false
            presenter.preRollDone = true
        }
        prerollCountdownView?.visibility = View.GONE
        controlsHolder?.controlsEnabled = true

        videoPlayer?.pause()
        videoView?.pause()
        restartVideo(showLoadingIcon)
        mediaSession?.isActive = true

        // on a linear channel at the live edge, step back 30 seconds before resuming
        if (presenter.daiEnabled && controlsHolder?.isAtLiveEdge == true) {
            videoView?.pause()
            controlsHolder?.isManualScrubbing = false
            controlsHolder?.controlsEnabled = true
            videoPlayer?.let { player ->
                val currentRelativePosition = player.getCurrentRelativePosition()
                videoPlayer?.seekTo(max(0, currentRelativePosition - 30000))
            }
            videoView?.eventEmitter?.enable()
            videoView?.start()
            return
        }
        videoView?.eventEmitter?.enable()
        videoView?.start()
    }

    /**
     * While an ad plays, only the basic actions are offered. The video state is flagged as playing
     * an ad, and the countdown shows its initial text.
     */
    fun showPreRollAd() {
        showLoading(0L, false)
        dismissDialogs()
        overlayLayout?.visibility = View.GONE
        val stateBuilder = PlaybackStateCompat.Builder()
        stateBuilder.setActions(basicPlaybackActions)
        mediaSession?.setPlaybackState(stateBuilder.build())
        mediaSession?.isActive = true
        presenter.getVideoState().isPlayingAds = true
        presenter.getVideoState().isAd = true
        prerollCountdownView?.let {
            it.text = it.resources.getString(R.string.pre_roll_initial)
            it.visibility = View.VISIBLE
        }
    }

    /**
     * The emitter is disabled after the pause. Any exception from either step is swallowed.
     */
    fun pausePlayback() {
        try {
            videoPlayer?.pause()
            videoView?.eventEmitter?.disable()
        } catch (e: Exception) {
        }
    }

    /**
     * Only WebView children are removed, so the container's other children stay. Both ad view
     * fields are cleared even when a removal throws.
     */
    private fun removeWebViews() {
        adContainer?.let { container ->
            for (child in container.children) {
                if (child is WebView) {
                    try {
                        adContainer?.removeView(child)
                    } catch (exception: Exception) {
                    }
                }
            }
        }
        adWebView = null
        onPauseAdView = null
    }

    /**
     * Skipped while the activity is finishing or a BaseTVActivity is paused. The reported position
     * is the relative position, and the speed is 1.0 for every state. For example, a pause at
     * relative 60000 publishes STATE_PAUSED at 60000 with the current elapsed time. The duration
     * is left out during ads or when it is not positive.
     */
    fun updateMediaSessionState(state: Int) {
        val currentActivity = activity
        if (currentActivity != null && currentActivity.isFinishing) return
        if ((activity as? BaseTVActivity<*, *>)?.paused == true) return
        val stateBuilder = PlaybackStateCompat.Builder()
        if (videoPlayer?.isPlayingAd() == true || (!presenter.isDvrStream && !presenter.isDvrEnabled)) {
            stateBuilder.setActions(basicPlaybackActions)
        } else {
            stateBuilder.setActions(dvrPlaybackActions)
        }

        val currentPosition = videoPlayer?.getCurrentRelativePosition()?.toLong() ?: 0L
        val updateTime = SystemClock.elapsedRealtime()
        stateBuilder.setState(state, currentPosition, 1.0f, updateTime)
        mediaSession?.setPlaybackState(stateBuilder.build())

        val metaDataBuilder = MediaMetadataCompat.Builder()
        metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, showTitle ?: "")
        metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, showTitle ?: "")
        if (videoPlayer?.isPlayingAd() != true) {
            if ((videoPlayer?.getDuration() ?: 0) > 0) {
                metaDataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, videoPlayer!!.getDuration().toLong())
            }
        }
        mediaSession?.setMetadata(metaDataBuilder.build())
    }

    /**
     * The log-upload trigger fires on key down and does not consume the key.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        // debug trigger for forcing a log upload
        if (keyCode == KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK && event.action == KeyEvent.ACTION_DOWN) {
            FirebaseCrashlytics.getInstance().recordException(Exception("Triggered an exception to upload logs"))
        }

        // Before the controls exist, every key except Back is reported as consumed, so only Back
        // can leave the screen.
        if (controlsHolder == null) {
            return keyCode != KeyEvent.KEYCODE_BACK
        }
        // Only the top controller forwards keys to the controls. An unconsumed Back key-down
        // triggers abandon tracking and returns false, so Back keeps propagating.
        if (isTopmost()) {
            val consumed = controlsHolder?.onKeyEvent(event) == true
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && !consumed) {
                pauseIfPlaying()
            }
            return consumed
        }
        return false
    }

    /**
     * Reuses the stream-ended tag, so the OK button goes through onDialogAction's stream-ended
     * branch.
     */
    fun showStreamUnavailableDialog() {
        val streamName = if (showTitle.isNullOrBlank()) "This" else showTitle
        showDialog(
            "$streamName live stream is no longer available",
            "",
            "OK",
            tag = "TAG_STREAM_ENDED_DIALOG"
        )
    }

    /**
     * Order of steps: publish the actions, activate the session, optionally show the loader, apply
     * the pending seek before starting so playback begins at the target, then start the retry loop
     * and refresh the controls.
     */
    fun restartVideo(showLoadingIcon: Boolean) {
        val stateBuilder = PlaybackStateCompat.Builder()
        if (!presenter.isDvrStream && !presenter.isDvrEnabled) {
            stateBuilder.setActions(basicPlaybackActions)
        } else {
            stateBuilder.setActions(dvrPlaybackActions)
        }
        mediaSession?.setPlaybackState(stateBuilder.build())
        mediaSession?.isActive = true

        if (showLoadingIcon) {
            overlayLayout?.visibility = View.VISIBLE
            showLoading(0L, true)
        }

        applyPendingSeek()
        startVideoWithRetry()
        controlsHolder?.refresh()
    }

    /**
     * Only reports abandon to the presenter while the player is playing. It does not pause the
     * player.
     */
    fun pauseIfPlaying() {
        if (videoPlayer?.isPlaying() == true) {
            presenter.trackAbandon()
        }
    }

    override fun trackEvent(event: AnalyticsEvent) {
        presenter.trackEvent(event)
    }

    fun applyPendingSeek() {
        // Called from restartVideo and from every didSetVideo event. While the player reports no
        // seek range, it returns and keeps the type for the next call. Type 0 ends with a seek to
        // player.minSeekPosition. Any other type forwards to live. The type is then reset to -1.
        if (pendingSeekType >= 0) {
            if ((videoPlayer?.getMaxSeekPosition() ?: 0) <= 0) {
                return
            }
            if (pendingSeekType == 0) {
                // start from the beginning of the stream
                val start = max(0, 0)
                if (start > 0) {
                    try {
                        videoPlayer?.seekTo(start)
                    } catch (e: Exception) {
                        videoPlayer?.let { player ->
                            val minSeekPosition = player.minSeekPosition
                            videoPlayer?.seekTo(minSeekPosition)
                        }
                    }
                } else {
                    videoPlayer?.let { player ->
                        val minSeekPosition = player.minSeekPosition
                        videoPlayer?.seekTo(minSeekPosition)
                    }
                }
            } else {
                videoPlayer?.forwardToLive()
                controlsHolder?.updateLiveIndicator(true)
            }
            pendingSeekType = -1
        } else {
            // Example: a pendingSeekMs of 90000 seeks to 90000, Int.MAX_VALUE forwards to live,
            // and -1 does nothing. The value is reset to -1 in every case.
            val seekMs = pendingSeekMs
            if (seekMs == Int.MAX_VALUE) {
                videoPlayer?.forwardToLive()
                controlsHolder?.updateLiveIndicator(true)
            } else if (seekMs != -1) {
                videoPlayer?.seekTo(seekMs)
            }
            pendingSeekMs = -1
        }
    }

    override fun showMessage(message: String?) {
        // Open dialogs are dismissed first, so the message is not stacked on top of them.
        dismissDialogs()
        super.showMessage(message)
    }

    /**
     * Exposes the player through VideoPlayerHost. It is null before onViewCreated and after
     * releasePlayer.
     */
    override fun getPlayer(): BrightcoveVideoPlayer? = videoPlayer

    override fun onBackClicked() {
        pauseIfPlaying()
        router.popCurrentController()
    }

    // region LIFECYCLE
    override fun onActivityPaused(activity: Activity) {
        // Playing is read before pausing, otherwise wasPlaying would always be false. A destroyed
        // activity never counts as playing.
        val isPlaying = videoPlayer?.isPlaying() == true
        videoPlayer?.pause()
        wasPlaying = !activity.isDestroyed && isPlaying
        videoPlayer?.onActivityPause()
        videoView?.eventEmitter?.disable()
        controlsHolder?.controlsEnabled = false
        super.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // The emitter is re-enabled before any restart, so events from the resumed player reach
        // the handlers again.
        videoView?.eventEmitter?.enable()
        videoPlayer?.onActivityResume()

        if (wasPlaying) {
            videoPlayer?.start()
        }
        controlsHolder?.controlsEnabled = true
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        mediaSession?.isActive = true
    }

    /**
     * Fully tears the player down. After this, videoPlayer and videoView are null, so the calls
     * made by a later resume do nothing.
     */
    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
        mediaSession?.isActive = false
        videoView?.stopPlayback()
        videoPlayer?.onActivityStop()
        mediaSession?.release()
        releasePlayer()
        if (wasPlaying) {
            presenter.trackAbandon()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaSession?.release()
        mediaSession?.isActive = false
        videoPlayer?.onActivityStop()
        videoPlayer?.onActivityDestroy(activity)
    }

    override fun onDestroyView(view: View) {
        // The retry job and the presenter's timers and ad jobs are cancelled before the base view
        // teardown.
        ioScope.coroutineContext.cancelChildren()

        presenter.comingUpTimer?.cancel()
        presenter.adStartedJob?.cancel()
        presenter.adEndedJob?.cancel()

        super.onDestroyView(view)

        releaseSession()
        val player = videoPlayer
        // The position is saved only for content that is not an ad and is longer than 100000. For
        // example, a duration of 90000 is not saved, and 3600000 is saved.
        if (player != null && !player.isPlayingAd() && player.getDuration() > 100000) {
            presenter.updatePlaybackPosition(
                player.getCurrentRelativePosition(),
                player.getDuration(),
                player.isPlayingAd()
            )
        }
        releasePlayer()
    }

    override fun onDetach(view: View) {
        pauseIfPlaying()
        mediaSession?.isActive = false
        super.onDetach(view)
        // Posted after the base detach, on the app bus.
        OnDemandApp.shared.bus.post(SavedItemsUpdatedEvent())
    }

    override fun onDialogCancelled(tag: String) {
        // Cancelling the survey dialog keeps the player open. Any other cancel stops retrying and
        // leaves the screen.
        if (tag == "TAG_SURVEY") {
            return
        }
        cancelRetry()
        router.popCurrentController()
    }

    /**
     * The layout must contain the overlay and player view ids, because both are unwrapped with !!.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val overlay: FrameLayout? = view.findViewById(R.id.player_fullscreen_overlay)
        overlayLayout = overlay
        overlay!!.show(true, animate = true)

        prerollCountdownView = view.findViewById(R.id.preroll_ad_countdown)

        val playerView: BrightcoveExoPlayerVideoView? = view.findViewById(R.id.player_video_view)
        videoView = playerView
        playerView!!.isFocusable = false
        videoView!!.setMediaController(null as MediaController?)

        // The analytics lists are copied, so the player gets a snapshot rather than the
        // presenter's live lists. The reported duration is 0.
        val callback = object : BrightcoveVideoPlayer.Callback {
            override val analytics: List<AnalyticsBundle>
                get() {
                    val events = presenter.segmentHelper?.events
                    return events?.toMutableList() ?: ArrayList()
                }

            override val analyticsV2: List<AnalyticsBundle>
                get() {
                    val events = presenter.segmentHelper?.eventsV2
                    return events?.toMutableList() ?: ArrayList()
                }

            override fun isDvrDisabled(): Boolean = !presenter.isDvrEnabled

            override fun isFullscreen(): Boolean = true

            override fun onPlayerStateChanged() {
                controlsHolder?.refresh()
            }

            // A pause is tracked only for playing content, never for an ad, and
            // presenter.pendingStart is set.
            override fun trackPause() {
                val isPlaying = videoPlayer?.isPlaying() == true
                val isAd = videoPlayer?.isPlayingAd() == true
                if (isPlaying && !isAd) {
                    presenter.pendingStart = true
                    presenter.segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_PAUSE)
                    presenter.segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_PAUSE, useV2 = true)
                }
            }

            override fun trackVideoEvent(event: AnalyticsEvent) {
                presenter.trackEvent(event)
            }

            override val duration: Int get() = 0


            override fun trackUnpause() {}
        }
        val player = BrightcoveVideoPlayer(videoView!!, callback)
        // Thumbnail scrubbing follows a feature toggle.
        player.enableThumbnails(FeatureToggles.ThumbnailScrubbingAtv.isEnabled())
        videoPlayer = player
        player.setIncreasedBufferAllocationAndReadTimeouts()

        // Starts as a live episode. LiveVideoLoaded switches it to DVR when the presenter reports
        // a DVR stream.
        videoPlayer!!.setStreamType(BrightcoveVideoPlayer.StreamType.LIVE_EPISODE)
        videoPlayer!!.setOnButtonClickInterceptor(object : BrightcoveVideoPlayer.OnButtonClickInterceptor {
            // While the pause ad is visible, pressing play closes the ad and returns false to
            // block the immediate start. The player is started again 200 ms later instead.
            override fun checkCanStartBeforePlaying(): Boolean {
                val adVisible = adContainer?.visibility == View.VISIBLE
                if (adVisible) {
                    postDelayed(200L) {
                        videoPlayer?.start()
                    }
                    closeAd(false)
                }
                return !adVisible
            }
        })

        playerControlView = findView(R.id.player_control)
        // Read once at view creation, so the controls holder's live flag follows
        // presenter.isDvrStream at that moment.
        val isLive = !presenter.isDvrStream
        val holder = VideoPlayerControlsHolderTV(this, isLive)
        controlsHolder = holder
        holder.adReloadCallback = object : VideoPlayerControlsHolderTV.AdReloadCallback {
            override fun onAdReload() {
                loadOnPauseAd()
            }

            override fun onControlsVisibility(visible: Boolean) {
                // The visibility flag is passed on as wasCloseClicked, so controls becoming
                // visible count as a close click for tracking.
                closeAd(visible)
            }

            override fun onControlsHidden() {
                closeAd(false)
            }
        }

        videoView!!.eventEmitter.on("*") { event ->
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\ni::${determineLogTag()} - Event: ${event.type}")
            }
        }
        videoView!!.eventEmitter.on("captionsLanguages") { controlsHolder?.refresh() }
        // A duration change republishes the media session as buffering, with the new duration in
        // the metadata.
        videoView!!.eventEmitter.on("videoDurationChanged") { updateMediaSessionState(PlaybackStateCompat.STATE_BUFFERING) }
        // The spinner handler runs once for this view, on the first source; the pending seek is
        // tried again on every video that is set.
        videoView!!.eventEmitter.once("didSetSource") { showLoading(0L, true) }
        // The didSetSource handler runs once per view. applyPendingSeek runs for every video set.
        videoView!!.eventEmitter.on("didSetVideo") { applyPendingSeek() }
        videoView!!.eventEmitter.on("adProgress") { updateMediaSessionState(PlaybackStateCompat.STATE_PLAYING) }
        videoView!!.eventEmitter.on("adStarted") { showPreRollAd() }
        videoView!!.eventEmitter.on("adBreakCompleted") { prerollCountdownView?.visibility = View.GONE }
        videoView!!.eventEmitter.on("willResumeContent") { controlsHolder?.controlsEnabled = true }
        videoView!!.eventEmitter.on("endAdBreak") { prerollCountdownView?.visibility = View.GONE }
        // The first play ends the retry loop and hides the overlay and loader.
        videoView!!.eventEmitter.on("didPlay") {
            cancelRetry()
            overlayLayout?.visibility = View.GONE
            showLoading(0L, false)
            updateMediaSessionState(PlaybackStateCompat.STATE_PLAYING)
        }
        videoView!!.eventEmitter.on("pause") { updateMediaSessionState(PlaybackStateCompat.STATE_PAUSED) }
        videoView!!.eventEmitter.on("didStop") { updateMediaSessionState(PlaybackStateCompat.STATE_STOPPED) }
        videoView!!.eventEmitter.on("didSeekTo") { controlsHolder?.refresh() }
        // Progress events drive resetSession, which clears a reached pending seek.
        videoView!!.eventEmitter.on("progress") { resetSession() }
        videoView!!.eventEmitter.on("willResumeContent") { showLoading(0L, false) }
        // Uses the event's exception if it has one. Otherwise it builds an Exception named after
        // the event type.
        videoView!!.eventEmitter.on("error") { event ->
            handlePlaybackError(null, event.properties["error"] as? Exception ?: Exception(event.type))
        }
        // The end of the stream shows the stream-unavailable dialog.
        videoView!!.eventEmitter.on("completed") { showStreamUnavailableDialog() }

        // Requires an attached activity, because of the !!.
        videoPlayer?.onActivityCreate(null, activity!!)

        // The ad views are looked up last. closeAd and updateOnPauseAd tolerate nulls, but
        // loadOnPauseAd unwraps adContainer with !!.
        adBackgroundView = view.findViewById(R.id.player_ad_background)
        sponsoredContentTitleView = view.findViewById(R.id.player_sponsored_content_title)
        adContainer = view.findViewById(R.id.player_ad_container)
    }
    // endregion

    override fun getRootView(): View? = playerControlView

    // region DIALOGS
    override fun onDialogAction(resultId: Int, tag: String) {
        // Throttled to 500 ms. In the watch-live dialog, results 0 and 2 start from the beginning,
        // while 1 and 3 go to the live edge.
        if (shouldThrottle(500)) return
        when (tag) {
            "TAG_WATCH_LIVE_DIALOG" -> when (resultId) {
                0, 2 -> presenter.emitStartReady()
                1, 3 -> presenter.emitLiveEdgeReady()
            }

            "TAG_STREAM_ENDED_DIALOG" -> when (resultId) {
                0 -> router.popCurrentController()
                1 -> {
                    synchronized(presenter) {
                        // Under the presenter lock, a retry is ignored while Loading is already
                        // the current state, so a second tap does not reload twice. A DVR stream
                        // restarts from the beginning instead of reloading.
                        if (!presenter.viewStateSubject.hasValue() || presenter.viewStateSubject.value != PlayerEvent.Loading) {
                            presenter.viewStateSubject.onNext(PlayerEvent.Loading)
                            if (presenter.isDvrStream) {
                                presenter.emitStartReady()
                            } else {
                                presenter.loadVideo()
                            }
                        }
                    }
                }
            }

            else -> super.onDialogAction(resultId, tag)
        }
    }
    // endregion

    // region ON-PAUSE AD
    private fun showCloseButton() {
        // Waits 200 ms and checks again that this controller is on top before restoring focus.
        postDelayed(200L) {
            if (isTopmost()) {
                controlsHolder?.restoreFocus()
            }
        }
    }

    private fun loadOnPauseAd() {
        // Returns early for a profile that disallows adverts, while the user is scrubbing, without
        // resources, or without ad data and a slot name.
        if (OnDemandApp.shared.userContext.currentConsumerProfile?.allowedAdverts() == false) {
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\ni::${determineLogTag()} - Not loading on pause ad due to kid's profile")
            }
            return
        }
        if (controlsHolder?.isScrubbing() == true || resources == null) return
        val adData = pauseAdData ?: return
        val slotName = adData.slotName
        if (slotName.isNullOrBlank()) return
        pendingAdTag = null

        // More than one ad is allowed only when both the ad data and the feature toggle say so. In
        // that case the helper receives 1, otherwise null.
        val allowMultiple = adData.allowMultipleAop == true && FeatureToggles.DoubleAdOnPauseAtv.isEnabled()
        // The cache buster is the server time modulo a fixed constant, as a string.
        val cacheBuster = (OnDemandApp.shared.getServerTime().time % 10000000000000000L).toString()
        removeWebViews()
        val context = adContainer!!.context
        val webView = TaglessAdHelper.buildAdWebView(
            context,
            adData,
            object : TaglessAdHelper.AdOnPauseListener {
                // On success, the view is recorded as the on-pause ad and its impression URL is
                // kept, then updateOnPauseAd decides whether to show it.
                override fun onSuccess(data: TaglessAdHelper.AdOnPauseData) {
                    onPauseAdView = adWebView
                    pendingAdTag = data.impressionTrackingUrl
                    updateOnPauseAd()
                }

                override fun onError(error: TaglessAdHelper.AdOnPauseError) {
                    reportAopError(error)
                }
            },
            cacheBuster,
            if (allowMultiple) 1 else null
        )
        adWebView = webView
        if (webView != null) {
            // Inserted at index 1, above the container's first child. The ad is not shown here;
            // showing waits for onSuccess.
            adContainer?.addView(webView, 1)
            adContainer?.requestLayout()
        }
    }

    private fun updateOnPauseAd() {
        // Shows only when an ad view exists, adverts are allowed, it is not already visible, the
        // video is not playing, this controller is on top, the user is not scrubbing, and the 500
        // ms throttle allows it.
        if (onPauseAdView == null) return
        if (OnDemandApp.shared.userContext.currentConsumerProfile?.allowedAdverts() == false) return
        if (onPauseAdView?.visibility == View.VISIBLE) return
        if (videoView?.isPlaying == true || !isTopmost()) return
        if (controlsHolder?.isScrubbing() == true || shouldThrottle(500)) return

        // The impression fires once per load, just before the ad becomes visible.
        pendingAdTag?.let { TaglessAdHelper.trackImpression(it) }
        pendingAdTag = null
        adBackgroundView?.visibility = View.VISIBLE
        adContainer?.visibility = View.VISIBLE
        // The container fades to alpha 1 over 200 ms. The ad view fades in over 600 ms after a 200
        // ms delay.
        AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(adContainer, View.ALPHA, 1f))
            duration = 200L
            addListener(showAdAnimatorListener)
            start()
        }
        adWebView?.animate()?.alpha(0f)
            ?.setDuration(600L)
            ?.setListener(SimpleAnimatorListener(null, { controlsHolder?.restoreFocus() }))
            ?.start()
        onPauseAdView?.let { pauseView ->
            pauseView.alpha = 0.001f
            pauseView.visibility = View.VISIBLE
            pauseView.animate().alpha(1f).setStartDelay(200L).setDuration(600L)
                .setListener(
                    SimpleAnimatorListener(
                        { controlsHolder?.restoreFocus() },
                        { controlsHolder?.restoreFocus() }
                    )
                ).start()
        }
    }
    // endregion

    class MediaSessionCallback(
        player: BrightcoveVideoPlayer?,
        router: Router?,
        playerControllerHolder: VideoPlayerControlsHolderTV,
        controller: LiveEpisodeVideoPlayerControllerTV
    ) : MediaSessionCompat.Callback() {

        val playerRef = WeakReference(player)
        val controlsRef = WeakReference(playerControllerHolder)
        val routerRef = WeakReference(router)
        val controllerRef = WeakReference(controller)

        companion object {
            // Sends one voice-command event, with its command property, in both the v1 and the v2
            // analytics formats.
            fun trackVoiceCommand(command: String) {
                val voiceCommand = AnalyticsEvent.VOICE_COMMAND
                val bundle = Segment.shared.createSegmentAnalyticsBundleV1(null, voiceCommand)
                bundle.properties?.put("command", command)
                Segment.shared.track(OnDemandApp.shared, bundle)
                val bundleV2 = Segment.shared.createSegmentAnalyticsBundleV2(null, voiceCommand)
                bundleV2.properties?.put("command", command)
                Segment.shared.track(OnDemandApp.shared, bundleV2, true)
            }
        }

        /**
         * Turns the live indicator off, but only for live episodes.
         */
        fun leaveLiveEdge() {
            val player = playerRef.get()
            if (player != null && player.isLiveEpisode()) {
                controlsRef.get()?.updateLiveIndicator(false)
            }
        }

        fun refreshControls() {
            controlsRef.get()?.refresh()
        }

        /**
         * Falls back to the absolute position when the relative one is 0 or less. Example: a
         * relative 50000 seeks to 80000. With a max seek position of 70000, the live indicator
         * turns on. The command is tracked even during ads.
         */
        override fun onFastForward() {
            super.onFastForward()
            val player = playerRef.get()
            if (player != null && !player.isPlayingAd()) {
                var newPosition = player.getCurrentRelativePosition()
                if (newPosition <= 0) {
                    newPosition = player.getCurrentPosition()
                }
                // skip forward 30 seconds
                newPosition += 30000
                player.seekTo(newPosition)
                player.start()
                refreshControls()
                if (player.isLiveEpisode()) {
                    val maxSeekPosition = player.getMaxSeekPosition()
                    controlsRef.get()?.updateLiveIndicator(maxSeekPosition != 0 && newPosition >= maxSeekPosition)
                }
            }
            trackVoiceCommand("fastForward")
        }

        /**
         * Counts as user interaction. The key goes through the controller's dispatchKeyEvent, and
         * if consumed, the live edge is left.
         */
        override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
            controllerRef.get()?.activity?.onUserInteraction()
            val keyEvent = mediaButtonEvent?.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            if (keyEvent != null) {
                if (controllerRef.get()?.dispatchKeyEvent(keyEvent) == true) {
                    leaveLiveEdge()
                    return true
                }
            }
            return super.onMediaButtonEvent(mediaButtonEvent)
        }

        override fun onPause() {
            // wasPlaying is cleared first, so a later activity resume does not restart a remotely
            // paused stream.
            controllerRef.get()?.wasPlaying = false
            super.onPause()
            leaveLiveEdge()
            playerRef.get()?.pause()
            refreshControls()
            trackVoiceCommand("pause")
        }

        override fun onPlay() {
            super.onPlay()
            playerRef.get()?.start()
            refreshControls()
            trackVoiceCommand("play")
        }

        /**
         * Example: a relative 100000 seeks to 70000. For live episodes, the live indicator always
         * turns off. The command is tracked even during ads.
         */
        override fun onRewind() {
            super.onRewind()
            val player = playerRef.get()
            if (player != null && !player.isPlayingAd()) {
                var newPosition = player.getCurrentRelativePosition()
                if (newPosition <= 0) {
                    newPosition = player.getCurrentPosition()
                }
                // skip back 30 seconds
                newPosition -= 30000
                player.seekTo(newPosition)
                if (player.isLiveEpisode()) {
                    controlsRef.get()?.updateLiveIndicator(false)
                }
                player.start()
                refreshControls()
            }
            trackVoiceCommand("rewind")
        }

        override fun onSeekTo(pos: Long) {
            val player = playerRef.get()
            if (player != null && !player.isPlayingAd()) {
                // Clamps the seek to Int.MAX_VALUE with the live indicator on. A negative position
                // seeks to 0 with the indicator off. Example: 3000000 with a max of 2900000 turns
                // the indicator on. A seek to exactly 0 leaves the indicator unchanged.
                when {
                    pos == 0L -> player.seekTo(0)
                    pos > Int.MAX_VALUE -> {
                        player.seekTo(Int.MAX_VALUE)
                        if (player.isLiveEpisode()) {
                            controlsRef.get()?.updateLiveIndicator(true)
                        }
                    }

                    pos < 0L -> {
                        player.seekTo(0)
                        if (player.isLiveEpisode()) {
                            controlsRef.get()?.updateLiveIndicator(false)
                        }
                    }

                    else -> {
                        player.seekTo(pos.toInt())
                        if (player.isLiveEpisode()) {
                            val maxSeekPosition = player.getMaxSeekPosition()
                            controlsRef.get()?.updateLiveIndicator(maxSeekPosition != 0 && pos >= maxSeekPosition)
                        }
                    }
                }
                player.start()
                refreshControls()
            }
            trackVoiceCommand("seekTo")
        }

        /**
         * Leaves the live edge, tracks the command, applies the caption setting and resumes
         * playback.
         */
        override fun onSetCaptioningEnabled(enabled: Boolean) {
            leaveLiveEdge()
            if (enabled) {
                trackVoiceCommand("enableCaptioning")
            } else {
                trackVoiceCommand("disableCaptioning")
            }
            super.onSetCaptioningEnabled(enabled)
            playerRef.get()?.let {
                it.onCommandSetCaptioningEnabled(enabled)
                it.start()
                refreshControls()
            }
        }

        /**
         * Pauses the player and leaves the screen. wasPlaying is cleared so abandon is not
         * reported again on stop.
         */
        override fun onStop() {
            controllerRef.get()?.wasPlaying = false
            super.onStop()
            playerRef.get()?.pause()
            trackVoiceCommand("stop")
            routerRef.get()?.popCurrentController()
        }
    }

    companion object {
        /**
         * A null title is stored as "", and the cover image may be null.
         */
        fun newInstance(showVideoId: String, showTitle: String?, showCoverImage: String?): LiveEpisodeVideoPlayerControllerTV {
            return LiveEpisodeVideoPlayerControllerTV(
                bundleOf(
                    "BUNDLE_SHOW_VIDEO_ID" to showVideoId,
                    "BUNDLE_SHOW_TITLE" to (showTitle ?: ""),
                    "BUNDLE_SHOW_COVER_IMAGE" to showCoverImage
                )
            )
        }
    }

    /**
     * Mirrors TVNZException's three constructors. logAdError wraps pre-roll failures in it.
     */
    class PreRollAdException : TVNZException {
        constructor() : super()
        constructor(message: String) : super(message)
        constructor(throwable: Throwable) : super(throwable)
    }
}

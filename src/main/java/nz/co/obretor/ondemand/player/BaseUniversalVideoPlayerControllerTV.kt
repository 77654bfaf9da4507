/*
 * Drives a full-screen TV player screen. render turns each PlayerEvent from the presenter into
 * view changes: an upcoming slate, a video added to the Brightcove view, or a stream built by
 * playStream. After that, startVideo keeps trying to start playback on a 500 ms loop.
 * onViewCreated finds the views, builds the BrightcoveVideoPlayer and wires emitter events and the
 * IMA ads manager to handler objects that call back into this controller's public methods.
 * onAdReload loads a pause-time ad into web views in adContainer, and closePauseAd fades it out.
 * onDestroyView saves the playhead, cancels coroutine work, then releases the media session,
 * controls and player in that order.
 */
package nz.co.obretor.ondemand.player

import android.app.Activity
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
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView
import androidx.leanback.widget.BaseGridView
import ads.AdErrorHandler
import ads.AdEventDispatcher
import ads.InnovidAdLoader
import ads.PlayerEventHandler as UniversalEventHandler
import ads.VideoPlayerHost
import app.toggles.FeatureToggles
import app.tv.belt.ContentBeltModuleView
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.model.DeliveryType
import com.brightcove.player.model.Video
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welveza.core4.animation.SimpleAnimatorListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.play.model.Advertising
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.BaseVideo
import nz.co.obretor.ondemand.common.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.common.ui.presenters.LayoutPresenter
import nz.co.obretor.ondemand.common.ui.presenters.SlotPresenter
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.common.util.load
import nz.co.obretor.ondemand.player.BaseUniversalVideoPlayerPresenterTV.PlayerEvent
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.util.TaglessAdHelper

/**
 * The player of sport and news clips and streams: a Brightcove video, or a live/VOD stream from the
 * playback endpoint (DASH or HLS, with a Widevine licence when DRM is on), the upcoming slate, the
 * related-videos belt and the ad on pause.
 */
abstract class BaseUniversalVideoPlayerControllerTV<T : BaseVideo, P : BaseUniversalVideoPlayerPresenterTV<T, P>>(
    bundle: Bundle
) : BasePlayerController<P, PlayerEvent>(bundle), VideoPlayerHost, VideoPlayerControlsHolderTV.AdReloadCallback {

    /**
     * All three scopes have only their children cancelled in onDestroyView, so the scopes
     * themselves stay usable. The start-retry loop runs in mainScope, and each retry step is
     * launched separately on retryScope.
     */
    val mainScope = CoroutineScope(Dispatchers.Main)
    val backgroundScope = CoroutineScope(Dispatchers.Default)
    val retryScope = CoroutineScope(Dispatchers.Main)
    var adJob: Job? = null
    /**
     * Holds the single running startWithRetry loop. startVideo cancels the old one before
     * launching a new one.
     */
    private var retryJob: Job? = null

    var videoView: BrightcoveExoPlayerVideoView? = null
    @JvmField
    var player: BrightcoveVideoPlayer? = null
    var controlsHolder: VideoPlayerControlsHolderTV? = null
    var mediaSession: MediaSessionCompat? = null
    var innovidAdWrapper: InnovidAdWrapper? = null
    var adsManager: AdsManager? = null

    var fullscreenOverlay: View? = null
    private var playerControlView: View? = null
    var adContainer: FrameLayout? = null
    var adBackground: View? = null
    var adWebView: WebView? = null
    var pauseAdWebView: WebView? = null
    var innovidWebView: WebView? = null
    var adCountdownView: TextView? = null
    private var upcomingSlate: View? = null

    var useSsai = false
    /**
     * Read by startVideo, which seeks there only when the value is above 0. LiveVideoReady sets it
     * to the presenter's resume position or to 0.
     */
    var seekPosition = 0
    var resumePosition = 0
    var initialPosition = 0
    /**
     * A value of -1 means no seek is pending. seekToPendingPosition seeks there and then resets
     * the value to -1.
     */
    var pendingRelativeSeek = -1
    var isStartingVideo = false
    var isSuppressed = false
    var isReplayable = false
    var delayedStartPosted = false
    var lastException: Exception? = null
    var lastPosition = 0L
    /**
     * Kept from the last VodVideoLoaded or LiveVideoLoaded event. onAdReload does nothing while it
     * is null.
     */
    private var pauseAdvertising: Advertising? = null
    private var allowDoubleAop = false
    /**
     * Set in onActivityPaused and read in onActivityResumed. Playback restarts after a resume only
     * if the player was playing when the activity paused.
     */
    private var wasPlaying = false

    /**
     * Handles the LSAI ad markers found in the stream's metadata.
     */
    val metadataListener: ExoPlayerVideoDisplayComponent.MetadataListener by lazy { PlayerEventHandler(this, 0) }

    /**
     * Its lambda makes the ad container fully opaque, so a pause ad added at alpha 0 by onAdReload
     * becomes visible. It then tracks the advert and shows the close button.
     */
    val showAdListener = SimpleAnimatorListener(
        null,
        {
            adContainer?.alpha = 1f
            TrackPauseAdvertAction(this).invoke(it)
            ShowCloseButtonAction(this).invoke()
        }
    )

    /**
     * Attached by closePauseAd to the 200 ms fade-out. Its lambda hides the ad container and
     * background, drops every ad web view and gives focus back to the controls.
     */
    private val hideAdListener = SimpleAnimatorListener(
        null,
        {
            HideAdWebViewAction(this).invoke(it)
            adContainer?.visibility = View.GONE
            adBackground?.visibility = View.GONE
            removeAdWebViews()
            controlsHolder?.restoreFocus()
        }
    )

    /**
     * True only when this controller is alive, attached and on top of the router's backstack.
     * dispatchKeyEvent ignores keys otherwise.
     */
    val isControllerOnTop: Boolean
        get() = !isDestroyed && !isBeingDestroyed && isAttached && router.backstack.lastOrNull()?.controller == this

    /**
     * The page href of the video this player was opened for.
     */
    fun getPageHref(): String? = args.getString("BUNDLE_VIDEO_HREF")

    /**
     * The video-player href being played, else the page href.
     */
    val playingHref: String?
        get() = presenter.videoPlayerHref ?: getPageHref()

    /**
     * Each PlayerEvent maps to one branch. Some branches only store state, such as the pause
     * advertising and the seek position. Other branches go on to start playback.
     */
    override fun render(viewState: PlayerEvent) {
        when (viewState) {
            is PlayerEvent.Loading -> {
                upcomingSlate?.visibility = View.GONE
                fullscreenOverlay?.visibility = View.VISIBLE
                // Loading shows the overlay and loader. startWithRetry keeps trying until this
                // overlay is hidden or the player is playing.
                setLoaderVisible(0L, true)
            }

            is PlayerEvent.Idle -> {
                setLoaderVisible(0L, false)
                router.popController(this)
            }

            is PlayerEvent.Expired -> {
                setLoaderVisible(0L, false)
                resources?.run {
                    // The dialog tag is TAG_VIDEO_EXPIRED, which onDialogAction answers by
                    // dismissing this controller.
                    showDialog(getString(R.string.error_not_found_title), getText(R.string.error_not_found_description_video),
                        getString(R.string.error_close), "", "TAG_VIDEO_EXPIRED")
                }
            }

            is PlayerEvent.Error -> {
                player?.reportErrorToYoubora(viewState.error)
            }

            is PlayerEvent.MetadataLoaded -> {
                controlsHolder?.setTitles(viewState.title, viewState.subtitle, viewState.rating, viewState.warning)
                upcomingSlate?.findViewById<ImageView>(R.id.availableSoon_cover)?.load(viewState.coverImageUrl)
                upcomingSlate?.findViewById<TextView>(R.id.availableSoon_title)?.text = viewState.title
                // The related-videos belt is built only when the metadata carries a belt module.
                viewState.videoBeltModule?.let { module -> showVideoBelt(viewState, module) }
            }

            is PlayerEvent.UpcomingVideo -> {
                // Nothing plays yet: the slate shows when the video goes on air.
                setLoaderVisible(0L, false)
                hideFullscreenOverlay()
                // The label takes an empty string when there is no formatted start time.
                upcomingSlate?.visibility = View.VISIBLE
                upcomingSlate?.findViewById<TextView>(R.id.availableSoon_icon)?.text =
                    resources?.getString(R.string.player_coming_up, viewState.startTimeFormatted ?: "")
            }

            is PlayerEvent.VodVideoLoaded -> {
                pauseAdvertising = viewState.advertising
                allowDoubleAop = viewState.allowDoubleAOP
                // VOD playback sets its stream type here. The video itself arrives later with
                // VodVideoReady.
                player?.setStreamType(BrightcoveVideoPlayer.StreamType.VIDEO_ON_DEMAND)
                player?.initialiseYoubora(activity, viewState.youbora)
            }

            is PlayerEvent.VodVideoReady -> {
                useSsai = viewState.hasAd
                seekPosition = viewState.resumePosition
                videoView?.add(viewState.video)
                controlsHolder?.controlsEnabled = true
                // With server-side ads the video is added but not started here, so startVideo must
                // be called from elsewhere.
                if (!useSsai) {
                    startVideo()
                }
            }

            is PlayerEvent.LiveVideoLoaded -> {
                pauseAdvertising = viewState.advertising
                allowDoubleAop = viewState.allowDoubleAOP
                player?.initialiseYoubora(activity, viewState.youbora)
                if (!viewState.startTimeFormatted.isNullOrBlank()) {
                    // A non-blank start time means the stream has not begun. The event is
                    // re-rendered as UpcomingVideo, so the slate shows and nothing streams.
                    render(PlayerEvent.UpcomingVideo(viewState.startTimeFormatted))
                } else if (!presenter.isVodStream()) {
                    // A live stream starts at the live edge.
                    player?.setStreamType(BrightcoveVideoPlayer.StreamType.LIVE_EPISODE)
                    controlsHolder?.setLiveOnly()
                    presenter.startStreaming()
                }
                // A VOD stream was already handed on by the presenter (stopStreaming).
            }

            is PlayerEvent.LiveVideoReady -> {
                // Example: initialSeek 0 with a presenter resume position of 120 gives
                // seekPosition 120, so startVideo seeks to 120. Any other initialSeek gives 0, so
                // startVideo does not seek.
                seekPosition = if (viewState.initialSeek == 0) presenter.resumePosition else 0
                playStream(viewState.streamUrl, viewState.drmLicenceUrl, viewState.drmAuthToken)
            }

            is PlayerEvent.VodCuePointsLoaded -> {
                player?.setCuePoints(viewState.adCuePoints)
            }
        }
    }

    /**
     * Plays a stream from the playback endpoint. DRM streams carry their Widevine licence URL and
     * token in the video's properties.
     */
    private fun playStream(streamUrl: String, drmLicenceUrl: String?, drmAuthToken: String?) {
        val view = videoView ?: return
        // The delivery type comes from the URL alone. A URL containing .m3u8 anywhere, query
        // included, is played as HLS. Every other URL is played as DASH.
        val video = Video.createVideo(streamUrl, if (streamUrl.contains(".m3u8")) DeliveryType.HLS else DeliveryType.DASH)
        if (!drmLicenceUrl.isNullOrBlank()) {
            video.properties[Video.Fields.WIDEVINE_LICENSE_REQUEST_URL] = drmLicenceUrl
            // When a licence URL is present but the token is null, an empty token is set.
            video.properties[Video.Fields.WIDEVINE_AUTH_TOKEN] = drmAuthToken ?: ""
        }
        view.add(video)
        controlsHolder?.controlsEnabled = true
        startVideo()
    }

    /**
     * Starts playback, retrying until it plays (see [retryStartVideo]).
     */
    fun startVideo() {
        // The controller and the presenter are both flagged while the start is being attempted.
        isStartingVideo = true
        presenter.isStartingVideo = true
        if (seekPosition > 0) {
            // The seek happens before the retry loop begins, so the first start attempt already
            // uses the resume point.
            player?.seekTo(seekPosition, true)
        }
        // Only one retry loop may run. Calling startVideo again restarts the count from 60.
        retryJob?.cancel()
        retryJob = mainScope.launch {
            startWithRetry(this)
        }
    }

    /**
     * Each pass checks for success, launches one start attempt on retryScope, and then waits 500
     * ms. On success the loop breaks and the starting flag is cleared. On the 60th attempt without
     * success, fallBackToError is launched and the method returns, leaving the starting flag as it
     * is. Sixty attempts with 59 waits take about 29.5 s.
     */
    private suspend fun startWithRetry(scope: CoroutineScope) {
        // Up to 60 attempts 500 ms apart, until the overlay hides or the player plays.
        var attempts = 60
        while (scope.isActive) {
            if (fullscreenOverlay?.visibility == View.GONE || player?.isPlaying() == true) break
            retryScope.launch { enableEmitterAndStart(this@BaseUniversalVideoPlayerControllerTV) }
            if (--attempts <= 0) {
                retryScope.launch { fallBackToError(this@BaseUniversalVideoPlayerControllerTV) }
                return
            }
            delay(500)
        }
        retryScope.launch { clearStartingFlag(this@BaseUniversalVideoPlayerControllerTV) }
    }

    /**
     * onDialogPrimaryAction and onDestroyView call this, and so does clearPlaybackState, so no
     * start attempt runs after a retry dialog or after the view is gone.
     */
    fun cancelPendingRetry() {
        retryJob?.cancel()
    }

    fun seekToPendingPosition() {
        player?.seekTo(pendingRelativeSeek)
        pendingRelativeSeek = -1
    }

    fun restoreResumePosition() {
        if (resumePosition > 0) {
            player?.seekTo(resumePosition)
        }
        videoView?.start()
    }

    fun pauseAndDisable() {
        try {
            // Any exception from the pause or from disabling the emitter is swallowed, so
            // handleLoadError still goes on to report and show its message.
            player?.pause()
            videoView?.eventEmitter?.disable()
        } catch (e: Exception) {
        }
    }

    fun clearPlaybackState() {
        cancelPendingRetry()
        controlsHolder?.setAdBreakActive(false)
    }

    fun reportPlaybackError(exception: Exception, errorCode: String?, errorMessage: String?) {
        // The message falls back in order. Example: with a null errorMessage and an exception
        // message of "timeout", "timeout" is reported. When none of the three is set, "Playback
        // error" is reported.
        val message = errorMessage ?: exception.message ?: exception.cause?.message ?: "Playback error"
        player?.reportErrorToYoubora(message, errorCode, null)
    }

    fun logAdError(exception: Exception?) {
        FirebaseCrashlytics.getInstance().recordException(exception ?: Exception("Unknown ad error"))
    }

    fun hideFullscreenOverlay() {
        fullscreenOverlay?.visibility = View.GONE
    }

    fun startPreRollAd() {
        hideFullscreenOverlay()
        setLoaderVisible(0L, false)
        controlsHolder?.setAdBreakActive(true)
        // The countdown starts with a fixed initial string. Its later updates are not made here.
        adCountdownView?.setText(R.string.pre_roll_initial)
        adCountdownView?.visibility = View.VISIBLE
    }

    /**
     * Plays content again once a pre-roll or ad break ends or fails.
     */
    fun resumeAfterAd(hasError: Boolean) {
        // Marked even when the ad failed, so the presenter treats the pre-roll as done.
        presenter.hasPlayedPreRoll = true
        adCountdownView?.visibility = View.GONE
        controlsHolder?.setAdBreakActive(false)
        controlsHolder?.controlsEnabled = true
        // After an ad error the IMA component and ads manager are dropped. A new manager only
        // comes from a later adsManagerLoaded event.
        if (hasError) {
            player?.clearImaComponent()
            adsManager?.destroy()
            adsManager = null
        }
        // The emitter is re-enabled before start, since pauseAndDisable and onActivityPaused may
        // have disabled it.
        videoView?.eventEmitter?.enable()
        player?.start()
    }

    fun onPlayStateChanged(isPlaying: Boolean) {
        controlsHolder?.updatePlayPauseButtons(isPlaying)
        reportPlaybackPosition(if (isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED)
    }

    suspend fun innovidAdProgressUpdate(position: Double, duration: Double) {
        // Wraps the caller's own coroutine context in a scope, so the scheduled update belongs to
        // the caller's job.
        CoroutineScope(currentCoroutineContext()).scheduleInnovidAdProgressUpdate(this, position, duration)
    }

    /**
     * At the end of a clip the player closes.
     */
    open fun handleVideoCompleted() {
        presenter.trackVideoAbandon()
        router.popController(this)
    }

    private fun showVideoBelt(event: PlayerEvent.MetadataLoaded, module: nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module) {
        // No belt is built without the controls holder or an activity.
        val holder = controlsHolder ?: return
        val context = activity ?: return
        // The player's belt has the smallest (standard) tiles, not its page's large ones, and sits at the foot of its
        // grid, which takes the whole height.
        module.tileLayout = null
        holder.relatedVideos?.windowAlignment = BaseGridView.WINDOW_ALIGN_HIGH_EDGE
        holder.relatedVideos?.isWindowAlignmentPreferKeyLineOverHighEdge = false
        // Clearing first keeps exactly one belt in the adapter when metadata loads again.
        holder.videoBeltAdapter.clear()
        holder.videoBeltAdapter.add(
            ContentBeltModuleView(context, module,
                SlotPresenter(Slot(), LayoutPresenter(null, PlayerAnalyticsPresenter(event))),
                contentLinks = event.skippedItems ?: emptyList())
        )
        holder.relatedVideos?.adapter = holder.videoBeltAdapter
        holder.hasVideoBelt = true
        holder.updateVideoBeltVisibility()
    }

    // region ad on pause

    override fun onAdReload() {
        // Returns without loading when there is no pause advertising or ad container, when the
        // current profile's allowedAdverts() returns false, or while the player is suppressed.
        // With no current profile the comparison with false fails, so the ad still loads.
        val advertising = pauseAdvertising ?: return
        val container = adContainer ?: return
        if (OnDemandApp.shared.userContext.currentConsumerProfile?.allowedAdverts() == false || isSuppressed) return
        // Old ad web views are removed first, so the container never holds two pause ads.
        removeAdWebViews()
        // Takes the server time's value modulo 10^16, so the string has at most 16 digits. The
        // same string goes to both the loader and the helper.
        val cacheBuster = (OnDemandApp.shared.getServerTime().time % 10000000000000000L).toString()
        // The loader gets the double-ad flag only when the feature toggle is on as well. The last
        // argument is 1 whenever allowDoubleAop is set, whatever the toggle says.
        adWebView = TaglessAdHelper.createAdOnPause(container.context, advertising,
            InnovidAdLoader(this, allowDoubleAop && FeatureToggles.DoubleAdOnPauseAtv.isEnabled(), advertising, cacheBuster),
            cacheBuster, if (allowDoubleAop) 1 else null)?.also {
            // The ad enters at alpha 0 at child index 1. showAdListener later makes it opaque.
            it.alpha = 0f
            container.addView(it, 1)
            container.requestLayout()
        }
        // Set only after the ad has been requested, including when createAdOnPause returns null.
        controlsHolder?.pauseAdScheduled = true
    }

    /**
     * Any change in the controls' visibility closes a showing pause ad.
     */
    override fun onControlsVisibility(visible: Boolean) {
        closePauseAd()
    }

    override fun onControlsHidden() {
        closePauseAd()
    }

    private fun closePauseAd() {
        // Nothing happens unless the container is visible, so repeated calls do not restart the
        // fade.
        if (adContainer?.visibility != View.VISIBLE) return
        adContainer?.animate()?.alpha(0f)?.setDuration(200L)?.setListener(hideAdListener)?.start()
        controlsHolder?.hideCloseAdButton()
    }

    private fun removeAdWebViews() {
        adContainer?.let { container ->
            for (i in container.childCount - 1 downTo 0) {
                if (container.getChildAt(i) is WebView) container.removeViewAt(i)
            }
        }
        // The references are cleared even when there is no container.
        adWebView = null
        pauseAdWebView = null
    }

    // endregion

    // region media session

    fun createMediaSession() {
        val activity = activity ?: return
        // Any earlier session is released first, so at most one session is held.
        releaseSession()
        val session = MediaSessionCompat(activity, "UniversalPlayerMediaSession")
        @Suppress("DEPRECATION")
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        session.setPlaybackState(PlaybackStateCompat.Builder().setActions(UNIVERSAL_PLAYBACK_ACTIONS).build())
        session.setMetadata(MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, presenter.mediaItem?.title ?: "").build())
        // Registering a controller for the session on the activity ties this session to the
        // activity.
        MediaControllerCompat.setMediaController(activity, MediaControllerCompat(activity, session))
        session.isActive = true
        mediaSession = session
    }

    private fun releaseSession() {
        mediaSession?.isActive = false
        mediaSession?.release()
        mediaSession = null
    }

    /**
     * Reports the playback state (e.g. [PlaybackStateCompat.STATE_PLAYING]) to the media session.
     */
    fun reportPlaybackPosition(state: Int) {
        // The `!= false` check returns both when there is no activity and when the activity is
        // finishing.
        if (activity?.isFinishing != false) return
        // Without a player, the position is reported as 0.
        val position = player?.getCurrentRelativePosition()?.toLong() ?: 0L
        mediaSession?.setPlaybackState(PlaybackStateCompat.Builder().setActions(UNIVERSAL_PLAYBACK_ACTIONS)
            .setState(state, position, 1.0f, SystemClock.elapsedRealtime()).build())
    }

    // endregion

    // region VideoPlayerHost

    override fun getRootView(): View? = playerControlView

    override fun getPlayer(): BrightcoveVideoPlayer? = player

    override fun trackEvent(event: AnalyticsEvent) {
        presenter.trackVideoEvent(event)
    }

    override fun onBackClicked() {
        presenter.trackVideoAbandon()
        router.popController(this)
    }

    // endregion

    override fun onPlaybackBlocked() {
        // HDCP blocking is reported to Youbora as fatal, and the player itself is not changed
        // here.
        player?.reportFatalErrorToYoubora("HDCP error", "HDCP")
    }

    override fun onDialogPrimaryAction(tag: String) {
        // Retry: reload the video.
        cancelPendingRetry()
        videoView?.eventEmitter?.enable()
        presenter.retryPlayback()
    }

    override fun onDialogAction(actionId: Int, tag: String) {
        // For the DRM-error and expired dialogs, every action closes the player. All other dialog
        // tags go to the base handling.
        if (tag == "tagDRMError" || tag == "TAG_VIDEO_EXPIRED") {
            dismissSelf()
            return
        }
        super.onDialogAction(actionId, tag)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Without a controls holder, every key except BACK is reported as consumed, so only BACK
        // is left for others to handle.
        val holder = controlsHolder ?: return event.keyCode != KeyEvent.KEYCODE_BACK
        if (!isControllerOnTop) return false
        // Keys are left unhandled while an Innovid ad is active.
        if (innovidAdWrapper?.adActive == true) return false
        val consumed = holder.onKeyEvent(event)
        // An unconsumed BACK press is tracked as an abandon only on key down, so one press is
        // tracked once.
        if (!consumed && event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            presenter.trackVideoAbandon()
        }
        return consumed
    }

    // region lifecycle

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)
        fullscreenOverlay = view.findViewById(R.id.player_fullscreen_overlay)
        playerControlView = view.findViewById(R.id.player_control)
        adContainer = view.findViewById(R.id.player_ad_container)
        adBackground = view.findViewById(R.id.player_ad_background)
        innovidWebView = view.findViewById(R.id.player_ad_web_view)
        adCountdownView = view.findViewById(R.id.preroll_ad_countdown)
        upcomingSlate = view.findViewById(R.id.player_upcoming_slate)

        val playerView: BrightcoveExoPlayerVideoView = view.findViewById(R.id.player_video_view)
        videoView = playerView
        // The video view takes no focus and no MediaController, so keys reach the controls holder
        // through dispatchKeyEvent.
        playerView.isFocusable = false
        playerView.setMediaController(null as MediaController?)

        val brightcovePlayer = BrightcoveVideoPlayer(playerView, object : BrightcoveVideoPlayer.Callback {
            // Each read copies the presenter's current events into a new list. With no segment
            // helper, the list is empty.
            override val analytics: List<AnalyticsBundle> get() = presenter.segmentHelper?.events?.toList() ?: emptyList()
            override val analyticsV2: List<AnalyticsBundle> get() = presenter.segmentHelper?.eventsV2?.toList() ?: emptyList()
            override val duration: Int get() = videoView?.duration ?: 0
            // DVR counts as disabled only for a live stream whose presenter reports DVR off. VOD
            // streams never count as disabled.
            override fun isDvrDisabled(): Boolean = !presenter.isVodStream() && !presenter.isDvrEnabled()
            override fun isFullscreen(): Boolean = true
            override fun onPlayerStateChanged() {
                controlsHolder?.refresh()
            }
            override fun trackPause() {
                // Pauses during an ad are neither marked on the presenter nor tracked.
                if (player?.isPlayingAd() != true) {
                    presenter.isPaused = true
                    presenter.trackVideoEvent(AnalyticsEvent.VIDEO_PAUSE)
                }
            }
            override fun trackUnpause() {}
            override fun trackVideoEvent(event: AnalyticsEvent) {
                presenter.trackVideoEvent(event)
            }
        })
        brightcovePlayer.enableThumbnails(FeatureToggles.ThumbnailScrubbingAtv.isEnabled())
        brightcovePlayer.setOnButtonClickInterceptor(object : BrightcoveVideoPlayer.OnButtonClickInterceptor {
            // A play press while the pause ad shows closes it first and starts 200 ms later.
            override fun checkCanStartBeforePlaying(): Boolean {
                val adVisible = adContainer?.visibility == View.VISIBLE
                if (adVisible) {
                    closePauseAd()
                    // The 200 ms delay matches the fade in closePauseAd, so the start check runs
                    // again after the ad has gone.
                    com.welveza.core4.util.postDelayed(200L, CheckCanStartBeforePlayingAction(this@BaseUniversalVideoPlayerControllerTV))
                }
                // Returns false while the ad was visible, holding back this press's start until
                // the delayed action runs.
                return !adVisible
            }
        })
        player = brightcovePlayer

        // The holder gets this controller as its ad reload callback, so onAdReload and the
        // visibility callbacks come back here.
        controlsHolder = VideoPlayerControlsHolderTV(this, false).also { it.adReloadCallback = this }
        innovidAdWrapper = InnovidAdWrapper(innovidWebView)

        val controller = this
        playerView.eventEmitter.apply {
            // Each event name is bound to a handler that holds this controller and its own integer
            // argument. The same integer means different things in the two handler classes.
            on("didPlay", PlayerEventHandler(controller, 0))
            on("error", PlayerEventHandler(controller, 1))
            on("adStarted", PlayerEventHandler(controller, 2))
            on("adProgress", PlayerEventHandler(controller, 3))
            on("didSeekTo", UniversalEventHandler(controller, 0))
            on("play", UniversalEventHandler(controller, 1))
            on("captionsLanguages", UniversalEventHandler(controller, 2))
            on("completed", UniversalEventHandler(controller, 3))
            on("captionsDialogOk", UniversalEventHandler(controller, 4))
            on("didSetVideo", UniversalEventHandler(controller, 5))
            on("didSetVideo", UniversalEventHandler(controller, 6))
            on("didSetSource", UniversalEventHandler(controller, 7))
            on("didFailToPlayAd", UniversalEventHandler(controller, 8))
            on("adBreakStarted", UniversalEventHandler(controller, 9))
            on("readyToPlay", UniversalEventHandler(controller, 10))
            on("adBreakCompleted", UniversalEventHandler(controller, 11))
            on("allAdsCompleted", UniversalEventHandler(controller, 12))
            on("willResumeContent", UniversalEventHandler(controller, 13))
            on("didPause", UniversalEventHandler(controller, 14))
            on("progress", UniversalEventHandler(controller, 15))
            on("didStop", UniversalEventHandler(controller, 16))
            on("seekRangeChanged", UniversalEventHandler(controller, 17))
            // A second progress listener refreshes the controls on every progress event, alongside
            // the handler for progress.
            on("progress") { controlsHolder?.refresh() }
            on("adsManagerLoaded") { event ->
                adsManager = event.properties["adsManager"] as? AdsManager
                adsManager?.addAdEventListener(AdEventDispatcher(controller, 0))
                adsManager?.addAdErrorListener(AdErrorHandler(playerView, controller, 0))
            }
        }
        // Called last, after every listener is in place.
        brightcovePlayer.onActivityCreate(null, activity)
    }

    override fun onDetach(view: View) {
        // Leaving the screen while the player is playing counts as an abandon.
        if (player?.isPlaying() == true) {
            presenter.trackVideoAbandon()
        }
        // The session is only made inactive here. It is released in onDestroyView.
        mediaSession?.isActive = false
        super.onDetach(view)
    }

    override fun onActivityPaused(activity: Activity) {
        // Read before pause(), which would otherwise change what isPlaying reports.
        val isPlaying = player?.isPlaying() == true
        player?.pause()
        // A destroyed activity never resumes playback.
        wasPlaying = !activity.isDestroyed && isPlaying
        player?.onActivityPause()
        videoView?.eventEmitter?.disable()
        controlsHolder?.controlsEnabled = false
        super.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        videoView?.eventEmitter?.enable()
        player?.onActivityResume()
        if (wasPlaying) {
            player?.start()
        }
        controlsHolder?.controlsEnabled = true
    }

    override fun onDestroyView(view: View) {
        val current = player
        // The playhead is sent to the presenter unless an ad is playing, so ad positions are never
        // saved as the content position.
        if (current != null && !current.isPlayingAd()) {
            presenter.onPlayheadUpdate(current.getCurrentRelativePosition(), current.getDuration(), false, true)
        }
        cancelPendingRetry()
        adJob?.cancel()
        // Cancels the children of all three scopes before the base class and the player are torn
        // down, so no coroutine touches released views.
        mainScope.coroutineContext.cancelChildren()
        backgroundScope.coroutineContext.cancelChildren()
        retryScope.coroutineContext.cancelChildren()
        super.onDestroyView(view)
        releaseSession()
        controlsHolder?.release()
        controlsHolder = null
        // The player is destroyed before the video view is cleared. After this, the player,
        // controls and video view references are all null.
        player?.onActivityDestroy(activity)
        player?.disableYoubora()
        player = null
        videoView?.clear()
        videoView?.removeListeners()
        videoView = null
    }

    // endregion

    companion object {
        /**
         * A load error of a new kind restarts playback once; the same error again gives up and
         * shows the error dialog.
         */
        @JvmStatic
        fun handleLoadError(sameException: Boolean, controller: BaseUniversalVideoPlayerControllerTV<*, *>,
                            exception: Exception, errorCode: String?, errorMessage: String?) {
            if (sameException) {
                // On a repeated error, playback stops before the error is reported and the message
                // is shown, so no retry loop is left running against it.
                controller.pauseAndDisable()
                controller.reportPlaybackError(exception, errorCode, errorMessage)
                controller.showMessage(null)
            } else {
                // A new kind of error gets a fresh playback attempt from the presenter.
                controller.presenter.retryPlayback()
            }
        }
    }
}

/** Media session actions offered by the universal player (play, pause, seek, rewind, fast forward, stop). */
private const val UNIVERSAL_PLAYBACK_ACTIONS: Long = 847L

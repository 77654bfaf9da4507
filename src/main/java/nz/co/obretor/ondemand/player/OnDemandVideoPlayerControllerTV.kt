/*
 * Drives on-demand playback on TV. Presenter events arrive in render, which first stores the
 * metadata (titles, next video, pause-ad data). On VideoLoaded it computes a resume point, builds
 * the next-episode countdown, creates the media session and hands the video to the Brightcove
 * view. onViewCreated wires player events to listener objects, and the controls holder, the ad
 * overlay and the post-play card share flags held here, such as isAdInProgress,
 * nextEpisodeRequested and retrying. Playback starts through a cancellable retry coroutine, and
 * cancelPendingJobs stops it along with the other pending jobs. onDestroyView saves progress first
 * and then tears down the jobs, timer, session, controls and player.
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
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import ads.AdOverlayListener
import ads.ControlsFocusListener
import ads.PlayerEventListener
import ads.VideoPlayerHost
import app.callbacks.DispatchClickListener
import app.focus.GlobalFocusListener
import app.toggles.FeatureToggles
import com.bluelinelabs.conductor.RouterTransaction
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welveza.core4.animation.SimpleAnimatorListener
import com.welveza.core4.util.postDelayed
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.graphql.OnPauseAdData
import nz.co.obretor.ondemand.common.model.graphql.VideoData
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.common.util.load
import nz.co.obretor.ondemand.player.OnDemandVideoPlayerPresenterTV.PresenterEvent
import nz.co.obretor.ondemand.support.util.EndOfEpisodeCountdownTimer
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.util.TaglessAdHelper

/**
 * The on-demand (VOD) player: plays the Brightcove video of one episode or movie, with the TV
 * controls, captions, thumbnails, the ad on pause, interactive ads and the next-episode countdown.
 */
class OnDemandVideoPlayerControllerTV(bundle: Bundle) :
    BasePlayerController<OnDemandVideoPlayerPresenterTV, PresenterEvent>(bundle),
    VideoPlayerHost, VideoPlayerControlsHolderTV.AdReloadCallback {

    /**
     * The three bundle keys written here are the ones read back by showTitle, showCoverImage and
     * createPresenter, so renaming a key on one side leaves the other side reading null.
     */
    companion object {
        fun newInstance(videoId: String, showTitle: String?, showCoverImage: String?): OnDemandVideoPlayerControllerTV =
            OnDemandVideoPlayerControllerTV(
                bundleOf(
                    "BUNDLE_SHOW_VIDEO_PAGE_LINK" to videoId,
                    "BUNDLE_SHOW_TITLE" to showTitle,
                    "BUNDLE_SHOW_COVER_IMAGE" to showCoverImage
                )
            )
    }

    val showTitle: String? = bundle.getString("BUNDLE_SHOW_TITLE")
    val showCoverImage: String? = bundle.getString("BUNDLE_SHOW_COVER_IMAGE")

    /**
     * Both scopes live as long as the controller; onDestroyView cancels only their children, so
     * the scopes themselves stay active.
     */
    val mainScope = CoroutineScope(Dispatchers.Main)
    val backgroundScope = CoroutineScope(Dispatchers.Default)
    /**
     * pendingJob and scheduledJob are cancelled together with retryJob by cancelPendingJobs.
     */
    var pendingJob: Job? = null
    var scheduledJob: Job? = null
    /**
     * Only one retry loop runs at a time, because startVideoWithRetry cancels this job before
     * launching a new one.
     */
    private var retryJob: Job? = null
    /**
     * Disposed before a new countdown timer is made, so an old subscription never keeps running
     * beside the new one.
     */
    private var countdownSubscription: Disposable? = null

    var videoView: BrightcoveExoPlayerVideoView? = null
    var videoPlayer: BrightcoveVideoPlayer? = null
    var controlsHolder: VideoPlayerControlsHolderTV? = null
    var mediaSession: MediaSessionCompat? = null
    var countdownTimer: EndOfEpisodeCountdownTimer? = null
    var innovidAdWrapper: InnovidAdWrapper? = null

    var fullscreenOverlay: View? = null
    private var playerControlView: View? = null
    var adContainer: FrameLayout? = null
    var adBackground: View? = null
    var innovidView: WebView? = null
    var pauseAdView: WebView? = null
    var sponsoredAdView: WebView? = null
    var postPlayContainer: View? = null
    var postPlayCountdown: TextView? = null
    var postPlayProgress: ProgressBar? = null

    var videoData: VideoData? = null
    var nextVideoData: VideoData? = null
    var onPauseAdData: OnPauseAdData? = null

    /**
     * True from startVideoWithRetry until cancelPendingJobs; while it is false,
     * retryPlaybackAttempt does nothing, so an attempt arriving after a cancel cannot restart the
     * player.
     */
    var retrying = false
    var lastException: Exception? = null
    var useSsai = false
    /**
     * In milliseconds (watched seconds times 1000); seekAndStart uses it once and then sets it
     * back to 0.
     */
    var resumePosition = 0
    /**
     * Cleared by resumeAfterAd; while it is true, loadPauseAd builds no pause ad.
     */
    var isAdInProgress = false
    /**
     * Set once by switchToVideo and never cleared here; it blocks a second switch and any further
     * pause ad.
     */
    var nextEpisodeRequested = false
    var playbackPending = false
    var pendingAutoplay = false
    /**
     * Written in onActivityPaused and read in onActivityResumed, so only a video that was playing
     * is restarted.
     */
    private var wasPlaying = false

    private val globalFocusListener = GlobalFocusListener(this, 11)

    /**
     * Clears pendingAutoplay and then runs OnDidPlayEventAction on this controller.
     */
    val onDidPlayEventRunnable: () -> Unit = {
        pendingAutoplay = false
        OnDidPlayEventAction(this).invoke()
    }

    /**
     * The second handler makes the container fully opaque and, 200 ms later, posts
     * ShowCloseButtonAction; the first handler forwards to onAdFadeOutStart.
     */
    val showAdAnimatorListener = SimpleAnimatorListener(
        { onAdFadeOutStart(it) },
        {
            adContainer?.alpha = 1f
            onPauseAdFadeInEnd(it)
            postDelayed(200L, ShowCloseButtonAction(this))
        }
    )

    /**
     * The second handler hides the container and background, drops the ad web views and hands
     * focus back to the controls; the third handler only hides the container and drops the web
     * views, leaving focus alone.
     */
    private val hideAdAnimatorListener = SimpleAnimatorListener(
        null,
        {
            onPauseAdFadeOutEnd(it)
            adContainer?.visibility = View.GONE
            adBackground?.visibility = View.GONE
            removeAdWebViews()
            controlsHolder?.restoreFocus()
        },
        {
            adContainer?.visibility = View.GONE
            removeAdWebViews()
        }
    )

    val isActiveTopController: Boolean
        get() = isTopController()

    override fun getLayoutResId(): Int = R.layout.controller_player_new

    override fun createPresenter(args: Bundle): OnDemandVideoPlayerPresenterTV =
        OnDemandVideoPlayerPresenterTV(args.getString("BUNDLE_SHOW_VIDEO_PAGE_LINK"), showTitle ?: "")

    /**
     * Events must come in order: VideoMetadataLoaded sets videoData and nextVideoData, which
     * VideoLoaded reads; if VideoLoaded came first, playback would start from 0 and no countdown
     * would be built.
     */
    override fun render(viewState: PresenterEvent) {
        when (viewState) {
            is PresenterEvent.NavigateToLive -> {
                // Live content is played by the live-episode player instead of this one.
                router.replaceTopController(
                    RouterTransaction.with(
                        LiveEpisodeVideoPlayerControllerTV.newInstance(viewState.videoId, showTitle, showCoverImage)
                    )
                )
            }

            is PresenterEvent.VideoMetadataLoaded -> {
                val data = viewState.videoData
                videoData = data
                // An empty list leaves nextVideoData null, which turns off the countdown,
                // bindNextVideo and the post-play card.
                nextVideoData = viewState.nextVideos.firstOrNull()
                onPauseAdData = viewState.advertising
                // The bundle title wins unless it is null or blank; the second line falls back to
                // the primary label when there is no secondary one.
                val title = if (!showTitle.isNullOrBlank()) showTitle else data.primaryLabel
                controlsHolder?.setTitles(title, data.secondaryLabel ?: data.primaryLabel,
                    data.rating?.classification, data.warning)
                videoPlayer?.initialiseYoubora(activity, viewState.youbora)
                bindNextVideo()
            }

            is PresenterEvent.VideoLoaded -> {
                useSsai = viewState.hasAd
                val data = videoData
                // Resume where the viewer stopped, unless the video was (nearly) watched through.
                val watched = data?.watchedInSeconds() ?: 0
                // For example, 600 s watched at 40% gives 600000 ms; at 90% or more, or with 0 s
                // watched, playback starts from the beginning.
                resumePosition = if (data != null && data.percentWatched() < 90 && watched > 0) watched * 1000 else 0
                // The timer is made only when there is a next video; the old timer and
                // subscription are dropped first, so only one countdown runs.
                if (nextVideoData != null) {
                    countdownTimer?.cancel()
                    countdownSubscription?.dispose()
                    countdownTimer = EndOfEpisodeCountdownTimer(viewState.video).also { timer ->
                        countdownSubscription = timer.countdownState
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(InitialiseCountdownTimerAction(this), CountdownErrorHandler)
                    }
                }
                createMediaSession()
                videoView?.add(viewState.video)
                controlsHolder?.controlsEnabled = true
                // When hasAd is set, this branch does not start playback.
                if (!useSsai) {
                    seekAndStart()
                }
            }

            is PresenterEvent.CuePointsLoaded -> {
                videoPlayer?.setCuePoints(viewState.adCuePoints)
            }

            is PresenterEvent.Error -> {
                videoPlayer?.reportErrorToYoubora(viewState.error)
            }
        }
    }

    // region playback

    /**
     * Seeks to the resume position, if any, and starts playback with retries.
     */
    fun seekAndStart() {
        // The position is reset after the seek, so a later call does not jump back to it again.
        if (resumePosition > 0) {
            videoPlayer?.seekTo(resumePosition, true)
            resumePosition = 0
        }
        startVideoWithRetry()
    }

    /**
     * retrying is set before the launch, so retryPlaybackAttempt calls made from the loop take
     * effect; any earlier loop is cancelled first.
     */
    private fun startVideoWithRetry() {
        retrying = true
        retryJob?.cancel()
        retryJob = mainScope.launch {
            retryStartVideo(this)
        }
    }

    fun retryPlaybackAttempt() {
        if (retrying) {
            // The emitter is turned on again first, because pausePlayback disables it.
            videoView?.eventEmitter?.enable()
            videoPlayer?.start()
        }
    }

    fun showRetryFailure() {
        ShowPlaybackErrorAction(this).invoke()
    }

    fun cancelPendingJobs() {
        // Clearing retrying first turns any retryPlaybackAttempt still running into a no-op.
        retrying = false
        retryJob?.cancel()
        pendingJob?.cancel()
        scheduledJob?.cancel()
    }

    fun pausePlayback() {
        // Errors while pausing are swallowed, so callers such as showMessage always go on; the
        // emitter stays off until retryPlaybackAttempt, resumeAfterAd, onDialogPrimaryAction or
        // onActivityResumed enables it.
        try {
            videoPlayer?.pause()
            videoView?.eventEmitter?.disable()
        } catch (e: Exception) {
        }
    }

    fun reportPlaybackError(exception: Exception, errorCode: String?, errorMessage: String?) {
        // The message falls back from the given text to the exception's message, then to its
        // cause's message, and finally to "Playback error".
        val message = errorMessage ?: exception.message ?: exception.cause?.message ?: "Playback error"
        videoPlayer?.reportErrorToYoubora(message, errorCode, null)
    }

    fun hideFullscreenOverlay() {
        fullscreenOverlay?.visibility = View.GONE
    }

    /**
     * Plays content again once an ad break ends or fails.
     */
    fun resumeAfterAd(hasError: Boolean) {
        // The flag is cleared first, so pause ads are allowed again; the emitter is re-enabled
        // only when the break failed.
        isAdInProgress = false
        hideFullscreenOverlay()
        controlsHolder?.setAdBreakActive(false)
        if (hasError) {
            videoView?.eventEmitter?.enable()
        }
        videoPlayer?.start()
    }

    /**
     * Replaces this player with one for the given video, e.g. the next episode.
     */
    fun switchToVideo(video: VideoData) {
        // Guards against a second switch, for example from both the countdown and a click; a blank
        // id returns without setting the flag.
        if (nextEpisodeRequested || video.id.isBlank()) return
        nextEpisodeRequested = true
        countdownTimer?.cancel()
        // The abandon is tracked before this controller is replaced.
        presenter.trackVideoAbandon()
        router.replaceTopController(RouterTransaction.with(newInstance(video.id, showTitle, showCoverImage)))
    }

    /**
     * Shows the next-episode card, when there is a next episode.
     */
    fun showPostPlay() {
        // The card takes focus, and while it shows, dispatchKeyEvent leaves every key but back to
        // it.
        if (nextVideoData != null) {
            postPlayContainer?.visibility = View.VISIBLE
            postPlayContainer?.requestFocus()
        }
    }

    private fun bindNextVideo() {
        // Returns without binding when there is no next video or the card view is missing, so the
        // views from onViewCreated must exist before VideoMetadataLoaded.
        val next = nextVideoData ?: return
        val container = postPlayContainer ?: return
        container.findViewById<TextView>(R.id.post_play_episode_title)?.text = next.primaryLabel
        container.findViewById<TextView>(R.id.post_play_description)?.text = next.secondaryLabel
        next.image?.let { container.findViewById<android.widget.ImageView>(R.id.post_play_image)?.load(it) }
        container.findViewById<View>(R.id.postplay_watch_next)?.setOnClickListener(DispatchClickListener(5, this, next))
        container.findViewById<View>(R.id.postplay_watch_credits)?.setOnClickListener {
            // Watching the credits stops the countdown and keeps this video playing.
            countdownTimer?.cancel()
            container.visibility = View.GONE
            controlsHolder?.focusPlayPause()
            controlsHolder?.scheduleHideControls()
        }
        // The controls keep the card's focused button as their focus, so their refresh leaves it there.
        controlsHolder?.let { holder ->
            container.findViewById<View>(R.id.postplay_watch_next)?.onFocusChangeListener = ControlsFocusListener(holder, 2)
            container.findViewById<View>(R.id.postplay_watch_credits)?.onFocusChangeListener = ControlsFocusListener(holder, 2)
        }
    }

    /**
     * All four must hold: not destroyed, not being destroyed, attached, and last in the router's
     * backstack; an empty backstack gives false.
     */
    fun isTopController(): Boolean = !isDestroyed && !isBeingDestroyed && isAttached && router.backstack.lastOrNull()?.controller == this

    // endregion

    // region interactive ads

    fun resetInnovidAd() {
        innovidAdWrapper?.reset()
        // After the reset the ad web view can no longer take focus.
        innovidView?.isFocusable = false
    }

    suspend fun checkAndStartInteractiveAd() {
        // The check runs in a scope built on the caller's coroutine context, so it is cancelled
        // together with the calling coroutine.
        InteractiveAdStartCheck(this).run(CoroutineScope(kotlinx.coroutines.currentCoroutineContext()))
    }

    suspend fun scheduleInnovidAdProgressUpdate(position: Double, duration: Double) {
        // Like the interactive-ad check, this runs on the caller's context and stops when the
        // caller is cancelled.
        ScheduleInnovidAdProgressUpdate(this, position, duration).run(CoroutineScope(kotlinx.coroutines.currentCoroutineContext()))
    }

    // endregion

    // region ad on pause

    override fun onAdReload() {
        loadPauseAd()
    }

    override fun onControlsVisibility(visible: Boolean) {
        // Any change of controls visibility, shown or hidden, closes the pause ad.
        closePauseAd()
    }

    override fun onControlsHidden() {
        closePauseAd()
    }

    /**
     * A missing profile counts as allowed, because only an explicit false from allowedAdverts
     * returns early; earlier web views are removed before the new one is built.
     */
    private fun loadPauseAd() {
        // No ad for profiles without adverts, during ads or once the next episode was asked for.
        if (OnDemandApp.shared.userContext.currentConsumerProfile?.allowedAdverts() == false) return
        val adData = onPauseAdData ?: return
        if (adData.slotName.isNullOrBlank() || isAdInProgress || nextEpisodeRequested) return
        val container = adContainer ?: return
        removeAdWebViews()
        // Multiple ads need both the ad data flag and the feature toggle; the result goes to the
        // listener, and as 1 or null to the web-view builder.
        val allowMultiple = adData.allowMultipleAop == true && FeatureToggles.DoubleAdOnPauseAtv.isEnabled()
        // The remainder keeps the value below 10^16, so it has at most 16 digits; the same string
        // goes to both the listener and the builder.
        val cacheBuster = (OnDemandApp.shared.getServerTime().time % 10000000000000000L).toString()
        pauseAdView = TaglessAdHelper.buildAdWebView(container.context, adData,
            AdOverlayListener(this, allowMultiple, cacheBuster), cacheBuster, if (allowMultiple) 1 else null)?.also {
            // Added at child index 1 with alpha 0, so it shows nothing until its alpha is raised.
            it.alpha = 0f
            it.visibility = View.VISIBLE
            container.addView(it, 1)
            container.requestLayout()
        }
    }

    private fun closePauseAd() {
        // Nothing happens unless the container is visible; the 200 ms fade ends in
        // hideAdAnimatorListener, which hides the container.
        if (adContainer?.visibility != View.VISIBLE) return
        adContainer?.animate()?.alpha(0f)?.setDuration(200L)?.setListener(hideAdAnimatorListener)?.start()
        CloseButtonAction(this).invoke()
    }

    private fun removeAdWebViews() {
        adContainer?.let { container ->
            for (i in container.childCount - 1 downTo 0) {
                val child = container.getChildAt(i)
                if (child is WebView) container.removeView(child)
            }
        }
        // Both references are cleared even if no web view was found.
        pauseAdView = null
        sponsoredAdView = null
    }

    // endregion

    // region media session

    fun setupMediaSession() = createMediaSession()

    private fun createMediaSession() {
        // Needs an activity; the previous session is released first so this controller never holds
        // two, and the media controller is set on the activity so its media keys reach this
        // session.
        val activity = activity ?: return
        releaseSession()
        val session = MediaSessionCompat(activity, "ODPlayerMediaSession")
        @Suppress("DEPRECATION")
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        // The first state lists only the actions; updatePlaybackState later adds the state and
        // position.
        session.setPlaybackState(PlaybackStateCompat.Builder().setActions(PLAYBACK_ACTIONS).build())
        session.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, showTitle ?: "")
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, showTitle ?: "")
                .build()
        )
        MediaControllerCompat.setMediaController(activity, MediaControllerCompat(activity, session))
        session.isActive = true
        mediaSession = session
    }

    private fun releaseSession() {
        mediaSession?.isActive = false
        mediaSession?.release()
        mediaSession = null
    }

    fun updatePlaybackState(state: Int) {
        // Returns when the activity is null or finishing; without a player the position reported
        // is 0.
        if (activity?.isFinishing != false) return
        val position = videoPlayer?.getCurrentRelativePosition()?.toLong() ?: 0L
        mediaSession?.setPlaybackState(
            PlaybackStateCompat.Builder().setActions(PLAYBACK_ACTIONS)
                .setState(state, position, 1.0f, SystemClock.elapsedRealtime()).build()
        )
    }

    // endregion

    // region VideoPlayerHost

    override fun getRootView(): View? = playerControlView

    override fun getPlayer(): BrightcoveVideoPlayer? = videoPlayer

    override fun trackEvent(event: AnalyticsEvent) {
        presenter.trackVideoEvent(event)
    }

    override fun onBackClicked() {
        presenter.trackVideoAbandon()
        router.popCurrentController()
    }

    // endregion

    override fun onPlaybackBlocked() {
        videoPlayer?.reportFatalErrorToYoubora("HDCP error", "HDCP")
    }

    override fun showMessage(tag: String?) {
        // The player is paused and its emitter turned off before the message shows.
        pausePlayback()
        super.showMessage(tag)
    }

    override fun onDialogPrimaryAction(tag: String) {
        // Retry: load the video again.
        cancelPendingJobs()
        // The emitter was turned off by pausePlayback when showMessage ran, so it is enabled again
        // before the reload, whose result comes back through render.
        videoView?.eventEmitter?.enable()
        fullscreenOverlay?.visibility = View.VISIBLE
        presenter.loadVideoPage()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // With no controls, every key but back is consumed, so back still reaches the router; when
        // this is not the top controller, keys pass on untouched.
        val holder = controlsHolder ?: return event.keyCode != KeyEvent.KEYCODE_BACK
        if (!isTopController()) return false
        // An interactive ad has the keys while it is active.
        if (innovidAdWrapper?.adActive == true) return false
        // So has the next-episode card while it shows (back still goes to the controls).
        if (postPlayContainer?.visibility == View.VISIBLE && event.keyCode != KeyEvent.KEYCODE_BACK) return false
        val consumed = holder.onKeyEvent(event)
        // Only ACTION_DOWN counts, so one back press records one abandon, not two.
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
        innovidView = view.findViewById(R.id.player_ad_web_view)
        postPlayContainer = view.findViewById(R.id.player_post_play)
        postPlayCountdown = view.findViewById(R.id.post_play_countdown)
        postPlayProgress = view.findViewById(R.id.post_play_progress)

        val playerView: BrightcoveExoPlayerVideoView = view.findViewById(R.id.player_video_view)
        videoView = playerView
        // The video view takes no focus and has no MediaController, so D-pad input goes to the
        // controls holder.
        playerView.isFocusable = false
        playerView.setMediaController(null as MediaController?)

        val player = BrightcoveVideoPlayer(playerView, object : BrightcoveVideoPlayer.Callback {
            // Both lists are copied with toList on each read and are empty when the presenter has
            // no segment helper.
            override val analytics: List<AnalyticsBundle> get() = presenter.segmentHelper?.events?.toList() ?: emptyList()
            override val analyticsV2: List<AnalyticsBundle> get() = presenter.segmentHelper?.eventsV2?.toList() ?: emptyList()
            override val duration: Int get() = videoView?.duration ?: 0
            override fun isDvrDisabled(): Boolean = false
            override fun isFullscreen(): Boolean = true
            override fun onPlayerStateChanged() {
                controlsHolder?.refresh()
            }
            override fun trackPause() {
                // Pauses during an ad are not tracked; unpauses always are.
                if (videoPlayer?.isPlayingAd() != true) presenter.trackVideoEvent(AnalyticsEvent.VIDEO_PAUSE)
            }
            override fun trackUnpause() {
                presenter.trackVideoEvent(AnalyticsEvent.VIDEO_UNPAUSE)
            }
            override fun trackVideoEvent(event: AnalyticsEvent) {
                presenter.trackVideoEvent(event)
            }
        })
        player.setStreamType(BrightcoveVideoPlayer.StreamType.VIDEO_ON_DEMAND)
        player.enableThumbnails(FeatureToggles.ThumbnailScrubbingAtv.isEnabled())
        player.setOnButtonClickInterceptor(object : BrightcoveVideoPlayer.OnButtonClickInterceptor {
            // A play press while the pause ad shows closes it first and starts 200 ms later.
            override fun checkCanStartBeforePlaying(): Boolean {
                val adVisible = adContainer?.visibility == View.VISIBLE
                if (adVisible) {
                    closePauseAd()
                    // The 200 ms delay matches the fade in closePauseAd, so the check runs again
                    // once the ad is hidden; returning false holds back this start.
                    postDelayed(200L, CheckCanStartBeforePlayingAction(this@OnDemandVideoPlayerControllerTV))
                }
                return !adVisible
            }
        })
        videoPlayer = player

        // Its adReloadCallback is this controller, so onAdReload reaches loadPauseAd.
        controlsHolder = VideoPlayerControlsHolderTV(this, false).also { it.adReloadCallback = this }
        innovidAdWrapper = InnovidAdWrapper(innovidView)

        // "progress" has two listeners; the second passes the relative playhead to the countdown
        // timer and refreshes the controls.
        playerView.eventEmitter.apply {
            on("error", PlayerEventListener(this@OnDemandVideoPlayerControllerTV, 0))
            on("completed", PlayerEventListener(this@OnDemandVideoPlayerControllerTV, 1))
            on("seekTo", PlayerEventListener(this@OnDemandVideoPlayerControllerTV, 2))
            on("captionsDialogOk", PlayerEventListener(this@OnDemandVideoPlayerControllerTV, 3))
            on("captionsLanguages", PlayerEventListener(this@OnDemandVideoPlayerControllerTV, 5))
            on("didSetVideo", PlayerEventListener(this@OnDemandVideoPlayerControllerTV, 6))
            on("didSetSource", PlayerEventListener(this@OnDemandVideoPlayerControllerTV, 7))
            on("adBreakStarted", PlayerEventListener(this@OnDemandVideoPlayerControllerTV, 8))
            on("adBreakCompleted", PlayerEventListener(this@OnDemandVideoPlayerControllerTV, 10))
            on("didPause", PlayerEventListener(this@OnDemandVideoPlayerControllerTV, 11))
            on("progress", PlayerEventListener(this@OnDemandVideoPlayerControllerTV, 13))
            on("didStop", PlayerEventListener(this@OnDemandVideoPlayerControllerTV, 14))
            on("adStarted", VideoPlayerEventListener(this@OnDemandVideoPlayerControllerTV, 0))
            on("adProgress", VideoPlayerEventListener(this@OnDemandVideoPlayerControllerTV, 1))
            on("didPlay", VideoPlayerEventListener(this@OnDemandVideoPlayerControllerTV, 2))
            on("progress") {
                val position = videoPlayer?.getCurrentRelativePosition() ?: 0
                countdownTimer?.onPlayheadChanged(position)
                controlsHolder?.refresh()
            }
            on("didSeekTo") { controlsHolder?.refresh() }
        }
        player.onActivityCreate(null, activity)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Added on attach and removed on detach, so the focus listener runs only while the view is
        // attached.
        view.viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusListener)
    }

    override fun onDetach(view: View) {
        view.viewTreeObserver.removeOnGlobalFocusChangeListener(globalFocusListener)
        // A detach while the video plays counts as an abandon.
        if (videoPlayer?.isPlaying() == true) {
            presenter.trackVideoAbandon()
        }
        // The session is only deactivated here; onDestroyView releases it.
        mediaSession?.isActive = false
        super.onDetach(view)
    }

    override fun onActivityPaused(activity: Activity) {
        // isPlaying is read before pause, which would make it false; with a destroyed activity,
        // wasPlaying stays false.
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
        // The emitter is enabled before any restart, so the listeners receive the player's events
        // again.
        videoView?.eventEmitter?.enable()
        videoPlayer?.onActivityResume()
        if (wasPlaying) {
            videoPlayer?.start()
        }
        controlsHolder?.controlsEnabled = true
    }

    override fun onDestroyView(view: View) {
        val player = videoPlayer
        // Progress is saved one last time unless an ad is playing.
        if (player != null && !player.isPlayingAd()) {
            presenter.reportPlayProgress(player.getCurrentRelativePosition(), player.getDuration(), false, false)
        }
        // Jobs, the timer and coroutines are stopped before the player is torn down, so none of
        // them reaches a released player.
        cancelPendingJobs()
        countdownSubscription?.dispose()
        countdownTimer?.cancel()
        mainScope.coroutineContext.cancelChildren()
        backgroundScope.coroutineContext.cancelChildren()
        super.onDestroyView(view)
        // The session, controls and player are released after super.onDestroyView, and their
        // fields are nulled so later safe calls do nothing.
        releaseSession()
        controlsHolder?.release()
        controlsHolder = null
        videoPlayer?.onActivityDestroy(activity)
        videoPlayer?.disableYoubora()
        videoPlayer = null
        videoView?.clear()
        videoView?.removeListeners()
        videoView = null
    }

    // endregion
}

/** Media session actions offered by the on-demand player (play, pause, seek, rewind, fast forward, stop). */
private const val PLAYBACK_ACTIONS: Long = 847L

/*
 * Live-episode player controller: it inflates the layout, wraps the video view in a
 * BrightcoveVideoPlayer, and routes Brightcove and Google IMA ad events through one shared
 * EventEmitter. It also loads the page path through LiveEpisodeViewModel. It attaches itself as
 * the view of a lazily built PlayerPresenter, and its view methods mostly forward to the player,
 * the controls holder, the cast overlay or the hosting LiveEpisodePlayerActivity. inflateView must
 * run first, because it assigns the views and the player those methods act on. Pausing and
 * detaching stop the presenter, and destroying the view removes the IMA listeners and every
 * emitter listener. Cast sessions read their media details from an anonymous CastSender backed by
 * the presenter.
 */
package nz.co.obretor.ondemand.play.ui.video

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.mediarouter.media.c_2

import com.brightcove.ima.DefaultAdDisplayContainerFactory
import com.brightcove.ima.GoogleIMAComponent
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventEmitterImpl
import com.brightcove.player.event.EventLogger
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.gms.cast.MediaMetadata
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.PlaybackException
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.events.NavigateEvent
import nz.co.obretor.ondemand.play.model.Advertising
import nz.co.obretor.ondemand.play.model.AnalyticsBundle
import nz.co.obretor.ondemand.support.bccplayer.LFL91FixActivity
import nz.co.obretor.ondemand.support.bccplayer.VideoState
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.video.MobileVideoPlayerControllerHolder
import nz.co.obretor.ondemand.ui.video.chromecast.CastOverlayView
import nz.co.obretor.ondemand.ui.video.chromecast.CastSender
import nz.co.obretor.ondemand.ui.video.player.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.ui.video.player.BrightcoveVideoPlayer.PlayerCallback

import org.greenrobot.eventbus.Subscribe

import playback.EventBinder
import playback.EventObserver
import playback.PlayerClickListener
import playback.PlayerEventHandler
import playback.PlayerPresenter
import playback.PlayerRunnable
import playback.PlayerSessionView
import playback.PlayerStateObserver

import text.StringUtils

import extensions.visibleOrGone

import visibility.ViewVisibility

import listeners.EventHandlers

import events.PlayerStateEvent

import state.CurrentPage

import security.DrmConfig

import viewmodel.LiveEpisodeViewModel

/**
 * The args Bundle supplies ARG_PAGE_PATH, ARG_FROM_SMARTWATCH and ARG_CTA to the presenter, and
 * inflateView reads ARG_PAGE_PATH again to decide whether to load or close.
 */
class LiveEpisodeVideoPlayerControllerNew(args: Bundle) :
    BaseVideoPlayerController<PlayerPresenter>(args), PlayerSessionView {

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * View references stay null until inflateView assigns them. Uses below go through safe calls
     * or explicit null checks, so a call made before inflation does nothing.
     */
    var coverContainer: View? = null
    /**
     * pauseAds, resumeAds and releasePlayer3 touch this only when it is non-null.
     */
    var adsManager: AdsManager? = null
    var castOverlay: CastOverlayView? = null
    var imaComponent: GoogleIMAComponent? = null
    var coverTint: View? = null
    var coverImage: ImageView? = null
    var watchLiveButton: View? = null
    var watchLiveContainer: View? = null
    var controllerHolder: MobileVideoPlayerControllerHolder? = null
    /**
     * Set when a playback error schedules the retry dialog, and cleared when a later error shows
     * the position has moved on. The delayed task in onEvent checks it, so clearing it within the
     * 7000 ms delay stops the dialog from appearing.
     */
    var retryDialogShown: Boolean = false
    var brightcoveContainer: FrameLayout? = null
    var watchFromStartButton: View? = null
    var comingUpText: TextView? = null
    var titleText2: TextView? = null

    /**
     * Builds the presenter on the first read of playerPresenter, reading the three arguments once.
     * Every later read returns the same instance.
     */
    val presenterLazy = lazy {
        PlayerPresenter(
            args.getString("ARG_PAGE_PATH"),
            args.getBoolean("ARG_FROM_SMARTWATCH", false),
            args.getString("ARG_CTA")
        )
    }

    /**
     * Shared by the video view, the IMA component, the EventLogger and every binding made in
     * inflateView. onDestroyView calls off() on it, which drops all of those listeners together.
     */
    var eventEmitter: EventEmitter = EventEmitterImpl()


    override fun hideWatchLive() {
        watchLiveContainer?.visibility = View.GONE
    }

    /**
     * Clears the holder's listener and callback before dropping the reference, so the discarded
     * holder keeps no path back into this controller.
     */
    override fun releaseControllerHolder() {
        val holder = controllerHolder
        holder?.listener = null
        holder?.callback = null
        controllerHolder = null
    }

    /**
     * Gets the cover URL from the presenter before checking the view, so the presenter is built
     * even when coverImage is null. A non-empty URL is loaded with Picasso without a placeholder;
     * an empty URL or a failed load shows the gradient drawable.
     */
    fun loadCoverImage() {
        val image = playerPresenter.getCoverArtUrl()
        if (coverImage == null) {
            return
        }

        if (!StringUtils.isEmpty(image)) {
            Picasso.get().load(image).noPlaceholder().into(coverImage!!, object : Callback {
                override fun onError(e: Exception) {
                    coverImage?.setImageDrawable(
                        ContextCompat.getDrawable(
                            OnDemandApp.instance,
                            R.drawable.bg_new_background_gradient
                        )
                    )
                }

                // Nothing more to do, because Picasso has already put the image into the view.
                override fun onSuccess() {

                }
            })
        } else {
            coverImage?.setImageDrawable(
                ContextCompat.getDrawable(
                    OnDemandApp.instance,
                    R.drawable.bg_new_background_gradient
                )
            )
        }
    }

    /**
     * Shows the cover with the show title and start time, then has the activity hide system UI and
     * show its overlay. The now-visible comingUpText makes playIfNoOverlay refuse to start
     * playback.
     */
    override fun showComingUp(showTitle: String?, startTime: String) {
        coverContainer?.visibleOrGone(true)
        loadCoverImage()

        titleText2?.text = showTitle
        comingUpText?.text = startTime
        comingUpText?.visibility = View.VISIBLE

        (activity as? LiveEpisodePlayerActivity)?.apply {
            hideSystemUi()
        }

        (activity as? LiveEpisodePlayerActivity)?.apply {
            setOverlayVisible(true)
        }
    }

    override fun stopPlayback() {
        videoPlayer?.pausePlayback()
    }

    override fun stopVideo() {
        videoPlayer?.stop()
    }

    /**
     * Hides the activity's controls first, so resumed video is not left under them.
     */
    override fun playVideo() {
        (activity as? LiveEpisodePlayerActivity)?.apply {
            hideControls()
        }

        videoPlayer?.resumePlayback()
    }

    /**
     * Detaches IMA from the player and pauses any ads manager before both references are dropped,
     * so neither keeps running unreferenced.
     */
    override fun releasePlayer3() {
        videoPlayer?.detachImaComponent()
        imaComponent = null
        adsManager?.pause()
        adsManager = null
    }

    override fun setFullscreenMode(fullscreenMode: Boolean) {
        controllerHolder?.setFullscreenMode(fullscreenMode)
    }

    override val playerPresenter: PlayerPresenter
        get() = presenterLazy.value

    override fun setCastVisible(visible: Boolean) {
        controllerHolder?.setCastVisible(visible)
    }

    override fun setStreamType(streamType: BrightcoveVideoPlayer.StreamType) {
        videoPlayer?.setStreamType(streamType)
    }

    override fun pauseAds() {
        adsManager?.pause()
    }

    override fun seekToPosition(position: Int) {
        videoPlayer?.seekAdTo(position)
    }

    /**
     * Stops guide-item updates from reaching this controller before leaving. A non-empty path
     * posts a VIDEO-to-PAGE NavigateEvent carrying the path under key.path with flags 2 and 16; a
     * null or empty path just closes the player.
     */
    override fun openPagePath(pagePath: String?) {
        viewModelProvider().get(LiveEpisodeViewModel::class.java).guideItemLiveData.removeObservers(this)
        if (!pagePath.isNullOrEmpty()) {
            val arguments: Bundle = c_2.a("key.path", pagePath)
            val event = NavigateEvent.forScreens(
                NavigateEvent.Screen.VIDEO,
                NavigateEvent.Screen.PAGE
            )
            event.extras = arguments
            event.addFlag(2)
            event.addFlag(16)
            OnDemandApp.postEvent(event)
        } else {
            closePlayer()
        }
    }

    override fun updateRating(currentRating: String?, url: String?) {
        controllerHolder?.updateRating(currentRating, url)
    }

    override fun onBackPressedBridge() {
        OnDemandApp.instance.resetSession()
    }

    /**
     * Seeks to the livePosition reported by the same player instance; with no player nothing
     * happens.
     */
    override fun seekToLive() {
        videoPlayer?.let {
            it.seekTo(it.livePosition)
        }
    }

    /**
     * Unlike showComingUp and showLiveNow, which hide system UI, the casting overlay brings it
     * back.
     */
    override fun showCastingOverlay() {
        castOverlay?.showCastingOverlay()

        (activity as? LiveEpisodePlayerActivity)?.apply {
            showSystemUi()
        }
    }

    /**
     * Hides the activity controls, then swaps the cover for the Brightcove container so the video
     * itself is shown.
     */
    override fun showPlayer() {
        (activity as? LiveEpisodePlayerActivity)?.apply {
            hideControls()
        }

        coverContainer?.visibleOrGone(false)
        brightcoveContainer?.visibility = View.VISIBLE
    }

    /**
     * Starts the activity for a result under request code 99, only when the controller has an
     * activity.
     */
    override fun openLfl91Fix() {
        activity?.let {
            startActivityForResult(Intent(activity, LFL91FixActivity::class.java), 99)
        }
    }

    /**
     * Clears the ads-disabled flag on the view's playback controller; does nothing before
     * inflation.
     */
    override fun enableAds() {
        videoView?.playbackController?.setAdsDisabled(false)
    }

    /**
     * Visible live controls show the live indicator and pass the seek-related views to
     * ViewVisibility.setVisible with false. Hidden live controls remove the indicator and let the
     * holder restore its own controls.
     */
    override fun setControllerVisible(visible: Boolean) {
        controllerHolder?.let {
            it.liveControlsVisible = visible
            it.liveIndicator?.visibility = if (visible) View.VISIBLE else View.GONE
            if (visible) {
                ViewVisibility.setVisible(
                    false,
                    it.rewindButton,
                    it.seekBar,
                    it.positionText,
                    it.durationText,
                    it.forwardButton,
                    it.timeContainer
                )
            } else {
                it.restoreControls()
            }
        }
    }

    /**
     * Goes through the emitter rather than setting an image directly, so the setVideoStill binding
     * registered in inflateView handles it. The URL travels under the key video_still.
     */
    override fun setVideoStill(imageUrl: String?) {
        eventEmitter.emit("setVideoStill", mapOf("video_still" to imageUrl))
    }

    /**
     * Returns 0 until a video view exists.
     */
    override fun getBufferPercentage(): Int {
        return (videoView?.bufferPercentage ?: 0)
    }

    override fun showWatchNowOverlay() {
        castOverlay?.showWatchNowOverlay()

        (activity as? LiveEpisodePlayerActivity)?.apply {
            showSystemUi()
        }
    }

    /**
     * Hides the overlay only while the activity exists and is neither finishing nor destroyed, so
     * no view work runs against a dead activity.
     */
    override fun hideCastOverlay() {
        activity?.takeIf { !it.isFinishing }
            ?.takeIf { !it.isDestroyed }
            ?.let {
                castOverlay?.hide()
            }
    }

    /**
     * Registers the ad-request and ad-failure handlers on the emitter, then builds a
     * GoogleIMAComponent over the video view and hands it to the player. The adsManagerLoaded
     * listener can only be added once a component exists. With no video view, nothing is built,
     * and that listener goes to whatever imaComponent already holds, if anything.
     */
    override fun setupAds(adUrl: String?) {
        eventEmitter.on("adsRequestForVideo", com.brightcove.player.view.b_2(adUrl, this))
        eventEmitter.on("didFailToPlayAd", PlayerEventHandler(this, 24))

        val imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()
        // With auto-play of ad breaks off, each break waits for AdsManager.start(), which
        // resumeAds calls.
        imaSdkSettings.setAutoPlayAdBreaks(false)

        videoView?.let { playerView ->
            imaComponent = GoogleIMAComponent.Builder(playerView, eventEmitter)
                .setUseAdRules(true)
                .setImaSdkSettings(imaSdkSettings)
                .setAdDisplayContainerFactory(DefaultAdDisplayContainerFactory(videoView!!))
                .build()

            videoPlayer?.setImaComponent(imaComponent!!)
        }

        imaComponent?.addListener("adsManagerLoaded", PlayerEventHandler(this, 25))
    }

    /**
     * A missing holder counts as not live, because the comparison with true fails for null.
     */
    override fun isLive(): Boolean {
        return controllerHolder?.isLiveSeekable == true
    }

    /**
     * Shows the cover with a "playing live" title and the watch-live buttons, and clears the
     * coming-up label and the cast overlay. The visible watchLiveContainer then keeps
     * playIfNoOverlay from starting playback until the user picks a button.
     */
    override fun showLiveNow(showTitle: String?) {
        coverContainer?.visibleOrGone(true)
        loadCoverImage()
        hideComingUp()
        castOverlay?.hide()

        titleText2?.text = OnDemandApp.instance.getString(R.string.show_playing_live, showTitle)
        watchLiveContainer?.visibility = View.VISIBLE
        (activity as? LiveEpisodePlayerActivity)?.apply {
            hideSystemUi()
        }

        (activity as? LiveEpisodePlayerActivity)?.apply {
            setOverlayVisible(true)
        }
    }

    /**
     * Removes the IMA listeners and drops the component before the base class exits, so ad
     * callbacks cannot reach a closing player.
     */
    override fun exitPlayer() {
        imaComponent?.removeListeners()
        imaComponent = null
        super.exitPlayer()
    }

    override fun openUri(uri: Uri?) {
        videoView?.setVideoURI(uri)
    }

    /**
     * Stops the presenter when the activity pauses, skipping the call if it is already stopped.
     */
    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)

        if (!playerPresenter.isStopped) {
            playerPresenter.stop()
        }
    }

    /**
     * In sensor-landscape, hides system UI again unless the cover is showing, then resumes the
     * presenter. For example, a GONE cover in landscape hides system UI, while a VISIBLE cover
     * leaves it alone.
     */
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)

        if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            if (coverContainer == null || coverContainer!!.visibility != View.VISIBLE) {
                (activity as? BasePlayerActivity)?.apply {
                    hideSystemUi()
                }
            }
        }

        playerPresenter.onResume()
    }

    /**
     * Releases the player only after the base class has finished its own destroy.
     */
    override fun onDestroy() {
        super.onDestroy()

        videoPlayer?.release()
    }

    /**
     * IMA listeners and every emitter listener are removed before the base teardown, so no handler
     * registered in inflateView runs once the views are gone.
     */
    override fun onDestroyView(view: View) {
        imaComponent?.removeListeners()
        imaComponent = null
        eventEmitter.off()
        super.onDestroyView(view)
    }

    /**
     * Stops the presenter and makes the video container INVISIBLE. If the cast overlay is visible,
     * the activity shows system UI; otherwise the activity turns its overlay on. The base detach
     * runs last.
     */
    override fun onDetach(view: View) {
        playerPresenter.stop()

        brightcoveContainer?.visibility = View.INVISIBLE

        // A null overlay counts as not shown.
        val castingOverlayShown = castOverlay != null && castOverlay!!.visibility == View.VISIBLE
        if (castingOverlayShown) {
            (activity as? LiveEpisodePlayerActivity)?.apply {
                showSystemUi()
            }
        } else {
            (activity as? LiveEpisodePlayerActivity)?.apply {
                setOverlayVisible(true)
            }
        }

        super.onDetach(view)
    }

    /**
     * EventBus handler for playback errors, active only when a video view exists. If the view's
     * position is at most 1 past the error's position, the retry-dialog path runs; otherwise the
     * flag is cleared and the dialog dismissed. For example, currentPosition 5000 against
     * e.position 4999 gives 1, so the dialog path runs. Against 4000 it gives 1000, so the dialog
     * is dismissed.
     */
    @Subscribe
    fun onEvent(e: PlaybackException) {
        val isBackgrounded = OnDemandApp.instance.isBackgrounded

        videoView?.let {
            val hasError = it.currentPosition - e.position <= 1
            if (hasError) {
                // While backgrounded or with playback not allowed, the dialog is dismissed instead
                // of queued.
                if (isBackgrounded || VideoState.isPlaybackAllowed() == false) {
                    dismissDialog("retry_dialog_tag", false)
                } else {
                    retryDialogShown = true
                    FirebaseCrashlytics.getInstance()
                        .recordException(Exception("Displayed Playback Error Dialog for: ${e.details}"))
                    // The 7000 ms wait lets a later error that shows movement clear
                    // retryDialogShown, which cancels the dialog before it appears.
                    Handler().postDelayed({
                        if (retryDialogShown) {
                            showDialog(
                                "retry_dialog_tag",
                                R.string.service_unavailable,
                                R.id.alert_button_retry,
                                R.string.dialog_retry,
                                R.id.alert_button_cancel,
                                R.string.dialog_cancel
                            )
                        }
                    }, 7000L)
                }
            } else {
                retryDialogShown = false
                dismissDialog("retry_dialog_tag", false)
            }

            // Independently of the dialog, reports the exception with 7000 whenever less than 60
            // percent is buffered.
            if (it.bufferPercentage < 60) {
                OnDemandApp.reportException(e, 7000)
            }
        }
    }

    /**
     * The player restores its own state after the base class, mirroring the order used in
     * onSaveInstanceState.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        videoPlayer?.onViewStateRestored(savedInstanceState)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        playerPresenter.restoreViewState(savedViewState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the presenter's VideoState under KEY_VIDEO_STATE next to whatever the player
        // saves.
        outState.putParcelable("KEY_VIDEO_STATE", playerPresenter.getVideoState())
        videoPlayer?.onSaveInstanceState(outState)
    }

    /**
     * Presenter view state is written before the base save and read back in onRestoreViewState
     * after the base restore.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        playerPresenter.saveViewState(outState)
        super.onSaveViewState(view, outState)
    }

    override fun resumeAds() {
        adsManager?.start()
    }

    /**
     * True only when the presenter handled the dialog event.
     */
    override fun handleAlertDialogEvent(event: AlertDialogEvent?): Boolean {
        return if (playerPresenter.handleAlertDialogEvent(event)) {
            true
        } else false
    }

    /**
     * Same flow as openPagePath, except it navigates from LIVE_CHANNEL to PAGE with the channel
     * path.
     */
    override fun openLiveChannelPath(channelPath: String?) {
        viewModelProvider().get(LiveEpisodeViewModel::class.java).guideItemLiveData.removeObservers(this)

        if (!channelPath.isNullOrEmpty()) {
            val arguments: Bundle = c_2.a("key.path", channelPath)
            val event = NavigateEvent.forScreens(
                NavigateEvent.Screen.LIVE_CHANNEL,
                NavigateEvent.Screen.PAGE
            )
            event.extras = arguments
            event.addFlag(2)
            event.addFlag(16)
            OnDemandApp.postEvent(event)
        } else {
            closePlayer()
        }
    }

    override fun setHolderMuted(isMuted: Boolean) {
        controllerHolder?.setMuted(isMuted)
    }

    /**
     * Attaches the presenter and observes its playerState before looking up any views. The player
     * is built before the controls holder that wraps it, and every emitter binding is registered
     * before the view model load starts.
     */
    override fun inflateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_live_episode_player_new, container, false)
        attachPresenter()
        playerPresenter.playerState.observe(this, PlayerStateObserver(this, 0))

        castOverlay = view.findViewById(R.id.video_cast_overlay)
        brightcoveContainer = view.findViewById(R.id.brightcove_video_container)
        videoView = view.findViewById(R.id.player_video_view)
        watchLiveContainer = view.findViewById(R.id.watch_live_container)
        comingUpText = view.findViewById(R.id.live_episode_coming_up)
        titleText2 = view.findViewById(R.id.live_episode_title)
        watchFromStartButton = view.findViewById(R.id.watch_from_start)
        watchLiveButton = view.findViewById(R.id.watch_live)
        coverContainer = view.findViewById(R.id.video_cover_container)
        coverImage = view.findViewById(R.id.video_overlay_cover)
        coverTint = view.findViewById(R.id.video_cover_tint)

        watchFromStartButton?.setOnClickListener(PlayerClickListener(this, 0))
        watchLiveButton?.setOnClickListener(PlayerClickListener(this, 1))

        // Everything player-related needs the video view; without it no player is created here,
        // and the holder below receives whatever videoPlayer already holds.
        videoView?.let { playerView ->
            playerView.setEventEmitter(eventEmitter)
            // Passes no MediaController, so the view adds no platform media controls over the
            // app's own controls.
            videoView!!.setMediaController(null as MediaController?)
            // Built only for its effect on the emitter; the instance is not kept.
            EventLogger(eventEmitter, true, LiveEpisodeVideoPlayerControllerNew::class.java.simpleName)

            val callback = object : PlayerCallback {
                // Flags the stream as live to the player. getDuration below always reports 0.
                override val isLiveStream: Boolean = true

                override fun onVideoReady() {
                    playerPresenter.onVideoReady()
                }

                override fun getSegmentAnalytics(): List<AnalyticsBundle> {
                    return playerPresenter.getSegmentAnalytics()
                }

                override fun updatePlayState() {
                    controllerHolder?.updatePlayState()
                }

                override fun isDvrDisabled(): Boolean {
                    return playerPresenter.isDvrDisabled()
                }

                override fun getDuration(): Int {
                    return 0
                }
            }
            val player = BrightcoveVideoPlayer(videoView!!, callback)
            videoPlayer = player
            player.initialise()
            // Setup gets this controller's activity, which is null if the controller is not
            // attached.
            videoPlayer?.setup(null, activity)

            // Optionally force the Widevine L3 security level on the DRM session
            if (DrmConfig.forceL3 || OnDemandApp.instance.forceL3Drm) {
                // Any exception while forcing the security level is swallowed, so the rest of
                // inflation carries on.
                try {
                    // Only an ExoPlayer display with an existing DRM session is changed, and the
                    // L3 choice is also recorded as a Crashlytics key.
                    val component = playerView.videoDisplay as? ExoPlayerVideoDisplayComponent
                    if (component != null) {
                        val drmSession = component.brightcoveDrmSession
                        if (drmSession != null) {
                            FirebaseCrashlytics.getInstance().setCustomKey("security_level", "L3")
                            drmSession.setPropertyString("securityLevel", "L3")
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        videoControl = view.findViewById(R.id.video_control)
        episodeInfo = view.findViewById(R.id.episode_info)
        warningText = view.findViewById(R.id.playerWarning_warningText)
        ratingText = view.findViewById(R.id.playerWarning_rating)
        ratingIndicator = view.findViewById(R.id.playerWarning_ratingIndicator)
        episodeInfo?.setOnClickListener(PlayerClickListener(this, 2))

        // Requires the video_control view from the layout. It must come after the player block,
        // because the holder wraps videoPlayer.
        val holder = MobileVideoPlayerControllerHolder(videoControl!!, videoPlayer)
        controllerHolder = holder
        holder.initialise()
        controllerHolder?.setControlListener(PlayerClickListener(this, 3))

        // The divider follows the cast button: shown when the button is VISIBLE and gone
        // otherwise. A layout without the button leaves the divider untouched.
        val castButton = view.findViewById<View>(R.id.playerController_castButton)
        if (castButton != null) {
            view.findViewById<View>(R.id.liveControl_castButtonDivider)?.visibility =
                if (castButton.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        }

        videoView?.videoDisplay?.addListener("videoDurationChanged", PlayerEventHandler(this, 0))

        initControls()

        // The number given to EventBinder or PlayerEventHandler selects the handler. didSetVideo
        // and error are registered with once, so each handles only its first emission.
        eventEmitter.on("*", EventHandlers.ANY)
        EventBinder.bind(this, 11, eventEmitter, "changeOrientation")
        EventBinder.bind(this, 16, eventEmitter, "completed")
        EventBinder.bind(this, 17, eventEmitter, "didStop")
        EventBinder.bind(this, 18, eventEmitter, "didPause")
        EventBinder.bind(this, 19, eventEmitter, "adPaused")
        EventBinder.bind(this, 20, eventEmitter, "adStarted")
        EventBinder.bind(this, 21, eventEmitter, "adCompleted")
        EventBinder.bind(this, 22, eventEmitter, "adProgress")
        EventBinder.bind(this, 23, eventEmitter, "adBreakCompleted")
        eventEmitter.once("didSetVideo", PlayerEventHandler(this, 1))
        EventBinder.bind(this, 2, eventEmitter, "didPlay")
        EventBinder.bind(this, 3, eventEmitter, "didResumeContent")
        EventBinder.bind(this, 4, eventEmitter, "adResumed")
        EventBinder.bind(this, 5, eventEmitter, "setVideoStill")
        eventEmitter.on("progress", EventObserver(this))
        eventEmitter.once("error", PlayerEventHandler(this, 6))
        EventBinder.bind(this, 7, eventEmitter, "sourceNotPlayable")
        EventBinder.bind(this, 8, eventEmitter, "sourceNotFound")
        EventBinder.bind(this, 9, eventEmitter, "bufferingStarted")
        EventBinder.bind(this, 10, eventEmitter, "bufferingCompleted")
        EventBinder.bind(this, 12, eventEmitter, "bufferedUpdate")
        EventBinder.bind(this, 13, eventEmitter, "seekTo")
        EventBinder.bind(this, 14, eventEmitter, "didSeekTo")
        eventEmitter.on("toggleClosedCaptions", PlayerEventHandler(this, 15))

        // A missing or empty path closes the player at once. Otherwise playback may start
        // immediately, guide-item updates are observed, and then the page loads.
        val pagePath = args.getString("ARG_PAGE_PATH")
        if (pagePath.isNullOrEmpty()) {
            closePlayer()
        } else {
            val viewModel = viewModelProvider().get(LiveEpisodeViewModel::class.java)
            // Both views must exist and be not VISIBLE; a null overlay or container skips the
            // immediate attempt, and playIfNoOverlay still checks the coming-up label.
            if (castOverlay != null && castOverlay!!.visibility != View.VISIBLE) {
                if (watchLiveContainer != null && watchLiveContainer!!.visibility != View.VISIBLE) {
                    playIfNoOverlay()
                }
            }
            viewModel.guideItemLiveData.observe(this, PlayerStateObserver(this, 1))
            // Records the page being played before its load begins.
            CurrentPage.path = pagePath
            viewModel.load(pagePath, true)
        }
        return view
    }

    /**
     * Starts playback only when neither the watch-live container nor the coming-up label is
     * VISIBLE; a null view counts as not visible.
     */
    override fun playIfNoOverlay() {
        if (watchLiveContainer?.visibility != View.VISIBLE && comingUpText?.visibility != View.VISIBLE) {
            startPlayback()
        }
    }

    override fun hideComingUpLabel() {
        comingUpText?.visibility = View.GONE
    }

    override fun attachPresenter() {
        playerPresenter.attachView(this)
    }

    /**
     * In picture-in-picture mode, reorders the existing player activity to the front; in any other
     * state nothing happens.
     */
    override fun returnFromPictureInPicture() {
        val playerActivity = activity as? LiveEpisodePlayerActivity
        if (playerActivity != null && playerActivity.isPictureInPictureSupported) {
            if (activity?.isInPictureInPictureMode == true) {
                playerActivity.startActivity(
                    Intent(playerActivity, LiveEpisodePlayerActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                )
            }
        }
    }

    @Subscribe
    override fun onEvent(event: PlayerStateEvent) {
        super.onEvent(event)
    }

    /**
     * Each call returns a new sender that reads the presenter, player and holder when asked rather
     * than copying values at creation.
     */
    override fun getCastSender(): CastSender? {
        return object : CastSender {

            override fun addMediaMetadata(metaData: MediaMetadata?) {
                metaData?.let { playerPresenter.addMediaMetadata(it) }
            }

            override fun getCoverArtUrl(): String? {
                return playerPresenter.getCoverArtUrl()
            }

            override fun getAdKeys(): Advertising? {
                return null
            }

            override fun getContentId(): String? {
                // A null content ID is sent as an empty string.
                return playerPresenter.contentId ?: ""
            }

            override fun getDuration(): Long {
                return playerPresenter.getDuration()
            }

            override fun getSegmentAnalytics(): MutableList<AnalyticsBundle> {
                // Returns a new mutable list holding the presenter's bundles, so adding or
                // removing entries does not touch the presenter's list.
                return mutableListOf<AnalyticsBundle>().apply {
                    addAll(playerPresenter.getSegmentAnalytics())
                }
            }

            override fun getVideoContentType(): String? {
                // Describes every stream to the cast side as the HLS MIME type.
                return "x-mpegURL"
            }

            override fun getSegmentVideoType(): String? {
                return playerPresenter.playbackInfo.segment.videoType
            }

            override fun getPlayApiHref(): String? {
                return playerPresenter.getPlayApiHref()
            }

            override fun isLiveEpisode(): Boolean {
                return true
            }

            override fun getPosition(): Int {
                // Reports 0 when there is no player.
                return videoPlayer?.getCurrentPosition() ?: 0
            }

            override fun startFromLive(): Boolean {
                return controllerHolder?.isLiveSeekable == true
            }

            override fun dvr(): Int {
                // Gives 1 when DVR is not disabled and 0 when it is.
                return if(playerPresenter.isDvrDisabled() == false) {
                    1
                } else {
                    0
                }
            }

            override fun getChannelLogoUrl(): String? {
                return null
            }

            override fun isSimulcast(): Boolean {
                return false
            }

            override fun getMediaInfoStreamType(): Int {
                return playerPresenter.getMediaInfoStreamType()
            }

            override fun isSenderVisible(): Boolean {
                // Counts as visible only while this controller's lifecycle is at least RESUMED.
                return lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            }

            override fun onCastStarting() {
                // Passes whether local playback was running, and false when there is no player.
                playerPresenter.onCastStarting(videoPlayer?.isPlaying() ?: false)
            }

            override fun onCastStateChanged() {
                controllerHolder?.updateCastState()
            }

            override fun updatePlayState() {
                controllerHolder?.updatePlayState()
            }

            override fun onCastProgress(position: Int, duration: Int) {
                // The duration argument is ignored; the presenter gets the position and whether
                // the stream is live-seekable.
                playerPresenter.onCastProgress(position, controllerHolder?.isLiveSeekable == true)
            }

            override fun onCastFinished(isPlaying: Boolean) {
                // The != false test returns early both when the activity is finishing and when
                // there is no activity, because null != false is true.
                if (activity?.isFinishing != false) return

                playerPresenter.view?.closePlayer()
            }

            override fun onEnded() {
                if (activity?.isFinishing != false) return

                // Marks the video ended, then posts presenter runnable 1 to run after 200 ms on
                // the presenter's handler.
                playerPresenter.getVideoState().isEnded = true

                playerPresenter.handler.postDelayed(
                    PlayerRunnable(
                        playerPresenter,
                        1
                    ), 200
                )
            }

            override fun doLocalPlay() {
                playerPresenter.doLocalPlay()
            }

            override fun showAlreadyCasting() {
                // Clears the local player first, then tells the presenter, then shows the
                // watch-now overlay.
                playerPresenter.view?.clearPlayer()
                playerPresenter.onAlreadyCasting()
                playerPresenter.view?.showWatchNowOverlay()
            }

            override fun onError() {
                if (activity?.isFinishing != false) return

                playerPresenter.onCastError()
            }

            override fun adConfigId(): String {
                // A null ad config ID is sent as an empty string.
                return playerPresenter.getAdConfigId() ?: ""
            }
        }
    }
}

/*
 * Drives playback of one live episode: it inflates the player layout, joins a video view, an event
 * emitter and a BrightcoveVideoPlayer wrapper, and answers the presenter's view callbacks by
 * switching the cover, coming-up, watch-live and cast overlays. The presenter is built lazily from
 * the arguments. createContentView attaches this controller as its view right after inflating, so
 * presenter callbacks can reach the views once they are looked up. Player and ad events arrive on
 * the shared emitter and mostly refresh the ControlsPresenter. A cast sender object passes cast
 * state between the cast layer and the presenter, and saved state moves through the presenter and
 * the wrapper.
 */
package nz.co.obretor.ondemand.play.ui.video

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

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

import drm.DrmSettings

import features.FeatureFlags

import org.greenrobot.eventbus.Subscribe

import playercontrols.ControlsPresenter

import playerevents.PlayerStateEvent

import session.CurrentPage

import uiutils.setViewShown
import uiutils.setViewsShown

import videoplayer.LiveEpisodePresenter
import videoplayer.LiveEpisodeView

import viewext.fadeVisibility

import viewmodel.LiveEpisodeViewModel

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.PlaybackException
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.events.NavigateEvent
import nz.co.obretor.ondemand.play.model.Advertising
import nz.co.obretor.ondemand.play.model.AnalyticsBundle
import nz.co.obretor.ondemand.support.bccplayer.LFL91FixActivity
import nz.co.obretor.ondemand.support.bccplayer.VideoState
import nz.co.obretor.ondemand.tv.BuildConfig
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.video.chromecast.CastOverlayView
import nz.co.obretor.ondemand.ui.video.chromecast.CastSender
import nz.co.obretor.ondemand.ui.video.player.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.widget.ToolbarWithBackButton

/**
 * The args bundle goes to the base controller and is read again by the lazy presenter and by
 * createContentView; a missing or empty ARG_PAGE_PATH makes createContentView close the player.
 */
class LiveEpisodeVideoPlayerController(args: Bundle) : BaseVideoPlayerController<LiveEpisodePresenter>(args), LiveEpisodeView {

    /**
     * Built on first access, so the arguments are read once; ARG_FROM_SMARTWATCH defaults to false
     * when absent, while the page path and call-to-action strings may be null.
     */
    override val playerPresenter: LiveEpisodePresenter by lazy {
        LiveEpisodePresenter(args.getString("ARG_PAGE_PATH"), args.getBoolean("ARG_FROM_SMARTWATCH", false), args.getString("ARG_CTA"))
    }

    /**
     * Returns a new anonymous sender on each call; it holds no state of its own and reads the
     * presenter, wrapper and controls at call time, so its answers follow whatever those hold
     * then. Ad keys and channel logo are always null, and the content type is fixed to x-mpegURL.
     */
    override fun createCastSender(): CastSender {
        return object : CastSender {
            override fun getAdKeys(): Advertising? = null
            override fun getChannelLogoUrl(): String? = null
            override fun isLiveEpisode(): Boolean = true
            override fun isSimulcast(): Boolean = false
            override fun getVideoContentType(): String = "x-mpegURL"
            /**
             * Falls back to false when controls are gone, for example after releaseListeners has
             * cleared them.
             */
            override fun startFromLive(): Boolean? = controls?.isLive ?: false

            override fun addMediaMetadata(metadata: MediaMetadata?) {
                // A null metadata object is dropped rather than forwarded.
                metadata?.let { playerPresenter.addMediaMetadata(it) }
            }

            override fun getMediaInfoStreamType(): Int {
                return playerPresenter.mediaInfoStreamType()
            }

            override fun getContentId(): String {
                // An unknown content id is sent as the empty string.
                return playerPresenter.contentId ?: ""
            }

            override fun getPlayApiHref(): String {
                return playerPresenter.playApiHref()
            }

            override fun getCoverArtUrl(): String {
                return playerPresenter.coverArtUrl()
            }

            override fun getDuration(): Long {
                return playerPresenter.duration()
            }

            override fun isSenderVisible(): Boolean {
                // The sender counts as visible only while this controller's lifecycle is at least
                // RESUMED.
                return lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            }

            override fun getPosition(): Int {
                // Reports 0 while the player wrapper does not exist.
                return videoPlayer?.lastPosition ?: 0
            }

            override fun onCastStateChanged() {
                controls?.onCastStateChanged()
            }

            override fun updatePlayState() {
                controls?.updatePlayState()
            }

            override fun showAlreadyCasting() {
                // Hides the local video, resets the presenter's playback, then shows the watch-now
                // overlay; if the presenter has no view, only the reset happens.
                val presenter = playerPresenter
                presenter.view?.hideVideo()
                presenter.resetPlayback()
                presenter.view?.showWatchNowOverlay()
            }

            override fun getSegmentAnalytics(): List<AnalyticsBundle> {
                // toList hands out a copy, so later changes to the presenter's list do not reach
                // the caller.
                return playerPresenter.segmentAnalytics().toList()
            }

            override fun getSegmentVideoType(): String? {
                return playerPresenter.media.segment.videoType
            }

            override fun onCastStarting() {
                // Passes true only when the wrapper exists and reports active playback; a null
                // wrapper gives false.
                playerPresenter.onCastStarting(videoPlayer?.isPlaybackActive == true)
            }

            override fun onCastProgress(position: Int, duration: Int) {
                // The presenter receives the position and the current live flag; the duration
                // argument is not passed on.
                playerPresenter.onCastProgress(position, controls?.isLive ?: false)
            }

            override fun doLocalPlay() {
                playerPresenter.doLocalPlay()
            }

            override fun onEnded() {
                // Skipped when there is no activity or it is finishing; otherwise marks the video
                // state as ended at once and runs the presenter's end handling 200 ms later on its
                // handler.
                activity?.takeIf { !it.isFinishing }?.let {
                    val presenter = playerPresenter
                    presenter.videoState().ended = true
                    presenter.handler.postDelayed({ presenter.onPlaybackEnded() }, 200L)
                }
            }

            override fun onError() {
                // Same guard as onEnded: no activity, or a finishing one, means the cast error is
                // ignored.
                activity?.takeIf { !it.isFinishing }?.let {
                    playerPresenter.onCastError()
                }
            }

            override fun onCastFinished(success: Boolean) {
                // Closes the player through the presenter's view only while the activity is alive
                // and not finishing.
                activity?.takeIf { !it.isFinishing }?.let {
                    playerPresenter.view?.closePlayer()
                }
            }

            override fun adConfigId(): String {
                // A missing ad config id is sent as the empty string.
                return playerPresenter.adConfigId() ?: ""
            }

            override fun dvr(): Int {
                // Returns 1 for streams that are not linear and 0 for linear ones, so a linear
                // channel stream reports 0.
                return if (!playerPresenter.isLinearStream()) {
                    1
                } else {
                    0
                }
            }
        }
    }

    override fun seekToPosition(position: Int) {
        // Delegates to seekAdTo on the wrapper; with no wrapper this does nothing.
        videoPlayer?.seekAdTo(position)
    }

    override fun hideWatchLiveContainer() {
        watchLiveContainer?.visibility = View.GONE
    }

    override fun setLiveMode(live: Boolean) {
        // Sets the controls' live flag and refreshes them; the same flag backs isLive and the cast
        // sender's startFromLive.
        controls?.apply {
            isLive = live
            refresh()
        }
    }

    override fun hideComingUpText() {
        comingUpText?.visibility = View.GONE
    }

    override fun stopPlayback() {
        videoPlayer?.pausePlayback()
    }

    override fun stopPlayer() {
        // seeks live player to live edge
        videoPlayer?.seekToLiveEdge()
    }

    override fun playVideo() {
        (activity as? LiveEpisodePlayerActivity)?.hideControls()
        videoPlayer?.resumePlayback()
    }

    override fun releaseListeners() {
        // After this, every controls?. call in this class does nothing, including those in emitter
        // listeners and cast callbacks.
        controls = null
    }

    /**
     * 0 while no video view is bound.
     */
    override val bufferPercentage: Int
        get() = videoView?.bufferPercentage ?: 0

    override fun setVideoPaused(paused: Boolean) {
        controls?.setPaused(paused)
    }

    override fun setPlaybackMode(enabled: Boolean) {
        // Enabling playback mode shows the live badge and hides the seek bar, skip buttons, time
        // labels and play/pause button, plus the captions and audio-track buttons when track
        // selection is on; disabling hides the badge and hands back to resetControls.
        controls?.apply {
            playbackMode = enabled
            setViewShown(enabled, liveBadge)

            if (enabled) {
                setViewsShown(false, seekBar, rewindButton, fastForwardButton, positionText, durationText, playPauseButton)
                if (FeatureFlags.trackSelectionEnabled) {
                    setViewsShown(false, captionsButton, audioTrackButton)
                }
            } else {
                resetControls()
            }
        }
    }

    override fun setStreamType(streamType: BrightcoveVideoPlayer.StreamType) {
        videoPlayer?.streamType = streamType
    }

    override val isLive: Boolean
        get() = controls?.isLive ?: false

    override fun setFullscreenMode(isFullscreen: Boolean) {
        controls?.setFullscreen(isFullscreen)
    }

    override fun initListeners() {
        // createContentView calls this right after inflating, before any view lookup, so the
        // presenter has its view from the start.
        playerPresenter.attachView(this)
    }

    override fun onAnalyticsEvent(event: String?, eventType: String?) {}

    override fun openVideoPage(path: String?) {
        // Observers are removed first, so the live-episode data cannot call this method again for
        // this controller. A non-empty path posts a navigation event from the video screen to a
        // page screen, carrying the path under key.path with flags 2 and 16 added; a null or empty
        // path closes the player instead.
        viewModelProvider().get(LiveEpisodeViewModel::class.java).liveEpisode.removeObservers(this)

        if (path != null && path.isNotEmpty()) {
            val bundle = bundleOf("key.path" to path)
            val event = NavigateEvent.forScreens(NavigateEvent.Screen.VIDEO, NavigateEvent.Screen.PAGE)
            event.extras = bundle
            event.addFlag(2)
            event.addFlag(16)
            OnDemandApp.postEvent(event)
        } else {
            closePlayer()
        }
    }

    override fun showWatchLive(videoThumbnailUrl: String?) {
        // Fades in the cover with the presenter's cover art, resets the controller, hides any cast
        // overlay and reveals the watch-live container, then shows system UI on the player
        // activity.
        coverContainer?.fadeVisibility(true)
        loadCoverImage()
        resetController()
        castOverlay?.hide()
        watchLiveContainer?.visibility = View.VISIBLE

        (activity as? LiveEpisodePlayerActivity)?.showSystemUi()
    }

    override fun showCastingOverlay() {
        castOverlay?.showCastingOverlay()
        (activity as? LiveEpisodePlayerActivity)?.showSystemUi()
    }

    override fun showWatchNowOverlay() {
        castOverlay?.showWatchNowOverlay()
        (activity as? LiveEpisodePlayerActivity)?.showSystemUi()
    }

    override fun hideCastOverlay() {
        // Hides the overlay only while the activity is neither finishing nor destroyed, so a late
        // callback does not touch a torn-down view tree.
        activity?.takeIf { !it.isFinishing }?.let { _activity ->
            _activity.takeIf { !it.isDestroyed }?.let { castOverlay?.hide() }
        }
    }

    override fun setVideoUri(uri: Uri?) {
        videoView?.setVideoURI(uri)
    }

    override fun emitVideoStill(uri: String?) {
        // Emits setVideoStill with the URL under the video_still key on this controller's emitter.
        eventEmitter.emit("setVideoStill", mapOf("video_still" to uri))
    }

    override fun showComingUpLabel(imageUrl: String?, labelText: String) {
        // Shows the cover with the presenter's cover art and the label in comingUpText;
        // onVideoStarted checks that label's visibility before it shows the overlay.
        coverContainer?.fadeVisibility(true)
        loadCoverImage()
        comingUpText?.text = labelText
        comingUpText?.visibility = View.VISIBLE

        (activity as? LiveEpisodePlayerActivity)?.showSystemUi()
    }

    override fun showVideo() {
        // Fades the cover out and shows the video container, which onDetach leaves INVISIBLE.
        coverContainer?.fadeVisibility(false)
        videoContainer?.visibility = View.VISIBLE
    }

    override fun launchLfl91Fix() {
        // Starts LFL91FixActivity with request code 99, only while attached to an activity.
        if (activity != null) {
            startActivityForResult(Intent(activity, LFL91FixActivity::class.java), 99)
        }
    }

    override fun restorePosition() {
        // Seeks to the wrapper's stored seekOffset; with no wrapper the offset is 0 and the seek
        // is skipped as well.
        val offset = videoPlayer?.seekOffset ?: 0
        videoPlayer?.seekTo(offset)
    }

    override fun openLiveChannel(channelId: String?) {
        // Works like openVideoPage but targets the live-channel screen, with the channel id sent
        // as key.path.
        viewModelProvider().get(LiveEpisodeViewModel::class.java).liveEpisode.removeObservers(this)

        if (channelId != null && channelId.isNotEmpty()) {
            val bundle = bundleOf("key.path" to channelId)
            val event = NavigateEvent.forScreens(NavigateEvent.Screen.LIVE_CHANNEL, NavigateEvent.Screen.PAGE)
            event.extras = bundle
            event.addFlag(2)
            event.addFlag(16)
            OnDemandApp.postEvent(event)
        } else {
            closePlayer()
        }
    }

    override fun releasePlayer2() {
        // The IMA component is detached from the wrapper before the reference is dropped, and the
        // ads manager is paused before it is cleared, so the next adsManagerLoaded in setupAds
        // takes a new manager.
        videoPlayer?.detachImaComponent()
        imaComponent = null

        adsManager?.pause()
        adsManager = null
    }

    override fun clearAppState() {
        OnDemandApp.instance.clearState()
    }

    @Subscribe
    override fun onEvent(playerStateEvent: PlayerStateEvent) {
        // Only forwards to the base handler, under this class's own @Subscribe annotation.
        super.onEvent(playerStateEvent)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        // Order matters: the presenter gets this view, seekEvent is observed, views are looked up,
        // the video view gets the emitter and wrapper, controls are built on that wrapper, emitter
        // listeners are added, and the view-model is loaded last, once every listener is in place.
        val view = inflater.inflate(R.layout.controller_live_episode_player, container, false)

        initListeners()

        // Each seek event refreshes the play state, delivered only while this controller's
        // lifecycle is active.
        playerPresenter.seekEvent.observe(this, Observer {
            controls?.updatePlayState()
        })

        castOverlay = view.findViewById(R.id.video_cast_overlay)
        videoContainer = view.findViewById(R.id.brightcove_video_container)
        videoView = view.findViewById(R.id.player_video_view)
        watchLiveContainer = view.findViewById(R.id.watch_live_container)
        comingUpText = view.findViewById(R.id.live_episode_coming_up)
        watchFromStart = view.findViewById(R.id.watch_from_start)
        watchLive = view.findViewById(R.id.watch_live)

        coverContainer = view.findViewById(R.id.video_cover_container)
        coverImage = view.findViewById(R.id.video_overlay_cover)
        coverTint = view.findViewById(R.id.video_cover_tint)
        // Start-over and watch-live taps go to the controls; while controls are null the taps do
        // nothing.
        watchFromStart?.setOnClickListener { controls?.onStartOverClicked() }
        watchLive?.setOnClickListener { controls?.onWatchLiveClicked() }

        // Attach the event emitter and the player wrapper to the video view.
        videoView?.run {
            setEventEmitter(eventEmitter)
            // Passing null removes the platform media controller, leaving the ControlsPresenter
            // overlay as the only controls.
            setMediaController(null as MediaController?)
            EventLogger(eventEmitter, true, LiveEpisodeVideoPlayerController::class.java.simpleName)
            videoPlayer = BrightcoveVideoPlayer(this, object : BrightcoveVideoPlayer.PlayerCallback {
                // The callback always reports full screen and a duration of DEFAULT_INT, which is
                // 0; isLiveSeekable is true exactly for linear streams.
                val fullScreen = true

                override fun isFullScreen(): Boolean {
                    return fullScreen
                }

                override fun onPlaybackEnded() {
                    playerPresenter.onPlaybackEnded()
                }

                override fun getDuration(): Int {
                    return DEFAULT_INT
                }

                override fun getAnalyticsBundles(): List<AnalyticsBundle> {
                    return playerPresenter.segmentAnalytics()
                }

                override fun notifyChanged() {
                    controls?.updatePlayState()
                }

                override fun isLiveSeekable(): Boolean {
                    return playerPresenter.isLinearStream()
                }

            })

            // Event listeners are registered before onCreate2 is called with no saved state.
            videoPlayer?.registerEventListener()
            videoPlayer?.onCreate2(null, activity)

            // Force the DRM session to security level L3 when flagged.
            if (DrmSettings.forceL3 || OnDemandApp.instance.isL3Device) {
                try {
                    // Applies only when the display is an ExoPlayerVideoDisplayComponent with a
                    // DRM session; any other display ends the run block early. An exception is
                    // logged and reported to Crashlytics, and view setup goes on.
                    val displayComponent = videoDisplay
                    if (displayComponent !is ExoPlayerVideoDisplayComponent) return@run
                    displayComponent.brightcoveDrmSession?.let { session ->
                        FirebaseCrashlytics.getInstance().setCustomKey("security_level", "L3")
                        session.setPropertyString("securityLevel", "L3")
                    }
                } catch (exception: Exception) {
                    Log.e("LiveEpisodePC", "Unable to set DRM security level", exception)
                    FirebaseCrashlytics.getInstance().recordException(exception)
                }
            }
        }

        overlayView = view.findViewById(R.id.video_control)
        episodeWarningView = view.findViewById(R.id.episode_info)
        subtitleText = view.findViewById(R.id.playerEpisodeInfo_episodeName)
        titleText = view.findViewById(R.id.playerEpisodeInfo_certification)
        // overlayView!! throws if the layout has no R.id.video_control; the wrapper passed in is
        // null when no player_video_view was found.
        controls = ControlsPresenter(overlayView!!, videoPlayer)

        controls?.setup()
        // The toolbar's back button closes the player only when the toolbar is a
        // ToolbarWithBackButton.
        controls?.let {
            (it.toolbar as? ToolbarWithBackButton)?.setOnBackButtonClickListener { closePlayer() }
        }

        val castButton = view.findViewById<View>(R.id.playerController_castButton)
        castButton?.let {
            // The divider copies the cast button's visibility once, at inflate time; later changes
            // to the button are not mirrored.
            view.findViewById<View>(R.id.liveControl_castButtonDivider)?.isVisible = it.isVisible
        }

        // Duration changes reported by the display refresh the controls' play state.
        videoView?.videoDisplay?.addListener("videoDurationChanged") {
            controls?.updatePlayState()
        }

        registerPictureInPicture()

        // Wildcard listener that, in debug builds only, logs each property of each event; events
        // with no type are skipped.
        eventEmitter.on("*") {
            if (BuildConfig.DEBUG) {
                val event = it.type ?: return@on
                it.properties.forEach {
                    Log.d(
                        "LiveEpisodePC",
                        "eventType: $event, key: ${it.key}, value: ${it.value}"
                    )
                }
            }
        }

        eventEmitter.on("changeOrientation") {
            // Full screen follows fullscreenButtonChecked; any value other than Boolean true,
            // including a missing one, means not full screen.
            controls?.setFullscreen(it.properties["fullscreenButtonChecked"] == true)
        }

        eventEmitter.on("completed") { }

        eventEmitter.on("didStop") { }

        eventEmitter.on("didPause") { }

        // Ad events
        eventEmitter.on("adPaused") { }

        // Ad start, ad completion and didPlay each update the play state and then refresh the
        // controls.
        eventEmitter.on("adStarted") {
            controls?.updatePlayState()
            controls?.refresh()
        }

        eventEmitter.on("adCompleted") {
            controls?.updatePlayState()
            controls?.refresh()
        }

        eventEmitter.on("adProgress") { }

        eventEmitter.on("adBreakCompleted") { }

        eventEmitter.once("didSetVideo") { }

        eventEmitter.on("didPlay") {
            controls?.updatePlayState()
            controls?.refresh()
        }

        eventEmitter.on("didResumeContent") { }

        eventEmitter.on("adResumed") { }

        eventEmitter.on("setVideoStill") { }

        eventEmitter.on("progress") { }

        // Registered with once, so only the first error is logged.
        eventEmitter.once("error") {
            Log.e("LiveEpisodePC", "Error: ${it.properties["errorString"]}")
        }

        eventEmitter.on("sourceNotPlayable") { }

        eventEmitter.on("sourceNotFound") { }

        eventEmitter.on("bufferingStarted") { }

        eventEmitter.on("bufferingCompleted") { }

        eventEmitter.on("bufferedUpdate") { }

        eventEmitter.on("seekTo") { }

        eventEmitter.on("didSeekTo") { }

        eventEmitter.on("toggleClosedCaptions") { }

        val arguments = args
        // A missing or empty page path closes the player at once; otherwise the view-model is set
        // up and loaded.
        val pagePath = arguments.getString("ARG_PAGE_PATH")
        if (pagePath == null || pagePath.isEmpty()) {
            closePlayer()
        } else {
            val liveViewModel = viewModelProvider().get(LiveEpisodeViewModel::class.java).apply {
                // onVideoStarted runs only when both views exist and are hidden; a null view makes
                // the comparison false and skips it.
                if (castOverlay?.isVisible == false && watchLiveContainer?.isVisible == false) {
                    onVideoStarted()
                }

                // Every non-null emission goes to openVideoPage with its path, and that call
                // removes this observer.
                liveEpisode.observe(this@LiveEpisodeVideoPlayerController, Observer { event ->
                    event?.let { openVideoPage(it.path) }
                })
            }

            // CurrentPage.path is set before loading starts.
            CurrentPage.path = pagePath
            liveViewModel.load(pagePath, true)
        }

        return view
    }

    override fun handleAlertDialogEvent(event: AlertDialogEvent?): Boolean {
        // Returns whatever the presenter answers.
        if (playerPresenter.handleAlertDialogEvent(event)) {
            return true
        } else {
            return false
        }
    }

    override fun setupAds(adTagUrl: String?) {
        // Each call adds more emitter handlers and replaces imaComponent. This handler answers
        // with a single IMA request for adTagUrl through respond.
        eventEmitter.on("adsRequestForVideo") { event ->
            val adsRequest = ImaSdkFactory.getInstance().createAdsRequest()
            adsRequest.adTagUrl = adTagUrl
            event.properties["adsRequests"] = arrayListOf(adsRequest)
            eventEmitter.respond(event)
        }

        eventEmitter.on("didFailToPlayAd") {
            // A failed ad makes the player leave full screen.
            exitFullscreen()
        }

        val imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()
        // Ad breaks do not play on their own, so the adsManagerLoaded listener below starts the
        // manager itself.
        imaSdkSettings.setAutoPlayAdBreaks(false)
        videoView?.let {
            // Built only when a video view exists; ad rules are on and ads show in a container
            // over the same view.
            imaComponent = GoogleIMAComponent.Builder(it, eventEmitter)
                .setUseAdRules(true)
                .setImaSdkSettings(imaSdkSettings)
                .setAdDisplayContainerFactory(DefaultAdDisplayContainerFactory(videoView!!))
                .build()
            videoPlayer?.setImaComponent(imaComponent!!)
        }

        imaComponent?.addListener("adsManagerLoaded") { event ->
            adsManager = adsManager ?: event.getProperty("adsManager") as? AdsManager
            adsManager?.start()
        }
    }

    override fun pauseAds() {
        // Acts on the manager kept from adsManagerLoaded and does nothing before one arrives.
        adsManager?.pause()
    }

    override fun resumeAds() {
        // Restarts the same kept manager; before adsManagerLoaded it does nothing.
        adsManager?.start()
    }

    override fun enableAds() {
        // Turns ads back on through the video view's playback controller, if it has one.
        videoView?.playbackController?.setAdsDisabled(false)
    }

    override fun exitPlayer() {
        // IMA listeners are removed and the component dropped before the base exit runs.
        imaComponent?.removeListeners()
        imaComponent = null
        super.exitPlayer()
    }

    override fun leavePictureInPicture() {
        (activity as? LiveEpisodePlayerActivity)?.apply {
            if (isPictureInPictureSupported() && activity?.isInPictureInPictureMode == true) {
                startActivity(
                    Intent(
                        this,
                        LiveEpisodePlayerActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                )
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)

        // System UI is hidden only in sensor landscape with the cover present and hidden; the
        // presenter resumes in every case.
        if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            && coverContainer?.isVisible == false) {
            (activity as? BasePlayerActivity)?.hideSystemUi()
        }

        playerPresenter.onResume()
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)

        // Playback pauses with the activity unless casting, so a cast session keeps going.
        with(playerPresenter) { if (!isCasting) pauseVideo() }
    }

    override fun onDetach(view: View) {
        // Pauses before the container goes INVISIBLE and system UI is shown; super runs last.
        playerPresenter.pauseVideo()
        videoContainer?.visibility = View.INVISIBLE
        (activity as? LiveEpisodePlayerActivity)?.showSystemUi()
        super.onDetach(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The wrapper is destroyed after the base teardown.
        videoPlayer?.onDestroy()
    }

    override fun onDestroyView(view: View) {
        // Clears IMA listeners and drops the component before the base view teardown.
        imaComponent?.removeListeners()
        imaComponent = null
        super.onDestroyView(view)
    }

    override fun onVideoStarted() {
        // Shows the overlay only when the watch-live container is not visible or missing and the
        // coming-up text is not VISIBLE; a null comingUpText counts as not visible.
        if (watchLiveContainer?.isVisible != true && comingUpText?.visibility != View.VISIBLE) {
            showOverlay()
        }
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        // Presenter state is written before the base state; restore runs the other way, base
        // first.
        playerPresenter.saveState(outState)
        super.onSaveViewState(view, outState)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        playerPresenter.restoreState(savedViewState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Video state is stored under KEY_VIDEO_STATE, then the wrapper writes its own keys; on
        // restore only the wrapper reads the bundle back.
        outState.putParcelable("KEY_VIDEO_STATE", playerPresenter.videoState())
        videoPlayer?.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        videoPlayer?.onViewStateRestored(savedInstanceState)
    }

    @Subscribe
    fun onEvent(exception: PlaybackException) {
        // Handles playback exceptions from the event bus. It qualifies when currentPosition minus
        // exception.position is at most 1: 5000 and 4999 give 1 and qualify, 5000 and 4000 give
        // 1000 and do not. Then, if online and VideoState allows it, the retry dialog is shown
        // after 7000 ms while showRetryDialog is still set; otherwise any retry dialog is
        // dismissed.
        val offline = OnDemandApp.instance.isOffline()
        videoView?.run {
            if (currentPosition - exception.position <= 1) {
                if (!offline && VideoState.shouldShowErrorDialog()) {
                    showRetryDialog = true
                    FirebaseCrashlytics.getInstance().recordException(Exception("Displayed Playback Error Dialog for: ${exception.videoId}"))
                    // Offer a retry once the player had time to recover on its own.
                    Handler().postDelayed({
                        if (showRetryDialog) {
                            showDialog(
                                "retry_dialog_tag",
                                R.string.service_unavailable,
                                R.id.alert_button_retry,
                                R.string.dialog_retry,
                                R.id.alert_button_cancel,
                                R.string.dialog_cancel
                            )
                        }
                    }, 7000)
                } else {
                    dismissDialog("retry_dialog_tag", false)
                }
            } else {
                dismissDialog("retry_dialog_tag", false)
            }

            // Below 60 percent buffered, the same exception is posted again after 7000 ms, so this
            // handler keeps running until the buffer reaches 60.
            if (bufferPercentage < 60) {
                OnDemandApp.postEventDelayed(exception, 7000)
            }
        }
    }

    private var castOverlay: CastOverlayView? = null
    private var videoContainer: FrameLayout? = null
    private var watchLiveContainer: View? = null
    private var watchFromStart: View? = null
    private var watchLive: View? = null
    private var comingUpText: TextView? = null
    private var coverContainer: View? = null
    private var coverImage: ImageView? = null
    private var coverTint: View? = null
    private var controls: ControlsPresenter? = null
    /**
     * Set when a retry is scheduled; the delayed check reads it before showing the dialog.
     */
    private var showRetryDialog: Boolean = false
    private var imaComponent: GoogleIMAComponent? = null
    private var adsManager: AdsManager? = null
    /**
     * One emitter per controller, shared by the video view, the IMA component, setupAds' handlers
     * and every listener added in createContentView.
     */
    private var eventEmitter: EventEmitter = EventEmitterImpl()

    /**
     * Does nothing without a cover view. A non-blank URL loads through Picasso with no placeholder
     * and falls back to the gradient drawable on error; a blank URL sets the gradient at once.
     */
    fun loadCoverImage() {
        val coverUrl = playerPresenter.coverArtUrl()
        if (coverImage == null) return
        if (!coverUrl.isBlank()) {
            Picasso.get()
                .load(coverUrl)
                .noPlaceholder()
                .into(coverImage!!, object : Callback {
                    override fun onSuccess() {
                    }

                    override fun onError(e: Exception) {
                        coverImage?.setImageDrawable(ContextCompat.getDrawable(
                                OnDemandApp.instance,
                                R.drawable.bg_new_background_gradient))
                    }
                })
        } else {
            coverImage?.setImageDrawable(ContextCompat.getDrawable(OnDemandApp.instance, R.drawable.bg_new_background_gradient))
        }
    }

    companion object {
        /**
         * Duration the player callback always reports.
         */
        const val DEFAULT_INT = 0
    }
}

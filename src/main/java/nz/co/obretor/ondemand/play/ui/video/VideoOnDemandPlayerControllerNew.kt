/*
 * Hosts the on-demand video screen: it inflates the player layout, wires a Brightcove video view
 * to a lazily built presenter, and implements the PlayerView callbacks that the presenter drives.
 * Control starts in createContentView, which attaches the presenter, binds player and ad events on
 * one shared emitter back to this controller, and asks the page view model to load the page named
 * by ARG_PAGE_PATH, calling exitPlayer when that is missing. The same emitter goes to the video
 * view, VideoParser and AdComponent, so events from any of them reach those bindings. A CastSender
 * built here exposes presenter state to casting, and lifecycle hooks release the presenter, ad
 * component and ad-output subscription.
 */
package nz.co.obretor.ondemand.play.ui.video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import c0.Subscription
import com.brightcove.player.edge.VideoParser
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventEmitterImpl
import com.brightcove.player.model.CuePoint
import com.brightcove.player.model.Video
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.brightcove.ssai.SSAIComponent
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import k5.CastHelper
import n5.AdComponent
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.PlaybackException
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.events.NavigateEvent
import nz.co.obretor.ondemand.play.model.Advertising
import nz.co.obretor.ondemand.play.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.support.ads.openmeasurement.OpenMeasurementAdLogger
import nz.co.obretor.ondemand.support.bccplayer.LFL91FixActivity
import nz.co.obretor.ondemand.support.bccplayer.VideoState
import nz.co.obretor.ondemand.ui.video.MobileVideoPlayerControllerHolder
import nz.co.obretor.ondemand.ui.video.chromecast.CastOverlayView
import nz.co.obretor.ondemand.ui.video.chromecast.CastSender
import nz.co.obretor.ondemand.ui.video.player.BrightcoveVideoPlayer
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import q3.ClickHandler
import q3.EventBinder
import q3.PlayerEventHandler
import q3.PlayerObserver
import q3.PlayerView
import q3.PresenterRunnable
import q3.ProgressHandler
import nz.co.obretor.ondemand.tv.R
import m2.AdOutputConsumer
import q5.OnDemandViewModel
import u2.PlayerStateEvent
import u4.CUSTOM_MEDIA_CONTROLLER_PROVIDER_STATE
import x2.AllEventsListener
import java.io.UnsupportedEncodingException

class VideoOnDemandPlayerControllerNew(args: Bundle) :
    BaseVideoPlayerController<VideoOnDemandPlayerPresenter>(args), PlayerView {
    var playButton: ImageView? = null
    var castOverlay: CastOverlayView? = null
    var videoContainer: FrameLayout? = null
    var adComponent: AdComponent? = null
    var ssaiComponent: SSAIComponent? = null
    var controllerHolder: MobileVideoPlayerControllerHolder? = null
    /**
     * One emitter shared by the video view, the ad component and VideoParser; replacing it after
     * createContentView would split events away from the listeners bound there.
     */
    var eventEmitter: EventEmitter = EventEmitterImpl()
    var adLogger: OpenMeasurementAdLogger? = null
    /**
     * Set by the PlaybackException handler and read by showRetryDialog when its delayed post runs,
     * so the dialog appears only if the flag is still set at that moment.
     */
    var retryPending = false
    /**
     * Built on first access from the controller arguments: the page path, the smartwatch flag
     * (false when absent) and the CTA string, so args must already hold them when the presenter is
     * first used.
     */
    private val presenter by lazy {
        VideoOnDemandPlayerPresenter(
            args.getString("ARG_PAGE_PATH"),
            args.getBoolean("ARG_FROM_SMARTWATCH", false),
            args.getString("ARG_CTA")
        )
    }

    override val playerPresenter: VideoOnDemandPlayerPresenter
        get() = presenter
    private var subscription: Subscription? = null

    /**
     * Each call returns a new sender whose getters read the presenter live rather than copying its
     * values, so casting always sees the current position, ids and analytics.
     */
    override fun createCastSender(): CastSender {
        return object : CastSender {
            override fun getPosition(): Int {
                return playerPresenter.resumePositionMs
            }

            override fun getContentId(): String {
                // Empty string when the presenter has no video loaded yet.
                return playerPresenter.video?.id ?: ""
            }

            override fun getPlayApiHref(): String {
                return playerPresenter.videoId
            }

            override fun getSegmentVideoType(): String {
                return playerPresenter.segmentHelper.segmentInfo.videoType
            }

            override fun getSegmentAnalytics(): List<AnalyticsBundle> {
                return playerPresenter.analyticsBundles.toList()
            }

            override fun addMediaMetadata(metadata: MediaMetadata?) {
                metadata?.let { playerPresenter.populateCastMetadata(it) }
            }

            override fun getVideoContentType(): String {
                return "x-mpegURL"
            }

            override fun getCoverArtUrl(): String {
                return playerPresenter.coverImageUrl
            }

            override fun isLiveEpisode(): Boolean {
                return false
            }

            override fun isSimulcast(): Boolean {
                return false
            }

            override fun getDuration(): Long {
                // The presenter keeps duration as an Int number of seconds; it is widened here,
                // not converted to milliseconds.
                return playerPresenter.durationSeconds.toLong()
            }

            override fun getMediaInfoStreamType(): Int {
                return MediaInfo.STREAM_TYPE_BUFFERED
            }

            override fun startFromLive(): Boolean? {
                return null
            }

            override fun adConfigId(): String {
                return playerPresenter.adConfigId ?: ""
            }

            override fun getChannelLogoUrl(): String? {
                return null
            }

            override fun doLocalPlay() {
                playerPresenter.playLocally()
            }

            @Throws(UnsupportedEncodingException::class)
            override fun getAdKeys(): Advertising {
                return playerPresenter.advertising
            }

            override fun dvr(): Int {
                return -1
            }

            override fun isSenderVisible(): Boolean {
                // Reports visible only while the controller lifecycle is at least RESUMED, so a
                // paused or stopped screen counts as hidden.
                return lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            }

            override fun onCastStarting() {
                // Passes whether local playback was active when casting began, which is false when
                // there is no videoPlayer.
                playerPresenter.onCastStateChanged(videoPlayer?.isPlaybackActive == true)
            }

            override fun onCastProgress(position: Int, duration: Int) {
                // Only the position is stored; the duration argument is ignored.
                playerPresenter.lastPlayheadPosition = position
            }

            override fun showAlreadyCasting() {
                val presenter = playerPresenter
                presenter.view?.pausePlayback()
                presenter.showLoading()
                presenter.view?.showWatchNowOverlay()
            }

            override fun onEnded() {
                val presenter = playerPresenter
                // Completion is marked on the shared video state first, so the runnable posted 200
                // ms later sees the video as completed.
                presenter.currentVideoState.completed = true
                presenter.handler.postDelayed(PresenterRunnable(presenter, 1), 200L)
            }

            override fun onCastStateChanged() {
                controllerHolder?.showControlsBriefly()
            }

            override fun onCastFinished(playWentMutliVariate: Boolean) {
                playerPresenter.onPlaybackFinished(playWentMutliVariate)
            }

            override fun onError() {
                playerPresenter.showChromecastError()
            }

            override fun updatePlayState() {
                controllerHolder?.refreshControls()
            }
        }
    }

    companion object {
        const val DEFAULT_ARG = 0

        /**
         * Called from the delayed post in onEvent; it shows the service-unavailable dialog only if
         * retryPending is still true, under the same tag that onEvent dismisses.
         */
        fun showRetryDialog(controller: VideoOnDemandPlayerControllerNew) {
            if (controller.retryPending) {
                controller.showDialog(
                    "retry_dialog_tag", R.string.service_unavailable,
                    R.id.alert_button_retry, R.string.dialog_retry,
                    R.id.alert_button_cancel, R.string.dialog_cancel
                )
            }
        }
    }

    override fun emitCuePoint(cuePoint: CuePoint) {
        // The cue point travels under the "cue_point" key of a "setCuePoint" event on the shared
        // emitter.
        val map = HashMap<String, Any>()
        map["cue_point"] = cuePoint
        eventEmitter.emit("setCuePoint", map)
    }

    override fun setFullscreenMode(fullscreen: Boolean) {
        controllerHolder?.setControllerEnabled(fullscreen)
    }

    override fun hidePlayButton() {
        playButton?.visibility = View.GONE
    }

    override fun onAdProgress(position: Int) {
        adLogger?.adProgress(position)
    }

    override fun onAdResumed() {
        adLogger?.adResumed()
    }

    override fun enableAds() {
        videoView?.playbackController?.setAdsDisabled(false)
    }

    override fun onAdBufferingStarted() {
        adLogger?.adBufferingStarted()
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        playerPresenter.onForeground()
    }

    /**
     * Besides cleanup, the ad component is dropped so that the next startAdComponent call builds a
     * fresh one for the new view.
     */
    override fun onDestroyView(child: View) {
        super.onDestroyView(child)
        adComponent?.cleanup()
        adComponent?.removeListeners()
        adComponent = null
    }

    override fun onAdCompleted() {
        adLogger?.adCompleted()
    }

    override fun onAdTerminated() {
        adLogger?.adTerminated()
    }

    /**
     * Creates the ad component only when a video view exists and no component is held yet; later
     * calls keep the first component, so their video and slot arguments are ignored.
     */
    override fun startAdComponent(video: Video, brightcoveAds: Slot?) {
        // initialize ad component
        videoView?.let {
            if (adComponent == null) {
                adComponent = AdComponent(
                    video, eventEmitter, activity, it,
                    brightcoveAds, true, playerPresenter.videoId
                )
            }
        }
    }

    /**
     * The presenter is released and the container hidden before the base detach runs; INVISIBLE
     * keeps the container's layout space.
     */
    override fun onDetach(child: View) {
        playerPresenter.release()
        val x = activity as? ODPlayerActivity
        x?.showSystemUi()
        videoContainer?.visibility = View.INVISIBLE
        super.onDetach(child)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        val view = inflater.inflate(R.layout.controller_ondemand_player_new, container, false)
        // The presenter gets this view attached before the player-state observer and click
        // handlers that call back into it are registered.
        initListeners()
        playerPresenter.playerState.observe(this, PlayerObserver(this, 0))
        playButton = view.findViewById(R.id.video_button_play)
        playButton?.setOnClickListener(ClickHandler(this, 0))
        // On tablets the play button is made square, with both sides set to the padding_dec
        // dimension.
        if (OnDemandApp.instance.isTablet) {
            val params = playButton!!.layoutParams
            params.height = resources!!.getDimension(R.dimen.padding_dec).toInt()
            params.width = params.height
        }
        castOverlay = view.findViewById(R.id.video_cast_overlay)
        videoContainer = view.findViewById(R.id.brightcove_video_container)
        videoView = view.findViewById<BrightcoveExoPlayerVideoView>(R.id.player_video_view)
        videoView?.let {
            // Sharing the controller's emitter lets the view's events reach the bindings
            // registered below.
            it.setEventEmitter(eventEmitter)
            // The stock media controller is removed; on-screen controls come from controllerHolder
            // instead.
            it.setMediaController(null as MediaController?)
            val player = BrightcoveVideoPlayer(it, object : BrightcoveVideoPlayer.PlayerCallback {
                override fun isFullScreen(): Boolean {
                    return true
                }

                override fun getAnalyticsBundles(): List<AnalyticsBundle>? {
                    return playerPresenter.analyticsBundles
                }

                override fun notifyChanged() {
                    controllerHolder?.refreshControls()
                }

                override fun onPlaybackEnded() {
                    playerPresenter.onPlaybackEnded()
                }

                override fun getDuration(): Int {
                    return playerPresenter.durationSeconds
                }

                override fun isLiveSeekable(): Boolean {
                    return false
                }

            })
            videoPlayer = player
            // Runs only when the layout contains a player view; otherwise videoPlayer stays null
            // and the holder below gets null.
            player.onCreate2()
        }
        overlayView = view.findViewById(R.id.video_control)
        episodeWarningView = view.findViewById(R.id.episode_info)
        subtitleText = view.findViewById(R.id.playerWarning_warningText)
        titleText = view.findViewById(R.id.playerWarning_rating)
        liveProgressView = view.findViewById(R.id.playerWarning_ratingIndicator)
        episodeWarningView?.setOnClickListener(ClickHandler(this, 1))
        // Needs the video_control view in the layout, as overlayView is unwrapped with !! here.
        controllerHolder = MobileVideoPlayerControllerHolder(overlayView!!, videoPlayer)
        controllerHolder?.initialize()
        controllerHolder?.setBackClickListener(ClickHandler(this, 2))
        registerMediaControls()
        // A catch-all listener receives every event alongside the specific bindings below.
        eventEmitter.on("*", AllEventsListener.INSTANCE)
        // The once registrations for changeOrientation, didSetSource, didSetVideo and error fire
        // only for the first occurrence; the on and bind registrations fire on every occurrence.
        eventEmitter.once("changeOrientation", PlayerEventHandler(this, 10))
        EventBinder.bind(this, 20, eventEmitter, "completed")
        EventBinder.bind(this, 21, eventEmitter, "didStop")
        EventBinder.bind(this, 22, eventEmitter, "didPause")
        EventBinder.bind(this, 23, eventEmitter, "adPaused")
        eventEmitter.once("didSetSource", PlayerEventHandler(this, 24))
        eventEmitter.once("didSetVideo", PlayerEventHandler(this, 25))
        EventBinder.bind(this, 26, eventEmitter, "didPlay")
        EventBinder.bind(this, 27, eventEmitter, "adResumed")
        EventBinder.bind(this, 0, eventEmitter, "setVideoStill")
        eventEmitter.on("progress", ProgressHandler(this))
        EventBinder.bind(this, 1, eventEmitter, "adDataReady")
        EventBinder.bind(this, 2, eventEmitter, "startAd")
        EventBinder.bind(this, 3, eventEmitter, "adProgress")
        EventBinder.bind(this, 4, eventEmitter, "endAd")
        eventEmitter.once("error", PlayerEventHandler(this, 5))
        EventBinder.bind(this, 6, eventEmitter, "sourceNotPlayable")
        EventBinder.bind(this, 7, eventEmitter, "sourceNotFound")
        EventBinder.bind(this, 8, eventEmitter, "startAdBreak")
        EventBinder.bind(this, 9, eventEmitter, "adBreakStarted")
        EventBinder.bind(this, 11, eventEmitter, "endAdBreak")
        EventBinder.bind(this, 12, eventEmitter, "adBreakCompleted")
        EventBinder.bind(this, 13, eventEmitter, "clickLinearCreative")
        EventBinder.bind(this, 14, eventEmitter, "bufferingStarted")
        EventBinder.bind(this, 15, eventEmitter, "bufferingCompleted")
        EventBinder.bind(this, 16, eventEmitter, "bufferedUpdate")
        EventBinder.bind(this, 17, eventEmitter, "seekTo")
        EventBinder.bind(this, 18, eventEmitter, "didSeekTo")
        eventEmitter.on("toggleClosedCaptions", PlayerEventHandler(this, 19))
        val pagePath = args.getString("ARG_PAGE_PATH")
        // A null or empty page path leaves the player at once, as there is nothing to load.
        if (pagePath.isNullOrEmpty()) {
            exitPlayer()
        } else {
            val vm = viewModelProvider()[OnDemandViewModel::class.java]
            // The loading spinner is skipped while the cast overlay is visible.
            if (castOverlay != null && castOverlay!!.visibility != View.VISIBLE) {
                showProgress()
            }
            // Page data is observed before loadPage is called, so the result reaches the player
            // observer.
            vm.pageData.observe(this, PlayerObserver(this, 1))
            // Stores the page path in the shared media-controller state before the load starts.
            CUSTOM_MEDIA_CONTROLLER_PROVIDER_STATE.prospectivePageUrl = pagePath
            vm.loadPage(pagePath, true)
        }
        return view
    }

    override fun showWatchNowOverlay() {
        val x = (activity as? ODPlayerActivity)
        x?.showSystemUi()
        castOverlay?.showWatchNowOverlay()
    }

    override fun onStartPlayback() {
        // Pairs with ClearWarningAction, which sets this flag back to false.
        playerPresenter.inPip = true
        // When a play request is still pending, the playing flag is cleared as playback starts.
        if (playerPresenter.pendingPlay) {
            playerPresenter.playing = false
        }
        controllerHolder?.onPlayerStarted()
    }

    override fun setControlsEnabled(enabled: Boolean) {
        controllerHolder?.let { it.setControlsVisible(enabled) }
    }

    override fun initSsaiComponent() {
        // Nothing is created when there is no activity, the activity is finishing, or the view is
        // missing; processSsai then does nothing until a component exists.
        activity?.let {
            if (!it.isFinishing && videoView != null) {
                ssaiComponent = SSAIComponent(it, videoView!!)
            }
        }
    }

    override fun processSsai(video: Video) {
        ssaiComponent?.processVideo(video)
    }

    override fun setMuted(isCasting: Boolean) {
        controllerHolder?.setCastEnabled(isCasting)
    }

    override fun showPlayerWarning(warningText: String?, warningHint: String?) {
        controllerHolder?.setTitles(warningText, warningHint)
    }

    override fun showCastingState() {
        (activity as? ODPlayerActivity)?.showSystemUi()
        castOverlay?.showCastingOverlay()
    }

    override fun showVideoContainer() {
        (activity as? ODPlayerActivity)?.hideControls()
        videoContainer?.visibility = View.VISIBLE
    }

    override fun stopCastingWith(pageUrl: String?) {
        activity?.let { CastHelper.stopCasting(it) }
        videoPlayer?.stopPlayback(pageUrl)
    }

    override fun launchLfl91Fix() {
        // The fix activity is started only while attached to an activity, with request code 99.
        if (activity != null) {
            startActivityForResult(Intent(activity, LFL91FixActivity::class.java), 99)
        }
    }

    override fun hideCastOverlay() {
        // The overlay is hidden only while the activity is neither finishing nor destroyed.
        if (activity != null && !activity!!.isFinishing &&
            activity != null && !activity!!.isDestroyed
        ) {
            (activity as? ODPlayerActivity)?.hideControls()
            castOverlay?.hide()
        }
    }

    override fun releaseListeners() {
        // Callbacks are cleared before the holder is dropped; afterwards every controllerHolder?.
        // call in this class does nothing.
        controllerHolder?.let {
            it.onShowCallback = null
            it.onHideCallback = null
        }
        controllerHolder = null
    }

    override fun registerMediaControls(enabled: Boolean) {
        super.registerMediaControls(enabled)
        // The flag is mirrored to the ad component when one exists.
        adComponent?.mediaControlsEnabled = enabled
    }

    override fun onAdPaused() {
        adLogger?.adPaused()
    }

    override fun showPlayButton() {
        playButton?.visibility = View.VISIBLE
    }

    override fun setPlayerVolume(volume: Int) {
        videoPlayer?.markCuePlayed(volume)
    }

    override fun setSubtitleTracks(trackIds: ArrayList<Int>) {
        videoPlayer?.selectCaptionTrack(trackIds)
    }

    /**
     * Disposes the ad-output subscription if it is still live, after the base teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        subscription?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    override fun onVideoJsonReceived(json: JSONObject) {
        try {
            // The shared emitter is passed so the parsed video is tied to the same event stream as
            // the player.
            val v = VideoParser.buildVideoFromJSON(json, eventEmitter)
            // A null result and a thrown exception both report failure: null with a fixed message,
            // an exception with its own message or a fallback text.
            if (v == null) {
                playerPresenter.onVideoLoadFailed("Brightcove playback item is malformed or empty")
            } else {
                playerPresenter.onVideoLoaded(v)
            }
        } catch (e: Exception) {
            playerPresenter.onVideoLoadFailed(e.message ?: "Brightcove playback item parsing failed")
        }
    }

    override fun onAdBufferingCompleted() {
        adLogger?.adBufferingCompleted()
    }

    override fun openLiveOrPage(pageUrl: String?) {
        // Page-data observers are removed first, so later page loads no longer reach the player
        // observer once this screen navigates away or exits.
        viewModelProvider()[OnDemandViewModel::class.java].pageData.removeObservers(this)
        if (pageUrl != null && pageUrl.isNotEmpty()) {
            // A non-empty URL goes to the live-video or page screen with the path under
            // "key.path"; a null or empty one exits the player instead.
            val extras = bundleOf("key.path" to pageUrl)
            val navigateEvent =
                NavigateEvent.forScreens(NavigateEvent.Screen.LIVE_VIDEO, NavigateEvent.Screen.PAGE)
            navigateEvent.extras = extras
            navigateEvent.addFlag(2)
            navigateEvent.addFlag(16)
            OnDemandApp.postEvent(navigateEvent)
        } else {
            exitPlayer()
        }
    }

    override fun resetAppState() {
        OnDemandApp.instance.resetState()
    }

    override fun leavePictureInPicture() {
        val odPlayerActivity = activity as? ODPlayerActivity
        // Acts only when the activity supports picture-in-picture and is currently in that mode.
        if (odPlayerActivity != null && odPlayerActivity.isPictureInPictureSupported()) {
            if (activity != null && activity!!.isInPictureInPictureMode) {
                val intent = Intent(odPlayerActivity, ODPlayerActivity::class.java)
                // REORDER_TO_FRONT brings an existing player activity forward instead of stacking
                // a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                odPlayerActivity.startActivity(intent)
            }
        }
    }

    override fun subscribeAdOutput() {
        // Stays null when there is no ad component or no ad output, so this only subscribes after
        // startAdComponent has created one.
        subscription = adComponent?.adOutput?.subscribe(AdOutputConsumer(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter's video state is saved under KEY_VIDEO_STATE; restoring is left to
        // videoPlayer and the base class.
        outState.putParcelable("KEY_VIDEO_STATE", playerPresenter.currentVideoState)
        videoPlayer?.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(inState: Bundle) {
        super.onRestoreInstanceState(inState)
        videoPlayer?.onViewStateRestored(inState)
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        // The presenter is released on pause unless it is flagged as backgrounded.
        if (!playerPresenter.isBackgrounded) {
            playerPresenter.release()
        }
    }

    override fun showVideoStill(imageUrl: String?) {
        // Goes through the emitter, and "setVideoStill" is also bound in createContentView, so the
        // still reaches this controller's binding as well as other listeners.
        eventEmitter.emit("setVideoStill", mapOf("video_still" to imageUrl))
    }

    override fun addVideo(video: Video?) {
        videoView?.add(video)
    }

    override fun getBufferPercentage(): Int {
        // Reports 0 when there is no video view.
        return videoView?.bufferPercentage ?: 0
    }

    override fun handleAlertDialogEvent(event: AlertDialogEvent): Boolean {
        return playerPresenter.handleAlertDialog(event)
    }

    override fun disableAds() {
        videoView?.playbackController?.setAdsDisabled(true)
    }

    override fun initListeners() {
        playerPresenter.attachView(this)
    }

    @Subscribe
    fun onEvent(event: PlaybackException) {
        // The app-wide video error flag is read once, before the position checks.
        val isVideoError = OnDemandApp.instance.hasVideoError()
        videoView?.let {
            // Counts as stalled when the player has advanced at most 1 unit past the position
            // stored in the exception; for example 5000 against 4999 gives 1 and stalls, while
            // 5200 gives 201 and dismisses the dialog. A player behind the stored position also
            // counts as stalled.
            if (it.currentPosition - event.position <= 1) {
                if (!isVideoError && VideoState.isPlaybackAllowed()) {
                    // The retry dialog is offered only when there is no app video error and
                    // VideoState allows playback, and it is shown after 7000 ms only if
                    // retryPending is still set then.
                    retryPending = true
                    Handler().postDelayed({ showRetryDialog(this) }, 7000)
                } else {
                    dismissDialog("retry_dialog_tag", false)
                }
            } else {
                dismissDialog("retry_dialog_tag", false)
            }
            // While buffering is below 60 percent, the same event is reposted after 7000 ms, so
            // this check repeats until the buffer reaches 60 or the view is gone.
            if (it.bufferPercentage < 60) {
                OnDemandApp.postEventDelayed(event, 7000)
            }
        }
    }

    @Subscribe
    override fun onEvent(event: PlayerStateEvent) {
        super.onEvent(event)
    }
}

/*
 * Builds and drives the on-demand video player screen: it inflates the layout, wires a Brightcove
 * video view to one shared event emitter, and forwards player, ad and cast callbacks to a
 * presenter that is created lazily. createContentView sets things up in order: it attaches the
 * presenter, observes player state, binds views, creates the player and controls, registers
 * emitter listeners, and then loads the episode for the page path or closes when there is none.
 * The presenter calls back through the PlayerView overrides to toggle overlays, load videos, set
 * up ads and SSAI, and leave picture-in-picture. Lifecycle overrides release the presenter, the ad
 * component and the ad subscription. A bus subscriber watches playback exceptions and offers a
 * retry dialog when playback stalls.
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
import android.widget.SeekBar

import androidx.lifecycle.Lifecycle
import androidx.mediarouter.media.c_2

import adevents.AdEventConsumer

import ads.AdComponent

import com.brightcove.player.edge.VideoParser
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventEmitterImpl
import com.brightcove.player.model.CuePoint
import com.brightcove.player.model.Video
import com.brightcove.ssai.SSAIComponent
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata

import controls.ControlsPresenter

import disposables.Subscription

import episode.EpisodeViewModel

import java.io.UnsupportedEncodingException

import listeners.AnyEventListener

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
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.video.chromecast.CastOverlayView
import nz.co.obretor.ondemand.ui.video.chromecast.CastSender
import nz.co.obretor.ondemand.ui.video.player.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.widget.ToolbarWithBackButton

import org.json.JSONObject

import player.PlayerClickListener
import player.PlayerEventBinder
import player.PlayerEventListener
import player.PlayerObserver
import player.PlayerProgressListener
import player.PlayerRunnable
import player.PlayerView

import resume.ResumeActivity

import session.PlaybackSession

import state.PlayerStateEvent

/**
 * One EventEmitter instance is shared by the video view, the ad component and the cue-point and
 * still emitters below, so the listeners registered in createContentView receive events from all
 * of them.
 */
class VideoOnDemandPlayerController(args: Bundle) : BaseVideoPlayerController<VideoOnDemandPlayerPresenter>(args), PlayerView {
    /**
     * Created on first access of playerPresenter, using the page path, the smartwatch flag (false
     * when absent) and the CTA from the construction bundle; the string values are null when their
     * keys are missing.
     */
    private val presenterLazy = lazy {
        VideoOnDemandPlayerPresenter(
            args.getString("ARG_PAGE_PATH"),
            args.getBoolean("ARG_FROM_SMARTWATCH", false),
            args.getString("ARG_CTA")
        )
    }
    /**
     * Created at most once per view by setupAds, and cleared in onDestroyView so the next view can
     * create a fresh one.
     */
    private var adComponent: AdComponent? = null
    private var ssaiComponent: SSAIComponent? = null
    /**
     * Set when a playback exception arrives while the position has not advanced; the delayed check
     * in onEvent shows the retry dialog only if this is still true after 7000 ms, and any path
     * that dismisses the dialog clears it.
     */
    private var pendingRetry: Boolean = false
    private var playerControls: ControlsPresenter? = null
    /**
     * Declared lateinit but assigned in init, so it is ready before createContentView registers
     * listeners on it.
     */
    private lateinit var eventEmitter: EventEmitter
    /**
     * Each ad callback in the Ad component region forwards to this logger only when it is
     * non-null.
     */
    private var adLogger: OpenMeasurementAdLogger? = null
    /**
     * Holds the ad-event subscription made by subscribeToAds; onDestroy disposes it if it is still
     * active.
     */
    private var subscription: Subscription? = null
    private var playButton: ImageView? = null
    private var castOverlay: CastOverlayView? = null
    private var videoContainer: FrameLayout? = null

    init {
        eventEmitter = EventEmitterImpl()
    }

    // region Controller lifecycle
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        // Inflated without attaching to the container, because the caller attaches the returned
        // root.
        val root = inflater.inflate(R.layout.controller_ondemand_player, container, false)!!
        // Attaches this view to the presenter first, so later presenter calls triggered by the
        // observers and the episode load can reach the view.
        initListeners()

        // The observation is tied to this controller's lifecycle, so updates stop when it is
        // destroyed.
        playerPresenter.playerState.observe(this, PlayerObserver(this, 0))

        playButton = root.findViewById(R.id.video_button_play)

        playButton?.setOnClickListener(PlayerClickListener(this, 0))

        // On tablets the play button is resized to a square whose side comes from a dimension
        // resource; the !! operators require the button to exist in the layout and resources to be
        // available.
        if (OnDemandApp.isTablet) {
            val playButton = playButton!!
            val params = playButton.layoutParams
            val width: Int = resources!!.getDimension(R.dimen.padding_dec).toInt()
            params.width = width
            params.height = width
        }

        castOverlay = root.findViewById(R.id.video_cast_overlay)

        videoContainer = root.findViewById(R.id.brightcove_video_container)
        videoView = root.findViewById(R.id.player_video_view)
        videoView?.let {
            it.setEventEmitter(eventEmitter)
            // Clears any media controller on the view; the on-screen controls come from the
            // ControlsPresenter created below.
            it.setMediaController(null as MediaController?)

            // Lets the player ask the presenter for duration and analytics and report the end of
            // playback; it always answers fullscreen and never live-seekable, which suits
            // on-demand content.
            val callback = object : BrightcoveVideoPlayer.PlayerCallback {
                override fun getDuration(): Int = playerPresenter.getVideoDuration()

                override fun isFullScreen() = true

                override fun isLiveSeekable() = false

                override fun onPlaybackEnded() {
                    playerPresenter.onVideoEnded()
                }

                override fun notifyChanged() {
                    playerControls?.refreshPlayState()
                }

                override fun getAnalyticsBundles(): MutableList<AnalyticsBundle>? {
                    return playerPresenter.getAnalyticsBundles()
                }
            }
            // The player registers its event listeners as soon as it is built; if the video view
            // is missing, videoPlayer keeps its previous value, and that value is what the
            // controls receive.
            videoPlayer = BrightcoveVideoPlayer(videoView!!, callback).also { it.registerEventListener() }
        }

        overlayView = root.findViewById(R.id.video_control)
        episodeWarningView = root.findViewById(R.id.episode_info)
        subtitleText = root.findViewById(R.id.playerEpisodeInfo_episodeName)
        titleText = root.findViewById(R.id.playerEpisodeInfo_certification)

        // The !! requires the layout to contain video_control; initialize runs before the toolbar
        // is read below.
        playerControls = ControlsPresenter(overlayView!!, videoPlayer).also {
            it.initialize()
        }
        playerControls?.let {
            val backButtonListener = PlayerClickListener(this, 1)
            val toolbar = it.toolbarView
            // The back listener is attached only when the controls use a toolbar with a back
            // button; other toolbars get no back handling here.
            if (toolbar is ToolbarWithBackButton) {
                toolbar.setOnBackButtonClickListener(backButtonListener)
            }
        }

        registerPictureInPicture()

        // The wildcard listener receives every event the emitter sends, in addition to the
        // specific bindings that follow.
        eventEmitter.on("*", AnyEventListener.INSTANCE)

        // once() fires only on the first occurrence, so changeOrientation, didSetSource,
        // didSetVideo and error each reach their listener a single time per view.
        eventEmitter.once("changeOrientation", PlayerEventListener(this, 10))
        // The number passed with each event is what tells the handlers apart; across the binder
        // and listener calls here every value from 0 to 27 is used exactly once, so a new binding
        // needs an unused value.
        PlayerEventBinder.bind(this, 20, eventEmitter, "completed")
        PlayerEventBinder.bind(this, 21, eventEmitter, "didStop")
        PlayerEventBinder.bind(this, 22, eventEmitter, "didPause")
        PlayerEventBinder.bind(this, 23, eventEmitter, "adPaused")
        eventEmitter.once("didSetSource", PlayerEventListener(this, 24))
        eventEmitter.once("didSetVideo", PlayerEventListener(this, 25))
        PlayerEventBinder.bind(this, 26, eventEmitter, "didPlay")
        PlayerEventBinder.bind(this, 27, eventEmitter, "adResumed")
        PlayerEventBinder.bind(this, 0, eventEmitter, "setVideoStill")
        // Progress events go to a separate listener type instead of an indexed handler.
        eventEmitter.on("progress", PlayerProgressListener(this))
        PlayerEventBinder.bind(this, 1, eventEmitter, "adDataReady")
        PlayerEventBinder.bind(this, 2, eventEmitter, "startAd")
        PlayerEventBinder.bind(this, 3, eventEmitter, "adProgress")
        PlayerEventBinder.bind(this, 4, eventEmitter, "endAd")
        // Because this is registered with once(), only the first emitter error in a view reaches
        // this handler.
        eventEmitter.once("error", PlayerEventListener(this, 5))
        PlayerEventBinder.bind(this, 6, eventEmitter, "sourceNotPlayable")
        PlayerEventBinder.bind(this, 7, eventEmitter, "sourceNotFound")
        PlayerEventBinder.bind(this, 8, eventEmitter, "startAdBreak")
        PlayerEventBinder.bind(this, 9, eventEmitter, "adBreakStarted")
        PlayerEventBinder.bind(this, 11, eventEmitter, "endAdBreak")
        PlayerEventBinder.bind(this, 12, eventEmitter, "adBreakCompleted")
        PlayerEventBinder.bind(this, 13, eventEmitter, "clickLinearCreative")
        PlayerEventBinder.bind(this, 14, eventEmitter, "bufferingStarted")
        PlayerEventBinder.bind(this, 15, eventEmitter, "bufferingCompleted")
        PlayerEventBinder.bind(this, 16, eventEmitter, "bufferedUpdate")
        PlayerEventBinder.bind(this, 17, eventEmitter, "seekTo")
        PlayerEventBinder.bind(this, 18, eventEmitter, "didSeekTo")
        eventEmitter.on("toggleClosedCaptions", PlayerEventListener(this, 19))

        val path = args.getString("ARG_PAGE_PATH")
        // A missing or empty page path closes the player at once, and no episode is loaded.
        if (path.isNullOrEmpty()) {
            closePlayer()
        } else {
            val playerModel = viewModelProvider().get(EpisodeViewModel::class.java)

            // Only prepare the video when the cast overlay exists and isn't showing
            if (castOverlay != null && castOverlay!!.visibility != View.VISIBLE) {
                prepareVideo()
            }

            // The observer is registered before loadEpisode, so the loaded episode data reaches
            // it.
            playerModel.episodeData.observe(this, PlayerObserver(this, 1))
            // The session's page path is set before the load starts.
            PlaybackSession.pagePath = path
            playerModel.loadEpisode(path, true)
        }

        return root
    }

    override fun initListeners() {
        playerPresenter.attachView(this)
    }

    override fun handleAlertDialogEvent(event: AlertDialogEvent): Boolean {
        // Returns whatever the presenter decides; false leaves the event unhandled by this
        // controller.
        if (playerPresenter.handleAlertDialogEvent(event)) {
            return true
        }

        return false
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        playerPresenter.onForeground()
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        val presenter = playerPresenter
        // While casting, the presenter is not released on pause, so the cast session keeps running
        // in the background.
        if (!presenter.isCasting) {
            presenter.release()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscription?.let {
            // Disposal happens only while the subscription is still active; a null subscription is
            // skipped.
            if (!it.isDisposed()) {
                it.dispose()
            }
        }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Releases, then removes listeners, then clears the field, because setupAds creates a
        // component only while this field is null.
        adComponent?.release()
        adComponent?.removeListeners()
        adComponent = null
    }

    override fun onDetach(view: View) {
        // The presenter is released before the system UI is restored and the container hidden;
        // super runs last.
        playerPresenter.release()

        getActivity()?.let {
            if (it is ODPlayerActivity) {
                it.showSystemUi()
            }
        }

        videoContainer?.visibility = View.INVISIBLE

        super.onDetach(view)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter's video state is saved under KEY_VIDEO_STATE next to the player's own
        // state; onRestoreInstanceState below restores only the player's view state.
        outState.putParcelable("KEY_VIDEO_STATE", playerPresenter.getVideoState())
        this.videoPlayer?.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        this.videoPlayer?.onViewStateRestored(savedInstanceState)
    }

    override fun releaseResources() {
        OnDemandApp.releaseResources()
    }
    // endregion

    // region Presenter methods
    override val playerPresenter: VideoOnDemandPlayerPresenter
        get() = presenterLazy.value

    override fun initSsai() {
        getActivity()?.let {
            // SSAI is created only when an activity is attached, is not finishing and the video
            // view exists; otherwise processSsai does nothing.
            if (!it.isFinishing && this.videoView != null) {
                ssaiComponent = SSAIComponent(getActivity()!!, videoView!!)
            }
        }
    }

    override fun processSsai(video: Video) {
        this.ssaiComponent?.processVideo(video)
    }

    override fun setControlsPlaying(isPlaying: Boolean) {
        this.playerControls?.setPlaying(isPlaying)
    }

    override fun setSeekLocked(seekLocked: Boolean) {
        this.playerControls?.apply {
            if (seekLocked) {
                // Locking backdates the controls' last interaction by 4750 ms; unlocking resets it
                // to 0 and refreshes the seek bar, and the cast requires seekBarView to be a
                // SeekBar.
                lastInteractionTime = System.currentTimeMillis() - 4750
            } else {
                lastInteractionTime = 0
                updateSeekBar(seekBarView as SeekBar)
            }
        }
    }

    override fun loadVideoFromJson(json: JSONObject) {
        // A null parse result and any thrown exception both become a source error; for example, an
        // exception whose message is null is reported with the fixed parsing-failed text.
        try {
            val video = VideoParser.buildVideoFromJSON(json, eventEmitter)
            if (video != null) {
                playerPresenter.onVideoLoaded(video)
            } else {
                playerPresenter.reportSourceError("Brightcove playback item is malformed or empty")
            }
        } catch (e: Exception) {
            playerPresenter.reportSourceError(e.message ?: "Brightcove playback item parsing failed")
        }
    }

    override fun showVideoContainer() {
        val activity = getActivity()
        // The activity's own controls are hidden before the video container is made visible.
        if (activity is ODPlayerActivity) {
            activity.hideControls()
        }
        this.videoContainer?.visibility = View.VISIBLE
    }

    override fun setFullscreenMode(isFullscreen: Boolean) {
        this.playerControls?.setFullscreen(isFullscreen)
    }

    override fun onCastingStarted() {
        val activity = getActivity()
        val odPlayerActivity = if (activity is ODPlayerActivity) activity as ODPlayerActivity else null
        // The system UI is shown first, then the casting overlay.
        odPlayerActivity?.showSystemUi()
        this.castOverlay?.showCastingOverlay()
    }

    override fun onWatchNowShown() {
        val activity = getActivity()
        val odPlayerActivity = if (activity is ODPlayerActivity) activity as ODPlayerActivity else null
        // Same ordering as onCastingStarted, but the overlay shown is the watch-now one.
        odPlayerActivity?.showSystemUi()
        this.castOverlay?.showWatchNowOverlay()
    }

    override fun hideCastOverlay() {
        val activity = getActivity()
        // The overlay is hidden only while an activity is attached and is neither finishing nor
        // destroyed; the activity is fetched again for each check.
        if (activity != null && !activity.isFinishing) {
            val currentActivity = getActivity()
            if (currentActivity != null && !currentActivity.isDestroyed) {
                val playerActivity = getActivity()
                val odPlayerActivity = if (playerActivity is ODPlayerActivity) playerActivity as ODPlayerActivity else null
                odPlayerActivity?.hideControls()
                this.castOverlay?.hide()
            }
        }
    }

    override fun startCastSession(errorDialogAction: String?) {
        getActivity()?.let {
            ResumeActivity.show(it)
        }
        videoPlayer?.reportError(errorDialogAction)
    }

    override fun showPlayButton() {
        this.playButton?.visibility = View.VISIBLE
    }

    override fun hidePlayButton() {
        this.playButton?.visibility = View.GONE
    }

    override fun registerMediaControls(showingPlayButton: Boolean) {
        super.registerMediaControls(showingPlayButton)
        // After the base registration, the flag is copied to the ad component; nothing happens
        // when no component exists.
        this.adComponent?.showingPlayButton = showingPlayButton
    }

    override fun navigateToPath(path: String?) {
        // Episode observers are removed first, so episode data arriving during navigation no
        // longer reaches this controller.
        viewModelProvider().get(EpisodeViewModel::class.java).episodeData.removeObservers(this)

        if (!path.isNullOrEmpty()) {
            // A non-empty path is passed as the event's extras under "key.path"; a null or empty
            // path closes the player.
            val args = c_2.a("key.path", path!!)
            val event = NavigateEvent.forScreens(NavigateEvent.Screen.LIVE_VIDEO, NavigateEvent.Screen.PAGE)
            event.extras = args
            event.addFlag(2)
            event.addFlag(16)
            OnDemandApp.postEvent(event)
        } else {
            closePlayer()
        }
    }

    override fun createCastSender(): CastSender {
        // Gives the cast layer access to presenter data and callbacks; the fixed answers (dvr -1,
        // not simulcast, not live, no channel logo, no start-from-live value) describe on-demand
        // content.
        return object : CastSender {
            override fun getPlayApiHref(): String? {
                return playerPresenter.getPlayApiHref()
            }

            override fun onCastFinished(markLastPlayed: Boolean) {
                playerPresenter.onPlaybackFinished(markLastPlayed)
            }

            override fun onCastStateChanged() {
                playerControls?.refreshCastState()
            }

            override fun updatePlayState() {
                playerControls?.refreshPlayState()
            }

            override fun dvr(): Int = -1

            override fun getDuration(): Long {
                return playerPresenter.getVideoDuration().toLong()
            }

            override fun getPosition(): Int {
                return playerPresenter.getPosition()
            }

            override fun onCastProgress(currentPos: Int, dvr: Int) {
                // Only the position is stored as the last playhead; the dvr value is ignored.
                playerPresenter.lastPlayheadPosition = currentPos
            }

            override fun getContentId(): String {
                // Returns an empty string when the presenter has no video.
                return playerPresenter.video?.id ?: ""
            }

            override fun isSimulcast(): Boolean {
                return false
            }

            override fun getChannelLogoUrl(): String? {
                return null
            }

            override fun getSegmentAnalytics(): List<AnalyticsBundle> {
                return playerPresenter.getAnalyticsBundles().toList()
            }

            override fun getSegmentVideoType(): String {
                return playerPresenter.segmentHelper.segment.videoType
            }

            override fun isLiveEpisode(): Boolean {
                return false
            }

            override fun isSenderVisible(): Boolean {
                // The sender counts as visible only while this controller's lifecycle is at least
                // RESUMED.
                return lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            }

            override fun startFromLive(): Boolean? {
                return null
            }

            override fun adConfigId(): String {
                return playerPresenter.adConfigId() ?: ""
            }

            override fun onCastStarting() {
                // Passes whether local playback is active, or false when no player exists.
                playerPresenter.onCastStateChanged(videoPlayer?.isPlaybackActive ?: false)
            }

            override fun getVideoContentType(): String {
                return "x-mpegURL"
            }

            override fun getCoverArtUrl(): String {
                return playerPresenter.getCoverArtUrl()
            }

            override fun showAlreadyCasting() {
                val presenter = playerPresenter
                // Stops playback, resets it, then shows the watch-now overlay; the calls through
                // view are skipped when the presenter has no view.
                presenter.view?.stopPlayback()
                presenter.resetPlayback()
                presenter.view?.onWatchNowShown()
            }

            @Throws(UnsupportedEncodingException::class)
            override fun getAdKeys(): Advertising {
                return playerPresenter.getAdKeys()
            }

            override fun onError() {
                playerPresenter.showChromecastError()
            }

            override fun onEnded() {
                val presenter = playerPresenter
                // The video is marked ended first, and the presenter's runnable with index 1 is
                // posted 200 ms later on the presenter's handler.
                presenter.getVideoState().isEnded = true
                presenter.handler.postDelayed(PlayerRunnable(presenter, 1), 200L)
            }

            override fun addMediaMetadata(metadata: MediaMetadata?) {
                // Null metadata is ignored instead of being passed to the presenter.
                if (metadata != null) {
                    playerPresenter.addMediaMetadata(metadata)
                }
            }

            override fun doLocalPlay() {
                playerPresenter.doLocalPlay()
            }

            override fun getMediaInfoStreamType(): Int {
                return MediaInfo.STREAM_TYPE_BUFFERED
            }
        }
    }

    override fun setupAds(video: Video, slot: Slot?) {
        // Requires a video view and creates the component only once; later calls keep the existing
        // one even for a different video or slot.
        if (this.videoView != null && this.adComponent == null) {
            adComponent = AdComponent(
                video, eventEmitter, getActivity(), this.videoView, slot, true, playerPresenter.getPlayApiHref()
            )
        }
    }

    override fun disableAds() {
        videoView?.playbackController?.setAdsDisabled(true)
    }

    override fun enableAds() {
        videoView?.playbackController?.setAdsDisabled(false)
    }

    /**
     * Returns 0 when there is no video view.
     */
    override fun getBufferPercent(): Int = videoView?.bufferPercentage ?: 0

    override fun subscribeToAds() {
        val observable = adComponent?.adEvents
        // The subscription becomes null when there is no component or it exposes no event stream.
        this.subscription = if (adComponent != null && observable != null) {
            observable.subscribe(AdEventConsumer(this))
        } else null
    }

    override fun startFixActivity() {
        // The activity is launched only while this controller is attached to an activity.
        if (getActivity() != null) {
            startActivityForResult(Intent(getActivity(), LFL91FixActivity::class.java), 99)
        }
    }

    override fun leavePictureInPicture() {
        getActivity()?.let { activity ->
            if (activity is ODPlayerActivity) {
                val odPlayerActivity = activity as ODPlayerActivity
                // Acts only when the activity supports picture-in-picture and is currently in that
                // mode; otherwise nothing happens.
                if (odPlayerActivity.isPictureInPictureSupported() && activity.isInPictureInPictureMode) {
                    // Restore Activity to full screen.
                    // Create an explicit intent to launch an activity, using the Activity class.
                    val intent = Intent(activity, ODPlayerActivity::class.java)
                    // Add the FLAG_ACTIVITY_REORDER_TO_FRONT flag so the Activity launches.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    // Start the Activity.
                    activity.startActivity(intent)
                }
            }
        }
    }

    override fun setVolumeLevel(level: Int) {
        this.videoPlayer?.reportMarkCuePlayed(level)
    }

    override fun setCuePoint(cuePoint: CuePoint) {
        // The cue point is emitted under the "cue_point" key for listeners on the shared emitter.
        val data = HashMap<String, Any>()
        data["cue_point"] = cuePoint
        eventEmitter.emit("setCuePoint", data)
    }

    override fun addVideo(video: Video) {
        this.videoView?.add(video)
    }

    override fun setCuePoints(cuePoints: ArrayList<Int>) {
        this.videoPlayer?.setCuePoints(cuePoints)
    }

    override fun emitVideoStill(imageUri: String?) {
        // setVideoStill is also bound in createContentView, so this emission comes back to this
        // controller's handler for that event.
        eventEmitter.emit("setVideoStill", mapOf<String, String?>("video_still" to imageUri))
    }

    override fun onSeekDone() {
        // No-op
    }

    override fun onPlaybackEvent(type: String, enabledCCName: String) {
        // No-op
    }
    // endregion

    // region Ad component
    override fun releaseListeners() {
        // Only the controls reference is dropped; later refresh and setPlaying calls then do
        // nothing through their safe calls.
        this.playerControls = null
    }

    override fun onAdTerminated() {
        this.adLogger?.adTerminated()
    }

    override fun onAdBufferingStarted() {
        this.adLogger?.adBufferingStarted()
    }

    override fun onAdBufferingCompleted() {
        this.adLogger?.adBufferingCompleted()
    }

    override fun onAdProgress(position: Int) {
        this.adLogger?.adProgress(position)
    }

    override fun onAdCompleted() {
        this.adLogger?.adCompleted()
    }

    override fun onAdPaused() {
        this.adLogger?.adPaused()
    }

    override fun onAdResumed() {
        this.adLogger?.adResumed()
    }
    // endregion

    @org.greenrobot.eventbus.Subscribe
    fun onEvent(exception: PlaybackException) {
        // Read once up front for the immediate check; the delayed check reads it again.
        val atEndOfVideo = OnDemandApp.isAtEndOfVideo()

        videoView?.let {
            // A stall means the position has moved at most 1 past the exception's last known
            // position; for example, last known 5000 with current 5000 gives 0 (stalled), while
            // current 5200 gives 200 and dismisses the dialog.
            if (it.currentPosition - exception.lastKnownPosition <= 1) {
                if (!atEndOfVideo && VideoState.isPlaybackAllowed()) {
                    pendingRetry = true

                    // After 7000 ms the same video view is checked again; the dialog appears only
                    // if pendingRetry is still set, the position is still stalled and the video is
                    // not at its end.
                    Handler().postDelayed({
                        if (pendingRetry && it.currentPosition - exception.lastKnownPosition <= 1 &&
                            !OnDemandApp.isAtEndOfVideo()
                        ) {
                            showAlertDialog(
                                "retry_dialog_tag",
                                R.string.service_unavailable,
                                R.id.alert_button_retry,
                                R.string.dialog_retry,
                                R.id.alert_button_cancel,
                                R.string.dialog_cancel
                            )
                        }
                    }, 7000L)
                } else {
                    // At the end of the video, or when playback is not allowed, a pending retry is
                    // cancelled and any retry dialog is dismissed without further action.
                    pendingRetry = false
                    dismissDialog("retry_dialog_tag", false)
                }
            } else {
                pendingRetry = false
                dismissDialog("retry_dialog_tag", false)
            }

            // While less than 60 percent is buffered, the same exception is posted again after
            // 7000 ms and re-enters this method, which repeats until buffering recovers; nothing
            // happens when there is no video view.
            if (it.bufferPercentage < 60) {
                OnDemandApp.postEventDelayed(exception, 7000)
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe
    override fun onEvent(event: PlayerStateEvent) {
        super.onEvent(event)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}

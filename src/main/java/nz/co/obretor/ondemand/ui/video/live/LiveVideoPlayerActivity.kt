/*
 * Plays a live channel stream in a Brightcove ExoPlayer view. A view model loads the page, channel
 * and programme data, and each load then runs requestAds, which sets up IMA ads (or skips them),
 * points the view at the stream URL and seeks to the live edge once the video is set. Fullscreen,
 * landscape, tablet and picture-in-picture state live in fields that enterFullscreen,
 * exitFullscreen, updateLayout and updateDetailsContainer apply whenever the configuration or
 * lifecycle changes. Pausing stores restorePosition, with Int.MAX_VALUE meaning the live edge, and
 * sets castPending so the Chromecast sender is attached again later. A LiveVideoHandler timer
 * reloads the page ten seconds after the current programme's off time, and Segment events record
 * pause, abandon and the opening and closing of picture-in-picture.
 */
package nz.co.obretor.ondemand.ui.video.live

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.brightcove.ima.GoogleIMAComponent
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventType
import com.brightcove.player.event.ListensFor
import com.brightcove.player.pictureinpicture.PictureInPictureManager
import com.brightcove.player.util.LifecycleUtil
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Date
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.PlaybackException
import nz.co.obretor.ondemand.play.model.Advertising
import nz.co.obretor.ondemand.play.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.model.VideoPlayer
import nz.co.obretor.ondemand.play.model.embedded.Channel
import nz.co.obretor.ondemand.play.model.embedded.Programme
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.utility.Segment
import nz.co.obretor.ondemand.support.bccplayer.VideoState
import nz.co.obretor.ondemand.support.widget.OnScrollToScrollView
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.dialog.AlertDialog
import nz.co.obretor.ondemand.ui.video.BaseVideoPlayerActivity
import nz.co.obretor.ondemand.ui.video.chromecast.CastOverlayView
import nz.co.obretor.ondemand.ui.video.chromecast.CastSender
import nz.co.obretor.ondemand.ui.video.helpers.SegmentPlaybackHelper
import nz.co.obretor.ondemand.ui.video.helpers.SegmentPlaybackHelper.VideoStreamType
import nz.co.obretor.ondemand.ui.video.player.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.widget.ToolbarWithBackButton
import events.MediaChangedEvent
import events.PlayerStateEvent
import viewmodel.LiveVideoViewModel
import viewmodel.LiveVideoData
import details.AnalyticsFragment
import playback.LivestreamParams
import playback.ControlsPresenter
import sizing.LayoutSizing
import dialog.DetailsDialogFragment

/**
 * Declares the activitySaveInstanceState event to Brightcove's event listening.
 * onSaveInstanceState below passes the bundle on to the player's LifecycleUtil.
 */
@ListensFor(events = ["activitySaveInstanceState"])
class LiveVideoPlayerActivity : BaseVideoPlayerActivity() {

    companion object {
        /**
         * Tag for the details fragment. updateDetailsContainer removes any fragment with this tag
         * before adding a new one, so one details fragment is attached at a time.
         */
        const val detailsFragmentTag = "frag.video.details"

        /**
         * Bundle keys that onSaveInstanceState writes. onCreate and onRestoreInstanceState read
         * them back into restorePosition and fullscreen.
         */
        const val playheadKey = "KEY_PLAYHEAD_POSITION"
        const val fullscreenKey = "KEY_FULLSCREEN"

        const val errorKey = "error"
        /**
         * Fragment tag for the Chromecast error alert. The sender's onError shows a new alert only
         * when no fragment with this tag is present, so repeated errors do not stack dialogs.
         */
        const val chromecastErrorTag = "TAG_CHROMECAST_ERROR"

        @JvmField
        val playerEvents: Set<String> =
            Collections.unmodifiableSet(HashSet<String>().apply {
                add(EventType.DID_PAUSE)
                add(EventType.DID_PLAY)
                add(EventType.PROGRESS)
                add(EventType.AD_PAUSED)
                add(EventType.AD_COMPLETED)
                add(EventType.AD_STARTED)
                add(EventType.AD_RESUMED)
                add(EventType.STOP)
                add(EventType.DID_RESUME_CONTENT)
                add(EventType.WILL_RESUME_CONTENT)
                add(EventType.DID_SEEK_TO)
                add(EventType.DID_EXIT_FULL_SCREEN)
                add(EventType.DID_ENTER_FULL_SCREEN)
            })

        /**
         * Sends a Segment "pause" event only. It never pauses the player itself, so callers such
         * as the picture-in-picture receiver pause the player separately.
         */
        @JvmStatic
        fun pausePlayerIfNeeded(activity: LiveVideoPlayerActivity) {
            // Nothing is reported unless pauseOnLeave is set, and nothing is reported after an
            // abandon has been tracked.
            if (!activity.pauseOnLeave || activity.abandoned) return

            activity.player?.let {
                // Pauses during ads are not tracked. The event goes out only for a player whose
                // adsEnabled is false.
                if (!it.adsEnabled) {
                    activity.trackSegmentEvent("pause")
                }
            }
        }
    }

    /**
     * Wrapper around the video view. It is created once in onCreate and set back to null by
     * releasePlayer only when the activity is finishing or the release is forced.
     */
    var player: BrightcoveVideoPlayer? = null
    var segmentHelper: SegmentPlaybackHelper? = null
    var eventEmitter: EventEmitter? = null
    /**
     * Token returned by the "*" listener that requestAds registers. The next requestAds call uses
     * it to remove that listener before adding a new one, so those listeners do not pile up.
     */
    private var wildcardToken: Int? = null

    /**
     * Built on the first requestAds call that finds an ad tag. It is cleared when ads are
     * disabled, and also when requestAds runs again while a component already exists.
     */
    var imaComponent: GoogleIMAComponent? = null
    var controlsPresenter: ControlsPresenter? = null
    var controlView: View? = null
    var advertContainer: ViewGroup? = null
    /**
     * While true, onResume does not show the spinner and restorePlaybackPosition does nothing.
     */
    var seekingToLive = false

    /**
     * Starts true in onCreate. It is cleared when there is no ad tag, when seekToLiveAndPlay runs,
     * or on the programme timeout. While it is true, pausePlayback also pauses the ads manager,
     * and onCastFinished requests ads again if no manager was loaded.
     */
    var adRequestPending = false
    /**
     * Set by finishAfterTimeout so that the reload after a programme ends plays without ads.
     * requestAds then detaches the IMA component.
     */
    var adsDisabled = false

    var spinner: ProgressBar? = null

    /**
     * When true, onResume resumes the player instead of showing the spinner, then clears the flag.
     */
    var resumePending = false
    /**
     * Read by abandonPlayback. It lets an abandon be tracked even when the view no longer reports
     * that it is playing.
     */
    var wasPlaying = false
    var swoosh: View? = null

    /**
     * -1 means nothing is pending, 0 means seek to the player's saved position, and any other
     * non-negative value means seek to the live edge. requestAds sets it to 1.
     */
    var pendingAction = -1
    var pendingSeek = -1

    var unusedPosition = -1
    /**
     * -1 means there is no position to restore and Int.MAX_VALUE means the live edge; any other
     * value is a playhead position passed to seekTo. pausePlayback, onCastProgress and saved state
     * fill it in.
     */
    var restorePosition = -1
    var playerContainer: View? = null

    /**
     * Gate for pause and abandon tracking. Both pausePlayerIfNeeded and abandonPlayback return at
     * once while it is false.
     */
    var pauseOnLeave = false

    /**
     * Set once an abandon event has been sent. It stops any further abandon or pause tracking.
     */
    var abandoned = false

    /**
     * Arms attachChromecast, which runs only while this is true and clears it first. pausePlayback
     * and onCastFinished set it again so the sender can be attached once more.
     */
    var castPending = false
    var castOverlay: CastOverlayView? = null
    var viewModel: LiveVideoViewModel? = null

    /**
     * Initial guess from the application. onCreate overwrites it according to whether the inflated
     * layout contains the tablet marker view.
     */
    var isTablet = OnDemandApp.getInstance().isTablet()
    /**
     * Set in onUserLeaveHint just before entering picture-in-picture, so layout code already sizes
     * for it, and kept in sync by onPictureInPictureModeChanged.
     */
    var inPictureInPicture = false

    /**
     * Set when the activity stops while in picture-in-picture. onResume consumes it, and leaving
     * picture-in-picture with it still set releases the player and exits.
     */
    var resumeFromPip = false
    /**
     * True from pausePlayback until the next onResume. The cast sender reports its visibility as
     * the inverse of this flag.
     */
    var senderHidden = false
    var pipReceiver: BroadcastReceiver? = null
    var portraitDetailsContainer: FrameLayout? = null
    /**
     * Pairs the openPIP and closePIP Segment events, so each is sent once per picture-in-picture
     * session.
     */
    var pipOpenedTracked = false
    var landscapeDetailsContainer: FrameLayout? = null
    var adsManager: AdsManager? = null
    var beltContainer: LinearLayout? = null

    var scrollView: ScrollView? = null
    var fullscreen = false

    var landscape = false
    /**
     * Advert container visibility saved by enterFullscreen, so that exitFullscreen can restore it.
     */
    var advertVisibility = View.GONE
    var videoPath: String? = null
    var page: Page? = null
    var videoPlayer: VideoPlayer? = null
    var channel: Channel? = null
    var channelLogoUrl: String? = null

    var programme: Programme? = null
    var contentId: String? = null
    /**
     * Timer that reloads the page after the current programme's off time. Its activity reference
     * is cleared in releasePlayer.
     */
    var timeoutHandler: LiveVideoHandler? = null

    var videoView: BrightcoveExoPlayerVideoView? = null
    var showControls = true

    /**
     * Mirrors the cast menu item's visibility onto the cast button in the custom controls, so the
     * two stay in step.
     */
    override fun setCastMenuItemVisible(visible: Boolean) {
        super.setCastMenuItemVisible(visible)
        controlsPresenter?.setCastButtonVisible(visible)
    }

    /**
     * Holds the activity through a WeakReference, so a delayed message does not keep a finished
     * activity reachable. A message with what = 1 is the programme-end timeout.
     */
    class LiveVideoHandler(liveVideoPlayerActivity: LiveVideoPlayerActivity) : Handler() {
        val activityRef =
            WeakReference(liveVideoPlayerActivity)

        override fun handleMessage(m: Message) {
            val activity = activityRef.get()

            // The message is dropped when the activity is gone or finishing, and also while in
            // picture-in-picture, so a programme that ends during picture-in-picture does not
            // trigger a reload.
            if (activity == null || activity.isFinishing || activity.inPictureInPicture) return

            if (m.what == 1) {
                activity.finishAfterTimeout()
            }
        }

        /**
         * Replaces any pending timeout with one that fires ten seconds after date, measured
         * against the application's current date. A null date only cancels the pending timeout.
         */
        fun scheduleEndAt(date: Date?) {
            // Removing first keeps at most one timeout pending, so a new programme's off time
            // replaces the old one.
            this.removeMessages(1)

            if (date == null) return

            val currentTime = OnDemandApp.getInstance().getCurrentDate().time
            val endTime = date.time
            // Example: an off time 60,000 ms ahead gives a delay of 70,000 ms. An off time 15,000
            // ms in the past gives -5,000, so nothing is scheduled.
            val delay = endTime - currentTime + 10000
            // Off times more than ten seconds past are not scheduled here. onStart calls
            // finishAfterTimeout directly for any off time that is already past.
            if (delay > 0) {
                this.sendMessageDelayed(
                    this.obtainMessage(1),
                    delay
                )
            }
        }
    }

    /**
     * Reloads the same page path with ads disabled. The pageData observer then runs
     * requestAds(true) again for the next programme.
     */
    fun finishAfterTimeout() {
        if (videoPath == null) {
            finish()
        }

        adRequestPending = false
        adsDisabled = true
        videoPath?.let {
            // contentId and programme are cleared first, so the ended programme's values are not
            // used while the view model is loading.
            contentId = null
            programme = null
            viewModel?.load(it)
        }
    }

    /**
     * In picture-in-picture the layout is reset to fullscreen and nothing else runs. In landscape,
     * phones always go fullscreen. Tablets go fullscreen when they already are or when playback is
     * active; otherwise they move the details panel to the landscape container. In portrait,
     * fullscreen is left, and tablets also refresh the details panel.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (inPictureInPicture) {
            resetLayout()
            return
        }

        // The player sees the new configuration before the activity changes any layout.
        player?.onConfigurationChanged(newConfig)

        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                landscape = true
                if (isTablet) {
                    if (fullscreen) {
                        // Passes false because the device is already landscape, so the orientation
                        // does not need to be locked.
                        enterFullscreen(false)
                    } else {
                        if (player?.isPlaybackActive == true) {
                            enterFullscreen(false)
                        } else {
                            updateDetailsContainer(true)
                        }
                    }
                } else {
                    enterFullscreen(false)
                }
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                landscape = false
                if (isTablet) {
                    updateDetailsContainer(true)
                }
                exitFullscreen()
            }
        }

        updateLayout()
    }

    /**
     * Inflates the layout, restores fullscreen and position state, and builds the player, controls
     * and listeners. It then starts loading page data for the intent's path; each delivered page
     * triggers requestAds.
     */
    @SuppressLint("ClickableViewAccessibility")
    public override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_live_video)

        // SENSOR allows every rotation. exitFullscreen later narrows phones to sensor portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        super.onCreate(savedInstanceState)
        advertContainer = findViewById(R.id.liveVideoActivity_advert_container)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val configuration = resources.configuration
        // Tablets are detected by the layout variant. Only that variant contains the
        // liveVideoActivity_isTablet view.
        isTablet = findViewById<View>(R.id.liveVideoActivity_isTablet) != null
        landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // On a fresh start there is no bundle, so fullscreen is false and restorePosition is -1.
        fullscreen =
            (savedInstanceState != null) && savedInstanceState.getBoolean(
                fullscreenKey,
                false
            )
        restorePosition =
            savedInstanceState?.getInt(playheadKey, -1) ?: -1

        if (fullscreen) {
            hideSystemChrome()
        }
        // Marks ads as still to be set up. onResume then shows the spinner once a channel has
        // loaded, until seekToLiveAndPlay clears this flag.
        adRequestPending = true

        timeoutHandler = LiveVideoHandler(this)

        segmentHelper =
            SegmentPlaybackHelper().apply { setStreamType(VideoStreamType.LIVE) }

        beltContainer = findViewById(R.id.liveVideoActivity_belt_container)
        scrollView = findViewById(R.id.liveVideoActivity_scrollContainer)

        scrollView?.setOnTouchListener { _, _ -> false }
        landscapeDetailsContainer = findViewById(R.id.liveVideoActivity_details_landscape_container)
        portraitDetailsContainer = findViewById(R.id.liveVideoActivity_details_portrait_container)
        playerContainer = findViewById(R.id.liveVideoActivity_playerContainer)

        // On tablets, scrolling the outer view hides the system bars again.
        if (isTablet) {
            (scrollView as? OnScrollToScrollView)?.setOnScrollToListener { _, _ ->
                hideSystemChrome()
            }
        }

        videoView = findViewById(R.id.brightcove_video_view)

        videoView?.apply {
            // The default media controller is removed; ControlsPresenter drives the custom control
            // view instead.
            setMediaController(null as MediaController?)

            if (this@LiveVideoPlayerActivity.player != null) return

            // The player treats the stream as live. It is not seekable and reports a duration of
            // 0. State changes refresh the controls, and the end of playback is reported as a
            // pause through pausePlayerIfNeeded.
            val callback = object : BrightcoveVideoPlayer.PlayerCallback {
                override fun isLiveSeekable(): Boolean = false

                override fun getDuration(): Int {
                    return 0
                }

                override fun notifyChanged() {
                    controlsPresenter?.updatePlayState()
                }

                override fun getAnalyticsBundles(): List<AnalyticsBundle> {
                    return this@LiveVideoPlayerActivity.getAnalyticsBundles()
                }

                override fun isFullScreen(): Boolean {
                    return fullscreen
                }

                override fun onPlaybackEnded() {
                    pausePlayerIfNeeded((this@LiveVideoPlayerActivity))
                }
            }

            this@LiveVideoPlayerActivity.player = BrightcoveVideoPlayer(this, callback)
        }

        // Attaches Brightcove's LifecycleUtil to the view and passes it the saved state. onRestart
        // and onSaveInstanceState forward to it as well.
        player?.let {
            val lifecycleUtil = LifecycleUtil(it.videoView)
            it.lifecycleUtil = lifecycleUtil
            lifecycleUtil.onCreate(savedInstanceState, this)
        }

        eventEmitter = videoView?.eventEmitter
        controlView = findViewById(R.id.liveVideoActivity_control)
        // The layout must contain liveVideoActivity_control, because the !! throws if it is
        // missing. The toolbar back button leaves the player through exitPlayer.
        controlsPresenter = ControlsPresenter(controlView!!, player).also {
            (it.toolbar as? ToolbarWithBackButton)?.setOnBackButtonClickListener { exitPlayer() }
        }
        castOverlay = findViewById(R.id.video_cast_overlay)

        // A change in the stream's reported duration refreshes the play state in the controls.
        videoView?.videoDisplay?.addListener(EventType.VIDEO_DURATION_CHANGED) {
            controlsPresenter?.updatePlayState()
        }

        // Any emitter event re-enables the controls while playback is active. This listener is not
        // tracked by wildcardToken, so it stays for the activity's lifetime.
        eventEmitter?.on("*") {
            if (player?.isPlaybackActive == true) {
                controlsPresenter?.setControlsEnabled(true)
            }
        }

        spinner = findViewById(R.id.brightcove_video_view_spinner)
        // hideSpinner also dismisses the loading screen.
        hideSpinner()

        swoosh = findViewById(R.id.liveVideoActivity_swoosh)
        updateLayout()

        viewModel =
            ViewModelProviders.of(this).get(LiveVideoViewModel::class.java)

        // The page path comes from the "key.path" extra. Without it the activity finishes before
        // any observer is registered.
        videoPath = intent.getStringExtra("key.path")

        if (videoPath == null) {
            finish()
            return
        }

        viewModel?.load(videoPath!!)

        // Null data is ignored. Each page load stores the channel, programme and content id, then
        // requestAds(true) rebuilds ads and the stream and tries to attach Chromecast.
        viewModel?.pageData?.observe(this, Observer<LiveVideoData?> { data ->
            if (data == null) return@Observer

            page = data.page
            videoPlayer = data.videoPlayer
            channel = data.channel
            channelLogoUrl = data.channelLogoUrl
            programme = data.programme
            contentId = data.contentId

            requestAds(true)
        })

        // Registers the view with Brightcove's picture-in-picture manager and scales captions to
        // 0.4 of their size for the small window.
        if (isPictureInPictureSupported() && videoView != null) {
            val pipManager = PictureInPictureManager.getInstance()
            pipManager.registerActivity(this, videoView!!)
            PictureInPictureManager.getInstance()
                    .setClosedCaptionsReductionScaleFactor(0.4f)
        }

        // Each programme update reschedules the end-of-programme timer. A null programme or off
        // time only cancels it, because scheduleEndAt removes pending messages before returning on
        // null.
        viewModel?.programmeData?.observe(this, Observer<Programme?> { updated ->
            programme = updated
            timeoutHandler?.scheduleEndAt(updated?.offTime)
        })
    }


    /**
     * Values from the bundle override those set in onCreate. When a key is missing, the current
     * value is kept.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        fullscreen = savedInstanceState.getBoolean(fullscreenKey, fullscreen)
        restorePosition = savedInstanceState.getInt(
                playheadKey,
                restorePosition
        )
    }

    /**
     * On tablets in landscape, picture-in-picture or fullscreen, the fullscreen layout is applied
     * again once playback resumes.
     */
    fun onPlaybackResumed() {
        hideSpinner()
        controlsPresenter?.setControlsEnabled(true)

        if (isTablet && (landscape || inPictureInPicture || fullscreen)) {
            enterFullscreen(false)
        }
    }

    /**
     * Runs after DID_SET_VIDEO and when an ad fails to play. It seeks to the live edge only once a
     * channel has loaded, but emits PLAY in every case.
     */
    fun seekToLiveAndPlay() {
        adRequestPending = false
        hideSpinner()

        channel?.let {
            videoView?.seekToLive()
        }

        videoView?.eventEmitter?.emit(EventType.PLAY)
    }

    /**
     * Does nothing while casting. forceLandscape locks the screen to sensor landscape, and the
     * belt, advert and details containers are hidden.
     */
    fun enterFullscreen(forceLandscape: Boolean) {
        if (OnDemandApp.getInstance().chromecastMediator.isCasting) return

        fullscreen = true
        if (forceLandscape) {
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        currentDialog?.apply {
            this.dismiss()
        }
        beltContainer?.visibility = View.GONE
        // The advert's current visibility is read before it is hidden, so that exitFullscreen can
        // restore it.
        advertVisibility = advertContainer?.visibility ?: View.GONE
        advertContainer?.visibility = View.GONE
        landscapeDetailsContainer?.visibility = View.GONE
        portraitDetailsContainer?.visibility = View.GONE

        hideSystemChrome()
        updateLayout()
    }

    /**
     * Does nothing in picture-in-picture. Otherwise it restores the containers and system UI and
     * picks the details container that matches the orientation. Tablets get free rotation again,
     * while phones are locked to portrait.
     */
    fun exitFullscreen() {
        if (inPictureInPicture) {
            return
        }

        fullscreen = false
        requestedOrientation = if (isTablet) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        beltContainer?.visibility = View.VISIBLE
        advertContainer?.visibility = advertVisibility
        landscapeDetailsContainer?.visibility = if (landscape) View.VISIBLE else View.GONE
        portraitDetailsContainer?.visibility = if (landscape) View.GONE else View.VISIBLE

        if (!inPictureInPicture) {
            showSystemUi()
            showChromecastController()
        }
        updateLayout()
    }

    /**
     * Hides the toolbar, the action bar and the cast controller, and sets immersive-sticky flags
     * that hide the status and navigation bars while the layout extends beneath them.
     */
    fun hideSystemChrome() {
        findViewById<View>(R.id.toolbar)?.visibility = View.GONE
        supportActionBar?.hide()
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        this.hideChromecastController()
    }

    /**
     * Setting systemUiVisibility to 0 clears every flag set in hideSystemChrome, bringing the bars
     * back.
     */
    fun showSystemUi() {
        window.decorView.systemUiVisibility = 0
        supportActionBar?.show()
    }

    /**
     * When the programme has already ended, the page is reloaded at once; otherwise the timer is
     * armed. onStop removes the timer message again. Nothing happens while programme or its off
     * time is null.
     */
    public override fun onStart() {
        super.onStart()
        player?.onStart()

        programme?.offTime?.let {
            if (it.before(OnDemandApp.getInstance().getCurrentDate())) {
                finishAfterTimeout()
            } else {
                timeoutHandler?.scheduleEndAt(it)
            }
        }
    }

    public override fun onRestart() {
        super.onRestart()
        player?.lifecycleUtil?.onRestart()
    }

    /**
     * In picture-in-picture, onResume continues only once after a stop (when resumeFromPip is
     * set). Otherwise it returns early and leaves the controls disabled.
     */
    public override fun onResume() {
        super.onResume()
        player?.onResume()
        senderHidden = false

        if (inPictureInPicture) {
            if (resumeFromPip) {
                resumeFromPip = false
            } else {
                return
            }
        } else {
            controlsPresenter?.setControlsEnabled(true)
        }

        // When VideoState does not allow playback, reloadRunnable from the base class is posted to
        // run five seconds later.
        if (!VideoState.isPlaybackAllowed()) {
            handler?.postDelayed(
                reloadRunnable, 5000L
            )
        }

        if (fullscreen || inPictureInPicture) {
            hideSystemChrome()
        }

        if (resumePending) {
            player?.resumePlayback()
            resumePending = false
        } else if (channel != null && adRequestPending && !seekingToLive) {
            showSpinner()
        }

        // The sender cleared in pausePlayback is attached again only once page data exists.
        if (castPending && page != null) {
            attachChromecast()
        }
    }

    /**
     * Tracks "abandon" at most once, and only with pauseOnLeave set. When a player exists but the
     * view is not playing and wasPlaying is false, nothing is tracked.
     */
    fun abandonPlayback() {
        if (!pauseOnLeave || abandoned) return

        if (player != null && videoView?.isPlaying != true && !wasPlaying) return

        abandoned = true
        trackSegmentEvent("abandon")
    }

    // Applies a pending seek: a stored position, or the live edge.
    fun restorePlaybackPosition() {
        // Returns at once when a channel is loaded, so live channel playback is not repositioned
        // here. A pendingAction takes precedence over restorePosition.
        if (seekingToLive || channel != null) return

        val action = pendingAction
        if (action >= 0) {
            if (action == 0) {
                player?.let {
                    it.seekTo(it.savedPosition)
                }
            } else {
                player?.seekToLive()
                controlsPresenter?.let {
                    it.isAtLiveEdge = true
                    it.updateLiveIndicator()
                }
            }
            // The action is consumed, so it is applied only once.
            pendingAction = -1
        } else {
            val position = restorePosition
            // Example: pausing at the live edge stored Int.MAX_VALUE, so this seeks to live and
            // lights the indicator. A stored value such as 42000 is passed to seekTo as it is, and
            // -1 does nothing.
            if (position == Int.MAX_VALUE) {
                player?.seekToLive()
                controlsPresenter?.let {
                    it.isAtLiveEdge = true
                    it.updateLiveIndicator()
                }
            } else if (position != -1) {
                player?.seekTo(position)
            }
            restorePosition = -1
        }
    }

    public override fun onPause() {
        super.onPause()

        // In picture-in-picture, playback continues while the activity is paused.
        if (inPictureInPicture) {
            return
        }

        pausePlayback()
    }

    /**
     * Stops local playback and records where it was. It also detaches the cast sender and arms
     * castPending so a later resume attaches it again.
     */
    fun pausePlayback() {
        // This runs before the player is paused, while the view can still report that it is
        // playing.
        abandonPlayback()

        if (adRequestPending) {
            adsManager?.pause()
        }
        player?.pausePlayback()
        player?.onPause()
        senderHidden = true

        controlsPresenter?.let {
            // Example: at the live edge Int.MAX_VALUE is saved, otherwise the view's current
            // position. Without a view, Int.MAX_VALUE is saved as well. The live-edge flag is then
            // cleared, since playback has stopped.
            restorePosition = if (it.isAtLiveEdge) {
                Int.MAX_VALUE
            } else {
                videoView?.currentPosition ?: Int.MAX_VALUE
            }
            it.isAtLiveEdge = false
            it.updateLiveIndicator()
        }

        castPending = true
        OnDemandApp.getInstance().chromecastMediator.clearSender(this)
    }

    override fun pauseVideo() {
        player?.pausePlayback()
    }

    /**
     * Does nothing without a player or while VideoState disallows playback. On a tablet in
     * landscape outside fullscreen and picture-in-picture, the flag is false inside that branch,
     * so flipping it makes it true and enterFullscreen runs.
     */
    override fun resumePlayback() {
        hideSpinner()

        if (player == null || !VideoState.isPlaybackAllowed()) return

        player?.resumePlayback()


        if (isTablet && landscape && !fullscreen && !inPictureInPicture) {
            fullscreen = !fullscreen

            if (fullscreen) {
                enterFullscreen(false)
            } else {
                exitFullscreen()
            }
        }
    }

    /**
     * Cancels the programme timer. If the stop happens while in picture-in-picture, playback is
     * paused and resumeFromPip is set, so that the later mode change releases the player and
     * exits.
     */
    override fun onStop() {
        player?.onStop()
        timeoutHandler?.removeMessages(1)
        super.onStop()

        if (isPictureInPictureSupported() && isInPictureInPictureMode) {
            pausePlayback()
            resumeFromPip = true
        }
    }

    /**
     * Enters picture-in-picture only when it is supported, no Chromecast is connected, playback is
     * active and no ads are enabled. The controls are hidden and inPictureInPicture is set before
     * the layout is reset.
     */
    override fun onUserLeaveHint() {
        if (isPictureInPictureSupported() && !OnDemandApp.getInstance().chromecastMediator.isConnected) {
            if (player?.isPlaybackActive == true && player?.adsEnabled == false) {
                controlsPresenter?.setControlsEnabled(false)
                controlsPresenter?.hideControls()
                inPictureInPicture = true
                resetLayout()
                enterPictureInPicture()
            }
        }
        super.onUserLeaveHint()
    }

    /**
     * Needs API 26 and an active picture-in-picture window. A single action is shown: pause with
     * code 2 while playing, play with code 1 otherwise. These codes match the control_type values
     * that pipReceiver handles.
     */
    fun updatePipActions(isPlaying: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                !inPictureInPicture
        ) return

        val action = if (isPlaying) {
            createPipAction(
                    this,
                    R.drawable.ic_pip_pause,
                    "stop",
                    2
            )
        } else {
            createPipAction(
                    this,
                    R.drawable.ic_pip_play,
                    "play",
                    1
            )
        }

        val actions = ArrayList<RemoteAction>().also { it.add(action) }

        setPictureInPictureActions(actions)
    }

    /**
     * Builds a broadcast on "media_control" that carries the request code as control_type. Extras
     * do not make two PendingIntents distinct, so the separate request codes keep the play and
     * stop intents apart. The title also serves as the content description.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun createPipAction(
            activity: Activity,
            @DrawableRes iconId: Int,
            title: String,
            requestCode: Int
    ): RemoteAction {
        val intent =
            PendingIntent.getBroadcast(
                    activity, requestCode, Intent("media_control")
                    .putExtra("control_type", requestCode), 0
            )

        return RemoteAction(
                Icon.createWithResource(
                        activity,
                        iconId
                ), title, title, intent
        )
    }

    /**
     * releasePlayer(false) always destroys the player and removes its listeners, but clears the
     * references only while finishing.
     */
    public override fun onDestroy() {
        super.onDestroy()
        releasePlayer(false)
    }

    /**
     * Where picture-in-picture is supported, the base class finishes its task and returns to the
     * launcher task; otherwise the activity just finishes.
     */
    fun exitPlayer() {
        if (isPictureInPictureSupported()) {
            finishPictureInPictureTask()
            navToLauncherTask()
        } else {
            finish()
        }
    }

    /**
     * Back leaves fullscreen first; a second press leaves the player.
     */
    override fun onBackPressed() {
        if (fullscreen) {
            exitFullscreen()
        } else {
            exitPlayer()
        }
    }

    /**
     * On entering picture-in-picture, this sets up the actions, disables the controls and
     * registers the receiver. On leaving, it unregisters the receiver and either exits (after a
     * stop in picture-in-picture) or re-enables the controls. Both paths end by re-running the
     * configuration layout.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        inPictureInPicture = isInPictureInPictureMode
        if (inPictureInPicture) {
            updatePipActions(player?.isPlaybackActive ?: false)

            controlsPresenter?.setControlsEnabled(false)
            controlsPresenter?.hideControls()

            // Receives the play/stop actions of the picture-in-picture window.
            pipReceiver = object : BroadcastReceiver() {
                override fun onReceive(
                        context: Context,
                        intent: Intent?
                ) {
                    // Intents without the "media_control" action are ignored.
                    if (intent == null || "media_control" != intent.action) {
                        return
                    }

                    // 1 resumes and 2 pauses and tracks the pause; each also swaps the shown
                    // action. A missing extra reads as 0 and does nothing.
                    when (intent.getIntExtra("control_type", 0)) {
                        1 -> {
                            player?.resumePlayback()
                            updatePipActions(true)
                        }
                        2 -> {
                            player?.pausePlayback()
                            pausePlayerIfNeeded(
                                    this@LiveVideoPlayerActivity
                            )
                            updatePipActions(false)
                        }
                        else -> {
                        }
                    }
                }
            }
            // The receiver is registered on each entry into picture-in-picture and unregistered
            // when the mode ends, so it is live only while the window is shown.
            registerReceiver(pipReceiver, IntentFilter("media_control"))

            if (!pipOpenedTracked) {
                trackSegmentEvent("openPIP")
                pipOpenedTracked = true
            }
        } else {
            // Leaving picture-in-picture schedules the same delayed reload as onResume when
            // playback is not allowed.
            if (!VideoState.isPlaybackAllowed()) {
                handler?.postDelayed(
                    reloadRunnable, 5000L
                )
            }
            pipReceiver?.also { unregisterReceiver(it) }

            if (pipOpenedTracked) {
                trackSegmentEvent("closePIP")
                pipOpenedTracked = false
            }
            pipReceiver = null

            // resumeFromPip here means the activity was stopped while in picture-in-picture. The
            // player is then released with force and the player exited, instead of being restored
            // to full size.
            if (resumeFromPip) {
                abandonPlayback()
                releasePlayer(true)
                exitPlayer()
                return
            } else {
                controlsPresenter?.setControlsEnabled(true)
            }
        }

        // Re-applies the layout for the new configuration; onConfigurationChanged calls
        // resetLayout while still in picture-in-picture.
        onConfigurationChanged(newConfig)
        dismissLoadingScreen()
    }

    /**
     * Does nothing without the segment helper. Otherwise it sends the event with the helper's
     * video name, the seconds watched so far and the current analytics bundles.
     */
    fun trackSegmentEvent(event: String) {
        segmentHelper?.let {
            Segment.getInstance().trackSegment(
                    event,
                    it.videoInfo.name,
                    null,
                    it.calculateWatchedSeconds(),
                    getAnalyticsBundles(),
                    false
            )
        }
    }

    /**
     * Sizes the player container from LayoutSizing. Fullscreen and picture-in-picture fill the
     * parent, except that tablets in picture-in-picture get height 0. Phones use the computed
     * width and its matching height, while tablets size by orientation and move the swoosh below
     * the player in portrait.
     */
    fun updateLayout() {
        if (isFinishing) return

        val layoutSizing = LayoutSizing.calculate(this, fullscreen)
        val container = playerContainer
        val layoutParams = container?.layoutParams
        val marginLayoutParams = layoutParams as? ViewGroup.MarginLayoutParams
        swoosh?.visibility = if (fullscreen || inPictureInPicture) View.GONE else View.VISIBLE

        if (marginLayoutParams != null) {
            if (fullscreen || inPictureInPicture) {
                if (inPictureInPicture && isTablet) {
                    marginLayoutParams.width = MATCH_PARENT
                    marginLayoutParams.height = 0
                } else {
                    marginLayoutParams.width = MATCH_PARENT
                    marginLayoutParams.height = MATCH_PARENT
                }
            } else {
                marginLayoutParams.setMargins(0, 0, 0, 0)

                if (isTablet) {
                    val overlayParams = swoosh?.layoutParams as? RelativeLayout.LayoutParams

                    if (landscape) {
                        overlayParams?.removeRule(RelativeLayout.BELOW)
                    } else {
                        overlayParams?.addRule(RelativeLayout.BELOW, R.id.liveVideoActivity_playerContainerOuter)
                    }

                    marginLayoutParams.width = if (landscape) layoutSizing.width else MATCH_PARENT
                    marginLayoutParams.height = if (landscape) layoutSizing.heightFor(layoutSizing.width) else 0
                } else {
                    marginLayoutParams.width = layoutSizing.width
                    marginLayoutParams.height = layoutSizing.heightFor(marginLayoutParams.width)
                }
            }


            // On tablets the outer player container is sized as well: the computed width in
            // windowed landscape, the computed height in landscape, wrap-content in portrait, and
            // match-parent in fullscreen.
            if (isTablet) {
                playerContainer?.invalidate()
                val container2 = findViewById<ConstraintLayout>(R.id.liveVideoActivity_playerContainerOuter)
                container2?.let {
                    val container2Layout = it.layoutParams
                    val container2params = container2Layout as? ViewGroup.MarginLayoutParams

                    container2params?.width = if (landscape && !fullscreen && !inPictureInPicture) layoutSizing.width else MATCH_PARENT
                    container2params?.height = if (!fullscreen) {
                        if (landscape) layoutSizing.heightFor(layoutSizing.width) else WRAP_CONTENT
                    } else {
                        MATCH_PARENT
                    }
                    it.invalidate()
                }
                val viewGroup = findViewById<View>(R.id.liveVideoActivity_mainContainer)
                viewGroup?.invalidate()
            }
        }

        // Windowed tablets rebuild the details panel after every layout pass.
        if (isTablet && !inPictureInPicture && !fullscreen) {
            updateDetailsContainer(true)
        }

        if (!inPictureInPicture) {
            controlsPresenter?.setControlsEnabled(true)
        }
    }

    /**
     * Returns without a page or channel, in fullscreen, or while finishing or destroyed. It places
     * the details container for the current orientation. The new AnalyticsFragment is attached
     * only when checkExisting is true.
     */
    fun updateDetailsContainer(checkExisting: Boolean) {
        if (page == null ||
                fullscreen ||
                isFinishing ||
                isDestroyed ||
                channel == null
        ) {
            return
        }

        val detailsDialogFragment = AnalyticsFragment()
        detailsDialogFragment.setData(
                channel,
                programme,
                landscape,
                page?.analytics ?: ArrayList(), channelLogoUrl
        )

        val portraitLayoutParams = portraitDetailsContainer?.layoutParams
        val landscapeLayoutParams = landscapeDetailsContainer?.layoutParams
        val landscapeMarginLayoutParams = landscapeLayoutParams as? ViewGroup.MarginLayoutParams

        if (landscape) {
            val details_content_margin = if (landscape) {
                resources.getDimensionPixelSize(R.dimen.padding_extra)
            } else {
                0
            }

            landscapeMarginLayoutParams?.setMargins(
                    details_content_margin, 0,
                    details_content_margin, details_content_margin
            )
            portraitDetailsContainer?.visibility = View.GONE
            landscapeDetailsContainer?.visibility = View.VISIBLE
        } else {
            portraitLayoutParams?.height = WRAP_CONTENT
            portraitLayoutParams?.width = MATCH_PARENT
            portraitDetailsContainer?.visibility = View.VISIBLE
            landscapeDetailsContainer?.visibility = View.GONE
        }

        portraitDetailsContainer?.requestLayout()
        landscapeDetailsContainer?.requestLayout()

        // The old fragment is found by tag and removed before the new one is added.
        // commitAllowingStateLoss lets this run even after the state has been saved.
        if (checkExisting) {
            val fragmentManager = supportFragmentManager

            fragmentManager.findFragmentByTag(detailsFragmentTag)?.apply {
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            }

            if (isFinishing) return

            val container_id = when {
                landscape -> R.id.liveVideoActivity_details_landscape_container
                else -> R.id.liveVideoActivity_details_portrait_container
            }
            supportFragmentManager.beginTransaction()
                .replace(
                        container_id, detailsDialogFragment,
                        detailsFragmentTag
                )
                .commitAllowingStateLoss()
        }
    }

    /**
     * On tablets, the player's vertical offset and the scroll position are reset so the player
     * sits at the top before the fullscreen layout is applied.
     */
    fun resetLayout() {
        if (isTablet) {
            playerContainer?.translationY = 0f
            scrollView?.scrollTo(0, 0)
        }
        enterFullscreen(false)
    }

    /**
     * Always destroys the player and removes the view's listeners. References are dropped only
     * when finishing or forced. Clearing the handler's weak reference makes any pending timeout
     * message do nothing.
     */
    fun releasePlayer(force: Boolean) {
        player?.onDestroy()
        videoView?.removeListeners()

        if (isFinishing || force) {
            videoView = null
            player = null
            controlsPresenter = null
            eventEmitter = null
            adsManager = null

            try {
                timeoutHandler?.activityRef?.clear()
            } catch (e: Exception) {
            }

            timeoutHandler = null
        }
    }

    /**
     * Stores the position from the last pause (or -1) and the fullscreen flag, then lets
     * LifecycleUtil add the player's own state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt(playheadKey, restorePosition)
        outState.putBoolean(fullscreenKey, fullscreen)

        if (player != null) {
            player?.lifecycleUtil?.activityOnSaveInstanceState(outState)
        }
    }

    /**
     * With a Chromecast connected, this only attaches the sender. Otherwise it sets up or tears
     * down IMA ads, re-registers the controls listener, initialises tracking and loads the stream
     * URL. Once the video is set, it seeks to live and optionally attaches Chromecast.
     */
    fun requestAds(tryCast: Boolean) {
        if (isFinishing || player == null) return

        val api = OnDemandApp.getInstance()
        if (api.chromecastMediator.isConnected) {
            attachChromecast()
        } else {
            controlsPresenter?.setControlsEnabled(true)

            if (player == null || page === null || isFinishing) return

            // Asks restorePlaybackPosition for a seek to the live edge.
            pendingAction = 1

            if (!OnDemandApp.getInstance().chromecastMediator.isConnected) {
                if (!adsDisabled) {
                    // Example: an ad URL with no "&sz=" gets "&sz=640x480" appended, while a URL
                    // that already contains it is used unchanged. No ad server URL gives null.
                    val adTag = this.videoPlayer
                        ?.videoAdConfig
                        ?.adServerUrl
                        ?.let {
                            if (!it.contains("&sz=")) {
                                "$it&sz=640x480"
                            } else {
                                it
                            }
                        }

                    // Without an ad tag, ads are marked done and Chromecast is attached straight
                    // away.
                    if (adTag == null) {
                        adRequestPending = false
                        attachChromecast()
                    } else if (imaComponent == null && !adsDisabled) {
                        // When the view asks for ads, the request is filled with the ad tag and
                        // answered. If an ad fails to play, playback falls back to the live edge.
                        eventEmitter?.on(EventType.ADS_REQUEST_FOR_VIDEO) { event ->
                            val adsRequest = ImaSdkFactory.getInstance().createAdsRequest()
                            adsRequest.adTagUrl = adTag
                            event.properties[GoogleIMAComponent.ADS_REQUESTS] = arrayListOf(adsRequest)
                            eventEmitter?.respond(event)
                        }
                        eventEmitter?.on(EventType.DID_FAIL_TO_PLAY_AD) {
                            seekToLiveAndPlay()
                        }

                        val sdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()
                        // With ad rules on and autoPlayAdBreaks off, the component is built only
                        // when both the view and the emitter exist.
                        sdkSettings.autoPlayAdBreaks = false

                        if (videoView != null && eventEmitter != null) {
                            val imaComponent =
                                GoogleIMAComponent.Builder(
                                    videoView!!,
                                    eventEmitter!!
                                )
                                    .setUseAdRules(true)
                                    .setImaSdkSettings(sdkSettings)
                                    .build()

                            this@LiveVideoPlayerActivity.imaComponent = imaComponent

                            player?.setImaComponent(imaComponent)
                        }
                    } else {
                        // On a later call, when a component already exists, the reference is
                        // dropped and adRequestPending cleared, so the adsManagerLoaded listener
                        // below is skipped.
                        imaComponent = null
                        adRequestPending = false
                    }

                    // The AdsManager is kept so that pausePlayback can pause ads and
                    // onCastFinished can tell that ads were loaded.
                    imaComponent?.addListener("adsManagerLoaded") { event ->
                        adsManager = event.properties["adsManager"] as? AdsManager
                    }
                } else {
                    // With ads disabled, the IMA component is detached from the player and every
                    // reference to it is dropped.
                    player?.detachImaComponent()
                    imaComponent?.removeListeners()
                    imaComponent = null
                    adsManager = null
                }

                wildcardToken?.let { eventEmitter?.off("*", it) }
                wildcardToken = eventEmitter?.on("*") {
                    if (player?.isPlaybackActive == true) {
                        controlsPresenter?.setControlsEnabled(true)
                    }
                }

                player?.setStreamType(BrightcoveVideoPlayer.StreamType.LIVE_CHANNEL)
                player?.initYoubora(this, null)
                // once means only the first DID_SET_VIDEO after this call starts live playback
                // and, when tryCast is set, attaches Chromecast.
                videoView?.eventEmitter?.once(EventType.DID_SET_VIDEO) {
                    seekToLiveAndPlay()
                    if (tryCast) {
                        attachChromecast()
                    }
                }

                // Leaves the player when there is no page path or when LivestreamParams gives no
                // URL for contentId.
                videoPath?.let {
                    LivestreamParams.getStreamUrl(contentId)?.let { url ->
                        videoView?.setVideoURI(Uri.parse(url))
                        showSpinner()
                    } ?: exitPlayer()
                } ?: exitPlayer()
            }

            updateLayout()
        }
    }

    /**
     * While casting, the spinner is hidden instead of shown.
     */
    fun showSpinner() {
        if (OnDemandApp.getInstance().chromecastMediator.isCasting) {
            hideSpinner()
        } else {
            spinner?.visibility = View.VISIBLE
        }
    }

    fun hideSpinner() {
        dismissLoadingScreen()
        spinner?.visibility = View.GONE
    }

    /**
     * Runs once per arming of castPending. It hands the mediator a sender that describes this live
     * stream and moves local playback and the UI in and out of casting.
     */
    fun attachChromecast() {
        if (!castPending) return
        castPending = false
        OnDemandApp.getInstance().chromecastMediator.attachLocalPlayer(this, object : CastSender {
            // Prefers the channel's cover image, then its tile image, then a fixed image chosen by
            // which known substring the channel's page link contains. Without a channel, or with
            // no match, there is no art.
            override fun getCoverArtUrl(): String? {
                return when {
                    channel != null -> {
                        when {
                            channel?.coverImage?.src != null -> {
                                channel?.coverImage?.src
                            }
                            channel != null -> {
                                if (channel?.tileImage?.src != null) {
                                    channel?.tileImage?.src
                                } else {
                                    channel?.page?.link?.let {
                                        when {
                                            it.contains("tvnz-duke") -> "https://media.example/content/dam/images/entertainment/channels/TVNZDUKE_showtile.png"
                                            it.contains("tvnz-1") -> "https://media.example/content/dam/images/entertainment/channels/TVNZ1_showtile.png"
                                            it.contains("tvnz-2") -> "https://media.example/content/dam/images/entertainment/channels/TVNZ2_showtile.png"
                                            else -> null
                                        }
                                    }
                                }
                            }
                            else -> null
                        }
                    }
                    else -> null
                }
            }

            override fun startFromLive(): Boolean? {
                return null
            }

            override fun getChannelLogoUrl(): String? = this@LiveVideoPlayerActivity.channelLogoUrl

            override fun isSimulcast(): Boolean = channel != null

            // Uses the channel id when a channel is loaded; otherwise it falls back to the video
            // player's href.
            override fun getPlayApiHref(): String {
                channel?.let { return it.id }
                return videoPlayer?.href ?: ""
            }

            override fun getContentId(): String? {
                return LivestreamParams.getContentId(this@LiveVideoPlayerActivity.contentId)
            }

            override fun adConfigId(): String? {
                return videoPlayer?.videoAdConfig?.adConfigId
            }

            override fun getAdKeys(): Advertising? {
                return null
            }

            override fun dvr(): Int {
                return -1
            }

            override fun isLiveEpisode(): Boolean = true

            // Position falls back to -1 and duration to 0 when there is no player.
            override fun getPosition(): Int {
                return player?.lastPosition ?: -1
            }

            override fun getDuration(): Long {
                return player?.cachedDuration ?: 0
            }

            override fun getMediaInfoStreamType(): Int {
                return MediaInfo.STREAM_TYPE_LIVE
            }

            // False from a pause until the next onResume, following senderHidden.
            override fun isSenderVisible(): Boolean {
                return !senderHidden
            }

            override fun showAlreadyCasting() {
                castOverlay?.showWatchNowOverlay()
                this@LiveVideoPlayerActivity.showChromecastController()
            }

            override fun getVideoContentType(): String {
                return "x-mpegURL"
            }

            // Does nothing while finishing. It shows a single error alert under
            // chromecastErrorTag, and any exception from building or showing it is ignored.
            override fun onError() {
                if (isFinishing) return

                try {
                    if (supportFragmentManager.findFragmentByTag(chromecastErrorTag) == null) {
                        val alert = AlertDialog.Builder()
                        alert.titleResId = 0
                        alert.contentResId = R.string.chromecast_error
                        alert.addButtonDefault(
                                R.id.alert_button_cancel,
                                R.string.ok
                        )
                        alert.fancyTitle = false
                        alert.build().show(supportFragmentManager, chromecastErrorTag)
                    }
                } catch (e: Exception) {
                }
            }

            // Local playback takes over. If ads are still pending and no manager was loaded, ads
            // are requested again without casting; otherwise the player seeks to the position from
            // onCastProgress and the sender is re-armed. Either way the player ends up paused.
            override fun onCastFinished(currentPositionOnly: Boolean) {
                if (isFinishing) return

                eventEmitter?.enable()
                castOverlay?.hide()
                showSystemUi()
                this@LiveVideoPlayerActivity.hideChromecastController()

                player?.apply {
                    initYoubora(this@LiveVideoPlayerActivity, null)

                    if (adRequestPending && this@LiveVideoPlayerActivity.adsManager == null) {
                        requestAds(false)
                    } else {
                        this@LiveVideoPlayerActivity.player?.seekTo(restorePosition)
                        castPending = true
                        attachChromecast()
                    }

                    this@LiveVideoPlayerActivity.player?.pausePlayback()
                    controlsPresenter?.onCastFinished()
                } ?: run {
                    OnDemandApp.getInstance().chromecastMediator.clearSender(this@LiveVideoPlayerActivity)
                    FirebaseCrashlytics.getInstance()
                            .recordException(IllegalStateException("LiveVideoPlayerActivity: onCastFinished is triggered with an empty player view"))
                    if (castPending) {
                        finish()
                    }
                }
            }

            override fun onEnded() {
                castOverlay?.showWatchNowOverlay()
                this@LiveVideoPlayerActivity.hideChromecastController()
            }

            // Keeps restorePosition current while casting: Int.MAX_VALUE at the live edge,
            // otherwise the cast position.
            override fun onCastProgress(position: Int, duration: Int) {
                if (controlsPresenter?.isAtLiveEdge == true) {
                    restorePosition = Int.MAX_VALUE
                } else {
                    restorePosition = position
                }
            }

            override fun onCastStateChanged() {
                controlsPresenter?.onCastStateChanged()
            }

            override fun doLocalPlay() {
                castOverlay?.hide()
                player?.resumePlayback()
            }

            // If local playback is active, this tracks an abandon (when no ads are enabled),
            // removes the Youbora adapter and pauses. It then shows the casting overlay, leaves
            // fullscreen and hides the spinner.
            override fun onCastStarting() {
                if (isFinishing) return
                if (player?.isPlaybackActive == true) {
                    if (player?.adsEnabled == false) {
                        abandonPlayback()
                    }

                    player?.removeYouboraAdapter()
                    player?.pausePlayback()
                }

                castOverlay?.showCastingOverlay()

                if (fullscreen) {
                    exitFullscreen()
                }

                hideSpinner()
            }

            override fun updatePlayState() {
                controlsPresenter?.updatePlayState()
            }

            override fun getSegmentAnalytics(): List<AnalyticsBundle> {
                return this@LiveVideoPlayerActivity.getAnalyticsBundles()
            }

            // Title and subtitle are added only when they are not blank. The episode-season text
            // fills both the series title and the subtitle.
            override fun addMediaMetadata(metadata: MediaMetadata) {
                val title = programme?.title ?: ""
                val subtitle = programme?.episodeSeason ?: ""

                if (!title.isBlank()) {
                    metadata.putString(MediaMetadata.KEY_TITLE, title)
                }
                if (!subtitle.isBlank()) {
                    metadata.putString(MediaMetadata.KEY_SERIES_TITLE, subtitle)
                    metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle)
                }
            }

            override fun getSegmentVideoType(): String {
                return VideoStreamType.LIVE.label
            }
        })
    }

    /**
     * Reports the view's buffer percentage, or 0 when there is no view.
     */
    override fun getRetryCount(): Int = videoView?.bufferPercentage ?: 0

    /**
     * The channel detail's analytics are used whenever a channel detail exists, even if they are
     * null, in which case the result is an empty list. The page's analytics are used only when
     * there is no channel detail.
     */
    fun getAnalyticsBundles(): List<AnalyticsBundle> {
        return if (channel?.channelDetail != null) {
            channel?.channelDetail?.analytics
        } else {
            page?.analytics
        } ?: ArrayList()
    }

    /**
     * Subscribes on the event bus and hands the event to the base class.
     */
    @Subscribe
    override fun onEvent(event: PlayerStateEvent) {
        super.onEvent(event)
    }

    /**
     * Dismisses any open dialog and shows a details dialog for the new content.
     */
    @Subscribe
    fun onEvent(event: MediaChangedEvent) {
        currentDialog?.apply {
            this.dismiss()
        }
        currentDialog =
                DetailsDialogFragment.newInstance(event.content)

        val fragmentManager = this.supportFragmentManager
        currentDialog
            ?.showIn(fragmentManager)
    }

    /**
     * Receives PlaybackException events from the bus and takes no action.
     */
    @Subscribe
    fun onEvent(exception: PlaybackException) {
    }
}

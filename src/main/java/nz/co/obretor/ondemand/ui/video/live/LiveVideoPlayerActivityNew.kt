/*
 * Runs live-channel playback in one activity, hands it over to a cast receiver, and moves it in
 * and out of picture-in-picture. onCreate builds the player, controls and view model, then loads
 * the content path; LiveStreamObserver instances feed the results back into fields such as page,
 * channel and programme. startPlayback then either attaches the cast sender or sets up ads, event
 * listeners and the stream URL on the local view. Many flags tie the flow together:
 * needsCastAttach is set by prepareForCast and consumed by attachCastSender, playheadPosition
 * carries a position or a live-edge marker across casting and recreation, and isFullscreen and
 * isInPip steer updateLayout. PlayerHandler refreshes the stream shortly after the current
 * programme's off time.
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
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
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
import androidx.lifecycle.ViewModelProviders

import com.brightcove.ima.GoogleIMAComponent
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.ListensFor
import com.brightcove.player.pictureinpicture.PictureInPictureManager
import com.brightcove.player.util.LifecycleUtil
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.brightcove.player.view.b_2
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.gms.cast.MediaMetadata
import com.google.firebase.crashlytics.FirebaseCrashlytics

import sizing.LayoutSizing

import livestream.LivestreamParams

import liveplayer.AnalyticsFragment
import liveplayer.EventHandler
import liveplayer.LiveStreamObserver
import liveplayer.OnSetVideoListener

import touch.ScrollTouchListener

import org.greenrobot.eventbus.Subscribe

import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Date

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.PlaybackException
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
import nz.co.obretor.ondemand.ui.video.MobileVideoPlayerControllerHolder
import nz.co.obretor.ondemand.ui.video.chromecast.CastOverlayView
import nz.co.obretor.ondemand.ui.video.chromecast.CastSender
import nz.co.obretor.ondemand.ui.video.helpers.SegmentPlaybackHelper
import nz.co.obretor.ondemand.ui.video.player.BrightcoveVideoPlayer

import viewmodel.LiveVideoViewModel

import dialogs.DetailsDialogFragment

import events.MediaChangedEvent
import events.PlayerStateEvent

import scroll.ScrollToListener

/**
 * The annotation asks the player's event system to deliver activitySaveInstanceState events, which
 * the lifecycleUtil set up in onCreate produces from onSaveInstanceState.
 */
@ListensFor(events = ["activitySaveInstanceState"])
class LiveVideoPlayerActivityNew: BaseVideoPlayerActivity() {

    /**
     * Created once in onCreate and set back to null by releasePlayer(Boolean). Most methods here
     * treat null as "player torn down" and do nothing.
     */
    var brightcovePlayer: BrightcoveVideoPlayer? = null
    var segmentHelper: SegmentPlaybackHelper? = null
    var eventEmitter: EventEmitter? = null
    var imaComponent: GoogleIMAComponent? = null
    var controllerHolder: MobileVideoPlayerControllerHolder? = null
    var controlView: View? = null
    var advertContainer: ViewGroup? = null
    /**
     * When true, restorePlaybackPosition does nothing and onResume does not show the spinner.
     */
    var seekingToLive: Boolean = false
    /**
     * Set in onCreate and cleared once a video is ready or a reload starts. onCastFinished
     * restarts playback only while this is true and no ads manager exists.
     */
    var isLoadingVideo: Boolean = false
    /**
     * Set by refreshStream, which makes the next startPlayback detach and drop the IMA component
     * instead of building one.
     */
    var adsDisabled: Boolean = false
    var autoShowControls = true
    var loadingSpinner: ProgressBar? = null
    /**
     * -1 means nothing pending, 0 seeks to the player's seekOffset, and any other value seeks to
     * the live edge. restorePlaybackPosition uses it once and resets it to -1.
     */
    var pendingAction: Int = -1
    /**
     * onResume resumes the player and clears this flag, so a deferred play runs at most once per
     * setting.
     */
    var pendingPlay: Boolean = false
    /**
     * abandonPlayback treats a pending playback as active, so it can track an abandon event even
     * before the view reports isPlaying.
     */
    var isPlaybackPending: Boolean = false
    var unusedPosition: Int = -1
    var castPosition: Int = -1
    /**
     * -1 means no saved position and Int.MAX_VALUE means the live edge; any other value is a
     * position passed to seekTo. It is saved in and restored from the instance-state bundle.
     */
    var playheadPosition: Int = -1
    var playerContainer: View? = null
    /**
     * Read by pauseIfPlaying and abandonPlayback, so both analytics events depend on it being
     * true.
     */
    var isResumed: Boolean = false
    /**
     * Once true, abandonPlayback returns early, so the abandon event is not tracked again while
     * this stays set.
     */
    var isAbandoned: Boolean = false
    /**
     * Set by prepareForCast and by onCastFinished. attachCastSender proceeds only while it is true
     * and clears it first, so each arming leads to one attach.
     */
    var needsCastAttach: Boolean = false
    var castOverlay: CastOverlayView? = null
    var swooshView: View? = null
    var viewModel: LiveVideoViewModel? = null
    /**
     * Starts from the app's large-screen check; onCreate then replaces it with whether the
     * inflated layout contains the tablet marker view.
     */
    var isTablet = OnDemandApp.getInstance().hasLargeScreen()
    var isInPip: Boolean = false
    /**
     * Set in onStop while in picture-in-picture. Leaving picture-in-picture with this set closes
     * the player, while onResume in picture-in-picture clears it.
     */
    var wasStoppedInPip: Boolean = false
    /**
     * prepareForCast sets it and onResume clears it; the cast sender reports its visibility as the
     * opposite of this value.
     */
    var isSenderHidden: Boolean = false
    var mediaControlReceiver: BroadcastReceiver? = null
    var portraitDetailsContainer: FrameLayout? = null
    /**
     * Pairs the openPIP and closePIP analytics events, so each picture-in-picture session is
     * tracked once on entry and once on exit.
     */
    var isPipOpened: Boolean = false
    var landscapeDetailsContainer: FrameLayout? = null
    var adsManager: AdsManager? = null
    var beltContainer: LinearLayout? = null
    var scrollContainer: ScrollView? = null
    var isFullscreen = false
    var isLandscape: Boolean = false
    /**
     * enterFullscreen stores the advert container's visibility here before hiding it, and
     * restoreLayout puts it back.
     */
    var savedVisibility = View.GONE
    var contentPath : String?= null
    var page : Page?= null
    var videoPlayer : VideoPlayer? = null
    var channel: Channel? = null
    var channelLogoUrl : String? = null
    var programme: Programme? = null
    var contentId : String? = null
    var handler2: PlayerHandler? = null
    var videoView: BrightcoveExoPlayerVideoView? = null
    /**
     * Holds the registration token of the wildcard listener that startPlayback adds, so a later
     * startPlayback call can remove that listener before adding a new one.
     */
    private var wildcardToken: Int? = null

    companion object {

        /**
         * showDetailsFragment finds the previous details fragment by this tag and removes it
         * before adding a new one.
         */
        const val detailsFragmentTag = "frag.video.details"

        /**
         * Bundle keys used by onCreate, onRestoreInstanceState and onSaveInstanceState to carry
         * the playhead position and fullscreen flag across recreation.
         */
        const val playheadKey = "KEY_PLAYHEAD_POSITION"
        const val fullscreenKey = "KEY_FULLSCREEN"

        const val errorKey = "error"

        /**
         * onError checks for a fragment with this tag, so at most one cast error dialog is shown
         * at a time.
         */
        const val chromecastErrorTag = "TAG_CHROMECAST_ERROR"

        /**
         * The set is wrapped as unmodifiable, so any attempt to add or remove a name after
         * construction throws.
         */
        val ALLOWED_EVENTS: Set<String> = Collections.unmodifiableSet(HashSet<String>().apply {
            add("didPause")
            add("didPlay")
            add("progress")

            add("adPaused")
            add("adCompleted")
            add("adStarted")
            add("adResumed")

            add("stop")
            add("didResumeContent")
            add("willResumeContent")

            add("didSeekTo")

            add("didExitFullScreen")
            add("didEnterFullScreen")
        })

        /**
         * Only tracks a "pause" analytics event and does not pause anything. The check is
         * adsEnabled == false, so it also skips when the player is null; callers such as the
         * picture-in-picture receiver do the actual pausing.
         */
        fun pauseIfPlaying(activity: LiveVideoPlayerActivityNew) {
            if (activity.isResumed
                && !activity.isAbandoned
                && activity.brightcovePlayer?.adsEnabled == false) {
                activity.trackEvent("pause")
            }
        }
    }

    /**
     * Lets BrightcoveVideoPlayer query the activity. A live stream reports zero duration and no
     * live seeking.
     */
    private inner class LocalPlayerCallback : BrightcoveVideoPlayer.PlayerCallback {
        override fun getAnalyticsBundles(): List<AnalyticsBundle> {
            return this@LiveVideoPlayerActivityNew.getAnalyticsBundles()
        }

        override fun getDuration(): Int = 0

        override fun isLiveSeekable() = false

        /**
         * Reads the activity's flag at call time, so the player always sees the current fullscreen
         * state.
         */
        override fun isFullScreen(): Boolean = isFullscreen

        override fun onPlaybackEnded() {
            pauseIfPlaying(this@LiveVideoPlayerActivityNew)
        }

        override fun notifyChanged() {
            controllerHolder?.run {
                refreshControls()
            }
        }
    }

     /**
      * Also dismisses the base activity's loading screen, so both indicators go away together.
      */
     fun hideLoadingSpinner() {
         dismissLoadingScreen()
         loadingSpinner?.visibility = View.GONE
     }

    /**
     * Entry point once content has loaded. When a cast session is connected, playback goes to the
     * cast sender, which only acts if needsCastAttach is set. Otherwise the ad setup, listeners
     * and stream URL are prepared for local playback.
     */
    fun startPlayback(fromLive: Boolean) {
        if (isFinishing || brightcovePlayer == null) {
            return
        }

        if (OnDemandApp.getInstance().chromecastMediator.isConnected()) {
            attachCastSender()
        } else {
            controllerHolder?.setControllerEnabled(true)
            // Checked again because page arrives from the view model and may still be null when
            // this runs.
            if (brightcovePlayer == null || page == null || isFinishing) {
                return
            }
            // 1: seek to the live edge once the video is set
            pendingAction = 1

            if (!OnDemandApp.getInstance().chromecastMediator.isConnected()) {
                // After refreshStream, the IMA component and its listeners are torn down so the
                // reloaded stream plays without ads.
                if (adsDisabled) {
                    brightcovePlayer?.detachImaComponent()
                    imaComponent?.removeListeners()
                    imaComponent = null
                    adsManager = null
                } else {
                    // Adds a size parameter when the ad URL lacks one. For example, "...?iu=x"
                    // becomes "...?iu=x&sz=640x480", while a URL already containing "&sz=" is used
                    // unchanged.
                    val adUrl: String? = videoPlayer?.videoAdConfig?.adServerUrl?.let {
                        if (!it.contains("&sz=")) it + "&sz=640x480" else it
                    }

                    // With no ad URL there are no ads. isLoadingVideo is cleared and the cast
                    // sender is offered the player.
                    if (adUrl == null) {
                        isLoadingVideo = false
                        attachCastSender()
                    } else if (imaComponent == null && !adsDisabled) {
                        eventEmitter?.on("adsRequestForVideo", b_2(adUrl, this))
                        eventEmitter?.on("didFailToPlayAd", EventHandler(this, 2))
                        val sdkFactory = ImaSdkFactory.getInstance()
                        val imaSdkSettings = sdkFactory.createImaSdkSettings()
                        // Turns off automatic ad-break playback in the IMA SDK, so ad breaks start
                        // only when the player asks for them.
                        imaSdkSettings.setAutoPlayAdBreaks(false)

                        // Create a new plugin with videoView and eventEmitter.
                        videoView?.let { vv ->
                            eventEmitter?.let { em ->
                                val component = GoogleIMAComponent.Builder(vv, em)
                                        .setUseAdRules(true)
                                        .setImaSdkSettings(imaSdkSettings)
                                        .build()
                                // Kept in a field so later calls and the ads-disabled path can
                                // detach it and remove its listeners.
                                imaComponent = component

                                brightcovePlayer?.setImaComponent(component)
                            }
                        }
                    } else {
                        imaComponent = null
                        isLoadingVideo = false
                    }

                    // Runs only when a component exists after the branches above.
                    imaComponent?.addListener("adsManagerLoaded", EventHandler(this, 3))
                }
                // Removes the previous wildcard listener from an earlier startPlayback call; the
                // one added in onCreate is not tracked by this token.
                wildcardToken?.let { eventEmitter?.off("*", it) }
                wildcardToken = eventEmitter?.on("*", EventHandler(this, 4))
                brightcovePlayer?.streamType = BrightcoveVideoPlayer.StreamType.LIVE_CHANNEL
                brightcovePlayer?.initYoubora(this, null)
                // once() fires a single time on the next didSetVideo, carrying fromLive to
                // OnSetVideoListener.
                videoView?.eventEmitter?.once("didSetVideo", OnSetVideoListener(this, fromLive))

                // The URL comes from contentId, not contentPath. A missing path or a null URL
                // closes the player instead of leaving an empty view.
                if (contentPath != null) {
                    val url = LivestreamParams.streamUrlFor(contentId)
                    if (url != null) {
                        videoView?.setVideoURI(Uri.parse(url))
                        showLoadingSpinner()
                    } else {
                        closePlayer()
                    }
                } else {
                    closePlayer()
                }
            }
            // Runs on both the cast path and the local path, so the layout always reflects the
            // current flags.
            updateLayout()
        }
    }

    /**
     * Reloads the current content path with ads turned off. contentId and programme are cleared so
     * stale values are not used until the observers supply new ones.
     */
    fun refreshStream() {
        if (contentPath == null) {
            finish()
        }
        isLoadingVideo = false
        adsDisabled = true
        contentPath?.run {
            contentId = null
            programme = null
            viewModel?.load(this)
        }

    }

    /**
     * On tablets it undoes any scroll offset of the player first, then goes fullscreen without
     * forcing an orientation. It is used when entering picture-in-picture and on configuration
     * changes during picture-in-picture.
     */
    fun resetPlayerLayout() {
        if (isTablet) {
            playerContainer?.translationY = 0f
            scrollContainer?.scrollTo(0, 0)
        }

        enterFullscreen(false)

    }

    /**
     * Seeks to the live edge only when a channel is loaded. The elvis return only leaves the run
     * block, so the play event is emitted in every case.
     */
    fun seekToLiveAndPlay() {
        isLoadingVideo = false
        hideLoadingSpinner()
        channel?.run {
        videoView?.seekToLive() ?: return@run
        }

        videoView?.eventEmitter?.emit("play")
    }


    /**
     * Does nothing while casting. The orientation is locked to landscape only when the caller
     * asks, so rotation-driven calls keep the sensor setting.
     */
    fun enterFullscreen(changeRequestedOrientation: Boolean) {
        if (OnDemandApp.getInstance().chromecastMediator.isCasting()) {
            return
        }

        isFullscreen = true

        if (changeRequestedOrientation) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        // Any open details dialog is closed so it does not sit over the fullscreen video.
        currentDialog?.dismiss()

        beltContainer?.visibility = View.GONE
        // Captured before hiding, so restoreLayout can bring back the advert container's earlier
        // state, with GONE when there is no container.
        savedVisibility = advertContainer?.visibility ?: View.GONE
        advertContainer?.visibility = View.GONE

        landscapeDetailsContainer?.visibility = View.GONE
        portraitDetailsContainer?.visibility = View.GONE
        hideSystemUi()
        updateLayout()
    }

    /**
     * Clears the immersive flags set by hideSystemUi and shows the action bar again.
     */
    fun showActionBar() {
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_VISIBLE
        decorView.systemUiVisibility = uiOptions
        supportActionBar?.show()
    }

    /**
     * On tablets, playback that becomes ready in landscape, picture-in-picture or fullscreen
     * switches to the fullscreen layout.
     */
    fun onVideoReady() {
        hideLoadingSpinner()
        controllerHolder?.setControllerEnabled(true)

        if (isTablet && (isLandscape || isInPip || isFullscreen)) {
            enterFullscreen(false)
        }

    }

    /**
     * While casting, the spinner is hidden rather than shown, since nothing plays locally.
     */
    fun showLoadingSpinner() {
        if (OnDemandApp.getInstance().chromecastMediator.isCasting()) {
            hideLoadingSpinner()
        } else {
            loadingSpinner?.visibility = View.VISIBLE
        }
    }

    /**
     * Tracks an abandon event at most once while isAbandoned stays set. It skips when the activity
     * is not resumed, or when a player exists but is neither playing nor pending. With a null
     * player the event is still tracked.
     */
    fun abandonPlayback() {

        if (!isResumed || isAbandoned) {
            return
        }

        if (brightcovePlayer != null && videoView?.isPlaying != true && !isPlaybackPending) {
            return
        }

        isAbandoned = true
        trackEvent("abandon")
    }

    /**
     * Seek to the correct position on the video feed.
     */
    fun restorePlaybackPosition() {
        // Does nothing for channel streams or while seeking to live. Example: with pendingAction 1
        // it seeks to the live edge and resets to -1. With pendingAction -1 and playheadPosition
        // 42000 it calls seekTo(42000), and Int.MAX_VALUE seeks to the live edge instead; either
        // way the position is then reset.
        if (seekingToLive || channel != null) {
            return
        }
        val action = pendingAction

        if (action >= 0) {
            if(action == 0) {
                brightcovePlayer?.let {
                    it.seekTo(it.seekOffset)
                }
            } else {
                brightcovePlayer?.seekToLiveEdge()
            }

            pendingAction = -1
        } else {
            val position = playheadPosition
            if (position == Int.MAX_VALUE) {
                brightcovePlayer?.seekToLiveEdge()
            } else if (position != -1) {
                brightcovePlayer?.seekTo(position)
            }

            playheadPosition = -1
        }
    }

    /**
     * Sends the action with the helper's stream type label and watched seconds to Segment. Without
     * a helper nothing is tracked.
     */
    fun trackEvent(action: String) {
        segmentHelper?.let { helper ->
            val seconds = helper.calculateWatchedSeconds()
            Segment.instance.trackPlaybackEvent(
                action, helper.streamType.label,
                null, seconds, getAnalyticsBundles(), false)
        }
    }

    /**
     * Updates the layouts for this view.
     */
    fun updateLayout() {
        // Sizes the player for the current mode. Fullscreen or picture-in-picture fills the
        // parent; a tablet in picture-in-picture gets a height of 0, and the windowed size comes
        // from LayoutSizing.
        if (isFinishing) {
            return
        }

        val playerRect = LayoutSizing.calculate(this, isFullscreen)

        val videoContainerLayoutParams = playerContainer?.layoutParams as? ViewGroup
            .MarginLayoutParams

        // The swoosh is shown only in the windowed layout.
        swooshView?.visibility = if (isFullscreen || isInPip) View.GONE else View.VISIBLE

        videoContainerLayoutParams?.run {
            if (isFullscreen || isInPip) {
                if (isInPip && isTablet) {
                    width =  ViewGroup.LayoutParams.MATCH_PARENT
                    height =  0
                } else {
                    width =  ViewGroup.LayoutParams.MATCH_PARENT
                    height =  ViewGroup.LayoutParams.MATCH_PARENT
                }
            } else {
                // Margins are reset only in the windowed layout; fullscreen and picture-in-picture
                // leave them as they are.
                setMargins(0,0,0,0)
                if (isTablet) {
                    val swooshLayoutParams = (swooshView?.layoutParams as? RelativeLayout
                    .LayoutParams)

                    // In portrait the swoosh is placed below the outer player container; in
                    // landscape that rule is removed.
                    if (isLandscape) {
                        swooshLayoutParams?.removeRule(RelativeLayout.BELOW)
                    } else {
                        swooshLayoutParams?.addRule(RelativeLayout.BELOW, R.id
                            .liveVideoActivity_playerContainerOuter)
                    }

                    // Example on a tablet: in landscape the width is playerRect.width and the
                    // height is heightFor(that width); in portrait the width matches the parent
                    // and the height is 0.
                    width = if (isLandscape) playerRect.width else ViewGroup.LayoutParams
                        .MATCH_PARENT

                    height = if (isLandscape) {
                        playerRect.heightFor(playerRect.width)
                    } else {
                        0
                    }
                } else {
                    width = playerRect.width
                    height = playerRect.heightFor(width)
                }
            }
        }

        // The outer container is resized only on tablets: rect width when windowed in landscape,
        // full height in fullscreen, rect-derived height in landscape, and wrap-content otherwise.
        if (isTablet && videoContainerLayoutParams != null) {
            playerContainer?.invalidate()

            val playerContainerOuter = findViewById<ConstraintLayout>(R.id
                .liveVideoActivity_playerContainerOuter)

            playerContainerOuter
                ?.run {
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.width =
                        if(isLandscape && !isFullscreen && !isInPip) playerRect.width else ViewGroup.LayoutParams.MATCH_PARENT
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.height =
                        if (isFullscreen) ViewGroup.LayoutParams.MATCH_PARENT else if  (isLandscape) playerRect.heightFor(playerRect.width) else ViewGroup.LayoutParams.WRAP_CONTENT
                }

            playerContainerOuter?.invalidate()

            findViewById<View>(R.id.liveVideoActivity_mainContainer)?.invalidate()
        }

        // The details fragment is rebuilt on every windowed tablet layout pass, so it always
        // matches the current orientation.
        if ((isTablet) && (!isInPip) && (!isFullscreen)) {
            showDetailsFragment(true)
        }

        // Controls stay off while in picture-in-picture; onPictureInPictureModeChanged turns them
        // back on on exit.
        if (!isInPip) {
            controllerHolder?.setControllerEnabled(true)
        }
    }

    /**
     * Enable or disable action buttons in Picture-in-Picture.
     */
    fun updatePipActions(isPlaying: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPip) {
            val action = if (isPlaying) {
                createPipAction(this, R.drawable.ic_pip_pause, "stop", 2)
            } else {
                createPipAction(this, R.drawable.ic_pip_play, "play", 1)
            }
            setPictureInPictureActions(listOf(action))
        }
    }

    /**
     * Returns the view's buffer percentage, or 0 when there is no view.
     */
    override fun getRetryCount(): Int = videoView?.bufferPercentage ?: 0

    /**
     * Only pauses; full teardown is the releasePlayer(Boolean) overload.
     */
    override fun releasePlayer() {
        brightcovePlayer?.pausePlayback()
    }

    /**
     * Hides the spinner first, so it is cleared even when playback is not allowed.
     */
    override fun resumePlayback(){
        hideLoadingSpinner()
        if (brightcovePlayer == null || !VideoState.isPlaybackAllowed()){
            return
        }

        brightcovePlayer?.resumePlayback()

        // A tablet in windowed landscape is flipped to fullscreen when playback resumes.
        if ((isTablet) && (isLandscape) && (!isFullscreen)&& (!isInPip)) {
            isFullscreen = !isFullscreen

            if  (isFullscreen) {
                enterFullscreen(false)
            }  else {
                restoreLayout()
            }
        }
    }

    /**
     * Back first leaves fullscreen; only in the windowed layout does it close the player.
     */
    override fun onBackPressed() {
        if (isFullscreen) {
            restoreLayout()
        } else {
            closePlayer()
        }
    }

    /**
     * In picture-in-picture, only the player layout is reset. Otherwise phones go fullscreen in
     * landscape, while tablets show details only when windowed and not playing. Portrait always
     * restores the windowed layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isInPip) {
            resetPlayerLayout()
            return
        }

        brightcovePlayer?.onConfigurationChanged(newConfig)

        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                isLandscape = true
                if (isTablet) {
                    if (!isFullscreen && brightcovePlayer?.isPlaybackActive != true) {
                        showDetailsFragment(true)
                    } else {
                        enterFullscreen(false)
                    }
                } else {
                    enterFullscreen(false)
                }
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                isLandscape = false
                if (isTablet) {
                    showDetailsFragment(true)
                }
                restoreLayout()
            }
        }

        updateLayout()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(bundle: Bundle?) {
        setContentView(R.layout.activity_live_video_new)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR

        super.onCreate(bundle)

        advertContainer = findViewById(R.id.liveVideoActivity_advert_container)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val config = resources.configuration

        // Tablet mode is decided by whether the inflated layout contains the marker view,
        // overriding the field's initial value.
        isTablet = findViewById<View?>(R.id.liveVideoActivity_isTablet) != null

        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

        isFullscreen = bundle?.getBoolean(fullscreenKey, false) == true

        playheadPosition = bundle?.getInt(playheadKey, -1) ?: -1

        if (isFullscreen) {
            hideSystemUi()
        }

        isLoadingVideo = true
        handler2 = PlayerHandler(this)
        segmentHelper = SegmentPlaybackHelper().apply {
            streamType = SegmentPlaybackHelper.VideoStreamType.LIVE
        }
        beltContainer = findViewById(R.id.liveVideoActivity_belt_container)
        scrollContainer =  findViewById(R.id.liveVideoActivity_scrollContainer)
        scrollContainer?.setOnTouchListener(ScrollTouchListener(this))
        landscapeDetailsContainer = findViewById(R.id
            .liveVideoActivity_details_landscape_container)
        portraitDetailsContainer = findViewById(R.id
            .liveVideoActivity_details_portrait_container)

        playerContainer = findViewById(R.id.liveVideoActivity_playerContainer)

        if (isTablet) {
            (scrollContainer as? OnScrollToScrollView)
                ?.setOnScrollToListener(ScrollToListener(this))
        }

        videoView = findViewById(R.id.brightcove_video_view)

        // Because run is inline, the bare return exits onCreate itself, so nothing below runs when
        // a player already exists.
        videoView?.run {
            setMediaController(null as MediaController?)
            if (brightcovePlayer != null) return

            brightcovePlayer =
                BrightcoveVideoPlayer(this, LocalPlayerCallback())
         }

        brightcovePlayer?.run {
            lifecycleUtil = LifecycleUtil(videoView)
            lifecycleUtil?.onCreate(bundle, this@LiveVideoPlayerActivityNew)
        }

            eventEmitter = videoView?.eventEmitter

            controlView = findViewById(R.id.liveVideoActivity_control)

            // The !! throws if the layout lacks the control view.
            controllerHolder = MobileVideoPlayerControllerHolder(controlView!!,
                brightcovePlayer, true)
            controllerHolder?.setBackClickListener {
                closePlayer()
            }

            castOverlay = findViewById(R.id.video_cast_overlay)

            videoView?.run {
                videoDisplay?.addListener("videoDurationChanged", EventHandler(this@LiveVideoPlayerActivityNew, 0))
            }

            // This wildcard listener is not stored in wildcardToken, so startPlayback's off() call
            // does not remove it.
            eventEmitter?.on("*", EventHandler(this@LiveVideoPlayerActivityNew, 1))

            loadingSpinner = findViewById(R.id.brightcove_video_view_spinner)
            hideLoadingSpinner()
            swooshView = findViewById(R.id.liveVideoActivity_swoosh)

            updateLayout()

             viewModel = ViewModelProviders.of(this).get(LiveVideoViewModel::class.java)

        // Without the path extra there is nothing to load, so the activity finishes before any
        // observer is registered.
        contentPath = intent.getStringExtra("key.path")
        if (contentPath == null){
            finish()
            return
        }
        viewModel?.load(contentPath!!)

        // Both LiveData streams report to LiveStreamObserver, told apart by the second argument;
        // observing with this activity ties them to its lifecycle.
        viewModel?.streamData?.observe(this,
        LiveStreamObserver(this, 0))

        // Registers the video view for picture-in-picture, with captions scaled to 0.4 of their
        // size while in that mode.
        if (isPictureInPictureSupported && videoView != null) {
            PictureInPictureManager.getInstance().registerActivity(this, videoView!!)
            PictureInPictureManager.getInstance().setClosedCaptionsReductionScaleFactor(0.4f)
        }
        viewModel?.statusData?.observe(this,
        LiveStreamObserver(this, 1))
    }

    /**
     * Passes false, so references are nulled only if the activity is finishing.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer(false)
    }

    @Subscribe
    override fun onEvent(event: PlayerStateEvent) {
        super.onEvent(event)
    }

    /**
     * In picture-in-picture playback keeps going. Otherwise prepareForCast pauses, stores the
     * position and arms the cast attach for onResume.
     */
    override fun onPause() {
        super.onPause()
        if (isInPip) {
            return
        }

        prepareForCast()
    }

    /**
     * Entering picture-in-picture sets the play or pause action, hides the controls and listens
     * for media_control broadcasts. Leaving it undoes these steps and, if the activity was stopped
     * while in picture-in-picture, closes the player.
     */
    override fun onPictureInPictureModeChanged(inPip: Boolean, newConfig: Configuration) {

        isInPip = inPip

        if (isInPip) {
            updatePipActions(brightcovePlayer?.isPlaybackActive ?: false)
            controllerHolder?.setControllerEnabled(false)
            controllerHolder?.hideControls()

            // Extra 1 resumes and 2 pauses, matching the request codes given to createPipAction.
            // Other actions and codes are ignored.
            mediaControlReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if ((intent == null) || ("media_control" != intent.action)) {
                        return
                    }
                    when (intent.getIntExtra("control_type", 0)) {
                        1 -> {
                            brightcovePlayer?.resumePlayback()
                            updatePipActions(true)
                        }
                        2 -> {
                            brightcovePlayer?.pausePlayback()
                            pauseIfPlaying(this@LiveVideoPlayerActivityNew)
                            updatePipActions(false)
                        }
                    }
                }
            }

            registerReceiver(mediaControlReceiver, IntentFilter("media_control"))

            // Guarded by isPipOpened, so repeated mode changes track openPIP once per session.
            if (!isPipOpened) {
                trackEvent("openPIP")
                isPipOpened = true
            }
        } else {
            // When playback is not allowed, the base class's reload is posted to run 5000 ms
            // later.
            if (!VideoState.isPlaybackAllowed()) {
                handler?.postDelayed(reloadRunnable, 5000)
            }

            mediaControlReceiver?.run { unregisterReceiver(this) }

            if (isPipOpened) {
                trackEvent("closePIP")
                isPipOpened = false
            }

            mediaControlReceiver = null

            // Stopped while in picture-in-picture means the window was dismissed. Playback is
            // tracked as abandoned, fully released and closed, and the configuration is not
            // reapplied.
            if (wasStoppedInPip) {
                abandonPlayback()
                releasePlayer(true)
                closePlayer()
                return
            }
            controllerHolder?.setControllerEnabled(true)
        }

        // Reapplies the layout with isInPip already updated, so onConfigurationChanged takes the
        // correct branch.
        onConfigurationChanged(newConfig)
        dismissLoadingScreen()
    }

    override fun onRestart() {
        super.onRestart()
        brightcovePlayer?.lifecycleUtil?.onRestart()
    }

    /**
     * Falls back to the values onCreate already read when a key is missing.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        isFullscreen = savedInstanceState.getBoolean(fullscreenKey, isFullscreen)
        playheadPosition = savedInstanceState.getInt(playheadKey, playheadPosition)
    }

    /**
     * In picture-in-picture without a prior stop, it returns right after informing the player, so
     * playback carries on untouched.
     */
    override fun onResume() {
        super.onResume()
        brightcovePlayer?.onResume()

        isSenderHidden = false

        if (isInPip) {
            if (!wasStoppedInPip) {
                return
            }
            wasStoppedInPip = false
        } else {
            controllerHolder?.setControllerEnabled(true)
        }

        if (!VideoState.isPlaybackAllowed()) {
            handler?.postDelayed(reloadRunnable, 5000)
        }

        if (isFullscreen || isInPip) {
            hideSystemUi()
        }

        // A deferred play takes priority. Otherwise the spinner is shown only while a channel is
        // still loading.
        if (pendingPlay) {
            brightcovePlayer?.run { resumePlayback() }
            pendingPlay = false
        } else if ((channel != null) && isLoadingVideo && !seekingToLive) {
            showLoadingSpinner()
        }

        // Reattaches the cast sender that prepareForCast armed, once the page has loaded.
        if (needsCastAttach && page != null) {
            attachCastSender()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt(playheadKey, playheadPosition)
        outState.putBoolean(fullscreenKey, isFullscreen)

        // The player's lifecycle helper adds its own state to the same bundle.
        brightcovePlayer?.lifecycleUtil?.activityOnSaveInstanceState(outState)
    }

    /**
     * If the programme's off time has passed, the stream reloads now; otherwise a refresh is
     * scheduled. Without a programme or off time nothing happens.
     */
    override fun onStart() {
        super.onStart()
        brightcovePlayer?.onStart()
        programme?.run {
            offTime?.let {
                if (it.before(OnDemandApp.getInstance().getCurrentDate())) {
                    refreshStream()
                } else {
                    handler2?.scheduleOffTimeCheck(it)
                }
            }
        }
    }

    override fun onStop() {
        brightcovePlayer?.onStop()
        // Drops the pending off-time refresh while stopped; onStart schedules it again.
        handler2?.removeMessages(1)
        super.onStop()
        // Stopping while in picture-in-picture pauses playback and marks the stop, so leaving
        // picture-in-picture later closes the player.
        if (isPictureInPictureSupported && isInPictureInPictureMode) {
            prepareForCast()
            wasStoppedInPip = true
        }
    }

    /**
     * Enters picture-in-picture on Home only when it is supported, no cast session is connected,
     * content is playing and no ads are running. A null player counts as ads on.
     */
    override fun onUserLeaveHint() {
        if ((isPictureInPictureSupported) && (!OnDemandApp.getInstance().chromecastMediator.isConnected()) && (brightcovePlayer?.isPlaybackActive == true) &&
            !(brightcovePlayer?.adsEnabled ?: true)) {
            controllerHolder?.setControllerEnabled(false)
            controllerHolder?.hideControls()
            isInPip = true
            resetPlayerLayout()

            enterPictureInPicture()
        }
        super.onUserLeaveHint()
    }

    /**
     * One-shot per arming: it clears needsCastAttach before registering, so repeated calls attach
     * only once until the flag is set again.
     */
    fun attachCastSender() {
        if (!needsCastAttach) {
            return
        }

        needsCastAttach = false
        OnDemandApp.getInstance().chromecastMediator.attachLocalPlayer(this, object : CastSender {

            // Uses the channel's cover image, then its tile image. Failing both, it builds a fixed
            // image path chosen by the page link's suffix, and returns null when the suffix is not
            // one of those listed.
            private fun getImageUrl(): String? {
                var imageUrl: String? = null

                channel?.run {
                    imageUrl = coverImage?.src ?: tileImage?.src

                    if (imageUrl == null) {
                        page?.link?.let {
                            when {
                                it.endsWith("tvnz-duke") ->
                                    "/content/dam/images/entertainment/channels/CHANNEL3_showtile.png"

                                it.endsWith("tvnz-1") ->
                                    "/content/dam/images/entertainment/channels/CHANNEL1_showtile.png"

                                it.endsWith("tvnz-2") ->
                                    "/content/dam/images/entertainment/channels/CHANNEL2_showtile.png"

                                else -> null
                            }?.let { path ->
                                imageUrl = "https://video.example$path"
                            }
                        }
                    }
                }
                return imageUrl
            }

            // Prefers the channel id, then the video player href, then an empty string.
            override val playApiHref: String
                get() = channel?.run { id } ?: videoPlayer?.href ?: ""

            override val segmentVideoType: String
                get() = SegmentPlaybackHelper.VideoStreamType.LIVE.label

            override val position: Int
                get() = brightcovePlayer?.lastPosition ?: -1

            override val duration: Long
                get() = brightcovePlayer?.cachedDuration ?: 0L

            override fun isLiveEpisode() = true

            override fun getContentId() = LivestreamParams.contentIdFor(contentId)

            override fun dvr(): Int {
                return -1
            }

            override fun isSenderVisible() = !isSenderHidden

            override fun showAlreadyCasting() {
                castOverlay?.showWatchNowOverlay()
                showChromecastController()
            }

            // While the controller is live-seekable, the stored position is Int.MAX_VALUE, which
            // restorePlaybackPosition treats as the live edge.
            override fun onCastProgress(position: Int, duration: Int) {

                playheadPosition = if (controllerHolder?.liveSeekable == true) {
                    Int.MAX_VALUE
                } else {
                    position
                }

            }

            // Abandon is tracked only outside ads, and then local playback is paused. The layout
            // leaves fullscreen because the cast overlay replaces the video.
            override fun onCastStarting() {
                if (isFinishing) {
                    return
                }
                brightcovePlayer?.run {
                    if (isPlaybackActive) {
                        brightcovePlayer?.run {
                            if (!adsEnabled) {
                                abandonPlayback()
                            }
                        }

                        brightcovePlayer?.removeYouboraAdapter()

                        brightcovePlayer?.pausePlayback()
                    }
                }

                castOverlay?.showCastingOverlay()

                if (isFullscreen) {
                    restoreLayout()
                }
                hideLoadingSpinner()
            }

            override fun onEnded() {
                castOverlay?.showWatchNowOverlay()
                hideChromecastController()
            }

            // With a player, it restarts playback if loading was never finished without ads.
            // Otherwise it seeks to the stored playhead, pauses and re-arms the attach. Without a
            // player, it detaches, logs the exception and finishes if an attach was pending.
            override fun onCastFinished(success: Boolean) {
                if (isFinishing) {
                    return
                }
                castOverlay?.hide()
                showActionBar()
                hideChromecastController()

                if (brightcovePlayer != null) {
                    brightcovePlayer?.initYoubora(this@LiveVideoPlayerActivityNew, null)

                    if (isLoadingVideo && adsManager == null) {
                        startPlayback(false)
                    } else {
                        brightcovePlayer?.seekTo(playheadPosition)
                        brightcovePlayer?.pausePlayback()
                        needsCastAttach = true
                        attachCastSender()
                    }
                    controllerHolder?.onPlayerStarted()
                } else {
                    OnDemandApp.getInstance().chromecastMediator.clearSender(this@LiveVideoPlayerActivityNew)
                    FirebaseCrashlytics.getInstance().recordException(
                        IllegalStateException("LiveVideoPlayerActivity: onCastFinished is triggered with an empty " +
                            "player view"))
                    if (needsCastAttach) {
                        finish()
                    }
                }
            }

            override fun updatePlayState() {
                controllerHolder?.refreshControls()
            }

            override fun doLocalPlay() {
                castOverlay?.hide()
                eventEmitter?.enable()
                brightcovePlayer?.resumePlayback()
            }

            override fun onCastStateChanged() {
                controllerHolder?.setupCast()
            }

            override fun getCoverArtUrl(): String? {
                return getImageUrl()
            }

            override fun getChannelLogoUrl(): String? {
                return channelLogoUrl
            }

            override fun getSegmentAnalytics(): List<AnalyticsBundle> {
                return getAnalyticsBundles()
            }

            // Blank values are skipped, so a missing programme adds no title or subtitle. The
            // season text is used as both series title and subtitle.
            override fun addMediaMetadata(metadata: MediaMetadata) {

                val title = programme?.run {
                    title
                } ?: ""

                val subtitle = programme?.run {
                    episodeSeason
                } ?: ""

                if (!title.isBlank()) {
                    metadata.putString(MediaMetadata.KEY_TITLE, title)
                }
                if (!subtitle.isBlank()) {
                    metadata.putString(MediaMetadata.KEY_SERIES_TITLE, subtitle)
                    metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle)
                }
            }

            // The tag check keeps a single dialog, and any exception from showing it is caught and
            // ignored.
            override fun onError() {

                if (isFinishing) {
                    return
                }
                try {
                    if (supportFragmentManager.findFragmentByTag(chromecastErrorTag) == null) {
                        val alertDialogBuilder = AlertDialog.Builder()
                        alertDialogBuilder.titleResId = 0
                        alertDialogBuilder.contentResId = R.string.chromecast_error
                        alertDialogBuilder.addButton(R.id.alert_button_cancel, R.string.ok)
                        alertDialogBuilder.fancyTitle = false
                        alertDialogBuilder.build().show(
                            supportFragmentManager,
                            chromecastErrorTag
                        )
                    }
                } catch (e : Exception) {
                }
            }

            override fun adConfigId(): String? = videoPlayer?.videoAdConfig?.adConfigId

            override fun isSimulcast(): Boolean {
                return channel != null
            }
        })
    }

    /**
     * When picture-in-picture is supported, it finishes that task and returns to the launcher task
     * instead of calling finish().
     */
    fun closePlayer(){
        if (isPictureInPictureSupported) {
            finishPictureInPictureTask()
            navToLauncherTask()
        } else {
            finish()
        }
    }

    override fun setCastMenuItemVisible(visible: Boolean) {
        super.setCastMenuItemVisible(visible)
        controllerHolder?.setCastEnabled(visible)
    }

    /**
     * Each action uses its request code both as the PendingIntent request code and as the
     * control_type extra. Distinct codes keep the play and pause broadcasts from matching the same
     * PendingIntent, since their intents differ only in extras.
     */
    @RequiresApi(Build.VERSION_CODES.O)
         fun createPipAction(
        context: Activity,
        @DrawableRes iconId: Int,
        title: String,
        requestCode: Int
    ): RemoteAction {
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            Intent("media_control").putExtra("control_type", requestCode),
            0
        )
        val icon = Icon.createWithResource(context, iconId)
        return RemoteAction(icon, title, title, pendingIntent)
    }

    /**
     * Does nothing until both page and channel are loaded, or in fullscreen. With replace false
     * only the container visibility and layout change; with true the old tagged fragment is
     * removed and a new one is put in the container for the current orientation.
     */
    fun showDetailsFragment(replace: Boolean) {

        if ((page == null) || isFullscreen || isFinishing || isDestroyed || channel == null) {
            return
        }

        val fragment = AnalyticsFragment()

        val channelDetail = channel

        channelDetail?.let {
            fragment.configure(it, programme, isLandscape, page?.analytics ?:
            mutableListOf(),
                channelLogoUrl)
        }

        val portraitLayoutParams = portraitDetailsContainer?.layoutParams
        val landscapeLayoutParams = landscapeDetailsContainer?.layoutParams as? ViewGroup
        .MarginLayoutParams

        if (isLandscape) {
            val padding = resources.getDimensionPixelSize(R.dimen.padding_extra)

            landscapeLayoutParams?.run {
                setMargins(padding, 0, padding, padding)
            }

            portraitDetailsContainer?.visibility = View.GONE
            landscapeDetailsContainer?.visibility = View.VISIBLE
        } else {
            portraitLayoutParams?.run {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }

            portraitDetailsContainer?.visibility = View.VISIBLE
            landscapeDetailsContainer?.visibility = View.GONE

        }

        portraitDetailsContainer?.run {
            requestLayout()
        }

        landscapeDetailsContainer?.run {
            requestLayout()
        }

        if (replace) {
            val fragmentManager = supportFragmentManager

            (fragmentManager.findFragmentByTag(detailsFragmentTag))?.run {
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            }

            if (!isFinishing) {
                val containerId = if (isLandscape) {
                    R.id.liveVideoActivity_details_landscape_container
                } else {
                    R.id.liveVideoActivity_details_portrait_container
                }
                // commitAllowingStateLoss lets this run from layout and configuration callbacks
                // even after the state has been saved.
                supportFragmentManager.beginTransaction().replace(containerId,
                    fragment, detailsFragmentTag).commitAllowingStateLoss()
            }
        }
    }


    /**
     * Always destroys the player and removes the view's listeners. References are nulled only when
     * finishing or when the caller asks, and clearing the weak reference turns any queued handler
     * message into a no-op.
     */
    fun releasePlayer(makeEventHandlerNull:Boolean){
        brightcovePlayer?.onDestroy()

        videoView?.removeListeners()

        if (!isFinishing && !makeEventHandlerNull) {
            return
        }
        videoView = null
        brightcovePlayer = null
        controllerHolder = null
        eventEmitter = null
        adsManager = null

        try {
            handler2?.activityRef?.clear()
        } catch (e: Exception) {
        }
        handler2 = null
    }

    /**
     * Abandon is tracked before pausing, while isPlaying can still be true. The playhead then
     * becomes Int.MAX_VALUE for a live-seekable stream or when there is no view, otherwise the
     * current position.
     */
    fun prepareForCast() {
        abandonPlayback()

        if (isLoadingVideo) {
            adsManager?.pause()
        }

        brightcovePlayer?.pausePlayback()
        brightcovePlayer?.onPause()

        isSenderHidden = true

        controllerHolder?.run {
            playheadPosition = if (liveSeekable) {
                Int.MAX_VALUE
            } else {
                videoView?.currentPosition ?: Int.MAX_VALUE
            }
        }

        needsCastAttach = true
        OnDemandApp.getInstance().chromecastMediator.clearSender(this)
    }

    /**
     * Prefers the channel detail's analytics and falls back to the page's, giving an empty list
     * when neither exists.
     */
    fun getAnalyticsBundles() : List<AnalyticsBundle> {

        if (channel?.channelDetail != null) {
            return (channel?.channelDetail?.analytics ?: mutableListOf())
        }

        return (page?.analytics ?: mutableListOf())
    }

    /**
     * Does nothing in picture-in-picture. Phones go back to sensor portrait, tablets to free
     * sensor rotation, and the hidden containers and chrome come back.
     */
    fun restoreLayout() {

        if (isInPip) {
            return
        }

        isFullscreen = false
        if (!isTablet) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }

        beltContainer?.visibility = View.VISIBLE
        advertContainer?.visibility = savedVisibility

        landscapeDetailsContainer?.visibility = if(isLandscape) View.VISIBLE else View.GONE
        portraitDetailsContainer?.visibility = if(isLandscape) View.GONE else View.VISIBLE

        if (!isInPip) {
            showActionBar()
            showChromecastController()
        }

        updateLayout()
    }

    /**
     * Sticky immersive mode hides the status and navigation bars while keeping the layout stable;
     * the cast controller is hidden as well.
     */
    fun hideSystemUi() {
        findViewById<View>(R.id.toolbar)?.visibility = View.GONE
        supportActionBar?.hide()
        val decorView = window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        decorView.systemUiVisibility = uiOptions
        hideChromecastController()
    }

    /**
     * Posts on the main looper and holds the activity weakly, so a delayed message does not keep a
     * finished activity alive.
     */
    class PlayerHandler(activity: LiveVideoPlayerActivityNew ) : Handler(Looper.getMainLooper()) {

        val activityRef: WeakReference<LiveVideoPlayerActivityNew> = WeakReference(activity)

        /**
         * Replaces any pending check. The delay is offTime minus now plus 10000 ms; for example,
         * an off time 5000 ms away gives 15000 ms. An off time more than 10 s in the past
         * schedules nothing.
         */
        fun scheduleOffTimeCheck(offTime: Date?) {
            removeMessages(1)

            offTime?.run {
                val now = OnDemandApp.getInstance().getCurrentDate().time
                val delay = time - now + 10000L
                if (delay > 0) {
                    sendMessageDelayed(obtainMessage(1), delay)
                }
            }
        }

        /**
         * Drops the message if the activity is gone, finishing or in picture-in-picture.
         */
        override fun handleMessage(message: Message) {
            val activity = activityRef.get()

            if ((activity == null) || activity.isFinishing || activity.isInPip) {
                return
            }

            when (message.what) {
                1 -> activity.refreshStream()
            }
        }
    }

    /**
     * Replaces any open dialog with a details dialog for the new media.
     */
    @Subscribe
    fun onEvent(event: MediaChangedEvent) {
        currentDialog?.dismiss()
        currentDialog = DetailsDialogFragment.newInstance(event.payload)
        currentDialog?.showDialog(supportFragmentManager)
    }

    @Subscribe
    fun onEvent(exception: PlaybackException) {
    }


}

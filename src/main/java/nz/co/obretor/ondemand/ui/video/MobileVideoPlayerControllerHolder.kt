/*
 * Binds the on-screen controls of a mobile video player to a BrightcoveVideoPlayer, keeping
 * buttons, titles, the seek bar and the time labels in step with playback state. The constructor
 * looks up each control view, wires the click and seek listeners, and adds an invisible child view
 * whose window attachment starts and stops a once-a-second refresh. updateControls is the central
 * refresh: the constructor, that loop and refreshControls call it, and it reads the player's state
 * to set visibility, scale and seek values. Showing and hiding fade the root view, and a delayed
 * hide runnable on the main-thread handler is cancelled and re-posted whenever the user interacts.
 * The player is reached only through a weak reference, so its getter can return null.
 */
package nz.co.obretor.ondemand.ui.video

import android.animation.Animator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.mediarouter.app.MediaRouteButton

import com.welveza.core4.util.HandlerUtil
import com.google.android.gms.cast.framework.CastContext
import com.orhanobut.logger.Logger

import config.BuildConfig

import listener.ControlClickListener

import java.lang.ref.WeakReference

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.video.player.BrightcoveVideoPlayer

import task.HideControlsRunnable

import util.LayoutSizing
import util.TimeFormatter

/**
 * Holds view references and playback flags for one controller layout; isCompactLayout removes the
 * seek bar, the time labels and the skip controls, and stops updateControls before any seek
 * handling.
 */
class MobileVideoPlayerControllerHolder(
    private val rootView: View,
    player: BrightcoveVideoPlayer?,
    private val isCompactLayout: Boolean = false,
) {

    companion object {
        /**
         * Skip step in milliseconds, chosen by a build flag: 30 * 1000 = 30000 or 15 * 1000 =
         * 15000.
         */
        val SEEK_INTERVAL_MS = (if (BuildConfig.longSeekInterval) 30 else 15) * 1000

        /**
         * Re-arms the 4000 ms hide timer only while the player reports active playback, so paused
         * video keeps its controls on screen after a seek gesture.
         */
        private fun MobileVideoPlayerControllerHolder.resetHideTimerIfPlaying(): Unit {
            if (player?.isPlaybackActive == true) scheduleHideControls()
        }
    }

    /**
     * Resolves through the weak reference, giving null before a player is attached or once it has
     * been collected.
     */
    val player: BrightcoveVideoPlayer? get() = playerRef?.get()
    private var playerRef: WeakReference<BrightcoveVideoPlayer>? = null
    /**
     * Invoked when the fade-in animation starts; onHideCallback below runs only when a fade-out
     * ends, not when it is cancelled.
     */
    var onShowCallback: (() -> Unit)? = null
    var onHideCallback: (() -> Unit)? = null
    /**
     * Resource id of the progress drawable last applied by setLive, so the drawable is reloaded
     * only on change; 0 means none applied yet.
     */
    private var progressDrawableRes = 0
    private var backButton: View? = null
    private var playButton: View? = null
    private var pauseButton: View? = null
    private var forwardButton: View? = null
    private var rewindButton: View? = null
    private var closedCaptionsButton: View? = null
    private var forwardToLiveButton: View? = null
    private var castButton: MediaRouteButton? = null
    private var currentPositionView: TextView? = null
    private var videoLengthView: TextView? = null
    private var liveIndicator: View? = null
    private var showTitleView: TextView? = null
    private var episodeTitleView: TextView? = null
    private var channelIconView: AppCompatImageView? = null
    private var seekBar: SeekBar? = null
    /**
     * Main-looper handler for the progress loop and the hide timer; cancelHideTimer can only
     * remove posts made through this handler.
     */
    private val uiHandler: Handler = Handler(Looper.getMainLooper())
    var showChannelIcon = false
    /**
     * Copied from the player on each refresh and subtracted from the playhead to get seek bar
     * progress.
     */
    private var seekOffset = 0
    /**
     * Set by setLive; true means playback is at the live edge, which shows the live indicator
     * instead of the go-to-live button.
     */
    private var liveSeekable = false
    var isLiveStream = false
    /**
     * Tracked by the invisible child view; the progress loop stops re-posting when this turns
     * false.
     */
    private var isAttached = false
    /**
     * Last observed playback state; a change from false to true in updateControls starts the
     * progress loop.
     */
    private var isPlaying = false
    private var controlsEnabled = true
    /**
     * True between touch start and touch stop on the seek bar; it holds back position updates and
     * hideControls during a drag.
     */
    private var isSeeking = false
    /**
     * Starts true for full layouts and false for compact ones; while true, updateControls keeps
     * the fullscreen container hidden.
     */
    private var isCollapsed: Boolean = !(isCompactLayout)
    private var fullscreenContainer: View? = null
    private var expandButton: View? = null
    private var collapseButton: View? = null
    private val hideControlsRunnable: task.HideControlsRunnable = HideControlsRunnable(this)
    private val clickListener: listener.ControlClickListener = ControlClickListener(this, 0)
    /**
     * Refreshes the controls, then re-posts itself every 1000 ms while playing and attached;
     * removing pending copies first keeps a single chain when it was already queued.
     */
    private val updateProgressRunnable = object : Runnable {
        override fun run() {
            updateControls()
            if (!isPlaying || !isAttached) {
                return
            }
            uiHandler.removeCallbacks(this)
            uiHandler.postDelayed(this, 1000L)
        }
    }

    init {
        backButton = rootView.findViewById(R.id.playerController_backButton)
        playButton = rootView.findViewById(R.id.playerController_playButton)
        pauseButton = rootView.findViewById(R.id.playerController_pauseButton)
        forwardButton = rootView.findViewById(R.id.playerController_forwardButton)
        rewindButton = rootView.findViewById(R.id.playerController_rewindButton)
        closedCaptionsButton = rootView.findViewById(R.id.playerController_closedCaptionsButton)
        forwardToLiveButton = rootView.findViewById(R.id.playerController_forwardToLiveButton)
        castButton = rootView.findViewById(R.id.playerController_castButton)
        currentPositionView = rootView.findViewById(R.id.playerController_currentPositionView)
        videoLengthView = rootView.findViewById(R.id.playerController_videoLengthView)
        liveIndicator = rootView.findViewById(R.id.playerController_liveIndicator)
        showTitleView = rootView.findViewById(R.id.playerController_showTitle)
        episodeTitleView = rootView.findViewById(R.id.playerController_episodeTitle)
        channelIconView = rootView.findViewById(R.id.playerController_channelIcon)
        seekBar = rootView.findViewById(R.id.playerController_seekBar)
        fullscreenContainer = rootView.findViewById(R.id.playerController_fullscreenContainer)
        expandButton = rootView.findViewById(R.id.playerController_expandButton)
        collapseButton = rootView.findViewById(R.id.playerController_collapseButton)
        setupCast()
        // One listener with code 1 is shared by the nine buttons, while the root view gets code 2
        // and the player's parent view gets code 0.
        LayoutSizing.setOnClickListener(ControlClickListener(this, 1), *arrayOf(playButton, pauseButton, expandButton, collapseButton, forwardButton, rewindButton, forwardToLiveButton, castButton, closedCaptionsButton))
        rootView.setOnClickListener(ControlClickListener(this, 2))
        if (this.isCompactLayout) {
            forwardButton?.visibility = View.GONE
            rewindButton?.visibility = View.GONE
            liveIndicator?.visibility = View.GONE
            videoLengthView?.visibility = View.GONE
            seekBar?.visibility = View.GONE
            currentPositionView?.visibility = View.GONE
            forwardToLiveButton?.visibility = View.GONE
        } else {
            // Starts fully opaque so updateControls can count the go-to-live button as shown when
            // deciding whether to fade it.
            forwardToLiveButton?.alpha = 1.0f
            seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val brightcoveVideoPlayer = this@MobileVideoPlayerControllerHolder.player
                    val adsEnabled = brightcoveVideoPlayer?.adsEnabled
                    // Progress set by updateControls arrives with fromUser false and is ignored,
                    // so refreshes never trigger seeks; a null player or unknown ad state also
                    // skips.
                    if (!fromUser) {
                        return
                    } else if (adsEnabled != null && !adsEnabled) {
                        updateDisplayPosition(seekBar.progress)
                        // During a drag the seek is left to onStopTrackingTouch; other user
                        // changes, such as key presses, seek straight to the raw progress.
                        if (!isSeeking) {
                            Logger.d("SEEKBAR seekTo(1)=${seekBar.progress}", *arrayOfNulls<Any>(0))
                            this@MobileVideoPlayerControllerHolder.player?.seekTo(seekBar.progress)
                        } else {
                            cancelHideTimer()
                        }
                        enableSeekBar(seekBar)
                        resetHideTimerIfPlaying()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    isSeeking = true
                    resetHideTimerIfPlaying()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    isSeeking = false
                    val progress = seekBar.progress
                    updateDisplayPosition(progress)
                    val player = this@MobileVideoPlayerControllerHolder.player
                    if (player != null) {
                        // Converts seek bar progress back to player time by subtracting the
                        // offset.
                        val progress2 = progress - player.seekOffset
                        Logger.d("SEEKBAR seekTo(2)=$progress2", *arrayOfNulls<Any>(0))
                        player.seekTo(progress2)
                        // Counts as at the live edge when within 1000 ms of the end, e.g. max
                        // 600000 and progress 599500 give 500, so live mode is set if playing.
                        setLive(player.isPlaybackActive && (seekBar.max - progress) < 1000)
                    }
                    scheduleHideControls()
                }
            })
        }
        // Invisible child that starts and stops the progress updates with the controller's window attachment
        val view: View = object : View(rootView.context) {

            override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                isAttached = true
                // Starts the loop only if already playing; otherwise updateControls starts it when
                // playback begins.
                if (isPlaying) {
                    handler.postDelayed(updateProgressRunnable, 1000L)
                }
            }

            override fun onDetachedFromWindow() {
                isAttached = false
                handler.removeCallbacks(updateProgressRunnable as Runnable)
                super.onDetachedFromWindow()
            }
        }
        view.visibility = View.INVISIBLE
        val playerControllerFrameLayout = rootView.findViewById<View>(R.id.playerController_container)
        (playerControllerFrameLayout as ViewGroup).addView(view, 0, 0)
        // On first use playerRef is null, so any non-null player is stored and the tap listener
        // moves onto its parent view.
        if (this.player != player && player != null) {
            this.player?.playerParentView?.setOnClickListener(null)
            playerRef = WeakReference(player)
            this.player?.playerParentView?.setOnClickListener(clickListener)
        }
        // Initial refresh so the controls match the player before the first tick.
        updateControls()
    }

    /**
     * Also disables the seek bar so it takes no input while hidden.
     */
    fun hideProgressViews() {
        seekBar?.let {
            it.isEnabled = false
            it.visibility = View.GONE
        }
        currentPositionView?.visibility = View.GONE
        videoLengthView?.visibility = View.GONE
    }

    fun updateControls() {
        // With no player nothing is touched and the loop is not started.
        val player = player ?: return
        val adsEnabled = player?.adsEnabled == true
        if (adsEnabled) {
            hideProgressViews()
        }
        val playbackActive = player.isPlaybackActive
        val isFullScreen = player.isFullScreenActive
        // The loop is started only on the false-to-true change; the loop itself stops once
        // isPlaying is false.
        if (isPlaying != playbackActive) {
            if (playbackActive) {
                uiHandler.postDelayed(updateProgressRunnable, 1000L)
            }
            isPlaying = playbackActive
        }
        if (isCollapsed) {
            fullscreenContainer?.visibility = View.GONE
        } else {
            collapseButton?.visibility = if (isFullScreen) View.VISIBLE else View.GONE
            expandButton?.visibility = if (isFullScreen) View.GONE else View.VISIBLE
            fullscreenContainer?.visibility = View.VISIBLE
            // Play and pause draw at 72% size outside fullscreen.
            val scale = if (isFullScreen) 1.0f else 0.72f
            playButton?.scaleX = scale
            playButton?.scaleY = scale
            pauseButton?.scaleX = scale
            pauseButton?.scaleY = scale
            if (isCompactLayout) {
                for (view in arrayOf<View?>(playButton, pauseButton)) {
                    val layoutParams = view?.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.verticalBias = if (isFullScreen) 0.45f else 0.5f
                }
            }
        }
        pauseButton?.visibility = if (playbackActive) View.VISIBLE else View.GONE
        playButton?.visibility = if (!playbackActive) View.VISIBLE else View.GONE
        backButton?.visibility = if (player.isFullScreenActive && !player.captionsVisible) View.VISIBLE else View.GONE
        castButton?.let { view ->
            val canConnect = isFullScreen && OnDemandApp.instance.castHelper.canConnect() && view.isEnabled
            view.visibility = if (canConnect) View.VISIBLE else View.GONE
        }
        updateTitles()
        channelIconView?.visibility = if (showChannelIcon && !adsEnabled && isFullScreen) View.VISIBLE else View.GONE
        if (this.isCompactLayout) {
            return
        }
        seekOffset = player.seekOffset ?: 0
        val liveEpisode = player.liveDuration ?: 0
        // Seek range in seek bar units, e.g. liveDuration 3600000 and offset 600000 give 3000000,
        // used below as the seek bar max.
        val liveDuration = liveEpisode - seekOffset
        val liveEnabled = if (adsEnabled) false else player.isLiveEpisode
        closedCaptionsButton?.visibility = if (player.hasCaptionTracks && !adsEnabled) View.VISIBLE else View.GONE
        // Live streams show only the indicator and skip all skip, seek and time updates.
        if (isLiveStream) {
            liveIndicator?.visibility = View.VISIBLE
            return
        }
        forwardButton?.visibility = if (adsEnabled.not() && player?.canSeekForward() == true) View.VISIBLE else View.GONE
        rewindButton?.visibility = if (adsEnabled.not() && player?.canSeekBackward() == true) View.VISIBLE else View.GONE
        val showGoToLive = liveEnabled && !liveSeekable
        // Counts as shown only when visible and fully opaque, so a button mid-fade counts as
        // hidden and the fade toward the wanted state is started.
        val currentlyShowingGoToLive = forwardToLiveButton?.let { it.visibility == View.VISIBLE && it.alpha == 1.0f } ?: false
        if (currentlyShowingGoToLive != showGoToLive) {
            if (showGoToLive) {
                forwardToLiveButton?.apply {
                    visibility = View.VISIBLE
                    animate().alpha(1.0f).setDuration(200L).setListener(object : NoOpAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            forwardToLiveButton?.alpha = 1.0f
                        }
                    }).start()
                }
            } else {
                forwardToLiveButton?.apply {
                    animate().alpha(0.0f).setDuration(200L).setListener(object : NoOpAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            forwardToLiveButton?.alpha = 0.0f
                            forwardToLiveButton?.visibility = View.GONE
                        }
                    }).start()
                }
            }
        }
        // Shown exactly when the go-to-live button is not wanted for a live episode.
        liveIndicator?.visibility = if (liveEnabled && liveSeekable) View.VISIBLE else View.GONE
        videoLengthView?.visibility = if (player?.adsEnabled == false && !liveEnabled) View.VISIBLE else View.GONE
        currentPositionView?.visibility = if (player?.adsEnabled == false) View.VISIBLE else View.GONE
        seekBar?.visibility = if (player?.adsEnabled == false) View.VISIBLE else View.GONE
        val currentPosition = player?.playheadPosition ?: return
        if (player?.adsEnabled == false) {
            // The tag holds the last drawn length, so the label is formatted only when the length
            // changes and exceeds 30000 ms.
            if (liveDuration > 30000 && liveDuration != 0 && videoLengthView?.tag != (liveDuration as? Int)) {
                if (player?.adsEnabled == true) {
                    hideProgressViews()
                } else {
                    videoLengthView?.text = TimeFormatter.format(liveDuration)
                    videoLengthView?.tag = liveDuration
                }
            }

            if (!isSeeking) {
                updateDisplayPosition(currentPosition)
            }
        } else {
            hideProgressViews()
        }
        seekBar?.apply {
            if (player?.adsEnabled == true) {
                isEnabled = false
                hideProgressViews()
            } else {
                isEnabled = true
                if (!isSeeking) {
                    enableSeekBar(this)
                    // Example: playhead 900000 with offset 600000 gives progress 300000.
                    val progress = currentPosition - seekOffset
                    max = liveDuration
                    Logger.d("SEEKBAR progress=${progress}", *arrayOfNulls<Any>(0))
                    this.progress = progress
                }
            }
        }
        // Hides the controls on every refresh when there are no ads, the entry is not live, the
        // layout is full and the player reports no live duration.
        if (!adsEnabled && !liveEnabled && !isCompactLayout && liveEpisode == 0) {
            hideControls()
        }
    }

    fun cancelHideTimer() {
        uiHandler.removeCallbacks(hideControlsRunnable)
    }

    /**
     * Resumes playback and replaces any pending hide with one due in 2000 ms.
     */
    fun showControlsBriefly() {
        player?.resumePlayback()
        cancelHideTimer()
        uiHandler.postDelayed(hideControlsRunnable, 2000L)
    }

    fun hideControls() {
        // Skipped during a drag or when the root view is already not visible.
        if (!isSeeking && rootView.visibility == View.VISIBLE) {
            rootView.animate().alpha(0.0f).setListener(object : NoOpAnimatorListener() {
                // A cancelled fade still leaves the view invisible and resets the player's caption
                // margin, but onHideCallback is not called.
                override fun onAnimationCancel(animation: Animator) {
                    rootView.visibility = View.INVISIBLE
                    player?.let {
                        it.isLargeScreen = false
                        it.updateCaptionMargin()
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    rootView.visibility = View.INVISIBLE
                    player?.let {
                        it.isLargeScreen = false
                        it.updateCaptionMargin()
                    }
                    onHideCallback?.invoke()
                }
            }).start()
        }
    }

    /**
     * Returns without change when the controller is disabled, when it is already fully shown, or
     * when the player is missing or showing captions.
     */
    fun showControls() {
        if (!controlsEnabled) {
            return
        } else if (rootView.visibility != View.VISIBLE || rootView.alpha < 1.0f) {
            player?.takeIf { !it.captionsVisible }?.let {
                rootView.animate().alpha(1.0f).setListener(object : NoOpAnimatorListener() {
                    override fun onAnimationStart(animation: Animator) {
                        onShowCallback?.invoke()
                        rootView.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        rootView.alpha = 1.0f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        rootView.alpha = 1.0f
                    }
                }).start()
                player?.let {
                    it.isLargeScreen = true
                    it.updateCaptionMargin()
                }
                // Live streams get no focus request; otherwise focus goes to whichever of play or
                // pause is visible.
                if (isLiveStream) {
                    return
                } else if (playButton?.visibility == View.VISIBLE) {
                    Logger.d("PlayButton requestFocus=${playButton?.requestFocus()}", *arrayOfNulls<Any>(0))
                } else if (pauseButton?.visibility == View.VISIBLE) {
                    Logger.d("PauseButton requestFocus=${pauseButton?.requestFocus()}", *arrayOfNulls<Any>(0))
                }
            }
        }
    }

    fun enableSeekBar(seekBar: SeekBar?) {
        seekBar?.isEnabled = true
    }

    fun hideExpandControls() {
        // Setting isCollapsed keeps the container hidden through later updateControls calls.
        isCollapsed = true
        collapseButton?.visibility = View.GONE
        expandButton?.visibility = View.GONE
        fullscreenContainer?.visibility = View.GONE
    }

    fun refreshControls() {
        if (controlsEnabled) {
            updateControls()
        }
    }

    fun scheduleHideControls() {
        cancelHideTimer()
        uiHandler.postDelayed(hideControlsRunnable, 4000L)
    }

    /**
     * Disabling applies only while the button is visible, enabling always applies. updateControls
     * then hides a disabled button.
     */
    fun setCastEnabled(enabled: Boolean) {
        castButton?.apply {
            if (visibility == View.VISIBLE || enabled) {
                isEnabled = enabled
            }
        }
    }

    fun updateDisplayPosition(position: Int) {
        val storedPosition = currentPositionView?.tag as? Int
        // A zero position while the label holds a non-zero value is handed to
        // HandlerUtil.postDelayed with 3000 ms and then resolved from the player's playhead, e.g.
        // tag 125000 and position 0.
        val shouldUsePlayer = position == 0 && storedPosition != null && storedPosition != 0
        if (shouldUsePlayer) {
            HandlerUtil.postDelayed(3000L) {
                updatePositionView(position, true)
            }
        } else {
            updatePositionView(position, false)
        }
    }

    /**
     * Disabling hides the controls at once with no animation; showControls and onPlayerStarted
     * then do nothing until it is enabled again.
     */
    fun setControllerEnabled(enabled: Boolean) {
        controlsEnabled = enabled
        if (enabled) {
            refreshControls()
        } else {
            rootView.alpha = 0.0f
            rootView.visibility = View.GONE
        }
    }

    fun setLive(live: Boolean) {
        // The drawable is swapped only on a change of live state, and only to the live style when
        // the entry is live and at the edge; liveSeekable is updated even without a seek bar.
        if (liveSeekable != live) {
            seekBar?.let { bar ->
                val liveentry = isLiveStream || player?.isLiveEpisode == true
                val drawable = if (liveentry && live) R.drawable.player_progress_list_live else R.drawable.player_progress_list
                if (drawable != progressDrawableRes) {
                    progressDrawableRes = drawable
                    bar.progressDrawable = ContextCompat.getDrawable(OnDemandApp.instance, drawable)
                }
            }
        }
        liveSeekable = live
    }

    fun setBackClickListener(onClickListener: View.OnClickListener?) {
        backButton?.setOnClickListener(onClickListener)
    }

    fun setTitles(title1: String?, title2: String?) {
        showTitleView?.text = title1
        // A second title equal to the first is blanked, e.g. both "News" leave the episode title
        // empty, which updateTitles then hides.
        episodeTitleView?.text = if (title2 != null && title2 == title1) "" else title2
        updateTitles()
    }

    /**
     * Shows the controls and arms the 4000 ms hide, unless disabled or captions are visible.
     */
    fun onPlayerStarted() {
        if (controlsEnabled) {
            player?.let {
                if (!it.captionsVisible) {
                    showControls()
                    scheduleHideControls()
                }
            }
        }
    }

    fun setupCast() {
        if (OnDemandApp.instance.castHelper.canConnect()) {
            try {
                // CastContext.getSharedInstance can throw when Google Play services are
                // unavailable; the catch reports that and hides the button.
                castButton?.routeSelector = CastContext.getSharedInstance(OnDemandApp.instance).mergedSelector
            } catch (exception: Exception) {
                OnDemandApp.instance.castHelper.playServicesUnavailable()
                castButton?.visibility = View.GONE
            }
        } else {
            castButton?.visibility = View.GONE
        }
    }

    fun updateTitles() {
        // Titles appear only in fullscreen without ads.
        val isFullScreen = player?.let { !it.adsEnabled && it.isFullScreenActive } ?: false
        showTitleView?.visibility = if (isFullScreen && !showTitleView?.text.isNullOrBlank()) View.VISIBLE else View.GONE
        val layoutParams = episodeTitleView?.layoutParams as ConstraintLayout.LayoutParams
        val titles = isFullScreen && !episodeTitleView?.text.isNullOrBlank()
        // A hidden episode title also gets zero height.
        layoutParams.height = if (titles) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        episodeTitleView?.layoutParams = layoutParams
        episodeTitleView?.visibility = if (titles) View.VISIBLE else View.GONE
    }

    fun updatePositionView(position: Int, shouldUsePlayer: Boolean) {
        // The deferred path reads the live playhead unless a drag is under way, falling back to
        // the passed position.
        val positionToUse = if (shouldUsePlayer && !isSeeking) player?.playheadPosition ?: position else position
        val storedPosition = currentPositionView?.tag as? Int
        // Writes only a changed value that does not exceed the tagged video length; with no length
        // tag nothing is written, e.g. length 3000000 and position 3100000 are skipped.
        if ((storedPosition == null || storedPosition != positionToUse) && videoLengthView?.tag?.let { it as? Int }?.let { it >= positionToUse } ?: false) {
            if (player?.adsEnabled == true) {
                hideProgressViews()
            } else {
                currentPositionView?.text = TimeFormatter.format(positionToUse)
                currentPositionView?.tag = positionToUse
            }
        }
    }

    /**
     * Empty callbacks so the anonymous listeners above override only the events they need.
     */
    open class NoOpAnimatorListener : Animator.AnimatorListener {

        override fun onAnimationCancel(animator: Animator) {}

        override fun onAnimationEnd(animator: Animator) {}

        override fun onAnimationRepeat(animator: Animator) {}

        override fun onAnimationStart(animator: Animator) {}
    }
}

/*
 * Drives an Android TV playback control overlay on top of a BrightcoveVideoPlayer. It fades the
 * controls layer in and out, turns remote key presses into play, pause, scrubbing, focus moves,
 * go-to-live and opening the related-videos belt, and keeps the buttons, seek bar, time labels and
 * preview thumbnails in step with the player. Key presses enter through onKeyEvent, which
 * dispatches to play, pause, startManualScrubbing, startAutoScrubbing or the focus helpers and
 * then re-arms the auto-hide timer. Scrubbing moves the shared scrubPosition target with
 * stepForward and stepBackward, and play() later seeks to that target. Timed work runs as
 * cancellable jobs on a Default-dispatcher scope that switch to Main to touch views. release()
 * must be the last call, because it cancels both scopes, drops the host, view and player, and
 * turns controlsEnabled off so later key events are ignored.
 */
package nz.co.obretor.ondemand.player

import android.annotation.SuppressLint
import android.graphics.Outline
import android.view.KeyEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.leanback.widget.VerticalGridView
import app.tv.belt.ContentBeltModuleView
import com.welveza.core4.extensions.isNotNullOrBlank
import com.welveza.core4.extensions.isNotNullOrEmpty
import com.welveza.core4.extensions.setTextAppearanceCompat
import com.welveza.core4.extensions.setWidth
import com.welveza.core4.extensions.show
import com.welveza.core4.extensions.toPx
import com.welveza.core4.util.postDelayed
import com.brightcove.player.mediacontroller.BrightcoveSeekBar
import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.common.util.FormatUtils
import com.welveza.core4.animation.SimpleAnimatorListener
import nz.co.obretor.ondemand.common.util.ViewUtils
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.tv.R
import ads.AdBreakRange
import ads.ControlsFocusListener
import ads.VideoPlayerHost
import app.toggles.FeatureToggles
import app.toggles.FeatureToggles.ToggleDefinition.Companion.lookupProperty

/**
 * These file-private wrappers expose player getters as properties so that conditions read as
 * property checks; each one only forwards to the matching player method.
 */
private val BrightcoveVideoPlayer.isPlaying get() = isPlaying()
private val BrightcoveVideoPlayer.isAd get() = isPlayingAd()
private val BrightcoveVideoPlayer.currentRelativePosition get() = getCurrentRelativePosition()
private val BrightcoveVideoPlayer.maxSeekPosition get() = getMaxSeekPosition()
private val BrightcoveVideoPlayer.isCaptionsActive get() = isCaptionsActive()
private fun BrightcoveVideoPlayer.setHasControlsDisplayed(shown: Boolean) {
    hasControlsDisplayed = shown
}

/**
 * host is held only weakly. hideDuration switches on the live-style behaviour: the length label is
 * hidden, the live indicator and go-to-live button become active, and a play() aimed close to the
 * end jumps to live. When hideDuration is false and liveOnlyMode is off, updateLiveIndicator hides
 * all live UI.
 */
class VideoPlayerControlsHolderTV(host: VideoPlayerHost, var hideDuration: Boolean) {

    /**
     * defaultScope runs on Dispatchers.Default and mainThreadScope on Dispatchers.Main. Delays run in
     * defaultScope, and view changes switch to Main.
     */
    val defaultScope = CoroutineScope(Dispatchers.Default)
    val mainThreadScope = CoroutineScope(Dispatchers.Main)

    /**
     * Before a new job of each kind is launched, the previous one is cancelled. At most one
     * auto-scrub loop, one deferred resume, one auto-hide and one pause-ad reload is therefore
     * pending at a time.
     */
    var autoScrubbingJob: Job? = null
    var applyManualScrubbingJob: Job? = null
    var hideControlsJob: Job? = null
    var reloadAdJob: Job? = null

    /**
     * A cleared reference turns trackEvent and the back-button callback into no-ops, because both
     * reach the host through get(). release() clears it explicitly.
     */
    val hostRef = WeakReference(host)

    /**
     * The view and player are read once, at construction. Every findViewById field below captures
     * its view at that moment, so setting controlsView to null in release() does not null those
     * fields.
     */
    var controlsView: View? = hostRef.get()?.getRootView()
    var player: BrightcoveVideoPlayer? = hostRef.get()?.getPlayer()

    val playButton = controlsView?.findViewById<View>(R.id.playerController_playButton)
    val pauseButton = controlsView?.findViewById<View>(R.id.playerController_pauseButton)
    val closedCaptionsButton = controlsView?.findViewById<View>(R.id.playerController_closedCaptionsButton)
    val backButton = controlsView?.findViewById<View>(R.id.playerController_backButton)
    val closeAdButton = controlsView?.findViewById<View>(R.id.playerController_closeAdButton)
    val goToLiveButton = controlsView?.findViewById<View>(R.id.playerController_goToLiveButton)
    val seekBar = controlsView?.findViewById<BrightcoveSeekBar>(R.id.playerController_seekBar)
    val scrubLabelSpacer = controlsView?.findViewById<View>(R.id.playerController_scrubLabelSpacer)
    val scrubForwardGroup = controlsView?.findViewById<Group>(R.id.playerController_scrubForwardGroup)
    val scrubRewindGroup = controlsView?.findViewById<Group>(R.id.playerController_scrubRewindGroup)
    val scrubSpeedForward = controlsView?.findViewById<TextView>(R.id.playerController_scrubSpeedForward)
    val scrubSpeedRewind = controlsView?.findViewById<TextView>(R.id.playerController_scrubSpeedRewind)
    val scrubPositionView = controlsView?.findViewById<TextView>(R.id.playerController_scrubPosition)
    val thumbnailGroup = controlsView?.findViewById<Group>(R.id.playerController_thumbnailGroup)
    val thumbnail = controlsView?.findViewById<AppCompatImageView>(R.id.playerController_thumbnail)
    val thumbnailBefore1 = controlsView?.findViewById<AppCompatImageView>(R.id.playerController_thumbnailBefore1)
    val thumbnailBefore2 = controlsView?.findViewById<AppCompatImageView>(R.id.playerController_thumbnailBefore2)
    val thumbnailAfter1 = controlsView?.findViewById<AppCompatImageView>(R.id.playerController_thumbnailAfter1)
    val thumbnailAfter2 = controlsView?.findViewById<AppCompatImageView>(R.id.playerController_thumbnailAfter2)
    val thumbnailSpeed = controlsView?.findViewById<TextView>(R.id.playerController_thumbnailSpeed)
    val thumbnailFastForwardIcon = controlsView?.findViewById<View>(R.id.playerController_thumbnailFastForwardIcon)
    val thumbnailRewindIcon = controlsView?.findViewById<View>(R.id.playerController_thumbnailRewindIcon)
    /**
     * Read once per instance. It selects between two scrub UIs throughout the class: the thumbnail
     * strip with remaining-time labels, or the plain scrub position label with a seek-bar thumb
     * and a deferred resume.
     */
    val thumbnailScrubbingEnabled = FeatureToggles.ThumbnailScrubbingAtv.isEnabled()
    val liveIndicator = controlsView?.findViewById<View>(R.id.playerController_liveIndicator)
    val showTitle = controlsView?.findViewById<TextView>(R.id.playerController_showTitle)
    val episodeTitleOrWarning = controlsView?.findViewById<TextView>(R.id.playerController_episodeTitleOrWarning)
    val warningIndicator = controlsView?.findViewById<View>(R.id.playerController_warningIndicator)
    val rating = controlsView?.findViewById<TextView>(R.id.playerController_rating)
    val gradientsGroup = controlsView?.findViewById<Group>(R.id.playerController_gradientsGroup)
    val titlesGroup = controlsView?.findViewById<Group>(R.id.playerController_titlesGroup)
    val currentPositionView = controlsView?.findViewById<TextView>(R.id.playerController_currentPositionView)
    val videoLengthView = controlsView?.findViewById<TextView>(R.id.playerController_videoLengthView)
    val backButtonLabel = controlsView?.findViewById<TextView>(R.id.playerController_backButtonLabel)
    val closedCaptionsButtonLabel = controlsView?.findViewById<TextView>(R.id.playerController_closedCaptionsButtonLabel)

    /**
     * This is the control the key handlers treat as focused, compared by identity with the button
     * fields. A null value means "pick again", which restoreFocus resolves. hideControls clears
     * it, and showing hidden controls from a centre press also clears it.
     */
    var currentFocus: View? = null
    var isHidingControls = false
    var pausedByUser = false
    var hasWarning = false
    var isAtLiveEdge = false
    var controlsEnabled = true
    var captionsToggled = false
    /**
     * This is the last playback position stored by updateCurrentPosition with store = true. It is
     * the fallback start point for stepping and restoring, and hideControls clears it.
     */
    var playerPosition: Int? = null
    /**
     * This is the pending scrub target that the step methods move and play() seeks to. It is only
     * written through updateScrubPosition's range check or set directly in play, initScrubbing and
     * hideControls.
     */
    var scrubPosition: Int? = null
    var duration: Int? = null
    var minSeekPosition = 0
    /**
     * This is the seekable span, maxSeekPosition minus minSeekPosition. updateControls writes it
     * only when the span exceeds the current position. stepForward does nothing while it is null,
     * and loadThumbnails treats null or 0 as having no end.
     */
    var seekRange: Int? = null
    var liveOnlyMode = false
    /**
     * This is the play state last applied to the buttons. updateControls skips the button refresh
     * while it is unchanged and a button is still shown.
     */
    var lastPlayingState: Boolean? = null
    /**
     * When true, play() is run once scrubbing finishes. It becomes true when scrubbing starts
     * during playback, or from the pause button, and only play() sets it false again.
     */
    var resumeAfterScrub = false
    var isAutoScrubbing = false
    /**
     * This is one scrub step in player position units. Manual steps multiply it by
     * scrubAcceleration, and auto steps multiply it by autoScrubSpeed.
     */
    val scrubStep = 10000
    /**
     * Cycles 2, 4, 8, 16 and then back to 2 on repeated presses in the same direction. Every stop
     * or conversion of auto scrubbing resets it to 2.
     */
    var autoScrubSpeed = 2
    var scrubbingForward = false
    var isManualScrubbing = false
    var pauseAdScheduled = false
    var closeAdVisible = false
    /**
     * lastScrubClick and scrubHoldStart measure whether an arrow is being held. Presses less than
     * 150 ms apart count as one hold, and the hold length drives scrubAcceleration.
     */
    var lastScrubClick: Date? = null
    var scrubHoldStart: Date? = null
    var scrubAcceleration = 1
    /**
     * Guarded by scrubTrackingLock, so that exactly one VIDEO_MANUAL_SCRUB_STARTED is paired with
     * one VIDEO_MANUAL_SCRUB_ENDED per scrub session, even when the start and end paths run on
     * different threads.
     */
    var manualScrubTracked = false
    /**
     * Only the first auto-hide of this instance that is not during an ad waits the longer 7000 ms.
     * scheduleHideControls clears this flag on that path.
     */
    var firstHide = true
    val scrubTrackingLock = Object()
    val beltPreviewSpacing = controlsView?.findViewById<View>(R.id.playerController_beltPreviewSpacing)
    val relatedVideos = controlsView?.findViewById<VerticalGridView>(R.id.playerController_relatedVideos)
    /**
     * These are created on first access by their provider objects. release() iterates
     * videoBeltAdapter, so the adapter is created there if nothing touched it before.
     */
    val videoBeltAdapter: CompositeRecyclerAdapter by lazy(VideoBeltAdapterProvider)
    val videoBeltPreviewTransition: Float by lazy(VideoBeltPreviewTransitionProvider)
    val videoBeltSlideOutsideScreenTransition: Float by lazy(VideoBeltSlideOutsideScreenTransitionProvider)

    /**
     * Writes go only through setAdBreakActive, which also refreshes the controls. Most checks
     * treat this flag the same as the player reporting an ad.
     */
    var adBreakActive = false
        private set
    /**
     * Set by any key press except next and previous, and cleared by hideControls. It lets
     * restoreFocus move focus even while an ad plays.
     */
    var userInteracted = false
    var adReloadCallback: AdReloadCallback? = null
    /**
     * These are ad break ranges. When play() applies a thumbnail scrub whose target lies inside
     * one of them, the target is pushed to that break's end.
     */
    var adBreaks: ArrayList<AdBreakRange>? = null
    var videoBeltExpanded = false
    var hasVideoBelt = false
    var videoBeltHidden = false

    /**
     * Initialisation wires focus listeners onto every control, hides the length label in
     * live-style mode, and matches the play and pause buttons to the current player state. It also
     * tells the player that the controls are displayed and gives each thumbnail rounded corners.
     * Property initialisers placed after this block, such as scrubLabelOffset and debounceTimes,
     * have not run yet at this point, so this block must not use them.
     */
    init {
        backButton?.onFocusChangeListener = ControlsFocusListener(this, 0)
        closedCaptionsButton?.onFocusChangeListener = ControlsFocusListener(this, 1)
        for (view in arrayOf(playButton, pauseButton, closeAdButton, goToLiveButton)) {
            view?.onFocusChangeListener = ControlsFocusListener(this, 2)
        }
        seekBar?.onFocusChangeListener = ControlsFocusListener(this, 3)

        if (hideDuration) {
            videoLengthView?.visibility = View.GONE
        }

        updatePlayPauseButtons(player?.isPlaying == true)
        player?.setHasControlsDisplayed(true)

        if (thumbnailScrubbingEnabled) {
            // In thumbnail mode the seek-bar thumb is removed and the thumbnail strip marks the
            // position. setScrubPosition reads the thumb only in the other mode, so the null thumb
            // is never measured.
            seekBar?.thumb = null
        }

        thumbnailBefore2?.let { applyRoundedCorners(it) }
        thumbnailBefore1?.let { applyRoundedCorners(it) }
        thumbnail?.let { applyRoundedCorners(it) }
        thumbnailAfter1?.let { applyRoundedCorners(it) }
        thumbnailAfter2?.let { applyRoundedCorners(it) }
    }

    /**
     * This is a 180 dp offset converted to pixels. setScrubPosition adds it to the thumb's centre
     * to size the spacer in front of the scrub label.
     */
    val scrubLabelOffset = 180.toPx(OnDemandApp.shared)
    /**
     * Maps a debounce key to the last accepted time in epoch milliseconds. A value of 0 or a
     * missing entry means the next check passes. isDebounced reads and writes it, and the
     * scrubbing methods reset some keys to 0.
     */
    val debounceTimes = HashMap<String, Long>()

    /**
     * Only runs in thumbnail mode. The step is the auto speed or the manual acceleration
     * multiplied by scrubStep. Neighbour thumbnails sit at plus and minus one step and two steps,
     * and their alpha fades the ones that would fall outside the stream. For example, position
     * 5000 with auto speed 2 gives a step of 20000. The neighbours are then 25000, 45000, -15000
     * and -35000, so before2 gets alpha 0 because it is below zero.
     */
    fun loadThumbnails(position: Int, fetch: Boolean = true, forward: Boolean = scrubbingForward) {
        if (thumbnailScrubbingEnabled) {
            val step = if (isAutoScrubbing) autoScrubSpeed * scrubStep else scrubAcceleration * scrubStep
            if (fetch) {
                player?.fetchForFastSeeking(position.toLong(), forward, step.toLong(), 2)
            }
            // The centre thumbnail loads at high priority. Its callback reveals the thumbnail
            // group only when fetch is true, so showControls, which passes fetch = false, warms
            // the images without showing the strip.
            player?.loadThumbnailImage(position.toLong(), thumbnail, false, Picasso.Priority.HIGH, {
                if (fetch) {
                    thumbnailGroup?.visibility = View.VISIBLE
                }
            })

            // A null or 0 seekRange maps to Long.MAX_VALUE, so the end-of-stream branch below can
            // never be taken and the forward neighbours stay visible.
            val end = if ((seekRange ?: 0) == 0) Long.MAX_VALUE else seekRange!!.toLong()
            val current = position.toLong()
            val singleStep = step.toLong()
            val after1Position = current + singleStep
            val doubleStep = (step * 2).toLong()
            val after2Position = current + doubleStep
            val before1Position = current - singleStep
            val before2Position = current - doubleStep

            // neighbouring thumbnails fade out towards the ends of the stream
            if (position <= 0) {
                thumbnailBefore1?.alpha = 0f
                thumbnailBefore2?.alpha = 0f
                thumbnailAfter1?.alpha = 1f
                thumbnailAfter2?.alpha = 0.65f
            } else if (current >= end) {
                thumbnailAfter1?.alpha = 0f
                thumbnailAfter2?.alpha = 0f
                thumbnailBefore1?.alpha = 1f
                thumbnailBefore2?.alpha = 0.65f
            } else {
                // This is the middle of the stream. The near neighbours are always fully opaque,
                // and the outer ones appear at 0.65 only if they stay inside 0..end. For example,
                // with end 600000, current 590000 and step 20000, after2 is 630000, which is
                // greater than end, so it is hidden.
                thumbnailBefore2?.alpha = if (before2Position < 0L) 0f else 0.65f
                thumbnailAfter2?.alpha = if (after2Position <= end) 0.65f else 0f
                thumbnailBefore1?.alpha = 1f
                thumbnailAfter1?.alpha = 1f
            }

            // Neighbours are requested even for positions below zero or past the end. In those
            // cases the alpha set above is what keeps them invisible.
            player?.loadThumbnailImage(after1Position, thumbnailAfter1, priority = Picasso.Priority.NORMAL)
            player?.loadThumbnailImage(before1Position, thumbnailBefore1, priority = Picasso.Priority.NORMAL)
            player?.loadThumbnailImage(after2Position, thumbnailAfter2, priority = Picasso.Priority.LOW)
            player?.loadThumbnailImage(before2Position, thumbnailBefore2, priority = Picasso.Priority.LOW)

            // The captions margin depends on whether the thumbnail group is visible. The group may
            // only become visible in the image callback above, so the margin is recomputed 150 ms
            // later.
            postDelayed(150L) {
                updateClosedCaptionsMargin()
            }
        }
    }

    /**
     * Focuses whichever of play or pause is visible, preferring play. If neither is visible, focus
     * goes back to currentFocus.
     */
    fun focusPlayPause() {
        if (playButton != null && playButton.visibility == View.VISIBLE) {
            playButton.requestFocus()
        } else if (pauseButton != null && pauseButton.visibility == View.VISIBLE) {
            pauseButton.requestFocus()
        } else {
            currentFocus?.requestFocus()
        }
    }

    /**
     * Applies only in plain scrub mode. Each call restarts a 1450 ms timer, and any key press
     * cancels it in onKeyEvent, so a pause while stepping keeps deferring the resume. When the
     * timer fires with resumeAfterScrub set, play() runs. With the seek bar still as currentFocus,
     * play() seeks to scrubPosition.
     */
    fun scheduleApplyManualScrubbing() {
        if (!thumbnailScrubbingEnabled) {
            applyManualScrubbingJob?.cancel()
            applyManualScrubbingJob = defaultScope.launch {
                delay(1450L)
                if (isActive) {
                    withContext(Dispatchers.Main) {
                        if (resumeAfterScrub) {
                            play()
                        }
                    }
                }
            }
        }
    }

    /**
     * The outline is computed from the view's size each time it is requested, so the rounded
     * corners follow later size changes. A null view yields a zero-sized outline with radius 0.
     */
    fun applyRoundedCorners(view: AppCompatImageView) {
        view.clipToOutline = true
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                if (outline != null) {
                    val width = view?.width ?: 0
                    val height = view?.height ?: 0
                    val radius = view?.resources?.getDimension(R.dimen.seek_thumbnail_border_radius) ?: 0f
                    outline.setRoundRect(0, 0, width, height, radius)
                }
            }
        }
    }

    /**
     * On-demand streams, where neither hideDuration nor liveOnlyMode is set, get no live UI and
     * the normal progress drawable. During an ad the indicator and button are hidden and
     * isAtLiveEdge is left untouched. Otherwise the edge state is stored and the drawable switches
     * to the live variant at the edge. The go-to-live button appears only when the stream is
     * behind the edge, no pause ad is scheduled, the close-ad button is gone and the controls are
     * not hiding.
     */
    fun updateLiveIndicator(atLiveEdge: Boolean) {
        var progressDrawable = R.drawable.tv_ondemand_progress_new
        if (!hideDuration && !liveOnlyMode) {
            liveIndicator?.show(false)
            goToLiveButton?.show(false)
            seekBar?.progressDrawable = ContextCompat.getDrawable(OnDemandApp.shared, R.drawable.tv_ondemand_progress_new)
            return
        }
        if (player?.isAd == true || adBreakActive) {
            liveIndicator?.show(false)
            goToLiveButton?.show(false)
        } else {
            isAtLiveEdge = atLiveEdge
            liveIndicator?.show(atLiveEdge)
            val showGoToLive = if (!atLiveEdge && !pauseAdScheduled) {
                (closeAdButton == null || closeAdButton.visibility == View.GONE) && !isHidingControls
            } else {
                false
            }
            goToLiveButton?.show(showGoToLive)
            if (atLiveEdge) {
                progressDrawable = R.drawable.tv_ondemand_progress_new_live
            }
            seekBar?.progressDrawable = ContextCompat.getDrawable(OnDemandApp.shared, progressDrawable)
        }
    }

    /**
     * Asks the callback for a pause ad immediately. When the toggle is on, it asks again after the
     * configured number of seconds. pauseAdScheduled then keeps go-to-live hidden until play()
     * clears it.
     */
    fun scheduleReloadAdOnPause() {
        adReloadCallback?.onAdReload()
        val toggle = FeatureToggles.DoubleAdOnPauseAtv
        if (toggle.isEnabled()) {
            // A missing or non-numeric property value falls back to 20 seconds. For example, "abc"
            // gives 20 and "15" gives a second request after 15000 ms.
            val seconds = toggle.lookupProperty("navText", "20").toIntOrNull() ?: 20
            reloadAdJob?.cancel()
            reloadAdJob = defaultScope.launch {
                delay(seconds * 1000L)
                withContext(Dispatchers.Main) {
                    adReloadCallback?.onAdReload()
                }
            }
        }
        pauseAdScheduled = true
    }

    fun refresh() {
        if (controlsEnabled) {
            updateControls()
        }
    }

    /**
     * Does nothing unless a centre press on the captions button set captionsToggled. Clearing the
     * flag lets auto-hide work again. Visible controls then hide at once while playing, or get a
     * hide timer while paused.
     */
    fun onClosedCaptionsToggled() {
        if (captionsToggled) {
            captionsToggled = false
            if (areControlsVisible()) {
                if (player?.isPlaying == true) {
                    hideControls(false)
                } else {
                    scheduleHideControls()
                }
            }
        }
    }

    /**
     * Shows hidden controls with auto-hide. In live-only mode outside ads it stops after that,
     * because live-only content is never paused here and pausedByUser stays false. A playing
     * stream is tracked and paused. A pause ad is scheduled unless an ad is playing or the belt is
     * expanded, and focus moves to the play button. If nothing is playing but auto scrubbing is
     * running, the press turns the auto run into manual stepping instead.
     */
    fun pause() {
        pausedByUser = !liveOnlyMode
        val view = controlsView
        if (view != null && view.visibility != View.VISIBLE) {
            showControls(true)
        }
        val isAd = player?.isAd == true || adBreakActive
        if (liveOnlyMode && !isAd) {
            return
        }
        if (player?.isPlaying == true) {
            player?.trackPause()
            player?.pause()
            if (!isAd && !videoBeltExpanded) {
                scheduleReloadAdOnPause()
            }
            if (hideDuration) {
                updateLiveIndicator(false)
            }
            updatePlayPauseButtons(false)
            if (!videoBeltExpanded) {
                playButton?.requestFocus()
            }
        } else if (isAutoScrubbing) {
            convertAutoScrubbingToManual()
        }
    }

    /**
     * Clears the user-pause and scrub flags. In live-only mode outside ads it collapses the belt
     * and jumps to live. An expanded belt is collapsed without seeking. With the seek bar focused
     * and a target that differs from the stored position, the target is adjusted and then sought
     * to. Finally the player starts and the controls hide.
     */
    fun play() {
        resumeAfterScrub = false
        pausedByUser = false
        isManualScrubbing = false
        if (pauseAdScheduled) {
            pauseAdScheduled = false
        }
        val beltExpanded = videoBeltExpanded
        val isAd = player?.isAd == true || adBreakActive
        if (liveOnlyMode && !isAd) {
            if (beltExpanded) {
                collapseVideoBelt()
            }
            goToLive()
            return
        }
        if (beltExpanded) {
            collapseVideoBelt()
        } else {
            // Auto scrubbing is reset and play() runs again with the seek bar as focus. The second
            // pass then takes the seek branch below and applies the auto scrub target.
            if (isAutoScrubbing) {
                currentFocus = seekBar
                applyManualScrubbingJob?.cancel()
                autoScrubbingJob?.cancel()
                hideScrubSpeedViews()
                isAutoScrubbing = false
                isManualScrubbing = false
                autoScrubSpeed = 2
                play()
                return
            }
            // A seek happens only when the seek bar holds focus and the target differs from
            // playerPosition. Otherwise play() just resumes from where the player is.
            if (currentFocus == seekBar) {
                val scrubPos = scrubPosition
                if (scrubPos != null && scrubPos != playerPosition) {
                    applyManualScrubbingJob?.cancel()
                    val pendingPosition = scrubPosition
                    if (pendingPosition != null && pendingPosition != playerPosition && thumbnailScrubbingEnabled) {
                        // a position inside an ad break is moved to the end of that break
                        var movedPastAdBreak = false
                        scrubPosition?.let { position ->
                            if (adBreaks.isNotNullOrEmpty()) {
                                // For example, with a break from 60000 to 90000 and a target of
                                // 75000, the target becomes 90000, the scrub display updates, and
                                // adBreakActive is cleared. The first matching break wins, and
                                // both ends count as inside.
                                val breakEnd = adBreaks?.firstOrNull { it.start <= position && it.end >= position }?.end
                                if (breakEnd != null) {
                                    scrubPosition = breakEnd
                                    updateScrubPosition(breakEnd)
                                    setAdBreakActive(false)
                                    movedPastAdBreak = true
                                }
                            }
                        }
                        if (!movedPastAdBreak) {
                            scrubPosition?.let { position ->
                                player?.let {
                                    // When the target is not inside a break, it is replaced by the
                                    // player's roundBeforeThumbnailPosition value whenever that
                                    // differs. updateScrubPosition ignores values outside the seek
                                    // range.
                                    val rounded = it.roundBeforeThumbnailPosition(position.toLong()).toInt()
                                    if (position != rounded) {
                                        updateScrubPosition(rounded)
                                    }
                                }
                            }
                        }
                    }
                    scrubPosition?.let { target ->
                        var position = target
                        if (hideDuration) {
                            // In live-style mode, a target within 10000 of the maximum seek
                            // position jumps to live. For example, with a maximum of 3600000, any
                            // target above 3590000 does so. The return leaves play() entirely,
                            // because goToLive starts playback and hides the controls itself.
                            val maxSeekPosition = (player?.maxSeekPosition ?: Int.MAX_VALUE) - 10000
                            if (position > maxSeekPosition) {
                                goToLive()
                                return
                            }
                        }
                        if (!hideDuration) {
                            // For on-demand streams, a target exactly at the end is moved back by
                            // 15000. For example, with seekRange 1200000 the seek goes to 1185000.
                            if (position == seekRange) {
                                position -= 15000
                            }
                        }
                        if (position < 0) {
                            player?.seekTo(0)
                        } else {
                            player?.seekTo(position)
                        }
                    }
                }
            }
        }
        // isHidingControls is set before start() so that the timer and focus logic treat the
        // controls as leaving while playback resumes. hideControls then begins the fade.
        trackManualScrubEnded()
        isHidingControls = true
        player?.start()
        hideControls(false)
    }

    /**
     * The initial fetch runs at most once per 1000 ms, however many scrubbing paths ask for it.
     */
    fun cacheInitialThumbnails() {
        if (thumbnailScrubbingEnabled && !isDebounced(1000, "initialCaching")) {
            player?.fetchInitial(scrubStep)
        }
    }

    /**
     * Puts the scrub display back on the stored playback position, or on the player's current
     * position when nothing is stored, after a scrub is abandoned. When no scrub target exists,
     * nothing is changed.
     */
    fun restorePlayerPosition() {
        val position = playerPosition ?: player?.currentRelativePosition ?: return
        val scrubPos = scrubPosition
        if (scrubPos != null && position != scrubPos) {
            setScrubPosition(position)
        }
    }

    /**
     * The delay is 3000 ms during an ad, 7000 ms for the first hide, 12000 ms with the belt
     * expanded and 6000 ms otherwise. The delay is chosen when the job starts, so a belt expanded
     * later does not lengthen a timer that is already running.
     */
    fun scheduleHideControls() {
        hideControlsJob?.cancel()
        hideControlsJob = defaultScope.launch {
            val delayMs = if (player?.isAd == true) {
                3000L
            } else if (firstHide) {
                firstHide = false
                7000L
            } else {
                if (videoBeltExpanded) 12000L else 6000L
            }
            delay(delayMs)
            // Checked again after the delay. Any scrubbing, a pending captions toggle or a hide in
            // progress keeps the controls up. The hide itself runs on Main as a child of this job,
            // so a key that cancels the job also stops a hide already handed to Main.
            if (isActive && !isAutoScrubbing && !isHidingControls && !captionsToggled && !isManualScrubbing) {
                launch(Dispatchers.Main) {
                    hideControls(false)
                }
            }
        }
    }

    /**
     * Switches permanently to live-only mode. The live indicator is shown, and every seek, time,
     * scrub and play or pause view is hidden. The captions margin is then recomputed for the
     * smaller control set.
     */
    fun setLiveOnly() {
        isAtLiveEdge = true
        liveOnlyMode = true
        liveIndicator?.show(true)
        ViewUtils.setViewsVisible(
            false,
            seekBar,
            currentPositionView,
            videoLengthView,
            scrubForwardGroup,
            goToLiveButton,
            scrubRewindGroup,
            playButton,
            pauseButton,
            thumbnailGroup,
            thumbnailFastForwardIcon,
            thumbnailRewindIcon,
            thumbnailSpeed
        )
        updateClosedCaptionsMargin()
    }

    /**
     * Thumbnail mode shows the speed with a single direction icon and hides both plain speed
     * groups. Plain mode shows only the group for the current direction, with its speed text.
     */
    @SuppressLint("SetTextI18n")
    fun updateScrubSpeedLabels() {
        if (thumbnailScrubbingEnabled) {
            thumbnailSpeed?.text = "${autoScrubSpeed}x"
            thumbnailFastForwardIcon?.visibility = if (scrubbingForward) View.VISIBLE else View.GONE
            thumbnailRewindIcon?.visibility = if (!scrubbingForward) View.VISIBLE else View.GONE
            thumbnailSpeed?.visibility = View.VISIBLE
            scrubRewindGroup?.visibility = View.GONE
            scrubForwardGroup?.visibility = View.GONE
        } else if (scrubbingForward) {
            scrubSpeedForward?.text = "${autoScrubSpeed}x"
            scrubRewindGroup?.visibility = View.GONE
            scrubForwardGroup?.visibility = View.VISIBLE
        } else {
            scrubSpeedRewind?.text = "${autoScrubSpeed}x"
            scrubRewindGroup?.visibility = View.VISIBLE
            scrubForwardGroup?.visibility = View.GONE
        }
    }

    /**
     * A warning shorter than 10 characters, or a null one, counts as no warning. For example, a
     * two-character warning leaves the episode title in place. An episode title equal to the show
     * title is blanked. A warning of 10 or more characters replaces the episode line and restyles
     * it. The rating is shown only when it is not blank.
     */
    fun setTitles(title: String?, episodeTitle: String?, ratingText: String?, warning: String?) {
        showTitle?.text = title
        if ((warning ?: "").length < 10) {
            hasWarning = false
            episodeTitleOrWarning?.text = if (title == episodeTitle) "" else episodeTitle
            warningIndicator?.visibility = View.GONE
            episodeTitleOrWarning?.setTextAppearanceCompat(R.style.TextAppearance_TvControlsEpisode)
        } else {
            hasWarning = true
            episodeTitleOrWarning?.text = warning
            warningIndicator?.visibility = View.VISIBLE
            episodeTitleOrWarning?.setTextAppearanceCompat(R.style.TextAppearance_TvControlsWarning)
        }
        rating?.text = ratingText
        rating?.visibility = if (ratingText.isNotNullOrBlank()) View.VISIBLE else View.GONE
    }

    /**
     * In thumbnail mode the label shows the remaining time, length minus position. For example,
     * 600000 minus 150000 shows 450000 formatted, and a position past the length leaves the label
     * as it was. Plain mode shows the full length. The tag caches the last shown value so
     * unchanged values are not reformatted. In live-style mode, or with a negative length, the
     * label is emptied and the tag is set to 0.
     */
    fun updateVideoLength(length: Int, position: Int) {
        val lengthView = videoLengthView
        if (!hideDuration && length >= 0) {
            duration = length
            if (thumbnailScrubbingEnabled) {
                if (length >= position && lengthView != null) {
                    val remaining = length - position
                    if (lengthView.tag as? Int != remaining) {
                        lengthView.tag = remaining
                        lengthView.text = FormatUtils.formatVideoDuration(remaining)
                    }
                }
            } else if (lengthView != null) {
                if (lengthView.tag as? Int != length) {
                    lengthView.tag = length
                    lengthView.text = FormatUtils.formatVideoDuration(length)
                }
            }
            return
        }
        lengthView?.tag = 0
        lengthView?.text = ""
    }

    /**
     * Positions outside minSeekPosition..seekRange are ignored completely. A null seekRange means
     * no upper limit. The tag cache skips reformatting when the value is unchanged. Only calls
     * with store = true update playerPosition.
     */
    fun updateCurrentPosition(position: Int, store: Boolean) {
        if (position >= minSeekPosition && position <= (seekRange ?: Int.MAX_VALUE)) {
            val positionView = currentPositionView
            if (positionView != null) {
                if (positionView.tag as? Int != position) {
                    positionView.tag = position
                    positionView.text = FormatUtils.formatVideoDuration(position)
                }
            }
            if (store) {
                playerPosition = position
            }
        }
    }

    /**
     * Only acts on controls that are fully visible and not hiding. Focus falls back in this order:
     * currentFocus if it is visible, then play, pause, and back.
     */
    fun restoreFocus() {
        if (!isHidingControls && areControlsVisible()) {
            val currentPlayer = player
            // Kotlin binds && tighter than ||, so this reads as (a non-ad player) or (the user has
            // pressed a key). The latter also allows focus moves during ads.
            if (currentPlayer != null && !currentPlayer.isAd || userInteracted) {
                val focus = currentFocus
                if (focus != null && focus.visibility == View.VISIBLE) {
                    currentFocus?.requestFocus()
                } else if (playButton != null && playButton.visibility == View.VISIBLE) {
                    playButton.requestFocus()
                } else if (pauseButton != null && pauseButton.visibility == View.VISIBLE) {
                    pauseButton.requestFocus()
                } else if (backButton != null && backButton.visibility == View.VISIBLE) {
                    backButton.requestFocus()
                }
            }
        }
    }

    /**
     * Out-of-range targets are dropped and leave scrubPosition unchanged. In thumbnail mode the
     * target is shown through the position and remaining-time labels. Plain mode uses the separate
     * scrub label with the same tag cache.
     */
    fun updateScrubPosition(position: Int) {
        if (position < minSeekPosition || position > (seekRange ?: Int.MAX_VALUE)) {
            return
        }
        if (thumbnailScrubbingEnabled) {
            updateCurrentPosition(position, false)
            val length = duration ?: 0
            if (length > 0) {
                updateVideoLength(length, position)
            }
        } else {
            val positionView = scrubPositionView
            if (positionView != null) {
                if (positionView.tag as? Int != position) {
                    positionView.tag = position
                    positionView.text = FormatUtils.formatVideoDuration(position)
                }
            }
        }
        scrubPosition = position
    }

    /**
     * Negative positions are clamped to 0. Any exception from the seek bar is swallowed, and debug
     * builds log it.
     */
    fun updateProgress(position: Int) {
        try {
            seekBar?.progress = if (position < 0) 0 else position
        } catch (e: Exception) {
            if (BuildConfig.DEBUG) {
                val tag = determineLogTag()
                val message = "VideoPlayerControllerTv: VideoPlayerControllerTv: invalid player position: $position"
                loggerCache.onNext("\ne::$tag - $message")
                determineLogTag()
            }
        }
    }

    fun setAdBreakActive(active: Boolean) {
        adBreakActive = active
        updateControls()
    }

    /**
     * Keeps already-visible controls up by cancelling the hide timer, or shows them without
     * auto-hide. Titles and rating are then hidden, the close-ad button is shown, and the belt is
     * slid out of the screen.
     */
    fun showCloseAdButton() {
        if (areControlsVisible()) {
            hideControlsJob?.cancel()
        } else {
            showControls(false)
        }
        titlesGroup?.visibility = View.INVISIBLE
        rating?.visibility = View.GONE
        closeAdButton?.visibility = View.VISIBLE
        goToLiveButton?.show(false)
        closeAdVisible = true
        videoBeltHidden = true
        collapseVideoBelt()
        updateVideoBeltVisibility()
    }

    /**
     * Returns early only when the view is already visible at full alpha. A view that is mid-fade
     * is shown again. The layer fades from alpha 0 to 1. Thumbnails are warmed without fetching
     * for non-ad playback, and the controls are refreshed before they appear. Every animator
     * callback leaves the view visible. Two of them also settle alpha at 1 and, unless autoHide is
     * set, restore focus.
     */
    fun showControls(autoHide: Boolean) {
        isHidingControls = false
        if (controlsEnabled) {
            val view = controlsView
            if (view != null) {
                if (view.visibility == View.VISIBLE) {
                    if (!(controlsView!!.alpha < 1f)) {
                        return
                    }
                }
                hideControlsJob?.cancel()
                val currentPlayer = player
                if (currentPlayer != null && !currentPlayer.isAd) {
                    loadThumbnails(currentPlayer.currentRelativePosition, fetch = false)
                }
                updateControls()
                if (controlsView!!.alpha == 1f) {
                    controlsView!!.alpha = 0f
                }
                controlsView!!.visibility = View.VISIBLE
                controlsView!!.animate().alpha(1f).setListener(
                    SimpleAnimatorListener(
                        {
                            val alpha = controlsView?.alpha
                            if (alpha != null && alpha == 1f) {
                                controlsView?.alpha = 0f
                            }
                            controlsView?.visibility = View.VISIBLE
                        },
                        {
                            controlsView?.visibility = View.VISIBLE
                            controlsView?.alpha = 1f
                            if (!autoHide) {
                                restoreFocus()
                            }
                        },
                        {
                            controlsView?.visibility = View.VISIBLE
                            controlsView?.alpha = 1f
                            if (!autoHide) {
                                restoreFocus()
                            }
                        }
                    )
                ).start()
                player?.setHasControlsDisplayed(true)
                // With autoHide, a hide timer is set while playing, or while an ad is on and
                // nothing is playing. Paused content keeps its controls up.
                if (autoHide) {
                    val playing = player
                    if (playing == null || !playing.isPlaying) {
                        if (player?.isAd == true) {
                            scheduleHideControls()
                        }
                    } else {
                        scheduleHideControls()
                    }
                }
                cacheInitialThumbnails()
            }
        }
    }

    /**
     * Does nothing while auto scrubbing, because the buttons stay hidden while the speed
     * indicators take their place.
     */
    fun updatePlayPauseButtons(isPlaying: Boolean) {
        if (!isAutoScrubbing) {
            playButton?.show(!isPlaying)
            pauseButton?.show(isPlaying)
        }
    }

    /**
     * Only acts when the bar is not visible. The current-position label is shown unless in
     * live-only mode, and the length label is shown unless in live-style mode.
     */
    fun showSeekBar() {
        if (seekBar != null && seekBar.visibility != View.VISIBLE) {
            seekBar.visibility = View.VISIBLE
            seekBar.isFocusable = true
            currentPositionView?.visibility = if (!liveOnlyMode) View.VISIBLE else View.GONE
            videoLengthView?.visibility = if (hideDuration) View.GONE else View.VISIBLE
        }
    }

    /**
     * Only runs in thumbnail mode. It reloads the thumbnails and the display at the current target
     * without moving it, and startManualScrubbing calls it when an arrow press is debounced.
     */
    fun refreshThumbnails() {
        if (!thumbnailScrubbingEnabled) {
            return
        }
        val position = scrubPosition ?: playerPosition ?: return
        loadThumbnails(position, forward = true)
        setScrubPosition(position)
    }

    /**
     * This is the main refresh. It sets titles, gradients, the captions and back buttons, and belt
     * visibility from the ad state. It then either hides the playback row for an expanded belt,
     * switches to the live-only layout, updates the speed labels, or syncs play and pause, seek
     * range, length, the live edge and progress. It ends by restoring focus when the focused view
     * has vanished.
     */
    fun updateControls() {
        if (controlsEnabled) {
            val currentPlayer = player
            if (currentPlayer != null) {
                val isAd = currentPlayer.isAd || adBreakActive
                val scrubbing = isScrubbing()
                if (!hideDuration) {
                    goToLiveButton?.show(false)
                }
                val hideTitles = isAd || closeAdVisible
                gradientsGroup?.visibility = if (isAd) View.INVISIBLE else View.VISIBLE
                titlesGroup?.visibility = if (!hideTitles) View.VISIBLE else View.INVISIBLE
                rating?.let {
                    it.visibility = if (!hideTitles && it.text.isNotNullOrBlank()) View.VISIBLE else View.GONE
                }
                closedCaptionsButton?.isSelected = player?.isCaptionsActive == true
                closedCaptionsButton?.visibility =
                    if (!isAd && player?.hasCaptions() == true) View.VISIBLE else View.GONE
                backButton?.visibility = if (!isAd) View.VISIBLE else View.GONE
                warningIndicator?.visibility = if (!isAd && hasWarning) View.VISIBLE else View.GONE
                updateVideoBeltVisibility()

                if (isAd) {
                    if (currentFocus == backButton) {
                        currentFocus = null
                        backButtonLabel?.visibility = View.GONE
                    }
                    liveIndicator?.show(false)
                    goToLiveButton?.show(false)
                } else if (videoBeltExpanded) {
                    hideControlsForVideoBelt()
                    return
                }

                if (liveOnlyMode) {
                    updateLiveIndicator(true)
                    hideSeekBar()
                    if (isAd) {
                        updatePlayPauseButtons(player?.isPlaying == true)
                    } else {
                        hidePlayPauseButtons()
                    }
                } else if (isAutoScrubbing) {
                    updateScrubSpeedLabels()
                } else {
                    val playing = player?.isPlaying == true
                    run playState@{
                        // nothing to update while the state is unchanged and one of the buttons is shown
                        if (lastPlayingState == playing) {
                            if (playButton == null || playButton.visibility == View.VISIBLE) {
                                return@playState
                            }
                            if (pauseButton == null || pauseButton.visibility == View.VISIBLE) {
                                return@playState
                            }
                        }
                        if (playing) {
                            if (closeAdButton != null && closeAdButton.visibility == View.VISIBLE) {
                                closeAdButton.visibility = View.GONE
                                closeAdVisible = false
                            }
                        }
                        // While scrubbing, the play and pause buttons stay hidden even when the
                        // play state changes.
                        if (!scrubbing) {
                            updatePlayPauseButtons(playing)
                        }
                        lastPlayingState = playing
                    }
                    // Seek values are not refreshed while scrubbing, so the user's target and the
                    // bar position are not overwritten by playback progress.
                    if (!scrubbing) {
                        if (!isAd) {
                            val position = player?.currentRelativePosition
                            minSeekPosition = player?.minSeekPosition ?: 0
                            val range = (player?.maxSeekPosition ?: 0) - minSeekPosition
                            // A zero span at position 0 means there is nothing to seek, so the bar
                            // is hidden.
                            if (range == 0 && position != null && position == 0) {
                                hideSeekBar()
                            } else {
                                // For example, with min 0 and max 600000 at position 120000,
                                // seekRange becomes 600000 and the bar maximum becomes 590000. A
                                // span not larger than the position keeps the old seekRange.
                                if (range > (position ?: 0)) {
                                    seekRange = range
                                    seekBar?.max = maxOf(0, range - 10000)
                                }
                                if (!hideDuration) {
                                    if (range > (position ?: 0)) {
                                        updateVideoLength(range, position ?: 0)
                                    }
                                } else {
                                    // In live-style mode, playback within 10000 of the maximum
                                    // seek position is at the live edge unless the user paused. A
                                    // paused stream is never shown as live.
                                    if (playing) {
                                        val current = position ?: 0
                                        val maxSeekPosition = (player?.maxSeekPosition ?: 0) - 10000
                                        if (current > maxSeekPosition) {
                                            updateLiveIndicator(!pausedByUser)
                                        } else {
                                            updateLiveIndicator(false)
                                        }
                                    } else {
                                        updateLiveIndicator(false)
                                    }
                                    videoLengthView?.tag = 0
                                    videoLengthView?.text = ""
                                }
                                if (position != null) {
                                    updateCurrentPosition(position, true)
                                    updateProgress(position)
                                }
                                showSeekBar()
                            }
                        } else {
                            hideSeekBar()
                        }
                    }
                }
                val focus = currentFocus
                if (focus == null || focus.visibility != View.VISIBLE) {
                    restoreFocus()
                }
            }
        }
    }

    /**
     * Moves the scrub target one step in the given direction. Holding the key grows the step, and
     * a debounce limits how often steps are taken. The resume flag is kept once set, a running
     * auto scrub becomes manual, any pause ad closes, and the seek bar takes focus. The first
     * press of a session records the scrub-start analytics event.
     */
    fun startManualScrubbing(forward: Boolean) {
        if (!canScrub()) {
            return
        }
        resumeAfterScrub = if (!resumeAfterScrub) player?.isPlaying == true else true
        if (isAutoScrubbing) {
            convertAutoScrubbingToManual()
        }
        closePauseAd(false, true)
        seekBar?.requestFocus()
        currentFocus = seekBar
        isManualScrubbing = true
        hidePlayPauseButtons()
        updateVideoBeltVisibility()
        // Reversing direction resets the hold timing, so the new direction starts at acceleration
        // 1.
        if (forward != scrubbingForward) {
            lastScrubClick = null
            scrubHoldStart = null
        }
        scrubbingForward = forward
        val now = Date()
        var repeated = false
        val lastClick = lastScrubClick
        if (lastClick != null) {
            // A press arriving less than 150 ms after the previous one counts as part of a held
            // key.
            if (now.time - lastClick.time < 150L) {
                repeated = true
            }
        }
        var debounceMs = 150
        if (repeated) {
            val holdStart = scrubHoldStart
            if (holdStart != null) {
                // holding the key speeds the scrubbing up
                val seconds = (now.time.toDouble() - holdStart.time) / 1000
                if (seconds > 2.0) {
                    // At each whole multiple of 3 seconds of holding, these debounce entries are
                    // reset so the next check for them passes.
                    if (seconds.toInt() % 3 == 0) {
                        debounceTimes["cachingNext"] = 0L
                        debounceTimes["loadThumbnails"] = 0L
                    }
                    // For example, 4.5 s held gives (1+4.5)/3 = 1, so acceleration 2 and a step of
                    // 20000. At 8 s it gives 3, so acceleration 4. From 32 s onward the inner
                    // value reaches 11, which caps acceleration at 12.
                    scrubAcceleration = minOf(((1 + seconds) / 3).toInt(), 11) + 1
                }
                // The arrow debounce is 150 ms during the first second of a hold and 100 ms after
                // that.
                debounceMs = 150 - minOf(seconds.toInt(), 1) * 50
            }
        } else {
            scrubHoldStart = null
            scrubAcceleration = 1
        }
        // Accepted presses move the target. Debounced presses only refresh the thumbnails at the
        // current target.
        if (!isDebounced(debounceMs, "arrowClicked")) {
            val step = scrubAcceleration * scrubStep
            if (forward) {
                stepForward(step)
            } else {
                stepBackward(step)
            }
        } else {
            refreshThumbnails()
        }
        scheduleApplyManualScrubbing()
        lastScrubClick = now
        if (scrubHoldStart == null) {
            scrubHoldStart = now
        }
        if (forward && !repeated) {
            postDelayed(150L) {
                updateClosedCaptionsMargin()
            }
        }
        // The lock keeps this check-and-set atomic against trackManualScrubEnded.
        synchronized(scrubTrackingLock) {
            if (!manualScrubTracked) {
                manualScrubTracked = true
                trackEvent(AnalyticsEvent.VIDEO_MANUAL_SCRUB_STARTED)
            }
        }
    }

    /**
     * Ends an auto scrub. When one was running, the indicators are hidden, the display returns to
     * the playback position and thumbnails are warmed again. The flags and speed are always reset,
     * even when nothing was running.
     */
    fun stopAutoScrubbing() {
        autoScrubbingJob?.cancel()
        if (isAutoScrubbing) {
            hideScrubIndicators()
            restorePlayerPosition()
            cacheInitialThumbnails()
        }
        isAutoScrubbing = false
        isManualScrubbing = false
        autoScrubSpeed = 2
    }

    /**
     * Stops the auto loop but keeps the current target. Manual mode is left on, and in plain mode
     * the deferred resume is armed.
     */
    fun convertAutoScrubbingToManual() {
        autoScrubbingJob?.cancel()
        if (isAutoScrubbing) {
            hideScrubSpeedViews()
        }
        isAutoScrubbing = false
        isManualScrubbing = false
        autoScrubSpeed = 2
        cacheInitialThumbnails()
        isManualScrubbing = true
        scheduleApplyManualScrubbing()
    }

    /**
     * Abandons a manual scrub. The indicators go, the display returns to the playback position,
     * both scrub modes and the speed reset, the end event is sent once, and the belt may show
     * again.
     */
    fun stopManualScrubbing() {
        isManualScrubbing = false
        applyManualScrubbingJob?.cancel()
        hideScrubIndicators()
        restorePlayerPosition()
        cacheInitialThumbnails()
        isAutoScrubbing = false
        isManualScrubbing = false
        autoScrubSpeed = 2
        trackManualScrubEnded()
        updateVideoBeltVisibility()
    }

    fun trackEvent(event: AnalyticsEvent) {
        hostRef.get()?.trackEvent(event)
    }

    /**
     * The scopes are cancelled first, so no job can touch views after the belt adapters are
     * cleared and the references are dropped. Turning controlsEnabled off makes refresh,
     * updateControls, showControls and onKeyEvent do nothing from then on.
     */
    fun release() {
        defaultScope.cancel()
        mainThreadScope.cancel()
        for (adapter in videoBeltAdapter.localAdapters) {
            (adapter as? ContentBeltModuleView)?.clear()
        }
        videoBeltAdapter.clear()
        hideControlsJob?.cancel()
        autoScrubbingJob?.cancel()
        reloadAdJob?.cancel()
        hostRef.clear()
        controlsView = null
        player = null
        adReloadCallback = null
        controlsEnabled = false
    }

    /**
     * Sends the end event only if a start was recorded, so repeated calls from play and
     * stopManualScrubbing produce a single event.
     */
    fun trackManualScrubEnded() {
        synchronized(scrubTrackingLock) {
            if (manualScrubTracked) {
                manualScrubTracked = false
                trackEvent(AnalyticsEvent.VIDEO_MANUAL_SCRUB_ENDED)
            }
        }
    }

    /**
     * The margin is chosen in priority order: hidden controls, then a visible thumbnail strip,
     * then an expanded belt, then a shown collapsed belt, then the plain controls. The first
     * matching case wins.
     */
    fun updateClosedCaptionsMargin() {
        val view = controlsView
        val margin = if (view != null && view.visibility != View.VISIBLE) {
            OnDemandApp.shared.resources.getDimension(R.dimen.padding_closed_captions_bottom)
        } else if (thumbnailGroup != null && thumbnailGroup.visibility == View.VISIBLE) {
            OnDemandApp.shared.resources.getDimension(R.dimen.padding_closed_captions_above_thumbnails)
        } else if (videoBeltExpanded) {
            OnDemandApp.shared.resources.getDimension(R.dimen.padding_closed_captions_above_controls_expanded_videos)
        } else if (hasVideoBelt && !videoBeltHidden) {
            OnDemandApp.shared.resources.getDimension(R.dimen.padding_closed_captions_above_controls_collapsed_videos)
        } else {
            OnDemandApp.shared.resources.getDimension(R.dimen.padding_closed_captions_above_controls)
        }
        player?.setClosedCaptionBottomMargin(margin.toInt())
    }

    /**
     * Cancels the pending second ad request and restores titles, showing the rating only when it
     * is not blank. Go-to-live appears only when the user closed the ad, the stream is live-style
     * and it is behind the edge.
     */
    fun closePauseAd(byUser: Boolean, scheduleHide: Boolean) {
        reloadAdJob?.cancel()
        titlesGroup?.visibility = View.VISIBLE
        rating?.let {
            it.visibility = if (!it.text.isNotNullOrBlank()) View.GONE else View.VISIBLE
        }
        if (scheduleHide) {
            scheduleHideControls()
        }
        if (byUser && hideDuration && !isAtLiveEdge) {
            goToLiveButton?.show()
        }
        // The callback's method returns Unit, which is never null. With a callback set,
        // hideCloseAdButton is therefore not called here, and it runs only when no callback is
        // set.
        adReloadCallback?.onControlsVisibility(byUser) ?: hideCloseAdButton()
    }

    /**
     * Updates the target and the bar. In plain mode the spacer width is the thumb centre plus
     * scrubLabelOffset, which places the scrub label. For example, with the thumb centre at 300
     * px, the spacer is 300 px plus the offset.
     */
    fun setScrubPosition(position: Int) {
        updateScrubPosition(position)
        updateProgress(position)
        if (!thumbnailScrubbingEnabled) {
            val thumb = seekBar?.thumb
            if (thumb != null) {
                val width = thumb.bounds.centerX() + scrubLabelOffset
                scrubLabelSpacer?.setWidth(width)
            }
        }
    }

    /**
     * Returns true when the key was accepted less than intervalMs ago. Otherwise it records now
     * and returns false. For example, with interval 500, a call at t and another at t+300 returns
     * false then true, and a call at t+600 returns false again. Synchronized so concurrent callers
     * cannot both pass.
     */
    @Synchronized
    fun isDebounced(intervalMs: Int, key: String): Boolean {
        val lastTime = debounceTimes[key] ?: 0L
        val now = Date().time
        return if (lastTime > 0L && now - lastTime < intervalMs) {
            true
        } else {
            debounceTimes[key] = now
            false
        }
    }

    /**
     * The belt shows only when one exists and no ad, ad break or scrubbing is active. The preview
     * spacing also needs the belt not to be slid away.
     */
    fun updateVideoBeltVisibility() {
        val showBelt = hasVideoBelt && player?.isAd != true && !adBreakActive && !isManualScrubbing && !isAutoScrubbing
        relatedVideos?.visibility = if (showBelt) View.VISIBLE else View.GONE
        beltPreviewSpacing?.visibility = if (!showBelt || videoBeltHidden) View.GONE else View.VISIBLE
    }

    /**
     * The target is clamped at 0. It returns false when 0 is reached, which ends the auto scrub
     * loop, although the display still moves to 0. For example, current 15000 with step 20000
     * gives target 0 and false. It also returns false without moving when no position is known.
     */
    fun stepBackward(step: Int): Boolean {
        val current = scrubPosition ?: playerPosition ?: return false
        var target = current - step
        val moved: Boolean
        if (target <= 0) {
            moved = false
            target = 0
        } else {
            moved = true
        }
        seekBar?.progress = target
        loadThumbnails(target, forward = false)
        setScrubPosition(target)
        return moved
    }

    /**
     * Debounced to once per 500 ms. When scrubbing is allowed, it pauses the player, aligns
     * playerPosition with the player and the target with playerPosition, and hides the buttons.
     * The controls are shown either way.
     */
    @Synchronized
    fun initScrubbing() {
        if (isDebounced(500, "initScrubbing")) {
            return
        }
        if (canScrub()) {
            isManualScrubbing = true
            player?.pause()
            currentFocus = seekBar
            val position = playerPosition
            if (position == null || position != player?.currentRelativePosition) {
                player?.let {
                    playerPosition = it.currentRelativePosition
                }
            }
            val scrubPos = scrubPosition
            if (scrubPos == null || scrubPos != playerPosition) {
                scrubPosition = playerPosition
            }
            hidePlayPauseButtons()
            trackEvent(AnalyticsEvent.SCRUB_MANUAL)
            cacheInitialThumbnails()
        }
        showControls(false)
    }

    /**
     * Focuses the first visible control of the top row, in the order close-ad, go-to-live, back.
     */
    fun focusTopRow() {
        if (closeAdButton != null && closeAdButton.visibility == View.VISIBLE) {
            closeAdButton.requestFocus()
        } else if (goToLiveButton != null && goToLiveButton.visibility == View.VISIBLE) {
            goToLiveButton.requestFocus()
        } else if (backButton != null && backButton.visibility == View.VISIBLE) {
            backButton.requestFocus()
        }
    }

    /**
     * Ignored during ads. Otherwise it clears the user pause, jumps the player to live, starts it
     * if stopped, closes any pause ad and hides the controls.
     */
    fun goToLive() {
        if (player?.isAd == true || adBreakActive) {
            return
        }
        pausedByUser = false
        player?.forwardToLive()
        updateLiveIndicator(true)
        val currentPlayer = player
        if (currentPlayer != null && !currentPlayer.isPlaying) {
            player?.start()
        }
        closePauseAd(false, true)
        hideControls(false)
    }

    /**
     * Hidden controls are shown first, with the seek bar targeted when scrubbing is allowed. The
     * first press starts a loop at speed 2. A repeat in the same direction raises the speed, and
     * the opposite direction turns the run into manual stepping.
     */
    fun startAutoScrubbing(forward: Boolean) {
        if (player == null) {
            return
        }
        val scrubAllowed = canScrub()
        val view = controlsView
        if (view != null && view.visibility != View.VISIBLE) {
            if (scrubAllowed) {
                currentFocus = seekBar
                hidePlayPauseButtons()
            }
            showControls(false)
        }
        if (!scrubAllowed) {
            return
        }
        if (!isAutoScrubbing) {
            resumeAfterScrub = if (!resumeAfterScrub) player?.isPlaying == true else true
            autoScrubSpeed = 2
            scrubbingForward = forward
            showSeekBar()
            seekBar?.requestFocus()
            updateScrubSpeedLabels()
            autoScrubbingJob?.cancel()
            autoScrubbingJob = defaultScope.launch {
                // defaultScope runs on Dispatchers.Default, so each step switches to Main, where
                // views are changed. The loop ticks once a second. It stops when a step cannot
                // move (start or end reached) or the job is cancelled.
                while (isActive) {
                    val moved = withContext(Dispatchers.Main) {
                        val step = autoScrubSpeed * scrubStep
                        if (scrubbingForward) stepForward(step) else stepBackward(step)
                    }
                    if (!moved) {
                        break
                    }
                    delay(1000L)
                }
            }
            isAutoScrubbing = true
            trackEvent(AnalyticsEvent.SCRUB_AUTO)
        } else if (forward == scrubbingForward) {
            // For example, the speed goes 2, then 4, 8 and 16, and the next press returns it to 2.
            // In thumbnail mode a speed change also resets the "cachingNext" debounce entry.
            autoScrubSpeed = if (autoScrubSpeed == 16) 2 else autoScrubSpeed * 2
            if (thumbnailScrubbingEnabled) {
                debounceTimes["cachingNext"] = 0L
            }
            updateScrubSpeedLabels()
        } else {
            convertAutoScrubbingToManual()
        }
    }

    /**
     * Returns whether the key was consumed. Back is handled on its own, and only on key-down.
     * Other keys act only on key-down and then re-arm the hide timer. Media next and previous stop
     * scrubbing, hide the controls and return false so the host can act on them.
     */
    fun onKeyEvent(keyEvent: KeyEvent): Boolean {
        if (!controlsEnabled) {
            return false
        }
        val keyCode = keyEvent.keyCode
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            var handled = false
            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                // Back undoes the innermost state first: an auto scrub, then a thumbnail manual
                // scrub, then a focused seek bar, and only then the visible controls. Back returns
                // false when none of these apply.
                if (isAutoScrubbing) {
                    stopAutoScrubbing()
                    if (resumeAfterScrub) {
                        play()
                    }
                    handled = true
                } else if (isManualScrubbing && thumbnailScrubbingEnabled) {
                    stopManualScrubbing()
                    updatePlayPauseButtons(false)
                    playButton?.requestFocus()
                    scheduleApplyManualScrubbing()
                    if (resumeAfterScrub) {
                        play()
                    }
                    handled = true
                } else if (currentFocus == seekBar) {
                    currentFocus = playButton
                    hideScrubIndicators()
                    restorePlayerPosition()
                    updatePlayPauseButtons(false)
                    playButton?.requestFocus()
                    handled = true
                } else if (controlsEnabled && areControlsVisible()) {
                    hideControls(false)
                    handled = true
                }
                // The controls only stay up after a handled back press if they are still fully
                // shown and not hiding, in which case the hide timer is re-armed.
                if (handled && !isHidingControls && areControlsVisible()) {
                    scheduleHideControls()
                }
            }
            return handled
        }
        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
            if (keyCode != KeyEvent.KEYCODE_MEDIA_NEXT && keyCode != KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                // Any press other than next and previous counts as user interaction, cancels a
                // deferred scrub resume and, for visible controls, cancels the hide timer. Both
                // are re-armed later if needed.
                userInteracted = true
                applyManualScrubbingJob?.cancel()
                if (areControlsVisible()) {
                    hideControlsJob?.cancel()
                }
                val handled = when (keyCode) {
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                        val currentPlayer = player
                        if (currentPlayer != null) {
                            if (currentPlayer.isPlaying) {
                                pause()
                            } else {
                                play()
                            }
                        }
                        true
                    }
                    KeyEvent.KEYCODE_MEDIA_REWIND -> {
                        startAutoScrubbing(false)
                        true
                    }
                    KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                        startAutoScrubbing(true)
                        true
                    }
                    KeyEvent.KEYCODE_MEDIA_PLAY -> {
                        play()
                        true
                    }
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                        pause()
                        true
                    }
                    // Up shows hidden controls, or collapses an expanded belt and stops. Otherwise
                    // it moves focus upward. From the seek bar it leaves scrubbing for the top
                    // row, from play or pause it goes to the top row, and from close-ad or
                    // go-to-live it goes to back. Back and captions keep focus, and any other view
                    // moves to back when back is visible.
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        run up@{
                            if (player == null) {
                                return@up
                            }
                            val view = controlsView
                            if (view != null && view.visibility != View.VISIBLE) {
                                showControls(false)
                            } else if (videoBeltExpanded) {
                                collapseVideoBelt()
                                updateControls()
                                return@up
                            }
                            val focus = currentFocus
                            if (focus == null) {
                                stopAutoScrubbing()
                                stopManualScrubbing()
                                restoreFocus()
                                return@up
                            }
                            if (focus != backButton && focus != closedCaptionsButton) {
                                if (focus != closeAdButton && focus != goToLiveButton) {
                                    if (focus != playButton && focus != pauseButton) {
                                        if (focus == seekBar) {
                                            if (isAutoScrubbing) {
                                                stopAutoScrubbing()
                                            } else {
                                                restorePlayerPosition()
                                            }
                                            isManualScrubbing = false
                                            focusTopRow()
                                            updatePlayPauseButtons(player?.isPlaying == true)
                                            updateVideoBeltVisibility()
                                            return@up
                                        }
                                        if (backButton != null && backButton.visibility == View.VISIBLE) {
                                            backButton.requestFocus()
                                        }
                                        return@up
                                    }
                                    focusTopRow()
                                    return@up
                                }
                                backButton?.requestFocus()
                                return@up
                            }
                            currentFocus?.requestFocus()
                        }
                        true
                    }
                    // Down first shows hidden controls. With the belt expanded and no scrubbing it
                    // focuses the belt. From back or captions it goes to close-ad, go-to-live,
                    // then play or pause. From the top-right controls it goes to play or pause.
                    // From the playback row it abandons scrubbing and expands the belt when one
                    // exists.
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        run down@{
                            if (player == null) {
                                return@down
                            }
                            val view = controlsView
                            if (view != null && view.visibility != View.VISIBLE) {
                                showControls(false)
                            }
                            val debug = BuildConfig.DEBUG
                            if (debug) {
                                loggerCache.onNext("\ni::${determineLogTag()} - navigateDownClicked")
                                determineLogTag()
                            }
                            if (!isAutoScrubbing && !isManualScrubbing && videoBeltExpanded) {
                                if (debug) {
                                    loggerCache.onNext("\ni::${determineLogTag()} - navigateDownClicked: focusOnVideoBelt")
                                    determineLogTag()
                                }
                                relatedVideos?.requestFocus()
                                return@down
                            }
                            val focus = currentFocus
                            if (focus == null) {
                                stopAutoScrubbing()
                                restoreFocus()
                                if (debug) {
                                    loggerCache.onNext("\ni::${determineLogTag()} - navigateDownClicked: currentFocus == null")
                                    determineLogTag()
                                }
                                return@down
                            }
                            if (focus != playButton && focus != pauseButton && focus != seekBar) {
                                if (focus != backButton && focus != closedCaptionsButton) {
                                    if (focus != closeAdButton && focus != goToLiveButton) {
                                        currentFocus = null
                                        restoreFocus()
                                        return@down
                                    }
                                    focusPlayPause()
                                    return@down
                                }
                                if (closeAdButton != null && closeAdButton.visibility == View.VISIBLE) {
                                    closeAdButton.requestFocus()
                                    return@down
                                }
                                if (goToLiveButton != null && goToLiveButton.visibility == View.VISIBLE) {
                                    goToLiveButton.requestFocus()
                                    return@down
                                }
                                focusPlayPause()
                                return@down
                            }
                            if (hasVideoBelt) {
                                if (isAutoScrubbing) {
                                    stopAutoScrubbing()
                                } else {
                                    restorePlayerPosition()
                                }
                                isManualScrubbing = false
                                stopManualScrubbing()
                                if (debug) {
                                    loggerCache.onNext("\ni::${determineLogTag()} - navigateDownClicked: showVideoBelt and focus on it")
                                    determineLogTag()
                                }
                                if (hasVideoBelt) {
                                    val currentPlayer = player
                                    // The belt is not expanded during an ad, but focus still moves
                                    // to the belt views below.
                                    if (currentPlayer == null || !currentPlayer.isAd) {
                                        videoBeltHidden = false
                                        updateVideoBeltVisibility()
                                        closePauseAd(false, false)
                                        videoBeltExpanded = true
                                        thumbnailGroup?.visibility = View.GONE
                                        relatedVideos?.translationY = 0f
                                        for (adapter in videoBeltAdapter.localAdapters) {
                                            val rowAdapter = adapter as? ContentBeltModuleView
                                            if (rowAdapter != null) {
                                                rowAdapter.titleVisible = true
                                                rowAdapter.titleView?.visibility = View.VISIBLE
                                            }
                                        }
                                        hideControlsForVideoBelt()
                                        updateClosedCaptionsMargin()
                                        scheduleHideControls()
                                    }
                                }
                                relatedVideos?.requestFocus()
                                return@down
                            }
                            if (debug) {
                                loggerCache.onNext("\ni::${determineLogTag()} - navigateDownClicked: focus on current")
                                determineLogTag()
                            }
                            currentFocus?.requestFocus()
                        }
                        true
                    }
                    // With hidden controls, a left press starts a backward manual scrub and
                    // initialises scrubbing. With the belt expanded, it is consumed only when
                    // repeated within 100 ms, otherwise the belt handles it. Back and close-ad are
                    // the left edge, and captions moves to back. Play or pause starts a backward
                    // scrub when allowed, and from pause the resume flag is kept.
                    KeyEvent.KEYCODE_DPAD_LEFT -> run left@{
                        if (player == null) {
                            return@left true
                        }
                        val view = controlsView
                        if (view != null && view.visibility != View.VISIBLE) {
                            startManualScrubbing(false)
                            initScrubbing()
                            return@left true
                        }
                        if (videoBeltExpanded) {
                            return@left isDebounced(100, "VideoBeltDebounce")
                        }
                        val focus = currentFocus
                        if (focus == null) {
                            stopAutoScrubbing()
                            restoreFocus()
                            return@left true
                        }
                        if (focus == backButton || focus == closeAdButton) {
                            currentFocus?.requestFocus()
                            return@left true
                        }
                        if (focus == pauseButton || focus == playButton) {
                            if (canScrub()) {
                                resumeAfterScrub = resumeAfterScrub || focus == pauseButton
                                startManualScrubbing(false)
                                return@left true
                            }
                            currentFocus?.requestFocus()
                            return@left true
                        }
                        if (focus == goToLiveButton) {
                            if (closeAdButton != null && closeAdButton.visibility == View.VISIBLE) {
                                closeAdButton.requestFocus()
                                return@left true
                            }
                            goToLiveButton?.requestFocus()
                            return@left true
                        }
                        if (focus == seekBar) {
                            startManualScrubbing(false)
                            return@left true
                        }
                        if (focus == closedCaptionsButton) {
                            backButton?.requestFocus()
                            return@left true
                        }
                        currentFocus = null
                        restoreFocus()
                        true
                    }
                    // The right press mirrors the left handler. Go-to-live and captions are the
                    // right edge, close-ad moves to go-to-live, back moves to captions, and the
                    // seek bar steps forward. From play or pause a forward scrub starts when
                    // allowed, and from pause it resumes afterwards.
                    KeyEvent.KEYCODE_DPAD_RIGHT -> run right@{
                        if (player == null) {
                            return@right true
                        }
                        val view = controlsView
                        if (view != null && view.visibility != View.VISIBLE) {
                            startManualScrubbing(true)
                            initScrubbing()
                            return@right true
                        }
                        if (videoBeltExpanded) {
                            return@right isDebounced(100, "VideoBeltDebounce")
                        }
                        val focus = currentFocus
                        if (focus == null) {
                            stopAutoScrubbing()
                            restoreFocus()
                            return@right true
                        }
                        if (focus == goToLiveButton || focus == closedCaptionsButton) {
                            currentFocus?.requestFocus()
                            return@right true
                        }
                        if (focus == closeAdButton) {
                            if (goToLiveButton != null && goToLiveButton.visibility == View.VISIBLE) {
                                goToLiveButton.requestFocus()
                                return@right true
                            }
                            closeAdButton?.requestFocus()
                            return@right true
                        }
                        if (focus == backButton) {
                            if (closedCaptionsButton != null && closedCaptionsButton.visibility == View.VISIBLE) {
                                closedCaptionsButton.requestFocus()
                                return@right true
                            }
                            backButton?.requestFocus()
                            return@right true
                        }
                        if (focus == seekBar) {
                            startManualScrubbing(true)
                            return@right true
                        }
                        if (focus == playButton) {
                            if (canScrub()) {
                                hidePlayPauseButtons()
                                startManualScrubbing(true)
                                return@right true
                            }
                            currentFocus?.requestFocus()
                            return@right true
                        }
                        if (focus == pauseButton) {
                            if (canScrub()) {
                                resumeAfterScrub = true
                                startManualScrubbing(true)
                                return@right true
                            }
                            currentFocus?.requestFocus()
                            return@right true
                        }
                        currentFocus = null
                        restoreFocus()
                        true
                    }
                    // A centre press with no focused control pauses playing content if it revealed
                    // the controls, and otherwise picks a focus. On a focused control it acts on
                    // that control. Play, seek bar and auto-scrub presses all go to play(), which
                    // also applies a pending scrub target.
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> run center@{
                        if (player != null) {
                            val view = controlsView
                            val wasHidden = view != null && view.visibility != View.VISIBLE
                            if (wasHidden) {
                                showControls(false)
                                // The window hands focus to Back as the hidden controls show; that is
                                // not the user's choice, so this press does not go back.
                                currentFocus = null
                            }
                            val autoScrubbing = isAutoScrubbing
                            if (!autoScrubbing && currentFocus == null) {
                                val currentPlayer = player
                                if (wasHidden && currentPlayer != null && currentPlayer.isPlaying) {
                                    pause()
                                } else {
                                    restoreFocus()
                                }
                            } else {
                                if (videoBeltExpanded) {
                                    // Returning false lets the expanded belt's own views handle
                                    // the press.
                                    return@center false
                                }
                                if (!autoScrubbing && currentFocus != playButton && currentFocus != seekBar) {
                                    if (currentFocus == pauseButton) {
                                        pause()
                                    } else if (currentFocus == backButton) {
                                        // The controls layer is hidden at once, without the fade,
                                        // before the host handles back.
                                        controlsView?.visibility = View.GONE
                                        hostRef.get()?.onBackClicked()
                                    } else if (currentFocus == goToLiveButton) {
                                        trackEvent(AnalyticsEvent.JUMP_TO_LIVE)
                                        goToLive()
                                    } else if (currentFocus == closedCaptionsButton) {
                                        // The flag holds the controls up, because the hide timer
                                        // checks it, until onClosedCaptionsToggled is called.
                                        captionsToggled = true
                                        player?.toggleClosedCaptions()
                                        closePauseAd(false, true)
                                        hideControlsJob?.cancel()
                                    } else if (currentFocus == closeAdButton) {
                                        closePauseAd(true, true)
                                    } else {
                                        val currentPlayer = player
                                        if (wasHidden && currentPlayer != null && currentPlayer.isPlaying) {
                                            pause()
                                        } else {
                                            currentFocus = null
                                            restoreFocus()
                                        }
                                    }
                                } else {
                                    play()
                                }
                            }
                        }
                        true
                    }
                    else -> false
                }
                // Every key-down outside next and previous ends here, whether handled or not. The
                // hide timer is re-armed unless the controls are hiding or a scrub is in progress.
                if (!isHidingControls && !isScrubbing()) {
                    scheduleHideControls()
                }
                return handled
            }
            stopAutoScrubbing()
            hideControls(false)
        }
        return false
    }

    /**
     * Removes every scrub indicator, including the thumbnail strip, and recomputes the captions
     * margin, since the strip's visibility affects it.
     */
    fun hideScrubIndicators() {
        hideScrubSpeedViews()
        scrubPositionView?.visibility = View.GONE
        thumbnailGroup?.visibility = View.GONE
        updateClosedCaptionsMargin()
    }

    fun hideScrubSpeedViews() {
        scrubRewindGroup?.visibility = View.GONE
        scrubForwardGroup?.visibility = View.GONE
        thumbnailFastForwardIcon?.visibility = View.GONE
        thumbnailRewindIcon?.visibility = View.GONE
        thumbnailSpeed?.visibility = View.GONE
    }

    /**
     * Hides the whole playback row so that only the top row and the expanded belt remain.
     */
    fun hideControlsForVideoBelt() {
        ViewUtils.setViewsVisible(
            false,
            thumbnailGroup,
            seekBar,
            currentPositionView,
            videoLengthView,
            scrubForwardGroup,
            goToLiveButton,
            scrubRewindGroup,
            playButton,
            pauseButton,
            thumbnailFastForwardIcon,
            thumbnailRewindIcon,
            thumbnailSpeed,
            liveIndicator,
            scrubPositionView
        )
    }

    /**
     * When the close-ad button holds focus, focus first moves to a visible play button, so it is
     * not left on a view that is being hidden. The belt then returns to its preview position and
     * stays collapsed.
     */
    fun hideCloseAdButton() {
        if (closeAdButton != null) {
            if (closeAdButton.hasFocus()) {
                if (playButton != null && playButton.visibility == View.VISIBLE) {
                    playButton.requestFocus()
                }
            }
            closeAdButton.show(false)
        }
        closeAdVisible = false
        videoBeltHidden = false
        relatedVideos?.translationY = videoBeltPreviewTransition
        videoBeltExpanded = false
        updateVideoBeltVisibility()
    }

    /**
     * Clears focus, scrub target, stored position, the interaction flag and manual scrubbing, then
     * collapses the belt before fading out. The view ends INVISIBLE, not GONE. isHidingControls is
     * reset when the fade ends or is cancelled. A visible close-ad button keeps the belt slid off
     * the screen.
     */
    fun hideControls(stopAutoScrub: Boolean) {
        if (isAutoScrubbing && stopAutoScrub) {
            stopAutoScrubbing()
        }
        isHidingControls = true
        currentFocus = null
        scrubPosition = null
        playerPosition = null
        userInteracted = false
        isManualScrubbing = false
        videoBeltExpanded = false
        collapseVideoBelt()
        val view = controlsView
        if (view != null && view.visibility == View.VISIBLE) {
            controlsView!!.animate().alpha(0f).setListener(
                SimpleAnimatorListener(
                    onEnd = {
                        isHidingControls = false
                        controlsView?.visibility = View.INVISIBLE
                        player?.setHasControlsDisplayed(false)
                    },
                    onCancel = {
                        isHidingControls = false
                    }
                )
            ).start()
        }
        val currentPlayer = player
        if (currentPlayer != null && currentPlayer.isPlaying) {
            pausedByUser = false
        }
        if (closeAdVisible) {
            videoBeltHidden = true
            collapseVideoBelt()
            updateVideoBeltVisibility()
        }
    }

    fun hidePlayPauseButtons() {
        playButton?.show(false)
        pauseButton?.show(false)
    }

    /**
     * Only acts when the bar is visible. The bar becomes INVISIBLE and unfocusable, and the time
     * labels become GONE.
     */
    fun hideSeekBar() {
        if (seekBar != null && seekBar.visibility == View.VISIBLE) {
            seekBar.visibility = View.INVISIBLE
            seekBar.isFocusable = false
            currentPositionView?.visibility = View.GONE
            videoLengthView?.visibility = View.GONE
        }
    }

    /**
     * Hides the row titles and slides the belt to its preview offset, or fully off screen when
     * videoBeltHidden is set. If the belt held focus, currentFocus is cleared so the next key
     * picks a new focus.
     */
    fun collapseVideoBelt() {
        for (adapter in videoBeltAdapter.localAdapters) {
            val rowAdapter = adapter as? ContentBeltModuleView
            if (rowAdapter != null) {
                rowAdapter.titleVisible = false
                rowAdapter.titleView?.visibility = View.INVISIBLE
            }
        }
        videoBeltExpanded = false
        if (relatedVideos != null && relatedVideos.hasFocus()) {
            currentFocus = null
        }
        relatedVideos?.translationY =
            if (videoBeltHidden) videoBeltSlideOutsideScreenTransition else videoBeltPreviewTransition
        updateClosedCaptionsMargin()
    }

    /**
     * The target is current plus step, capped at seekRange. It returns true only when the target
     * stays strictly below the end. For example, with range 600000, current 590000 and step 20000,
     * the target is 600000 and the result is false, which ends the auto scrub loop. With a null
     * seekRange or no known position, nothing moves.
     */
    fun stepForward(step: Int): Boolean {
        var moved = false
        val current = scrubPosition ?: playerPosition ?: return moved
        val range = seekRange
        if (range != null) {
            var target = range
            val next = current + step
            if (next < target) {
                target = next
                moved = true
            }
            loadThumbnails(target, forward = true)
            setScrubPosition(target)
        }
        return moved
    }

    /**
     * A focused seek bar counts as scrubbing even before any step is taken.
     */
    fun isScrubbing(): Boolean {
        return isAutoScrubbing || seekBar?.hasFocus() == true
    }

    /**
     * Scrubbing is allowed only outside live-only mode, with a player present that is not in an ad
     * or an ad break.
     */
    fun canScrub(): Boolean {
        if (!liveOnlyMode) {
            val currentPlayer = player
            if (currentPlayer != null && !currentPlayer.isAd && !adBreakActive) {
                return true
            }
        }
        return false
    }

    /**
     * Requires full alpha, so controls that are mid-fade count as not visible.
     */
    fun areControlsVisible(): Boolean {
        val view = controlsView
        if (view != null && view.visibility == View.VISIBLE) {
            val alpha = controlsView?.alpha
            if (alpha != null && alpha == 1f) {
                return true
            }
        }
        return false
    }

    /**
     * The host's hook for pause ads. scheduleReloadAdOnPause calls onAdReload, and closePauseAd
     * calls onControlsVisibility with whether the user closed the ad.
     */
    interface AdReloadCallback {
        fun onAdReload()
        fun onControlsVisibility(visible: Boolean)
        fun onControlsHidden()
    }

    companion object
}

/*
 * Presents on-demand video playback, sitting between a VideoOnDemandView and the page, show and
 * Brightcove Video models. initialisePage validates the page and hands the Brightcove JSON to the
 * view. The view's player callbacks (onVideoLoaded, onPlayerReady, onPlayheadUpdate, ad, buffering
 * and cast events) then flow into updatePosition and seekTo. Those two save the watched position,
 * record Crashlytics keys and send Segment and Nielsen events. Shared state lives in the lazily
 * created VideoState from currentState() plus the position fields below, and a pending reset is
 * scheduled on handler.
 */
package nz.co.obretor.ondemand.play.ui.video

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.brightcove.player.model.CuePoint
import com.brightcove.player.model.Video
import com.google.android.gms.cast.MediaMetadata
import com.google.firebase.crashlytics.FirebaseCrashlytics
import j5.LivestreamParams
import m2.DefaultFlags
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.exception.PlaybackException
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.play.model.Advertising
import nz.co.obretor.ondemand.play.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.model.VideoPlayer
import nz.co.obretor.ondemand.play.model.embedded.Show
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.page.layout.ShowEpisodeLayout
import nz.co.obretor.ondemand.play.service.PreferencesHelper
import nz.co.obretor.ondemand.play.utility.Segment
import nz.co.obretor.ondemand.support.bccplayer.VideoState
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.video.helpers.SegmentPlaybackHelper
import org.json.JSONObject
import q3.PictureInPictureState
import q3.PlayerSession
import q3.VideoOnDemandView
import s1.MathUtils
import s2.DateUtils
import t4.NielsenTracker
import u4.AnalyticsTracker
import java.io.UnsupportedEncodingException
import java.util.Date
import java.util.Locale

class VideoOnDemandPlayerPresenter(
    val pageUrl: String?,
    val tracked: Boolean,
    val trackingId: String? = null
) : PictureInPictureState() {

    /**
     * Attached through attachSession; every view call is null-safe, so callbacks arriving with no
     * session attached only update state.
     */
    var view: VideoOnDemandView? = null

    var page: Page? = null
    var show: Show? = null

    var video: Video? = null
    var videoPlayer: VideoPlayer? = null
    var episodeLayout: ShowEpisodeLayout? = null

    //region Brightcove
    var savedPosition = 0
    /**
     * retryPosition holds the position of the last connection error; onPlaybackStopped copies it
     * into savedPosition so the next error measures its offset from there.
     */
    var retryPosition = 0
    /**
     * -1 means no resume point is known; resumePositionMs then falls back to lastPlayheadPosition
     * and the item's saved preference.
     */
    var resumePosition = -1

    var videoState: VideoState? = null

    var lastSaveTime: Date? = null
    /**
     * Last playhead in milliseconds seen by onPlayheadUpdate or updatePosition; -1 until playback
     * reports a position, and 0 after a reset.
     */
    var lastPlayheadPosition = -1

    /**
     * Set in initialisePage when the player's ad config carries SSAI params; it switches seek,
     * preroll/postroll and ad-notice behaviour.
     */
    var ssaiEnabled: Boolean = false

    var playbackFinished = false

    /**
     * When true, onCastSessionStarted shows the player once and then clears the flag;
     * onPlayerReady sets it to the inverse of resumeOnForeground.
     */
    var pendingUiUpdate = true
    var resumeOnForeground = false

    /**
     * Raised by release and cleared by onResumed or onVideoLoaded; while raised, showPostPlay
     * stops before seeking or resuming.
     */
    var seekPending = false
    /**
     * Starts from the DefaultFlags setting and is cleared after the first ad notice, so the notice
     * is shown at most once per presenter.
     */
    var adNoticePending = DefaultFlags.adNoticeEnabled
    /**
     * Guards release against running twice; onResumed clears it.
     */
    var releasing = false

    var pipOpen: Boolean = false
    var postPlayShown: Boolean = false
    val playerState = MutableLiveData<Int>()

    /**
     * Base tracking information for playback events.
     */
    val segmentHelper = SegmentPlaybackHelper()

    //endregion

    //region Playback
    val resetAction = Runnable {
        // Runs 2500 ms after scheduleReset, but only if playback is still marked completed and no
        // ad break began in the meantime. It rewinds to 0, saves the video's full duration as the
        // watched position, and, when a restart is requested, closes PiP tracking and abandons.
        if (!currentState().inAdBreak && currentState().completed) {
            currentState().castActive = false
            currentState().inAdBreak = false
            // Captured before the fields are zeroed, so the seek and UI reset run only when there
            // was a nonzero position to clear.
            val needsReset = lastPlayheadPosition != 0 || resumePosition != 0
            resumePosition = 0
            lastPlayheadPosition = 0
            val href = videoPlayer?.href
            if (href != null && video != null) {
                val duration = video!!.duration
                PreferencesHelper.saveWatchedPosition(href, duration, false)
            }
            if (needsReset) {
                currentState().position = 0
                resumePosition = 0
                lastPlayheadPosition = 0
                view?.seekTo(0)
                view?.resetUi()
                updatePlaybackState(still = true)
            }
            if (restartRequested) {
                if (pipOpen) {
                    trackEvent("closePIP")
                    pipOpen = false
                }
                abandonPlayback()
            }
            view?.dismissOverlay()
        }
    }
    //endregion

    init {
        // The stream type is set before any event is tracked, so every segment event reports VOD.
        segmentHelper.updateStreamType(SegmentPlaybackHelper.VideoStreamType.VOD)
        // Posts the initial player state: showErrorState when not casting, otherwise showLoading.
        if (!OnDemandApp.instance.chromecastMediator.isCasting)
            showErrorState()
        else
            showLoading()
    }

    override fun attachSession(d: PlayerSession?) {
        view = d as VideoOnDemandView?
    }

    override fun session(): PlayerSession? {
        return view
    }

    override fun onPause() {
        if (currentState().castActive && !currentState().inAdBreak) {
            trackEvent("pause")
        }
    }

    /**
     * Set up the page and video data.
     */
    fun initialisePage(p: Page?) {
        // Each validation failure records a Crashlytics exception and reports a missing source,
        // then stops, leaving the fields unset. A null page, a non-episode layout, a missing
        // player or media that is not a ShowVideo all fail this way. A rooted device only gets the
        // dialog.
        if (p == null) {
            FirebaseCrashlytics.getInstance().recordException(Exception("Video player initialised with an empty page url"))
            reportMissingSource()
            return
        }
        if (OnDemandApp.instance.isDeviceRooted()) {
            showRootedDialog()
            return
        }
        // Resets every per-playback Crashlytics key to a neutral value, so crash reports never
        // carry values from a previous video.
        FirebaseCrashlytics.getInstance().setCustomKey("abandon", false)
        FirebaseCrashlytics.getInstance().setCustomKey("casting", false)
        FirebaseCrashlytics.getInstance().setCustomKey("pct_watched", -1)
        FirebaseCrashlytics.getInstance().setCustomKey("position", -1)
        FirebaseCrashlytics.getInstance().setCustomKey("resume_position", -1)
        FirebaseCrashlytics.getInstance().setCustomKey("resume_pos", -1)
        FirebaseCrashlytics.getInstance().setCustomKey("asset_path", "")
        FirebaseCrashlytics.getInstance().setCustomKey("video_url", "")
        FirebaseCrashlytics.getInstance().setCustomKey("brightcove_id", "")
        FirebaseCrashlytics.getInstance().setCustomKey("tracked_start", false)
        FirebaseCrashlytics.getInstance().setCustomKey("tracked_complete", false)
        FirebaseCrashlytics.getInstance().setCustomKey("security_level", "")
        FirebaseCrashlytics.getInstance().setCustomKey("buffering", false)
        FirebaseCrashlytics.getInstance().setCustomKey("ad_break", false)
        FirebaseCrashlytics.getInstance().setCustomKey("fullscreen", true)
        FirebaseCrashlytics.getInstance().setCustomKey("bitrate", 0.0)
        FirebaseCrashlytics.getInstance().setCustomKey("source_url", "")

        page = p

        val layout = p.layout
        if (layout !is ShowEpisodeLayout) {
            FirebaseCrashlytics.getInstance().recordException(Exception("VOD layout must be a ShowEpisodeLayout. Page ${pageUrl ?: ""}"))
            reportMissingSource()
            return
        }
        episodeLayout = layout
        val player = layout.videoPlayer

        if (player == null) {
            FirebaseCrashlytics.getInstance().recordException(Exception("Video is not found in the page layout for page ${pageUrl ?: ""}"))
            reportMissingSource()
            return
        }

        val media = player.media
        if (media !is ShowVideo) {
            FirebaseCrashlytics.getInstance().recordException(Exception("Received media item is not a ShowVideo for page ${pageUrl ?: ""}"))
            reportMissingSource()
            return
        }

        videoPlayer = player
        currentItem = media
        show = currentItem!!.show

        page = p

        // handle live event playback
        val currentItem = currentItem
        // Live items are handed to the view here, before analytics, SSAI detection or Brightcove
        // loading run.
        if (currentItem != null && currentItem.isLive) {
            view?.loadLiveEvent(pageUrl)
            return
        }

        trackAnalyticsBundles()
        FirebaseCrashlytics.getInstance().setCustomKey("asset_path", pageUrl ?: "")
        // SSAI is detected purely by the presence of ssaiParams in the player's ad config.
        ssaiEnabled = player.videoAdConfig?.ssaiParams != null

        if (ssaiEnabled) {
            view?.showSsaiLabel()
        }

        val currentPage = page
        if (currentPage != null) {
            val brightcovePlaybackItem = currentPage.findBrightcovePlaybackItem()
            val jsonString = brightcovePlaybackItem?.payload?.toString()
            // A page without a Brightcove playback payload is reported as a missing source; title
            // info and the player JSON load only when the payload exists.
            if (jsonString == null) {
                FirebaseCrashlytics.getInstance().recordException(Exception("No brightcovePlayback item found for the show episode ${pageUrl ?: ""}"))

                reportMissingSource()
            } else {
                view?.setTitleInfo(show?.title, currentItem?.title)
                view?.clearVideoInfo()
                view?.loadBrightcoveJson(JSONObject(jsonString))
            }
        }

        val bundles = page?.analytics
        // analyticsSent keeps page analytics from being sent to the view more than once per
        // presenter.
        if (bundles != null && !analyticsSent) {
            view?.sendAnalytics(bundles)
            analyticsSent = true
        }

    }

    var analyticsSent: Boolean = false

    /**
     * True only outside ad breaks, when not interrupted, and after the play event has been tracked
     * (isMuted is set by updatePosition at that point).
     */
    override fun isInteractive(): Boolean {
        return !currentState().inAdBreak && !currentState().interrupted && currentState().isMuted
    }

    /**
     * Zeroes lastPlayheadPosition and clears resumeOnForeground so the next video starts from 0
     * and is shown immediately.
     */
    fun resetForNewVideo() {
        view?.resetPlayerView()
        lastPlayheadPosition = 0
        trackAnalyticsBundles()
        view?.clearVideoInfo()
        view?.seekTo(0)
        view?.showPlayer()
        resumeOnForeground = false
    }

    /**
     * Sets castActive true and completed false, and sets segmentStart to -1, which makes the next
     * updatePosition start a fresh segment. It also ends the Nielsen session before refreshing the
     * player.
     */
    fun releaseVideo() {
        view?.hideSpinner()
        view?.resetPlayerView()
        currentItem?.id?.let { AnalyticsTracker.setContentId(it) }
        shouldResume()
        view?.closePlayer()
        currentState().completed = false
        currentState().castActive = true
        currentState().inAdBreak = false
        segmentHelper.segmentStart = -1
        NielsenTracker.instance().end()
        view?.refreshPlayer()
    }

    val analyticsBundles: List<AnalyticsBundle>
        get() {
            return (if (page != null && page!!.analytics != null) page!!.analytics else ArrayList()) as List<AnalyticsBundle>
        }

    /**
     * An absent analytics list is passed to Nielsen as an empty list.
     */
    fun trackAnalyticsBundles() {
        NielsenTracker.instance().setAnalytics(page?.analytics ?: emptyList())
    }

    /**
     * Idempotent until onResumed clears releasing. It records whether to resume on foreground
     * (only when not casting), abandons tracking, cancels any pending resetAction and marks a seek
     * as pending.
     */
    fun release() {
        if (releasing) {
            return
        }

        releasing = true
        resumeOnForeground = !currentState().castActive
        view?.resetUi()
        abandonPlayback()
        if (currentState().inAdBreak) {
            view?.hideAdPlaybackControls()
        }
        handler.removeCallbacks(resetAction)

        // Tracking failures are swallowed so release always reaches the seekPending assignment.
        currentItem?.let {
            try {
                AnalyticsTracker.trackVideo(it.id, video?.id)
            } catch (e: Exception) {
                // tracking errors are ignored
            }
        }
        seekPending = true
    }

    val coverImageUrl: String
        get() {
            // Prefers the show's cover image, then the video's still image property, and otherwise
            // returns an empty string.
            return show?.coverImage?.src ?: video?.getStringProperty("stillImageUri") ?: ""
        }

    val videoId: String
        get() {
            // Falls back from the item id to the player href, then to an empty string.
            return currentItem?.id ?: videoPlayer?.href ?: ""
        }

    val durationSeconds: Int
        get() = if (currentItem?.durationInSeconds != null) currentItem!!.durationInSeconds else 0

    /**
     * pipOpen makes openPIP and closePIP each fire once per actual transition, even if the
     * callback repeats.
     */
    override fun onPictureInPictureChanged(isInPiP: Boolean) {
        super.onPictureInPictureChanged(isInPiP)
        if (isInPiP) {
            if (!pipOpen) {
                trackEvent("openPIP")
                pipOpen = true
            }
        } else if (pipOpen) {
            trackEvent("closePIP")
            pipOpen = false
        }
    }

    override fun onPictureInPictureClosed() {
        if (pipOpen) {
            trackEvent("closePIP")
            pipOpen = false
        }
        abandonPlayback()
    }

    override fun onConnectivityChanged() {
        // Posted to the main looper so updatePlaybackState touches the view on the main thread
        // whatever thread reported the change.
        Handler(OnDemandApp.instance.mainLooper).post { updatePlaybackState() }
    }

    /**
     * When a restart is requested and the presenter is not releasing, this returns before the
     * rooted check, the state post and the seekPending reset. Otherwise it clears releasing, posts
     * loading or error state depending on the cast mediator's connection, and drops any pending
     * seek.
     */
    fun onResumed() {
        if (playbackFinished) {
            playbackFinished = false
            view?.dismissOverlay()
        }
        if (restartRequested) {
            if (!releasing) {
                return
            }
            resumePlayback()
        }
        if (OnDemandApp.instance.isDeviceRooted()) {
            showRootedDialog()
            return
        }
        releasing = false
        val mediator = OnDemandApp.instance.chromecastMediator
        if (mediator != null && mediator.isConnected) {
            showLoading()
        } else {
            showErrorState()
        }
        if (seekPending) {
            seekPending = false
            view?.setSeekPending(false)
        }
    }

    /**
     * Marks completion immediately but delays the actual reset by 2500 ms; release cancels it
     * through handler.removeCallbacks.
     */
    fun scheduleReset() {
        view?.hideSpinner()
        currentState().completed = true
        handler.postDelayed(resetAction, 2500L)
    }

    /**
     * offline=true skips the offline layout and control hiding but still hides the overlay and
     * shows the still image; still chooses between showing and hiding the still overlay in the
     * connected branch.
     */
    fun updatePlaybackState(offline: Boolean = false, still: Boolean = false) {
        if (!OnDemandApp.instance.chromecastMediator.isConnected) {
            if (!offline) {
                // makes sure the playback state exists
                currentState()
                view?.showOfflineLayout()
                view?.hideSpinner()
                view?.hideAllControls()
            }
            view?.hideControlsOverlay()
            val stillUrl = video?.getStringProperty("stillImageUri")
            if (!stillUrl.isNullOrEmpty()) {
                view?.showStillImage(stillUrl)
            }
        } else {
            showLoading()
            view?.hideSpinner()
            if (still)
                view?.showStillOverlay()
            else
                view?.hideStillOverlay()
        }
    }

    fun showLoading() {
        // The app-wide suppressLoadingState flag makes this a no-op.
        if (OnDemandApp.instance.suppressLoadingState) return
        playerState.value = 1
    }

    fun showErrorState() {
        playerState.value = 6
    }

    /**
     * CODE cue points are passed to the view one by one, while AD cue point positions are
     * collected and set in a single call; any other type is ignored.
     */
    fun loadCuePoints() {
        updatePlaybackState(true, false)
        val adCuePoints = ArrayList<Int>()
        if (video != null) {
            val cuePoints = video!!.cuePoints
            if (cuePoints != null) {
                for (cuePoint in cuePoints) {
                    when (cuePoint.cuePointType) {
                        CuePoint.CuePointType.CODE -> view?.addCodeCuePoint(cuePoint)
                        CuePoint.CuePointType.AD -> adCuePoints.add(cuePoint.position)
                        else -> {}
                    }
                }
            }
        }
        view?.setCuePoints(adCuePoints)
    }

    /**
     * With SSAI the player seeks to resumePositionMs first. pendingUiUpdate is raised unless
     * resumeOnForeground is set, so a later cast session start can show the player. Non-SSAI
     * playback only shows the player when shouldResume() is true.
     */
    fun onPlayerReady() {
        view?.resetProgress()
        if (ssaiEnabled) {
            val position = resumePositionMs
            if (position > 0) {
                pendingUiUpdate = !resumeOnForeground
                view?.prepareSeek()
                view?.seekTo(position)
            }
            if (shouldResume()) {
                showPlayerAfterSeek()
            }
        } else if (shouldResume()) {
            showPlayerAfterSeek()
        }
        view?.showControls()
    }

    /**
     * The first call shows the preroll (SSAI) or postroll video, plus the post-play overlay and
     * countdown when the layout has one. Later calls only reset progress. For non-SSAI it then
     * seeks to lastPlayheadPosition, or to resumePositionMs if that is not positive, and finally
     * resumes or shows the end card.
     */
    fun showPostPlay() {
        view?.clearVideoInfo()
        if (!postPlayShown) {
            currentState()
            postPlayShown = true
            if (video != null) {
                if (ssaiEnabled) {
                    view?.showPrerollVideo(video!!)
                } else {
                    view?.showPostRollVideo(video!!)
                }

                if (episodeLayout != null && episodeLayout!!.postPlayOverlay != null) {
                    view?.showPostPlayOverlay(video!!, episodeLayout!!.postPlayOverlay!!)
                    view?.showPostPlayCountdown()
                }
            }
        } else {
            view?.resetProgress()
        }

        if (seekPending) {
            return
        }
        if (!ssaiEnabled) {

            var resumePosition = lastPlayheadPosition
            if (resumePosition <= 0) {
                resumePosition = this.resumePositionMs
            }

            if (resumePosition > 0) {
                view?.seekTo(resumePosition)
            }
        }
        if (shouldResume()) {
            showPlayerAfterSeek()
        }
        if (restartRequested) {
            resumePlayback()
        } else {
            view?.showEndCard()
        }
    }

    /**
     * Holding the player back while resumeOnForeground is set keeps a backgrounded session from
     * reappearing on its own.
     */
    fun showPlayerAfterSeek() {
        if (!resumeOnForeground) {
            view?.showPlayer()
        }
    }

    fun reportMissingSource() {
        view?.reportException(MissingVideoSourceException())
    }

    /**
     * The message names the page id, or the show id when there is no page.
     */
    fun onVideoSourceError(error: String) {
        val message = String.format("Video source error=%s video=%s", error, page?.id ?: show?.id)
        FirebaseCrashlytics.getInstance().recordException(Exception(message))
        view?.showSourceError(error)
        view?.reportException(MissingVideoSourceException())
    }

    /**
     * Resolution order is resumePosition, then lastPlayheadPosition, then the saved
     * lastPositionInSeconds times 1000. Any result within 60 s of the end restarts at 0. Example:
     * both fields at -1, a saved value of 120 and a duration of 150000 give 120000, and
     * 150000-120000=30000<60000 returns 0. It always returns 0 without a page.
     */
    val resumePositionMs: Int
        get() {
            if (page == null) {
                return 0
            }
            var position = resumePosition
            if (position <= 0) {
                position = lastPlayheadPosition
                if (position <= 0) {
                    position = currentItem?.preferences?.lastPositionInSeconds ?: 0
                    position *= 1000
                }
            }
            if (video != null && video!!.duration - position < 60000) {
                position = 0
            }
            FirebaseCrashlytics.getInstance().setCustomKey("resume_pos", position)
            return position
        }

    /**
     * isNew is sent only for "play", taken from autoPlay, which currentState() sets when a resume
     * position existed.
     */
    fun trackEvent(event: String) {
        val isNew = if (event == "play") videoState?.autoPlay else null
        Segment.instance.trackEvent(
            event,
            segmentHelper.streamType.label,
            isNew,
            segmentHelper.calculateWatchedSeconds(),
            page?.analytics,
            tracked,
            trackingId
        )
    }

    /**
     * Sends abandon at most once: isLive is set here and also when completion is tracked. It is
     * skipped unless the state is active and play has already been tracked (isMuted).
     */
    @Synchronized
    fun abandonPlayback() {
        if (currentState().isLive || !currentState().isActive() || !currentState().isMuted) {
            return
        }
        currentState().isLive = true
        FirebaseCrashlytics.getInstance().setCustomKey("abandon", true)

        trackEvent("abandon")
    }

    /**
     * The message is read from errorMessage, falling back to error_message. A message containing
     * "drms" shows the DRM error only the first time per app instance, and then returns without
     * recording. Any non-null error_code ends in a missing-source report; otherwise progress
     * refreshes and a PlaybackException carrying resumePosition is posted with a 5000 ms delay.
     */
    fun handlePlaybackError(e: Map<String, Any>) {
        view?.hideSpinner()
        val error = StringBuilder()
        val errorCode: Any? = e["error_code"]
        var errorMessage: Any? = e["errorMessage"]
        if (errorMessage == null) {
            errorMessage = e["error_message"]
        }

        if (errorMessage.toString().lowercase(Locale.ENGLISH).contains("drms")) {
            if (!OnDemandApp.instance.drmErrorShown) {
                OnDemandApp.instance.drmErrorShown = true
                view?.showDrmError()
                return
            }
        }

        if (errorMessage != null) {
            error.append(errorMessage.toString()).append(" ")
            error.append("Brightcove error_code: ").append(errorCode.toString())
            FirebaseCrashlytics.getInstance()
                .recordException(PlaybackErrorException(error.toString()))
        } else {
            FirebaseCrashlytics.getInstance()
                .recordException(UnknownPlaybackErrorException("Unknown playback error, error_code: $errorCode"))
        }
        if (errorCode != null) {
            reportMissingSource()
            return
        }
        view?.updateProgress()
        OnDemandApp.postException(PlaybackException(resumePosition, e), 5000)
    }

    /**
     * Marks the state as interrupted and in an ad break, which blocks updatePosition and
     * isInteractive until the flags are cleared.
     */
    fun onStreamStopped() {
        currentState().interrupted = true
        view?.showStreamStopped()
        currentState().inAdBreak = true
        NielsenTracker.instance()
            .end()
    }

    /**
     * interrupted is updated even when the early return fires, and castActive makes the rest run
     * once per cast session. Nielsen is stopped only for unfinished playback. A position of -1
     * means use resumePosition, which is saved without forcing an immediate write.
     */
    fun onCastDisconnected(position: Int, userInitiated: Boolean) {
        currentState().interrupted = userInitiated
        if (!currentState().castActive) {
            return
        }
        currentState().castActive = false
        view?.hideSpinner()
        if (!currentState().completed) {
            val nielsenTracker = NielsenTracker.instance()
            val sdk = nielsenTracker.sdk
            if (sdk != null) {
                nielsenTracker.stopRequested = true
                sdk.stop()
            }
        }
        seekTo(if (position == -1) resumePosition else position, userInitiated, false)
        view?.refreshPlayer()
    }

    /**
     * Same -1 fallback as onCastDisconnected, but the position is saved with immediate=true.
     */
    fun onCastSeek(position: Int, user: Boolean) {
        currentState().interrupted = user
        view?.hideSpinner()
        seekTo(if (position == -1) resumePosition else position, user, true)
        view?.refreshPlayer()
    }

    /**
     * When device is true, playback is abandoned and the UI reset before the cast label and
     * loading state show; both connection dialogs are dismissed either way.
     */
    fun onCastStateChanged(device: Boolean) {
        if (device) {
            abandonPlayback()
            view?.resetUi()
        }
        view?.updatePlaybackRestrictions()
        view?.showCastLabel()
        showLoading()
        view?.hideStillOverlay()
        view?.hideSpinner()
        view?.dismissDialog("retry_dialog_tag")
        view?.dismissDialog("conn_error_dialog_tag", true)
    }

    /**
     * trackPlayhead=false makes onPlayheadUpdate ignore local playheads during the cast.
     * updatePosition is called with user=true, which bypasses its jump check and save throttle.
     */
    fun onCastSessionStarted(position: Int) {
        view?.hideControls()
        seekTo(position, false, true)
        currentState().trackPlayhead = false
        updatePosition(position, true)
        view?.setPlaybackEnabled(currentState().isActive())
        if (pendingUiUpdate) {
            pendingUiUpdate = false
            showPlayerAfterSeek()
        }
        view?.refreshPlayer()
    }

    /**
     * Ignored while the cast mediator is still connected or when lastPos is -1. For non-user loss,
     * a plausible position becomes the duration and Nielsen seeks to lastPos in whole seconds.
     * Nielsen ends when the duration exceeds 10 s and floorSeconds of lastPos/1000f equals
     * position/1000 (integer division, e.g. 600400 gives 600).
     */
    fun onConnectionLost(position: Int, lastPos: Int, userInitiated: Boolean) {
        if (OnDemandApp.instance.chromecastMediator.isConnected) return
        if (lastPos == -1) return
        currentState().interrupted = userInitiated
        view?.dismissDialog("retry_dialog_tag", true)
        view?.dismissDialog("conn_error_dialog_tag", true)
        view?.hideSpinner()
        currentState().buffering = false
        currentState().position = lastPos

        updatePosition(lastPos, false)

        if (!userInitiated) {
            if (position > 0 && position < Int.MAX_VALUE) {
                currentState().duration = position
            }
            val nielsenTracker = NielsenTracker.instance()
            nielsenTracker.seekTo(lastPos / 1000)

            if (position > 10000 && MathUtils.floorSeconds(lastPos / 1000f) == position / 1000) {
                nielsenTracker.sdk?.end()
            }
        }

        view?.resetProgress()
        view?.refreshPlayer()
    }

    /**
     * The title comes from the show. The series title and subtitle are written only when the
     * item's labels are non-blank, so blank labels leave existing metadata keys untouched.
     */
    fun onMetadataReady(movieMetadata: MediaMetadata) {
        if (show == null) {
            return
        }
        val metadata = currentItem ?: return
        movieMetadata.putString(MediaMetadata.KEY_TITLE, show!!.title ?: "")

        val pLabel = metadata.primaryLabel()
        if (!pLabel.isNullOrBlank()) {
            movieMetadata.putString(MediaMetadata.KEY_SERIES_TITLE, metadata.primaryLabel() ?: "")
        }

        val sLabel = metadata.secondaryLabel()
        if (!sLabel.isNullOrBlank()) {
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, metadata.secondaryLabel() ?: "")
        }
    }

    /**
     * Position 0 is dropped entirely. While the playhead is untracked, casting is active or the
     * position repeats, only progress is redrawn.
     */
    fun onPlayheadUpdate(position: Int) {
        if (position == 0) return
        if (!currentState().trackPlayhead || currentState().castActive || position == lastPlayheadPosition) {
            view?.updateProgress()
            return
        }
        lastPlayheadPosition = position
        view?.setPlaybackEnabled(currentState().isActive())
        view?.updateProgress()
    }

    /**
     * For SSAI, the formatted VMAP params are appended to the existing vmap property of every
     * source in every collection, before the player uses the video.
     */
    @Throws(UnsupportedEncodingException::class)
    fun onVideoLoaded(video: Video) {
        this.video = video
        if (ssaiEnabled) {
            val videoAdConfig = videoPlayer?.videoAdConfig
            if (videoAdConfig != null) {
                val formattedParams = LivestreamParams.formatSSAIParams(videoAdConfig.advertisingForSSAI, null, null)

                // Log VMAP params on Crashlytics
                FirebaseCrashlytics.getInstance().setCustomKey("vmap_params", formattedParams)
                val collections = video.sourceCollections.values
                for (c in collections) {
                    for (source in c.sources) {
                        val props = source.properties
                        props["vmap"] = "${source.getStringProperty("vmap")}$formattedParams"
                    }
                }
            }
        }

        if (!OnDemandApp.instance.chromecastMediator.isConnected) {
            updatePlaybackState(true, false)
        }

        // Loading a video completes any seek that release left pending.
        seekPending = false
        view?.setSeekPending(false)
    }

    /**
     * Completion is sticky and judged only when the caller passes false. Example: a 1200 s item at
     * 1150000 ms gives 115000000/1200000=95, which is not above 95, so completed stays unchanged.
     */
    fun onPlaybackFinished(removeFromCardCreated: Boolean) {
        if (!removeFromCardCreated) {
            val duration = currentItem?.durationInSeconds ?: 0
            if (duration > 0 && lastPlayheadPosition > 0) {
                currentState().completed =
                    currentState().completed || lastPlayheadPosition * 100 / (duration * 1000) > 95
            }
        }
        view?.dismissOverlay()
        playbackFinished = true
    }

    override fun onPlaybackCancelled() {
        currentState().castActive = false
        currentState().inAdBreak = false
        view?.resetUi()
    }

    /**
     * The ad buffering indicator is added on top of the normal buffering display during ad breaks.
     */
    fun onBufferingStarted() {
        FirebaseCrashlytics.getInstance().setCustomKey("buffering", true)
        currentState().buffering = true
        if (currentState().inAdBreak) {
            view?.showAdBuffering()
        }
        view?.showBuffering()
    }

    fun onBufferingEnded() {
        FirebaseCrashlytics.getInstance().setCustomKey("buffering", false)
        currentState().buffering = false
        if (currentState().inAdBreak) {
            view?.hideAdBuffering()
        }
        view?.hideSpinner()
    }

    /**
     * The ad notice appears only for non-SSAI, unfinished playback, and only once. Loading ads
     * also marks the state as in an ad break and interrupted, and zeroes savedPosition.
     */
    fun onAdsLoaded() {
        if (!ssaiEnabled && !currentState().completed && adNoticePending) {
            adNoticePending = false
            view?.showAdNotice()
        }
        currentState().inAdBreak = true
        currentState().interrupted = true
        savedPosition = 0
    }

    /**
     * The current watch segment is committed before the ad plays. Nielsen is stopped only when
     * floorSeconds of the break position in seconds is above 0; the ad player is shown only on a
     * requested restart.
     */
    fun onAdBreakStarted(position: Int) {
        FirebaseCrashlytics.getInstance().setCustomKey("ad_break", true)
        view?.resetPlayerView()
        currentState().inAdBreak = true
        segmentHelper.commitSegment()
        view?.setAdBreakStart(lastPlayheadPosition)
        if (MathUtils.floorSeconds(position / 1000f) > 0) {
            NielsenTracker.instance().sdk?.stop()
        }
        if (restartRequested) {
            view?.showAdPlayer()
        }
    }

    /**
     * Nielsen metadata is reloaded after the break unless playback already completed.
     */
    fun onAdBreakFinished() {
        FirebaseCrashlytics.getInstance().setCustomKey("ad_break", false)
        currentState().inAdBreak = false
        if (!currentState().completed) {
            val nielsenTracker = NielsenTracker.instance()
            nielsenTracker.sdk?.loadMetadata(nielsenTracker.metadata)
        }
    }

    fun onAllAdsCompleted() {
        view?.hideAdPlayer()
        currentState().inAdBreak = false
        view?.refreshPlayer()
    }

    /**
     * Clears Nielsen's pending item before stopping it, and carries the last error position into
     * savedPosition.
     */
    fun onPlaybackStopped() {
        savedPosition = retryPosition
        val nielsenTracker = NielsenTracker.instance()
        if (nielsenTracker.sdk != null) {
            nielsenTracker.pendingItem = null
            nielsenTracker.sdk!!.stop()
        }
        view?.clearPlayer()
    }

    /**
     * The offset is in milliseconds despite its local name. Example: savedPosition 30000 and
     * position 45000 give 15000, so Nielsen seeks to 15.
     */
    fun onConnectionError(position: Int) {
        currentState().interrupted = true
        view?.dismissDialog("retry_dialog_tag", true)
        view?.dismissDialog("conn_error_dialog_tag", true)
        retryPosition = position
        val savedSeconds = position - savedPosition
        view?.setRetryOffset(savedSeconds)
        NielsenTracker.instance()
            .seekTo(savedSeconds / 1000)
    }

    /**
     * For non-user updates, a jump more than 2000 ms past a positive resumePosition is ignored,
     * and nothing is recorded during ad breaks. Positions are saved through seekTo at most once
     * per 300 s; in between only resumePosition updates.
     */
    fun updatePosition(position: Int, user: Boolean) {
        if (!user) {
            val lastResumePosition = resumePosition
            if (lastResumePosition > 0 && position - lastResumePosition > 2000) {
                return
            }
        }
        if (currentState().inAdBreak) {
            return
        }
        var percentPlayed = 0
        if (!user) {
            val now = Date()
            if (lastSaveTime == null || lastSaveTime!!.before(now)) {
                lastSaveTime = DateUtils.addSeconds(now, 300) // 5 minutes
                seekTo(position, false, false)
            } else {
                resumePosition = position
            }
        }

        // segmentStart is -1 after releaseVideo, so the first position after it opens the new
        // segment.
        segmentHelper.segmentEnd = position
        if (segmentHelper.segmentStart == -1) segmentHelper.segmentStart = position

        // Percent uses the Video duration; with 540000 of 600000 ms, 0.9 gives 90, which triggers
        // completion below.
        val duration = if (video == null) 0 else video!!.duration
        if (duration != 0) {
            val pctComplete = position * 1.0f / duration
            percentPlayed = (pctComplete * 100).toInt()
        }

        FirebaseCrashlytics.getInstance().setCustomKey("position", position)
        FirebaseCrashlytics.getInstance().setCustomKey("pct_watched", percentPlayed)

        // The first positive update tracks play once (isMuted marks it done); reaching 90% first
        // sets isLive, so completion is not sent separately. Neither event is sent while casting.
        if (position > 0 && videoState != null && !videoState!!.isMuted) {
            if (percentPlayed >= 90) {
                videoState?.isLive = true
            }

            videoState?.isMuted = true
            if (!OnDemandApp.instance.chromecastMediator.isCasting) {
                trackEvent("play")
                FirebaseCrashlytics.getInstance().setCustomKey("tracked_start", true)
                notifyTrackingStarted()
            }
        }

        if (percentPlayed >= 90 && videoState != null && !videoState!!.isLive) {
            videoState!!.isLive = true
            if (!OnDemandApp.instance.chromecastMediator.isCasting) {
                trackEvent("completed")
                FirebaseCrashlytics.getInstance().setCustomKey("tracked_complete", true)
            }
        }

        lastPlayheadPosition = position
    }

    /**
     * Saves only after play has been tracked, once a video is loaded and while not connected to
     * cast; user seeks never save. Positions of 2000 ms or less, or equal to the last saved one,
     * are skipped.
     */
    fun seekTo(position: Int, user: Boolean, immediate: Boolean) {
        if (video != null && currentState().isMuted && !OnDemandApp.instance.chromecastMediator.isConnected) {
            if (user) {
                return
            }
            val lastSaved = PreferencesHelper.lastSavedPosition
            if ((lastSaved == null || position != lastSaved) && position > 2000) {
                resumePosition = position
                val href = videoPlayer?.href
                if (href != null) {
                    PreferencesHelper.saveWatchedPosition(href, position, immediate)
                }
            }
        }
    }

    /**
     * Created lazily on first use, with autoPlay true whenever a resume position exists at that
     * moment; resetting videoState to null makes the next call rebuild it.
     */
    override fun currentState(): VideoState {
        if (videoState == null) {
            videoState = VideoState()
            videoState!!.isPrepared = true
            videoState!!.autoPlay = resumePositionMs > 0
        }
        return videoState!!
    }

    val adConfigId: String?
        get() = videoPlayer?.videoAdConfig?.adConfigId
    val advertising: Advertising
        /**
         * Falls back to an empty Advertising when the player has no ad config.
         */
        @Throws(UnsupportedEncodingException::class)
        get() = videoPlayer?.videoAdConfig?.advertisingForSSAI ?: Advertising()

    /**
     * The superclass decides whether the event is consumed; the root alert additionally dismisses
     * the overlay.
     */
    override fun onAlertDialogEvent(event: AlertDialogEvent): Boolean {
        val consumed = super.onAlertDialogEvent(event)
        if (event.matchesTag("TAG_ROOT_ALERT_DIALOG")) {
            view?.dismissOverlay()
        }
        return consumed
    }

    fun showRootedDialog() {
        view?.showAlertDialog(
            "TAG_ROOT_ALERT_DIALOG",
            R.string.rooted_not_permitted,
            R.id.alert_button_cancel,
            R.string.ok,
            R.id.alert_button_faq_rooted,
            R.string.more_info
        )
    }

    /**
     * Shows the still overlay before the alert, so the player surface is covered behind the
     * dialog.
     */
    fun showChromecastError() {
        view?.showStillOverlay()
        view?.showAlertDialog(
            "TAG_CHROMECAST_ERROR",
            R.string.chromecast_error,
            R.id.alert_button_cancel,
            R.string.ok
        )
    }

    companion object
}

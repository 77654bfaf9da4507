/*
 * Wraps a Brightcove ExoPlayer video view to run playback, ads, closed captions, thumbnail
 * prefetching and Youbora analytics for one player screen. A single wildcard listener on the
 * view's event emitter feeds handleVideoEvent. That handler updates ad flags, the SSAI timeline,
 * caption lists and thumbnail state, then calls Callback.onPlayerStateChanged for a fixed set of
 * event types. Playback controls such as start, pause and seekTo use the stream type, cue points
 * and cached positions to decide whether to seek to live, suppress ads or drive the IMA ad player
 * instead. Thumbnail prefetching runs on a background coroutine scope through a lazily built
 * Picasso instance and is torn down in onActivityStop and onActivityDestroy, while host lifecycle
 * calls are forwarded to a LifecycleUtil that exists only after onActivityCreate.
 */
package nz.co.obretor.ondemand.common.ui.video

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.welveza.core4.extensions.toPx
import com.brightcove.ima.GoogleIMAComponent
import com.brightcove.player.captioning.BrightcoveCaptionFormat
import com.brightcove.player.captioning.BrightcoveClosedCaptioningTextView
import com.brightcove.player.config.AllocatorConfig
import com.brightcove.player.config.LoadControlConfig
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.Event
import com.brightcove.player.model.RendererConfig
import com.brightcove.player.model.Source
import com.brightcove.player.util.LifecycleUtil
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.brightcove.ssai.timeline.Timeline
import com.npaw.youbora.lib6.YouboraLog
import com.npaw.youbora.lib6.brightcove.BrightcoveAdapter
import com.npaw.youbora.lib6.brightcove.BrightcoveAdsAdapter
import com.npaw.youbora.lib6.plugin.Plugin
import com.orhanobut.logger.Logger
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import java.io.File
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.R
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.events.ForceFullscreenEvent
import nz.co.obretor.ondemand.common.extensions.millisToReadableDuration
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.YouboraAnalyticsConfig
import nz.co.obretor.ondemand.play.model.graphql.Youbora
import nz.co.obretor.ondemand.common.ui.dialog.SingleSelectionDialogAdapter
import nz.co.obretor.ondemand.common.util.VideoThumbnailHelper
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.inflateWithoutAdd
import nz.co.obretor.ondemand.common.util.loggerCache

import org.greenrobot.eventbus.EventBus

/**
 * Constructing an instance registers the event listener and sets data source timeouts straight
 * away, so the view's video display component should already be in place when this runs.
 */
class BrightcoveVideoPlayer(
    val videoView: BrightcoveExoPlayerVideoView,
    private val callback: Callback
) {

    /**
     * Hooks supplied by the host screen. Duration and the analytics lists feed Youbora options,
     * the track methods receive analytics events, isDvrDisabled steers start(), and isFullscreen
     * decides the caption margin.
     */
    interface Callback {
        val duration: Int
        /**
         * Used by initialiseYoubora only when analyticsV2 holds no bundle of
         * YouboraAnalyticsConfig.TYPE.
         */
        val analytics: List<AnalyticsBundle>
        /**
         * Called after every event type in STATE_AFFECTED_EVENTS, and when the SSAI timeline or
         * IMA component is replaced.
         */
        fun onPlayerStateChanged()
        fun trackPause()
        fun trackUnpause()
        fun trackVideoEvent(event: AnalyticsEvent)
        /**
         * When true, start() on anything other than a live channel first jumps to the live
         * position.
         */
        fun isDvrDisabled(): Boolean
        fun isFullscreen(): Boolean
        val analyticsV2: List<AnalyticsBundle>
    }

    /**
     * Consulted by start(): returning false keeps videoView.start() from being called, while a
     * missing interceptor lets playback start.
     */
    interface OnButtonClickInterceptor {
        fun checkCanStartBeforePlaying() : Boolean
    }

    companion object {
        /**
         * Name of the event emitted by onCCDialogDismissed.
         */
        const val EVENT_CC_DIALOG_DISMISSED = "CCDialogDismissed"
        /**
         * Boolean property on the dismissed event; true when closing the dialog resumed playback.
         */
        const val EVENT_CC_DISMISSED_AUTOPLAY = "shouldAutoPlay"
        /**
         * Boolean property on the "toggleClosedCaptions" event; true when a track was chosen,
         * false when Off was chosen.
         */
        const val EVENT_CAPTIONS_TOGGLE_STATE = "captionsTurnedOn"

        /**
         * Checked after the when block in handleVideoEvent, so these types notify the callback
         * even when the when block has no case for them, as with "didPause" or "stop".
         */
        private val STATE_AFFECTED_EVENTS = setOf(
            "didPause",
            "didPlay",
            "adPaused",
            "progress",
            "adCompleted",
            "adBreakStarted",
            "adStarted",
            "adResumed",
            "startAd",
            "startAdBreak",
            "endAdBreak",
            "stop",
            "didResumeContent",
            "didSeekTo",
            "didExitFullScreen",
            "didEnterFullScreen"
        )

        /**
         * Milliseconds of pause summed over a live channel session; once exceeded, start()
         * restarts playback at position 0.
         */
        private const val MAX_PAUSE_DURATION = 10000
        /**
         * Cache window in ms on each side of the playhead (240000 = 4 minutes). Half of it,
         * 120000, is the margin below which prefetchThumbnailImages starts a new caching pass.
         */
        private const val THUMBNAIL_CACHING_OFFSET = 240000L
        /**
         * Frame count fetched by one fast-seek job and the loop budget of fetchInitial.
         */
        private const val THUMBNAIL_CACHING_NEXT_FRAMES = 10
    }

    /**
     * Set through setStreamType. It decides seek-to-live behaviour, the minimum seek offset, pause
     * handling on live channels and whether Youbora is enabled.
     */
    enum class StreamType {
        VIDEO_ON_DEMAND,
        LIVE_EPISODE,
        DVR_EPISODE,
        LIVE_CHANNEL
    }

    /**
     * Token returned by eventEmitter.on; 0 means no listener is registered, which keeps
     * initialiseEventListener from registering twice.
     */
    private var listenerToken: Int = 0

    /**
     * Together with DVR_EPISODE, disables Youbora tracking for replays.
     */
    var isReplay: Boolean = false

    /**
     * True from the first ad start event until willResumeContent or adBreakCompleted. While true,
     * thumbnail fetching is skipped and start, pause and seekToAdPosition act on the IMA ad
     * player.
     */
    var isAd: Boolean = false
        private set

    /**
     * Tracks whether an ad is actively running, toggled by adResumed and adPaused. It is ORed into
     * isPlaying() because the content view may not report ad playback.
     */
    private var isAdPlaying: Boolean = false

    /**
     * While true, refreshClosedCaptioningMargins leaves the margins set for picture-in-picture
     * untouched.
     */
    var isInPictureInPicture = false

    /**
     * Remembers whether toggleClosedCaptions paused playback, so dismissing the dialog can resume
     * it.
     */
    private var hasBeenPlayingBeforeCCDialog = false

    /**
     * Each assignment re-applies the caption bottom margin, so captions move above or below the
     * controls as they show or hide.
     */
    var hasControlsDisplayed: Boolean = false
        set(value) {
            field = value
            refreshClosedCaptioningMargins()
        }

    /**
     * Added to minSeekPosition as the lowest position seekTo will use. setStreamType makes it 100
     * for live episodes and 0 otherwise; it stays 100 until setStreamType is first called.
     */
    private var minPlayablePosOffset: Int = 100
    /**
     * Lower seek bound, set by setDuration.
     */
    var minSeekPosition: Int = 0
        private set
    /**
     * Last known positive values. They are returned when the player reports zero or an unknown
     * value, as happens around source changes and seeks.
     */
    private var cachedMaxSeekPosition: Int = 0
    private var cachedDuration: Int = 0
    private var cachedPosition: Int = 0

    /**
     * Wall-clock time of the last content pause, and the running pause total that start() checks
     * for live channels.
     */
    private var playerTimePausedAt: Long = 0
    private var accumulatedPauseTime: Long = 0

    private var streamType: StreamType? = null
    private var interceptor: OnButtonClickInterceptor? = null
    private var lifeCycleUtil: LifecycleUtil? = null

    /**
     * Ad break start positions in ms. playedCuePoints is a parallel list of the same size, set to
     * true once a break has been watched; setCuePoints creates both together.
     */
    private var cuePoints: List<Int>? = null
    private var playedCuePoints: MutableList<Boolean>? = null

    private var imaComponent: GoogleIMAComponent? = null

    /**
     * SSAI timeline that maps absolute playhead positions, which include stitched ads, to
     * content-relative positions and back.
     */
    private var vmapTimeLine: Timeline? = null

    /**
     * Menu labels for the caption dialog. Index 0 is "Off" and index i describes videoCaptions[i -
     * 1], which is why lastSelectedCaption is 1-based for tracks.
     */
    private var ccLanguages = arrayListOf<String>()
    private var videoCaptions = arrayListOf<Pair<Uri, BrightcoveCaptionFormat>>()
    /**
     * Index into ccLanguages of the active choice; 0 means captions are off.
     */
    private var lastSelectedCaption = 0

    /**
     * Dialog currently shown by toggleClosedCaptions; onCommandSetCaptioningEnabled dismisses it.
     */
    internal var ccDialog: Dialog? = null

    private var youboraPlugin: Plugin? = null
    /**
     * Last source from didSetSource, re-applied to a newly created Youbora plugin.
     */
    private var source: Source? = null

    private val thumbnailHelper = VideoThumbnailHelper()
    var isThumbnailLoadingEnabled: Boolean = false
    /**
     * Every prefetch job is launched here, so cancelThumbnailLoadingAndClear can stop all of them
     * with one cancel.
     */
    private val coroutineBackgroundScope = CoroutineScope(Dispatchers.Default)
    private var thumbnailLoader: Picasso? = null
    /**
     * Each prefetch kind keeps its own job, so a new request cancels only the previous request of
     * the same kind.
     */
    private var prefetchInitialJob: Job? = null
    private var prefetchNextJob: Job? = null
    private var prefetchNextForSeekJob: Job? = null

    /**
     * Bounds of the range last scheduled by prefetchThumbnailImages, in ms; -1 means nothing is
     * cached.
     */
    private var thumbnailsCachedFrom: Int

    /**
     * Time of the last caching attempt that debounceCaching let through; 0 before the first one.
     */
    private var lastCachingEventTimeAndDate = 0L
    private var thumbnailsCachedTo: Int

    init {
        initialiseEventListener()
        setDataSourceTimeouts()

        thumbnailsCachedFrom = -1
        thumbnailsCachedTo = -1
    }

    /**
     * Stops every background fetch, drops the loaded thumbnail metadata and shuts down the image
     * loader.
     */
    private fun cancelThumbnailLoadingAndClear() {
        coroutineBackgroundScope.cancel()
        thumbnailHelper.clear()
        clearThumbnailsCache()
    }

    private fun clearThumbnailsCache() {
        thumbnailsCachedFrom = -1
        thumbnailsCachedTo = -1
        // Shutting down and nulling the loader makes the next createPicassoInstance call build a
        // fresh one.
        thumbnailLoader?.shutdown()
        thumbnailLoader = null
    }

    /**
     * Builds the loader only when none exists. Each new instance gets its own uniquely named temp
     * path under the app cache directory, passed to the OkHttp downloader.
     */
    private fun createPicassoInstance() {
        if (thumbnailLoader == null) {
            val context = videoView.context.applicationContext
            val picassoCacheDir =
                File.createTempFile("thmnail", "", context.cacheDir)
            thumbnailLoader =
                Picasso.Builder(videoView.context)
                    .downloader(OkHttp3Downloader(picassoCacheDir))
                    .build()
        }
    }

    /**
     * fetch() only warms the Picasso cache for the thumbnail covering this position, with no
     * target view. When no thumbnail matches, or no loader exists, nothing is fetched. An
     * IllegalStateException drops the loader so a later createPicassoInstance call builds a new
     * one.
     */
    internal fun fetchImageForPosition(position: Long) {
        val thumbnail = thumbnailHelper.getThumbnail(position)
        try {
            thumbnail?.let { thumb -> thumbnailLoader?.load(thumb.thumbnailUri)?.fetch() }
        } catch (e: IllegalStateException) {
            thumbnailLoader = null
        }
    }

    /**
     * Fast seeking can make a lot calls, trottle this to avoid unncessary requests.
     */
    fun fetchForFastSeeking(positionMs: Long, isFastForward: Boolean, skipInterval: Long, skipFrames: Int = 0) {
        // Skipped while disabled or during an ad. Cancelling the previous seek job keeps only the
        // latest seek's prefetch running.
        if (isThumbnailLoadingEnabled && !isAd) {
            prefetchNextForSeekJob?.cancel()
            prefetchNextForSeekJob = coroutineBackgroundScope.launch {
                // prefetch the next frames in the seeking direction, starting after the skipped frames
                val step = if (isFastForward) skipInterval else -skipInterval
                var fetchPosition = positionMs + step * skipFrames
                var iterations = THUMBNAIL_CACHING_NEXT_FRAMES

                while (isActive && iterations > 0) {
                    fetchImageForPosition(fetchPosition)
                    fetchPosition += step
                    iterations--
                }
            }
        }
    }

    /**
     * The default position is read when the call is made. The frame at that position is fetched
     * first, then frames fan out forwards and backwards.
     */
    fun fetchInitial(skipInterval: Int, positionMs: Long = getCurrentRelativePosition().toLong()) {
        if (isThumbnailLoadingEnabled && !isAd) {
            prefetchInitialJob?.cancel()
            prefetchInitialJob = coroutineBackgroundScope.launch {
                fetchImageForPosition(positionMs)

                var fetchForward = positionMs + skipInterval
                var fetchBack = positionMs - skipInterval

                var iterations = THUMBNAIL_CACHING_NEXT_FRAMES

                while (isActive && iterations > 0) {
                    fetchImageForPosition(fetchForward)
                    fetchImageForPosition(fetchBack)

                    fetchForward += skipInterval
                    fetchBack -= skipInterval

                    // The budget drops by 2 per round, so there are 5 rounds. Example: position
                    // 60000, interval 10000 fetches 70000 to 110000 forwards and 50000 down to
                    // 10000 backwards, 11 fetches in all.
                    iterations -= 2
                }
            }
        }
    }

    /**
     * Caches thumbnails in a window around the playhead, for on-demand video only and only once
     * thumbnail metadata has loaded.
     */
    private fun prefetchThumbnailImages(currentPosition: Long) {
        if (isThumbnailLoadingEnabled && thumbnailHelper.hasThumbnailsLoaded()) {
            if (streamType == StreamType.VIDEO_ON_DEMAND) {

                // Taking the larger of the two means the window end never falls before the
                // playhead, even past the last thumbnail.
                val endPosition = max(currentPosition, thumbnailHelper.maxThumbnailPosition)

                // skip when enough frames around the current position are already cached
                if (thumbnailsCachedTo != -1 &&
                    (thumbnailsCachedFrom <= 0 || currentPosition - thumbnailsCachedFrom >= THUMBNAIL_CACHING_OFFSET / 2) &&
                    (thumbnailsCachedTo >= endPosition - 5000 || thumbnailsCachedTo - currentPosition >= THUMBNAIL_CACHING_OFFSET / 2)
                ) {
                    // The pass is skipped when a range exists and both sides are covered. The
                    // start side is covered when the range starts at 0 or at least 120000 before
                    // the playhead; the end side when it reaches within 5000 of the end or at
                    // least 120000 past the playhead. Example: range 60000 to 540000 at 300000
                    // skips; at 430000 only 110000 lies ahead, so caching runs unless the end is
                    // near.
                    return
                }

                // Debouncing comes after the coverage check, so only passes that would actually
                // re-cache update the timestamp.
                if (debounceCaching()) {
                    return
                }

                createPicassoInstance()

                // Example: at 300000 the window is 60000 to 540000 before clamping to endPosition;
                // at 100000 the start clamps to 0.
                var initialPosition = currentPosition - THUMBNAIL_CACHING_OFFSET
                if (initialPosition < 0) {
                    initialPosition = 0
                }

                var finishPosition = currentPosition + THUMBNAIL_CACHING_OFFSET
                if (finishPosition >= endPosition) {
                    finishPosition = endPosition
                }

                // The range is recorded before the job starts, so progress events arriving while
                // it runs see the window as covered.
                thumbnailsCachedFrom = initialPosition.toInt()
                thumbnailsCachedTo = finishPosition.toInt()

                prefetchNextJob?.cancel()
                // Fetches from both ends towards the middle, one thumbnail increment per round,
                // until the ends cross. Example: 60000 to 540000 with a 10000 increment takes 25
                // rounds and 50 fetches, and the midpoint 300000 is fetched twice.
                prefetchNextJob = coroutineBackgroundScope.launch {
                    val thumbnailIncrementMs = thumbnailHelper.getThumbnailIncrementMs()
                    while (isActive && finishPosition >= initialPosition) {
                        fetchImageForPosition(initialPosition)
                        fetchImageForPosition(finishPosition)

                        initialPosition += thumbnailIncrementMs
                        finishPosition -= thumbnailIncrementMs
                    }
                }
            }
        }
    }

    /**
     * Workaround for debouncing cacing on SeekBar
     * Need to ignore events like immediate bring back when scrubbing.
     */
    private fun debounceCaching() : Boolean {
        // Returns true, meaning skip, when the last accepted call was under 500 ms ago. Rejected
        // calls do not move the timestamp, so the window is measured from the last accepted call;
        // the first call always passes because the stored time starts at 0.
        val prefetchDebounceLengthMs = 500

        val previousTime = lastCachingEventTimeAndDate
        val now = Date().time

        if (previousTime > 0 && now - previousTime < prefetchDebounceLengthMs) {
            return true
        }
        lastCachingEventTimeAndDate = now

        return false
    }

    /**
     * Rounding 'down' to nearest thumbnail position.
     * Bias trigger a little lower since position needs to be
     * round before thumbnail frame to ensure prefetch triggers as soon as possible.
     */
    fun roundBeforeThumbnailPosition(positionMs: Long, adjustInterval: Long = 400L): Long {
        // With a matching thumbnail, its start time is mapped through the SSAI timeline when one
        // exists. Otherwise the position is floored to the increment grid. Example: 37250 with a
        // 10000 increment gives 30000, minus the default 400, which is 29600.
        val thumbnail = thumbnailHelper.getThumbnail(positionMs)
        return (if (thumbnail != null) {
            vmapTimeLine?.getRelativePlayheadPosition(thumbnail.startTime) ?: thumbnail.startTime
        } else {
            positionMs - (positionMs % thumbnailHelper.getThumbnailIncrementMs())
        }) - adjustInterval
    }

    /**
     * Loads the thumbnail for a position into a view. It can cancel and hide a pending load first,
     * shows the view only on success, and can trigger window prefetching. Unlike the prefetch
     * paths, it does not check isAd.
     */
    fun loadThumbnailImage(
        positionMs: Long,
        imageView: ImageView?,
        cacheNext: Boolean = false,
        priority: Picasso.Priority = Picasso.Priority.NORMAL,
        doOnSuccess: (() -> Unit?)? = null,
        shouldCancelPreviousRequest: Boolean? = false,
        updateImageViewVisibility: Boolean = true
    ) {
        if (imageView == null) {
            return
        }

        if (!isThumbnailLoadingEnabled) {
            return
        }

        createPicassoInstance()

        val thumbnail = thumbnailHelper.getThumbnail(positionMs)
        try {
            if (shouldCancelPreviousRequest == true) {
                // The loader is non-null here because createPicassoInstance ran just above.
                thumbnailLoader!!.cancelRequest(imageView)
                if (updateImageViewVisibility) {
                    imageView.visibility = View.GONE
                }
            }

            thumbnailLoader!!.load(thumbnail?.thumbnailUri)
                .priority(priority)
                .into(imageView, object : com.squareup.picasso.Callback {
                    override fun onSuccess() {
                        if (updateImageViewVisibility) {
                            imageView.visibility = View.VISIBLE
                        }
                        doOnSuccess?.invoke()
                    }

                    override fun onError(e: Exception) {
                    }
                })
        } catch (e: Exception) {
        }

        if (cacheNext) {
            prefetchThumbnailImages(positionMs)
        }
    }

    /**
     * Chooses the caption bottom margin. With controls visible on TV or in fullscreen it uses the
     * value from 100.toPx; otherwise it uses padding_closed_captions_bottom, the same value used
     * when controls are hidden.
     */
    private fun refreshClosedCaptioningMargins() {
        if (isInPictureInPicture) return

        val paddingBottomInPx = if (hasControlsDisplayed) {
            if (CommonGlobal.isTV() || isFullscreen()) {
                100.toPx(CommonGlobal.application.context())
            } else {
                CommonGlobal.application.context()
                    .resources.getDimensionPixelSize(R.dimen.padding_closed_captions_bottom)
            }
        } else {
            CommonGlobal.application.context()
                .resources.getDimensionPixelSize(R.dimen.padding_closed_captions_bottom)
        }
        videoView.closedCaptioningView?.let {
            (it.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = paddingBottomInPx
            it.requestLayout()
        }
    }

    /**
     * Sets 20 s connect and read timeouts, only when the display is an
     * ExoPlayerVideoDisplayComponent.
     */
    private fun setDataSourceTimeouts() {
        val component = videoView.videoDisplay as? ExoPlayerVideoDisplayComponent
        component?.setConnectAndReadTimeoutMs(20_000, 20_000)
    }

    fun initialiseEventListener() {
        // The token guard lets onActivityStart call this again safely; it re-registers only after
        // stopEventListener has reset the token.
        if (listenerToken != 0) return

        // "*" subscribes to every event type, and handleVideoEvent filters them.
        listenerToken = videoView.eventEmitter.on("*", this::handleVideoEvent)
    }

    /**
     * Resetting the token lets a later initialiseEventListener call register again.
     */
    private fun stopEventListener() {
        videoView.eventEmitter.off("*", listenerToken)
        listenerToken = 0
    }

    /**
     * Central dispatcher for all player events. It updates ad state, captions, thumbnails and the
     * SSAI timeline, then notifies the callback for state-affecting types.
     */
    private fun handleVideoEvent(event: Event) {
        when (event.type) {
            "didSetVideo" -> {
                if (isThumbnailLoadingEnabled) {
                    // A new video loads its thumbnail metadata and resets the cached range, so the
                    // next prefetch pass recomputes the window. prefetchThumbnailImages checks the
                    // enabled flag itself.
                    thumbnailHelper.setVideoOnDidSetVideo(event, videoView.context)
                    clearThumbnailsCache()
                }
                prefetchThumbnailImages(getCurrentRelativePosition().toLong())
            }
            "didSetSource" -> {
                // The source is kept for Youbora. Clearing the captions empties videoCaptions,
                // which lets the next didPlay rebuild the caption list for this source.
                val source = event.properties["source"] as Source?
                this.source = source
                didSetSource(source)
                clearCaptions()
            }
            "startAdBreak", "startAd" -> {
                // Marks ad mode as soon as a break is about to start, before adBreakStarted
                // arrives.
                isAd = true
            }
            "adBreakStarted" -> {
                isAd = true
                isAdPlaying = true
                // Enables the view so the ad can be interacted with.
                videoView.isEnabled = true
                callback.trackVideoEvent(AnalyticsEvent.VIDEO_AD_STARTED)
            }
            "adStarted" -> {
                isAd = true
                isAdPlaying = true
                videoView.isEnabled = true
            }
            "adProgress" -> {
                isAd = true
                isAdPlaying = true
            }
            "willResumeContent" -> {
                // Ad mode ends only on willResumeContent or adBreakCompleted.
                isAd = false
                isAdPlaying = false
            }
            "adBreakCompleted" -> {
                isAd = false
                isAdPlaying = false
                callback.trackVideoEvent(AnalyticsEvent.VIDEO_AD_ENDED)
            }
            "adDataReady" -> {
                (event.properties["vmapTimeline"] as? Timeline)?.let { timeLine ->
                    setSsaiTimeline(timeLine)
                    // Thumbnail positions are re-mapped with the new timeline, and the cached
                    // range is reset because earlier positions no longer line up.
                    if (isThumbnailLoadingEnabled) {
                        thumbnailHelper.setSsaiTimelineOnAdDataReady(timeLine)
                        clearThumbnailsCache()
                    }
                }
            }
            "adResumed" -> isAdPlaying = true
            "adPaused" -> isAdPlaying = false
            "progress" -> {
                // During ads, thumbnail prefetching and the check for already-watched breaks are
                // skipped. Both use content-relative positions.
                if (!isAd) {
                    // do download and cache
                    prefetchThumbnailImages(getCurrentRelativePosition().toLong())

                    // check for ads to play
                    checkForUpcomingAds(getCurrentRelativePosition())
                }
            }
            "didPlay" -> loadAvailableCaptions()
            "setVideoStill" -> {
                // Stops the default still-image handling and keeps later listeners from receiving
                // this event.
                event.preventDefault()
                event.stopPropagation()
            }
            "completed" -> { }
        }
        // Runs for every event after the when block, including types that have no case above.
        if (STATE_AFFECTED_EVENTS.contains(event.type)) {
            callback.onPlayerStateChanged()
        }
    }

    /**
     * Notifies the callback only when the timeline actually changes, compared with !=.
     */
    private fun setSsaiTimeline(timeline: Timeline) {
        if (vmapTimeLine != timeline) {
            vmapTimeLine = timeline
            callback.onPlayerStateChanged()
        }
    }

    /**
     * Finds the first cue point in list order at or after the position. If that break was already
     * watched and is less than 1000 ms ahead, ads are disabled and playback seeks 1000 ms past it.
     * Example: played cue 300000 with the playhead at 299500 seeks to 301000 and returns true.
     */
    private fun checkForUpcomingAds(position: Int): Boolean {
        val points = cuePoints ?: return false
        for (index in points.indices) {
            val cuePoint = points[index].toFloat()
            if (cuePoint >= position) {
                // only the next cue point after the position is checked
                if (playedCuePoints!![index] &&
                    (cuePoint - getCurrentRelativePosition()) < 1000
                ) {
                    videoView.playbackController?.setAdsDisabled(true)
                    seekTo(cuePoint.toInt() + 1000)
                    return true
                }
                break
            }
        }

        return false
    }

    /**
     * Builds the caption track list and menu once per source, on didPlay, only when the controller
     * reports captions and the list is still empty. It also auto-selects the preferred language.
     */
    private fun loadAvailableCaptions() {
        if (videoView.closedCaptioningController.checkIfCaptionsExist(videoView.currentVideo) && videoCaptions.isEmpty()) {
            clearCaptions()

            // An empty preference means captions stay off: selection is marked as already done and
            // the locale is cleared.
            val selectedCCLanguage =
                CommonGlobal.preference().selectedCCLanguage ?: ""
            val video = videoView.currentVideo
            // Without a caption source list in the video properties the method returns early,
            // leaving both lists empty.
            val videoCaptions = video.properties["captionSources"] as? List<Pair<Uri, BrightcoveCaptionFormat>> ?: return
            // True while no track has been auto-selected.
            var selectCaptionsFailure = true
            val addedLanguages = LinkedHashSet<String>()
            if (selectedCCLanguage.isEmpty()) {
                selectCaptionsFailure = false
                videoView.closedCaptioningController.setLocaleCode(null)
            }

            var lastEnglishIndex = -1
            // True when the preference's first subtag is "en"; for example, "en-AU" enables the
            // English fallback.
            val inEnglish =
                selectedCCLanguage.isNotEmpty() && selectedCCLanguage.split("-").firstOrNull().equals("EN", true)
            var englishCandidate: Pair<Uri, BrightcoveCaptionFormat>? = null

            videoCaptions.filterIsInstance<Pair<Uri, BrightcoveCaptionFormat>>()
                .forEach {
                    // Tracks are deduplicated by lowercased language; only the first track of each
                    // language is kept.
                    val lang = it.second.language().lowercase(Locale.ENGLISH)
                    if (!addedLanguages.contains(lang)) {
                        this.videoCaptions.add(it)
                        addedLanguages.add(lang)
                        if (selectCaptionsFailure && lang.equals(selectedCCLanguage, true)) {
                            selectCaptionsFailure = false
                            // The size after adding is the 1-based menu index, matching
                            // ccLanguages where 0 is Off.
                            lastSelectedCaption = this.videoCaptions.size
                            selectCaptions(it.first, it.second)
                        }

                        // Records the first English-variant track as a fallback, but only while no
                        // exact match has been found. Example: preference "en-AU" with tracks
                        // "en-NZ" and "fr" records "en-NZ" at index 1.
                        if (selectCaptionsFailure && inEnglish && englishCandidate == null && lang.split("-").firstOrNull().equals("en", true)) {
                            englishCandidate = it
                            lastEnglishIndex = this.videoCaptions.size
                        }
                    }
                }

            // The fallback is used only if no exact match turned up among all tracks.
            if (selectCaptionsFailure && englishCandidate != null) {
                lastSelectedCaption = lastEnglishIndex
                selectCaptions(englishCandidate!!.first, englishCandidate!!.second)
            }


            if (this.videoCaptions.isEmpty()) return

            ccLanguages = getMenuArray(this.videoCaptions)
            // Writes the deduplicated list back into the video's properties.
            video.properties["captionSources"] = this.videoCaptions
        }
    }

    fun enableThumbnails(shouldBeEnabled: Boolean) {
        isThumbnailLoadingEnabled = shouldBeEnabled
    }

    /**
     * Builds dialog labels in English with "Off" first. "en-NZ" and single-part codes use the
     * language name only, for example "English". Other two-part codes include the country, as
     * "fr-CA" gives "French (Canada)". Codes with three or more parts add no label.
     */
    private fun getMenuArray(
        captionSources: List<Pair<Uri, BrightcoveCaptionFormat>>
    ): ArrayList<String> {
        val items = ArrayList<String>(captionSources.size + 1)
        items.add("Off")

        captionSources.indices.forEach { i ->
            val tc = captionSources[i].second.language()

            val languageParts = tc.split("-")

            when {
                languageParts.size == 1 || (languageParts.size == 2 && languageParts[0].equals("EN", true) && languageParts[1].equals("NZ", true)) -> {
                    items.add(Locale(languageParts[0]).getDisplayName(Locale.ENGLISH))
                }
                languageParts.size == 2 -> {
                    items.add(Locale(languageParts[0], languageParts[1]).getDisplayName(Locale.ENGLISH))
                }
                else -> { /* do nothing */ }
            }
        }

        return items
    }

    /**
     * The position is a menu index, where 0 means Off. The toggle event is emitted when captions
     * go from off to a track, or when Off is chosen. Example: from 0 to 2 emits true, from 2 to 3
     * emits nothing, and choosing 0 emits false.
     */
    internal fun onCaptionsItemSelected(position: Int) {
        val shouldQueuePing = (position != lastSelectedCaption && lastSelectedCaption == 0) ||
                position == 0
        lastSelectedCaption = position

        if (position < 1) {
            turnCaptionsOff()
        } else {
            try {
                // Tracks map to position - 1; an out-of-range index throws and falls back to
                // captions off.
                val caption = videoCaptions[position - 1]
                selectCaptions(caption.first, caption.second)
                CommonGlobal.preference().setSelectedCCLanguage(videoCaptions[position - 1].second.language())
            } catch (e: Exception) {
                lastSelectedCaption = 0
                turnCaptionsOff()
            }
        }

        if (shouldQueuePing) {
            val properties = mutableMapOf<String, Any>(EVENT_CAPTIONS_TOGGLE_STATE to (position != 0))
            videoView.eventEmitter.emit("toggleClosedCaptions", properties)
        }
    }

    /**
     * Resets the menu and track list and marks captions as off.
     */
    private fun clearCaptions() {
        ccLanguages.clear()
        videoCaptions.clear()
        lastSelectedCaption = 0
    }

    private fun selectCaptions(captionUri: Uri, captionFormat: BrightcoveCaptionFormat) {
        if (!CommonGlobal.isTV()) {
            videoView.eventEmitter.emit("didShowMediaControls")
        }

        refreshClosedCaptioningMargins()
        videoView.closedCaptioningController.setLocaleCode(captionFormat.language())
        videoView.closedCaptioningController.saveClosedCaptioningState(true)
        val ccService = videoView.closedCaptioningController.loadCaptionsService
        val properties = mutableMapOf<String, Any>()
        if (captionUri != Uri.EMPTY) {
            if (!captionUri.toString().startsWith("brightcove://")) {
                ccService.loadCaptions(captionUri, captionFormat.type())
            }
            properties["captionUri"] = captionUri
            properties["captionFormat"] = captionFormat
            videoView.eventEmitter.emit("selectClosedCaptionTrack", properties)
        }
    }

    /**
     * Clearing the stored language makes the next loadAvailableCaptions leave captions off.
     */
    private fun turnCaptionsOff() {
        videoView.closedCaptioningController.setLocaleCode(null)
        videoView.closedCaptioningController.saveClosedCaptioningState(false)
        CommonGlobal.preference().setSelectedCCLanguage("")

    }

    /**
     * IMA
     */
    fun setImaComponent(imaComponent: GoogleIMAComponent) {
        // Only a different component replaces the current one; the old one is cleaned up first.
        if (this.imaComponent != imaComponent) {
            clearImaComponent()
            this.imaComponent = imaComponent
            callback.onPlayerStateChanged()
        }
    }

    /**
     * Detaches listeners and cleans the component; errors while releasing the ad player are
     * ignored.
     */
    fun clearImaComponent() {
        imaComponent?.removeListeners()
        imaComponent?.clean()

        try {
            imaComponent?.videoAdPlayer?.release()
        } catch (e: Exception) {
        }

        imaComponent = null
    }

    /**
     * Youboara
     */
    fun initialiseYoubora(activity: Activity?, youbora: Youbora? = null) {
        // Detaches the old plugin's adapters before a new plugin replaces it.
        if (youboraPlugin != null) {
            youboraPlugin?.removeAdapter()
            youboraPlugin?.removeAdsAdapter()
        }

        // Enabled for every type except on-demand video and replayed DVR episodes; a null stream
        // type counts as enabled.
        val shouldBeEnabled = streamType != StreamType.VIDEO_ON_DEMAND &&
                !(streamType == StreamType.DVR_EPISODE && isReplay)

        // An explicit Youbora object takes precedence over the callback's analytics bundles.
        val youboraOption =
            if (youbora == null) {
                val youboraConfig =
                    if (callback.analyticsV2.any { it.type == YouboraAnalyticsConfig.TYPE }) {
                        callback.analyticsV2
                    } else {
                        callback.analytics
                    }

                YouboraOptionManager.create(
                    shouldBeEnabled,
                    callback.duration,
                    youboraConfig
                )
            } else {
                YouboraOptionManager.create(shouldBeEnabled, callback.duration, youbora)
            }
        youboraPlugin = Plugin(youboraOption, CommonGlobal.application.context())
        // Adapter setup failures are rethrown in debug builds and swallowed in release builds.
        try {
            activity?.let { youboraPlugin?.setActivity(it) }
            youboraPlugin?.setAdapter(BrightcoveAdapter(videoView))
            youboraPlugin?.setAdsAdapter(BrightcoveAdsAdapter(videoView))
            if (BuildConfig.DEBUG) {
                YouboraLog.setDebugLevel(YouboraLog.Level.VERBOSE)
            }
            // Re-applies the last source URL to the new plugin's options.
            didSetSource(source)
        } catch (e: Exception) {
            if (BuildConfig.DEBUG) {
                throw e
            }
        }
    }

    /**
     * Has no effect until a plugin exists.
     */
    private fun didSetSource(source: Source?) {
        youboraPlugin?.options?.let {
            it.contentResource = source?.url
        }
    }

    /**
     * Removes only the content adapter; the ads adapter stays attached.
     */
    fun disableYoubora() {
        youboraPlugin?.removeAdapter()
    }

    fun reportErrorToYoubora(message: String, code: String?, metadata: String?) {
        youboraPlugin?.fireError(message, code, metadata)
    }

    fun reportFatalErrorToYoubora(message: String, code: String?) {
        youboraPlugin?.fireFatalError(message, code, null, null)
    }

    /**
     * Player Controls
     */
    fun seekTo(relativePosition: Int, isInitialSeek: Boolean = false) {
        // -1 means there is no position, and nothing happens.
        if (relativePosition == -1) return

        // Int.MAX_VALUE requests the live edge for live episodes and channels. For other stream
        // types it continues as a normal seek.
        if (relativePosition >= Int.MAX_VALUE) {
            if (isLiveEpisode() || isLiveChannel()) {
                try {
                    videoView.seekToLive()
                } catch (e: Exception) { }
                return
            }
        } else if (relativePosition < Int.MIN_VALUE) {
            return
        }

        // If duration is positive but seeking position is equal or greater than the duration
        // then just go to the end of the stream
        if (isLiveEpisode() && cachedMaxSeekPosition > 0 && relativePosition >= cachedMaxSeekPosition) {
            // Seeking a live episode to or beyond a known maximum goes to the live edge. Example:
            // maximum 3600000 and target 3600000 seeks live.
            try {
                videoView.seekToLive()
            } catch (e: Exception) { }
            return
        }

        // With cue points set, ads are suppressed when seeking backwards or when jumping forward
        // over a break already watched.
        var suppressAds = false
        cuePoints?.let {
            suppressAds = relativePosition < getCurrentRelativePosition() ||
                    shouldSuppressAdsWhenJumpForward(relativePosition)
            Logger.i("seek to ${relativePosition.millisToReadableDuration()} from ${getCurrentRelativePosition().millisToReadableDuration()}, suppressAds=$suppressAds")
            videoView.playbackController.setAdsDisabled(suppressAds)
        }
        // getCurrentPosition returns this value while the player still reports 1000 ms or less
        // after the seek.
        cachedPosition = relativePosition
        // Example: for a live episode with minSeekPosition 0, a target of 50 becomes 100.
        val seekPosition = max(relativePosition, minSeekPosition + minPlayablePosOffset)
        // An initial seek into the content always suppresses ads, and this call overrides the
        // setting made above.
        val shouldSuppressAds =
            if (isInitialSeek && relativePosition > 0) {
                true
            } else {
                suppressAds
            }
        videoView.playbackController.setAdsDisabled(shouldSuppressAds)
        videoView.seekTo(seekPosition)
    }

    /**
     * Scans from the last cue point to the first. It returns true if any watched break lies
     * between the current position and the target, inclusive. Example: current 100000 and target
     * 500000 with cue 300000 watched returns true.
     */
    private fun shouldSuppressAdsWhenJumpForward(newRelativePosition: Int): Boolean {
        for (i in cuePoints!!.size - 1 downTo 0) {
            val cuePoint = cuePoints!![i]
            Logger.i("cuePoint=${cuePoint.millisToReadableDuration()}")
            if (cuePoint in getCurrentRelativePosition()..newRelativePosition) {
                if (playedCuePoints!![i]) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Takes the highest-indexed unwatched cue at or before the position, marks it watched and
     * returns its start. It returns null when there are no cues or none match. Example: cues [0,
     * 300000, 600000] with only the first watched, at 450000, returns 300000.
     */
    fun watchedAdBreakAtPosition(position: Int): Int? {
        if (cuePoints == null) return null
        val playedAdBreakAtIndex = (cuePoints!!.size - 1 downTo 0).find {
            position >= cuePoints!![it] &&
                    !playedCuePoints!![it]
        } ?: -1
        if (playedAdBreakAtIndex >= 0) {
            if (BuildConfig.DEBUG) {
                val message = "ADBREAK - watch ad break $playedAdBreakAtIndex at position $position"
                loggerCache.onNext("\ni::${determineLogTag()} - $message")
                determineLogTag()
            }
            playedCuePoints!![playedAdBreakAtIndex] = true

            return cuePoints!![playedAdBreakAtIndex]
        }
        return null
    }

    /**
     * Does nothing when CommonGlobal reports the active network as not playable.
     */
    fun start() {
        if (!CommonGlobal.isPlayableOnActiveNetwork()) return

        // In ad mode with an IMA player that is paused, the current ad resumes and content is not
        // started. A playing or missing ad player falls through to content.
        if (isAd) {
            imaComponent?.let {
                if (it.videoAdPlayer?.isPlaying == false) {
                    it.videoAdPlayer.currentAdMediaInfo?.let { mediaInfo ->
                        it.videoAdPlayer.playAd(mediaInfo)
                    }
                    return
                }
            }
        }

        // For live channels the time since the last pause is added to the total. Example: pauses
        // of 4000 then 7000 ms reach 11000, over the 10000 limit, so playback restarts at 0 and
        // the total resets.
        if (isLiveChannel()) {
            if (playerTimePausedAt > 0) {
                accumulatedPauseTime += (System.currentTimeMillis() - playerTimePausedAt)
            }

            if (accumulatedPauseTime > MAX_PAUSE_DURATION) {
                videoView.seekTo(0)
                accumulatedPauseTime = 0
            }
        } else if (callback.isDvrDisabled()) {
            // Anything other than a live channel with DVR disabled jumps to the live position
            // before playing.
            forwardToLive()
        }
        if (interceptor == null || interceptor?.checkCanStartBeforePlaying() != false) {
            videoView.start()
        }
    }

    /**
     * A live edge of 0 means none is known yet, so the maximum seek position is used instead.
     */
    fun forwardToLive() {
        if (videoView.videoDisplay.liveEdgeLong == 0L)
            videoView.seekTo(getMaxSeekPosition())
        else
            videoView.seekToLive()
    }

    /**
     * Acts only in ad mode with an IMA ad player present; seek errors are ignored.
     */
    fun seekToAdPosition(adPosition: Int) {
        if (isAd) {
            imaComponent?.let {
                if (it.videoAdPlayer != null) {
                    try {
                        it.videoAdPlayer?.seekTo(adPosition)
                    }  catch (e: Exception) {

                    }
                }
            }
        }
    }

    /**
     * A playing IMA ad is paused along with the view, and the pause time is not recorded, so ad
     * pauses do not count towards the live channel limit.
     */
    fun pause() {
        if (isAd) {
            imaComponent?.let {
                if (it.videoAdPlayer?.isPlaying == true) {
                    it.videoAdPlayer.currentAdMediaInfo?.let { adMediaInfo ->
                        it.videoAdPlayer.pauseAd(adMediaInfo)
                    }
                    videoView.pause()
                    isAdPlaying = false
                    return
                }
            }
        }

        playerTimePausedAt = System.currentTimeMillis()
        videoView.pause()
        isAdPlaying = false
    }

    /**
     * Emits fastForward or rewind before seeking, except for live streams whose maximum is unknown
     * or already reached. -1 reaches seekTo, which ignores it.
     */
    fun quickSeekTo(relativePosition: Int, forward: Boolean) {
        if (relativePosition != -1) {
            if ((isLiveChannel() || isLiveEpisode()) && (cachedMaxSeekPosition <= 0 || relativePosition >= cachedMaxSeekPosition)) {
                return seekTo(relativePosition)
            } else {
                if (forward) {
                    videoView.eventEmitter.emit("fastForward")
                } else {
                    videoView.eventEmitter.emit("rewind")
                }
                return seekTo(relativePosition)
            }
        }
        seekTo(relativePosition)
    }

    fun isPlaying(): Boolean = isAdPlaying || videoView.isPlaying

    /**
     * Asks the SSAI timeline about the absolute playhead; returns false without a timeline.
     */
    fun isPlayingAd(): Boolean = vmapTimeLine?.isPlayingAd(getCurrentPosition().toLong()) ?: false

    fun isCaptionsActive(): Boolean {
        return lastSelectedCaption > 0
    }

    /**
     * Positions of 1000 ms or less are treated as unreliable and replaced by the cached value.
     * Example: the player reports 500 after a seek to 120000, so 120000 is returned.
     */
    fun getCurrentPosition(): Int {
        val videoPosition = videoView.currentPosition

        val updatedPosition = if (videoPosition > 1000) {
            videoPosition
        } else {
            cachedPosition
        }

        cachedPosition = updatedPosition

        return updatedPosition
    }

    /**
     * Converts the absolute position to a content-only position through the SSAI timeline,
     * removing stitched ad time. Without a timeline the two are the same.
     */
    fun getCurrentRelativePosition(): Int {
        val ssaiTimeLine = vmapTimeLine
        val currentPosition = getCurrentPosition()

        return if (ssaiTimeLine != null) {
            ssaiTimeLine.getRelativePlayheadPosition(currentPosition.toLong()).toInt()
        } else {
            currentPosition
        }
    }


    /**
     * A non-positive duration falls back to the last positive one.
     */
    fun getDuration(): Int {
        val duration = videoView.duration

        val updatedDuration = if (duration > 0) {
            duration
        } else {
            cachedDuration
        }

        cachedDuration = updatedDuration

        return updatedDuration
    }

    /**
     * The cached maximum, which setDuration can also provide, is used only when no positive
     * duration has ever been seen, because getDuration already falls back to its own cache.
     */
    fun getMaxSeekPosition(): Int {
        val duration = getDuration()

        val maxDuration = if (duration > 0) {
            duration
        } else {
            cachedMaxSeekPosition
        }

        cachedMaxSeekPosition = maxDuration

        return maxDuration
    }

    fun isOnDemandVideo() = streamType == StreamType.VIDEO_ON_DEMAND

    fun isLiveEpisode() = streamType == StreamType.LIVE_EPISODE

    private fun isLiveChannel() = streamType == StreamType.LIVE_CHANNEL

    fun hasCaptions(): Boolean = videoCaptions.isNotEmpty()

    fun isFullscreen() = callback.isFullscreen()

    fun canSeekForward() = videoView.canSeekForward()

    fun canSeekBackward() = videoView.canSeekBackward()

    /**
     * The maximum is read by seekTo and quickSeekTo to decide when a live episode should seek to
     * live.
     */
    fun setDuration(min: Int, max: Int) {
        minSeekPosition = min
        cachedMaxSeekPosition = max
    }

    /**
     * Sets the margin directly; a later refreshClosedCaptioningMargins call overwrites it.
     */
    fun setClosedCaptionBottomMargin(marginPx: Int) {
        videoView.closedCaptioningView?.let {
            (it.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = marginPx
            it.requestLayout()
        }
    }

    /**
     * Activity Lifecycle
     */
    fun onActivityCreate(savedInstanceState: Bundle?, activity: Activity?) {
        // Until this runs, the other lifecycle forwarders do nothing; calling it again replaces
        // the previous helper.
        lifeCycleUtil = LifecycleUtil(videoView)
        lifeCycleUtil!!.onCreate(savedInstanceState, activity)
    }

    fun onActivityStart() {
        lifeCycleUtil?.activityOnStart()
        // Re-registers the listener removed in onActivityStop.
        initialiseEventListener()
    }

    fun onActivityRestart() {
        lifeCycleUtil?.onRestart()
    }

    fun onActivityResume() {
        lifeCycleUtil?.activityOnResume()
    }

    fun onActivityPause() {
        lifeCycleUtil?.activityOnPause()
    }

    fun activityOnSaveInstanceState(outState: Bundle) {
        lifeCycleUtil?.activityOnSaveInstanceState(outState)
    }

    /**
     * Stops event handling, detaches the Youbora content adapter and cancels all thumbnail work.
     */
    fun onActivityStop() {
        stopEventListener()
        lifeCycleUtil?.activityOnStop()
        youboraPlugin?.removeAdapter()

        cancelThumbnailLoadingAndClear()
    }

    /**
     * Without an activity the helper's generic destroy runs; with one, the activity-specific
     * variant runs.
     */
    fun onActivityDestroy(activity: Activity? = null) {
        if (activity == null) {
            lifeCycleUtil?.activityOnDestroy()
        } else {
            lifeCycleUtil?.onActivityDestroyed(activity)
        }

        cancelThumbnailLoadingAndClear()

        // Releases the player, then clears playback and frees the render surface and view,
        // ignoring errors from each step.
        videoView.playback?.let {
            it.player?.release()
        }

        try {
            videoView.playback?.clear()
        } catch (e: Exception) {
        }

        try {
            val component = videoView.videoDisplay as? ExoPlayerVideoDisplayComponent
            component?.renderView?.surface?.release()
            component?.renderView?.release()
        } catch (e: Exception) {
        }

        youboraPlugin?.removeAdapter()
        youboraPlugin?.removeAdsAdapter()
    }

    fun onFragmentSaveInstanceState(bundle: Bundle) {
        lifeCycleUtil?.fragmentOnSaveInstanceState(bundle)
    }

    fun onFragmentViewStateRestored(savedInstanceState: Bundle) {
        lifeCycleUtil?.onViewStateRestored(savedInstanceState)
    }

    fun onFragmentDestroy() {
        lifeCycleUtil?.fragmentOnDestroy()
    }

    /**
     * Analytics Tracking
     */
    fun trackPause() {
        callback.trackPause()
    }

    fun trackUnpause() {
        callback.trackUnpause()
    }

    /**
     * In picture-in-picture, captions get zero bottom margin, full width and auto-size between 1
     * and 8 sp. Leaving it restores auto-size up to 20 sp and hides the controls. Auto-size is
     * applied only when the caption view's first child is a LinearLayout whose first child is the
     * caption text view.
     */
    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        isInPictureInPicture = isInPictureInPictureMode
        if (isInPictureInPictureMode) {
            videoView.closedCaptioningView?.let {
                val params = it.layoutParams as? FrameLayout.LayoutParams
                params?.bottomMargin = 0
                params?.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.layoutParams = params
                it.requestLayout()
            }
            (videoView.closedCaptioningView as? ViewGroup)
                ?.getChildAt(0)
                ?.let {
                    val ccTextView =
                        ((it as? LinearLayout)?.getChildAt(0) as? BrightcoveClosedCaptioningTextView)

                    ccTextView?.let { textField ->
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textField, 1, 8, 1, TypedValue.COMPLEX_UNIT_SP)
                    }
                }
        } else {
            (videoView.closedCaptioningView as? ViewGroup)
                ?.getChildAt(0)
                ?.let {
                    val ccTextView =
                        ((it as? LinearLayout)?.getChildAt(0) as? BrightcoveClosedCaptioningTextView)

                    ccTextView?.let { textField ->
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textField, 1, 20, 1, TypedValue.COMPLEX_UNIT_SP)
                    }

                }
            // The setter already refreshes the margins, now that the picture-in-picture flag is
            // false.
            hasControlsDisplayed = false
            refreshClosedCaptioningMargins()
        }
    }

    /**
     * Enabling picks the first track whose lowercased language contains "en", and only if captions
     * are currently off; with no such track they stay off. Disabling goes through
     * onCaptionsItemSelected(0), which emits the toggle event.
     */
    fun onCommandSetCaptioningEnabled(isEnabled: Boolean) {
        ccDialog?.dismiss()
        if (isEnabled) {
            if (lastSelectedCaption == 0 && videoCaptions.isNotEmpty()) {
                videoCaptions.forEachIndexed { index, item ->
                    // Only the first track whose language contains "en" is selected.
                    if (lastSelectedCaption == 0 && item.second.language().lowercase(Locale.ENGLISH).contains("en")) {
                        onCaptionsItemSelected(index + 1)
                    }
                }
            }
        } else {
            onCaptionsItemSelected(0)
        }
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        lifeCycleUtil?.onConfigurationChanged(newConfig)
    }

    fun reportErrorToYoubora(message: String) {
        reportErrorToYoubora(message, null, null)
    }

    /**
     * Only live episodes get the 100 ms minimum seek offset.
     */
    fun setStreamType(type: StreamType) {
        this.streamType = type
        minPlayablePosOffset = if (type == StreamType.LIVE_EPISODE) {
            100
        } else {
            0
        }
    }

    fun setOnButtonClickInterceptor(interceptor: OnButtonClickInterceptor) {
        this.interceptor = interceptor
    }

    /**
     * Resumes playback if the dialog paused it, then reports that on the dismissed event and
     * resets the flag.
     */
    private fun onCCDialogDismissed() {
        if (hasBeenPlayingBeforeCCDialog) {
            start()
        }

        val properties = mapOf(EVENT_CC_DISMISSED_AUTOPLAY to hasBeenPlayingBeforeCCDialog)
        videoView.eventEmitter.emit(EVENT_CC_DIALOG_DISMISSED, properties)
        hasBeenPlayingBeforeCCDialog = false
    }

    /**
     * Pauses playback while the caption dialog is open and records whether it was playing. TV uses
     * a custom translucent dialog with SingleSelectionDialogAdapter, and other devices use an
     * AlertDialog single-choice list. Both preselect lastSelectedCaption from ccLanguages and
     * resume through onCCDialogDismissed.
     */
    fun toggleClosedCaptions() {
        if (isPlaying()) {
            hasBeenPlayingBeforeCCDialog = true
            pause()
        } else {
            hasBeenPlayingBeforeCCDialog = false
        }

        if(CommonGlobal.isTV()) {
            val dialogLayout = videoView.inflateWithoutAdd(R.layout.dialog_single_choice)
            dialogLayout.findViewById<TextView>(R.id.dialogSingleChoice_title)?.setText(R.string.captions)
            dialogLayout.findViewById<RecyclerView>(R.id.dialogSingleChoice_list)?.adapter =
                SingleSelectionDialogAdapter(ccLanguages.toTypedArray(), lastSelectedCaption,
                    ToggleClosedCaptionsCallback(this))

            ccDialog = Dialog(videoView.context, android.R.style.Theme_Translucent_NoTitleBar).apply {
                setOnDismissListener {
                    onCCDialogDismissed()
                }
                window?.setContentView(dialogLayout)
                window?.setBackgroundDrawableResource(android.R.color.transparent)
                window?.attributes?.windowAnimations = R.style.SlidingDialogAnimation
            }
            ccDialog!!.show()
        } else {
            ccDialog = AlertDialog.Builder(videoView.context)
                .setTitle(com.brightcove.player.R.string.brightcove_captioning_title)
                .setSingleChoiceItems(
                    ccLanguages.toTypedArray(),
                    lastSelectedCaption
                ) { dialog, id ->
                    onCaptionsItemSelected(id)
                    // Dismissing triggers onCCDialogDismissed, which resumes playback if needed.
                    dialog.dismiss()
                }
                .setOnDismissListener {
                    onCCDialogDismissed()
                }
                .create().apply {
                    // The transparent window background is applied only below Android 12 (API 31).
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        window?.setBackgroundDrawableResource(android.R.color.transparent)
                    }
                }
            ccDialog!!.show()
        }
    }

    /**
     * isFullscreen is read again after the emit, so ForceFullscreenEvent is posted only if the
     * callback still reports not fullscreen at that point.
     */
    fun toggleFullscreen() {
        videoView.eventEmitter.emit(if (isFullscreen()) "exitFullScreen" else "enterFullScreen")
        if (!isFullscreen()) {
            EventBus.getDefault().post(ForceFullscreenEvent())
        }
    }

    /**
     * Resets every played flag to false, in a list the same size as the cue points.
     */
    fun setCuePoints(cuePoints: List<Int>) {
        this.cuePoints = cuePoints
        playedCuePoints = mutableListOf()
        for (x in cuePoints.indices) {
            playedCuePoints?.add(false)
        }
    }

    /**
     * On TV the video view itself is the root; elsewhere its parent is.
     */
    fun getRootView(): View = if (CommonGlobal.isTV()) {
        videoView
    } else {
        videoView.parent as View
    }

    /**
     * Uses builder defaults for loading and rendering and turns on chunkless HLS preparation.
     */
    fun setDefaultConfig() {
        val loadControlConfig = LoadControlConfig.Builder()
            .build()

        val renderConfig = RendererConfig.Builder()
            .build()

        val component = videoView.videoDisplay as? ExoPlayerVideoDisplayComponent

        component?.apply {
            setLoadControlConfig(loadControlConfig)
            setRendererConfig(renderConfig)

            setAllowHlsChunklessPreparation(true)
        }
    }

    /**
     * Uses 5 MiB allocations, a 5 s minimum buffer, an 80 MB byte target that does not take
     * priority over time thresholds, 8 buffer segments of 10 MB each, and a 20 s HTTP read
     * timeout.
     */
    fun setIncreasedBufferAllocationAndReadTimeouts() {
        val config = AllocatorConfig.Builder()
            .setIndividualAllocationSize(5 * 1024 * 1024)
            .build()

        val loadControlConfig = LoadControlConfig.Builder()
            .setAllocatorConfig(config)
            .setMinBufferMs(5 * 1000)
            .setTargetBufferBytes(80_000_000)
            .setPrioritizeTimeOverSizeThresholds(false)
            .build()

        val renderConfig = RendererConfig.Builder()
            .setBufferSegmentCount(8)
            .setBufferSegmentSize(10_000_000)
            .setHttpReadTimeoutMillis(20000)
            .setHttpReadTimeoutMillis(20000)
            .build()

        val component = videoView.videoDisplay as? ExoPlayerVideoDisplayComponent

        component?.apply {
            setLoadControlConfig(loadControlConfig)
            setRendererConfig(renderConfig)

            setAllowHlsChunklessPreparation(true)
        }
    }

    /**
     * For live streams: 10,000,000-byte allocations and a 5 to 25 s buffer. Playback starts, or
     * restarts after rebuffering, once 2 s is buffered. It keeps the same 80 MB target, segment
     * settings and 20 s read timeout.
     */
    fun setConfigForLiveStreaming() {
        val config = AllocatorConfig.Builder()
            .setIndividualAllocationSize(10_000_000)
            .build()

        val loadControlConfig = LoadControlConfig.Builder()
            .setAllocatorConfig(config)
            .setMinBufferMs(5 * 1000)
            .setMaxBufferMs(25 * 1000)
            .setBufferForPlaybackMs(2 * 1000)
            .setBufferForPlaybackAfterRebufferMs(2 * 1000)
            .setTargetBufferBytes(80_000_000)
            .setPrioritizeTimeOverSizeThresholds(false)
            .build()

        val renderConfig = RendererConfig.Builder()
            .setBufferSegmentCount(8)
            .setBufferSegmentSize(10_000_000)
            .setHttpReadTimeoutMillis(20000)
            .setHttpReadTimeoutMillis(20000)
            .build()

        val component = videoView.videoDisplay as? ExoPlayerVideoDisplayComponent

        component?.apply {
            setLoadControlConfig(loadControlConfig)
            setRendererConfig(renderConfig)

            setAllowHlsChunklessPreparation(true)
        }
    }
}

/*
 * Runs the TV player for one live or DVR episode: it fetches the video by id, tells the view what
 * to show through viewStateSubject, and builds the stream URL, the optional pre-roll and the
 * analytics helper. onViewAttached starts loadVideo, which pushes Loading, then LiveVideoLoaded,
 * then VideoReady right away for DVR streams, or later from the coming-up timer once a scheduled
 * start passes. During playback the view reports positions and LSAI ad events. Ad breaks are
 * recorded under a lock and merged, and ad start/end analytics are debounced by 400 ms on the main
 * thread. Detaching the view cancels every pending timer job.
 */
package nz.co.obretor.ondemand.player

import ads.AdBreakRange
import app.toggles.FeatureToggles
import com.welveza.core4.extensions.isNotNullOrBlank
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVView
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.extensions.timeString
import nz.co.obretor.ondemand.common.model.graphql.OnPauseAdData
import nz.co.obretor.ondemand.common.model.graphql.VideoData
import nz.co.obretor.ondemand.play.model.graphql.Youbora
import nz.co.obretor.ondemand.common.service.PreferencesHelper
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache

/**
 * videoId is checked before any request is made; showTitle is only used as the show name in the
 * analytics properties.
 */
class LiveEpisodeVideoPlayerPresenterTV(
        private val videoId:String?,
        private val showTitle:String

) : BasePlayerPresenter<LiveEpisodeVideoPlayerPresenterTV.PlayerEvent, LiveEpisodeVideoPlayerPresenterTV>() {


    companion object {
        const val defaultIndex = 0  // Initial seek value for a start-over stream.
    }

    /**
     * States pushed to the view in the order of a load: Loading, then LiveVideoLoaded with the
     * page data, then one or more VideoReady events once a stream can start.
     */
    sealed class PlayerEvent {
        object Idle : PlayerEvent()

        object Loading : PlayerEvent()

        data class Error(
                val error: String
        ) : PlayerEvent()

        /**
         * initialSeek is defaultIndex (0) when the stream starts over from the beginning, or 1
         * when it should join at the live edge; preRollAdUrl may be null.
         */
        data class VideoReady(
                val streamUrl: String,
                val initialSeek: Int,
                val preRollAdUrl: String?
        ) : PlayerEvent()

        /**
         * startTimeFormatted is null unless the video is coming up and a schedule window starts
         * after the current server time.
         */
        data class LiveVideoLoaded(
                val showVideo: VideoData,
                val startTimeFormatted: String?,
                val advertising: OnPauseAdData?,
                val youbora: Youbora?
        ) : PlayerEvent()

    }


    /**
     * Set by loadVideo; while it is null, both emit methods send nothing.
     */
    private var streamUrl: String? = null
    private var showVideo: VideoData? = null
    /**
     * False until a video has loaded, and false whenever any part of the playback/live chain is
     * missing.
     */
    val isDvrStream
        get() = showVideo?.playback?.live?.isDVR == true

    val isDvrEnabled
    get() = showVideo?.playback?.live?.dvrEnabled == true


    var pendingStart: Boolean = false
    var comingUpTimer: Job? = null

    /**
     * Set to true in loadVideo when a DAI URL is used; while true, no pre-roll ad is set up.
     */
    var daiEnabled: Boolean = false
        private set
    var preRollAdUrl: String? = null
        private set
    /**
     * True only when the pre-roll server URL is not blank, so an empty URL never counts as an ad.
     */
    private var hasPreRollAd: Boolean = false
    /**
     * Set from outside this class; once true, loadVideo stops setting up the pre-roll and
     * shouldPlayPreRoll returns false.
     */
    var preRollDone: Boolean = false

    /**
     * The Default scope runs the timer delays, and the Main scope brings their results back to the
     * UI thread before the view is touched.
     */
    private val defaultScope = CoroutineScope(Dispatchers.Default)
    private val mainScope = CoroutineScope(Dispatchers.Main)


    override fun onViewAttached() {
        super.onViewAttached()
        loadVideo()
    }

    /**
     * Cancels the debounce jobs and the coming-up timer, so none of them can emit to a view that
     * has gone.
     */
    override fun onViewDetached(view: BaseTVView<PlayerEvent, LiveEpisodeVideoPlayerPresenterTV>) {
        super.onViewDetached(view)
        adStartedJob?.cancel()
        adEndedJob?.cancel()
        comingUpTimer?.cancel()
    }


    /**
     * The empty-id and geo-lock checks both return before Loading is sent, so the view gets only
     * an error in those cases.
     */
    fun loadVideo() {
        if (videoId.isNullOrEmpty()) {
            reportError(msg = "Live player started with an empty link!")
            return
        }


        if (OnDemandApp.shared.firebaseConfigUtility.isContentGeoLocked()) {
            showGeolockError()
            return
        }

        viewStateSubject.onNext(PlayerEvent.Loading)

        // The rest of this method runs in the request callback; the result is kept in showVideo
        // before any event is sent, because isDvrStream and isDvrEnabled read it.
        subscribeSingle(TvnzPlay.GRAPHQL_API().video(videoId), {

            val liveDesc = it.playback?.live
            if (liveDesc == null) {

                reportError(msg = "Show page layout doesn't contain a video player or its media payload is empty")

            } else {

                showVideo = it

                val comingUpText = if (!liveDesc.isComingUp) {
                    null
                } else {
                    val now = OnDemandApp.shared.getServerTime()
                    // Takes the first window in list order whose start is after server time, which
                    // is not necessarily the earliest such window.
                    val startTime = it.schedule?.windows?.find {
                        it.timeFrom?.after(now) ?: false
                    }?.timeFrom

                    // A missing start time counts as 0 here, so only a start still in the future
                    // gives coming-up text and starts a timer.
                    if ((startTime?.time ?: 0L) > now.time) {
                        // Any earlier timer is cancelled first, so a reload leaves only one
                        // pending live-edge switch.
                        comingUpTimer?.cancel()
                        if (startTime != null) {
                            // Switch to the live edge shortly after the scheduled start time.
                            comingUpTimer = defaultScope.launch {
                                // Waits until five seconds after the start. For example, with the
                                // start 60 000 ms after the current server time, the delay is 65
                                // 000 ms; a start that has already passed gives no emit.
                                val delayMs = startTime.time + 5000 -
                                        OnDemandApp.shared.getServerTime().time
                                if (delayMs <= 0L) {
                                    return@launch
                                }
                                delay(delayMs)
                                if (isActive) {
                                    mainScope.launch(Dispatchers.Main) {
                                        emitLiveEdgeReady()
                                    }
                                }
                            }
                        }

                        when {
                            // Otherwise the text is the English day name, day number and short
                            // month, followed by the time from timeString.
                            startTime == null -> "soon"
                            else -> "on ${SimpleDateFormat(
                                    "EEE d MMM",
                                    Locale.ENGLISH
                            ).format(startTime)} at ${startTime.timeString()}"
                        }
                    } else {
                        null
                    }
                }

                viewStateSubject.onNext(
                        PlayerEvent.LiveVideoLoaded(
                                showVideo = it,
                                startTimeFormatted = comingUpText,
                                advertising = it.playback?.advertising?.onPauseAd,
                                youbora = it.playback?.youbora
                        )
                )


                // A non-blank DAI URL takes priority over liveUrl and switches DAI handling on.
                streamUrl =
                        if (liveDesc.daiLiveUrl.isNotNullOrBlank()) {
                            if (BuildConfig.DEBUG) {
                                loggerCache.onNext("\ni::${determineLogTag()} - LSAIDebug: LSAI url received: ${liveDesc.daiLiveUrl}")
                            }

                            daiEnabled = true
                            var daiUrl = liveDesc.daiLiveUrl!!
                            // Adds the consumer id as ppid only when the URL has none. For
                            // example, "…/live.m3u8" becomes "…/live.m3u8?ppid=ID", and because it
                            // now contains "?", "&aws.adSignalingEnabled=true" is added after it.
                            if (!liveDesc.daiLiveUrl!!.contains(
                                            "ppid=",
                                            ignoreCase = false
                                    )
                            ) {
                                val consumerId =
                                        OnDemandApp.shared.userContext.profile.consumerId()
                                if (consumerId != null) {
                                    daiUrl += "${if (daiUrl.contains("?")) "&" else "?"}ppid=$consumerId"
                                }
                            }
                            // The ad-signaling flag is only appended to URLs that already have a
                            // query, so a URL with no "?" and no consumer id stays unchanged.
                            if (daiUrl.contains("?", ignoreCase = false)) {
                                daiUrl += "&aws.adSignalingEnabled=true"
                            }
                            daiUrl

                        } else {
                            liveDesc.liveUrl
                        }

                // A pre-roll is only prepared for DVR streams without DAI, and only while no
                // pre-roll has been played yet.
                if (!daiEnabled && !preRollDone && isDvrStream) {

                    val adServerUrl = liveDesc.preRollAdServerUrl
                    if (adServerUrl != null) {
                        hasPreRollAd = adServerUrl.isNotBlank()
                        preRollAdUrl = adServerUrl
                    }

                }

                val pType = it.type
                if (pType != null)
                    contentType = pType

                // The stream type here may be changed again by emitStartReady when DVR is enabled.
                playbackHelper.setVideoStreamType(
                    if (isDvrStream) SegmentPlaybackHelper.VideoStreamType.DVR else SegmentPlaybackHelper.VideoStreamType.LIVE
                )

                // The analytics helper is built once per presenter, and only when the activity and
                // all four analytics ids are present; otherwise segmentHelper stays null and every
                // tracking call below does nothing.
                if (segmentHelper == null) {

                    val analytics = it.analytics
                    if (analytics != null) {
                        val activity = view?.activity
                        val pageType = analytics.pageType
                        val vScreenName = analytics.screenName
                        val vShowId = analytics.showId
                        val vVideoId = analytics.videoId
                        if (activity != null && pageType != null &&
                                vScreenName != null &&
                                vShowId != null &&
                                vVideoId != null) {

                            SegmentHelper(
                                    activity,
                                    pageType,
                                    null,
                                    mapOf(
                                            AnalyticsProperty.SOURCE_LOCATION to vScreenName,
                                            AnalyticsProperty.SHOW_ID to vShowId,
                                            AnalyticsProperty.VIDEO_ID to vVideoId
                                    ),
                                    hashMapOf(
                                            AnalyticsProperty.SOURCE_LOCATION to vScreenName,
                                            AnalyticsProperty.SHOW_ID to vShowId,
                                            AnalyticsProperty.VIDEO_ID to vVideoId,
                                            AnalyticsProperty.SHOW_NAME to showTitle,
                                            AnalyticsProperty.VIDEO_NAME to (analytics.videoName ?: it.primaryLabel ?: ""),
                                            AnalyticsProperty.VIDEO_SEASON to (it.season ?: "1"),
                                            AnalyticsProperty.VIDEO_EPISODE to (it.episode ?: "1")).also {
                                        // The stream id is added to the detailed properties only
                                        // when the analytics payload has one.
                                        analytics.streamId?.apply {
                                            it.put(AnalyticsProperty.STREAM_ID, this)
                                        }
                                    }
                            ).also { helper ->
                                segmentHelper = helper
                            }.attach(playbackHelper)
                        }
                    }
                }

                // For non-DVR streams this method sends no VideoReady; it comes from the coming-up
                // timer or from another caller of the emit methods.
                if (streamUrl != null) {
                    if (isDvrStream) {

                        emitStartReady()

                    }
                } else {
                    reportError(msg = "received an empty live stream URL for $videoId")
                }
            }
        })
    }


    /**
     * Holds the last position reported by updatePlaybackPosition that was 1000 or more.
     */
    var lastPosition: Int? = 0

    val playbackHelper = SegmentPlaybackHelper()
    var contentType: String = "Episode"

        /**
         * Ignores seeks and positions under 1000. A duration is only stored when it is above
         * 100000, so a duration of 90000 leaves the stored value unchanged while the position is
         * still updated and saved.
         */
        fun updatePlaybackPosition(position: Int, duration: Int, seek: Boolean) {
            if (!seek){
                if(position >= 1000){
                    lastPosition = position
                    if (duration > 100000)
                        getVideoState().duration = duration
                    getVideoState().currentPosition = position


                    saveWatchedPosition(position, false)

                }
            }
        }

    /**
     * Saves only when the stream is DVR or DVR-enabled. The key is built from videoId, so nothing
     * is saved without an id; force does not change what this method does.
     */
    fun saveWatchedPosition(position: Int, force: Boolean) {
        if (isDvrStream || isDvrEnabled) {
            val path = videoId?.let { "/api/v1/androidtv/play/video/$it" }
            if (path != null)
                PreferencesHelper.savedWatchedPosition(path, position)
        }
    }




    /**
     * The pending break is cut to end 1000 after the reported position when it would run past
     * that. For example, a break of 60000..120000 that finishes at 90000 becomes 60000..91000. A
     * break whose end falls before its start is dropped instead of recorded.
     */
    @Synchronized
    fun onLsaiAdFinished(position: Int) {
        if (BuildConfig.DEBUG) {
            loggerCache.onNext("\ni::${determineLogTag()} - LSAIDebug: onLsaiAdFinished called at $position")
        }
        synchronized(lock) {
            pendingAdBreak?.apply {
                if (end - 1000 > position) {
                    end = position + 1000
                }
                if (end >= start) {
                    watchedLsaiAdBreaks.add(this)
                }
            }
            pendingAdBreak = null
            mergeAdBreaks()
            scheduleTrackAdEnded()
        }
    }

    var adStartedJob: Job? = null
    var adEndedJob: Job? = null

    // whether an LSAI ad break is currently tracked as playing
    private var adPlaying = false

    /**
     * Ad ranges already watched, with the newest at the end; mergeAdBreaks keeps neighbouring and
     * overlapping ranges joined.
     */
    private val watchedLsaiAdBreaks: ArrayList<AdBreakRange> = ArrayList()
    private var pendingAdBreak: AdBreakRange? = null

    /**
     * Guards pendingAdBreak and watchedLsaiAdBreaks across the callers of onLsaiAdFinished.
     */
    private val lock = Any()

    /**
     * Only compares the last two ranges, so it has to run after every append to keep the list
     * merged. It returns when there are fewer than two ranges.
     */
    private fun mergeAdBreaks() {
        var previousIndex: Int
        var newestIndex: Int
        val previousBreak: AdBreakRange
        val newestBreak: AdBreakRange
        val targetIndex: Int
        var newStart: Int
        val newEnd: Int
        with(watchedLsaiAdBreaks) {
            if (size < 2) return
            newestIndex = size - 1
            previousIndex = size - 2

            newestBreak = get(newestIndex)
            previousBreak = get(previousIndex)
        }




        // Two cases. The newest range either starts more than 15000 after the previous one ends,
        // or ends within it. Only then is an overlapping range elsewhere in the list looked for;
        // otherwise the newest range extends the previous one.
        if (newestBreak.start > previousBreak.end + 15_000 || newestBreak.end <= previousBreak.end) {

            targetIndex = with(watchedLsaiAdBreaks) {
                newStart = newestBreak.start
                // Finds the first range that starts inside the newest one. For example, in
                // [100000..130000, 50000..110000], index 0 matches and both are replaced by
                // 50000..130000.
                indexOfFirst {
                    it.start > newStart && newestBreak.end > it.start
                }
            }
            if (targetIndex < 0) {
                return
            }
            // The merged range keeps the newest start and the larger of the two ends.
            newEnd = maxOf(newestBreak.end, watchedLsaiAdBreaks[targetIndex].end)

            // targetIndex is always below newestIndex, because the newest break never matches its own
            // start. Removing newestIndex first therefore keeps targetIndex pointing at the right element.
            // The merged range is appended at the end.
            with(watchedLsaiAdBreaks) {
                removeAt(newestIndex)
                removeAt(targetIndex)
                add(AdBreakRange(newStart, newEnd))
            }

        } else {
            // For example, previous 0..30000 and newest 40000..70000: 40000 is within 15000 of
            // 30000, so previous becomes 0..70000, the newest is removed, and the method runs
            // again on the shorter list.
            previousBreak.end = watchedLsaiAdBreaks.last().end

            watchedLsaiAdBreaks.removeAt(newestIndex)

            mergeAdBreaks()
        }
    }


    /**
     * Debounces the ad-ended event. Any pending start or end is cancelled and the event fires 400
     * later. If a start was still pending, adPlaying stays false and no ended event is tracked.
     */
    fun scheduleTrackAdEnded() {


        adStartedJob?.cancel()
        adEndedJob?.cancel()

        adEndedJob = defaultScope.launch {

            delay(400)

            if (isActive) {
                GlobalScope.launch(Dispatchers.Main) {
                    // adPlaying is only read and written on the main thread, so the start and end
                    // checks cannot interleave.
                    if (adPlaying) {
                        adPlaying = false

                        if (BuildConfig.DEBUG) {
                            loggerCache.onNext("\ni::${determineLogTag()} - LSAIDebug: track LSAI ended")
                        }
                        trackEvent(AnalyticsEvent.VIDEO_AD_ENDED)
                    }
                }
            }
        }
    }

    /**
     * Mirror of scheduleTrackAdEnded: a start tracks only after 400 without another ad signal, and
     * only when no ad is already marked as playing.
     */
    fun scheduleTrackAdStarted() {

        adStartedJob?.cancel()
        adEndedJob?.cancel()

        adStartedJob = defaultScope.launch {

            delay(400)

            if (isActive) {
                GlobalScope.launch(Dispatchers.Main) {

                    if (!adPlaying) {
                        adPlaying = true

                        if (BuildConfig.DEBUG) {
                            loggerCache.onNext("\ni::${determineLogTag()} - LSAIDebug: track LSAI started")
                        }
                        trackEvent(AnalyticsEvent.VIDEO_AD_STARTED)
                    }
                }
            }
        }
    }


    var segmentHelper: SegmentHelper? = null

    /**
     * Starts from the beginning (seek 0). When DVR is enabled but the stream is not a DVR stream,
     * it is reported as a live-start stream.
     */
    fun emitStartReady() {

        if(isDvrEnabled){
            if (isDvrStream) {
                playbackHelper.setVideoStreamType(SegmentPlaybackHelper.VideoStreamType.DVR)
            } else {
                playbackHelper.setVideoStreamType(SegmentPlaybackHelper.VideoStreamType.LIVESTART)
            }
        }
        streamUrl?.apply {
            viewStateSubject.onNext(
                PlayerEvent.VideoReady(this, defaultIndex, preRollAdUrl)
            )
        }
    }

    /**
     * Same event as emitStartReady, but with seek 1 so the player joins at the live edge. It is
     * used by the coming-up timer.
     */
    fun emitLiveEdgeReady() {
        streamUrl?.apply {
            viewStateSubject.onNext(
                PlayerEvent.VideoReady(this, 1, preRollAdUrl)
            )
        }
    }

    /**
     * Needs a non-blank URL, a pre-roll found by loadVideo, and no pre-roll played yet.
     */
    fun shouldPlayPreRoll() = hasPreRollAd && !preRollDone && preRollAdUrl.isNotNullOrBlank()

    /**
     * Tells the view to show a message with null and records the text in Crashlytics under a fixed
     * prefix; a null msg is not recorded.
     */
    private fun reportError(msg: String?) {
        view?.showMessage(null)
        if (msg != null)
            FirebaseCrashlytics.getInstance().recordException(Exception("LivePlayerPresenter: $msg"))
    }


    /**
     * Sends every event twice, once in the default form and once with useV2.
     */
    fun trackEvent(event: AnalyticsEvent) {
        segmentHelper?.trackVideoEvent(event)
        segmentHelper?.trackVideoEvent(event, useV2 = true)
    }
    /**
     * Tracks abandon at most once and only after a start was tracked. Setting trackedComplete,
     * while locked on the video state, stops a later abandon or completion from being sent again.
     */
    fun trackAbandon() {
        synchronized(getVideoState()) {
            if (!getVideoState().trackedComplete) {
                if (getVideoState().trackedStart) {
                    getVideoState().trackedComplete = true

                    segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_ABANDON)
                    segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_ABANDON, mapOf(
                            AnalyticsProperty.VIDEO_PRESENTATION_TYPE to contentType), true)
                }
            }
        }
    }

    override fun getVideoId(): String? {
        return this.videoId
    }

    /**
     * The pause count is attached as AOP only when the double-ad-on-pause toggle is on; otherwise
     * the event is sent with no properties.
     */
    fun trackPauseAdvert(pauseCount:Int) {
        val _props = mutableMapOf<AnalyticsProperty, String>()
        if (FeatureToggles.DoubleAdOnPauseAtv.isEnabled()) {

            _props[AnalyticsProperty.AOP] = "$pauseCount"
        }
        segmentHelper?.trackVideoEvent(AnalyticsEvent.PAUSE_ADVERT, _props, true)
    }

}

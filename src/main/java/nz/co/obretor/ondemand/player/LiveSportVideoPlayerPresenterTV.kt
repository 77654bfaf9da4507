/*
 * Runs a TV player screen for one sport video. It loads the video's page, publishes headline
 * metadata, and then picks one of three paths: an upcoming slate, an on-demand video built from
 * the page's Brightcove playback JSON, or a live DASH stream fetched from a playback endpoint.
 * Every result reaches the view as a ViewState pushed through stateSubject, and loadVideoPage is
 * the entry point both on attach and on timed reloads. The player reports positions back through
 * updatePlaybackPosition and updateDvrPosition, which save resume points and fire start and
 * completion tracking. onPlaybackLoaded fills streamHref, the DRM values and videoPlayback before
 * startLiveStream reads them, and reloadJob holds at most one pending timed reload.
 */
package nz.co.obretor.ondemand.player

import ads.VmapParams
import com.welveza.core4.extensions.isNotNullOrBlank
import com.brightcove.player.edge.VideoParser
import com.brightcove.player.event.EventEmitterImpl
import com.brightcove.player.model.CuePoint
import com.brightcove.player.model.Video
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.protobuf.a_2
import com.orhanobut.logger.Logger
import features.FeatureFlags
import format.FormatHelper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVView
import nz.co.obretor.ondemand.common.exception.TVNZNotFoundException
import nz.co.obretor.ondemand.common.model.Advertising
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.model.embedded.SportsVideoDetails
import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback
import nz.co.obretor.ondemand.common.model.graphql.Youbora
import nz.co.obretor.ondemand.common.model.page.Page
import nz.co.obretor.ondemand.common.model.page.layout.SportVideoLayout
import nz.co.obretor.ondemand.common.service.ContentIoServiceBroker
import nz.co.obretor.ondemand.common.service.MediaDataService
import nz.co.obretor.ondemand.common.service.ResumePositionService
import nz.co.obretor.ondemand.common.service.ServiceLocator
import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper
import nz.co.obretor.ondemand.common.util.SegmentHelper
import nz.co.obretor.ondemand.tv.R
import org.json.JSONObject
import retrofit2.HttpException
import segment.PlaybackSegment

/**
 * sourceHref, when given, takes precedence over sportsVideo's own page link for loading.
 * sportsVideo may be replaced by the media found on the loaded page.
 */
class LiveSportVideoPlayerPresenterTV(
    private var sportsVideo: SportsVideo?,
    private val sourceHref: String?
) : BasePlayerPresenter<LiveSportVideoPlayerPresenterTV.ViewState, LiveSportVideoPlayerPresenterTV>() {

    /**
     * States the view renders, in the order the presenter emits them: Loading first, then
     * metadata, then an upcoming, ready, ended or error state.
     */
    sealed class ViewState {
        object Idle : ViewState()
        object Loading : ViewState()
        data class Error(val error: String) : ViewState()

        data class LiveVideoLoaded(
            val streamUrl: String?,
            val drmLicenceUrl: String?,
            val drmAuthToken: String?,
            val startTimeFormatted: String?,
            val advertising: Advertising?,
            val allowDoubleAOP: Boolean,
            val youbora: Youbora? = null,
            val replayResumePosition: Int = 0
        ) : ViewState()

        /**
         * Emitted with initialSeek 0 by startLiveStream and with 1 by emitLiveStreamReady;
         * streamUrl is the DASH url taken from the playback item.
         */
        data class LiveVideoReady(
            val streamUrl: String,
            val drmLicenceUrl: String?,
            val drmAuthToken: String?,
            val preRollAdUrl: String?,
            val initialSeek: Int
        ) : ViewState()

        /**
         * hasAd carries whether server-side ad insertion was enabled for this video, and
         * resumePosition is in milliseconds.
         */
        data class VodVideoReady(
            val video: Video,
            val hasAd: Boolean,
            val resumePosition: Int = 0
        ) : ViewState()

        data class UpcomingVideo(val startTimeFormatted: String?) : ViewState()

        object Ended : ViewState()

        data class MetadataLoaded(
            val title: String,
            val subtitle: String,
            val coverImageUrl: String?,
            val rating: String?
        ) : ViewState()

        data class VodVideoLoaded(
            val advertising: Advertising?,
            val allowDoubleAOP: Boolean,
            val youbora: Youbora? = null
        ) : ViewState()

        data class VodCuePointsLoaded(
            val codeCuePoints: List<CuePoint>,
            val adCuePoints: List<Int>
        ) : ViewState()

        data class NavigateToBrightcoveVOD(
            val videoId: String,
            val title: String?,
            val subtitle: String?,
            val coverImageUrl: String?,
            val sportVideoHref: String?
        ) : ViewState()
    }

    /**
     * Layout of the last page that loaded successfully; pause-advert and SSAI ad settings are read
     * from it.
     */
    private var sportVideoLayout: SportVideoLayout? = null
    private var page: Page? = null
    /**
     * Player href from the layout, preferred over sportsVideo's id as the key for resume positions
     * and the content id.
     */
    private var videoHref: String? = null
    private var supportChecked = false

    /**
     * DASH url and Widevine values are set together in onPlaybackLoaded; drm values stay null when
     * the playback has DRM disabled.
     */
    private var streamHref: String? = null
    private var drmLicenceUrl: String? = null
    private var drmAuthToken: String? = null
    private var preRollAdUrl: String? = null
    private var isLive: Boolean = false
    private var videoPlayback: VideoPlayback? = null
    private var preRollAdShown: Boolean = false
    /**
     * Parsed on-demand video; once set, isAvailable reports true, which enables position and
     * completion handling.
     */
    private var video: Video? = null
    private var durationMs: Long? = null
    private var isSsaiEnabled: Boolean = false


    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Mirrors the initialSeek value sent in the most recent LiveVideoReady.
     */
    private var initialSeek: Int? = null

    private var playbackObserver: Disposable? = null

    /**
     * While true, onPositionChanged does not save a resume position. It is set for DVR and
     * live-start streams and cleared when a VOD video is built.
     */
    private var awaitingStreamStart: Boolean = false

    /**
     * Single slot for a timed reload; each scheduler cancels the previous job, and detaching the
     * view cancels it too.
     */
    private var reloadJob: Job? = null

    private var retryCount = 0

    private val playbackHelper = SegmentPlaybackHelper()
    /**
     * Main-dispatcher scope, so a delayed loadVideoPage runs on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private var segmentHelper: SegmentHelper? = null

    private var analyticsBundles: List<AnalyticsBundle>? = null
    /**
     * Last reported position in milliseconds, or the saved progress converted to milliseconds when
     * a VOD video loads.
     */
    private var resumePositionMs: Int? = 0
    /**
     * Closed playback segments in the order they were added; closeCurrentSegment modifies this
     * list under lock.
     */
    private val segmentsList: MutableList<PlaybackSegment> = mutableListOf()
    private var currentSegment: PlaybackSegment? = null
    private val lock = Any()
    /**
     * While true, updatePlaybackPosition stops before saving resume positions and before start or
     * completion tracking; each page load resets it to false.
     */
    var isAdPlaying: Boolean = false

    /**
     * Ignores paused ticks. Otherwise it stores position and duration, saves a resume point, and
     * fires the play event once and the completed event once per playback state.
     */
    fun updatePlaybackPosition(positionMs: Int, durationMs: Int, isPaused: Boolean, isReplay: Boolean) {
        if (isPaused) {
            return
        }

        val isAvailable = isAvailable()
        val isVod = isVodPlayback()

        // For available or VOD content, a position past the duration or a duration under 20
        // seconds is only logged, and nothing is updated.
        if ((isAvailable || isVod) && (positionMs > durationMs || durationMs < 20000)) {
            Logger.e("(relative) position=$positionMs is greater than duration=$durationMs which shouldn't happen!")
        } else {
            playbackHelper.updatePosition(positionMs)
            playbackState().position = positionMs

            // Duration is stored only above 100 seconds, so a short or not-yet-known duration
            // keeps the earlier value.
            if (durationMs > 100000) {
                playbackState().duration = durationMs
            }

            // if ad - return before mark complete
            if (isAdPlaying) {
                return
            }

            // Resume positions are saved only for available or VOD content, so a live stream
            // without a parsed video never saves one.
            if (isAvailable || isVod) {
                onPositionChanged(positionMs, isReplay)
            }

            // Mark complete section
            if (!playbackState().completeTracked) {
                if (isVodPlayback() || (isAvailable && videoState?.playbackStarted == true)) {
                    if (durationMs > 0) {
                        // The completion window is 5% of the duration, capped at five minutes,
                        // using integer division. For example, 3,600,000 ms gives 36,000 × 5 =
                        // 180,000, and 7,200,000 ms gives 360,000, which is capped to 300,000.
                        val percent = minOf((durationMs / 100 * 5), 300000)

                        if (durationMs - positionMs < percent) {
                            videoState?.completeTracked = true
                            // The completed event is sent only if the start was tracked, so
                            // completion is never reported without a play event.
                            if (videoState?.startTracked == true) {
                                segmentHelper?.trackPlayback("completed")
                                FirebaseCrashlytics.getInstance().setCustomKey("tracked_complete", true)
                            }
                        }
                    }
                }
            }

            // Send initial segment start event
            if (!playbackState().startTracked) {
                // isResumed is true only for available content past five seconds. For example, a
                // first tick at 12,000 ms counts as resumed, and one at 3,000 ms does not.
                if (isAvailable) {
                    playbackHelper.startTracking()
                }

                videoState?.startTracked = true
                playbackHelper.isResumed = isAvailable && positionMs > 5000
                segmentHelper?.trackPlayback("play")
                FirebaseCrashlytics.getInstance().setCustomKey("tracked_start", true)
            }
        }
    }

    /**
     * Skips the first second and any DVR window shorter than 100 seconds; DVR positions are always
     * saved as non-replay.
     */
    fun updateDvrPosition(positionMs: Int, durationMs: Int, isPaused: Boolean) {
        if (!isPaused && positionMs >= 1000 && durationMs >= 100000) {
            playbackState().duration = durationMs
            playbackState().position = positionMs
            onPositionChanged(positionMs, false)
        }
    }

    /**
     * Saved under videoHref when present, else under sportsVideo's id; nothing is saved when both
     * are null.
     */
    private fun onPositionChanged(positionMs: Int, isReplay: Boolean) {
        resumePositionMs = positionMs

        // save position to resume on
        if (!awaitingStreamStart && !isAdPlaying) {
            (videoHref ?: sportsVideo?.id)?.let {
                ResumePositionService.savePosition(it, positionMs, isReplay)
            }
        }
    }

    /**
     * If the subject already holds any state, the page is reloaded instead. Otherwise it emits
     * Loading and starts the stream for VOD or DVR playback only.
     */
    @Synchronized
    fun emitPlaybackState() {
        // a state was already emitted, so reload the page instead
        if (stateSubject().hasValue()) {
            loadVideoPage()
            return
        }
        if (stateSubject().value == ViewState.Loading) {
            return
        }
        stateSubject().onNext(ViewState.Loading)

        if (isVodPlayback() || isLiveDvr()) {
            startLiveStream()
        }
    }

    /**
     * True only for live playback with a non-blank pre-roll url that has not been shown yet.
     */
    fun shouldShowPreRoll(): Boolean {
        return isLive &&
            !preRollAdShown &&
            preRollAdUrl.isNotNullOrBlank()
    }

    /**
     * Records to Crashlytics only when a message is given, but always asks the view to show its
     * generic error.
     */
    private fun reportLoadError(message: String?) {
        message?.let {
            FirebaseCrashlytics.getInstance()
                .recordException(
                    SportResourceNotFoundException(
                        "SportVideoPlayerPresenter: $it"
                    )
                )
        }
        view?.showError(null)
    }

    /**
     * Same emission as startLiveStream, but with initialSeek 1 and without touching the stream
     * type; nothing is emitted when streamHref is null.
     */
    fun emitLiveStreamReady() {
        initialSeek = 1

        streamHref?.let {
            stateSubject().onNext(
                ViewState.LiveVideoReady(
                    streamUrl = it,
                    drmLicenceUrl = drmLicenceUrl,
                    drmAuthToken = drmAuthToken,
                    preRollAdUrl = preRollAdUrl,
                    initialSeek = 1
                )
            )
        }
    }

    /**
     * For DVR-enabled playback, the stream type is chosen as follows: a VOD-type DASH item whose
     * videoType starts with "replay" becomes LIVE2VOD; other VOD-type items, including ones with
     * no videoType, become DVR; a live item becomes LIVESTART. Non-DVR playback keeps its earlier
     * type.
     */
    private fun startLiveStream() {
        initialSeek = 0

        if (isLiveDvr()) {
            if (isVodPlayback()) {
                sportsVideo?.videoType?.let { videoType ->
                    if (videoType.startsWith("replay")) {
                        playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.LIVE2VOD)
                    } else {
                        awaitingStreamStart = true
                        playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.DVR)
                    }
                } ?: run {
                    awaitingStreamStart = true
                    playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.DVR)
                }
            } else {
                awaitingStreamStart = true
                playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.LIVESTART)
            }
        }

        // Start stream
        streamHref?.let {
            stateSubject().onNext(
                ViewState.LiveVideoReady(
                    streamUrl = it,
                    drmLicenceUrl = drmLicenceUrl,
                    drmAuthToken = drmAuthToken,
                    preRollAdUrl = preRollAdUrl,
                    initialSeek = 0
                )
            )
        }
    }

    /**
     * The aop property carries the pause-advert index only while the Aop flag is on; otherwise the
     * event is sent with no properties.
     */
    fun trackPauseAdvert(index: Int) {
        val props = mutableMapOf<String, String>()
        if (FeatureFlags.Aop.isEnabled()) {
            props["aop"] = index.toString()
        }
        segmentHelper?.track("pause_advert", props)
    }

    /**
     * Unwraps an HttpException from the throwable or its direct cause. 426 shows the DRM alert,
     * 429 shows the concurrent stream limit, and 404 or the not-found exception rechecks broadcast
     * state. Each of these returns true to mark the error handled, and anything else goes to the
     * base class.
     */
    override fun handleError(t: Throwable): Boolean {
        val httpException = t as? HttpException ?: t.cause as? HttpException
        if (httpException != null) {
            if (httpException.code() == 426) { // Upgrade Required
                showDrmNotSupported(this)
                return true
            } else if (httpException.code() == 429) { // Too Many Requests
                showConcurrentStreamLimitError()
                return true
            } else if (httpException.code() == 404) { // Not Found
                checkBroadcastState()
                return true
            }
        }

        if (t is TVNZNotFoundException) {
            checkBroadcastState()
            return true
        }

        return super.handleError(t)
    }

    /**
     * Stops both the pending timed reload and the upcoming-slate playback check, so neither
     * reaches a detached view.
     */
    override fun onViewDetached(view: BaseTVView<ViewState, LiveSportVideoPlayerPresenterTV>) {
        super.onViewDetached(view)
        reloadJob?.cancel()
        playbackObserver?.dispose()
    }

    override fun getContentId(): String? {
        return videoHref ?: sportsVideo?.id
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Load data
        loadVideoPage()
    }

    /**
     * Example: a non-live video of 95,000 ms returns 0, and one of 5,400,000 ms returns 5,400.
     * Live content returns whole seconds even when short.
     */
    fun getDurationSeconds(): Int {
        val duration = video?.durationLong ?: 0L

        // Non-live videos shorter than 100 seconds report no duration
        return if (!isLive && duration < 100000) {
            0
        } else {
            (duration / 1000).toInt()
        }
    }

    /**
     * Schedules a reload for a video that hasn't started yet and returns its formatted start time,
     * or null when it has already started or is a Brightcove video
     */
    private fun scheduleUpcomingStart(video: SportsVideo): String? {
        val isBrightcove = video.media?.isBrightcove == true

        if (isBrightcove) {
            return null
        } else {
            val current = a_2.b(OnDemandApp)

            // onTime is checked before coverageStartTime; the coverage start is used only when
            // onTime is missing or not later than the value from a_2.b.
            if (video.onTime?.after(current) == true) {
                val onTime = video.onTime!!
                schedulePageReload(onTime)
                return FormatHelper.formatWithoutGMT(onTime)
            } else if (video.media?.coverageStartTime?.after(current) == true) {
                val coverageStartTime = video.media!!.coverageStartTime!!
                // Without a stream url a full page reload is scheduled; with one,
                // scheduleStartStreaming is used instead.
                if (streamHref.isNullOrBlank()) {
                    schedulePageReload(coverageStartTime)
                } else {
                    scheduleStartStreaming(coverageStartTime)
                }

                return FormatHelper.formatWithoutGMT(coverageStartTime)
            } else {
                return null
            }
        }
    }

    /**
     * Fires one second after the given date. A date 10,000 ms ahead waits 11,000 ms, and a date
     * more than a second in the past schedules nothing.
     */
    private fun schedulePageReload(date: Date) {
        reloadJob?.cancel()
        reloadJob = scope.launch {
            val delayMs: Long = date.time + 1000 - Date().time
            if (delayMs > 0) {
                delay(delayMs)
                loadVideoPage()
            }
        }
    }

    /**
     * Uses the same one-second margin and the same reloadJob slot as schedulePageReload, so either
     * call replaces a pending one.
     */
    private fun scheduleStartStreaming(date: Date) {
        reloadJob?.cancel()
        reloadJob = scope.launch {
            val delayMs: Long = date.time + 1000 - Date().time
            if (delayMs > 0) {
                delay(delayMs)
                loadVideoPage()
            }
        }
    }

    /**
     * Shows the ended state once the video is off air, otherwise passes on whether its coverage
     * starts later than 10 seconds ago
     */
    private fun checkBroadcastState() {
        val now = a_2.b(OnDemandApp)

        if (sportsVideo?.offTime?.before(now) == true) {
            stateSubject().onNext(ViewState.Ended)
            return
        }

        val shouldDelayTimeMs = 10000 // 10 seconds
        // A coverage start up to 10 seconds before the reference time still counts as upcoming.
        // For example, 5 seconds before qualifies, while 15 seconds before does not.
        val shouldDelayIfAfter = Date(a_2.b(OnDemandApp).time - shouldDelayTimeMs)
        val upcoming = sportsVideo?.media?.coverageStartTime?.after(shouldDelayIfAfter) == true
        schedulePageReloadIfUpcoming(upcoming)
    }

    /**
     * True once a VOD video has been parsed or the media is Brightcove; a live stream alone does
     * not count.
     */
    private fun isAvailable(): Boolean = when {
        video != null -> true
        sportsVideo?.media?.isBrightcove == true -> true
        else -> false
    }

    /**
     * Reports VOD unless the DASH item's type starts with "live" or, ignoring case, "timeshift".
     * With no playback loaded yet, or no dash entry, it reports VOD.
     */
    private fun isVodPlayback(): Boolean {
        val item = videoPlayback?.streaming?.get("dash")
        return !(item?.type?.startsWith("live") == true || item?.type?.startsWith("timeshift", true) == true)
    }

    /**
     * True only when both the Widevine licence url and the DRM token are non-blank.
     */
    fun isBrightcovePlayback(): Boolean {
        return drmLicenceUrl.isNotNullOrBlank() && drmAuthToken.isNotNullOrBlank()
    }

    private fun isLiveDvr() =
        videoPlayback?.isDvrEnabled == true

    /**
     * Zipping with refreshProgress means onPageLoaded runs only after both calls succeed, and the
     * progress result itself is discarded. A failure in either call goes to handleError.
     */
    private fun loadVideoPage() {
        val href = sourceHref ?: sportsVideo?.page?.href

        if (href.isNullOrEmpty()) {
            reportLoadError("Live sport video player started with an empty link!")
        } else {
            stateSubject().onNext(ViewState.Loading)

            // Load the page together with the watch progress
            val pageSingle = ServiceLocator.contentServiceBroker().getPage(href)
            subscribeTo(
                Single.zip(
                    pageSingle,
                    ContentIoServiceBroker.instance.refreshProgress(),
                    BiFunction<Page, Any, Page> { loadedPage, _ -> loadedPage }
                ),
                { loadedPage -> onPageLoaded(loadedPage, href) },
                {
                    handleError(it)
                },
                {}
            )
        }
    }

    private fun reportEmptyPlayback() {
        reportLoadError("Sport video ${sportsVideo?.id} started with an empty playback!")
    }

    /**
     * Only a SportVideoLayout is accepted. It records the page, then builds tracking, emits
     * metadata, and picks the upcoming, Brightcove VOD or live path.
     */
    private fun onPageLoaded(page: Page, identifier: String?) {
        val layout = page.layout

        this.page = page

        if (layout is SportVideoLayout) {
            videoHref = layout.videoPlayer?.href
            // Page media replaces the current video only when it is a SportsVideo; otherwise the
            // earlier one is kept.
            sportsVideo = layout.videoPlayer?.media as? SportsVideo ?: sportsVideo
            sportVideoLayout = layout
            isAdPlaying = false

            if (sportsVideo == null) {
                reportLoadError("Sport video is not found in page $identifier")
            } else {
                // find segment properties from layout and historic analytics
                val analyticsBundles = mutableListOf<AnalyticsBundle>()
                val segmentProperties = HashMap<String, String>()

                val bundle =
                    page.analytics?.find { it.type == "segment-screen" } as? SegmentAnalyticsBundle
                // Falls back to "tvnzsportvideo" when the page has no segment-screen bundle or
                // that bundle has no pageType.
                val pageType = bundle?.properties?.get("pageType") ?: "tvnzsportvideo"

                page.analytics?.let { analyticsBundles.addAll(it) }

                sportsVideo?.let { sportsVideo ->
                    // add secondary bundles
                    sportsVideo.detailsHref?.let { href ->
                        (a_2.d(MediaDataService, href) as? SportsVideoDetails)?.let { details ->
                            details.analytics?.let {
                                analyticsBundles.addAll(it)
                                this.analyticsBundles = analyticsBundles
                            }
                        }
                    }

                    // create segment helper for tracking
                    this.analyticsBundles?.find { it is SegmentAnalyticsBundle }
                        ?.let { it as? SegmentAnalyticsBundle }?.properties?.get("videoID")
                        ?.let {
                            segmentProperties["videoID"] = it
                        }

                    // Screen bundle properties are added after videoID, so a videoID in that
                    // bundle overrides the one from the other bundles.
                    bundle?.properties?.let { segmentProperties.putAll(it) }

                    // Both keys use the screen bundle's name, or the page url when there is no
                    // bundle.
                    segmentProperties["sourceLocation"] = bundle?.name ?: page.url
                    segmentProperties["path"] = bundle?.name ?: page.url
                    val segmentAnalyticsBundles = analyticsBundles.mapNotNull { it as? SegmentAnalyticsBundle }
                    segmentHelper = SegmentHelper(
                        view?.hostActivity(),
                        pageType, null, segmentProperties, segmentAnalyticsBundles
                    ).apply {
                        // hold weak ref to the playback helper
                        playbackHelperRef = WeakReference(this@LiveSportVideoPlayerPresenterTV.playbackHelper)
                    }

                    val isBrightcove = sportsVideo.media?.isBrightcove == true
                    val headline = FormatHelper.getHeadline(sportsVideo) ?: ""
                    val subheadline = sportsVideo.competition?.title?.trim() ?: ""
                    // A rating is shown only for Brightcove media.
                    val rating = when {
                        !isBrightcove -> null
                        else -> sportsVideo.classification
                    }
                    val coverImage =
                        sportsVideo.images?.find { it.type == "cover" }?.src

                    // Show headline data
                    stateSubject().onNext(
                        ViewState.MetadataLoaded(
                            title = headline,
                            subtitle = subheadline,
                            coverImageUrl = coverImage,
                            rating = rating
                        )
                    )

                    // Show the upcoming slate while the video hasn't started yet
                    val scheduledTime = scheduleUpcomingStart(sportsVideo)
                    // A non-blank start time means the video is upcoming, and the player is not
                    // started.
                    if (scheduledTime != null && scheduledTime.isNotBlank()) {
                        if (!sportsVideo.playbackHref.isNullOrBlank()) {
                            // check the playback item
                            playbackObserver?.dispose()
                            // When a playback href exists, the playback is fetched first. On
                            // success the slate is shown; on error the slate is shown only if
                            // handleError did not handle it, for example a 429 shows the stream
                            // limit instead.
                            playbackObserver = ServiceLocator.contentServiceBroker().api
                                .getPlayback(sportsVideo.playbackHref!!)
                                .subscribeOn(
                                    Schedulers.io()
                                )
                                .observeOn(
                                    AndroidSchedulers.mainThread()
                                )
                                .subscribe(
                                    {
                                        stateSubject().onNext(ViewState.UpcomingVideo(scheduledTime))
                                    },
                                    {
                                        if (!handleError(it)) {
                                            stateSubject().onNext(ViewState.UpcomingVideo(scheduledTime))
                                        }
                                    }
                                )
                        } else {
                            // Show scheduled upcoming text (with date)
                            stateSubject().onNext(
                                ViewState.UpcomingVideo(
                                    startTimeFormatted = scheduledTime
                                )
                            )
                        }
                    } else {
                        when {
                            isBrightcove -> {
                                if (this.sportsVideo?.videoType?.startsWith("replay") == true) {
                                    playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.LIVE2VOD)
                                } else {
                                    playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.VOD)
                                }

                                val playback = page.findBrightcovePlaybackItem()
                                if (playback?.payload == null) {
                                    // Failed to find payload
                                    reportEmptyPlayback()
                                } else {
                                    stateSubject().onNext(
                                        ViewState.VodVideoLoaded(
                                            advertising = sportVideoLayout?.videoPlayer?.videoPauseAdvert?.advertising,
                                            allowDoubleAOP =
                                            sportVideoLayout?.videoPlayer?.videoPauseAdvert?.allowMultipleAop
                                                ?: false,
                                            youbora = null
                                        )
                                    )

                                    val playbackItem = playback.payload!!.toString()

                                    // Start loading of create video object
                                    awaitingStreamStart = false
                                    // SSAI is on whenever the layout's ad config has ssaiParams,
                                    // and this also becomes hasAd in VodVideoReady.
                                    isSsaiEnabled = sportVideoLayout?.videoPlayer?.videoAdConfig?.ssaiParams != null

                                    try {
                                        val video = VideoParser.buildVideoFromJSON(JSONObject(playbackItem), EventEmitterImpl())

                                        if (isSsaiEnabled) {
                                            sportVideoLayout?.videoPlayer?.videoAdConfig?.let { videoAdConfig ->
                                                val encodedAds = VmapParams.encode(videoAdConfig.advertisingForSSAI)
                                                FirebaseCrashlytics.getInstance().setCustomKey("vmap_params", encodedAds ?: "")

                                                // The encoded VMAP parameters are appended to every
                                                // source's existing vmap property, with an empty
                                                // string used for either side when missing.
                                                video.sourceCollections.values.forEach { sourceCollection ->
                                                    sourceCollection.sources.forEach { source ->
                                                        source.properties["vmap"] = (source.getStringProperty("vmap") ?: "") + (encodedAds ?: "")
                                                    }
                                                }
                                            }
                                        }

                                        this.video = video
                                        durationMs = video.durationLong
                                        // Duration is reset so that updatePlaybackPosition sets it
                                        // again once the player reports more than 100 seconds.
                                        playbackState().duration = 0 // Reset duration on load

                                        val videoId = this.sportsVideo?.videoId ?: this.sportsVideo?.id
                                        // Progress is kept as a seconds string under videoId or
                                        // else id. For example, "90" gives 90,000 ms, while
                                        // missing or non-numeric progress gives 0.
                                        val resumeSeconds = videoId?.let {
                                            ContentIoServiceBroker.instance.getProgress(it)?.toIntOrNull()
                                        } ?: 0
                                        val resumePosition = resumeSeconds * 1000
                                        resumePositionMs = resumePosition

                                        // Show loaded VOD video
                                        stateSubject().onNext(
                                            ViewState.VodVideoReady(video, isSsaiEnabled, resumePosition)
                                        )
                                    } catch (ex: Exception) {
                                        Logger.e("Error in loading video ${this.sportsVideo?.id}, error=$ex")
                                        reportLoadError("Failed to parse sport video VOD playback for ${this.sportsVideo?.id}")
                                    }
                                }
                            }

                            else -> { // isLiveStream
                                playbackHelper.setStreamType(
                                    SegmentPlaybackHelper.VideoStreamType.LIVE
                                )

                                val playbackHref = sportsVideo.playbackHref
                                when {
                                    // Live playback is fetched and handed to onPlaybackLoaded;
                                    // with no playback href, an empty-playback error is reported.
                                    !playbackHref.isNullOrBlank() -> {
                                        // check the playback item
                                        subscribeTo(
                                            ServiceLocator.contentServiceBroker().api
                                                .getPlayback(playbackHref)
                                                .observeOn(
                                                    AndroidSchedulers.mainThread()
                                                ),
                                            { playback ->
                                                onPlaybackLoaded(playback)
                                            },
                                            {
                                                handleError(it)
                                            },
                                            {}
                                        )
                                    }
                                    else -> {
                                        reportEmptyPlayback()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            reportLoadError("Layout type not supported: ${layout?.type} in page $identifier")
        }
    }

    /**
     * Stores the playback so isVodPlayback and isLiveDvr can read it, takes the DASH url, and then
     * starts the stream.
     */
    private fun onPlaybackLoaded(playback: VideoPlayback) {
        videoPlayback = playback
        streamHref = playback.streaming?.get("dash")?.url
        // The Widevine entry is taken as the licence server; without DRM both values are cleared.
        val encryption = playback.encryption?.takeIf { it.drmEnabled }
        drmAuthToken = encryption?.drmToken
        drmLicenceUrl = encryption?.licenseServers?.get("widevine")
        startLiveStream()
    }

    private fun mergeSegments() {
        // merge the last segment into the previous one when it starts within 15 seconds of its end
        var lastIndex = segmentsList.size - 1
        if (lastIndex > 0) { // check we have at least 2 segments
            val lastSegmentEndLocation = segmentsList.last().end
            // Example: with [0–60,000] and [70,000–90,000], 70,000 is at most 75,000, so the list
            // becomes [0–90,000]. The recursion then repeats until the last two segments are more
            // than 15 seconds apart.
            if (segmentsList.last().start <= segmentsList[lastIndex - 1].end + 15000) {
                segmentsList.removeAt(lastIndex)
                segmentsList[lastIndex - 1].end = lastSegmentEndLocation
                mergeSegments()
            }
        }
    }

    /**
     * Trims the open segment to one second past pos when its end lies more than a second beyond
     * pos. For example, an end of 50,000 with pos 40,000 becomes 41,000. Segments ending before
     * their start are dropped, and then the list is merged.
     */
    @Synchronized
    fun closeCurrentSegment(pos: Int) {
        synchronized(lock) {
            currentSegment?.let { segment ->
                if ((segment.end - 1000) > pos) {
                    segment.end = pos + 1000
                }
                if (segment.end >= segment.start) {
                    segmentsList.add(segment)
                }
            }
            currentSegment = null
            mergeSegments()
        }
    }

    /**
     * Shows the alert only while a view is attached, using the "tagDRMError" tag.
     */
    private fun showDrmNotSupported(presenter: LiveSportVideoPlayerPresenterTV) {
        presenter.view?.let {
            it.showAlert(
                OnDemandApp.shared.getString(R.string.drm_streaming_matches_not_supported),
                OnDemandApp.shared.getText(R.string.drm_streaming_matches_not_supported_description),
                "CLOSE",
                "",
                "tagDRMError"
            )
        }
    }
}

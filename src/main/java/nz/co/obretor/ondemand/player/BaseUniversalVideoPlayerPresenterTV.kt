/*
 * Drives a TV video player screen by loading a content page, deciding whether its video is
 * upcoming, a Brightcove VOD or a live stream, and publishing the result as a sequence of
 * PlayerEvent states on viewStateSubject for the view to render. loadVideo is the entry point: it
 * is run on view attach, after retries and from delayed reload jobs, and it fills the shared page,
 * layout, mediaItem, analytics and stream fields that the other methods read later. Playhead
 * callbacks then feed position, resume saving, start/complete/abandon analytics and ad-break
 * bookkeeping. Delayed work such as page reloads and ad tracking runs as coroutine jobs on a
 * Default-dispatcher scope, and onViewDetached cancels those jobs.
 */
package nz.co.obretor.ondemand.player

import ads.AdBreakRange

import com.welveza.core4.extensions.isNotNullOrBlank
import com.brightcove.player.edge.VideoParser
import com.brightcove.player.event.EventEmitterImpl
import com.brightcove.player.model.CuePoint
import com.brightcove.player.model.Video
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger

import app.toggles.FeatureToggles

import draranex.SportsVideoFormatter

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.Date

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import app.analytics.AnalyticsModuleBuilder

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVView
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.analytics.setVideoType
import nz.co.obretor.ondemand.common.exception.TVNZNotFoundException
import nz.co.obretor.ondemand.common.extensions.toSeconds
import nz.co.obretor.ondemand.play.model.Advertising
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.BaseVideo
import nz.co.obretor.ondemand.common.model.embedded.PlayState
import nz.co.obretor.ondemand.common.model.embedded.VideoDetails
import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback
import nz.co.obretor.ondemand.play.model.graphql.Youbora
import nz.co.obretor.ondemand.common.model.page.Page
import nz.co.obretor.ondemand.common.model.page.layout.DynamicAdAwareVideoLayout
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.service.ContentIoServiceBroker
import nz.co.obretor.ondemand.common.service.MediaDataService
import nz.co.obretor.ondemand.common.service.PreferencesHelper
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.ui.video.AdUrlBuilder
import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper

import org.json.JSONObject

import retrofit2.HttpException

/**
 * Base presenter shared by TV player screens; subclasses supply titles, ratings, analytics names
 * and the not-found exception, and choose whether an in-player belt is built. mediaItem is mutable
 * because loadVideo replaces it with the video found in the page layout.
 */
abstract class BaseUniversalVideoPlayerPresenterTV<T : BaseVideo, Self : BaseUniversalVideoPlayerPresenterTV<T, Self>>(
    var mediaItem: T?,
    val pageId: String?
) : BasePlayerPresenter<BaseUniversalVideoPlayerPresenterTV.PlayerEvent, Self>() {

    /**
     * States pushed to the view; each load starts with Loading and ends in one of the metadata,
     * ready, upcoming, expired or error paths.
     */
    sealed class PlayerEvent {
        data class LiveVideoLoaded(
            val streamUrl: String?,
            val drmLicenceUrl: String?,
            val drmAuthToken: String?,
            val startTimeFormatted: String?,
            val advertising: Advertising?,
            val allowDoubleAOP: Boolean,
            val youbora: Youbora? = null,
            val replayResumePosition: Int = 0
        ) : PlayerEvent()

        /**
         * Carries the chosen live stream; initialSeek is 1 when sent from startStreaming and 0
         * when sent from stopStreaming.
         */
        data class LiveVideoReady(
            val streamUrl: String,
            val drmLicenceUrl: String?,
            val drmAuthToken: String?,
            val preRollAdUrl: String?,
            val initialSeek: Int
        ) : PlayerEvent()

        data class VodVideoLoaded(
            val advertising: Advertising?,
            val allowDoubleAOP: Boolean,
            val youbora: Youbora? = null
        ) : PlayerEvent()

        /**
         * hasAd receives the SSAI flag, and resumePosition is in milliseconds, already reset to 0
         * when too close to the end.
         */
        data class VodVideoReady(
            val video: Video,
            val hasAd: Boolean,
            val resumePosition: Int = 0
        ) : PlayerEvent()

        data class VodCuePointsLoaded(
            val codeCuePoints: List<CuePoint>,
            val adCuePoints: List<Int>
        ) : PlayerEvent()

        /**
         * prevVideoCount receives contentLinkIndex, the belt index of the current video, or 0 when
         * it was not found.
         */
        data class MetadataLoaded(
            val title: String,
            val subtitle: String,
            val coverImageUrl: String?,
            val rating: String?,
            val warning: String?,
            val videoBeltModule: Module?,
            val skippedItems: List<ContentLink>?,
            val prevVideoCount: Int
        ) : PlayerEvent()

        /**
         * Carries an error string to the view.
         */
        data class Error(val error: String) : PlayerEvent()

        data class UpcomingVideo(val startTimeFormatted: String?) : PlayerEvent()

        object Loading : PlayerEvent()

        object Idle : PlayerEvent()

        object Expired : PlayerEvent()
    }

    /* Constants
    ---------------------------------------------*/

    companion object {
        const val UNSET = 0

        @JvmStatic
        fun closeWithDrmError(presenter: BaseUniversalVideoPlayerPresenterTV<*, *>) {
            // The dialog is skipped silently when no view is attached.
            presenter.view?.showDialog(
                    presenter.getAnalyticsSection(), presenter.getAnalyticsPageName(), "CLOSE", "", "tagDRMError", true
            )
        }
    }

    /* Service
    ---------------------------------------------*/

    // Availability tracking
    var pageReloadJob: Job? = null
    /**
     * Cancelled by scheduleAdEndTracking and on detach, so delayed ad-break work does not run
     * after the break has ended or the view has gone.
     */
    var adBreakJob: Job? = null
    /**
     * Delayed VIDEO_AD_ENDED job; replacing it on each call means several ad endings within 400 ms
     * yield a single event.
     */
    var adEndedJob: Job? = null

    /* Segment state
    ---------------------------------------------*/

    val helper = SegmentPlaybackHelper()

    /**
     * Delayed reloads and ad-tracking jobs run here on the Default dispatcher, not the main
     * thread; work that touches analytics is posted back to Main.
     */
    val scope = CoroutineScope(Dispatchers.Default)

    init {
        CoroutineScope(Dispatchers.Main)
    }

    /* State
    ---------------------------------------------*/

    // Replay tracking
    var isReplay = mediaItem?.isReplay() == true

    /**
     * Last known content position in milliseconds, set on resume calculation and on every saved
     * playhead update.
     */
    var currentPosition: Int? = 0

    // Ad break tracking
    val watchedAdBreaks = ArrayList<AdBreakRange>()
    /**
     * The ad break in progress; endCurrentAdBreak trims it, moves it into watchedAdBreaks and
     * clears it.
     */
    var currentAdBreak: AdBreakRange? = null
    /**
     * Guards the watchedAdBreaks and currentAdBreak updates made in endCurrentAdBreak.
     */
    val lock = Any()
    var recordPending = false

    /**
     * Built once per presenter in loadVideo, when no analytics bundles exist yet; all tracking
     * calls are no-ops while it is null.
     */
    var segmentHelper: SegmentHelper? = null
    var analyticsBundles: List<AnalyticsBundle>? = null
    var analyticsV2Bundles: List<AnalyticsBundle>? = null

    // Playback State
    var isPlaybackStarted = false
    /**
     * Playback payload whose dash streaming type decides isVodStream and whose DVR flag decides
     * isDvrEnabled; null counts as VOD.
     */
    var videoPlayback: VideoPlayback? = null
    var videoDuration: Long? = null

    var page: Page? = null
    var layout: DynamicAdAwareVideoLayout<*>? = null
    var videoPlayerHref: String? = null

    var isAdPlaying = false
    var isPaused = false
    var resumePosition = 0

    // Live stream details
    var streamUrl: String? = null
    var drmLicenceUrl: String? = null
    var drmAuthToken: String? = null
    var preRollAdUrl: String? = null

    var isLive = false
    var hasPlayedPreRoll = false

    /**
     * Parsed Brightcove video; its presence alone makes isBrightcovePlayback true.
     */
    var video: Video? = null

    var isSsai = false
    /**
     * While true, playhead updates skip saving positions and analytics; loadVideo resets it to
     * false once a layout is cached.
     */
    var isStartingVideo = false
    /**
     * Set by stopStreaming for DVR or live-start playback; while true, positions are not
     * persisted.
     */
    var isDvrActive = false

    /**
     * 1 after startStreaming, 0 after stopStreaming.
     */
    var pendingCount: Int? = null

    var playbackObserver: Disposable? = null

    /**
     * Index of the current video in the belt before rotation; stays 0 when it was not found.
     */
    var contentLinkIndex: Int = 0
    /**
     * The belt entry for the current video, removed from the belt and sent as the single skipped
     * item in MetadataLoaded.
     */
    var preselectedLink: ContentLink? = null
    var lastAdBreakIndex: Int = 0

    /**
     * Chooses between Expired, the upcoming slate and not-found, using server time rather than
     * device time.
     */
    fun checkAvailability() {
        val now = OnDemandApp.shared.getServerTime()
        if (mediaItem?.offTime?.before(now) == true) {
            // Content expired
            viewStateSubject.onNext(PlayerEvent.Expired)
            return
        }
        // Coverage that starts later than 10 s before now still counts as not yet available; e.g.
        // with server time 12:00:00, a start of 11:59:55 is after 11:59:50, so the upcoming slate
        // is shown.
        val coverage = Date(OnDemandApp.shared.getServerTime().time - 10_000)
        val isCoverageUnavailable = mediaItem?.media?.coverageStartTime?.after(coverage) == true
        showNotAvailable(isCoverageUnavailable)
    }

    /**
     * True once a Brightcove video has been parsed, or when the media item is flagged Brightcove
     * even before parsing.
     */
    fun isBrightcovePlayback(): Boolean = video != null || mediaItem?.media?.isBrightcove == true

    /**
     * Only a dash stream typed "live" or "timeshift" (any case) is non-VOD; a missing playback,
     * dash entry or type counts as VOD.
     */
    fun isVodStream(): Boolean {
        val streamType = videoPlayback?.streaming?.get("dash")?.type
        return !(streamType != null && (streamType.equals("live", true) || streamType.equals("timeshift", true)))
    }

    /**
     * Both values must be present and non-blank; one alone is not enough.
     */
    fun hasDrmCredentials(): Boolean = drmLicenceUrl.isNotNullOrBlank() && drmAuthToken.isNotNullOrBlank()

    fun isDvrEnabled(): Boolean = videoPlayback?.isDvrEnabled() == true

    /**
     * Fetches the page, caches its models, emits MetadataLoaded, then takes exactly one path:
     * upcoming slate, Brightcove VOD, or live playback. Every failure ends in showMessage or
     * handleHttpError instead of a thrown exception.
     */
    fun loadVideo() {
        // An explicit pageId wins over the media item's own page link.
        val pageHref = pageId ?: mediaItem?.page?.href
        if (pageHref.isNullOrEmpty()) {
            showMessage("Live video player started with an empty link!")
            return
        }

        // Geo-locked content stops here, before any network call.
        if (OnDemandApp.shared.firebaseConfigUtility.isContentGeoLocked()) {
            showGeolockError()
            return
        }

        viewStateSubject.onNext(PlayerEvent.Loading)

        // The play state is requested alongside the page and the zip waits for both, so the cached
        // watched duration read later in the VOD path is looked up after it has loaded; only the
        // page is passed on.
        val pageSingle = TvnzPlay.CONTENT_API().getPage(pageHref, true)
        val playStateSingle = ContentIoServiceBroker.instance.loadPlayState()

        // 0. Load the page and play state
        subscribeSingle(Single.zip(pageSingle, playStateSingle,
            BiFunction { page: Page, _: Map<String, PlayState.VideoState> -> page }), { page: Page ->
            val layout = page.layout

            // 1. Cache the page model
            this.page = page

            // Only dynamic ad-aware layouts are handled; any other layout type ends in a
            // not-supported message.
            if (layout is DynamicAdAwareVideoLayout<*>) {
                // Cache the playerHref for tracking
                videoPlayerHref = layout.videoPlayer?.href

                // 2. Cache the video model
                val dynamicMedia = layout.videoPlayer?.media as? BaseVideo
                // The layout's media is preferred over the item the screen was opened with; the
                // cast to T is unchecked and relies on the page holding the subclass's video type.
                @Suppress("UNCHECKED_CAST")
                val video = (dynamicMedia ?: mediaItem) as T?
                this.mediaItem = video

                // 3. Cache the layout model
                this.layout = layout
                // Playhead updates start saving positions and analytics again from here.
                isStartingVideo = false

                // 4. Make sure the model is valid
                if (video == null) {
                    // Reported through showMessage; nothing further is emitted for this load.
                    showMessage("Video is not found in page $pageHref")
                } else {
                    // 5. Ensure analytics have been set up
                    if (analyticsBundles == null && analyticsV2Bundles == null) {
                        // Both bundle searches use the "segment-screen" type; the v1 "pageType"
                        // key wins over the v2 "page_type" key, and the subclass default applies
                        // when neither exists.
                        val page1Bundle = page.analytics?.firstOrNull { it.type == "segment-screen" } as? SegmentAnalyticsBundle
                        val page2Bundle = page.analyticsV2?.firstOrNull { it.type == "segment-screen" } as? SegmentAnalyticsBundle
                        val pageType = page1Bundle?.properties?.get("pageType")
                                ?: page2Bundle?.properties?.get("page_type")
                                ?: getDefaultPageType()
                        val pageAnalytics = ArrayList<AnalyticsBundle>()
                        val pageAnalyticsV2 = ArrayList<AnalyticsBundle>()

                        // Page bundles go first, so the video-detail bundles appended below come
                        // after them in both lists.
                        page.analytics?.let { pageAnalytics.addAll(it) }
                        page.analyticsV2?.let { pageAnalyticsV2.addAll(it) }

                        // Make sure we add our media item's analytics blocks
                        video.detailsHref?.let { href ->
                            (MediaDataService.shared.getMediaItem(href) as? VideoDetails)?.let { details ->
                                details.analytics?.let {
                                    // analyticsBundles is only assigned when the cached video
                                    // details carry analytics, so without them it stays null and
                                    // the next load builds the helper again.
                                    pageAnalytics.addAll(it)
                                    analyticsBundles = pageAnalytics
                                }
                                details.analyticsV2?.let {
                                    pageAnalyticsV2.addAll(it)
                                    analyticsV2Bundles = pageAnalyticsV2
                                }
                            }
                        }

                        // Parse bundles
                        val videoProperties = HashMap<AnalyticsProperty, String>()

                        (analyticsBundles?.firstOrNull { it is SegmentAnalyticsBundle } as? SegmentAnalyticsBundle)
                                ?.properties?.get(AnalyticsProperty.VIDEO_ID.v1)?.let { videoProperties[AnalyticsProperty.VIDEO_ID] = it }
                        // All v1 screen properties are mapped to AnalyticsProperty keys, so a
                        // VIDEO_ID from the screen bundle overwrites the one taken from the first
                        // segment bundle.
                        page1Bundle?.properties?.mapKeys { AnalyticsProperty.findByKeyOrUnknown(it.key) }?.let { videoProperties.putAll(it) }
                        // Source location and path both use the screen bundle name, falling back
                        // to the page URL.
                        videoProperties[AnalyticsProperty.SOURCE_LOCATION] = page1Bundle?.name ?: page.url
                        videoProperties[AnalyticsProperty.PATH] = page1Bundle?.name ?: page.url

                        val videoPropertiesV2 = HashMap<AnalyticsProperty, String>()

                        (analyticsV2Bundles?.firstOrNull { it is SegmentAnalyticsBundle } as? SegmentAnalyticsBundle)
                                ?.properties?.get(AnalyticsProperty.VIDEO_ID.v2)?.let { videoPropertiesV2[AnalyticsProperty.VIDEO_ID] = it }
                        page2Bundle?.properties?.mapKeys { AnalyticsProperty.findByKeyOrUnknown(it.key) }?.let { videoPropertiesV2.putAll(it) }
                        videoPropertiesV2[AnalyticsProperty.SOURCE_LOCATION] = page2Bundle?.name ?: page.url
                        videoPropertiesV2[AnalyticsProperty.PATH] = page2Bundle?.name ?: page.url

                        // Only the v2 bundle list is tagged with the video type.
                        mediaItem?.videoType?.let { videoType ->
                            pageAnalyticsV2.setVideoType(videoType)
                        }

                        // The new helper is attached to the playback helper so stream type and
                        // playhead changes reach segment tracking.
                        segmentHelper = SegmentHelper(view?.activity, pageType, null, videoProperties, videoPropertiesV2,
                            pageAnalytics.filterIsInstance<SegmentAnalyticsBundle>(),
                            pageAnalyticsV2.filterIsInstance<SegmentAnalyticsBundle>()).apply { attach(helper) }
                    }

                    val isBrightcove = mediaItem?.media?.isBrightcove == true

                    var beltModule: Module? = null

                    // 6. Set up the video metadata
                    // 6a. Construct the video belt module (not for live videos or videos longer than 3 hours)
                    if (!video.isLive()) {
                        // Duration in seconds; a missing duration counts as 0 and so still allows
                        // a belt.
                        val videoSpan = video.media?.duration?.toSeconds() ?: 0
                        // 10800 s is 3 hours; longer videos get no belt.
                        if (videoSpan <= 10800) {
                            val videoId = mediaItem?.videoId
                            if (supportsBelt() && videoId != null) {
                                // The belt is only built for subclasses that enable supportsBelt
                                // and when the video has an id.
                                beltModule = AnalyticsModuleBuilder.createVideoModule(1, videoId, "in_player_belt")
                                // Locates the current video by comparing videoId after realizing
                                // each link; -1 or null leaves the belt unrotated.
                                val preselectedIndex = beltModule?.items?.indexOfFirst { (it.realize() as? BaseVideo)?.videoId == videoId }
                                if (beltModule != null && preselectedIndex != null && preselectedIndex != -1) {
                                    // Move the current video out and start the belt from the item after it
                                    preselectedLink = beltModule.items[preselectedIndex]
                                    contentLinkIndex = preselectedIndex
                                    // Rotates the list so it starts after the current video and
                                    // wraps round; e.g. [A, B, C, D] with C at index 2 becomes [D,
                                    // A, B], with C kept in preselectedLink.
                                    val all = beltModule.items.subList(preselectedIndex + 1, beltModule.items.size) +
                                            beltModule.items.subList(0, preselectedIndex)
                                    beltModule.items.clear()
                                    beltModule.items.addAll(all)
                                    beltModule.preselectedItemPosition = 0
                                }
                            }
                        }
                    }

                    // Construct metadata
                    viewStateSubject.onNext(PlayerEvent.MetadataLoaded(
                        getPlaybackTitle(video) ?: "",
                        getSubtitle(video) ?: "",
                        video.images?.firstOrNull { it.type == "cover" }?.src,
                        getRating(video),
                        getWarning(video),
                        beltModule,
                        preselectedLink?.let { listOf(it) },
                        contentLinkIndex
                    ))

                    // 6b. Determine whether this is playable or just an upcoming/countdown video.
                    // This takes precedence over isLive.
                    val availabilityText = getAvailabilityText(video)
                    // An availability text means the video is not on air yet; getAvailabilityText
                    // has already scheduled the reload or stream start for that moment.
                    if (!availabilityText.isNullOrBlank()) {
                        val playbackHref = video.playbackHref
                        if (playbackHref.isNullOrBlank()) {
                            // Without a playback link only the countdown slate can be shown.
                            viewStateSubject.onNext(PlayerEvent.UpcomingVideo(availabilityText))
                        } else {
                            // A previous upcoming-slate request is disposed so two responses
                            // cannot race each other.
                            playbackObserver?.dispose()
                            playbackObserver = TvnzPlay.CONTENT_API().getPlayback(playbackHref)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(UpcomingSlateSuccess(this, availabilityText),
                                    UpcomingSlateError(this, availabilityText))
                        }
                    } else if (isBrightcove) {
                        // A replay is tracked as LIVE2VOD and anything else as plain VOD; this
                        // also resets isReplay on reload.
                        if (mediaItem?.isReplay() == true) {
                            isReplay = true
                            helper.setVideoStreamType(SegmentPlaybackHelper.VideoStreamType.LIVE2VOD)
                        } else {
                            isReplay = false
                            helper.setVideoStreamType(SegmentPlaybackHelper.VideoStreamType.VOD)
                        }

                        // 7. Find the playback payload
                        val brightcovePlaybackItem = page.findBrightcovePlaybackItem()
                        // No Brightcove payload in the page means there is nothing to play.
                        if (brightcovePlaybackItem?.payload == null) {
                            reportEmptyPlayback()
                        } else {
                            viewStateSubject.onNext(PlayerEvent.VodVideoLoaded(
                                this.layout?.videoPlayer?.videoPauseAdvert?.advertising,
                                this.layout?.videoPlayer?.videoPauseAdvert?.allowMultipleAop == true
                            ))
                            // The payload is non-null here because of the check above; it is
                            // parsed as JSON in the try block below.
                            val brightcovePayload = brightcovePlaybackItem.payload!!.toString()
                            isDvrActive = false
                            // SSAI is on whenever the layout's ad config carries SSAI parameters;
                            // the same flag is sent as hasAd.
                            isSsai = this.layout?.videoPlayer?.videoAdConfig?.ssaiParams != null

                            try {
                                // Any parse failure, including invalid JSON, lands in the catch
                                // block and becomes a message rather than a crash.
                                val parsedVideo = VideoParser.buildVideoFromJSON(JSONObject(brightcovePayload), EventEmitterImpl())
                                if (isSsai) {
                                    this.layout?.videoPlayer?.videoAdConfig?.let { adConfig ->
                                        // Append the SSAI parameters to every source's VMAP url
                                        val vmapParams = AdUrlBuilder.getVmapParams(adConfig.advertisingForSSAI, null, null)
                                        // The appended VMAP parameters are also stored as a
                                        // crash-report key.
                                        FirebaseCrashlytics.getInstance().setCustomKey("vmap_params", vmapParams ?: "")
                                        for (collection in parsedVideo.sourceCollections.values) {
                                            for (src in collection.sources) {
                                                // A source without a vmap property gets just the
                                                // parameters; a null parameter string leaves the URL
                                                // unchanged.
                                                src.properties["vmap"] = (src.getStringProperty("vmap") ?: "") + (vmapParams ?: "")
                                            }
                                        }
                                    }
                                }

                                this.video = parsedVideo
                                val durationLong = parsedVideo.durationLong
                                videoDuration = durationLong
                                val durationMs = durationLong.toInt()
                                // Negative durations are stored as 0.
                                getVideoState().duration = if (durationMs >= 0) durationMs else 0

                                // Only resume if the saved position is before the end of the video
                                val maxResumePosition = max((durationMs * 0.9500000000000001).toInt(), durationMs - 300000)
                                val videoId = mediaItem?.videoId ?: mediaItem?.id
                                val watchedSeconds = videoId?.let {
                                    ContentIoServiceBroker.instance.getCachedWatchedDuration(it)?.toSeconds()
                                } ?: 0
                                // The cached watched duration is in seconds and is converted to
                                // milliseconds; no cache entry means a start from 0.
                                var resumePosition = watchedSeconds * 1000
                                // Saved positions at or past the cutoff, or negative ones, restart
                                // the video from the beginning.
                                if (resumePosition < 0 || resumePosition >= maxResumePosition) {
                                    resumePosition = 0
                                }
                                currentPosition = resumePosition
                                viewStateSubject.onNext(PlayerEvent.VodVideoReady(parsedVideo, isSsai, resumePosition))
                            } catch (e: Exception) {
                                // The error is logged, then reported through showMessage with the
                                // item id.
                                Logger.e("Error in loading video ${mediaItem?.id}, error=$e")
                                showMessage("Failed to parse video VOD playback for ${mediaItem?.id}")
                            }
                        }
                    } else {
                        // Everything not Brightcove and not upcoming is handled as a live stream.
                        isReplay = false
                        helper.setVideoStreamType(SegmentPlaybackHelper.VideoStreamType.LIVE)
                        val playbackHref = video.playbackHref
                        if (playbackHref.isNullOrBlank()) {
                            reportEmptyPlayback()
                        } else {
                            // The playback handler caches the playback, picks the stream and DRM
                            // licence and emits LiveVideoLoaded.
                            subscribeSingle(TvnzPlay.CONTENT_API().getPlayback(playbackHref)
                                .observeOn(AndroidSchedulers.mainThread()),
                                PlaybackDataHandler(this),
                                { PlaybackDataErrorHandler(this).invoke(it); true }
                            )
                        }
                    }
                }
            } else {
                // The layout type is included in the message to tell which page layout was
                // rejected.
                showMessage("Layout type not supported: ${layout?.type} in page $pageHref")
            }
        }, { handleHttpError(it) }, { })
    }

    /**
     * Reported as a not-found exception through showMessage.
     */
    private fun reportEmptyPlayback() {
        showMessage("Video ${mediaItem?.id} started with an empty playback!")
    }

    /**
     * Keeps watchedAdBreaks compact by folding the newest range into earlier ones; called after
     * every break is recorded and recursively after each merge.
     */
    fun mergeWatchedAdBreaks() {
        val adBreakCount = watchedAdBreaks.size
        if (adBreakCount < 2) {
            return
        }
        val last = watchedAdBreaks.last()
        val previous = watchedAdBreaks[adBreakCount - 2]
        // The newest break is treated as separate when it starts more than 15 s after the previous
        // end, or ends no later than the previous one; e.g. previous [10000, 40000] and last
        // [50000, 80000] is not separate, since 50000 ≤ 55000 and 80000 > 40000.
        if (last.start > previous.end + 15000 || last.end <= previous.end) {
            // Merge with an earlier break that starts inside the last one
            val index = watchedAdBreaks.indexOfFirst { it.start > last.start && last.end > it.start }
            if (index >= 0) {
                val end = max(last.end, watchedAdBreaks[index].end)
                watchedAdBreaks.removeAt(adBreakCount - 1)
                watchedAdBreaks.removeAt(index)
                watchedAdBreaks.add(AdBreakRange(last.start, end))
            }
            return
        }
        // The last break continues the previous one
        val end = watchedAdBreaks.last().end
        watchedAdBreaks.removeAt(adBreakCount - 1)
        watchedAdBreaks[adBreakCount - 2].end = end
        mergeWatchedAdBreaks()
    }

    /**
     * Records the current ad break when playback leaves it at adBreakTime, then merges ranges and
     * schedules the ad-ended event.
     */
    @Synchronized
    fun endCurrentAdBreak(adBreakTime: Int) {
        synchronized(lock) {
            currentAdBreak?.let {
                // An end more than 1 s past the leave time is cut back; e.g. break [60000, 90000]
                // left at 70000 gives 89000 > 70000, so the end becomes 71000.
                if (it.end - 1000 > adBreakTime) {
                    it.end = adBreakTime + 1000
                }
                // After trimming, a range that ends before it starts is dropped.
                if (it.end >= it.start) { // otherwise just ignore it
                    watchedAdBreaks.add(it)
                }
            }
            // Cleared even when there was no break, so a repeated call does not record the same
            // range twice.
            currentAdBreak = null
            mergeWatchedAdBreaks()
            scheduleAdEndTracking()
        }
    }

    /**
     * Handles content playhead ticks in milliseconds: checks the values, updates shared state,
     * saves resume positions and fires VIDEO_PLAY and VIDEO_COMPLETE once each. Ad ticks are
     * ignored entirely.
     */
    fun onPlayheadUpdate(position: Int, duration: Int, isAd: Boolean, sync: Boolean) {
        if (isAd) {
            return
        }
        val isBrightcove = isBrightcovePlayback()
        val isVod = isVodStream()
        // For Brightcove or VOD, a position past the duration or a duration under 20 s is rejected
        // before any state changes; e.g. duration 15000 is skipped even at position 0.
        if ((isBrightcove || isVod) && !(position <= duration && duration >= 20000)) {
            Logger.e("(relative) position=$position is greater than duration=$duration which shouldn't happen!")
            return
        }
        helper.updatePlayheadPosition(position)
        getVideoState().currentPosition = position
        // Durations of 100 s or less do not replace the stored duration.
        if (duration > 100000) {
            getVideoState().duration = duration
        }
        // Position state is still updated above, but nothing is saved or tracked while a video is
        // starting.
        if (isStartingVideo) {
            return
        }
        if (isBrightcove || isVod) {
            saveWatchedPosition(position, sync)
        }

        // Track completion once the remaining time is within 5% of the duration (at most 5 minutes)
        if (!getVideoState().trackedComplete &&
                (isVodStream() || (isBrightcove && getVideoState().shouldTrackComplete))) {
            // The completion window is 5% of the duration, capped at 5 minutes; integer division
            // applies, e.g. 3,600,000 ms gives 36,000 × 5 = 180,000, so completion fires with
            // under 3 minutes left, while 10,000,000 ms caps at 300,000.
            if (duration > 0 && duration - position < min(duration / 100 * 5, 300000)) {
                val state = getVideoState()
                // Locking on the shared video state keeps complete and abandon from both firing;
                // completion is only sent if a start was sent.
                synchronized(state) {
                    state.trackedComplete = true
                    if (state.trackedStart) {
                        segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_COMPLETE)
                        segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_COMPLETE, useV2 = true)
                        FirebaseCrashlytics.getInstance().setCustomKey("tracked_complete", true)
                    }
                }
            }
        }

        // The flag is checked once without the lock and again inside it, so VIDEO_PLAY is sent at
        // most once per video state.
        if (!getVideoState().trackedStart) {
            if (isBrightcove) {
                helper.resetEventDurationTimer()
            }
            val state = getVideoState()
            synchronized(state) {
                if (!state.trackedStart) {
                    state.trackedStart = true
                    // Starting more than 5 s in on Brightcove counts as resuming.
                    helper.didResumeWatching = isBrightcove && position > 5000
                    segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_PLAY)
                    segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_PLAY, useV2 = true)
                    FirebaseCrashlytics.getInstance().setCustomKey("tracked_start", true)
                }
            }
        }
    }

    /**
     * Live ticks only count from 1 s in and for durations of at least 100 s; they never trigger
     * start or completion tracking.
     */
    fun onLivePlayheadUpdate(position: Int, duration: Int, isAd: Boolean) {
        if (!isAd && position >= 1000 && duration >= 100000) {
            getVideoState().duration = duration
            getVideoState().currentPosition = position
            saveWatchedPosition(position, false)
        }
    }

    /**
     * currentPosition always follows the playhead, but nothing is persisted during DVR or while
     * starting; the key is the player href when known, otherwise the item id, the same order
     * getVideoId uses.
     */
    fun saveWatchedPosition(position: Int, sync: Boolean) {
        currentPosition = position
        if (!isDvrActive && !isStartingVideo) {
            val videoId = videoPlayerHref ?: mediaItem?.id
            if (videoId != null) {
                PreferencesHelper.savedWatchedPosition(videoId, position)
            }
        }
    }

    /**
     * When a state has already been emitted, a retry reloads the whole page; otherwise it emits
     * Loading and, for VOD or DVR streams, re-emits the stream through stopStreaming.
     */
    @Synchronized
    fun retryPlayback() {
        if (viewStateSubject.hasValue()) {
            loadVideo()
            return
        }
        if (viewStateSubject.value == PlayerEvent.Loading) {
            return
        }
        viewStateSubject.onNext(PlayerEvent.Loading)
        if (isVodStream() || isDvrEnabled()) {
            stopStreaming()
        }
    }

    /**
     * Cancels any pending ad-break job and any earlier ad-ended job, then sends VIDEO_AD_ENDED on
     * the main thread 400 ms later unless cancelled first.
     */
    fun scheduleAdEndTracking() {
        adBreakJob?.cancel()
        adEndedJob?.cancel()
        adEndedJob = scope.launch {
            delay(400L)
            if (isActive) {
                GlobalScope.launch(Dispatchers.Main) {
                    trackVideoEvent(AnalyticsEvent.VIDEO_AD_ENDED)
                }
            }
        }
    }

    /**
     * Tracks the start of an ad break 400 ms later on the main thread, unless cancelled first.
     */
    suspend fun trackAdStartedTask() {
        // adBreakJob is cancelled by scheduleAdEndTracking and on detach, which ends this wait
        // before anything is posted.
        delay(400L)
        if (currentCoroutineContext().isActive) {
            GlobalScope.launch(Dispatchers.Main) {
                trackVideoEvent(AnalyticsEvent.VIDEO_AD_STARTED)
            }
        }
    }

    /**
     * Coverage that has not started yet shows the upcoming slate; anything else is not found.
     */
    fun showNotAvailable(isCoverageUnavailable: Boolean) {
        // Copied to a local so the null check and the call below use the same item.
        val item = mediaItem
        if (isCoverageUnavailable && item != null) {
            viewStateSubject.onNext(PlayerEvent.UpcomingVideo(getAvailabilityText(item)))
        } else {
            showNotFoundError(false)
        }
    }

    /**
     * Pre-roll plays once per live session and only when an ad URL exists.
     */
    fun shouldPlayPreRoll(): Boolean = isLive && !hasPlayedPreRoll && preRollAdUrl.isNotNullOrBlank()

    /**
     * Records a non-fatal not-found exception built by the subclass for the text, and always asks
     * the view to show its message with no text.
     */
    fun showMessage(message: String?) {
        if (message != null) {
            FirebaseCrashlytics.getInstance().recordException(createNotFoundException(message))
        }
        view?.showMessage(null)
    }

    /**
     * Emits the cached live stream with initialSeek 1; nothing is emitted before a stream URL is
     * known, though pendingCount is still set.
     */
    fun startStreaming() {
        pendingCount = 1
        val streamUrl = streamUrl ?: return
        viewStateSubject.onNext(PlayerEvent.LiveVideoReady(streamUrl, drmLicenceUrl, drmAuthToken, preRollAdUrl, 1))
    }

    /**
     * With DVR on, the stream type is set first: a VOD-typed replay becomes LIVE2VOD, other
     * VOD-typed streams become DVR, and live-typed streams become LIVESTART, with the last two
     * also setting isDvrActive.
     */
    fun stopStreaming() {
        pendingCount = 0
        if (isDvrEnabled()) {
            if (isVodStream()) {
                if (mediaItem?.isReplay() == true) {
                    isReplay = true
                    helper.setVideoStreamType(SegmentPlaybackHelper.VideoStreamType.LIVE2VOD)
                } else {
                    isDvrActive = true
                    helper.setVideoStreamType(SegmentPlaybackHelper.VideoStreamType.DVR)
                }
            } else {
                isDvrActive = true
                helper.setVideoStreamType(SegmentPlaybackHelper.VideoStreamType.LIVESTART)
            }
        }
        // The stream type change still applies when no stream URL is cached; only the
        // LiveVideoReady event is skipped.
        val streamUrl = streamUrl ?: return
        viewStateSubject.onNext(PlayerEvent.LiveVideoReady(streamUrl, drmLicenceUrl, drmAuthToken, preRollAdUrl, 0))
    }

    /**
     * Subclasses override this to get an in-player belt in loadVideo.
     */
    open fun supportsBelt(): Boolean {
        return false
    }

    /**
     * Sends VIDEO_ABANDON only for a started but not completed video, and marks it complete so
     * neither abandon nor completion can follow.
     */
    fun trackVideoAbandon() {
        val state = getVideoState()
        synchronized(state) {
            if (!state.trackedComplete && state.trackedStart) {
                state.trackedComplete = true
                segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_ABANDON)
                segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_ABANDON, useV2 = true)
            }
        }
    }

    /**
     * The AOP count property is only added while the double-ad-on-pause toggle is on.
     */
    fun trackPauseAdvert(aopCount: Int) {
        val properties = LinkedHashMap<AnalyticsProperty, String>()
        if (FeatureToggles.DoubleAdOnPauseAtv.isEnabled()) {
            properties[AnalyticsProperty.AOP] = aopCount.toString()
        }
        segmentHelper?.trackVideoEvent(AnalyticsEvent.PAUSE_ADVERT, properties, true)
    }

    /**
     * Sends each event to both the v1 and v2 analytics streams.
     */
    fun trackVideoEvent(event: AnalyticsEvent) {
        segmentHelper?.trackVideoEvent(event)
        segmentHelper?.trackVideoEvent(event, useV2 = true)
    }

    /**
     * Maps HTTP failures to screens: 426 shows the DRM dialog, 429 shows too-many-requests, 404
     * rechecks availability and 500 or above shows a generic error; other codes fall through to
     * the base handler.
     */
    public override fun handleHttpError(e: Throwable): Boolean {
        (e as? HttpException ?: e.cause as? HttpException)?.let {
            when {
                it.code() == 426 -> {
                    closeWithDrmError(this)
                    return true
                }
                it.code() == 429 -> {
                    showTooManyRequestsError()
                    return true
                }
                it.code() == 404 -> {
                    checkAvailability()
                    return true
                }
                it.code() >= 500 -> {
                    showGenericError()
                    return true
                }
            }
        }

        // A subclass not-found exception is treated like a 404.
        if (e is TVNZNotFoundException) {
            checkAvailability()
            return true
        }

        return super.handleHttpError(e)
    }

    /**
     * Cancels reload and ad jobs so no delayed reload or tracking starts after the view has gone.
     */
    override fun onViewDetached(view: BaseTVView<PlayerEvent, Self>) {
        super.onViewDetached(view)
        pageReloadJob?.cancel()
        adBreakJob?.cancel()
        adEndedJob?.cancel()
    }

    /**
     * Every attach starts a fresh page load.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        loadVideo()
    }

    /* Helpers
    ---------------------------------------------*/

    abstract fun isWithinBounds(position: Int, duration: Int): Boolean

    abstract fun getAnalyticsPageName(): String

    abstract fun getAnalyticsSection(): String

    abstract fun getDefaultPageType(): String

    /**
     * The player href wins over the item id, the same key used when saving watched positions.
     */
    override fun getVideoId(): String? {
        val videoId = videoPlayerHref ?: mediaItem?.id
        return videoId
    }

    /**
     * Non-live videos under 100 s report 0; e.g. 95,000 ms gives 0, while 3,600,000 ms gives 3600.
     */
    fun getDurationSeconds(): Int {
        val duration = video?.durationLong ?: 0L
        // If it's not live and duration less than 100s. We set it to be 0.
        return if (!isLive && duration < 100_000L) 0 else (duration / 1000).toInt()
    }

    abstract fun getPlaybackTitle(video: T): String?

    abstract fun getSubtitle(video: T): String?

    abstract fun getRating(video: T): String?

    abstract fun getWarning(video: T): String?

    abstract fun createNotFoundException(url: String): TVNZNotFoundException

    /**
     * Returns the formatted air time for content not yet on air, or null when it is playable now;
     * Brightcove media always returns null. It also replaces pageReloadJob with a job that fires
     * at that time, so calling it has a side effect.
     */
    fun getAvailabilityText(video: BaseVideo): String? {
        if (video.media?.isBrightcove == true) {
            return null
        }

        val now = OnDemandApp.shared.getServerTime()
        val onTime = video.onTime
        // A future on time wins over coverage start; the page is reloaded once the server clock
        // reaches it.
        if (onTime != null && onTime.after(now)) {
            // Reload the page once the video goes on air
            val reloadAt = video.onTime!!
            pageReloadJob?.cancel()
            pageReloadJob = scope.launch {
                delay(reloadAt.time - OnDemandApp.shared.getServerTime().time)
                loadVideo()
            }
            return SportsVideoFormatter.formatAirDate(video.onTime!!)
        }

        video.media?.coverageStartTime?.let {
            if (it.after(now)) {
                // When a stream URL is already cached, the stream is started at coverage start
                // instead of reloading the page.
                if (!streamUrl.isNullOrBlank()) {
                    pageReloadJob?.cancel()
                    pageReloadJob = scope.launch {
                        delay(it.time - OnDemandApp.shared.getServerTime().time)
                        startStreaming()
                    }
                } else {
                    pageReloadJob?.cancel()
                    pageReloadJob = scope.launch {
                        delay(it.time - OnDemandApp.shared.getServerTime().time)
                        loadVideo()
                    }
                }
                return SportsVideoFormatter.formatAirDate(it)
            }
        }

        // Reached when neither time is in the future; no reload job is scheduled.
        return null
    }
}

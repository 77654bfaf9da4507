/*
 * Loads an on-demand video for a TV player and reports each stage to the view as PresenterEvent
 * values pushed on viewStateSubject. When the view attaches, it fetches the video's data and its
 * next and previous episodes together, then either redirects to live playback or sets up
 * analytics, emits the metadata, parses the Brightcove video from the playback JSON and applies ad
 * settings. A SegmentHelper is built from the loaded analytics data and attached to
 * playbackHelper, and the tracking methods do nothing until that has happened. Progress reports
 * update the shared video state and save a resume position for each video.
 */
package nz.co.obretor.ondemand.player

import android.annotation.SuppressLint
import com.brightcove.player.edge.VideoParser
import com.brightcove.player.event.EventEmitterImpl
import com.brightcove.player.model.CuePoint
import com.brightcove.player.model.Video
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger
import io.reactivex.Single
import io.reactivex.functions.Function3
import java.util.Date
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.play.model.Advertising
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.graphql.OnPauseAdData
import nz.co.obretor.ondemand.common.model.graphql.VideoData
import nz.co.obretor.ondemand.play.model.graphql.Youbora
import nz.co.obretor.ondemand.common.service.PreferencesHelper
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.ui.video.AdUrlBuilder
import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper
import app.toggles.FeatureToggles
import org.json.JSONObject

/**
 * A null or empty videoId makes loadVideoPage do nothing, so no event is ever emitted; showTitle
 * is only used as the SHOW_NAME analytics property.
 */
class OnDemandVideoPlayerPresenterTV(private val videoId: String?, private val showTitle: String) :
        BasePlayerPresenter<OnDemandVideoPlayerPresenterTV.PresenterEvent, OnDemandVideoPlayerPresenterTV>() {

    companion object {
        const val defaultValue = 0
    }

    /**
     * Replaced by the loaded video's type when it has one, and sent as VIDEO_PRESENTATION_TYPE
     * with abandon events.
     */
    private var pageType = "Episode"

    /**
     * Stays null unless a load finds complete analytics data and an attached activity; every
     * tracking call goes through a safe call, so events are silently dropped while it is null.
     */
    var segmentHelper: SegmentHelper? = null

    /**
     * Set only after the playback JSON parses successfully.
     */
    var video: Video? = null

    private var duration: Long? = null

    /**
     * When true, the stream type is PROMO and reportPlayProgress updates the video state but never
     * saves a resume position.
     */
    var isExtraOrTrailer = false

    var isAdPlaying = false
    var lastUpdated: Date? = null

    /**
     * Its stream type is reset to VOD at the start of each load and may be switched to PROMO once
     * the video type is known.
     */
    val playbackHelper = SegmentPlaybackHelper()

    /**
     * For example, id "123" gives "/api/v1/androidtv/play/video/123", the same key
     * reportPlayProgress saves positions under.
     */
    override fun getVideoId(): String? {
        return videoId?.let { "/api/v1/androidtv/play/video/$videoId" }
    }

    /**
     * Called from onViewAttached, so every attach starts a fresh load.
     */
    fun loadVideoPage() {
        if (!videoId.isNullOrEmpty()) {

                playbackHelper.setVideoStreamType(SegmentPlaybackHelper.VideoStreamType.VOD)

                // The zip emits only when all three requests finish; next and previous episode
                // errors become empty lists, so only the main video request can fail the whole
                // load.
                subscribeSingle(
                    Single.zip(
                        TvnzPlay.GRAPHQL_API().video(videoId),
                        TvnzPlay.GRAPHQL_API().nextEpisodes(videoId).onErrorReturn { emptyList() },
                        TvnzPlay.GRAPHQL_API().previousEpisodes(videoId).onErrorReturn { emptyList() },
                        Function3<VideoData,
                                List<VideoData>,
                                List<VideoData>,
                                Triple<VideoData, List<VideoData>, List<VideoData>>>
                        { videoData, nextVideos, previousVideos ->
                            Triple(videoData, nextVideos, previousVideos)
                        }),
                    {
                        // Live videos hand off to the live player with their id, and none of the
                        // on-demand setup below runs.
                        if (it.first.isUsingLivePlayback()) {
                            viewStateSubject.onNext(PresenterEvent.NavigateToLive(it.first.id))
                        } else {
                            pageType = it.first.type ?: pageType
                            isExtraOrTrailer = it.first.isExtra() || it.first.isTrailer()
                            // Overrides the VOD type set at the start of the load.
                            if (isExtraOrTrailer) {
                                playbackHelper.setVideoStreamType(
                                    SegmentPlaybackHelper.VideoStreamType.PROMO)
                            }

                            it.first.analytics?.videoId

                            // A missing payload shows a generic message but emits no Error event,
                            // unlike a parse failure further down.
                            if (it.first.playback?.payload == null) {
                                FirebaseCrashlytics.getInstance()
                                    .recordException(MissingVideoSourceException("Couldn't get or parse a video with id: $videoId"))
                                view?.showMessage(null)
                            } else {
                                it.first.playback?.payload?.let { json ->
                                    if (segmentHelper == null) {
                                        it.first.analytics?.let { analytics ->
                                            val activity = view?.activity
                                            // These locals shadow the presenter's pageType and
                                            // videoId, so inside this block videoId is the
                                            // analytics video id.
                                            val pageType = analytics.pageType
                                            val location = analytics.screenName
                                            val showId = analytics.showId
                                            val videoId = analytics.videoId
                                            // If any of these is null, no helper is built and
                                            // loading carries on without tracking.
                                            if (activity != null &&
                                                pageType != null &&
                                                location != null &&
                                                showId != null &&
                                                videoId != null
                                            ) {
                                                // The V2 map adds show name, a video name that falls
                                                // back from the analytics name to primaryLabel to an
                                                // empty string, and season and episode that default
                                                // to "1".
                                                segmentHelper = SegmentHelper(
                                                    activity,
                                                    pageType,
                                                    basePropertyParams = mapOf(
                                                        AnalyticsProperty.SOURCE_LOCATION to location,
                                                        AnalyticsProperty.SHOW_ID to showId,
                                                        AnalyticsProperty.VIDEO_ID to videoId
                                                    ),
                                                    basePropertyParamsV2 = hashMapOf(
                                                        AnalyticsProperty.SOURCE_LOCATION to location,
                                                        AnalyticsProperty.SHOW_ID to showId,
                                                        AnalyticsProperty.VIDEO_ID to videoId,
                                                        AnalyticsProperty.SHOW_NAME to showTitle,
                                                        AnalyticsProperty.VIDEO_NAME to (analytics.videoName ?: (it.first.primaryLabel
                                                            ?: "")),
                                                        AnalyticsProperty.VIDEO_SEASON to (it.first.season
                                                            ?: "1"),
                                                        AnalyticsProperty.VIDEO_EPISODE to (it.first.episode
                                                            ?: "1")
                                                    ).apply {
                                                        // The stream id is only added when present; this
                                                        // inner it is the stream id, not the zip result.
                                                        analytics.streamId?.let {
                                                            this[AnalyticsProperty.STREAM_ID] = it
                                                        }
                                                    }
                                                )
                                                segmentHelper?.attach(playbackHelper)
                                            }
                                        }
                                    }
                                    // Metadata goes out before the video is parsed, so the view
                                    // gets it even if parsing then fails; moreLink is always null
                                    // here.
                                    viewStateSubject.onNext(
                                        PresenterEvent.VideoMetadataLoaded(
                                            it.first,
                                            it.second,
                                            it.third,
                                            null,
                                            it.first.playback?.advertising?.onPauseAd,
                                            it.first.playback?.youbora
                                        )
                                    )
                                    // For example, a percentWatched() of 40 gives true and 95
                                    // gives false, so completion is only tracked for videos not
                                    // already mostly watched.
                                    getVideoState().shouldTrackComplete =
                                        it.first.percentWatched() < 90

                                    val videoAd = it.first.playback?.advertising?.videoAd
                                    val firebase = FirebaseCrashlytics.getInstance()
                                    val ssaiParams = videoAd?.ssaiParams
                                    val advertising = videoAd?.getAdvertisingForSSAI()
                                    // An ad is only used when both the SSAI parameters and the
                                    // SSAI advertising config are present.
                                    val hasAd = ssaiParams != null && advertising != null
                                    Logger.d("Load video $videoId, hasAd=$hasAd, ssaiParams=$ssaiParams")
                                    firebase.log("Start loading video $${videoId}, hasAd=${hasAd}, ssaiParams=${ssaiParams}")
                                    // The try covers JSON parsing, building the video and
                                    // onVideoLoaded, so an exception in any of them ends in an
                                    // Error event and a message.
                                    try {
                                        val video =
                                            VideoParser.buildVideoFromJSON(JSONObject(json), EventEmitterImpl())
                                        this.video = video
                                        duration = video.duration.toLong()
                                        getVideoState().duration = try {
                                            duration!!.toInt()
                                        } catch (exception: Exception) {
                                            0
                                        }

                                        // Called inside the try, so failures while rewriting the
                                        // VMAP urls are reported the same way as parse errors.
                                        onVideoLoaded(video, hasAd, advertising)
                                    } catch (e: Exception) {
                                        val error = "Error in loading video $videoId, error=$e"
                                        Logger.e(error)
                                        firebase.log("E/PlayerPresenter: $error")
                                        view?.showMessage(null)
                                        viewStateSubject.onNext((PresenterEvent.Error(error)))
                                    }
                                }
                            }
                        }
                    },
                    // The loading state is ignored here
                    loadingIndication = { }
                )
        }
    }

    /**
     * Only non-ad progress with a position of at least 1000 and a duration of at least 100000
     * counts; for example, position 500 or duration 90000 is ignored entirely.
     */
    fun reportPlayProgress(position: Int, duration: Int, isAd: Boolean, isFinished: Boolean) {
        if (!isAd && position >= 1000 && duration >= 100000) {
            getVideoState().duration = duration
            getVideoState().currentPosition = position

            if (isExtraOrTrailer) {
                return
            }
            videoId?.let { videoId ->
                val sourceId = "/api/v1/androidtv/play/video/$videoId"
                Logger.d("reportPlayProgress=$position")
                PreferencesHelper.savedWatchedPosition(sourceId, position)
            }
        }
    }

    fun trackVideoAbandon() {
        getVideoState().let {
            // The lock on the shared video state makes the check and the set of trackedComplete
            // one step, so abandon is sent at most once and only after start was tracked.
            synchronized(it) {
                if (!it.trackedComplete && it.trackedStart) {
                    it.trackedComplete = true
                    // The event is sent twice: once with no extra properties and once through V2
                    // with the presentation type.
                    segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_ABANDON)
                    segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_ABANDON, mapOf(
                            AnalyticsProperty.VIDEO_PRESENTATION_TYPE to pageType), true)
                }
            }
        }
    }

    /**
     * aop is only attached when the DoubleAdOnPauseAtv toggle is on; otherwise an empty property
     * map is sent, and the event always goes through V2 only.
     */
    fun trackPauseAdvert(aop: Int) {
        val properties: MutableMap<AnalyticsProperty, String> = mutableMapOf()
        if (FeatureToggles.DoubleAdOnPauseAtv.isEnabled()) {
            properties[AnalyticsProperty.AOP] = aop.toString()
        }
        segmentHelper?.trackVideoEvent(
                AnalyticsEvent.PAUSE_ADVERT,
                properties,
                true
        )
    }

    /**
     * Sends the event through both the original and the V2 path with no extra properties.
     */
    fun trackVideoEvent(event: AnalyticsEvent) {
        segmentHelper?.trackVideoEvent(event)
        segmentHelper?.trackVideoEvent(event, useV2 = true)
    }

    @SuppressLint("CheckResult")
    fun onVideoLoaded(
            video: Video, hasAd: Boolean, advertising: Advertising?
    ) {
        val firebase = FirebaseCrashlytics.getInstance()
        // Without an ad the sources are left as they are and the video is passed on unchanged.
        if (hasAd) {
            // Append the SSAI ad parameters to every source's VMAP url
            for (collection in video.sourceCollections.values) {
                for (source in collection.sources) {
                    val vmap = source.getStringProperty("vmap")
                    // The parameters depend only on advertising, so every source gets the same
                    // suffix.
                    val vmapParam = AdUrlBuilder.getVmapParams(advertising, null, null)
                    val props = source.properties
                    // The suffix is appended to the existing vmap value and written back under the
                    // same key.
                    props["vmap"] = vmap + vmapParam

                    Logger.d("source=$source, properties=${source.properties}")
                }
            }
        }
        firebase.log("Video loaded, brightCoveId=${video.id}")
        // On a successful load this is the last event, following VideoMetadataLoaded.
        viewStateSubject.onNext((PresenterEvent.VideoLoaded(video, hasAd)))
    }

    override fun onViewAttached() {
        super.onViewAttached()
        loadVideoPage()
    }

    /**
     * Events the view receives from this presenter; which ones arrive depends on the outcome of
     * loadVideoPage.
     */
    sealed class PresenterEvent {
        data class Error(val error: String) : PresenterEvent()
        data class VideoLoaded(val video: Video, val hasAd: Boolean) : PresenterEvent()
        data class NavigateToLive(val videoId: String) : PresenterEvent()
        /**
         * Carries the loaded video, its neighbouring episodes and the on-pause ad and Youbora
         * settings from the playback data.
         */
        data class VideoMetadataLoaded(val videoData: VideoData,
                                       val nextVideos: List<VideoData>,
                                       val previousVideos: List<VideoData>,
                                       val moreLink: ContentLink?,
                                       val advertising: OnPauseAdData?,
                                       val youbora: Youbora?) : PresenterEvent()

        data class CuePointsLoaded(val codeCuePoints: List<CuePoint>,
                                   val adCuePoints: List<Int>): PresenterEvent()
    }
}

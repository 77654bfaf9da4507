/*
 * Loads one on-demand video by id and turns the outcome into PlayerEvent values pushed to the
 * attached view through events. On attach, loadVideoPage fetches the video record alongside
 * GraphQL lookups for the next and previous episodes and waits for all three. It then either
 * redirects to live playback or builds a Brightcove Video from the playback payload, sets up
 * Segment analytics, and emits metadata before the loaded video. notifyVideoLoaded appends ad
 * parameters to every source's vmap property when server-side ads are present. reportPlayProgress
 * copies position into videoState and, unless the video is a promo, saves it through
 * PreferencesHelper.
 */
package nz.co.obretor.ondemand.player

import a0.a0_2
import android.annotation.SuppressLint
import com.brightcove.player.edge.VideoParser
import com.brightcove.player.edge.c_2
import com.brightcove.player.event.EventEmitterImpl
import com.brightcove.player.model.CuePoint
import com.brightcove.player.model.MetadataObject
import com.brightcove.player.model.SourceCollection
import com.brightcove.player.model.Video
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger
import j4.BasePresenter
import j5.LivestreamParams
import java.lang.ref.WeakReference
import java.util.Date
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.play.model.Advertising
import nz.co.obretor.ondemand.play.model.ContentLink
import nz.co.obretor.ondemand.play.model.graphql.OnPauseAdData
import nz.co.obretor.ondemand.play.model.graphql.VideoAdData
import nz.co.obretor.ondemand.play.model.graphql.VideoData
import nz.co.obretor.ondemand.play.model.graphql.Youbora
import nz.co.obretor.ondemand.play.service.PreferencesHelper
import nz.co.obretor.ondemand.ui.util.SegmentHelper
import nz.co.obretor.ondemand.ui.video.helpers.SegmentPlaybackHelper
import org.json.JSONObject
import z2.ApiClientProvider

/**
 * A null or empty videoId makes loadVideoPage return without any request or event.
 */
class PlayerPresenter(val videoId: String?) : BasePresenter<PlayerPresenter.PlayerEvent, PlayerPresenter>() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Assigned only after the payload parses without throwing, so it stays as before on any
     * failure.
     */
    var video: Video? = null
    var duration: Long? = null
    /**
     * Replaced only when the host activity and all four analytics values are non-null; otherwise
     * it keeps its earlier value.
     */
    var segmentHelper: SegmentHelper? = null
    /**
     * True for extras and trailers; reportPlayProgress reads it to skip saving progress.
     */
    var isPromo = false
    var loadedAt: Date? = null
    /**
     * Also handed to segmentHelper through a WeakReference, so its stream type is what the
     * analytics side sees.
     */
    val segmentPlaybackHelper: SegmentPlaybackHelper = SegmentPlaybackHelper()

    /**
     * Each attach starts a new load, so reattaching repeats all three requests.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        loadVideoPage()
    }

    fun loadVideoPage() {
        videoId?.let { id ->
            if (id.isEmpty()) {
                return@let
            }

            // Reset to VOD on every load so a PROMO setting from an earlier load does not carry
            // over.
            segmentPlaybackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.VOD)
            val videoSingle = ApiClientProvider.instance().fetchVideo(id)
            // The id is inserted into the query text exactly as given, without quotes.
            // onErrorReturn replaces any error from this lookup or its mapping, so it never fails
            // the zip.
            val nextEpisodesSingle = ApiClientProvider.instance().sendGraphQlRequest(
                String.format(
                    "{\n    nextEpisode(id: %s) {\n        id\n        type\n        badge\n        image\n        primaryLabel\n        secondaryLabel\n        season\n        episode\n        captions\n        synopsis\n        rating {\n            classification\n            advisoryWarnings\n        }\n        analytics {\n            showId\n            videoId\n            screenName\n            pageType\n        }\n        schedule {\n            windows  {\n                from\n                to\n                state\n            }\n        }\n        duration {\n            total\n            watched\n        }\n        playback {\n            bcPayload\n            live {\n                url\n                state\n                dvrEnabled\n            }\n            advertising {\n                video {\n                    ssaiParams\n                    csaiAdServerUrl\n                }\n                onPause {\n                    slotName\n                    custParams\n                }\n            }\n        }\n    }\n}",
                    id
                )
            )
                .map(c_2.k)
                .onErrorReturn(c_2.r)
            val previousEpisodesSingle = ApiClientProvider.instance().sendGraphQlRequest(
                String.format(
                    "{\n    previousEpisode(id: %s) {\n        id\n        type\n        badge\n        image\n        primaryLabel\n        secondaryLabel\n        season\n        episode\n        captions\n        synopsis\n        rating {\n            classification\n            advisoryWarnings\n        }\n    }\n}",
                    id
                )
            )
                .map(c_2.l)
                .onErrorReturn(c_2.s)
            // Emits once, after all three sources succeed; an error from the main video fetch goes
            // to doOnError instead.
            a0_2.zip(
                videoSingle,
                nextEpisodesSingle,
                previousEpisodesSingle
            ) { videoData, nextEpisodes, previousEpisodes ->
                Triple(videoData, nextEpisodes, previousEpisodes)
            }.safeSubscribe({ triple ->
                val videoData: VideoData = triple.first as VideoData
                // Unchecked casts: the element types are not checked here.
                val nextVideos: List<VideoData> = triple.second as List<VideoData>
                val previousVideos: List<VideoData> = triple.third as List<VideoData>

                // Live videos only trigger navigation; no Video is built and no metadata event is
                // sent.
                if (videoData.isUsingLivePlayback) {
                    events.onNext(
                        PlayerEvent.NavigateToLive(
                            videoData.id
                        )
                    )
                } else {
                    isPromo = videoData.isExtra || videoData.isTrailer
                    if (isPromo) {
                        segmentPlaybackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.PROMO)
                    }

                    // With no payload the failure is recorded in Crashlytics and loading is
                    // hidden, but no Error event is emitted.
                    if (videoData.playback?.payload == null) {
                        FirebaseCrashlytics.getInstance()
                            .recordException(MissingVideoSourceException("Couldn't get or parse a video with id: $videoId"))
                        view?.hideLoading()
                        return@safeSubscribe
                    }

                    val source: String = videoData.playback?.payload ?: return@safeSubscribe
                    videoData.analytics?.let {
                        it.let { analyticsData ->
                            val segmentContext = view?.getHostActivity()
                            val pageType = analyticsData.pageType
                            val screenName = analyticsData.screenName
                            val showId = analyticsData.showId
                            val videoId = analyticsData.videoId

                            // Any missing value skips Segment setup without an error.
                            if (segmentContext != null && pageType != null && screenName != null && showId != null && videoId != null) {
                                val segmentCustomProperties = mapOf(
                                    "sourceLocation" to screenName,
                                    "showID" to showId,
                                    "videoID" to videoId
                                )

                                segmentHelper = SegmentHelper(
                                    context = segmentContext,
                                    pageType = pageType,
                                    customProperties = segmentCustomProperties
                                ).apply {
                                    // A weak reference, so the SegmentHelper does not keep
                                    // segmentPlaybackHelper alive on its own.
                                    playbackHelper = WeakReference(segmentPlaybackHelper)
                                }
                            }
                        }
                    }
                    val youboraData = videoData.playback?.youbora
                    // Metadata reaches the view before VideoLoaded, which is sent only after the
                    // payload parses. moreLink is always null here.
                    events.onNext(
                        PlayerEvent.VideoMetadataLoaded(
                            videoData = videoData,
                            nextVideos = nextVideos,
                            previousVideos = previousVideos,
                            moreLink = null,
                            advertising = videoData.playback?.advertising?.onPauseAd,
                            youbora = youboraData
                        )
                    )

                    // Playback starts only for videos under 90% watched: 45.0 gives true, 95.0
                    // gives false.
                    videoState.isPlaying = videoData.percentWatched() < 90.0

                    val videoAd: VideoAdData? = videoData.playback?.advertising?.videoAd
                    val firebaseCrashlytics =
                        FirebaseCrashlytics.getInstance()
                    val ssaiParams: String? = videoAd?.ssaiParams
                    val advertisingForSSAI: Advertising? = videoAd?.advertisingForSSAI
                    // Ads count as present only when both the SSAI params and the SSAI advertising
                    // object exist; either one alone gives false.
                    val hasAd = ssaiParams != null && advertisingForSSAI != null
                    Logger.d("Load video $videoId, hasAd=$hasAd, ssaiParams=$ssaiParams")
                    firebaseCrashlytics.log("Start loading video \$$videoId, hasAd=$hasAd, ssaiParams=$ssaiParams")
                    // A JSON or Brightcove parse failure is logged, hides loading and is reported
                    // as an Error event instead of crashing the subscriber.
                    try {
                        val eventEmitter = EventEmitterImpl()
                        val video: Video = VideoParser.buildVideoFromJSON(JSONObject(source), eventEmitter)
                        this.video = video
                        this.duration = video.duration.toLong()
                        this.videoState.quality = this.duration?.toInt() ?: 0
                        // Runs only after video and duration have been stored.
                        notifyVideoLoaded(video, hasAd, advertisingForSSAI)
                    } catch (e: Exception) {
                        val error = "Error in loading video $videoId, error=" + e.toString()
                        Logger.e(error)
                        firebaseCrashlytics.log("E/PlayerPresenter: $error")
                        view?.hideLoading()
                        events.onNext(
                            PlayerEvent.Error(
                                error
                            )
                        )
                    }
                }
            }, doOnError = { e ->
                val error = "Error in loading video $videoId, error=" + e.toString()
                Logger.e(error)
                view?.hideLoading()
                events.onNext(
                    PlayerEvent.Error(
                        error
                    )
                )
            })
        }
    }

    /**
     * Ignores live streams, positions under 1000, and quality under 100000; for example, position
     * 500 or quality 50000 returns at once with videoState unchanged.
     */
    fun reportPlayProgress(position: Int, isLive: Boolean, quality: Int) {
        if (isLive || position < 1000 || quality < 100000) return
        videoState.quality = quality
        videoState.position = position
        // Promos still update videoState above but never save progress.
        if (isPromo) return
        videoId?.let { id ->
            var progressPath: String? = null
            if (videoId != null) {
                // The saved key is this fixed path plus the video id, so repeated reports for one
                // video overwrite a single entry.
                progressPath = "/api/v1/androidtv/play/video/$videoId"
            }
            progressPath?.let { path ->
                Logger.d("reportPlayProgress=$position")
                PreferencesHelper.addProgress(
                    path,
                    position,
                    false
                )
            }
        }
    }

    @SuppressLint("CheckResult")
    fun notifyVideoLoaded(
        video: Video,
        hasAd: Boolean,
        advertising: Advertising?
    ) {
        val firebaseCrashlytics =
            FirebaseCrashlytics.getInstance()
        // Without ads the sources are left untouched and only the log and event happen.
        if (hasAd) {
            for (collection: SourceCollection in video.getSourceCollections().values) {
                for (source: MetadataObject in collection.getSources()) {
                    val stringProperty = source.getStringProperty("vmap")
                    // Built only from advertising, so every source gets the same parameter string.
                    val vmapParams = LivestreamParams.buildVmapParams(advertising, null, null)
                    // The parameters are appended to the existing vmap text rather than replacing
                    // it, so each call adds them again.
                    source.getProperties().put("vmap", "$stringProperty$vmapParams")
                    Logger.d("source=" + source + ", properties=" + source.getProperties())
                }
            }
        }
        firebaseCrashlytics.log("Video loaded, brightCoveId=" + video.id)
        // Always emitted, with or without ads, after any vmap changes.
        events.onNext(
            PlayerEvent.VideoLoaded(
                video,
                hasAd
            )
        )
    }

    /**
     * Every event this presenter sends to the view is one of these subclasses.
     */
    sealed class PlayerEvent {
        data class VideoLoaded(
            val video: Video,
            val hasAd: Boolean
        ) : PlayerEvent()
        data class VideoMetadataLoaded(
            val videoData: VideoData,
            val nextVideos: List<VideoData>,
            val previousVideos: List<VideoData>,
            val moreLink: ContentLink?,
            val advertising: OnPauseAdData?,
            val youbora: Youbora?
        ) : PlayerEvent()
        data class NavigateToLive(val videoId: String) : PlayerEvent()
        data class CuePointsLoaded(
            val codeCuePoints: List<CuePoint>,
            val adCuePoints: List<Int>
        ) : PlayerEvent()
        /**
         * Carries the same message that was written to Logger.
         */
        data class Error(
            val error: String
        ) : PlayerEvent()
    }
}

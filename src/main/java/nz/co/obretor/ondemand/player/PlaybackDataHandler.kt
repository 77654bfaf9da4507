/*
 * Applies freshly loaded playback data to the TV presenter and announces it to the view. It sorts
 * the stream into live, replay with a possible resume point, or DVR. It then takes the DASH URL,
 * appends ad query parameters for dynamic-ad streams and stores the DRM data. Unless both the
 * availability text and the URL are blank, it sets up analytics, may arm a pre-roll ad and emits
 * LiveVideoLoaded.
 */
package nz.co.obretor.ondemand.player

import com.welveza.core4.extensions.isNotNullOrBlank

import java.net.URLEncoder

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.extensions.toSeconds
import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback
import nz.co.obretor.ondemand.common.service.ContentIoServiceBroker
import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache

internal class PlaybackDataHandler(private val presenter: BaseUniversalVideoPlayerPresenterTV<*, *>) :
    Function1<VideoPlayback, Unit> {

    override fun invoke(playbackData: VideoPlayback) {
        presenter.apply {
            // Starts as true; only the replay branch clears it, and the pre-roll check below needs
            // it false.
            isDvrActive = true
            videoPlayback = playbackData
            var startTime = 0
            isReplay = when {
                !isVodStream() -> {
                    helper.setVideoStreamType(SegmentPlaybackHelper.VideoStreamType.LIVE)
                    false
                }
                mediaItem?.isReplay() == true -> {
                    isDvrActive = false
                    helper.setVideoStreamType(SegmentPlaybackHelper.VideoStreamType.LIVE2VOD)

                    // The resume point is the cached watched duration for videoId (or id when that
                    // is null), in seconds times 1000; it is 0 when nothing is cached.
                    val id = mediaItem?.videoId ?: mediaItem?.id
                    startTime = id?.let {
                        (ContentIoServiceBroker.instance.getCachedWatchedDuration(it)?.toSeconds()
                            ?: 0) * 1000
                    } ?: 0

                    // Example: a 3600 s video is 3,600,000 ms, and 5% of it is 180,000, below the
                    // 300,000 cap. A saved 3,500,000 ms leaves only 100,000, so it is discarded. A
                    // zero duration never resumes.
                    val duration = (mediaItem?.media?.duration?.toSeconds() ?: 0) * 1000

                    // Only resume when more than 5% (at most five minutes) of the video is left
                    if (duration > 0 && duration - startTime > (Math.min((duration / 100) * 5, 300000))) {
                        resumePosition = startTime
                    } else {
                        startTime = 0
                    }

                    true
                }
                else -> {
                    helper.setVideoStreamType(SegmentPlaybackHelper.VideoStreamType.DVR)
                    false
                }
            }

            // Only the DASH entry is read; if it is missing, streamUrl is null and no ad
            // parameters are added.
            val playback = playbackData.streaming?.get("dash")
            isPlaybackStarted = false
            streamUrl = playback?.url
            if (streamUrl.isNotNullOrBlank() && playbackData.isDaiStream()) {
                var customParams = ""
                val baseUrl = streamUrl ?: ""
                val consumerId = OnDemandApp.shared.userContext.profile.consumerId()
                layout?.videoPlayer?.dynamicAdIngestConfig?.let {
                    val apiBaseUrl = "https://api.video-service.example"
                    val calcPageUrl = apiBaseUrl + (this.page?.url ?: "/")
                    // Hyphens and underscores, which URLEncoder leaves as they are, are also
                    // percent-escaped.
                    val pageUrl = URLEncoder.encode(calcPageUrl, "utf-8")
                            .replace("-", "%2D")
                            .replace("_", "%5F")
                            .replace(" ", "%20")
                    // Uses '&' when the URL already has a query, otherwise starts one with '?'.
                    customParams =
                            (if (baseUrl.contains("?")) "&" else "?") +
                                    "ads.ppid=$consumerId" +
                                    "&ads.custParams=${it.encodedCustParams}" +
                                    "&ads.pageUrl=$pageUrl"
                }
                // Playback is marked started and ad signalling added only when the dynamic-ad
                // config supplied parameters.
                if (!customParams.isBlank()) {
                    isPlaybackStarted = true
                    customParams += "&aws.adSignalingEnabled=true"
                }
                if (BuildConfig.DEBUG) {
                    val logTag = determineLogTag()
                    val message = "LSAIdebug livestream url: $streamUrl$customParams"
                    loggerCache.onNext("\ni::$logTag - $message")
                    determineLogTag()
                }
                streamUrl += customParams
            }
            if (playbackData.encryption?.drmEnabled == true) {
                drmAuthToken = playbackData.encryption?.drmToken
                // Only the Widevine licence server is read; with DRM off the licence URL is
                // cleared but drmAuthToken is left as it was.
                drmLicenceUrl = playbackData.encryption?.licenseServers?.get("widevine")
            } else {
                drmLicenceUrl = null
            }
            val startTimeFormatted = mediaItem?.let { getAvailabilityText(it) }
            // Returns before analytics and the event only when both the availability text and the
            // DASH URL are blank.
            if ((startTimeFormatted.isNullOrBlank() && playback?.url.isNullOrBlank())) {
                showMessage("received an empty stream URL for ${mediaItem?.id}")
                return
            }

            val bundles = analyticsBundles ?: emptyList()
            val bundlesV2 = analyticsV2Bundles ?: emptyList()
            segmentHelper?.initWithAnalyticsBundles(bundles, bundlesV2)
            // Passes the duration in minutes; a pre-roll is armed only for non-DVR playback that
            // has not played one yet.
            if (isWithinBounds((mediaItem?.media?.duration ?: mediaItem?.duration)?.toSeconds()?.div(60) ?: 0, startTime) && !isDvrActive && !hasPlayedPreRoll) {
                layout?.videoPlayer?.videoAdConfig?.let {
                    it.adServerUrl?.let { vastUrl ->
                        isLive = !vastUrl.isBlank()
                        preRollAdUrl = vastUrl
                    }
                }
            }
            // Sends the DASH URL as received, or an empty string, plus the start time that
            // survived the resume check.
            viewStateSubject.onNext(
                BaseUniversalVideoPlayerPresenterTV.PlayerEvent.LiveVideoLoaded(
                    streamUrl = playback?.url.orEmpty(),
                    drmLicenceUrl = drmLicenceUrl,
                    drmAuthToken = drmAuthToken,
                    startTimeFormatted = startTimeFormatted,
                    advertising = layout?.videoPlayer?.videoPauseAdvert?.advertising,
                    allowDoubleAOP = layout?.videoPlayer?.videoPauseAdvert?.allowMultipleAop == true,
                    replayResumePosition = startTime
                )
            )

            // VOD streams stop streaming once the event is sent.
            if (isVodStream()) {
                stopStreaming()
            }
        }
    }

}

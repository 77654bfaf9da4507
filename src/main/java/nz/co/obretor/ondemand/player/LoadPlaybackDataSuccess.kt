package nz.co.obretor.ondemand.player

import com.welveza.core4.extensions.CharSequenceUtil
import features.Features
import java.net.URLEncoder
import logging.LogStream
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback
import nz.co.obretor.ondemand.common.service.ContentIoServiceBroker
import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper.VideoStreamType
import nz.co.obretor.ondemand.player.LiveSportVideoPlayerPresenterTV.ViewState
import parsing.NumberParsing

internal class LoadPlaybackDataSuccess(
    private val presenter: LiveSportVideoPlayerPresenterTV
) : (VideoPlayback) -> Unit
{
    override fun invoke(videoPlayback: VideoPlayback)
    {
        // Video playback has loaded, mark that we are now waiting on stream starting.
        presenter.awaitingStreamStart = true

        presenter.videoPlayback = videoPlayback

        // If isVOD, indicate that this is either a Replay or a Sports DVR stream
        var resumePositionMs = 0
        val streamType = if (presenter.isVodPlayback())
        {
            presenter.sportsVideo?.videoType?.let { videoType ->
                // For a Replay, clear the awaiting flag and calculate the resume position
                if (videoType.equals("replay", ignoreCase = true))
                {
                    presenter.awaitingStreamStart = false

                    // Stored position of the replay, in seconds
                    val currentTimeSeconds = (presenter.sportsVideo?.videoId ?: presenter.sportsVideo?.id)?.let { videoId ->
                        ContentIoServiceBroker.playbackPositions.positionOf(videoId)
                            ?.let { NumberParsing.parseInt(it) }
                    } ?: 0

                    // Example: a stored position of "1800" gives 1,800,000 ms. A missing or
                    // unparseable position gives 0.
                    val resumeTimeMs = currentTimeSeconds * 1000

                    val p_programmeStartTimeSeconds = presenter.sportsVideo?.media?.duration
                    val programmeStartTimeSeconds = p_programmeStartTimeSeconds?.let { NumberParsing.parseInt(it) } ?: 0
                    val programmeStartTimeMs = programmeStartTimeSeconds * 1000
                    val difference = programmeStartTimeMs - resumeTimeMs
                    // This is 5% of the duration, capped at five minutes. Example: 3600 s gives
                    // 180,000 ms, and 7200 s gives 360,000 ms, which is capped to 300,000 ms.
                    val maxResumePoint = minOf((programmeStartTimeMs / 100) * 5, 300000)
                    // Only resume when the stored position is far enough from the end
                    resumePositionMs = if (programmeStartTimeMs > 0 && difference > maxResumePoint)
                    {
                        resumeTimeMs.also { presenter.resumePositionMs = it }
                    }
                    else
                    {
                        0
                    }

                    VideoStreamType.LIVE2VOD
                }
                else
                {
                    // Otherwise indicate it is a DVR
                    VideoStreamType.DVR
                }
            } ?: VideoStreamType.DVR
        }
        else
        {
            // Otherwise this is a live stream
            VideoStreamType.LIVE
        }
        presenter.playbackHelper.setStreamType(streamType)

        // Pull out metadata
        val streamLocation = videoPlayback.streaming?.get("dash")

        // Reset for each load; it is only set to true once ad params have been appended below.
        presenter.supportChecked = false

        // LSAI DAI hook
        var url: String? = streamLocation?.url
        if (CharSequenceUtil.isNotNullOrBlank(url) && videoPlayback.isDaiStream)
        {
            var pdt = ""

            val liveStreamUrl: String = url ?: ""

            // 1. systemParams
            // The consumerId is pulled back from the app helper.
            val consumerId = OnDemandApp.instance.appComponent().appHelper().consumerId()

            // 2. customParams
            // Can be found for on-demand and livestreams under video.dynamicAdIngestConfig.encodedCustParams
            val adIngestConfig = presenter.sportVideoLayout?.videoPlayer?.dynamicAdIngestConfig

            if (adIngestConfig != null)
            {
                // 3. contentUrl
                // Built from page.url
                val pageUrl = presenter.page?.url ?: "/"
                // URLEncoder leaves '-' and '_' unescaped, so they are percent-encoded by hand.
                val contentUrl = URLEncoder.encode("https://api.example$pageUrl", "utf-8")
                                    .replace("-", "%2D")
                                    .replace("_", "%5F")
                                    .replace(" ", "%20")

                // Prepare base params
                pdt = (if (liveStreamUrl.contains("?")) "&" else "?") +
                    "ads.ppid=$consumerId&ads.custParams=${adIngestConfig.encodedCustParams}&ads.pageUrl=$contentUrl"
            }

            // Enable ad signalling when ad params have been added
            if (!pdt.isBlank())
            {
                presenter.supportChecked = true
                pdt += "&aws.adSignalingEnabled=true"
            }

            val message = "LSAIdebug livestream url: $url$pdt"
            LogStream.messages.onNext("\nd::${LogStream.tagOf(presenter)} - $message")
            LogStream.tagOf(presenter)

            // If no ad config is present, pdt stays empty and the URL is unchanged.
            url = "$url$pdt"
        }
        presenter.streamHref = url

        // Without DRM only the licence URL is cleared. The emitted state reads both presenter
        // fields.
        if (videoPlayback.encryption?.drmEnabled == true)
        {
            presenter.drmAuthToken = videoPlayback.encryption?.drmToken
            presenter.drmLicenceUrl = videoPlayback.encryption?.licenseServers?.get("widevine")
        }
        else
        {
            presenter.drmLicenceUrl = null
        }

        // Formatted start time of the upcoming stream
        val promoStartTimeFormatted = presenter.sportsVideo?.let { presenter.scheduleUpcomingStart(it) }
        // This errors only when both values are blank, and it returns before any view state is
        // emitted.
        if (promoStartTimeFormatted.isNullOrBlank() && streamLocation?.url.isNullOrBlank())
        {
            // Nothing to play, report the empty stream URL.
            presenter.reportLoadError("received an empty stream URL for ${presenter.sportsVideo?.id}")
            return
        }

        // Fetch any analytics data so we can apply it before we attempt to show pre-roll
        presenter.analyticsBundles?.let { bundles ->
            presenter.segmentHelper?.apply {
                // Process Segment-specific analytics data, if we haven't fetched it previously
                val segmentBundles: List<SegmentAnalyticsBundle> = bundles.mapNotNull { it as? SegmentAnalyticsBundle }
                // Segment data is applied once, unless the helper's bundles were cleared. The
                // pending screen is tracked if one is set, otherwise the default screen is
                // tracked.
                if ((!analyticsLoaded || analyticsBundles == null) && segmentBundles.isNotEmpty())
                {
                    analyticsBundles = segmentBundles
                    analyticsLoaded = true
                    val screen = pendingScreen
                    if (screen == null)
                    {
                        trackDefaultScreen()
                    }
                    else
                    {
                        trackScreen(screen, emptyMap())
                    }
                }
            }
        }

        // Fetch durations and thresholds
        val programmeStartTimeSeconds = presenter.sportsVideo?.media?.duration
            ?: presenter.sportsVideo?.duration
        // Integer division truncates. Example: "5400" gives 90 minutes, while "5399" gives 89.
        val programmeStartTimeMins = (programmeStartTimeSeconds?.let { NumberParsing.parseInt(it) }
            ?: 0) / 60
        val thresholdFlag = Features.Flags.preRollThreshold
        if (thresholdFlag.isEnabled())
        {
            // A missing or non-numeric parameter falls back to 90 minutes.
            val thresholdMins = Features.Flag.stringParam(thresholdFlag, "thresholdMins", "90").toIntOrNull() ?: 90

            // Set up a pre-roll ad if the programme is over the threshold or playback starts
            // near the beginning, and we are neither awaiting the stream nor have shown the ad
            val isOverThreshold = thresholdMins <= programmeStartTimeMins || resumePositionMs < 1000
            val adNotShown = !presenter.awaitingStreamStart && !presenter.preRollAdShown
            if (isOverThreshold && adNotShown)
            {
                val adServerUrl = presenter.sportVideoLayout?.videoPlayer?.videoAdConfig?.adServerUrl

                if (adServerUrl != null)
                {
                    // isLive is true only for a non-blank ad server URL, while the URL is stored
                    // even when blank.
                    presenter.isLive = !adServerUrl.isBlank()

                    presenter.preRollAdUrl = adServerUrl
                }
            }
        }

        // Fire new view state so main view will proceed to play stream
        // in video player view
        presenter.stateSubject.onNext(
            ViewState.LiveVideoLoaded(
                streamUrl = streamLocation?.url.orEmpty(),
                drmLicenceUrl = presenter.drmLicenceUrl,
                drmAuthToken = presenter.drmAuthToken,
                startTimeFormatted = promoStartTimeFormatted,
                advertising = presenter.sportVideoLayout?.videoPlayer?.videoPauseAdvert?.advertising,
                allowDoubleAOP = presenter.sportVideoLayout?.videoPlayer?.videoPauseAdvert?.allowMultipleAop
                                 ?: false,
                replayResumePosition = resumePositionMs
            )
        )

        // If VOD, also kick off the live stream
        if (presenter.isVodPlayback())
        {
            // This runs after LiveVideoLoaded has been emitted.
            presenter.startLiveStream()
        }
    }

}

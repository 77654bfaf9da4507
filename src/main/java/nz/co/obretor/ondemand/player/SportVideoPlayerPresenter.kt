/*
 * Supplies the sports-specific values for the shared TV player presenter. These are the page type,
 * the not-found exception, analytics names read from string resources, display text, and a preload
 * bound check driven by a feature toggle.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.TVNZNotFoundException
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.tv.R
import draranex.SportsVideoFormatter
import app.toggles.FeatureToggles
import app.toggles.FeatureToggles.ToggleDefinition.Companion.lookupProperty

/**
 * Video player presenter for sports videos.
 */
class SportVideoPlayerPresenter(
    video: SportsVideo?,
    videoHref: String?
) : BaseUniversalVideoPlayerPresenterTV<SportsVideo, SportVideoPlayerPresenter>(video, videoHref) {
    override fun getDefaultPageType(): String = "tvnzsportvideo"

    override fun createNotFoundException(message: String): TVNZNotFoundException = SportResourceNotFoundException("SportVideoPlayerPresenter: $message")

    override fun getAnalyticsPageName(): String = OnDemandApp.shared.getString(R.string.drm_streaming_matches_not_supported_description)

    override fun getAnalyticsSection(): String = OnDemandApp.shared.getString(R.string.drm_streaming_matches_not_supported)

    /**
     * Always returns null, so no title comes from the sports video.
     */
    override fun getPlaybackTitle(video: SportsVideo): String? {
        video as SportsVideo
        return null
    }

    /**
     * Returns false whenever the SportPreloadManifest toggle is off. When it is on, the threshold
     * comes from the thresholdMins property, falling back to 90 if the value is not an integer.
     * The result is true if staticDurationMs is at least the threshold or videoDurationMs is under
     * 1000. For example, threshold 90 and staticDurationMs 60 give true only for videoDurationMs
     * below 1000.
     */
    override fun isWithinBounds(staticDurationMs: Int, videoDurationMs: Int): Boolean {
        with(FeatureToggles.SportPreloadManifest) {
            return if (isEnabled()) {
                val bufferThresholdMinutes =
                    lookupProperty("thresholdMins", "90").toIntOrNull() ?: 90
                bufferThresholdMinutes <= staticDurationMs || videoDurationMs < 1000
            } else {
                false
            }
        }
    }


    /**
     * The Brightcove check reads the presenter's mediaItem, not the argument. Only when that
     * item's media is Brightcove is the argument's classification returned; otherwise the result
     * is null.
     */
    override fun getSubtitle(video: SportsVideo): String? {
        video as SportsVideo
        (mediaItem as SportsVideo?)?.media?.takeIf { it.isBrightcove }?.run {
            return video.classification
        }

        return null
    }

    /**
     * Returns the trimmed competition title, or an empty string when the competition or title is
     * null. getWarning likewise turns a null formatter result into an empty string.
     */
    override fun getRating(video: SportsVideo)
            = (video as SportsVideo).competition?.title?.trim() ?: ""

    override fun getWarning(video: SportsVideo)
            = SportsVideoFormatter.buildSubtitle(video as SportsVideo) ?: ""
}

/*
 * Fills in the news-specific details the base TV player presenter asks for: analytics names, page
 * type, the not-found error, belt support, the resume rule and the title, subtitle, rating and
 * warning text for a video.
 */
package nz.co.obretor.ondemand.player

import app.toggles.FeatureToggles
import app.toggles.FeatureToggles.ToggleDefinition.Companion.lookupProperty
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.TVNZNotFoundException
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.tv.R

class NewsVideoPlayerPresenterTV(video: NewsVideo?, videoHref: String?) :
    BaseUniversalVideoPlayerPresenterTV<NewsVideo, NewsVideoPlayerPresenterTV>(video, videoHref) {

    override fun getAnalyticsPageName(): String =
        OnDemandApp.shared.getString(R.string.drm_streaming_news_not_supported_description)

    override fun getAnalyticsSection(): String =
        OnDemandApp.shared.getString(R.string.drm_streaming_news_not_supported)

    override fun getDefaultPageType() = "tvnznewsvideo"

    override fun createNotFoundException(message: String): TVNZNotFoundException = NewsResourceNotFoundException(
        "NewsVideoPlayerPresenter: $message")

    override fun supportsBelt() = FeatureToggles.ClipsPlayerBelt.isEnabled()

    /**
     * Always false while the preload toggle is off. When it is on, the threshold property falls
     * back to 90 if missing or not an integer, and the result is true when resumePosition is at
     * least the threshold or playbackDuration is under 1000. With threshold 90: resume 120 gives
     * true, while resume 30 with duration 5000 gives false.
     */
    override fun isWithinBounds(resumePosition: Int, playbackDuration: Int): Boolean {
        return FeatureToggles.NewsPreloadManifest.let {
            if (it.isEnabled()) {
                val threshold = it.lookupProperty("thresholdMins", "90").toIntOrNull() ?: 90
                threshold <= resumePosition || playbackDuration < 1000
            } else {
                false
            }
        }
    }

    override fun getPlaybackTitle(video: NewsVideo): String? {
        return video.title
    }

    /**
     * News videos show no subtitle and no rating.
     */
    override fun getSubtitle(video: NewsVideo): String? {
        return null
    }

    override fun getRating(video: NewsVideo): String {
        return ""
    }

    override fun getWarning(video: NewsVideo): String {
        // A missing warning becomes an empty string so callers always get a non-null value.
        return video.warning ?: ""
    }
}

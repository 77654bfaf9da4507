/*
 * Turns an IMA ad error into a return to content through the player controller. The integer
 * variant given at construction picks the branch. Variant 0 casts the controller to
 * BaseUniversalVideoPlayerControllerTV and calls resumeAfterAd(true). Any other value casts it to
 * LiveEpisodeVideoPlayerControllerTV and calls handleAdError(true). Both branches log the error
 * message only in debug builds, then refresh the controls holder when one is set.
 */
package ads

import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.player.BaseUniversalVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.BasePlayerController
import nz.co.obretor.ondemand.player.LiveEpisodeVideoPlayerControllerTV

/**
 * Handles pre-roll ad errors; [variant] selects the controller type of [controllerRef].
 */
class AdErrorHandler(
    val view: BrightcoveExoPlayerVideoView,
    val controllerRef: BasePlayerController<*, *>,
    val variant: Int
) : AdErrorEvent.AdErrorListener {

    override fun onAdError(event: AdErrorEvent) {
        when (variant) {
            0 -> {
                // The cast throws ClassCastException if the controller passed in does not match
                // the variant, and in that case nothing resumes.
                val controller = controllerRef as BaseUniversalVideoPlayerControllerTV<*, *>
                if (BuildConfig.DEBUG) {
                    loggerCache.onNext("\ne::${view.determineLogTag()} - PREROLL_DEBUG: ERROR! ${event.error.localizedMessage}")
                }
                controller.resumeAfterAd(true)
                controller.controlsHolder?.refresh()
            }
            else -> {
                val controller = controllerRef as LiveEpisodeVideoPlayerControllerTV
                if (BuildConfig.DEBUG) {
                    loggerCache.onNext("\ne::${view.determineLogTag()} - PREROLL_DEBUG: ERROR! ${event.error.localizedMessage}")
                }
                controller.handleAdError(true)
                controller.controlsHolder?.refresh()
            }
        }
    }
}

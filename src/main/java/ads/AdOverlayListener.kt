package ads

import android.view.View
import android.webkit.WebView
import nz.co.obretor.ondemand.player.BasePlayerController
import nz.co.obretor.ondemand.player.OnDemandVideoPlayerControllerTV
import nz.co.obretor.ondemand.util.TaglessAdHelper

/**
 * A [TaglessAdHelper.AdOnPauseListener] that shows the on-pause ad once its data
 * has been retrieved.
 *
 * @param controller The controller instance to pass around the view layers
 * @param showOverlay A boolean indicating if the overlay should be shown
 * @param adTag The tag passed on when building the ad web view.
 */
class AdOverlayListener(private val controller: OnDemandVideoPlayerControllerTV, private val showOverlay: Boolean, private val adTag: String?) : TaglessAdHelper.AdOnPauseListener {

    /**
     * Handler invoked when ad on-pause data is successfully retrieved from server
     *
     * @param data The retrieved on-pause ad data
     */
    override fun onSuccess(data: TaglessAdHelper.AdOnPauseData) {
        // Returning here leaves pauseAdScheduled as it was; only the paths below clear it.
        if (controller.pauseAdView == null
                || controller.videoView?.isPlaying == true
                || !controller.isTopController()
                || controller.nextEpisodeRequested
                || controller.controlsHolder?.areControlsVisible() == true
                || controller.isAdInProgress) {
            return
        }

        val adContainer = controller.adContainer
        // The fade-in and impression only happen when the container is not already visible, so a
        // repeated success does not track a second impression.
        if (controller.pauseAdView != null && adContainer != null && adContainer.visibility != View.VISIBLE
                && controller.videoView?.isPlaying != true && controller.isTopController() && !controller.nextEpisodeRequested) {
            // The impression is tracked before the container becomes visible.
            data.impressionTrackingUrl?.let {
                TaglessAdHelper.trackImpression(it)
            }

            controller.adContainer?.let {
                // Fade the ad container in over 700 ms.
                it.alpha = 0.01f
                it.visibility = View.VISIBLE

                // showAdAnimatorListener receives the callbacks for this fade.
                it.animate().setListener(controller.showAdAnimatorListener).setDuration(700).alpha(1f).start()
            }
        }

        // This runs whether or not the fade above ran. The web view is built from
        // controller.onPauseAdData, not from data.
        if (showOverlay) {
            controller.adContainer?.let { container ->
                controller.videoView?.let {
                    val videoAdWrapperView: WebView? = TaglessAdHelper.buildAdWebView(container.context,
                            controller.onPauseAdData,
                            AdOverlayListener(controller, false, adTag),
                            adTag,
                            2)
                    videoAdWrapperView?.let {
                        // The view is added hidden and fully transparent.
                        it.alpha = 0.0f
                        it.visibility = View.GONE

                        // Index 2 requires at least two children already in the container; a
                        // larger index than the child count makes addView throw.
                        controller.adContainer?.addView(it, 2)
                        controller.adContainer?.requestLayout()
                    }

                    // This is assigned even when building returned null, which replaces any
                    // earlier view.
                    controller.sponsoredAdView = videoAdWrapperView
                }
            }
        }

        // The scheduled pause ad is cleared once the ad has been handled.
        controller.controlsHolder?.pauseAdScheduled = false
    }

    /**
     * A handler invoked when data retrieval fails from server
     *
     * @param error the error that occurred
     */
    override fun onError(error: TaglessAdHelper.AdOnPauseError) {
        BasePlayerController.reportAopError(error)
        // Clearing pauseAdView makes a later onSuccess return at its first check.
        controller.pauseAdView = null
        controller.controlsHolder?.pauseAdScheduled = false
    }
}

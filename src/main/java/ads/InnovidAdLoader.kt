/*
 * Reacts to the result of a pause ad request on an on-demand controller. On success it fades in
 * the ad container if playback is still paused and the controller is on top. On error it reports
 * and drops the ad web view. With useWebAd set it also prebuilds a hidden web view for the next
 * pause ad.
 */
package ads

import android.view.View
import nz.co.obretor.ondemand.play.model.Advertising
import nz.co.obretor.ondemand.player.BasePlayerController
import nz.co.obretor.ondemand.player.BaseUniversalVideoPlayerControllerTV
import nz.co.obretor.ondemand.util.TaglessAdHelper

class InnovidAdLoader(
    val controller: BaseUniversalVideoPlayerControllerTV<*, *>,
    val useWebAd: Boolean,
    val advertising: Advertising?,
    val adTagUrl: String
) : TaglessAdHelper.AdOnPauseListener {

    override fun onSuccess(adData: TaglessAdHelper.AdOnPauseData) {
        // Returns with pauseAdScheduled untouched when there is no ad web view, video is playing,
        // the controller isn't on top or controls are visible.
        if (controller.adWebView == null || controller.videoView?.isPlaying == true || !controller.isControllerOnTop || controller.controlsHolder?.areControlsVisible() == true) {
            return
        }

        controller.controlsHolder?.pauseAdScheduled = false

        if (controller.isSuppressed) {
            return
        }

        // Only reveal the container when it is not already showing and playback is still paused
        if (controller.adWebView != null && controller.adContainer?.visibility != View.VISIBLE && controller.videoView?.isPlaying != true && controller.isControllerOnTop) {
            adData.impressionTrackingUrl?.let { TaglessAdHelper.trackImpression(it) }

            controller.adContainer?.apply {
                alpha = 0.01f
                visibility = View.VISIBLE
                animate().alpha(1f).setDuration(700L).setListener(controller.showAdListener).start()
            }
        }

        if (useWebAd) {
            val webView =
                TaglessAdHelper.createAdOnPause(controller.adContainer!!.context, advertising!!, InnovidAdLoader(controller, false, advertising, adTagUrl), adTagUrl, 2)
            webView?.apply {
                alpha = 0f
                visibility = View.GONE
                controller.adContainer?.addView(this, 2)
                controller.adContainer?.requestLayout()
            }
            controller.pauseAdWebView = webView
        }
    }

    override fun onError(error: TaglessAdHelper.AdOnPauseError) {
        BasePlayerController.reportAopError(error)
        // With adWebView null, any later onSuccess returns at once.
        controller.adWebView = null
        controller.controlsHolder?.pauseAdScheduled = false
    }
}

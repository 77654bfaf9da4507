/*
 * Extension callbacks for OnDemandVideoPlayerControllerTV that run at the start or end of ad fade
 * animations, hiding or resetting ad views and reporting a pause-advert event.
 */
package nz.co.obretor.ondemand.player

import android.animation.Animator
import android.view.View

internal fun OnDemandVideoPlayerControllerTV.onPauseAdFadeOutEnd(animation: Animator) {
    this.pauseAdView?.alpha = 0f
    this.pauseAdView?.visibility = View.GONE
}

internal fun OnDemandVideoPlayerControllerTV.onPauseAdFadeInEnd(animation: Animator) {
    // Tracks only when no ad is in progress and this controller is on top.
    if (!isAdInProgress && isTopController()) {
        presenter.trackPauseAdvert(2)
    }
}

internal fun OnDemandVideoPlayerControllerTV.onAdFadeOutStart(animation: Animator) {
    this.sponsoredAdView?.alpha = 1f
    adBackground?.visibility = View.GONE
}

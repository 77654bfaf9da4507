/*
 * Reads the video belt transition dimension from the app's resources on each call, as a pixel
 * value from getDimension.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.tv.R

internal object VideoBeltPreviewTransitionProvider : () -> Float {
    override fun invoke(): Float {
        return OnDemandApp
            .shared
            .resources
            .getDimension(R.dimen.controls_video_belt_transition)
    }
}

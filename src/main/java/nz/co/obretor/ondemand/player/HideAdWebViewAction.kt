/*
 * An Animator callback that hides the ad web view by setting alpha to zero and visibility to GONE,
 * so it takes no layout space; a null view is skipped.
 */
package nz.co.obretor.ondemand.player

import android.animation.Animator
import android.view.View

@Suppress("UNCHECKED_CAST")
internal class HideAdWebViewAction(
    private val controller: BaseUniversalVideoPlayerControllerTV<*, *>
) : (Animator) -> Unit {

    override fun invoke(animator: Animator) {
        controller.adWebView?.apply {
            alpha = 0f
            visibility = View.GONE
        }
    }
}

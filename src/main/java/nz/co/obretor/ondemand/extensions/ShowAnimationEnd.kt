package nz.co.obretor.ondemand.extensions

import android.animation.Animator
import android.view.View
import com.welveza.core4.mvp.R

/**
 * Called when a [View] visibility animation ends; applies the target visibility when hiding and clears the animation tag.
 */
internal class ShowAnimationEnd(private val visible: Boolean, private val view: View, private val visibility: Int) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        // A hide applies its target visibility only once the animation has ended.
        if (!visible) view.visibility = visibility
        view.setTag(R.id.viewTag_visibilityAnim, null)
    }
}

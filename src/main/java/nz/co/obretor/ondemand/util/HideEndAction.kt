package nz.co.obretor.ondemand.util

import android.animation.Animator
import android.view.View
import com.welveza.core4.mvp.R

/**
 * Sets [View.setTag] to null for [R.id.viewTag_visibilityAnim]
 * If visible == false, Set the [visibility] afterwards
 */
class HideEndAction(private val visible: Boolean,
                    private val view: View,
                    private val visibility: Int) : (Animator) -> Unit {
    /**
     * Visibility changes only for a hide (visible false).
     */
    override fun invoke(animator: Animator) {
        if (!visible) {
            view.visibility = visibility
        }
        // The tag is cleared in both cases.
        view.setTag(R.id.viewTag_visibilityAnim, null)
    }
}

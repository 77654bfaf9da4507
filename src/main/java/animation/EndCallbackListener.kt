package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import utils.UnitObject

class EndCallbackListener(@JvmField val endCallback: () -> UnitObject) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // This also runs after a cancel, because Android calls onAnimationEnd then too.
        endCallback()
    }
}

/*
 * When its animation ends, this listener copies heroBackgroundFadeIn's drawable into
 * heroBackground and makes heroBackground fully opaque, so the base view shows the incoming image.
 */
package app.home.hero

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class HeroSwapListener(private val owner: HomeHeroHolder) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        owner.heroBackground.alpha = 1f
        owner.heroBackground.setImageDrawable(owner.heroBackgroundFadeIn.drawable)
    }
}

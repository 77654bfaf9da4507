/*
 * When its animation ends, this listener makes the owner's heroBackgroundFadeIn view fully
 * transparent.
 */
package app.home.hero

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class HeroFadeOutListener(private val owner: HomeHeroHolder) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        owner.heroBackgroundFadeIn.alpha = 0f
    }
}

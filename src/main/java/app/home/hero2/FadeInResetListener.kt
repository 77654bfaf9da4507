/*
 * Once the incoming image has faded in, makes the fade-in layer transparent again so the next
 * crossfade starts from alpha 0.
 */
package app.home.hero2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class FadeInResetListener(private val hero: HomeHeroAdapter): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        hero.heroBackgroundFadeIn.alpha = 0f
    }
}

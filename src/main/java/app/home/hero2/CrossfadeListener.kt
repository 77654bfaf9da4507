/*
 * Completes the crossfade when the old background finishes fading out: it returns to full opacity
 * and takes the newly loaded image from the fade-in layer.
 */
package app.home.hero2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class CrossfadeListener(private val hero: HomeHeroAdapter): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        hero.heroBackground.alpha = 1f
        hero.heroBackground.setImageDrawable(hero.heroBackgroundFadeIn.drawable)
    }
}

package app.home.hero2

import com.orhanobut.logger.Logger
import com.squareup.picasso.Callback

/**
 * Picasso callback for the hero artwork: an error is only logged with its path, while success
 * crossfades over 500 ms, fading the new layer in and the current background out, with listeners
 * swapping the layers afterwards.
 */
class PosterLoadCallback(private val hero: HomeHeroAdapter, private val path: String): Callback {

    override fun onError(e: Exception?) {
        Logger.e("Image load error, path=$path, exception=$e")
    }

    override fun onSuccess() {
        hero.heroBackgroundFadeIn.alpha = 0f
        hero.heroBackgroundFadeIn.animate().alpha(1f).setDuration(500).setListener(FadeInResetListener(hero)).start()
        hero.heroBackground.alpha = 1f
        hero.heroBackground.animate().alpha(0f).setDuration(500).setListener(CrossfadeListener(hero)).start()
    }
}

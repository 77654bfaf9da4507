package app.tv.belt

import android.view.View
import nz.co.obretor.ondemand.ui.PostPlayHeroItemAdapter

/**
 * Mode 0 forwards focus to tileImageContainer. Any other mode animates focus and shows up-next
 * when focus is lost during a countdown.
 */
internal class HeroFocusListener constructor(
    val adapter: PostPlayHeroItemAdapter,
    val mode: Int
    ) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (mode) {
            0 -> {
                // Forward focus to the inner container while it is visible and not focused yet
                if (hasFocus && !(adapter.tileImageContainer?.hasFocus() ?: false)
                        && adapter.tileImageContainer?.visibility == View.VISIBLE
                ) {
                    adapter.tileImageContainer?.requestFocus()
                }
            }
            else -> {
                // Runs on both gaining and losing focus.
                adapter.animateFocus(hasFocus)

                if (!hasFocus && adapter.countdownStarted) {
                    // Losing focus while the countdown runs cancels the countdown job
                    adapter.countdownJob?.cancel()
                    adapter.showUpNext()
                }
            }
        }
    }
}

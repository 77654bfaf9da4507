/*
 * When kind is 0 and the view gains focus, moves focus onto the adapter's watch button, or onto
 * its watch-live button if the watch button isn't visible; any other kind does nothing.
 */
package draranex

import android.view.View
import nz.co.obretor.ondemand.sports.StaticHeroItemAdapter

class HeroFocusListener(
        val adapter: StaticHeroItemAdapter,
        val kind: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                if (hasFocus) {
                    // Skips the redirect when either button already holds focus, so focus moving
                    // between the two buttons is left alone.
                    if (adapter.watchButton?.hasFocus() != true && adapter.watchLiveButton?.hasFocus() != true) {
                        if (adapter.watchButton?.visibility == View.VISIBLE) {
                            adapter.watchButton?.requestFocus()
                        } else if (adapter.watchLiveButton?.visibility == View.VISIBLE) {
                            adapter.watchLiveButton?.requestFocus()
                        }
                    }
                }
            }
            else -> {}
        }
    }
}

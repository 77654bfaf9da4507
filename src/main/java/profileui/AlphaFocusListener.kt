package profileui

import android.view.View

/**
 * Shows the target at full alpha while the listened view has focus, and at its resting alpha otherwise.
 */
class AlphaFocusListener(private val target: View, private val restingAlpha: Float) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        target.animate().alpha(if (hasFocus) 1f else restingAlpha)
    }
}

package listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import nz.co.obretor.ondemand.support.widget.tiles.BeltItemView

/**
 * Ends a tile's watch-later ribbon shrink: once the ribbon has shrunk away, ribbon and icon are
 * hidden and their scale is reset, so the next time they show they start at full size.
 */
class WatchLaterAnimationListener(private val tile: BeltItemView) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        tile.statusRibbon?.run {
            visibility = View.INVISIBLE
            scaleX = 1f
            scaleY = 1f
        }
        tile.statusIcon?.run {
            visibility = View.INVISIBLE
            scaleX = 1f
            scaleY = 1f
        }
    }
}

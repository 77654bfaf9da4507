package nz.co.obretor.ondemand.ui.home

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import tiles.TileHolder

/**
 * Parallax for the hero image: it rises at 1/5 (TV) or 1/6 of the scroll offset and fades as the
 * list scrolls, e.g. a phone scroll of 600 moves it up 100.
 */
fun updateHeroTileOnScroll(scope: CoroutineScope, tileHolder: TileHolder, scrollOffset: Int ) {
    val height = tileHolder?.imageView?.height?.toFloat() ?: 0f
    // Bail out before layout gives the image a height, since height is the divisor for alpha
    // below.
    if (tileHolder.contentView?.visibility != View.VISIBLE || height <= 0f) {
        return
    }

    var offset = scrollOffset.toFloat().div(if (OnDemandApp.isTv())5 else 6)

    //we do not want to scroll it further than the height of the image
    offset = if (offset > height) {
        height
    } else {
        offset
    }

    // View changes are posted to the main thread, and only while the caller's scope is still
    // active.
    if (scope.isActive) {
        GlobalScope.launch(Dispatchers.Main) {
            tileHolder?.imageView?.translationY = offset * -1
        }
    }

    val opacityAlphaMultiplier =
        if (OnDemandApp.isTv()) 1.2f else .8f
    // E.g. phone, height 400, scroll 250: 250 × 0.8 / 400 = 0.5, so image alpha is 0.5; it is
    // fully transparent from scroll 500.
    var alpha = scrollOffset.times(opacityAlphaMultiplier).div(height)

    //we do not want to fade it out further than the height of the image
    alpha = if (alpha > 1f) {
        1f
    } else {
        alpha
    }
    if(scope.isActive) {
        GlobalScope.launch(Dispatchers.Main) {
            tileHolder?.imageView?.alpha = 1 - alpha
        }
    }

}

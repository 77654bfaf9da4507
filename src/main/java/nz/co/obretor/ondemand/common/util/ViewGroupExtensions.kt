package nz.co.obretor.ondemand.common.util

import android.animation.LayoutTransition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Enables the CHANGING transition type on this group's layout transition
 */
fun ViewGroup.enableChangingLayoutTransition() {
    layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
}

/**
 * Inflate the layout and attach it to this group.
 */
fun ViewGroup.inflate(@LayoutRes res: Int) : View {

    // With attachToRoot true, LayoutInflater returns this group, not the inflated child.
    return LayoutInflater.from(context).inflate(res, this, true)

}

/**
 * Uses this group only for layout params. The returned view is not attached and must be added by
 * the caller.
 */
fun ViewGroup.inflateWithoutAdd(@LayoutRes res: Int) : View {

    return LayoutInflater.from(context).inflate(res, this, false)

}

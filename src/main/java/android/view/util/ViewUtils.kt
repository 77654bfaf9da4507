package android.view.util

import android.animation.ObjectAnimator
import android.view.View
import com.welveza.core4.mvp.R

// view related extensions from here on

/**
 * Checks whether this view is direct or indirect parent of [view]
 */
fun View.isAncestor(view: View?): Boolean {
    // Ends with false for a null view, a parent that is not a View, or the root.
    val parent = view?.parent?.let { it as? View } ?: return false
    // Each call climbs one level, so the walk continues until this view or the root is met.
    return if (parent == this) true else isAncestor(parent)
}

/**
 * Cancels any running visibility animator of the view and sets its visibility
 */
fun View.setVisibilityAnimated(isVisible: Boolean, defaultVisibility: Int = View.GONE) {
    (getTag(R.id.viewTag_visibilityAnim) as? ObjectAnimator)?.cancel()
    this.visibility = if (isVisible) View.VISIBLE else defaultVisibility
}

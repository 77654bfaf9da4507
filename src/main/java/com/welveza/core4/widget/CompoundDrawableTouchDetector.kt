/*
 * Detects taps on a TextView's compound drawables and routes each tap to the callback for that
 * side. On ACTION_DOWN, onTouch asks getDrawableClickBounds for a hit rectangle per side and
 * records the first side hit in touchedDrawable. On ACTION_UP it rebuilds that side's rectangle
 * and calls the matching callback only if the release is still inside it. ACTION_CANCEL clears the
 * recorded side. Views that are not TextViews are ignored and get false.
 */
package com.welveza.core4.widget

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.welveza.core4.extensions.compoundDrawableBottom
import com.welveza.core4.extensions.compoundDrawableLeft
import com.welveza.core4.extensions.compoundDrawableRight
import com.welveza.core4.extensions.compoundDrawableTop

/**
 * A callback's Boolean becomes onTouch's result on ACTION_UP, and a null callback yields false;
 * extraTouchPadding grows every hit rectangle on all four sides.
 */
class CompoundDrawableTouchDetector(
    private val onTopDrawableClicked: ((View) -> Boolean)? = null,
    private val onLeftDrawableClicked: ((View) -> Boolean)? = null,
    private val onRightDrawableClicked: ((View) -> Boolean)? = null,
    private val onBottomDrawableClicked: ((View) -> Boolean)? = null,
    private val extraTouchPadding: Int = 0
) : View.OnTouchListener {

    companion object {
        private const val DRAWABLE_LEFT = 0
        private const val DRAWABLE_TOP = 1
        private const val DRAWABLE_RIGHT = 2
        private const val DRAWABLE_BOTTOM = 3

        // No drawable is being touched
        private const val NO_ID = -1
    }

    /**
     * A null rect, meaning that side has no drawable, counts as a miss; event coordinates are
     * truncated to Int before the test.
     */
    private fun contains(rect: Rect?, event: MotionEvent) =
        rect?.contains(event.x.toInt(), event.y.toInt()) ?: false

    private fun getDrawable(view: TextView, drawable: Int) = when (drawable) {
        DRAWABLE_LEFT -> view.compoundDrawableLeft
        DRAWABLE_TOP -> view.compoundDrawableTop
        DRAWABLE_RIGHT -> view.compoundDrawableRight
        DRAWABLE_BOTTOM -> view.compoundDrawableBottom
        else -> null
    }

    /**
     * Only the drawable's width and height are used, not its bounds position; the drawable is
     * placed against the padding on its own side and centred in the content area on the other
     * axis. Example: height 100, paddingTop and paddingBottom 10, drawable height 20 gives y = 10
     * + 40 - 10 = 40, spanning 40 to 60.
     */
    private fun getDrawableClickBounds(view: TextView, drawable: Int): Rect? {
        val drawableBounds = getDrawable(view, drawable)?.bounds ?: return null
        val x: Int
        val y: Int
        when (drawable) {
            DRAWABLE_LEFT -> {
                x = view.paddingLeft
                y = view.paddingTop + ((view.height  - view.paddingBottom - view.paddingTop) / 2) - (drawableBounds.height() / 2)
            }
            DRAWABLE_RIGHT -> {
                x = view.width - view.paddingRight - drawableBounds.width()
                y = view.paddingTop + ((view.height  - view.paddingBottom - view.paddingTop) / 2) - (drawableBounds.height() / 2)
            }
            DRAWABLE_TOP -> {
                x = view.paddingLeft + ((view.width  - view.paddingLeft - view.paddingRight) / 2) - (drawableBounds.width() / 2)
                y = view.paddingTop
            }
            DRAWABLE_BOTTOM -> {
                x = view.paddingLeft + ((view.width  - view.paddingLeft - view.paddingRight) / 2) - (drawableBounds.width() / 2)
                y = view.height - view.paddingBottom - drawableBounds.height()
            }
            else -> {
                return null
            }
        }
        // A negative inset expands the rectangle, so a padding of 8 turns a 20x20 rect into 36x36.
        return Rect(x, y, x + drawableBounds.width(), y + drawableBounds.height()).apply {
            if (extraTouchPadding != 0) {
                inset(-extraTouchPadding, -extraTouchPadding)
            }
        }
    }

    /**
     * Carries the side hit on DOWN over to the later UP, so one instance tracks one touch stream
     * at a time.
     */
    private var touchedDrawable = NO_ID

    override fun onTouch(v: View, motionEvent: MotionEvent): Boolean {
        return if (v is TextView) when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchedDrawable = NO_ID
                // When padded rectangles overlap, this order decides the winner: left, then top,
                // right and bottom.
                when {
                    contains(getDrawableClickBounds(v, DRAWABLE_LEFT), motionEvent) -> touchedDrawable = DRAWABLE_LEFT
                    contains(getDrawableClickBounds(v, DRAWABLE_TOP), motionEvent) -> touchedDrawable = DRAWABLE_TOP
                    contains(getDrawableClickBounds(v, DRAWABLE_RIGHT), motionEvent) -> touchedDrawable = DRAWABLE_RIGHT
                    contains(getDrawableClickBounds(v, DRAWABLE_BOTTOM), motionEvent) -> touchedDrawable = DRAWABLE_BOTTOM
                }
                // Returning true claims the gesture so the UP arrives here; false leaves the touch
                // to the TextView.
                touchedDrawable != NO_ID
            }
            MotionEvent.ACTION_UP -> {
                if (touchedDrawable != NO_ID && contains(getDrawableClickBounds(v, touchedDrawable), motionEvent)) {
                    when (touchedDrawable) {
                        DRAWABLE_LEFT -> onLeftDrawableClicked?.invoke(v)
                        DRAWABLE_TOP -> onTopDrawableClicked?.invoke(v)
                        DRAWABLE_RIGHT -> onRightDrawableClicked?.invoke(v)
                        DRAWABLE_BOTTOM -> onBottomDrawableClicked?.invoke(v)
                        else -> false
                    } ?: false
                } else {
                    false
                }
            }
            // Clears the recorded side so a later UP without a fresh DOWN fires no callback.
            MotionEvent.ACTION_CANCEL -> {
                touchedDrawable = NO_ID
                false
            }
            else -> false
        } else false
    }
}

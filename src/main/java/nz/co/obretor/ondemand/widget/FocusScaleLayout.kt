/*
 * Scales the layout to 1 when it or a descendant has focus and it is not pressed, and to
 * normalScale otherwise, using the view's property animator started in applyScale. The highlighted
 * and normalScale setters call applyScale only when their value actually changes.
 */
package nz.co.obretor.ondemand.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import nz.co.obretor.ondemand.R

/**
 * A layout that animates its scale in response to focus and press state.
 */
class FocusScaleLayout @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var highlighted: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                applyScale()
            }
        }

    var normalScale: Float = 0.95f
        set(value) {
            if (field != value) {
                field = value
                applyScale()
            }
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.FocusScaleLayout, defStyleAttr, 0)

        normalScale = a.getFloat(R.styleable.FocusScaleLayout_normalScale, 0.95f)
        a.recycle()

        // applyScale is called directly because neither setter fires when the values match their
        // defaults, which would leave the view at scale 1.
        refreshHighlight()
        applyScale()
    }

    fun applyScale() {
        val scale = if (highlighted) 1f else normalScale
        // When the animation ends, the listener also writes the target scale to scaleX and scaleY
        // directly.
        animate().scaleX(scale).scaleY(scale).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                scaleX = scale
                scaleY = scale
            }
        }).start()
    }

    fun refreshHighlight() {
        // hasFocus also counts focused descendants. Pressing removes the highlight, so a focused
        // layout shrinks to normalScale while it is pressed.
        highlighted = hasFocus() && !isPressed
    }

    override fun dispatchSetPressed(pressed: Boolean) {
        super.dispatchSetPressed(pressed)
        refreshHighlight()
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        refreshHighlight()
    }
}

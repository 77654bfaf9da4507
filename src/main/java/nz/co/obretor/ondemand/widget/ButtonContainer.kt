/*
 * Gives a group of children one shared highlight. Each direct child is drawn in a hardware layer
 * using the same layerPaint, so changing that paint's alpha fades all the children together.
 * Focus, selection and hover each call refreshHighlight. Its result drives an AnimatorSet that
 * fades the children between 0.6 and 1 and, when the scaleOnHighlight attribute is set, scales the
 * container to 1.05. The container takes focus itself and blocks its descendants from taking it.
 */
package nz.co.obretor.ondemand.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Property
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.roundToInt
import nz.co.obretor.ondemand.R

class ButtonContainer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val normalChildAlpha = 0.6f

    val layerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    //    Highlight management

    private var highlighted: Boolean = isFocused || isSelected || isHovered
        set(value) {
            if (highlighted != value) {
                field = value
                // The pivot is put at the centre so the scale grows evenly on all sides.
                pivotX = measuredWidth.toFloat() / 2f
                pivotY = measuredHeight.toFloat() / 2f

                buttonAnimator?.cancel()
                buttonAnimator = AnimatorSet()

                val scale = when {
                    value -> 1.05f
                    else -> 1f
                }

                val deselectedAlpha = normalChildAlpha

                val buttonAnimations = mutableListOf<Animator>(
                        ObjectAnimator.ofFloat(this, ChildAlphaProperty,
                                when {
                                    value -> 1f
                                    else -> deselectedAlpha
                                })
                )
                if (scaleOnHighlight) {
                    buttonAnimations += ObjectAnimator.ofFloat(this, SCALE_X, scale)
                    buttonAnimations += ObjectAnimator.ofFloat(this, SCALE_Y, scale)
                }
                buttonAnimator?.playTogether(buttonAnimations)

                buttonAnimator?.interpolator = DecelerateInterpolator()
                buttonAnimator?.duration = 250
                buttonAnimator?.start()
            }
        }
    private var buttonAnimator: AnimatorSet? = null

    val scaleOnHighlight: Boolean

    //    Child alpha

    private var childAlpha: Float
        get() = layerPaint.alpha / 255f
        set(value) {
            val alpha = (value * 255f).roundToInt()
            val paint = layerPaint
            if (paint.alpha != alpha) {
                paint.alpha = alpha
                // Re-apply the paint so the children's layers use the new alpha
                repeat(childCount) { i ->
                    getChildAt(i).setLayerPaint(paint)
                }
            }
        }

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        // Children never take focus, so focus, selection and hover are tracked on the container
        // alone.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        childAlpha = normalChildAlpha
        setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {

            override fun onChildViewAdded(parent: View, child: View) {
                if (parent == this@ButtonContainer) {
                    // Each added child shares layerPaint, so the current child alpha applies to it
                    // at once.
                    child.setLayerType(LAYER_TYPE_HARDWARE, layerPaint)
                }
            }

            override fun onChildViewRemoved(parent: View, child: View) {
                if (parent == this@ButtonContainer) {
                    // Detaches the shared paint so a removed child no longer follows the
                    // container's alpha.
                    child.setLayerPaint(null)
                }
            }
        })

        val a = context.obtainStyledAttributes(attrs, R.styleable.ButtonContainer,
                defStyleAttr, 0)

        // Defaults to false, which gives a highlight that only fades.
        scaleOnHighlight = a.getBoolean(R.styleable.ButtonContainer_scaleOnHighlight, false)
        a.recycle()
    }

    /**
     * Lets ObjectAnimator drive the private childAlpha. A null container reads as 1, and a null
     * value sets 1.
     */
    object ChildAlphaProperty : Property<ButtonContainer, Float>(Float::class.java, "childAlpha") {

        override operator fun get(container: ButtonContainer?): Float =
                container?.childAlpha ?: 1f

        override operator fun set(container: ButtonContainer?, value: Float?) {
            container?.apply { childAlpha = value ?: 1f }
        }
    }

    /**
     * Called by the three state overrides below, and can also be called from outside to recompute
     * the highlight.
     */
    fun refreshHighlight() {
        highlighted = isFocused || isSelected || isHovered
    }

    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)
        refreshHighlight()
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        refreshHighlight()
    }

    override fun onHoverChanged(hovered: Boolean) {
        super.onHoverChanged(hovered)
        refreshHighlight()
    }
}

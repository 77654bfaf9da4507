/*
 * Container that draws a highlight bar along its bottom edge under the focused child, with a fill
 * above the bar spanning the same width. Attaching, layout, size changes and a global focus
 * listener all call updateIndicator, which sets a start span, a target span and an end time.
 * onDraw interpolates the horizontal span between them and keeps invalidating until that time
 * passes.
 */
package nz.co.obretor.ondemand.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt
import nz.co.obretor.ondemand.tv.R

class TabLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        private val defaultValue = 0
    }

    private val highlightPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
            .apply {
                color = ContextCompat.getColor(context, R.color.tv_blue_bright)
                style = Paint.Style.FILL
            }

    private val trailPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
            .apply {
                color = ContextCompat.getColor(context, R.color.White_6)
                style = Paint.Style.FILL
            }

    /**
     * Bar thickness: 3dp rounded to whole pixels.
     */
    private val indicatorHeight: Int = (3f * resources.displayMetrics.density).roundToInt()

    private val interpolator = AccelerateDecelerateInterpolator()

    private val animationDuration: Int

    /**
     * indicatorRect is the bar as drawn and restRect the fill above it; only the left and right of
     * fromRect and toRect are used when drawing.
     */
    private val indicatorRect: Rect = Rect()
    private val restRect: Rect = Rect()
    private val fromRect: Rect = Rect()
    private val toRect: Rect = Rect()
    private val lastFocusedRect: Rect = Rect()
    private val newFocusedRect: Rect = Rect()
    private val focusedRect: Rect = Rect()

    private var animationEndMillis: Long = 0

    init {
        animationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime)

        setWillNotDraw(false)
    }

    fun updateIndicator() {
        val animDuration = animationDuration

        val focusedView = (0 until childCount)
                .map { getChildAt(it) }
                .firstOrNull { it.isFocused }

        if (focusedView != null) {
            focusedRect.set(focusedView.left, focusedView.getTop(), focusedView.right, focusedView.bottom)

            // Only a change in horizontal span restarts the move, so repeated callbacks for the
            // same tab leave a running animation alone.
            if (focusedRect.left != toRect.left || focusedRect.right != toRect.right) {
                val now = SystemClock.uptimeMillis()

                // An empty indicator means no bar is showing yet, so the move starts as a
                // zero-width span at the focused child's center.
                if (indicatorRect.isEmpty) {
                    fromRect.set(focusedRect)
                    fromRect.left = focusedRect.centerX()
                    fromRect.right = fromRect.left
                } else {
                    // Starting from the drawn span lets an interrupting move continue from where
                    // the bar currently is.
                    fromRect.set(indicatorRect)
                }
                toRect.set(focusedRect)

                animationEndMillis = now + animDuration

                invalidate()
            }
        } else {
            // With no focused child, a visible bar collapses to zero width at its own center.
            if (!indicatorRect.isEmpty) {
                val now = SystemClock.uptimeMillis()

                fromRect.set(indicatorRect)
                toRect.set(indicatorRect)
                toRect.left = indicatorRect.centerX()
                toRect.right = toRect.left

                animationEndMillis = now + animDuration

                invalidate()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The same listener instance is removed on detach, so focus changes drive updates only
        // while attached.
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener)
        updateIndicator()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val now = SystemClock.uptimeMillis()
        var value = 1f
        if (animationEndMillis >= now) {
            // This is the remaining share in percent: with a 200 ms duration and 50 ms left,
            // 100*50/200 = 25, so value = 0.75; the cap keeps value at or above 0.
            val progress = 100 * (animationEndMillis - now) / animationDuration
            value = 1f - progress.coerceAtMost(100L) / 100f
        }

        val interpolation = interpolator.getInterpolation(value)

        indicatorRect.left = (fromRect.left + (toRect.left - fromRect.left) * interpolation).roundToInt()
        indicatorRect.right = (fromRect.right + (toRect.right - fromRect.right) * interpolation).roundToInt()

        // The fill shares the bar's horizontal span; its top and bottom come from onSizeChanged.
        restRect.left = indicatorRect.left
        restRect.right = indicatorRect.right

        if (!indicatorRect.isEmpty) {
            canvas.drawRect(indicatorRect, highlightPaint)
        }
        if (!restRect.isEmpty) {
            canvas.drawRect(restRect, trailPaint)
        }

        if (now <= animationEndMillis) {
            invalidate()
        }

    }

    private val focusChangeListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, _ ->
        updateIndicator()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        updateIndicator()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The bar occupies the bottom indicatorHeight pixels, and the fill covers everything from
        // the top down to the bar.
        indicatorRect.bottom = getHeight()
        indicatorRect.top = indicatorRect.bottom - indicatorHeight
        restRect.bottom = indicatorRect.top
        restRect.top = 0

        updateIndicator()
    }
}

/*
 * Draws a text message that fades in or out together with a thin colored line along its top edge
 * that grows outward from, or shrinks toward, the horizontal center. setError records the new
 * state and opens a timed transition window. onDraw reads the clock on each frame, derives the
 * line width and text alpha from the interpolated progress, and invalidates until the window ends.
 * With no error and no transition running, nothing is drawn.
 */
package nz.co.obretor.ondemand.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.Dimension
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt
import nz.co.obretor.ondemand.tv.R

class InputErrorTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Public so callers can change the line color; it defaults to the OrangeyYellow resource.
     */
    val errorLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            .apply {
                style = Paint.Style.FILL
                color = ContextCompat.getColor(context, R.color.OrangeyYellow)
            }

    private var animationStart: Long = 0
    private var animationEnd: Long = 0

    private val interpolator = AccelerateDecelerateInterpolator()

    private val errorLineBounds = RectF()

    /**
     * Line thickness in pixels, defaulting to 2dp; the setter redraws only when the value actually
     * changes.
     */
    @Dimension
    var errorLineSize: Float = resources.displayMetrics.density * 2
        set(line) {
            if (field != line) {
                field = line
                invalidate()
            }
        }

    /**
     * Starts in the error state in the layout editor so the preview shows the message and the
     * line.
     */
    private var hasError: Boolean = isInEditMode

    fun setError(error: Boolean) {
        if (hasError != error) {
            hasError = error

            val animStart = SystemClock.uptimeMillis()
            // A new window opens only when none is running; if the state flips mid-transition, the
            // old window is kept and onDraw reverses direction, so the line jumps from a fraction
            // anim to 1 - anim.
            if (!isAnimatingAt(animStart)) {
                animationStart = animStart
                animationEnd = animStart + resources.getInteger(android.R.integer.config_shortAnimTime)
            }

            invalidate()
        }
    }

    fun isAnimatingAt(time: Long): Boolean {
        // The end > start check makes the initial 0..0 window count as not animating; both ends
        // are inclusive.
        return animationEnd > animationStart && time in animationStart..animationEnd
    }

    override fun onDraw(canvas: Canvas) {
        val now = SystemClock.uptimeMillis()
        // Text and error line are only drawn while an error is shown or the transition is running
        if (isAnimatingAt(now) || hasError) {
            val width: Float
            var lineFraction = 1f
            if (!isAnimatingAt(now)) {
                width = getWidth().toFloat()
            } else {
                // Integer math truncates to whole percent: with a 200 ms window and now 50 ms
                // after start, 50*100/200 = 25, giving 0.25.
                val interpolatedTime = (now - animationStart) * 100 / (animationEnd - animationStart) / 100f

                val anim = interpolator.getInterpolation(interpolatedTime)

                if (hasError) {
                    lineFraction = anim
                    width = getWidth() * anim
                } else {
                    lineFraction = 1 - anim
                    width = getWidth() * (1 - anim)
                }
                // Schedules the next frame; redrawing stops once the clock passes animationEnd.
                invalidate()
            }

            errorLineBounds.set(0f, 0f, width, errorLineSize)
            // Centers the line so it grows from the middle and shrinks toward it.
            errorLineBounds.offset((getWidth() - width) / 2, 0f)

            val textColor = getCurrentTextColor()

            val alpha = (lineFraction * 255).roundToInt()
            // Alpha follows the line fraction; the text color is swapped only for this draw and
            // the original color list is restored afterward, so the configured color is left
            // unchanged.
            if (Color.alpha(textColor) != alpha) {
                val defaultColor = getTextColors()
                setTextColor(Color.argb(alpha, Color.red(textColor), Color.green(textColor), Color.blue(textColor)))
                super.onDraw(canvas)
                setTextColor(defaultColor)
            } else {
                super.onDraw(canvas)
            }

            canvas.drawRect(errorLineBounds, errorLinePaint)
        }
    }
}

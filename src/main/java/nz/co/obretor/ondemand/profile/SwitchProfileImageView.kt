/*
 * An image view that shows a white stroked ring and a larger image while focused, and eases
 * between the two looks over a short window after each focus change. onFocusChanged stores the
 * start and end of that window, and onDraw turns the current time into interpolated progress. That
 * progress sets both the ring's alpha and the canvas scale used for the image, and onDraw keeps
 * invalidating until the window has passed.
 */
package nz.co.obretor.ondemand.profile

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import nz.co.obretor.ondemand.R.styleable
import nz.co.obretor.ondemand.tv.R

import kotlin.math.min
import kotlin.math.roundToInt

class SwitchProfileImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttrs) {

    private val paint: Paint
    private val interpolator = AccelerateDecelerateInterpolator()
    private val innerRadius: Float // px
    private val outerRadius: Float // px
    private val bounds: Rect
    private val cutOffMargin: Float
        get() = min(innerRadius, outerRadius) / 2

    /**
     * Uptime milliseconds bounding the current transition; onDraw animates only while the end is
     * after the start and now lies between them.
     */
    var focusStartTime: Long = 0
    var focusEndTime: Long = 0
    /**
     * The setter redraws only when the value actually changes.
     */
    var paintCircle = true
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    init {
        val styled =
            context.obtainStyledAttributes(
                attrs, styleable.SwitchProfileImageView, defStyleAttrs, 0
            )
        val density = resources.displayMetrics.density
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // the color of the outer stroke
        paint.color = ContextCompat.getColor(context, R.color.White)
        // width of the outer stroke
        paint.strokeWidth = styled.getDimension(styleable.SwitchProfileImageView_spiStrokeWidth, 3.7f * density)
        paint.style = Paint.Style.STROKE
        scaleType = ImageView.ScaleType.FIT_XY
        // Both values act as insets from each edge of the image, not as circle radii: onDraw
        // subtracts twice the inset from the smaller side.
        innerRadius = styled.getDimension(styleable.SwitchProfileImageView_spiInnerRadius, 7.25f * density)
        outerRadius = styled.getDimension(styleable.SwitchProfileImageView_spiOuterRadius, 11.25f * density)
        styled.recycle()
        bounds = Rect()
    }

    override fun onDraw(canvas: Canvas) {
        // In the layout editor preview, focus is picked at random on each draw.
        val focus = if (isInEditMode) (Math.random() * 100).toInt() % 2 == 0 else isFocused
        val now = SystemClock.uptimeMillis()
        val inTransition = focusEndTime > focusStartTime && now in focusStartTime..focusEndTime
        // Example: with start 1000, end 1200 and now 1050, the integer step gives 50 * 100 / 200 =
        // 25, so 0.25 goes to the interpolator; the result is truncated to whole percent.
        val transitionProgress = if (inTransition) {
            // calculate the elapsed ratio of the transition
            interpolator.getInterpolation(
                ((now - focusStartTime) * 100 / (focusEndTime - focusStartTime)) / 100F
            )
        } else 1F
        val centerX = width / 2F
        val centerY = height / 2F
        val radius = min(centerX, centerY)
        val d = min(width, height)
        if (isInEditMode) {
            // draw the bounds as a background
            bounds.right = width
            bounds.bottom = height
            canvas.drawRect(bounds, paint)
        }
        if (paintCircle && (inTransition || focus)) {
            // reduce the radius so the stroke stays inside the view
            val adjustedRadius = radius - paint.strokeWidth / 1.5F
            // fade in when focused, fade out otherwise
            if (focus) {
                paint.alpha = (255F * transitionProgress).roundToInt()
            } else {
                // On focus loss, a progress of 0.25 gives alpha 255 - 64 = 191, so the ring fades
                // out as progress rises.
                paint.alpha = (255 - (255F * transitionProgress).roundToInt())
            }
            canvas.drawCircle(centerX, centerY, adjustedRadius, paint)
        }
        // With d = 100, inner 7.25 and outer 11.25: when fully focused the inset is 7.25, giving
        // 85.5; when fully unfocused it is 11.25, giving 77.5; at half progress into focus it is
        // 9.25, giving 81.5.
        val adjustedDiameter =
            d - 2 * (if (focus) (innerRadius - outerRadius) * transitionProgress + outerRadius
            else (outerRadius - innerRadius) * transitionProgress + innerRadius)
        // scaleValue of the canvas
        val scaleValue = adjustedDiameter / d
        // Saving and restoring keeps the scale limited to the image drawn by super.onDraw.
        canvas.save()
        canvas.scale(scaleValue, scaleValue, centerX, centerY)
        super.onDraw(canvas)
        canvas.restore()
        if (inTransition) {
            // need to draw more than once
            invalidate()
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // update the timings when focus changes
        focusStartTime = SystemClock.uptimeMillis()
        // Each focus gain or loss restarts a 200 ms transition from the current time.
        focusEndTime = focusStartTime + 200
    }
}

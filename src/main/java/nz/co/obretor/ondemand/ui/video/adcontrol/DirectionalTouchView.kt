/*
 * Turns touches on a round control into five buttons: a centre ENTER disc and four ring quadrants
 * (LEFT, UP, RIGHT, DOWN). buttonAt classifies a point by its distance from the view's centre and
 * its angle around it. onTouchEvent uses that to mark the matching sibling view as pressed on
 * ACTION_DOWN. On ACTION_UP within clickSlop of the down point, it reports the button through
 * onButtonClickedCallback. The sibling views are found lazily by IDs read from XML attributes.
 * onSizeChanged must run before any touch, because buttonAt reads the lateinit outerSize and
 * innerSize.
 */
package nz.co.obretor.ondemand.ui.video.adcontrol

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import nz.co.obretor.ondemand.R
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

class DirectionalTouchView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class ControlButton {
        LEFT,
        UP,
        RIGHT,
        DOWN,
        ENTER
    }

    // Each sibling is looked up once, on first access, in the parent ViewGroup. The parent must
    // hold a view with the ID, and changing an ID after the first access has no effect because
    // lazy caches the result.
    private val enterView: View by lazy { (parent as ViewGroup).findViewById<View>(enterViewId) }
    private val upView: View by lazy { (parent as ViewGroup).findViewById<View>(upViewId) }
    private val downView: View by lazy { (parent as ViewGroup).findViewById<View>(downViewId) }
    private val leftView: View by lazy { (parent as ViewGroup).findViewById<View>(leftViewId) }
    private val rightView: View by lazy { (parent as ViewGroup).findViewById<View>(rightViewId) }

    // Set only in onSizeChanged. outerSize covers the whole view, and innerSize is a square of
    // side 2 * outerRadius centred on it, whose centre hypot measures from.
    private lateinit var outerSize: RectF
    private lateinit var innerSize: RectF

    private val buttonSpacing: Float
    private val innerRadius: Float
    private val outerRadius: Float
    private val clickSlop: Float

    // A copy of the last accepted ACTION_DOWN, kept so ACTION_UP can measure how far the finger
    // moved.
    private var downEvent: MotionEvent? = null
    private var pressedView: View? = null

    var onButtonClickedCallback: ((ControlButton) -> Unit)? = null

    // These hold 0 when the matching XML attribute is absent.
    var enterViewId: Int = 0
    var upViewId: Int = 0
    var downViewId: Int = 0
    var leftViewId: Int = 0
    var rightViewId: Int = 0

    init {
        buttonSpacing = context.resources.getDimension(R.dimen.directionalTouchView_buttonSpacing)
        innerRadius = context.resources.getDimension(R.dimen.directionalTouchView_innerRadius)
        // The ring starts a buttonSpacing gap outside the ENTER disc. For example, innerRadius 40
        // and buttonSpacing 8 give 48, so a touch 40 to 48 from the centre hits no button.
        outerRadius = innerRadius + buttonSpacing
        val strokeWidth = context.resources.getDimension(R.dimen.divider_size_thick)
        clickSlop = context.resources.getDimension(R.dimen.padding_small)
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.GREEN
            style = Paint.Style.STROKE
            this.strokeWidth = strokeWidth
        }

        // Attribute indices within R.styleable.DirectionalTouchView
        context
                .obtainStyledAttributes(attrs, R.styleable.DirectionalTouchView, 0, 0)
                .apply {
                    enterViewId = getResourceId(R.styleable.DirectionalTouchView_enterView, 0)
                    upViewId = getResourceId(R.styleable.DirectionalTouchView_upView, 0)
                    downViewId = getResourceId(R.styleable.DirectionalTouchView_downView, 0)
                    leftViewId = getResourceId(R.styleable.DirectionalTouchView_leftView, 0)
                    rightViewId = getResourceId(R.styleable.DirectionalTouchView_rightView, 0)
                    // The TypedArray must not be read after recycle, so all five IDs are copied
                    // out first.
                    recycle()
                }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        outerSize = RectF(0f, 0f, width.toFloat(), height.toFloat())

        innerSize =
                RectF(
                        outerSize.centerX() - outerRadius,
                        outerSize.centerY() - outerRadius,
                        outerSize.centerX() + outerRadius,
                        outerSize.centerY() + outerRadius
                )

        // Inner angle required at the center of the view to meet this spec:
        // (A) No overlap in outer dimensions for the buttons
        val angleForButtonSpacingInInnerRadius =
                (atan((buttonSpacing / 2f) / outerRadius)).toDegrees()

        // Outer angle required at the edge of the view
        val angleForScaledSpacingInWidthRadius =
                (atan((buttonSpacing / 2f) / (outerSize.width() / 2f))).toDegrees()

        // Half the gap between buttons, as an angle at each radius. With buttonSpacing 8 and
        // outerRadius 48, the inner angle is atan(4/48) ≈ 4.76°. For a 200 px wide view, the outer
        // angle is atan(4/100) ≈ 2.29°.
        val spreadAtInnerRadius = angleForButtonSpacingInInnerRadius
        val spreadAtOuterRadius = angleForScaledSpacingInWidthRadius

        // Arc angles run clockwise from 3 o'clock because screen y points down, so the 45..135
        // quadrant lies below the centre.
        val startAngleOfLeft = 135f
        val startAngleOfUp = 225f
        val startAngleOfRight = 315f
        val startAngleOfDown = 45f

        fun buildSectorPath(
                path: Path,
                spreadAtOuterRadius: Float,
                spreadAtInnerRadius: Float,
                angleOfPart: Float
        ) {
            path.reset()
            // The outer arc is trimmed by the spread on both ends. For LEFT with the numbers
            // above, it starts at 137.29 and sweeps 85.42.
            path.arcTo(
                    outerSize,
                    angleOfPart + spreadAtOuterRadius,
                    90 - spreadAtOuterRadius * 2,
            )

            // The negative sweep walks the inner arc back toward the start. For LEFT, it goes from
            // 220.24 to 139.76, so close() seals a band with a gap on each side.
            path.arcTo(
                    innerSize,
                    angleOfPart + 90 - spreadAtInnerRadius,
                    -90 + spreadAtInnerRadius * 2,
            )
            path.close()
        }

        buildSectorPath(
                Path().apply { }, spreadAtOuterRadius, spreadAtInnerRadius, startAngleOfLeft
        )
        buildSectorPath(Path().apply { }, spreadAtOuterRadius, spreadAtInnerRadius, startAngleOfUp)
        buildSectorPath(
                Path().apply { }, spreadAtOuterRadius, spreadAtInnerRadius, startAngleOfRight
        )
        buildSectorPath(
                Path().apply { }, spreadAtOuterRadius, spreadAtInnerRadius, startAngleOfDown
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled view drops any pressed highlight and declines the touch.
        if (!isEnabled) {
            pressedView?.isPressed = false
            pressedView = null
            return false
        }
        return when (event.actionMasked) {
            // Returning false for a touch outside every button means this view receives no later
            // events of that gesture.
            MotionEvent.ACTION_DOWN -> {
                val button = buttonAt(event.x, event.y)
                if (button != null) {
                    downEvent?.recycle()
                    // The copy is needed because the framework may reuse the passed event after
                    // this call returns.
                    downEvent = MotionEvent.obtain(event)
                    pressedView?.isPressed = false
                    pressedView = viewFor(button)
                    pressedView?.isPressed = true
                    true
                } else {
                    // Touch doesn't match any buttons, no state changes
                    false
                }
            }
            MotionEvent.ACTION_UP -> {
                // The local copy allows a smart cast of the mutable field.
                val downEvent = downEvent
                if (downEvent != null) {
                    // Only count as a click if the ACTION_DOWN event preceded it
                    pressedView?.isPressed = false
                    pressedView = null

                    // This is the straight-line distance from the down point. A move of (3, 4)
                    // gives 5, and that is compared with clickSlop.
                    val distanceMoved =
                            sqrt(
                                    (downEvent.x - event.x).pow(2f) +
                                            (downEvent.y - event.y).pow(2f)
                            )
                    if (distanceMoved > clickSlop) {
                        // User moved their finger too far for it to be a click action
                        false
                    } else {
                        // ACTION_UP is within range of the DOWN event - a button was pressed on
                        val button = buttonAt(event.x, event.y)
                        // The button is resolved again at the up position, so a small move across
                        // a sector edge reports the button under the finger at release.
                        if (button != null) {
                            viewFor(button)
                            onButtonClickedCallback?.invoke(button)
                            true
                        } else false
                    }
                } else false
            }
            // A cancelled gesture clears both the press highlight and the stored down event.
            MotionEvent.ACTION_CANCEL -> {
                pressedView?.isPressed = false
                pressedView = null
                downEvent?.recycle()
                downEvent = null
                true
            }
            else -> super.onTouchEvent(event)
        }
    }

    // Enabling or disabling the control mirrors the state onto all five siblings. This forces
    // their lazy lookups, so the parent must already contain them.
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        enterView.isEnabled = enabled
        upView.isEnabled = enabled
        downView.isEnabled = enabled
        leftView.isEnabled = enabled
        rightView.isEnabled = enabled
    }

    // A point within innerRadius of the centre is ENTER. A point between outerRadius and half the
    // width is a quadrant. Anything in the gap or beyond the edge gives null. Only the width sets
    // the edge, so on a non-square view the ring stays circular.
    private fun buttonAt(x: Float, y: Float): ControlButton? {
        val center = PointF(outerSize.centerX(), outerSize.centerY())
        val edgeRadius = outerSize.width() / 2f
        val isInsideInnerCircle = innerSize.hypot(x, y) <= innerRadius

        return if (isInsideInnerCircle) {
            ControlButton.ENTER
        } else {
            val distanceFromCenter = innerSize.hypot(x, y)
            if (distanceFromCenter in outerRadius..edgeRadius) {
                // Negating both offsets flips the atan2 result by 180°, and adding 180 flips it
                // back into 0..360, measured clockwise from 3 o'clock. For example, a point
                // straight below gives atan2(-dy, 0) = -90°, plus 180 is 90, which is DOWN. A
                // point to the right gives 180 + 180 = 360, which falls to RIGHT.
                val radianAngle = atan2(-(y - center.y), -(x - center.x))
                val angleDegrees = radianAngle.toDegrees() + 180

                // The ranges share their endpoints, so the first match wins: exactly 135° is DOWN
                // and exactly 225° is LEFT.
                when {
                    angleDegrees in 45f..135f -> ControlButton.DOWN
                    angleDegrees in 135f..225f -> ControlButton.LEFT
                    angleDegrees in 225f..315f -> ControlButton.UP
                    else -> ControlButton.RIGHT
                }
            } else {
                null
            }
        }
    }

    private fun Float.toDegrees(): Float = Math.toDegrees(toDouble()).toFloat()

    // Returns the distance of (x, y) from this rectangle's centre.
    private fun RectF.hypot(x: Float, y: Float) = kotlin.math.hypot(x - centerX(), y - centerY())

    // Each call may trigger the lazy sibling lookup for that button.
    private fun viewFor(button: ControlButton): View {
        return when (button) {
            ControlButton.LEFT -> leftView
            ControlButton.UP -> upView
            ControlButton.RIGHT -> rightView
            ControlButton.DOWN -> downView
            ControlButton.ENTER -> enterView
        }
    }
}

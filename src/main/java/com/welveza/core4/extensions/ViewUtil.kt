/*
 * Extension helpers for Android views: drawing a view to a bitmap, applying style attributes,
 * reading positions, sizes and margins, and setting margins, padding, visibility, the keyboard and
 * debounced clicks. Most helpers read or change the receiver's layout params and properties
 * directly. The margin and padding setters take the current values as defaults, so callers can
 * change only the sides they name. Several helpers are layered: the side-specific margin and
 * padding helpers go through setMargins and setPaddings, waitForLayout goes through getViewSize,
 * and getStatusBarHeightCompat goes through setOnApplyWindowInsetsListenerCompat.
 */
@file:JvmName("ViewUtil")

package com.welveza.core4.extensions

import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.LayoutRes
import androidx.annotation.Px
import androidx.annotation.RequiresApi
import androidx.annotation.StyleRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.welveza.core4.R
import com.welveza.core4.animation.SimpleAnimatorListener
import com.welveza.core4.util.Debounce

/**
 * Draws this view to a bitmap.
 *
 * @param config Bitmap configuration
 * @param maxSize Desired max bitmap size. Bitmap will be scaled down to this size. This is completely optional and
 * will use the size of the view by default.
 */
fun View.drawToBitmap(config: Bitmap.Config = Bitmap.Config.ARGB_8888,
                      maxSize: Point? = null): Bitmap {
    // Width and height come from the last layout. Before layout they are zero, and
    // Bitmap.createBitmap rejects zero dimensions.
    if (!ViewCompat.isLaidOut(this))
        throw IllegalStateException("View needs to be laid out before calling drawToBitmap()")

    // Scaling applies only when a side exceeds maxSize, and the side with the larger overshoot
    // ratio decides the factor. Example: a 1000x500 view with max 400x400 has ratios 2.5 (width)
    // and 1.25 (height), so the else branch runs: the size becomes 400x200 and the scale is 1 -
    // 600/1000 = 0.4. When the two ratios are equal, the else branch is taken.
    val (size, scale) = when {
        maxSize == null || width <= maxSize.x && height <= maxSize.y -> {
            Point(width, height) to 1f
        }
        (height / maxSize.y.toFloat()) > (width / maxSize.x.toFloat()) -> {
            // Example: a 300x900 view with max 400x300 has a height ratio of 3, which beats the
            // width ratio of 0.75. The size becomes 100x300 and the scale is 1 - 600/900 ≈ 0.33,
            // which equals 1/3.
            val scaleDownFactor = height / maxSize.y.toFloat()
            Point((width / scaleDownFactor).toInt(), (height / scaleDownFactor).toInt()) to
                    (1 - ((height - maxSize.y).toFloat() / height))
        }
        else -> {
            val scaleDownFactor = width / maxSize.x.toFloat()
            Point((width / scaleDownFactor).toInt(), (height / scaleDownFactor).toInt()) to
                    (1 - ((width - maxSize.x).toFloat() / width))
        }
    }

    val bitmap = Bitmap.createBitmap(size.x, size.y, config)
    val canvas = Canvas(bitmap).apply {
        // The scroll offset is undone after scaling, so this translation is in view pixels.
        scale(scale, scale)
        translate(-this@drawToBitmap.scrollX.toFloat(), -this@drawToBitmap.scrollY.toFloat())
    }
    // The view renders through the scaled and translated canvas. The returned bitmap belongs to
    // the caller.
    draw(canvas)
    return bitmap
}

@SuppressLint("PrivateResource", "Recycle")
fun View.applyViewAttributes(@AttrRes defStyleAttr: Int = 0, @StyleRes defStyleRes: Int = 0) {
    // In the layout editor preview the view is left exactly as inflated.
    if (isInEditMode) {
        return
    }

    // The attribute set is null, so every value comes only from defStyleAttr and defStyleRes. This
    // array is recycled at the end, after the TextView branch has read gravity and textAllCaps
    // from it.
    val a = context.obtainStyledAttributes(null, R.styleable.View, defStyleAttr, defStyleRes)

    // The background is replaced only when the style supplies one.
    a.getDrawable(R.styleable.View_android_background)?.let { background = it }

    if (a.hasValue(R.styleable.View_android_stateListAnimator)) {
        stateListAnimator = AnimatorInflater.loadStateListAnimator(context,
            a.getResourceId(R.styleable.View_android_stateListAnimator, 0))
    }

    if (a.hasValue(R.styleable.View_android_elevation)) {
        ViewCompat.setElevation(this, a.getDimension(R.styleable.View_android_elevation, 0f))
    }

    // A value of -1 means no uniform padding is set. In that case start falls back to paddingLeft
    // and then to the current paddingStart, and end falls back the same way. Example: a style with
    // only paddingLeft=8 gives start 8 and keeps the current top, end and bottom.
    val padding = a.getDimensionPixelSize(R.styleable.View_android_padding, -1)
    if (padding != -1) {
        setPadding(padding, padding, padding, padding)
    } else {
        setPaddingRelative(
            a.getDimensionPixelSize(R.styleable.View_android_paddingStart,
                a.getDimensionPixelSize(R.styleable.View_android_paddingLeft, paddingStart)),
            a.getDimensionPixelSize(R.styleable.View_android_paddingTop, paddingTop),
            a.getDimensionPixelSize(R.styleable.View_android_paddingEnd,
                a.getDimensionPixelSize(R.styleable.View_android_paddingRight, paddingEnd)),
            a.getDimensionPixelSize(R.styleable.View_android_paddingBottom, paddingBottom))
    }

    // Sizing
    minimumHeight = a.getDimensionPixelSize(R.styleable.View_android_minHeight, 0)
    // Unlike padding, minimum sizes are reset to 0 when the style does not define them.
    minimumWidth = a.getDimensionPixelSize(R.styleable.View_android_minWidth, 0)

    if (this is TextView) {
        // Text paint is styled from the same defStyleAttr and defStyleRes as the view attributes.
        this.paint.applyStyle(context, null, defStyleAttr, defStyleRes)
        // A second typed array holds the text attributes. It is recycled on its own before the
        // outer array.
        val textArray = context.obtainStyledAttributes(null, R.styleable.TextAppearanceHelper, defStyleAttr, defStyleRes)
        textArray.getColorStateList(R.styleable.TextAppearanceHelper_android_textColor)?.let { setTextColor(it) }
        // The current spacing values serve as defaults, so spacing the style leaves out stays
        // unchanged.
        setLineSpacing(textArray.getDimension(R.styleable.TextAppearanceHelper_android_lineSpacingExtra, lineSpacingExtra),
            textArray.getFloat(R.styleable.TextAppearanceHelper_android_lineSpacingMultiplier, lineSpacingMultiplier))
        letterSpacing = textArray.getFloat(R.styleable.TextAppearanceHelper_android_letterSpacing, letterSpacing)
        textArray.recycle()

        // Gravity
        gravity = a.getInt(R.styleable.View_android_gravity, gravity)

        // All caps
        if (a.hasValue(R.styleable.View_android_textAllCaps)) {
            // textAllCaps is changed only when the style sets it, so an earlier setting survives
            // otherwise.
            isAllCaps = a.getBoolean(R.styleable.View_android_textAllCaps, false)
        }
    }

    a.recycle()
}

/**
 * Left and right are absolute, not start and end. Every side is 0 when the layout params are null
 * or do not support margins.
 */
val View.absoluteMargins: Rect
    get() = (layoutParams as? ViewGroup.MarginLayoutParams).let { lp ->
        Rect((lp?.leftMargin ?: 0), (lp?.topMargin ?: 0), (lp?.rightMargin ?: 0), (lp?.bottomMargin ?: 0))
    }

/**
 * Adds the left and top of each ViewGroup ancestor up to toParent, not counting toParent itself.
 * If toParent is never reached, the sum runs to the root. Scroll and translation are ignored.
 * Example: a view at (10,20) inside a group at (5,5) under toParent gives (15,25).
 */
fun View.getCoords(toParent: ViewParent): Point {
    var coords = Point(left, top)
    var parent = this.parent
    while (parent != null && parent != toParent) {
        if (parent is ViewGroup) {
            coords.x += parent.left
            coords.y += parent.top
        }
        parent = parent.parent
    }
    return coords
}

/**
 * Stops at the first ancestor whose id equals parentId, without adding that ancestor's offset. It
 * also stops at the first parent that is not a View.
 */
fun View.getCoords(parentId: Int): Point {
    var coords = Point(left, top)
    var parent = this.parent
    while (parent != null && parent is View && parent.id != parentId) {
        if (parent is ViewGroup) {
            coords.x += parent.left
            coords.y += parent.top
        }
        parent = parent.parent
    }
    return coords
}

/**
 * Converts the two-element location array into a Point.
 */
fun View.getLocationInWindow(): Point {
    val array = IntArray(2)
    getLocationInWindow(array)
    return Point(array[0], array[1])
}

fun View.getLocationOnScreen(): Point {
    val array = IntArray(2)
    getLocationOnScreen(array)
    return Point(array[0], array[1])
}

/**
 * Relative margins: start fills the Rect's left slot and end fills its right slot.
 */
val View.margins: Rect
    get() = (layoutParams as? ViewGroup.MarginLayoutParams).let { lp ->
        Rect((lp?.marginStart ?: 0), (lp?.topMargin ?: 0), (lp?.marginEnd ?: 0), (lp?.bottomMargin ?: 0))
    }

/**
 * Measures again only when forced or when either measured dimension is 0. The default spec is
 * UNSPECIFIED with size 0, so the view reports its own desired size, and the height spec defaults
 * to the width spec. A view that truly measures to 0 is measured again on every call.
 */
fun View.getMeasuredSize(
        forceMeasure: Boolean = false,
        defaultWidthMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        defaultHeightMeasureSpec: Int = defaultWidthMeasureSpec): Point {
    if (forceMeasure || measuredHeight == 0 || measuredWidth == 0) {
        measure(defaultWidthMeasureSpec, defaultHeightMeasureSpec)
    }
    return Point(measuredWidth, measuredHeight)
}

/**
 * The callback gets the top system-window inset, and the insets it returns become the listener's
 * result.
 */
fun <V : View> V.getStatusBarHeightCompat(callback: V.(statusBarHeight: Int) -> WindowInsetsCompat) {
    setOnApplyWindowInsetsListenerCompat {
        callback(it.systemWindowInsetTop)
    }
}

/**
 * If both sides are 0, the callback waits for the next global layout and then removes its
 * listener, so it fires once. Otherwise the callback is posted. Either way it runs later, never
 * during this call.
 */
fun View.getViewSize(callback: (size: Point) -> Unit) {
    if (width == 0 && height == 0) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                callback(Point(width, height))
            }
        })
    } else {
        post {
            callback(Point(width, height))
        }
    }
}

fun View.hideKeyboard(flags: Int = InputMethodManager.HIDE_NOT_ALWAYS) {
    context.inputMethodManager.hideSoftInputFromWindow(windowToken, flags)
}

/**
 * Throws for any receiver that is not a ViewGroup.
 */
fun View.inflate(@LayoutRes layoutResId: Int, attachToRoot: Boolean = false): View {
    return (this as? ViewGroup)?.let { viewGroup ->
        viewGroup.inflate(layoutResId, attachToRoot)
    } ?: throw IllegalArgumentException("Inflate can only be called on ViewGroup")
}

fun Iterable<View>.setEnabled(enabled: Boolean) {
    forEach { it.isEnabled = enabled }
}

fun Array<View>.setEnabled(enabled: Boolean) {
    forEach { it.isEnabled = enabled }
}

fun View.setHeight(@Px height: Int, ignoreIfNoParams: Boolean = true) {
    // Reassigning layoutParams makes the view request layout. With no params, the call does
    // nothing unless ignoreIfNoParams is false, in which case it throws.
    layoutParams?.apply { this.height = height }
        ?.let { layoutParams = it }
        ?: let { if(!ignoreIfNoParams) throw IllegalStateException("Cannot set height on a view with no layout params.") }
}

fun View.setHorizontalMargins(@Px value: Int, fallbackLayoutParams: ViewGroup.MarginLayoutParams? = null) {
    setMargins(start = value, end = value, fallbackLayoutParams = fallbackLayoutParams)
}

fun View.setHorizontalPadding(@Px padding: Int) {
    setPaddings(start = padding, end = padding)
}

fun View.setMargins(
        @Px start: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0,
        @Px end: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0,
        @Px top: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
        @Px bottom: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0,
        fallbackLayoutParams: ViewGroup.MarginLayoutParams? = null) {
    // The defaults are the current margins, so named arguments change only the sides given. When
    // the view has no MarginLayoutParams, the fallback is filled in and installed, replacing any
    // existing params. Throws when neither is available.
    val lp = layoutParams as? ViewGroup.MarginLayoutParams
    if (lp == null && fallbackLayoutParams == null) {
        throw UnsupportedOperationException(if (layoutParams == null)
            "View has no layout params" else "$layoutParams does not support margins")
    }

    (lp ?: fallbackLayoutParams!!).apply {
        setMarginStart(start)
        setMarginEnd(end)
        topMargin = top
        bottomMargin = bottom
    }

    if (lp == null) {
        layoutParams = fallbackLayoutParams
    } else {
        // The existing params were changed in place, which does not start a layout pass on its
        // own, so one is requested here.
        requestLayout()
    }
}

fun View.setMargins(@Px horizontal: Int = 0, @Px vertical: Int = 0, fallbackLayoutParams: ViewGroup.MarginLayoutParams? = null) {
    // Example: setMargins(horizontal = 8, vertical = 4) sets start and end to 8 and top and bottom
    // to 4.
    setMargins(horizontal, horizontal, vertical, vertical, fallbackLayoutParams)
}

fun View.setMarginsAbsolute(
        @Px left: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
        @Px right: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
        @Px top: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
        @Px bottom: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) {
    // Absolute left and right margins. There is no fallback here, so params that do not support
    // margins always throw.
    if (layoutParams !is ViewGroup.MarginLayoutParams) {
        throw UnsupportedOperationException(if (layoutParams == null)
            "View has no layout params" else "$layoutParams does not support margins")
    }
    (layoutParams as ViewGroup.MarginLayoutParams).apply {
        leftMargin = left
        rightMargin = right
        topMargin = top
        bottomMargin = bottom
    }
    requestLayout()
}

@RequiresApi(21)
fun <V : View> V.setOnApplyWindowInsetsListenerCompat(callback: V.(WindowInsetsCompat) -> WindowInsetsCompat) {
    // The platform's view argument is ignored, and the callback runs with the receiver as this.
    // Its return value is what the listener returns.
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, wi -> callback(wi) }
}

/**
 * Sets click listeners on view that is debounced. Prevents multiple clicks from being registered x ms apart.
 */
fun <V : View> V.setOnDebounceClickListener(
        debounceKey: Any = Debounce,
        debounceMs: Long = 300L,
        listener: () -> Unit): V {
    // The default key is the Debounce object itself, shared by every call that does not pass a
    // key. Returns the receiver for chaining.
    setOnClickListener(Debounce.OnClickListener(debounceKey, debounceMs, listener))
    return this
}

/**
 * Same as setOnDebounceClickListener but receives the actual view instead.
 */
fun <V : View> V.setOnViewDebounceClickListener(
        debounceKey: Any = Debounce,
        debounceMs: Long = 300L,
        listener: View.OnClickListener): V {
    // Same as above, but the listener receives the clicked view.
    setOnClickListener(Debounce.ViewOnClickListener(debounceKey, debounceMs, listener))
    return this
}

fun View.setPaddings(
        @Px start: Int = paddingStart,
        @Px top: Int = paddingTop,
        @Px end: Int = paddingEnd,
        @Px bottom: Int = paddingBottom) {
    // Start and end are relative. The defaults keep the current padding on the sides not named.
    setPaddingRelative(start, top, end, bottom)
}

fun View.setPaddingsAbsolute(
        @Px left: Int = paddingLeft,
        @Px top: Int = paddingTop,
        @Px right: Int = paddingRight,
        @Px bottom: Int = paddingBottom) {
    // Absolute left and right. Sides not named keep their current padding.
    setPadding(left, top, right, bottom)
}

fun View.setPaddings(@Px padding: Int) {
    // Applies the same padding to all four sides.
    setPadding(padding, padding, padding, padding)
}

fun View.setVerticalMargins(@Px value: Int, fallbackLayoutParams: ViewGroup.MarginLayoutParams? = null) {
    setMargins(top = value, bottom = value, fallbackLayoutParams = fallbackLayoutParams)
}

fun View.setVerticalPadding(@Px padding: Int) {
    setPaddings(top = padding, bottom = padding)
}

fun Iterable<View>.setVisibility(visible: Boolean) {
    // A false value maps to GONE, never INVISIBLE.
    setVisibility(if (visible) View.VISIBLE else View.GONE)
}

fun Array<View>.setVisibility(visible: Boolean) {
    setVisibility(if (visible) View.VISIBLE else View.GONE)
}

fun View.setWidth(@Px width: Int, ignoreIfNoParams: Boolean = true) {
    // Same rules as setHeight, applied to width.
    layoutParams?.apply { this.width = width }
        ?.let { layoutParams = it }
        ?: let { if(!ignoreIfNoParams) throw IllegalStateException("Cannot set width on a view with no layout params.") }
}

fun Iterable<View>.setVisibility(
    visibility: Int) {
    // Applies the given visibility constant to every view in the collection.
    forEach { it.visibility = visibility }
}

fun Array<View>.setVisibility(
    visibility: Int) {
    forEach { it.visibility = visibility }
}

/**
 * Cancels any fade this function started earlier, stored under the viewTag_visibilityAnim tag, so
 * two animators never drive alpha at once. When showing, VISIBLE is set as the fade starts. When
 * hiding, visibilityIfShowFalse is set only after alpha reaches 0, so the fade stays visible. The
 * non-animated path changes visibility but never alpha.
 */
fun View.show(show: Boolean = true,
              visibilityIfShowFalse: Int = View.GONE,
              animate: Boolean = false,
              duration: Int = resources.getInteger(android.R.integer.config_shortAnimTime)) {
    (getTag(R.id.viewTag_visibilityAnim) as? ObjectAnimator)?.cancel()

    if (animate) {
        ObjectAnimator.ofFloat(this, View.ALPHA, if (show) 1f else 0f).apply {
            addListener(SimpleAnimatorListener(onStart = {
                if (show) this@show.visibility = View.VISIBLE
            }, onEnd = {
                if (!show) this@show.visibility = visibilityIfShowFalse
                this@show.setTag(R.id.viewTag_visibilityAnim, null)
            }))
            // The tag is stored before start so that a call made during the fade can find and
            // cancel it. The end callback clears the tag.
            this@show.setTag(R.id.viewTag_visibilityAnim, this)
            setDuration(duration.toLong())
            start()
        }
    } else {
        visibility = if (show) View.VISIBLE else visibilityIfShowFalse
    }
}

fun View.showKeyboard(flags: Int = InputMethodManager.SHOW_IMPLICIT): Boolean {
    // Returns the input method manager's answer on whether the request was handled.
    return context.inputMethodManager.showSoftInput(this, flags)
}

/**
 * @return use with caution (see code)
 * - If the view is currently hidden, this call will show it and return true.
 * - If the view is currently showing, this call will hide it and return false.
 */
fun View.toggleVisibility(invisibilityFlag: Int = View.GONE): Boolean {
    // INVISIBLE and GONE both become VISIBLE, and VISIBLE becomes invisibilityFlag. If
    // invisibilityFlag is itself VISIBLE, the view stays visible and the call returns true.
    visibility = if (visibility == View.VISIBLE) invisibilityFlag else View.VISIBLE
    return visibility == View.VISIBLE
}

fun <V : View> V.waitForLayout(callback: (v: V) -> Unit) {
    // Uses the same timing as getViewSize, but passes the receiver with its own type instead of a
    // size.
    getViewSize {
        callback(this)
    }
}

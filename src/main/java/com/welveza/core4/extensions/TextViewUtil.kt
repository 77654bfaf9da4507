/*
 * Extension functions for TextView: putting an inline icon span before or after the text,
 * replacing chosen compound drawables while keeping the others, wrapping a start or end drawable
 * with a gravity, setting HTML, string-resource or width-fitted text, and showing or hiding the
 * view by emptiness. The compound-drawable setters read the current drawables through the index
 * constants and properties below and pass them back, so only the sides named change. The icon path
 * resolves a drawable, optionally tints it, puts it in a span on a one-space string and joins that
 * to the text. Version checks pick the newer framework call where one exists.
 */
@file:JvmName("TextViewUtil")

package com.welveza.core4.extensions

import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import com.welveza.core4.graphics.DrawableGravityWrapper
import com.welveza.core4.text.span.VerticalCentredImageSpan

/**
 * Indices into the four-element compoundDrawables array (left, top, right, bottom); the relative
 * getters also use 0 and 2 for start and end.
 */
const val DRAWABLE_LEFT = 0
const val DRAWABLE_TOP = 1
const val DRAWABLE_RIGHT = 2
const val DRAWABLE_BOTTOM = 3

/**
 * The !! throws if AppCompatResources returns no drawable for the id.
 */
inline fun TextView.addIcon(@DrawableRes iconResId: Int, @Dimension horizontalPadding: Int = compoundDrawablePadding, @Dimension verticalOffset: Float = 0f, prefix: Boolean = true, setBoundsIntrinsic: Boolean = true, text: CharSequence = this@addIcon.text, tint: Boolean = false): VerticalCentredImageSpan {
    return addIcon(AppCompatResources.getDrawable(context, iconResId)!!, horizontalPadding, verticalOffset, prefix, setBoundsIntrinsic, text, tint)
}

inline fun TextView.addIcon(drawable: Drawable, @Dimension horizontalPadding: Int = compoundDrawablePadding, @Dimension verticalOffset: Float = 0f, prefix: Boolean = true, setBoundsIntrinsic: Boolean = true, text: CharSequence = this@addIcon.text, tint: Boolean = false): VerticalCentredImageSpan {
    // mutate() gives the drawable its own state, so tinting it does not change other drawables
    // loaded from the same resource.
    val tinted = if(tint) DrawableCompat.wrap(drawable.mutate()) else drawable
    val span = VerticalCentredImageSpan(tinted)
    // Pass false when the caller has already set bounds that should be kept.
    if(setBoundsIntrinsic)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    // The padding goes on the side facing the text: a prefix icon is padded on its right, a suffix
    // icon on its left.
    if(prefix)
        span.paddingRight = horizontalPadding
    else
        span.paddingLeft = horizontalPadding
    span.verticalOffset = verticalOffset
    span.tint = tint
    // The icon occupies a single space character; the span covers that character, range 0 to 1.
    val string = SpannableString(" ")
    string.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    // With text "Hi", prefix gives " Hi" and suffix gives "Hi ", the span sitting on the space;
    // the span is returned so the caller can adjust it later.
    this.text = TextUtils.concat(if(prefix) string else text, if(!prefix) string else text)
    return span
}


/** [TextView.setCompoundDrawablesWithIntrinsicBounds], keeping the current drawable for any side not given */
inline fun TextView.setCompoundDrawableAbsolute(left: Drawable? = compoundDrawableLeft, top: Drawable? = compoundDrawableTop, right: Drawable? = compoundDrawableRight, bottom: Drawable? = compoundDrawableBottom) {
    // Defaults are the current drawables, so omitted sides are kept, while passing null explicitly
    // clears that side; kept drawables also get their intrinsic bounds reapplied.
    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
}

/** [TextView.setCompoundDrawablesWithIntrinsicBounds], keeping the current drawable for any side not given */
inline fun TextView.setCompoundDrawableResourceAbsolute(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    // Unlike the Drawable version, null here means keep the current drawable, so a side cannot be
    // cleared through this call.
    setCompoundDrawablesWithIntrinsicBounds(
        if(left != null) context.getDrawableCompat(left) else compoundDrawableLeft,
        if(top != null) context.getDrawableCompat(top) else compoundDrawableTop,
        if(right != null) context.getDrawableCompat(right) else compoundDrawableRight,
        if(bottom != null) context.getDrawableCompat(bottom) else compoundDrawableBottom)
}

/** Returns a drawable from the given compoundDrawable position */
inline val TextView.compoundDrawableLeft get() = compoundDrawables[DRAWABLE_LEFT]
/** Returns a drawable from the given compoundDrawable position */
inline val TextView.compoundDrawableTop get() = compoundDrawables[DRAWABLE_TOP]
/** Returns a drawable from the given compoundDrawable position */
inline val TextView.compoundDrawableRight get() = compoundDrawables[DRAWABLE_RIGHT]
/** Returns a drawable from the given compoundDrawable position */
inline val TextView.compoundDrawableBottom get() = compoundDrawables[DRAWABLE_BOTTOM]

/**
 * Counts the characters of the current text.
 */
val TextView.isEmpty: Boolean
    get() = length() == 0

val TextView.isNotEmpty: Boolean inline get() = !isEmpty


@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
inline fun TextView.setCompoundDrawable(start: Drawable? = compoundDrawableStart, top: Drawable? = compoundDrawableTop, end: Drawable? = compoundDrawableEnd, bottom: Drawable? = compoundDrawableBottom) {
    // Relative form: start and end follow the layout direction rather than fixed left and right.
    setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
}


@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
inline fun TextView.setCompoundDrawableResource(start: Int? = null, top: Int? = null, end: Int? = null, bottom: Int? = null) {
    // A null id keeps the current relative drawable for that side.
    setCompoundDrawablesRelativeWithIntrinsicBounds(
        if(start != null) context.getDrawableCompat(start) else compoundDrawableStart,
        if(top != null) context.getDrawableCompat(top) else compoundDrawableTop,
        if(end != null) context.getDrawableCompat(end) else compoundDrawableEnd,
        if(bottom != null) context.getDrawableCompat(bottom) else compoundDrawableBottom)
}

/** Returns the start compoundDrawable for the [TextView] from [TextView.getCompoundDrawablesRelative] */
val TextView.compoundDrawableStart: Drawable?
    get() = compoundDrawablesRelative[DRAWABLE_LEFT]

/** Returns the end compoundDrawable for the [TextView] from [TextView.getCompoundDrawablesRelative] */
val TextView.compoundDrawableEnd: Drawable?
    get() = compoundDrawablesRelative[DRAWABLE_RIGHT]



/**
 * Sets an HTML formatted string with the given [flags]
 *
 * @param flags see [Html.FROM_HTML_MODE_LEGACY], etc
 */
inline fun TextView.setHtml(html: String, flags: Int = 0) {
    // The flags overload needs API 24; below it the one-argument form is used and flags are
    // ignored.
    text = if(Build.VERSION.SDK_INT >= 24)
            Html.fromHtml(html, flags)
        else Html.fromHtml(html)
}

/**
 * A null receiver does nothing; the alpha (0 to 255) is applied to every state colour of the
 * text's ColorStateList.
 */
inline fun TextView?.setTextAlpha(alpha: Int) {
    if(this != null) setTextColor(textColors.withAlpha(alpha))
}

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
fun TextView.withCompoundDrawableStartGravity(gravity: Int, @Px gravityOffset: Int = 0) {
    // Throws if no start drawable is set; the other sides are kept by setCompoundDrawable's
    // defaults, and calling again wraps the previous wrapper.
    val existingDrawable = compoundDrawableStart!!
    setCompoundDrawable(
        start = DrawableGravityWrapper(
            existingDrawable,
            gravity,
            gravityOffset
        ))
}

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
fun TextView.withCompoundDrawableEndGravity(gravity: Int, @Px gravityOffset: Int = 0) {
    // Same as the start variant, but throws if no end drawable is set.
    val existingDrawable = compoundDrawableEnd!!
    setCompoundDrawable(
        end = DrawableGravityWrapper(
            existingDrawable,
            gravity,
            gravityOffset
        ))
}

fun TextView.setTextResource(@StringRes res: Int, showHide: Boolean = false): Boolean {
    // An id of 0 clears the text instead of looking up a resource.
    text = if(res != 0) resources.getString(res) else ""
    // Returns true when showHide is false; otherwise it returns whether the text is non-empty,
    // after updating visibility.
    return if(!showHide) true else showHideIfEmpty()
}

/**
 * Show or hide the [TextView] depending on whether [isNotEmpty]
 *
 * @returns [isNotEmpty]
 */
fun TextView.showHideIfEmpty(emptyVisibility: Int = View.GONE) =
    isNotEmpty.also { visibility = if(it) View.VISIBLE else emptyVisibility }

/**
 * Sets the text size of a TextView to fit a given width
 * @param availableWidth The total available width
 * @param textToMeasure The text to use for measurement
 * @param apply Will apply the calculated size if `true`
 */
inline fun TextView.setTextSizeToFitWidth(availableWidth: Int = width, textToMeasure: String = text.toString(), apply: Boolean = true): Float {
    val oldSize = textSize
    // Scales the current size by available width over measured width: width 200, text measuring
    // 100 at 20px gives 40px.
    val newSize = (availableWidth/paint.measureText(textToMeasure))*oldSize
    // Pixel units because textSize and the computed size are in pixels.
    if(apply) this.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize)
    return newSize
}

inline fun TextView.setTextAppearanceCompat(@StyleRes styleResId: Int) {
    // API 23 added the overload without a Context; older versions use the deprecated Context form.
    if(Build.VERSION.SDK_INT >= 23) setTextAppearance(styleResId) else setTextAppearance(context, styleResId)
}

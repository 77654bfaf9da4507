/*
 * Draws one line of text centered inside its bounds minus a padding rect, using a TextPaint set to
 * center alignment. The measured text rect is cached and recomputed lazily when the text changes.
 * The padded draw rect is rebuilt whenever the bounds or padding change, so draw only reads cached
 * rects. Intrinsic size is the measured text plus padding.
 */
package com.welveza.core4.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import com.welveza.core4.extensions.applyStyle

// TODO: Respect different gravities
class TextDrawable : Drawable {

    private val textPaint: TextPaint
    /**
     * Set whenever the text changes; calculateTextBoundsIfNeeded clears it after measuring again.
     */
    private var textBoundsDirty: Boolean = true
    private val textBounds = Rect()
    private val padding = Rect()
    /**
     * The bounds shrunk by padding and rebuilt by updateBounds; draw centers the text in this
     * rect.
     */
    private val boundsWithPadding = Rect()

    var text: String? = null
        set(value) {
            if (field != value) {
                field = value
                textBoundsDirty = true
                invalidateSelf()
            }
        }

    constructor(paint: Paint, text: String? = null) : super() {
        textPaint = TextPaint(paint).also {
            it.textAlign = Paint.Align.CENTER
        }
        this.text = text
    }

    constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleArr: Int = 0, @StyleRes defStyleRes: Int = 0, text: String? = null) : super() {
        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).also {
            it.applyStyle(context, attrs, defStyleArr, defStyleRes)
            it.textAlign = Paint.Align.CENTER
        }
        this.text = text
    }

    /**
     * getTextBounds gives the tight ink rect of the glyphs, measured from the baseline, not the
     * advance width; null text yields an empty rect.
     */
    private fun calculateTextBoundsIfNeeded(): Rect {
        if (textBoundsDirty) {
            val currentText = text
            if (currentText != null) {
                textPaint.getTextBounds(currentText, 0, currentText.length, textBounds)
            } else {
                textBounds.setEmpty()
            }

            textBoundsDirty = false
        }
        return textBounds
    }

    private fun updateBounds(invalidate: Boolean) {
        boundsWithPadding.set(bounds)
        boundsWithPadding.left += padding.left
        boundsWithPadding.right -= padding.right
        boundsWithPadding.top += padding.top
        boundsWithPadding.bottom -= padding.bottom

        // If padding exceeds the bounds, padding is ignored and the full bounds are used: 10px
        // tall bounds with 8px top and 8px bottom padding would give a height of -6.
        if (boundsWithPadding.height() < 0 || boundsWithPadding.width() < 0) {
            boundsWithPadding.set(bounds)
        }

        if (invalidate) {
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        // The baseline is placed so the center of the glyphs' ink rect lands on the center of the
        // bounds: with ink top -20 and bottom 4 (center -8) in bounds centered at y=50, the
        // baseline is 58.
        fun textYBaseline(bounds: Rect) =
            bounds.exactCenterY() - textBounds.exactCenterY()

        // Refreshes textBounds before textYBaseline reads them.
        calculateTextBoundsIfNeeded()
        text?.let { currentText ->
            canvas.drawText(currentText, boundsWithPadding.exactCenterX(), textYBaseline(boundsWithPadding), textPaint)
        }
    }

    override fun getIntrinsicHeight() = calculateTextBoundsIfNeeded().height() + padding.top + padding.bottom

    override fun getIntrinsicWidth() = calculateTextBoundsIfNeeded().width() + padding.left + padding.right

    @Suppress("OverridingDeprecatedMember")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    /**
     * Always reports that padding is present, even when every side is zero.
     */
    override fun getPadding(padding: Rect): Boolean {
        padding.set(this.padding)
        return true
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updateBounds(false)
    }

    override fun setAlpha(alpha: Int) {
        if (textPaint.alpha != alpha) {
            textPaint.alpha = alpha
            invalidateSelf()
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    fun setPadding(padding: Rect) {
        this.padding.set(padding)
        updateBounds(true)
    }

    fun setPadding(left: Int = padding.left, top: Int = padding.top, right: Int = padding.right, bottom: Int = padding.bottom) {
        padding.apply {
            this.left = left
            this.right = right
            this.top = top
            this.bottom = bottom
        }
        updateBounds(true)
    }
}

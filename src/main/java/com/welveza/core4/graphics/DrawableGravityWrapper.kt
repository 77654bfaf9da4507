/*
 * Draws a wrapped drawable shifted by a translation chosen from a gravity value and a pixel
 * offset, and passes most other Drawable calls (bounds, state, alpha, tint, theme, hotspot)
 * straight to the wrapped drawable. updateOffsets caches the shift in offsetLeft and offsetTop,
 * using the last seen canvas size and the inner drawable's intrinsic size. The gravity setters
 * rerun it and request a redraw. draw reruns it when the canvas size changes, then translates the
 * canvas. init takes over the inner drawable's callback so its requests reach this wrapper's own
 * callback.
 */
package com.welveza.core4.graphics

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Region
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.Gravity

/**
 *
 * Wraps an existing drawable to offset it by "gravity" specified by user
 *
 * For example, if we have a 150x150 Red dot, and are using base gravity of CENTER, the red dot will be centered with
 * the canvas the drawable is rendered on. By using a DrawableGravityWrapper, we can alter the gravity to offset
 * such.
 *
 * By default, if gravity is set to 0, we emulate the parent drawable's behavior.
 *
 * To offset the drawable by a specific amount of pixels, set the gravityOffset. The offset is always relative to
 * the gravity value.
 *
 *
 */
class DrawableGravityWrapper(
        val drawable: Drawable,
        gravity: Int = 0,
        gravityOffset: Int = 0) : Drawable() {

    /**
     * Recomputes offsets with the cached canvas size and invalidates, so the next draw uses them
     * even when the canvas size is unchanged.
     */
    var gravity: Int = gravity
        set(value) {
            field = value
            updateOffsets()
            invalidateSelf()
        }

    /**
     * Added after gravity: it points inward for TOP, BOTTOM, LEFT and RIGHT, and down or right for
     * the center values.
     */
    var gravityOffset: Int = gravityOffset
        set(value) {
            field = value
            updateOffsets()
            invalidateSelf()
        }

    /**
     * Both start at 0, so offsets computed before the first draw use a zero-size canvas; draw
     * redoes them once it sees a real size.
     */
    private var canvasHeight = 0
    private var canvasWidth = 0

    /**
     * Stays 0 on an axis when gravity is 0 or that axis matches no handled value; gravityOffset is
     * then ignored.
     */
    private var offsetLeft : Float = 0f
    private var offsetTop : Float = 0f

    init {
        // Inner invalidate and schedule requests are re-sent with this wrapper as the source. The
        // outer callback is read on each call, so it may be set after construction.
        drawable.callback = object: Callback {
            override fun invalidateDrawable(who: Drawable) {
                callback?.invalidateDrawable(this@DrawableGravityWrapper)
            }

            override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
                callback?.scheduleDrawable(this@DrawableGravityWrapper, what, `when`)
            }

            override fun unscheduleDrawable(who: Drawable, what: Runnable) {
                callback?.unscheduleDrawable(this@DrawableGravityWrapper, what)
            }
        }
        setBounds(drawable.bounds)
    }

    /**
     * Example: canvas 300 tall, intrinsic height 150, gravityOffset 10. TOP gives -(150 - 75) + 10
     * = -65, BOTTOM gives 150 - 75 - 10 = 65, and CENTER_VERTICAL gives 10. Widths are handled the
     * same way.
     */
    private fun updateOffsets() {
        val gVert = gravity and Gravity.VERTICAL_GRAVITY_MASK
        val gHoriz = gravity and Gravity.HORIZONTAL_GRAVITY_MASK

        // The pair named X holds half heights and feeds offsetTop; the pair named Y holds half
        // widths and feeds offsetLeft.
        val canvasCenterX = canvasHeight/2f
        val canvasCenterY = canvasWidth/2f

        val drawableCenterX = drawable.intrinsicHeight/2f
        val drawableCenterY = drawable.intrinsicWidth/2f

        // Shifting by half the free space moves a drawable that draws centered to the matching
        // edge.
        offsetTop = when(gVert) {
            Gravity.CENTER_VERTICAL -> gravityOffset.toFloat()
            Gravity.TOP -> -(canvasCenterX - drawableCenterX) + gravityOffset
            Gravity.BOTTOM -> canvasCenterX - drawableCenterX - gravityOffset
            else -> 0f
        }
        offsetLeft = when(gHoriz) {
            Gravity.CENTER_HORIZONTAL -> gravityOffset.toFloat()
            Gravity.LEFT -> -(canvasCenterY - drawableCenterY) + gravityOffset
            Gravity.RIGHT -> canvasCenterY - drawableCenterY - gravityOffset
            else -> 0f
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyTheme(t: Resources.Theme) {
        drawable.applyTheme(t)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun canApplyTheme(): Boolean {
        return drawable.canApplyTheme()
    }

    override fun clearColorFilter() {
        drawable.clearColorFilter()
    }

    /**
     * Offsets are measured against the whole canvas, not this drawable's bounds.
     */
    @SuppressLint("CanvasSize")
    override fun draw(canvas: Canvas) {
        // Restore keeps the translation from affecting anything drawn later on the same canvas.
        canvas.save()
        // Offsets are cached and recomputed when the canvas size differs from the previous
        // draw or when gravity or gravityOffset changes.
        if (canvas.height != canvasHeight || canvas.width != canvasWidth) {
            canvasHeight = canvas.height
            canvasWidth = canvas.width
            updateOffsets()
        }
        canvas.translate(offsetLeft, offsetTop)
        drawable.draw(canvas)
        canvas.restore()
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    override fun getAlpha(): Int {
        return drawable.alpha
    }

    override fun getChangingConfigurations(): Int {
        return drawable.changingConfigurations
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getColorFilter(): ColorFilter? {
        return drawable.colorFilter
    }

    override fun getCurrent(): Drawable {
        return drawable.current
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getDirtyBounds(): Rect {
        return drawable.dirtyBounds
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun getHotspotBounds(outRect: Rect) {
        return drawable.getHotspotBounds(outRect)
    }

    /**
     * The inner size is reported without the gravity shift.
     */
    override fun getIntrinsicHeight(): Int {
        return drawable.intrinsicHeight
    }

    override fun getIntrinsicWidth(): Int {
        return drawable.intrinsicWidth
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun getLayoutDirection(): Int {
        return drawable.layoutDirection
    }

    override fun getOpacity(): Int {
        return drawable.opacity
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getOutline(outline: Outline) {
        return drawable.getOutline(outline)
    }

    override fun getPadding(padding: Rect): Boolean {
        return drawable.getPadding(padding)
    }

    override fun getState(): IntArray {
        return drawable.state
    }

    override fun getTransparentRegion(): Region? {
        return drawable.transparentRegion
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    override fun isAutoMirrored(): Boolean {
        return drawable.isAutoMirrored
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun isFilterBitmap(): Boolean {
        return drawable.isFilterBitmap
    }

    override fun isStateful(): Boolean {
        return drawable.isStateful
    }

    override fun jumpToCurrentState() {
        drawable.jumpToCurrentState()
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onLayoutDirectionChanged(layoutDirection: Int): Boolean {
        return drawable.onLayoutDirectionChanged(layoutDirection)
    }

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    override fun setAutoMirrored(mirrored: Boolean) {
        drawable.isAutoMirrored = mirrored
    }

    /**
     * Keeps the wrapper's bounds and the inner bounds identical; the shift is applied only in
     * draw.
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        drawable.setBounds(left, top, right, bottom)
    }

    override fun setBounds(bounds: Rect) {
        super.setBounds(bounds)
        drawable.bounds = bounds
    }

    override fun setChangingConfigurations(configs: Int) {
        drawable.changingConfigurations = configs
    }

    override fun setColorFilter(color: Int, mode: PorterDuff.Mode) {
        drawable.setColorFilter(color, mode)
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    override fun setFilterBitmap(filter: Boolean) {
        drawable.isFilterBitmap = filter
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun setHotspot(x: Float, y: Float) {
        drawable.setHotspot(x, y)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun setHotspotBounds(left: Int, top: Int, right: Int, bottom: Int) {
        drawable.setHotspotBounds(left, top, right, bottom)
    }

    override fun setState(stateSet: IntArray): Boolean {
        return drawable.setState(stateSet)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun setTint(tintColor: Int) {
        drawable.setTint(tintColor)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun setTintList(tint: ColorStateList?) {
        drawable.setTintList(tint)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun setTintMode(tintMode: PorterDuff.Mode?) {
        drawable.setTintMode(tintMode)
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        return drawable.setVisible(visible, restart)
    }

}

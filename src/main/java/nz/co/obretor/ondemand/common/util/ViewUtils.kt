/*
 * Works out the screen's size and keeps it for later calls, and adds small view helpers for click
 * listeners, visibility, dp conversion and snapped smooth scrolling. The first call to
 * getScreenMetrics reads the display and fills two ScreenMetrics objects together, a normal one
 * and a fullscreen one. After that, the Activity argument is ignored and isFullscreen only picks
 * which cached object is returned. The two objects are assigned together, so either both are null
 * or neither is.
 */
package nz.co.obretor.ondemand.common.util

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import androidx.annotation.Dimension
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.common.CommonGlobal

@Suppress("MagicNumber")
object ViewUtils {

    /**
     * Nothing in this object clears these, so every later call returns the values measured on the
     * first call.
     */
    private var screenMetrics: ScreenMetrics? = null
    private var fullscreenMetrics: ScreenMetrics? = null

    @Suppress("ReturnCount")
    @JvmStatic
    fun getScreenMetrics(activity: Activity, isFullscreen: Boolean): ScreenMetrics {
        if (screenMetrics == null) {
            val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val d = wm.defaultDisplay
            val displayMetrics = DisplayMetrics()
            d.getMetrics(displayMetrics)
            var realWidth = displayMetrics.widthPixels
            var realHeight = displayMetrics.heightPixels
            var noSoftButtonsBar = false
            try {
                val realSize = Point()
                // getRealSize is called by reflection to fill realSize; if the call throws,
                // noSoftButtonsBar stays false.
                Display::class.java.getMethod("getRealSize", Point::class.java).invoke(d, realSize)
                val diff = Math.abs(realHeight - realSize.y + (realWidth - realSize.x))
                // True only when the gap between the metrics size and the real size is positive
                // and under 50dp; at density 2 that means a gap of 1 to 99 pixels.
                noSoftButtonsBar = diff > 0 && diff < 50 * activity.resources.displayMetrics.density
            } catch (ignored: Exception) {
            }

            screenMetrics = ScreenMetrics()
            var portraitWidth = 0
            var height = 0
            var width = 0

            // The shorter side becomes the portrait width and landscape height, and the longer
            // side the landscape width; 2340x1080 and 1080x2340 both give 1080, 2340 and 1080.
            if (realWidth < realHeight) {
                portraitWidth = realWidth
                height = realHeight
                width = realWidth
            } else {
                portraitWidth = realHeight
                height = realWidth
                width = realHeight
            }

            screenMetrics?.portraitWidth = portraitWidth
            screenMetrics?.landscapeWidth = height
            screenMetrics?.landscapeHeight = width

            // size of (bottom) soft button bar
            val softButtonsBarHeight: Int = getSoftButtonsBarHeight(wm, activity)
            // Only on tablets with no menu key and no small gap is the bar height taken off the
            // landscape height.
            if (CommonGlobal.isTablet) {
                if (!noSoftButtonsBar && !ViewConfiguration.get(activity).hasPermanentMenuKey()) {
                    // tablet mode with soft buttons bar visible
                    screenMetrics!!.landscapeHeight -= softButtonsBarHeight
                }
            }

            fullscreenMetrics = ScreenMetrics()
            fullscreenMetrics?.portraitWidth = portraitWidth
            // The fullscreen landscape width adds the bar height back, so that space counts as
            // usable.
            fullscreenMetrics?.landscapeWidth = height + softButtonsBarHeight
            fullscreenMetrics?.landscapeHeight = width

        }

        // Both objects were set in the same block, so the non-null assertions hold here.
        return if (isFullscreen) fullscreenMetrics!! else screenMetrics!!
    }

    private fun getSoftButtonsBarHeight(wm: WindowManager, activity: Activity): Int {
        val metrics = DisplayMetrics()
        // this will be the 'Without virtual buttons' case
        wm.defaultDisplay.getMetrics(metrics)
        val usableHeight = metrics.heightPixels
        // this will be the 'including virtual buttons' case
        wm.defaultDisplay.getRealMetrics(metrics)
        val realHeight = metrics.heightPixels
        return if (realHeight > usableHeight) {
            // The height is capped at 50dp; at density 3 with real 2400 and usable 2200, min(200,
            // 150) gives 150.
            Math.min(realHeight - usableHeight, (50 * activity.resources.displayMetrics.density).toInt())
        } else {
            0
        }
    }

    fun setViewsOnClickListener(listener: View.OnClickListener, vararg views: View?) {
        for (view in views) {
            view?.setOnClickListener(listener)
        }
    }

    fun setViewsVisible(visible: Boolean, vararg views: View?) {
        // Hidden views are set to GONE rather than INVISIBLE, so they take no layout space; null
        // views are skipped.
        val visibility = if (visible) View.VISIBLE else View.GONE
        for (view in views) {
            view?.visibility = visibility
        }
    }

    class ScreenMetrics {
        var portraitWidth: Int = 0
        var landscapeWidth: Int = 0
        var landscapeHeight: Int = 0

        fun getVideoAspectHeight(width: Int): Int {
            // Gives the 16:9 height, rounded down; 1000 gives 9000 / 16.0 = 562.5, which becomes
            // 562.
            return (width * 9 / 16.0f).toInt()
        }
    }

    @JvmStatic
    fun dpToPx(context: Context, @Dimension(unit = Dimension.DP) dp: Int): Float =
        dpToPx(context, dp.toFloat())

    fun dpToPx(context: Context, @Dimension(unit = Dimension.DP) dp: Float): Float =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )

    // smoothly scrolls to the given position, snapping it according to snapMode
    @Suppress("FunctionName")
    fun RecyclerView.smoothSnapToPosition(
        position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START
    ) {

        val smoothScroller = object : LinearSmoothScroller(this.context) {
            // The same snapMode is used for both axes; SNAP_TO_START lines the target item up with
            // the start edge.
            override fun getVerticalSnapPreference(): Int = snapMode

            override fun getHorizontalSnapPreference(): Int = snapMode
        }
        smoothScroller.targetPosition = position
        // If the RecyclerView has no layout manager, the call does nothing.
        this.layoutManager?.startSmoothScroll(smoothScroller)
    }
}

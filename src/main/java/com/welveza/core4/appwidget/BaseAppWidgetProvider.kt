package com.welveza.core4.appwidget

import android.annotation.TargetApi
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.DisplayMetrics
import android.util.Log

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes

import com.welveza.core4.extensions.applyStyle

import java.io.File
import java.util.Locale

/**
 * A base [AppWidgetProvider] that supports multiple layouts.
 */
abstract class BaseAppWidgetProvider : AppWidgetProvider() {

    companion object {
        val IS_JELLY_BEAN = true
        val PREF_CURRENT_LAYOUT = "l"
        //region samsung extensions
        private const val PREF_RECEIVED_ENABLED = "ren"
        private const val PREF_RECEIVED_DISABLED = "rdis"
        private const val PREF_CURRENT_IDS = "cids"
        val OPTION_TOUCHWIZ_SPAN_X = "widgetspanx"
        val OPTION_TOUCHWIZ_SPAN_Y = "widgetspany"
        private const val EXTRA_WIDGET_ID_SAMSUNG = "widgetId"
        //endregion
        //region android constants
        val OPTION_APPWIDGET_MIN_WIDTH = "appWidgetMinWidth"
        val OPTION_APPWIDGET_MIN_HEIGHT = "appWidgetMinHeight"
        //endregion

        fun createTextBitmap(textPaint: TextPaint, text: String, extraSpacingBelowText: Float): Bitmap {
            // Rounded up so the last glyph is not clipped by a fractional width.
            val textWidth = Math.ceil(Layout.getDesiredWidth(text, textPaint).toDouble()).toInt()
            val textLayout = StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, extraSpacingBelowText, false)

            // The layout only sizes the bitmap. The text is drawn as a single line with its
            // baseline at textSize, and the extra spacing is added to the height.
            val bitmap = Bitmap.createBitmap(textLayout.width, (textLayout.height + extraSpacingBelowText).toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawText(text, 0f, textPaint.textSize, textPaint)
            return bitmap
        }

        /**
         * Anti-aliasing is set through the constructor flag. Everything else comes from the style
         * resource via applyStyle.
         */
        fun createTextPaint(context: Context, @StyleRes fontStyleResId: Int): TextPaint {
            val fontPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            fontPaint.isSubpixelText = true
            fontPaint.applyStyle(context, defStyleRes = fontStyleResId)
            return fontPaint
        }

        fun createTextPaint(typeface: Typeface, textSize: Float, textColour: Int): TextPaint {
            val fontPaint = TextPaint()
            fontPaint.typeface = typeface
            fontPaint.textSize = textSize
            fontPaint.isAntiAlias = true
            fontPaint.isSubpixelText = true
            fontPaint.color = textColour
            fontPaint.textAlign = Paint.Align.LEFT
            return fontPaint
        }
    }

    private fun printBundle(prefix: String, bundle: Bundle?) {
        if (!isDebugMode() || bundle == null) {
            return
        }
        for (key in bundle.keySet()) {
            val value = bundle.get(key)
            Log.d(javaClass.simpleName, String.format(Locale.ENGLISH,
                    "%s %s: %s",
                    prefix,
                    key,
                    value))
            if (value is Bundle) {
                printBundle(key, value)
            }
        }
    }

    private fun ensureEnabledAndIdAdded(context: Context, appWidgetId: Int) {
        val hasEnabledBeenCalled: Boolean
        synchronized (javaClass) {
            val prefs = getSharedPrefsForProvider(context)
            hasEnabledBeenCalled = prefs.getBoolean(PREF_RECEIVED_ENABLED, false)
            if (appWidgetId != 0) {
                val widgetIdsList = getCurrentAppWidgetIds(prefs).toMutableList()
                if (widgetIdsList.indexOf(appWidgetId) < 0) {
                    widgetIdsList.add(appWidgetId)
                    setCurrentAppWidgetIds(prefs, widgetIdsList.toIntArray())
                }
            }
        }
        // onEnabled runs after the lock is released; it takes the same lock itself to set the
        // flags. ID 0 is AppWidgetManager.INVALID_APPWIDGET_ID, so it is never stored, and an ID
        // already in the list is not added twice.
        if (!hasEnabledBeenCalled) {
            onEnabled(context)
        }
    }

    private fun ensureDisabledAndIdRemoved(intent: Intent, context: Context, appWidgetId: Int): Boolean {
        // Read from AppWidgetManager before the lock is taken. The last-widget check relies on the
        // system still listing the widget being deleted, e.g. [7] when deleting 7.
        val widgetIds = getAppWidgetIds(context)
        val hasDisabledBeenCalled: Boolean
        synchronized (javaClass) {
            val prefs = getSharedPrefsForProvider(context)
            hasDisabledBeenCalled = prefs.getBoolean(PREF_RECEIVED_DISABLED, false)

            val widgetIdsList = getCurrentAppWidgetIds(prefs).toMutableList()
            val removeIndex = widgetIdsList.indexOf(appWidgetId)
            if (removeIndex != -1) {
                widgetIdsList.removeAt(removeIndex)
                setCurrentAppWidgetIds(prefs, widgetIdsList.toIntArray())
            }
        }

        // The last widget of this provider is being deleted.
        if (widgetIds.size == 1 && widgetIds[0] == appWidgetId && !hasDisabledBeenCalled) {
            super.onReceive(context, intent)
            this.onDisabled(context)
            return true
        }
        return false
    }

    /**
     * Performs a clear then set operation on the value in the shared preferences.
     */
    private fun setCurrentAppWidgetIds(sharedPreferences: SharedPreferences, ids: IntArray) {
        synchronized (javaClass) {
            val idsNew = ids.contentToString()
            // commit() writes synchronously, so the list is on disk before the lock is released.
            sharedPreferences.edit().putString(PREF_CURRENT_IDS, idsNew).commit()
        }
    }

    /**
     * Returns our internal list of widget IDs.
     */
    private fun getCurrentAppWidgetIds(sharedPreferences: SharedPreferences): IntArray {
        // The IDs are stored in the IntArray.contentToString form, e.g. "[3, 7]", which parses
        // back to [3, 7]. A missing key ("") or an empty list ("[]") gives an empty array, and an
        // entry that is not an integer throws NumberFormatException.
        synchronized (javaClass) {
            val idsOld = sharedPreferences.getString(PREF_CURRENT_IDS, "")!!
            val result = idsOld
                    .replace("[", "")
                    .replace("]", "")
                    .trim { it <= ' ' }
            if (result.isBlank()) {
                return IntArray(0)
            }
            else {
                return result.split(Regex(",")).dropLastWhile { it.isEmpty() }
                             .map { it.trim { it <= ' ' }.toInt() }
                             .toIntArray()
            }
        }
    }

    fun getCurrentAppWidgetIds(context: Context): IntArray {
        return getCurrentAppWidgetIds(getSharedPrefsForProvider(context))
    }

    /**
     * If true, this Provider is in debug mode and formats the extras of received intents.
     */
    abstract fun isDebugMode(): Boolean

    /**
     * Returns a layout res ID based on the size of the widget.
     */
    @LayoutRes
    abstract fun getLayoutForSize(info: AppWidgetProviderInfo, sizeInfo: WidgetSizeInfo): Int

    /**
     * Once the widget's layout is chosen, update the contents.
     *
     * @param layoutResId [LayoutRes] that is inflated.
     * @param sizeInfo mostly informational, includes the approximate min/max pixel sizes as well as min/max cell spans.
     */
    abstract fun updateWidget(context: Context, appWidgetManager: AppWidgetManager,
                              appWidgetId: Int, options: Bundle?, @LayoutRes layoutResId: Int, sizeInfo: WidgetSizeInfo?)

    @LayoutRes
    abstract fun getDefaultLayout(info: AppWidgetProviderInfo): Int

    /**
     * Returns [SharedPreferences] for this provider.
     */
    fun getSharedPrefsForProvider(context: Context): SharedPreferences {
        // Mode 0 is Context.MODE_PRIVATE. The file is named after the runtime class, so each
        // subclass keeps its own ID list and flags. Renaming the class leaves the old state
        // behind.
        return context.getSharedPreferences(this.sharedPrefsNameForProvider, 0)
    }

    /**
     * Returns [SharedPreferences] for a given widget ID.
     */
    fun getSharedPrefsForWidget(context: Context, appWidgetId: Int): SharedPreferences {
        return context.getSharedPreferences(getSharedPrefsNameForWidget(appWidgetId), Context.MODE_PRIVATE)
    }

    /**
     * The name of the shared pref file used to store data about our single instance of this config.
     */
    val sharedPrefsNameForProvider: String
        get() = javaClass.name // Using canonical or name shouldn't matter, just stable.

    /**
     * The name of the shared pref file when storing data about widgets with a specific ID.
     */
    fun getSharedPrefsNameForWidget(appWidgetId: Int): String {
        // The per-widget file name holds only the widget ID, not the provider class.
        return "w_$appWidgetId"
    }

    /**
     * Calculates the number of cells a user picked a widget to take up from the
     * given minimum pixel dimensions.
     *
     * [AppWidgetProviderInfo.minWidth]
     * [AppWidgetProviderInfo.minHeight]
     */
    fun calculateCellsForMinPx(displayMetrics: DisplayMetrics, minWidthOrHeightPx: Int):
            Int {
        val density = displayMetrics.density
        val cellSize = 70  // Current cell size in DP.
        val padding = 30   // Current cell padding in DP.
        // Example at density 2: a 220px minimum gives ceil((220 + 2*30) / (70*2)) = ceil(280 /
        // 140) = 2 cells.
        val smallestCellSpan = Math.ceil(((minWidthOrHeightPx
                + density * padding) / (cellSize * density)).toDouble()).toInt()
        return smallestCellSpan
    }

    /**
     * From cells, returns the pixel min width / height.
     */
    fun calculateMinPxForCells(displayMetrics: DisplayMetrics, cells: Int): Int {
        val density = displayMetrics.density
        val cellSize = 70  // Current cell size in DP.
        val padding = 30   // Current cell padding in DP.
        // Inverse of calculateCellsForMinPx. Example at density 2: 2 cells give 70*2*2 - 2*30 =
        // 220px, which maps back to 2 cells.
        val minHeightPx = (cellSize * density * cells - density * padding).toInt()
        return minHeightPx
    }

    /**
     * If true, [onAppWidgetOptionsChanged] updates the widget even when its layout has not changed.
     */
    fun alwaysUpdateOnResize(): Boolean {
        return true
    }

    @TargetApi(16)
    fun getWidgetSizeInfo(displayMetrics: DisplayMetrics, appWidgetInfo: AppWidgetProviderInfo?,
                          appWidgetId: Int, options: Bundle = Bundle()) : WidgetSizeInfo? {
        // This is the only null return, so callers get null exactly when no provider info exists.
        if (appWidgetInfo == null) {
            return null
        }

        // Span extras win when positive. A missing or zero span falls back to a cell count
        // computed from the pixel minimum. Max cells always come from the pixel maximum, and a
        // missing max pixel size falls back to the min.
        var cellMinWidth = options.getInt(OPTION_TOUCHWIZ_SPAN_X, 0)
        var cellMinHeight = options.getInt(OPTION_TOUCHWIZ_SPAN_Y, 0)
        val pxMinWidth = if (options.containsKey(OPTION_APPWIDGET_MIN_WIDTH))
            options.getInt(OPTION_APPWIDGET_MIN_WIDTH, appWidgetInfo.minWidth) else appWidgetInfo.minWidth
        var pxMinHeight = appWidgetInfo.minHeight
        if (options.containsKey(OPTION_APPWIDGET_MIN_HEIGHT)) {
            pxMinHeight = options.getInt(OPTION_APPWIDGET_MIN_HEIGHT, pxMinHeight)
        }

        var pxMaxWidth = pxMinWidth
        var pxMaxHeight = pxMinHeight
        if (IS_JELLY_BEAN) { // Added in API level 16 (Jelly Bean)
            pxMaxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, pxMinWidth)
            pxMaxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, pxMinHeight)
        }

        if (cellMinWidth <= 0) { // We could either be in a non-samsung device, or the samsung extras aren't set for some reason.
            cellMinWidth = calculateCellsForMinPx(displayMetrics, pxMinWidth)
        }
        if (cellMinHeight <= 0) { // We could either be in a non-samsung device, or the samsung extras aren't set for some reason.
            cellMinHeight = calculateCellsForMinPx(displayMetrics, pxMinHeight)
        }
        val cellMaxWidth = calculateCellsForMinPx(displayMetrics, pxMaxWidth)
        val cellMaxHeight = calculateCellsForMinPx(displayMetrics, pxMaxHeight)

        return WidgetSizeInfo(
                Point(pxMinWidth, pxMinHeight),
                Point(pxMaxWidth, pxMaxHeight),
                Point(cellMinWidth, cellMinHeight),
                Point(cellMaxWidth, cellMaxHeight))
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager,
                                           appWidgetId: Int, newOptions: Bundle) {
        val info = appWidgetManager.getAppWidgetInfo(appWidgetId)
        if (info == null) {
            return
        }

        val displayMetrics = context.resources.displayMetrics
        val sizeInfo = getWidgetSizeInfo(displayMetrics, info, appWidgetId, newOptions)
        var newLayoutId = -1
        if (sizeInfo == null) {
            newLayoutId = getDefaultLayout(info)
        } else {
            newLayoutId = getLayoutForSize(info, sizeInfo)
        }

        // Nothing is ever stored as -1, so the first options change for a widget always counts as
        // a layout change and gets persisted.
        val oldLayoutId = getCurrentLayout(context, appWidgetId, -1)
        val layoutChanged = newLayoutId != oldLayoutId
        if (layoutChanged) {
            setCurrentLayout(context, appWidgetId, newLayoutId)
        }

        // alwaysUpdateOnResize is not open and returns true, so every options change reaches
        // updateWidget, even with an unchanged layout.
        if (alwaysUpdateOnResize() || layoutChanged) {
            // Options are passed as null here; the size is carried in sizeInfo.
            updateWidget(context, appWidgetManager, appWidgetId, null, newLayoutId, sizeInfo)
        }
    }

    @LayoutRes
    fun getCurrentLayout(context: Context, appWidgetId: Int, @LayoutRes defaultLayoutId: Int): Int {
        return getSharedPrefsForWidget(context, appWidgetId).getInt(PREF_CURRENT_LAYOUT, defaultLayoutId)
    }

    fun setCurrentLayout(context: Context, appWidgetId: Int, @LayoutRes currentLayoutId: Int) {
        putSharedPref(context, appWidgetId, PREF_CURRENT_LAYOUT, currentLayoutId)
    }

    fun putSharedPref(context: Context, appWidgetId: Int, key: String, value: Int) {
        getSharedPrefsForWidget(context, appWidgetId).edit().putInt(key, value).commit()
    }

    fun putSharedPref(context: Context, appWidgetId: Int, key: String, value: String) {
        getSharedPrefsForWidget(context, appWidgetId).edit().putString(key, value).commit()
    }

    /**
     * Removes only the per-widget pref files. The provider's stored ID list is trimmed in
     * ensureDisabledAndIdRemoved.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        var i = appWidgetIds.size
        while (--i >= 0) {
            var appWidgetId = appWidgetIds[i]
            removeSharedPrefsForWidget(context, appWidgetId)
        }
    }

    fun removeSharedPrefsForWidget(context: Context, appWidgetId: Int): Boolean {
        val prefs = getSharedPrefsNameForWidget(appWidgetId)
        // deleteSharedPreferences exists from API 24. Older versions delete the XML file directly,
        // which returns false when the file is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.deleteSharedPreferences(prefs)
        } else {
            // Shared prefs are stored as $DATA_DIR/shared_prefs/<name>.xml
            val file = File(context.filesDir.parent + "/shared_prefs/" +
                    prefs + ".xml")
            return file.delete()
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (isDebugMode()) {
            intent.extras?.let {
                printBundle("", it)
            }
        }
        val appWidgetId = getAppWidgetId(intent)
        val hasIdsArray = AppWidgetManager.ACTION_APPWIDGET_UPDATE == intent.action
        // Only the update action records the ID and runs the enabled check. A resize carrying
        // positive span extras and a positive ID becomes a synthesized options change and skips
        // super. An update or resize with no "appWidgetIds" extra refreshes every ID in the stored
        // list instead.
        if (hasIdsArray || "com.sec.android.widgetapp.APPWIDGET_RESIZE" == intent.action) {
            if (hasIdsArray) {
                this.ensureEnabledAndIdAdded(context, appWidgetId)
            }
            val widgetSpanX = intent.getIntExtra(OPTION_TOUCHWIZ_SPAN_X, 0)
            val widgetSpanY = intent.getIntExtra(OPTION_TOUCHWIZ_SPAN_Y, 0)
            // Handle Samsung options
            if (appWidgetId > 0 && widgetSpanX > 0 && widgetSpanY > 0) {
                // That was a touchwiz resize so we fake an options change.
                onTouchWizResize(context, intent, appWidgetId, widgetSpanX, widgetSpanY)
                return
            } else if (intent.getIntArrayExtra("appWidgetIds") == null) {
                // No appwidget IDs array was sent with the intent, so update all widgets we know of.
                val appWidgetManager = AppWidgetManager.getInstance(context)
                this.onUpdate(context, appWidgetManager, getCurrentAppWidgetIds(context))
                return
            }
            // OK treat as usual.
        }
        if ("android.appwidget.action.APPWIDGET_DELETED" == intent.action) {
            if (ensureDisabledAndIdRemoved(intent, context, appWidgetId)) {
                return
            }
        }
        // Fallback to default
        super.onReceive(context, intent)
    }

    fun onTouchWizResize(context: Context, intent: Intent, appWidgetId: Int, x: Int, y: Int) {
        val displayMetrics = context.resources.displayMetrics
        // Fake the pixel dimensions from the cell spans.
        val fakeNewOptions = Bundle()
        // Only min sizes are put, so getWidgetSizeInfo takes the max size from the min. The pixel
        // minimums come from the spans, so cells and pixels describe the same size.
        fakeNewOptions.putInt(OPTION_TOUCHWIZ_SPAN_X, x)
        fakeNewOptions.putInt(OPTION_TOUCHWIZ_SPAN_Y, y)
        // No max widths needed, we already have samsung extras.
        fakeNewOptions.putInt(OPTION_APPWIDGET_MIN_WIDTH,
                calculateMinPxForCells(displayMetrics, x))
        fakeNewOptions.putInt(OPTION_APPWIDGET_MIN_HEIGHT,
                calculateMinPxForCells(displayMetrics, y))
        val appWidgetManager = AppWidgetManager.getInstance(context)
        this.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, fakeNewOptions)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Iterates from the last ID down to the first; each ID gets its stored layout and current
        // size.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        var i = appWidgetIds.size
        while (--i >= 0) {
            updateWidget(context, appWidgetManager, appWidgetIds[i])
        }
    }

    /**
     * Updates the widget with its current layout and size.
     */
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, options: Bundle? = null) {
        val info = appWidgetManager.getAppWidgetInfo(appWidgetId)
        if (info != null) {
            val widgetOptions = if (IS_JELLY_BEAN) appWidgetManager.getAppWidgetOptions(appWidgetId) else Bundle()
            // Falls back to the default layout until an options change has stored one. The
            // fallback is not written back.
            val currentLayoutId = getCurrentLayout(context, appWidgetId, getDefaultLayout(info))
            val displayMetrics = context.resources.displayMetrics
            updateWidget(context, appWidgetManager, appWidgetId, options, currentLayoutId,
                    getWidgetSizeInfo(displayMetrics, info, appWidgetId, widgetOptions))
        }
    }

    @CallSuper
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        synchronized (javaClass) {
            getSharedPrefsForProvider(context).edit().putBoolean(PREF_RECEIVED_ENABLED, true).
                    putBoolean(PREF_RECEIVED_DISABLED, false).commit()
        }
    }

    @CallSuper
    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // The two flags are kept mutually exclusive. Clearing the enabled flag makes the next
        // update intent run onEnabled again.
        synchronized (javaClass) {
            getSharedPrefsForProvider(context).edit().putBoolean(PREF_RECEIVED_DISABLED, true).
                    putBoolean(PREF_RECEIVED_ENABLED, false).commit()
        }
    }

    fun getAppWidgetIds(intent: Intent): IntArray {
        // Lookup order: the ID array, then the "widgetId" extra, then EXTRA_APPWIDGET_ID. A single
        // INVALID_APPWIDGET_ID becomes an empty array, so getAppWidgetId returns
        // INVALID_APPWIDGET_ID (0) for an intent that carries no ID.
        var ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
        if (ids == null) {
            ids = intent.getIntExtra(
                    EXTRA_WIDGET_ID_SAMSUNG,
                    intent.getIntExtra(
                            AppWidgetManager.EXTRA_APPWIDGET_ID,
                            AppWidgetManager.INVALID_APPWIDGET_ID)
            ).let {
                if (it == AppWidgetManager.INVALID_APPWIDGET_ID) intArrayOf() else intArrayOf(it)
            }
        }
        return ids
    }

    fun getAppWidgetId(intent: Intent): Int {
        return getAppWidgetIds(intent).firstOrNull() ?: AppWidgetManager.INVALID_APPWIDGET_ID
    }

    /**
     * Calls [AppWidgetManager.getAppWidgetIds] with this [BaseAppWidgetProvider] instance's ComponentName.
     */
    fun getAppWidgetIds(context: Context): IntArray {
        val widgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = widgetManager.getAppWidgetIds(
                ComponentName(context, javaClass)
        )
        // Returns an empty array rather than null, so callers can read size directly.
        return appWidgetIds ?: IntArray(0)
    }

    class WidgetSizeInfo
    /**
     * @param minPx the minimum size of the widget in pixels
     * @param maxPx the maximum size of the widget in pixels
     * @param minApproxCells the minimum number of cells the widget is taking up
     * @param maxApproxCells the maximum number of cells the widget is taking up
     */
    (val minPx: Point, val maxPx: Point, val minApproxCells: Point, val maxApproxCells: Point) {

        override fun toString(): String {
            return String.format(Locale.ENGLISH, "WidgetSizeInfo(min: %s, max: %s, minApproxCells: %s, maxApproxCells: %s)",
                    minPx, maxPx, minApproxCells, maxApproxCells)
        }
    }

}

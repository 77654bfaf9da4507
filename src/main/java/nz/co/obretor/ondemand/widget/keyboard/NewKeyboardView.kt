/*
 * Draws an on-screen keyboard whose keys come from a JSON raw resource, and edits an attached
 * EditText from D-pad, enter and touch input. loadLayout parses the JSON with Gson into
 * KeyboardLayout, Row and KeyConfiguration. It converts that into a KeyboardSpec of per-row
 * TreeMaps keyed by starting column, caches it, and assigns it to keySpec, whose setter remeasures
 * or redraws and re-picks selectedKey. onMeasure, onDraw and the touch handler all place keys
 * through computeKeyBounds, so they share one geometry. Key events move selectedKey through
 * findNextKey or activate it, and performKeyAction either swaps layouts or hands value and action
 * to the listener that attach installs.
 */
package nz.co.obretor.ondemand.widget.keyboard

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextPaint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.annotation.Dimension
import androidx.annotation.RawRes
import androidx.collection.LruCache
import androidx.core.content.ContextCompat
import com.welveza.core4.extensions.applyStyle
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.NavigableMap
import java.util.TreeMap
import kotlin.math.roundToInt
import nz.co.obretor.ondemand.R
import nz.co.obretor.ondemand.common.util.blacksans_semibold

class NewKeyboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Receives a key's value and action; it is set only by attach, and only for a
     * KeyboardInputView, so until then non-layout keys do nothing.
     */
    private var keyActionListener: ((String, String) -> Unit)? = null
    /**
     * True when the attached field asks for CAP_WORDS; it drives switching between the enter_name
     * and enter_name_caps layouts.
     */
    private var capitalize = false

    /**
     * A changed column count alters the measured width, so it needs requestLayout; otherwise a
     * redraw is enough. The selection keeps its row and starting column in the new layout: keyAt
     * returns the key starting at or before that column. For example, a key at row 1, column 3
     * maps to a new row-1 key that starts at column 2.
     */
    private var keySpec = KeyboardSpec(emptyList())
        private set(value) {
            if (field != value) {
                val oldColumnCount = field.columnCount
                field = value
                if (value.columnCount != oldColumnCount) {
                    requestLayout()
                } else {
                    invalidate()
                }
                val selectedIndex = selectedKey
                val newSelectedKey = selectedIndex?.let {
                    value.keyAt(it.rowIndex, it.startSpanIndex)
                }
                // With no prior selection, or no key in that row, the first key of the first row
                // is taken; this is null only when the layout has no rows.
                val newValue = if (selectedIndex == null || newSelectedKey == null) {
                    value.rows.firstOrNull()?.firstEntry()?.value
                } else {
                    newSelectedKey
                }
                selectedKey = newValue
            }
        }

    /**
     * Key is a data class, so assigning an equal key from a reloaded layout causes no redraw.
     */
    private var selectedKey: Key? = null
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    /**
     * Centre alignment makes the x passed to drawText the key's centre. This paint is shared by
     * all keys, and onDraw restores its typeface and size after each key.
     */
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        color = Color.WHITE
    }
    private val boldTypeface by lazy(LazyThreadSafetyMode.NONE) {
        blacksans_semibold
    }
    private val bounds = Rect()
    /**
     * Keyed by the icon resource name, so each icon drawable is loaded and mutated once per view.
     */
    private val drawableCache = HashMap<String, Drawable?>()
    private val fontMetrics = Paint.FontMetrics()
    /**
     * Only these names resolve to drawables. An Image key with any other icon name gets no
     * drawable and is drawn as text from its value instead.
     */
    private val iconResources = mapOf(
        "delete" to nz.co.obretor.ondemand.tv.R.drawable.ic_delete,
        "arrow_left" to nz.co.obretor.ondemand.tv.R.drawable.ic_keypad_arrow_left,
        "arrow_right" to nz.co.obretor.ondemand.tv.R.drawable.ic_keypad_arrow_right
    )

    /**
     * Drawn behind the selected key only while the view has focus, or always in edit mode.
     */
    private var cursorBackground = ContextCompat.getDrawable(context, nz.co.obretor.ondemand.tv.R.drawable.bg_keyboard_key_focused)
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    /**
     * Width of one span. A key spanning n columns is n * keyWidth + (n - 1) * horizontalGap wide.
     */
    @Dimension
    var keyWidth = resources.getDimensionPixelSize(nz.co.obretor.ondemand.tv.R.dimen.key_width)
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    @Dimension
    var keyHeight = resources.getDimensionPixelSize(nz.co.obretor.ondemand.tv.R.dimen.key_height)
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    /**
     * Space between rows; horizontalGap below is the space between adjacent columns.
     */
    @Dimension
    var verticalGap = 0
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    @Dimension
    var horizontalGap = 0
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    /**
     * Passed as drawable state and used to pick colours from textColor, depending on whether a key
     * is the focused one.
     */
    private val focusedState = intArrayOf(android.R.attr.state_focused)
    private val enabledState = intArrayOf(android.R.attr.state_enabled)

    /**
     * Replaced in init by the text appearance's colour list when that style defines one.
     */
    private var textColor: ColorStateList = ColorStateList.valueOf(Color.WHITE)
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    /**
     * Gson target for the layout JSON. toKeyboardSpec walks each row's key codes and advances
     * startSpanIndex by each key's span, which defaults to 1. For example, keys a, space(span 3),
     * b give a at 0, space at 1 and b at 4.
     */
    private class KeyboardLayout {
        @SerializedName("rows")
        private var rows: List<Row> = emptyList()

        fun toKeyboardSpec(): KeyboardSpec {
            val list = rows.mapIndexed { rowIndex, row ->
                val treeMap = TreeMap<Int, Key>()
                var startSpanIndex = 0
                row.keys.forEach { code ->
                    val config = row.keyConfigurations.value[code]
                    val span = config?.span ?: 1
                    // A placeholder still consumes its columns but adds no key, leaving a gap.
                    // keyAt on a column inside a gap returns the key to its left.
                    if (config?.action != "placeholder") {
                        val icon = config?.icon
                        // A key becomes an Image only when its configuration has a non-blank icon.
                        // Otherwise it is a Text key labelled with its code, whose value defaults
                        // to the code; an Image's value defaults to empty.
                        treeMap[startSpanIndex] = if (config != null && icon != null && !icon.isBlank()) {
                            Key.Image(
                                code = code,
                                rowIndex = rowIndex,
                                startSpanIndex = startSpanIndex,
                                spanCount = span,
                                action = config.action ?: "normal",
                                value = config.value ?: "",
                                resourceName = icon,
                                layoutFile = config.layoutFile
                            )
                        } else {
                            Key.Text(
                                code = code,
                                rowIndex = rowIndex,
                                startSpanIndex = startSpanIndex,
                                spanCount = span,
                                action = config?.action ?: "normal",
                                layoutFile = config?.layoutFile,
                                label = code,
                                bold = config?.bold == true,
                                sizeDp = config?.textSize,
                                value = config?.value ?: code
                            )
                        }
                    }
                    startSpanIndex += span
                }

                treeMap
            }
            return KeyboardSpec(list)
        }
    }

    /**
     * Keys are plain codes; per-key options live in configurations and are matched by code. A key
     * with no matching configuration gets all defaults.
     */
    private class Row {
        @SerializedName("keys")
        var keys: List<String> = emptyList()
            private set

        @SerializedName("configurations")
        var configurations: List<KeyConfiguration> = emptyList()
            private set

        /**
         * Built on first access. associateBy keeps the last configuration for a duplicated code.
         */
        val keyConfigurations = lazy(LazyThreadSafetyMode.NONE) {
            configurations.associateBy { it.code }
        }
    }

    /**
     * A null field means the JSON omitted it, and toKeyboardSpec then applies its defaults.
     */
    private class KeyConfiguration {

        @SerializedName("code")
        val code: String = ""

        @SerializedName("action")
        var action: String? = null
            private set

        @SerializedName("span")
        var span: Int? = null
            private set

        @SerializedName("layout_file")
        var layoutFile: String? = null
            private set

        @SerializedName("value")
        var value: String? = null
            private set

        @SerializedName("icon")
        var icon: String? = null
            private set

        @SerializedName("bold")
        var bold: Boolean? = null
            private set

        @SerializedName("textSize")
        var textSize: Float? = null
            private set
    }

    /**
     * Styled attributes are read by index into R.styleable.NewKeyboardView. Without them, the
     * enter_name layout, the key dimension resources and zero gaps are used. The text appearance
     * is applied to textPaint except in the layout editor.
     */
    init {
        val sa = context.obtainStyledAttributes(attrs, R.styleable.NewKeyboardView, defStyleAttr, 0)
        val keyboardLayoutRes = sa.getResourceId(1, nz.co.obretor.ondemand.tv.R.raw.keyboard_enter_name)
        keyWidth = sa.getDimensionPixelSize(4, keyWidth)
        keyHeight = sa.getDimensionPixelSize(2, keyHeight)
        verticalGap = sa.getDimensionPixelSize(5, 0)
        horizontalGap = sa.getDimensionPixelSize(0, 0)
        val keyTextAppearance = sa.getResourceId(3, nz.co.obretor.ondemand.tv.R.style.TextAppearance_KeyboardKey)
        if (!isInEditMode) {
            textPaint.applyStyle(context, null, 0, keyTextAppearance)
        }
        sa.recycle()

        // Reads the colour state list at index 3 of the text appearance into textColor; white
        // stays when it is absent.
        context.obtainStyledAttributes(keyTextAppearance, R.styleable.TextAppearance).let { styledAttr ->
            styledAttr.getColorStateList(3)?.let { textColor = it }
            styledAttr.recycle()
        }

        // The layout is loaded after sizes and paint are set. The view is made focusable because
        // dispatchKeyEvent only sees D-pad input while it holds focus.
        loadLayout(keyboardLayoutRes)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * rowIndex, startSpanIndex and spanCount place a key in the grid. action picks what
     * performKeyAction and the listener do, and value is what gets inserted.
     */
    sealed class Key {

        abstract val code: String
        abstract val rowIndex: Int
        abstract val startSpanIndex: Int
        abstract val spanCount: Int
        abstract val action: String
        abstract val layoutFile: String?
        abstract val value: String

        data class Text(
            override val code: String,
            override val rowIndex: Int,
            override val startSpanIndex: Int,
            override val spanCount: Int,
            override val action: String,
            override val layoutFile: String?,
            val label: String,
            val bold: Boolean,
            val sizeDp: Float?,
            override val value: String
        ) : Key()

        data class Image(
            override val code: String,
            override val rowIndex: Int,
            override val startSpanIndex: Int,
            override val spanCount: Int,
            override val action: String,
            override val value: String,
            val resourceName: String,
            override val layoutFile: String?
        ) : Key()

    }

    /**
     * Each row maps starting column to key, so a NavigableMap's floorEntry finds the key covering
     * any column. Data-class equality lets the keySpec setter skip an identical spec.
     */
    private data class KeyboardSpec(
        val rows: List<NavigableMap<Int, Key>>
    ) {
        /**
         * The widest row's end column. For example, a row whose last key starts at 8 with span 2
         * ends at 10.
         */
        val columnCount = rows.fold(0) { accu, row ->
            val last = row.lastEntry().value
            val end = last.startSpanIndex + last.spanCount
            if (end > accu) {
                end
            } else {
                accu
            }
        }

        /**
         * Any column inside a multi-span key maps to that key. A negative column returns null, and
         * a column past the row's end returns its last key.
         */
        fun keyAt(row: Int, column: Int): Key? {
            return rows.getOrNull(row)?.floorEntry(column)?.value
        }

        /**
         * Left looks at the column before the key and right at the column just after it. Past the
         * row's end, floorEntry yields the current key itself, which takeIf rejects, so wraparound
         * moves to the next row's first key or the previous row's last key. Up and down keep the
         * starting column, so from column 4, a row with keys at 0(span 3) and 3(span 2) gives the
         * key at 3. They fall back to that row's first key and never wrap. The final takeIf
         * guarantees the current key is never returned.
         */
        fun findNextKey(current: Key, direction: Int, wraparound: Boolean): Key? {
            return when (direction) {
                View.FOCUS_LEFT -> {
                    keyAt(current.rowIndex, current.startSpanIndex - 1)
                        .takeIf { it !== current }
                        ?: if (wraparound && current.rowIndex > 0) {
                            rows[current.rowIndex - 1].lastEntry().value
                        } else {
                            null
                        }
                }

                View.FOCUS_RIGHT -> {
                    keyAt(current.rowIndex, current.startSpanIndex + current.spanCount)
                        .takeIf { it !== current }
                        ?: if (wraparound && current.rowIndex < rows.size - 1) {
                            rows[current.rowIndex + 1].firstEntry().value
                        } else {
                            null
                        }
                }

                View.FOCUS_UP -> {
                    if (current.rowIndex > 0) {
                        keyAt(current.rowIndex - 1, current.startSpanIndex)
                            ?: rows[current.rowIndex - 1].firstEntry().value
                    } else {
                        null
                    }
                }

                View.FOCUS_DOWN -> {
                    if (current.rowIndex < rows.size - 1) {
                        keyAt(current.rowIndex + 1, current.startSpanIndex)
                            ?: rows[current.rowIndex + 1].firstEntry().value
                    } else {
                        null
                    }
                }

                else -> null
            }.takeIf {
                it !== current
            }
        }
    }

    /**
     * The measure specs are ignored; the size follows exactly from the grid. For example, 10
     * columns of 100px with 10px gaps give 1090px plus horizontal padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (keySpec.rows.isEmpty()) {
            setMeasuredDimension(0, 0)
            return
        }
        val columnCount = keySpec.columnCount
        var width = (columnCount * keyWidth) + (((columnCount - 1) ) * horizontalGap)
        width += paddingLeft + paddingRight
        val rowCount = keySpec.rows.size
        var height = (rowCount * keyHeight) + (((rowCount - 1) ) * verticalGap)
        height += paddingTop + paddingBottom
        setMeasuredDimension(width, height)
    }

    /**
     * The cache lives in the companion, so it is shared by every instance and keyed by raw
     * resource id. The JSON is parsed only on a miss, and use closes the reader.
     */
    fun loadLayout(@RawRes res: Int) {
        val spec = layoutCache[res] ?: resources.openRawResource(res).reader().use {
            val new = gson.value.fromJson(it, KeyboardLayout::class.java).toKeyboardSpec()
            layoutCache.put(res, new)
            new
        }
        keySpec = spec
    }

    /**
     * Any other EditText only sets capitalize and gets no listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun attach(editText: EditText) {
        capitalize = (editText.inputType and EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS) > 0
        if(editText is KeyboardInputView) {

            // Puts focus on the field and the cursor at its end, so inserts append.
            editText.setTextIsSelectable(true)
            editText.isSelected = true
            editText.requestFocus()
            editText.setSelection(editText.text?.length ?: 0)

            // Returning false leaves the EditText's own touch handling intact, while the press
            // also moves focus to the keyboard.
            editText.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    requestFocus()
                }
                false
            }

            // A click or long click on the field sends focus to the keyboard with the delete key
            // selected. The long click returns true so it is consumed.
            editText.setOnClickListener {
                requestFocus()
                selectDeleteKey()
            }

            editText.setOnLongClickListener {
                requestFocus()
                selectDeleteKey()
                true
            }

            val text = editText.text.toString()
            // When the existing text ends mid-word, the lowercase layout is loaded. Otherwise the
            // current layout stays.
            if (capitalize && text.isNotEmpty() && !text.last().isWhitespace()) {
                loadLayout(nz.co.obretor.ondemand.tv.R.raw.keyboard_enter_name)
            }

            // Handles normal, editor_delete, editor_left and editor_right; any other action does
            // nothing.
            keyActionListener = { value, action ->
                when (action) {
                    "normal" -> {
                        // Inserts at selectionStart without replacing a selected range.
                        editText.text?.insert(editText.selectionStart, value)
                        if (capitalize) {

                            // A blank value, such as a space, loads the caps layout so the next
                            // word starts upper case. An upper-case letter that is the first
                            // character, or follows whitespace, switches back to lowercase. For
                            // example, after "Jo " typing S leaves the cursor at 4, and index 2
                            // holds the space.
                            if (value.isBlank()) {
                                loadLayout(nz.co.obretor.ondemand.tv.R.raw.keyboard_enter_name_caps)
                            } else {
                                if (value.isNotEmpty() && value.first().isUpperCase()) {
                                    if (editText.length() == 1 || (editText.selectionStart > 1 && editText.text.toString()[editText.selectionStart - 2].isWhitespace())) {
                                        loadLayout(nz.co.obretor.ondemand.tv.R.raw.keyboard_enter_name)
                                    }
                                }
                            }
                        }
                    }

                    "editor_delete" -> {
                        // Removes the character before the cursor through selectionEnd, so an
                        // active selection goes too. At position 0 nothing is deleted.
                        if(editText.selectionStart > 0) {
                            editText.text?.delete(editText.selectionStart - 1, editText.selectionEnd)
                        }
                        val text = editText.text
                        // This checks the end of the whole text, not the character before the
                        // cursor.
                        if (capitalize && (text.isNullOrEmpty() || text.last().isWhitespace())) {
                            // The next character typed starts a new word
                            loadLayout(nz.co.obretor.ondemand.tv.R.raw.keyboard_enter_name_caps)
                        }
                    }

                    "editor_left" -> {
                        // Moves the cursor one place left, clamped to 0; editor_right below clamps
                        // to the text length.
                        val targetCursorPosition = editText.selectionStart - 1
                        val newSelectionStart = if (targetCursorPosition >= 0) {
                            targetCursorPosition
                        } else {
                            0
                        }
                        editText.setSelection(newSelectionStart)
                    }

                    "editor_right" -> {
                        val targetCursorPosition = editText.selectionStart + 1
                        val length = editText.text?.length ?: 0
                        val newSelectionStart = if (targetCursorPosition <= length) {
                            targetCursorPosition
                        } else {
                            length
                        }
                        editText.setSelection(newSelectionStart)
                    }
                }
            }
        }
    }

    /**
     * With no layout, keys go to the default handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (keySpec.rows.isEmpty()) {
            return super.dispatchKeyEvent(event)
        }

        val eventKeyCode = event.keyCode

        // Enter keys are consumed on both down and up, but act only on up, so one press fires the
        // key once.
        if (eventKeyCode == KeyEvent.KEYCODE_DPAD_CENTER || eventKeyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || eventKeyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.action == KeyEvent.ACTION_UP) {
                selectedKey?.let { performKeyAction(it) }
            }
            return true
        }
        var direction = 0
        val anchorFocus: Int?
        var handled = false

        // Diagonal D-pad codes are treated as plain up or down.
        when (eventKeyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                direction = View.FOCUS_LEFT
                anchorFocus = View.FOCUS_LEFT
                handled = true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                direction = View.FOCUS_RIGHT
                anchorFocus = View.FOCUS_RIGHT
                handled = true
            }

            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP_LEFT, KeyEvent.KEYCODE_DPAD_UP_RIGHT -> {
                direction = View.FOCUS_UP
                anchorFocus = View.FOCUS_UP
                handled = true
            }

            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN_LEFT, KeyEvent.KEYCODE_DPAD_DOWN_RIGHT -> {
                direction = View.FOCUS_DOWN
                anchorFocus = View.FOCUS_DOWN
                handled = true
            }

            else -> anchorFocus = null
        }

        if (!handled) {
            return super.dispatchKeyEvent(event)
        }

        val currentSelection = selectedKey
        // Moves happen on ACTION_DOWN, so a held key repeats. At a row edge without wrapping,
        // focusSearch asks whether another enabled, focusable view lies that way; if so, returning
        // false lets the framework move focus there. Otherwise the move wraps, taking the
        // rightmost key of row 0 to the first key of row 1.
        if (event.action == KeyEvent.ACTION_DOWN && currentSelection != null) {
            val nextKey = keySpec.findNextKey(currentSelection, direction, false)
                ?: run {
                    val nextView = anchorFocus?.let { focusSearch(it) }
                    if (nextView != null && nextView != this && nextView.isFocusable && nextView.isEnabled) {
                        // Another view can take focus in this direction
                        return false
                    }
                    keySpec.findNextKey(currentSelection, direction, true)
                }
            if (nextKey != null) {
                selectedKey = nextKey
                // Announces the new key; dispatchPopulateAccessibilityEvent supplies its label.
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED)
            }

            // Consumed even when no move happened, for example pressing up on the top row with no
            // view above.
            return true
        }

        // Arrow releases reach this point and are reported as unhandled.
        return false
    }

    /**
     * switch_layout looks up layoutFile as a raw resource name, and an id of 0 means no such
     * resource, so nothing happens. Every other action goes to the listener.
     */
    fun performKeyAction(key: Key) {
        if (key.action == "switch_layout") {
            val layoutResourceName = key.layoutFile ?: return
            val layoutResId = resources.getIdentifier(layoutResourceName, "raw", context.packageName)
            if (layoutResId != 0) {
                loadLayout(layoutResId)
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED)
            }
        } else {
            keyActionListener?.invoke(key.value, key.action)
        }
    }

    /**
     * Adds the selected key's Text label, or an Image key's value, to the event text.
     */
    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent): Boolean {
        var handled = super.dispatchPopulateAccessibilityEvent(event)
        val currentKey = selectedKey
        if (currentKey != null) {
            val label = when (currentKey) {
                is Key.Text -> currentKey.label
                else -> currentKey.value
            }
            handled = event.text.add(label)
        }
        return handled
    }

    /**
     * Example: keyWidth 100, horizontalGap 10, paddingLeft 20, startSpanIndex 2, span 2 gives left
     * 20 + 220 = 240 and right 240 + 200 + 10 = 450.
     */
    fun computeKeyBounds(
        key: Key,
        rect: Rect
    ) {
        key.run {
            rect.top = paddingTop + ((keyHeight + verticalGap) * rowIndex)
            rect.bottom = rect.top + keyHeight
            rect.left = paddingLeft + ((keyWidth + horizontalGap) * startSpanIndex)
            rect.right = (rect.left + (spanCount * keyWidth)) + ((spanCount - 1) * horizontalGap)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (keySpec.rows.isEmpty()) {
            return
        }

        keySpec.rows.forEach { row ->
            row.values.forEach { key ->
                computeKeyBounds(key, bounds)
                // Bounds are empty only when keyWidth or keyHeight is zero or less.
                if (bounds.isEmpty) {
                    return@forEach
                }
                val isFocused = key == selectedKey && (isInEditMode || hasFocus())
                val state = if (isFocused) focusedState else enabledState
                if (isFocused) {

                    cursorBackground?.let {
                        it.bounds = bounds
                        it.draw(canvas)
                    }
                }

                val cX = bounds.centerX()
                val cY = bounds.centerY()

                // Icons load on first draw. They are mutated so that state changes stay within
                // this view, and given a callback that redraws this view when they animate.
                val iconDrawable = if (key is Key.Image) drawableCache[key.resourceName] ?: run {
                    val drawableResId = iconResources[key.resourceName]
                    val wrapped = drawableResId?.let {
                        ContextCompat.getDrawable(context, it)?.mutate()?.apply {
                            callback = object : Drawable.Callback {
                                override fun invalidateDrawable(who: Drawable) {
                                    invalidate()
                                }

                                override fun scheduleDrawable(
                                    who: Drawable,
                                    what: Runnable,
                                    `when`: Long
                                ) {
                                    // Converts the absolute uptime into a delay so a redraw
                                    // happens at the requested time.
                                    val delay = `when` - SystemClock.uptimeMillis()
                                    postInvalidateDelayed(delay)
                                }

                                override fun unscheduleDrawable(who: Drawable, what: Runnable) {
                                }
                            }
                        }
                    }
                    drawableCache[key.resourceName] = wrapped
                    wrapped
                } else null

                // An icon with no intrinsic size fills the key. A larger one is scaled down
                // keeping its aspect ratio: a 200x100 icon in a 100x80 key has ratio 2 > 1.25, so
                // it becomes 100x50. Smaller icons keep their size and are centred.
                if (iconDrawable != null) {
                    var intrinsicWidth = iconDrawable.intrinsicWidth
                    var intrinsicHeight = iconDrawable.intrinsicHeight
                    if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
                        intrinsicWidth = bounds.width()
                        intrinsicHeight = bounds.height()
                    } else if (intrinsicWidth > bounds.width() || intrinsicHeight > bounds.height()) {
                        val aspectRatio = intrinsicWidth.toFloat() / intrinsicHeight
                        val areaAspectRatio = bounds.width().toFloat() / bounds.height()
                        if (aspectRatio > areaAspectRatio) {
                            intrinsicHeight = intrinsicHeight * bounds.width() / intrinsicWidth
                            intrinsicWidth = bounds.width()
                        } else {
                            intrinsicWidth = intrinsicWidth * bounds.height() / intrinsicHeight
                            intrinsicHeight = bounds.height()
                        }
                    }

                    val left = cX - (intrinsicWidth / 2)
                    val top = cY - (intrinsicHeight / 2)
                    iconDrawable.setBounds(left, top, left + intrinsicWidth, top + intrinsicHeight)
                    iconDrawable.state = state
                    iconDrawable.draw(canvas)
                } else {
                    // The colour comes from the key's state. A bold typeface or custom size
                    // applies only to this key and is restored afterwards.
                    textPaint.color = textColor.getColorForState(state, Color.WHITE)
                    val originalTypeface = textPaint.typeface
                    val originalTextSize = textPaint.textSize
                    if (key is Key.Text && key.bold) {
                        textPaint.typeface = boldTypeface
                    }
                    if (key is Key.Text && key.sizeDp != null) {
                        // Multiplies by density rather than scaledDensity, so the user's font
                        // scale does not change these sizes.
                        val scaledDensity = resources.displayMetrics.density
                        textPaint.textSize = key.sizeDp * scaledDensity
                    }
                    textPaint.getFontMetrics(fontMetrics)
                    val label = when (key) {
                        is Key.Text -> key.label
                        else -> key.value
                    }
                    // Ascent is negative, so the baseline sits half the ascent below centre. With
                    // cY 50 and ascent -40, the baseline is 70, which roughly centres capitals.
                    canvas.drawText(label, cX.toFloat(), cY - fontMetrics.ascent / 2, textPaint)
                    textPaint.typeface = originalTypeface
                    textPaint.textSize = originalTextSize
                }

                // Debug bounds
                if (isInEditMode) {
                    // Outlines each key in the layout editor only.
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        style = Paint.Style.STROKE
                        color = Color.GREEN
                    }
                    canvas.drawRect(bounds, paint)
                }
            }
        }
    }

    /**
     * Selects the first key with code delete in row order, and changes nothing when there is none.
     */
    fun selectDeleteKey() {
        keySpec.rows.forEach { row ->
            row.values.forEach { key ->
                if (key.code == "delete") {
                    selectedKey = key
                    return
                }
            }
        }
    }

    /**
     * Every touch goes to the detector instead of the normal view handling.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(ev)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // A key fires on press rather than release. Returning true even on gaps or padding keeps
        // the rest of the gesture with this view.
        override fun onDown(e: MotionEvent): Boolean {
            // Dispatch to the key which is the target of the event
            for (row in keySpec.rows) {
                val key = row.values.firstOrNull {
                    computeKeyBounds(it, bounds)
                    bounds.contains(e.x.roundToInt(), e.y.roundToInt())
                } ?: continue
                selectedKey = key
                performKeyAction(key)
                break
            }
            return true
        }
    })

    private companion object {

        // One Gson instance, shared by all views and created on first layout parse.
        private val gson = lazy(LazyThreadSafetyMode.NONE) { Gson() }

        // Holds up to five parsed layouts, evicting the least recently used.
        private val layoutCache = LruCache<Int, KeyboardSpec>(5)

    }
}

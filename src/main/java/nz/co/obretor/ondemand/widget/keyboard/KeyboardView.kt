/*
 * Shows a KeyboardLayout as one child view per key and forwards key clicks to a KeyListener.
 * Assigning keyboard rebuilds the children, wires D-pad focus between them and flags a fresh
 * layout. onSizeChanged may shrink over-wide rows by rewriting key widths and x positions.
 * onMeasure then sizes the view from the layout, and onLayout places child i at the coordinates of
 * keys[i]. While the view is attached, a global focus listener remembers the last focused key so
 * focusFirstKey can return to it.
 */
package nz.co.obretor.ondemand.widget.keyboard

import android.content.Context
import android.content.res.ColorStateList
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import nz.co.obretor.ondemand.common.util.blacksans_regular
import nz.co.obretor.ondemand.common.util.blacksans_semibold
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.widget.keyboard.KeyboardLayout.Key

class KeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0, defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener{

    companion object {
        const val initialFlags: Int = 0

        /**
         * Shared by every KeyboardView instance, so the click debounce in onClick spans all
         * keyboards.
         */
        var lastClickTime: Long = 0
    }

    /**
     * Setting a layout, or null, discards all key views, the id map and the remembered focus; with
     * null the view stays empty. Views are added at index i so that getChildAt(i) matches keys[i],
     * which the focus wiring and onLayout rely on.
     */
    var keyboard: KeyboardLayout? = null
        set(keyboard) {
            field = keyboard
            keys.clear()
            keyIdMap.clear()
            focusedView = null
            removeAllViews()
            needsLayout = true
            setForegroundGravity(Gravity.TOP or Gravity.END)

            field?.let {
                keys.addAll(it.keys)
                for(i in 0..it.keys.lastIndex) {
                    val key = it.keys[i]

                    // Keys with an icon become focusable image views. Sticky keys get the action
                    // background and unscaled centring.
                    key.icon?.let { icon ->
                        // image
                        with (AppCompatImageView(context)) {
                            tag = key
                            id = View.generateViewId()
                            layoutParams = FrameLayout.LayoutParams(key.width, key.height)
                            isFocusable = true

                            val padding = resources.getDimensionPixelOffset(R.dimen.spacing_xs)
                            setPadding(padding, padding, padding, padding)

                            scaleType = if (key.sticky) ImageView.ScaleType.CENTER else ImageView.ScaleType.CENTER_INSIDE
                            setBackgroundResource(if (key.sticky) R.drawable.bg_keyboard_key_action else R.drawable.bg_keyboard_key)
                            setImageDrawable(icon)
                            setOnClickListener(this@KeyboardView)
                            addView(this, i)

                            // popupCharacters acts as the key's name for focus lookups. If two
                            // keys share it, the later key's view id wins.
                            key.popupCharacters?.let {
                                keyIdMap[it] = this.id
                            }
                            requestLayout()
                        }
                    } ?: run{
                        // value-text
                        with (AppCompatTextView(context)) {
                            tag = key
                            id = View.generateViewId()
                            layoutParams = FrameLayout.LayoutParams(key.width, key.height)
                            typeface = blacksans_regular
                            gravity = Gravity.CENTER
                            textAlignment = View.TEXT_ALIGNMENT_CENTER
                            // Text keys with a blank label cannot take focus, so D-pad navigation
                            // passes over them.
                            isFocusable = key.label.isNotBlank()

                            text = key.label
                            setBackgroundResource(if (key.sticky) R.drawable.bg_keyboard_key_action else R.drawable.bg_keyboard_key)

                            if (key.label.length > 1) {
                                typeface = blacksans_semibold
                                resources.getDimension(R.dimen.key_textSize_small)
                            }
                            else {
                                typeface = blacksans_regular
                                resources.getDimensionPixelSize(R.dimen.key_textSize_large)
                            }
                            // Multi-character labels get 14dip text and single characters 22dip.
                            setTextSize(TypedValue.COMPLEX_UNIT_DIP, if(key.label.length > 1) 14f else 22f)

                            setTextColor(textColor)
                            includeFontPadding = false
                            setOnClickListener(this@KeyboardView)
                            addView(this, i)

                            key.popupCharacters?.let{
                                keyIdMap[it] = this.id
                            }
                        }
                    }
                }

                // All view ids exist by now, so each key's focus neighbours can be resolved by
                // name through keyIdMap.
                for(i in 0..keys.lastIndex) {
                    val current = keys[i]
                    val currentView = getChildAt(i)

                    // Bits 1, 2, 4 and 8 cover left, right, up and down
                    val linked = current.modifiers
                    if((linked and 1) > 0) {
                        // Left and right look up hintLabel and hintText. An unknown name falls
                        // back to the view's own id, so focus stays put in that direction.
                        val id = keyIdMap[current.hintLabel] ?: currentView.id
                        currentView.nextFocusLeftId = id
                    }

                    if((linked and 2) > 0) {
                        val id = keyIdMap[current.hintText] ?: currentView.id
                        currentView.nextFocusRightId = id
                    }

                    // Up and down work the other way round. A set bit pins focus to the key
                    // itself; otherwise iconText (up) or tag (down) names a target, and an unknown
                    // name leaves the default focus search in place. For example, modifiers 5 sets
                    // a left lookup and pins up to self.
                    if((linked and 4) > 0) {
                        currentView.nextFocusUpId = currentView.id
                    } else {
                        keyIdMap[current.iconText]?.let{
                            currentView.nextFocusUpId = it
                        }
                    }

                    if((linked and 8) > 0) {
                        currentView.nextFocusDownId = currentView.id
                    } else {
                        keyIdMap[current.tag]?.let {
                            currentView.nextFocusDownId = it
                        }
                    }
                }
            }
        }
    var connection: KeyListener? = null
    /**
     * The fallback is a single empty state set, which matches every state, with opaque white (-1
     * as ARGB).
     */
    val textColor: ColorStateList

    private val keys = ArrayList<Key>(0)
    private val keyIdMap = LinkedHashMap<String /* key name */, Int /* view id */>()
    /**
     * Set true when a new keyboard is assigned, so onLayout positions the new children even when
     * the size is unchanged.
     */
    private var needsLayout = true

    init {
        val a = context.obtainStyledAttributes(attrs, nz.co.obretor.ondemand.R.styleable.KeyboardView, defStyleAttr, defStyleRes)

        try {
            val keyTextSize = a.getDimension(3, 8f)
            val labelTextSize = a.getDimension(1, 5f)
            textColor = a.getColorStateList(2)
                ?: ColorStateList(arrayOf(intArrayOf()), intArrayOf(-1))
        }
        finally {
            a.recycle()
        }
    }

    /**
     * Only direct children are remembered, so focus moving to the input or elsewhere keeps the
     * last key.
     */
    private val focusChangeListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
        // Remember the key that last took focus
        if (newFocus != null && newFocus.parent === this) {
            focusedView = newFocus
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalFocusChangeListener(focusChangeListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalFocusChangeListener(focusChangeListener)
        super.onDetachedFromWindow()
    }

    private val defaultKeyHeight by lazy { resources?.getDimensionPixelSize(R.dimen.key_height) }

    var focusedView: View? = null

    /**
     * Uses the remembered key or, when none is remembered, the first child. Does nothing when
     * there are no children.
     */
    fun focusFirstKey() {
        val view = focusedView ?: getChildAt(0)

        view?.requestFocus()
    }

    /**
     * Clicks are ignored without a connection. A click no more than 70 ms after the last accepted
     * click is dropped: with clicks at 1000, 1050 and 1080 ms, the 1050 click is dropped and the
     * 1080 click passes, since only accepted clicks move lastClickTime. Only the key's first code
     * and its label are sent.
     */
    override fun onClick(v: View) {
        if (connection == null) return

        // Click blocking
        val currentTime = SystemClock.elapsedRealtime()
        if(currentTime - KeyboardView.lastClickTime > 70) {
            KeyboardView.lastClickTime = currentTime

            (v.tag as? KeyboardLayout.Key)?.let { key ->
                connection?.onKey(key.codes.first(), key.label ?: "")
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (changed || needsLayout) {
            super.onLayout(changed, left, top, right, bottom)
            needsLayout = false

            // Children sit at their key's coordinates, ignoring padding. A key shorter than the
            // default height is pushed down by half the difference on top of the 4px margin:
            // default 100 and key 60 give yMargin 24, placing the child from y+24 to y+84. A
            // missing default height counts as 0.
            for (i in 0..keys.lastIndex) {
                val key = keys[i]
                val child = getChildAt(i)
                var keyHeight = defaultKeyHeight ?: 0
                var yMargin = 4
                val rawKeyHeight = key.height
                // Keys shorter than the default height are centred vertically
                if(keyHeight > rawKeyHeight) {
                    keyHeight = defaultKeyHeight!!
                    yMargin += (keyHeight - rawKeyHeight) / 2
                }
                child.layout(key.x, key.y + yMargin, key.x + key.width, key.y + rawKeyHeight + yMargin)
            }
        }
    }

    /**
     * The parent's constraints are ignored: the size is the widest row and the total height plus
     * padding, or just the padding with no keyboard.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = (keyboard?.maxRowWidth ?: 0) + paddingLeft + paddingRight
        val height = (keyboard?.totalHeight ?: 0) + paddingTop + paddingBottom
        setMeasuredDimension(width, height)
    }

    /**
     * Keys of rows wider than w are shrunk in place, which changes the shared Key objects that
     * onLayout reads. Only widths scale and gaps stay full size. For example, with w 1000 and four
     * 250px keys with 10px gaps, 1030 exceeds 1000, so the scale is 0.97, widths become 242 and x
     * becomes 0, 252, 504 and 756.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        keyboard?.let {
            val rows = it.rows
            for(i in 0..rows.lastIndex) {
                val row = rows[i]
                val columns = row.keys.lastIndex

                var totalWidth = 0
                var totalGap = 0
                for (j in 0..columns) {
                    val key = row.keys[j]
                    if (j > 0) {
                        totalGap += key.gap
                    }
                    totalWidth += key.width
                }

                // Shrink the row's keys when they don't fit the width
                if (totalGap + totalWidth > w) {
                    var x = 0
                    val scaleFactor = (w - totalGap).toFloat() / totalWidth
                    for (j in 0..columns) {
                        val key = row.keys[j]
                        key.width = (key.width * scaleFactor).toInt()
                        key.x = x
                        x += key.width + key.gap
                    }
                }
            }
            // Set even when no row shrank, so the next onMeasure reports the new width.
            it.maxRowWidth = w
        }
    }
}

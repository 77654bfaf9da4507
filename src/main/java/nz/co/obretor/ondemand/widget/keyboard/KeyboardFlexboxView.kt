/*
 * Builds an on-screen keyboard as a wrapping flexbox with one child view per key of a
 * KeyboardLayout, and forwards clicks to a KeyListener. Assigning keyboard clears the old children
 * and lookup tables. It then creates a text or image view for each key in key order, records each
 * view id under the key's popupCharacters, and wires D-pad focus neighbours through applyFocusIds,
 * which relies on child index matching key index. Clicks read the key from the view tag and pass
 * its first code and label to connection. A global focus listener is registered only while the
 * view is attached to a window.
 */
package nz.co.obretor.ondemand.widget.keyboard

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import app.focus.GlobalFocusListener
import nz.co.obretor.ondemand.common.util.blacksans_regular
import nz.co.obretor.ondemand.common.util.blacksans_semibold
import nz.co.obretor.ondemand.tv.R

class KeyboardFlexboxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Setting a new layout, or null, first discards all existing key views, ids and focus wiring;
     * with null the view is left empty.
     */
    var keyboard: KeyboardLayout? = null
        set(keyboard) {
            field = keyboard
            keys.clear()
            keyIds.clear()
            focusedView = null
            removeAllViews()
            flexWrap = FlexWrap.WRAP
            alignItems = AlignItems.STRETCH
            justifyContent = JustifyContent.SPACE_BETWEEN
            // This gap is used as the bottom margin of every key, not only sticky ones.
            val actionPadding = resources.getDimensionPixelSize(R.dimen.key_gap_horizontal_action)
            if (keyboard != null) {
                // keys keeps the same order as the children added below, so keys[i] describes
                // getChildAt(i); applyFocusIds depends on this.
                this.keys.addAll(keyboard.keys)
                for ((index, key) in keyboard.keys.withIndex()) {
                    val keyIcon = key.icon
                    val popupChar = key.popupCharacters
                    val keyHeight = key.height
                    // Sticky keys get the action background; icon keys that are sticky are also
                    // centred without scaling.
                    val isActionKey = key.sticky
                    if (keyIcon == null) {
                        val textView = AppCompatTextView(context).apply {
                            tag = key
                            id = generateViewId()
                            layoutParams = FrameLayout.LayoutParams(key.width, keyHeight).apply {
                                bottomMargin = actionPadding
                            }
                            typeface = blacksans_regular
                            gravity = Gravity.CENTER
                            textAlignment = View.TEXT_ALIGNMENT_CENTER
                            // Keys with blank labels are not focusable, so D-pad navigation skips
                            // them, but they still get the click listener.
                            isFocusable = !key.label.isBlank()
                            text = key.label
                            setBackgroundResource(if (isActionKey) R.drawable.bg_keyboard_key_action else R.drawable.bg_keyboard_key)
                            if (key.label.length > 1) {
                                typeface = blacksans_semibold
                                resources.getDimension(R.dimen.key_textSize_small)
                            } else {
                                typeface = blacksans_regular
                                resources.getDimensionPixelSize(R.dimen.key_textSize_large)
                            }
                            // Labels longer than one character get 14 dip text and single
                            // characters 22 dip; because the unit is dip, the size ignores the
                            // user's font scale.
                            setTextSize(
                                TypedValue.COMPLEX_UNIT_DIP,
                                if (key.label.length > 1) 14F else 22F
                            )
                            setTextColor(keyColor)
                            includeFontPadding = false
                            setOnClickListener(this@KeyboardFlexboxView)
                        }
                        addView(textView, index)
                        // Only keys with popupCharacters are registered. That string is the name
                        // that other keys use in hintLabel, hintText, iconText and tag to point at
                        // this view; a repeated name keeps the later view's id.
                        popupChar?.let { keyIds[it] = textView.id }
                    } else {
                        val imageView = AppCompatImageView(context).apply {
                            tag = key
                            id = generateViewId()
                            layoutParams = FrameLayout.LayoutParams(key.width, keyHeight).apply {
                                bottomMargin = actionPadding
                            }
                            isFocusable = true
                            val padding = resources.getDimensionPixelOffset(R.dimen.spacing_xs)
                            setPadding(padding, padding, padding, padding)
                            scaleType = if (isActionKey) ImageView.ScaleType.CENTER else ImageView.ScaleType.CENTER_INSIDE
                            setBackgroundResource(if (isActionKey) R.drawable.bg_keyboard_key_action else R.drawable.bg_keyboard_key)
                            setImageDrawable(key.icon)
                            setOnClickListener(this@KeyboardFlexboxView)
                        }
                        addView(imageView, index)
                        popupChar?.let { keyIds[it] = imageView.id }
                        imageView.requestLayout()
                    }
                }
                // Flags 15 has bit 1 set, so updateNextFocus passes View.NO_ID for the left edge
                // as well. Edge keys therefore fall back to their mapped neighbour or to
                // themselves, and none hands focus outside the keyboard.
                updateNextFocus(this, 0, 15)
            }
        }

    companion object {
        private const val ZERO = 0
        /**
         * Held in the companion object, so the 70 ms debounce in onClick is shared by every
         * KeyboardFlexboxView instance rather than kept per view.
         */
        private var lastClickTime: Long = 0

        // Set forced focus neighbours around onScreen keyboard
        private fun updateNextFocus(view: KeyboardFlexboxView, leftId: Int, flags: Int) {
            view.applyFocusIds(
                if (flags and 0b1 != 0) View.NO_ID else leftId,
                View.NO_ID,
                View.NO_ID,
                View.NO_ID
            )
        }
    }

    private val defaultKeyHeight: Int? by lazy {
        resources?.getDimensionPixelSize(R.dimen.key_height)
    }
    private val keys: ArrayList<KeyboardLayout.Key> = ArrayList(0)
    /**
     * Maps a key's popupCharacters string to the generated id of its view; filled while views are
     * built and read by applyFocusIds.
     */
    private val keyIds = mutableMapOf<String, Int>()
    private val keyColor: ColorStateList
    private val focusListener: GlobalFocusListener
    var connection: KeyListener? = null
    /**
     * Reset to null on each new keyboard; requestInitialFocus prefers it over the first key.
     */
    var focusedView: View? = null

    init {
        val array = context.obtainStyledAttributes(
            attrs, nz.co.obretor.ondemand.R.styleable.KeyboardView, defStyleAttr, defStyleRes
        )
        try {
            array.getDimension(3, 8f)
            array.getDimension(1, 5f)
            // Falls back to white for every state, because the single empty state set matches any
            // view state.
            keyColor = array.getColorStateList(2)
                ?: ColorStateList(
                    arrayOf(intArrayOf()),
                    intArrayOf(Color.WHITE)
                )
        } finally {
            // Recycled in finally so the TypedArray is released even if reading the colour throws.
            array.recycle()
        }
        focusListener = GlobalFocusListener(
            this,
            9
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the removal in onDetachedFromWindow, so the listener is registered only with
        // the tree observer of the current window.
        viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        super.onDetachedFromWindow()
    }


    /**
     * Does nothing before a keyboard is set, because getChildAt(0) returns null when there are no
     * children.
     */
    fun requestInitialFocus() {
        (focusedView ?: getChildAt(0))?.requestFocus()
    }

    // Modifier bits 1, 2, 4 and 8 mark keys on the left, right, top and bottom edge;
    // edge keys take the given id or themselves, other keys their mapped neighbour
    fun applyFocusIds(leftKey: Int, rightKey: Int = View.NO_ID, upKey: Int = View.NO_ID, downKey: Int = View.NO_ID) {
        // Example: a top-left key with modifiers 5 (bits 1 and 4), called with all NO_ID, takes
        // its left neighbour from its hintLabel view or itself and has up set to itself. Its right
        // and down change only if hintText or tag name a registered view.
        for ((index, key) in keys.withIndex()) {
            getChildAt(index).run {
                val modifiers = key.modifiers
                if (modifiers and 0b1 > 0) {
                    nextFocusLeftId = if (leftKey != View.NO_ID) leftKey
                    else keyIds[key.hintLabel] ?: id
                } else {
                    // In non-edge directions a name missing from keyIds leaves Android's default
                    // focus search in place.
                    keyIds[key.hintLabel]?.let { nextFocusLeftId = it }
                }
                if (modifiers and 0b10 > 0) {
                    nextFocusRightId = if (rightKey != View.NO_ID) rightKey
                    else keyIds[key.hintText] ?: id
                } else {
                    keyIds[key.hintText]?.let { nextFocusRightId = it }
                }
                if (modifiers and 0b100 > 0) {
                    // Unlike left and right, the up and down edges ignore the mapped neighbour and
                    // fall back straight to the key itself.
                    nextFocusUpId = if (upKey != View.NO_ID) upKey else id
                } else {
                    keyIds[key.iconText]?.let { nextFocusUpId = it }
                }
                if (modifiers and 0b1000 > 0) {
                    nextFocusDownId = if (downKey != View.NO_ID) downKey else id
                } else {
                    keyIds[key.tag]?.let { nextFocusDownId = it }
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Without a connection the click is dropped before the debounce timestamp is touched.
        if (connection == null) return
        val currentTime = SystemClock.elapsedRealtime()
        // Ignore repeated clicks within 70 ms
        if (currentTime - lastClickTime > 70L) {
            // elapsedRealtime is monotonic, so wall-clock changes do not affect the interval. A
            // click at 1000 ms followed by one at 1050 ms is ignored, and the stored time stays
            // 1000.
            lastClickTime = currentTime
            val key = v.tag as? KeyboardLayout.Key
            if (key != null) {
                // Only the first code is sent, and views whose tag is not a Key are ignored.
                connection?.onKey(key.codes.first(), key.label ?: "")
            }
        }
    }
}

/*
 * Shows a fixed-length numeric PIN as a row of TextView boxes, while the typing goes into one
 * nearly invisible 1x1 EditText. Each text change re-renders the boxes, clears the error state and
 * fires onPinEntered once the text reaches pinLength. The modifying flag lets clear and state
 * restore change the text without those side effects. animateError shakes the whole view and marks
 * every box activated. Pin and error state are saved in a Bundle rather than by the EditText.
 */
package com.welveza.core4.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welveza.core4.R
import com.welveza.core4.animation.SimpleAnimatorListener
import com.welveza.core4.extensions.addAfterTextChangedListener
import com.welveza.core4.extensions.getViewSize
import com.welveza.core4.extensions.setDoneActionListener
import com.welveza.core4.extensions.setOnDebounceClickListener
import com.welveza.core4.extensions.setTextAppearanceCompat
import com.welveza.core4.extensions.showKeyboard
import com.welveza.core4.text.input.CharacterFilter
import java.util.regex.Pattern
import kotlin.math.floor

open class PinEntryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.pinEntryViewStyle) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val STATE_VIEW = "viewState"
        private const val STATE_PIN = "pin"
        private const val STATE_IN_ERROR = "inError"
    }
    
    /**
     * Re-renders only on a real change; when true, every box is marked activated, which the box
     * background can style.
     */
    var isInError: Boolean = false
        set(value) {
            if (value != field) {
                field = value
                updateViews()
            }
        }
    private var pinShakeDistance = resources.getDimension(R.dimen.pinEntryView_shakeDistance)
    private var pinShakeDuration = 100
    private var pinShakeRepeatCount = 3
    /**
     * While true, the text listener still re-renders but neither resets isInError nor fires
     * onPinEntered.
     */
    private var modifying = false
    /**
     * When null, each box shows its digit; otherwise each filled box shows this whole string.
     */
    private var pinMask: String? = null
    
    /**
     * The private setter replaces the EditText text, so it runs the text-changed listener set up
     * in init.
     */
    var pin : String
        get() = pinEdit.text.toString()
        private set(value) = pinEdit.setText(value)
    
    /**
     * Called only with a pin whose length equals pinLength and only for changes made while
     * modifying is false.
     */
    var onPinEntered: ((pinEntryView: PinEntryView, pin: String) -> Unit)? = null
    
    private var pinEdit : EditText
    private val pinBoxes: Array<TextView>
    
    init {
        val res = resources
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.PinEntryView,
            defStyleAttr,
            0
        )
        pinMask = ta.getString(R.styleable.PinEntryView_pinMask)
        val pinLength = ta.getInt(R.styleable.PinEntryView_pinLength, 0)
        // A missing or non-positive pinLength throws, so the styled attribute is required.
        if (pinLength <= 0) {
            throw IllegalArgumentException("Please specify the pinLength")
        }
        val pinBackgroundResId = ta.getResourceId(R.styleable.PinEntryView_pinBackground, 0)
        val pinWidth = ta.getDimensionPixelSize(R.styleable.PinEntryView_pinWidth, res.getDimensionPixelSize(R.dimen.pinEntryView_pinBoxWidth))
        val pinHeight = ta.getDimensionPixelSize(R.styleable.PinEntryView_pinHeight, res.getDimensionPixelSize(R.dimen.pinEntryView_pinBoxHeight))
        // Height-to-width ratio, used to keep the box shape when boxes are shrunk to fit, e.g. 48
        // / 40 = 1.2.
        val objectRatio = pinHeight / pinWidth.toDouble()
        val pinMargin = ta.getDimensionPixelSize(R.styleable.PinEntryView_pinMargin, res.getDimensionPixelSize(R.dimen.pinEntryView_pinBoxMargin))
        val pinTextAppearance = ta.getResourceId(R.styleable.PinEntryView_pinTextAppearance, 0)
        pinShakeDistance = ta.getDimension(R.styleable.PinEntryView_pinShakeDistance, pinShakeDistance)
        pinShakeDuration = ta.getInt(R.styleable.PinEntryView_pinShakeDuration, pinShakeDuration)
        pinShakeRepeatCount = ta.getInt(R.styleable.PinEntryView_pinShakeRepeatCount, pinShakeRepeatCount)
        ta.recycle()
        
        pinEdit = EditText(context).apply {
            setRawInputType(InputType.TYPE_CLASS_NUMBER)
            isSingleLine = true
            maxLines = 1
            // Caps input at pinLength characters and passes a single-digit pattern to the
            // character filter.
            filters = arrayOf(
                InputFilter.LengthFilter(pinLength),
                CharacterFilter.createFilter(Pattern.compile("\\d")),
            )
            imeOptions = EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_FLAG_NO_EXTRACT_UI
            // The EditText does not save its own text; onSaveInstanceState stores the pin instead.
            isSaveEnabled = false
            // Kept almost fully transparent and 1x1 so it can take focus and keyboard input
            // without being seen.
            alpha = 0.01f
            
            setBackgroundColor(Color.TRANSPARENT)
            
            // EditText is not a ViewGroup, so this addView is PinEntryView's and adds the EditText
            // as its child.
            addView(this, LayoutParams(1, 1).apply {
                gravity = Gravity.CENTER_VERTICAL
            })
        }
        
        val pinContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_HORIZONTAL
            
            this@PinEntryView.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            })
        }
        
        // Each box gets pinMargin on each side that faces a neighbour, so two adjacent boxes are 2
        // * pinMargin apart.
        pinBoxes = Array(pinLength) { index ->
            val pinView = TextView(context).apply {
                gravity = Gravity.CENTER
                background = ContextCompat.getDrawable(context, pinBackgroundResId)
                isActivated = false
                
                if (pinTextAppearance > 0) {
                    setTextAppearanceCompat(pinTextAppearance)
                }
                
                pinContainer.addView(this, LinearLayout.LayoutParams(pinWidth, pinHeight).apply {
                    leftMargin = if (index > 0) pinMargin else 0
                    rightMargin = if (index < pinLength - 1) pinMargin else 0
                })
            }
            
            pinView
        }
        
        // Resize pin entry boxes to fit
        pinContainer.getViewSize { viewSize ->
            val minWidth = pinWidth * pinLength + pinMargin * 2 * (pinLength - 1) // Add margins between items
            val availableWidth = viewSize.x
            
            if (availableWidth < minWidth) {
                // With 180 px available: floor((180 - 48) / 4) = 33 px wide, and 33 * 1.2 = 39 px
                // high at that ratio.
                val availableWidthPerItem = floor((availableWidth - pinMargin * 2 * (pinLength - 1)) / pinLength.toDouble()).toInt()
                val availableHeightPerItem = (availableWidthPerItem * objectRatio).toInt()
                
                pinBoxes.forEach {
                    it.layoutParams.apply {
                        width = availableWidthPerItem
                        height = availableHeightPerItem
                        requestLayout()
                    }
                }
                
                pinContainer.requestLayout()
            }
            else {
                // Moves the EditText horizontally to the centre of the first box; this happens
                // only when no shrinking was needed.
                pinEdit.translationX = (pinBoxes.first().left - pinEdit.left + pinBoxes.first().width / 2).toFloat()
            }
        }
        
        // Re-rendering happens for every change, including those made while modifying is true.
        pinEdit.addAfterTextChangedListener { editable ->
            updateViews()
            
            if (!modifying) {
                isInError = false
                val pin = editable.toString()
                if (pin.length == pinLength) {
                    onPinEntered?.invoke(this, pin)
                }
            }
        }
        
        setOnDebounceClickListener {
            focus()
        }
    }
    
    /**
     * For example, pin "12", length 4 and mask "*" show "*", "*", "", ""; filled boxes are
     * selected and every box takes the error flag.
     */
    private fun updateViews() {
        val pin = pin
        val pinLength = pin.length
        val isVisiblePin = pinMask == null
        val isInError = isInError
        
        pinBoxes.forEachIndexed { index, textView ->
            val isSet = index < pinLength
            textView.apply {
                this.isActivated = isInError
                this.isSelected = isSet
                text = if (isSet) if (isVisiblePin) pin[index].toString() else pinMask else ""
            }
        }
    }
    
    /**
     * clear runs first with modifying set, so the error flag set next is not reset by the text
     * listener.
     */
    fun animateError(clearOnComplete: Boolean = true) {
        clear()
        isInError = true
        
        val error = ObjectAnimator.ofFloat(
            this,
            "translationX",
            -pinShakeDistance,
            0f,
            pinShakeDistance,
            0f
        )
        // The four-keyframe shake plays once plus this many repeats, each taking pinShakeDuration
        // ms; the defaults give 4 × 100 ms.
        error.repeatCount = pinShakeRepeatCount
        error.duration = pinShakeDuration.toLong()
        
        if (clearOnComplete) {
            error.addListener(SimpleAnimatorListener(
                onEnd = {
                    isInError = false
                }
            ))
        }
        
        error.start()
    }
    
    /**
     * Empties the pin without resetting isInError or calling onPinEntered.
     */
    fun clear() {
        modifying = true
        pin = ""
        modifying = false
    }
    
    /**
     * The caret goes to the end of the current pin, and the keyboard is requested 250 ms after
     * focus is requested.
     */
    fun focus() {
        pinEdit.requestFocus()
        pinEdit.setSelection(pin.length)
        
        // Display keyboard
        pinEdit.postDelayed({
            pinEdit.showKeyboard()
        }, 250)
    }
    
    override fun onRestoreInstanceState(state: Parcelable?) {
        // A state that is not a Bundle is ignored, and super is not called for it.
        val bundle = state as? Bundle
        if (bundle != null) {
            super.onRestoreInstanceState(bundle.getParcelable(STATE_VIEW))
            modifying = true
            // Throws if the Bundle has no pin string.
            pin = bundle.getString(STATE_PIN)!!
            modifying = false
            // The pin is set with modifying on, so the text listener neither clears isInError
            // nor fires onPinEntered; the flag is then restored.
            isInError = bundle.getBoolean(STATE_IN_ERROR, isInError)
        }
    }
    
    /**
     * The superclass state is nested in the Bundle under STATE_VIEW and handed back to super on
     * restore.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        
        bundle.putParcelable(STATE_VIEW, super.onSaveInstanceState())
        bundle.putString(STATE_PIN, pin)
        bundle.putBoolean(STATE_IN_ERROR, isInError)
        
        return bundle
    }
    
    /**
     * Forwards to the hidden EditText, which is the view that gets the IME done action.
     */
    fun setDoneActionListener(captureNext: Boolean = true, callback: (() -> Boolean)) {
        pinEdit.setDoneActionListener(captureNext, callback)
    }
    
}

/*
 * Builds a labelled text field from a layout and reads its label, hint, colour, length limit,
 * input type and IME action from XML attributes. Its focus, text and error state then drive how
 * the field looks. When an empty field gains focus, hideLabelAndHintView runs two 200 ms animators
 * that shrink the large label and move it toward the small one, then swap their visibility. Losing
 * focus swaps them back. Every focus or error change goes through updateBackground. The widget
 * saves and restores its text in its own Bundle and keeps child views out of the state pass.
 */
package nz.co.obretor.ondemand.widget

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import com.welveza.core4.animation.SimpleAnimatorListener
import extensions.dpToPx
import extensions.setBackgroundRes
import extensions.setTextRes
import inflater.ViewInflater
import listeners.LabelAnimatorUpdate
import nz.co.obretor.ondemand.R.styleable
import nz.co.obretor.ondemand.tv.R

class TextInputWidget(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val inputRow: RelativeLayout
    /**
     * Internal so HideSmallLabelAction can hide it; it starts INVISIBLE and becomes VISIBLE only
     * when the move animation ends.
     */
    internal val smallLabel: TextView
    private val label: TextView
    private val hint: TextView
    private val editText: EditText
    private val errorView: TextView

    /**
     * Selects the white or grey drawable family, both here and in updateBackground; it is fixed
     * once read from iwIsWhite.
     */
    private val isWhite: Boolean

    /**
     * Called after every edit, including those made through the text setter and state restore,
     * once the hint visibility has been updated.
     */
    var afterTextChanged: (() -> Unit)? = null

    /**
     * Called on every focus loss, after any label reset.
     */
    var afterLostFocus: (() -> Unit)? = null

    init {
        ViewInflater.inflate(this, R.layout.widget_text_input)
        inputRow = findViewById(R.id.input_row)
        smallLabel = findViewById(R.id.input_small_label)
        label = findViewById(R.id.input_label)
        hint = findViewById(R.id.input_hint)
        editText = findViewById(R.id.input_editText)
        errorView = findViewById(R.id.input_error)

        // DEFAULT_FLAGS (0) is passed as both the default style attribute and the default style
        // resource, so no default style is looked up.
        val a = context.obtainStyledAttributes(attrs, styleable.TextInputWidget, DEFAULT_FLAGS, DEFAULT_FLAGS)

        val h = a.getString(styleable.TextInputWidget_iwLabelHint)
        val l = a.getString(styleable.TextInputWidget_iwLabel)
        isWhite = a.getBoolean(styleable.TextInputWidget_iwIsWhite, false)

        val backgroundFieldRes: Int
        if(isWhite) {
            backgroundFieldRes = R.drawable.bg_white_field
        } else {
            backgroundFieldRes = R.drawable.bg_grey_field
        }

        inputRow.setBackgroundResource(backgroundFieldRes)

        // Here 0 means "not set": an absent or zero iwMaxLength leaves no length filter, while 20
        // would cap input at 20 characters.
        val maxLength = a.getInt(styleable.TextInputWidget_iwMaxLength, DEFAULT_FLAGS)
        if (maxLength != DEFAULT_FLAGS) {
            editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        }

        // Because the fallback is 0, an absent iwInputType selects the sentence-capitalised text
        // branch; the else branch is reached only for values outside 0 to 3.
        editText.inputType = when (a.getInt(styleable.TextInputWidget_iwInputType, DEFAULT_FLAGS)) {
            0 -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            1 -> InputType.TYPE_CLASS_NUMBER
            2 -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            3 -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            else -> InputType.TYPE_CLASS_TEXT
        }
        // Any non-zero iwImeOptions gives a Done action; an absent or 0 value gives Next.
        editText.imeOptions = if (a.getInt(styleable.TextInputWidget_iwImeOptions, DEFAULT_FLAGS) != DEFAULT_FLAGS) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
        editText.setPadding(0, 0, 0, getContext().dpToPx(7))

        a.recycle()
        
        // Starting state: the large label is shown, and the small label holds its space but is
        // hidden; both carry the same text.
        smallLabel.visibility = View.INVISIBLE
        label.text = l
        smallLabel.text = l
        hint.text = h


        editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            when (hasFocus) {
                true -> {
                    // The animation runs only when focus arrives on an empty field; with text
                    // present, the labels are left as they are.
                    if (!editText.text.isNotEmpty()) {
                        hideLabelAndHintView()
                    }
                }
                false -> {
                    // The labels are reset only if the animation has finished: the small label
                    // leaves the layout, and the large label returns to full size and its original
                    // position.
                    if (smallLabel.visibility == View.VISIBLE) {
                        smallLabel.visibility = View.GONE
                        label.translationY = 0.0f
                        label.visibility = View.VISIBLE
                        label.textSize = 16f

                        if (!editText.text.isNotEmpty()) {
                            hint.visibility = View.GONE
                        }
                    }

                    afterLostFocus?.invoke()
                }
            }

            // Runs after the branch above, so the background follows the new focus even when no
            // label changes.
            updateBackground(hasFocus)
        }

        editText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {
                // The hint shows only for an empty, focused field, so edits made while unfocused
                // hide it.
                hint.visibility = if (editText.text.isEmpty() && editText.isFocused) View.VISIBLE else View.GONE
                afterTextChanged?.invoke()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        setOnClickListener {
            editText.requestFocus()
            editText.setSelection(editText.text.length)
        }
    }

    /**
     * Error state is read from the error view's visibility, which setError and setErrorText
     * control.
     */
    fun hasError(): Boolean {
        return errorView.visibility == View.VISIBLE
    }

    private fun hideLabelAndHintView() {
        // The hint appears only if the field is empty; the text setter calls this with non-empty
        // text, so there the hint stays hidden.
        hint.visibility = if (editText.text.isEmpty()) View.VISIBLE else View.GONE

        // Text size goes from 16 to 10; the end handler restores 16 because by then the large
        // label is hidden and ready for the focus-loss reset.
        ValueAnimator.ofFloat(16f, 10f).apply {
            // mode 0 animates the label's text size
            addUpdateListener(LabelAnimatorUpdate(this@TextInputWidget, 0))
            addListener(SimpleAnimatorListener(
                    onEnd = { label.textSize = 16f }
            ))
            duration = 200
        }.start()

        // With a single value, the animator ends at the vertical offset between the labels; for
        // example, smallLabel.top 8 and label.top 40 give -32 px.
        ValueAnimator.ofInt(smallLabel.top - label.top).apply {
            // mode 1 moves the label towards the small label
            addUpdateListener(LabelAnimatorUpdate(this@TextInputWidget, 1))
            // The labels swap only at the end, so the moving large label stays visible throughout.
            addListener(SimpleAnimatorListener(
                    onEnd = {
                        label.translationY = 0f
                        label.visibility = View.INVISIBLE
                        smallLabel.visibility = View.VISIBLE
                    }
            ))
            duration = 200
        }.start()
    }

    /**
     * Priority is focus, then a visible error, then plain; the error background shows only while
     * the field is unfocused.
     */
    private fun updateBackground(hasFocus: Boolean) {
        val backgroundFieldRes: Int
        if (hasFocus) {
            if(isWhite) {
                backgroundFieldRes = R.drawable.bg_white_field_focused
            } else {
                backgroundFieldRes = R.drawable.bg_grey_field_focused
            }
        } else if (errorView.visibility == View.VISIBLE) {
            if(isWhite) {
                backgroundFieldRes = R.drawable.bg_white_field_with_error
            } else {
                backgroundFieldRes = R.drawable.bg_grey_field_with_error
            }
        } else {
            if(isWhite) {
                backgroundFieldRes = R.drawable.bg_white_field
            } else {
                backgroundFieldRes = R.drawable.bg_grey_field
            }
        }


        inputRow.setBackgroundRes(backgroundFieldRes)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>?) {
        // Only this view's own state is restored, because the EditText's text comes from the
        // Bundle instead. A null container does nothing.
        dispatchThawSelfOnly(container ?: return)
    }

    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>?) {
        // Freezes only this view, so onSaveInstanceState is the single source of the saved text.
        dispatchFreezeSelfOnly(container ?: return)
    }

    var text: String?
        get() = editText.text.toString()
        set(value) {
            // Null leaves the current text. Non-empty text starts the label animation even without
            // focus, while empty text leaves the labels unchanged.
            if (value == null) return
            editText.setText(value)
            if (value.isNotEmpty()) {
                hideLabelAndHintView()
            }
        }

    override fun onRestoreInstanceState(state: Parcelable?) {
        when {
            // State not produced by onSaveInstanceState goes straight to the superclass.
            state !is Bundle -> super.onRestoreInstanceState(state)
            else -> {
                super.onRestoreInstanceState(state.getParcelable(STATE_SUPER))
                // Goes through the text setter, so restored non-empty text also moves the label to
                // its small position.
                text = state.getString(STATE_TEXT)
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val txt = editText.text.toString()
        val superState = super.onSaveInstanceState()
        return bundleOf(
                STATE_TEXT to txt,
                STATE_SUPER to superState
        )
    }

    /**
     * A null id hides the error and keeps the old message in the hidden view. The background is
     * recomputed with the current focus, so a focused field keeps its focused look.
     */
    fun setError(@StringRes stringId: Int?) {
        stringId?.let { errorView.setTextRes(it) }
        errorView.visibility = if (stringId == null) View.GONE else View.VISIBLE
        updateBackground(editText.hasFocus())
    }

    fun setErrorText(errorTxt: String?) {
        errorTxt?.let { errorView.text = it }
        errorView.visibility = if (errorTxt == null) View.GONE else View.VISIBLE
        updateBackground(editText.hasFocus())
    }

    companion object {
        /**
         * 0 serves as the default style, as the "no max length" marker, and as the default for
         * iwInputType and iwImeOptions.
         */
        private const val DEFAULT_FLAGS = 0
        private const val STATE_TEXT = "STATE_TEXT"
        private const val STATE_SUPER = "STATE_SUPER"
    }
}

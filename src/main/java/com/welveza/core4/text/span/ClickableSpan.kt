package com.welveza.core4.text.span

import android.text.TextPaint
import android.view.View
import com.welveza.core4.util.Debounce

/**
 * A ClickableSpan with some extras:
 * - Text is underlined by default, which can be turned off.
 * - Clicks are debounced to prevent accidental double-clicks.
 */
class ClickableSpan(
    private val underline: Boolean = true,
    private val onClick: () -> Unit
): android.text.style.ClickableSpan() {
    override fun onClick(widget: View) {
        // Uses the shared default key, so this click is dropped if any other default-keyed click
        // happened within 300 ms.
        if (Debounce.debounceOnClick()) {
            onClick.invoke()
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = underline
    }
}

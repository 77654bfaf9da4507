package com.welveza.core4.text.input

import android.content.ActivityNotFoundException
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 *A custom implementation of [LinkMovementMethod] that handles ActivityNotFoundExceptions
 * raised when calling onClick for the link.
 */
class LinkMovementMethodSafe(private val listener: MovementListener) : LinkMovementMethod() {

    companion object {
        /**
         * Returns an instance of [LinkMovementMethodSafe] that does absolutely nothing
         * if a link can't be opened ie. won't just swallow it, not show a toast, you need to
         * implement your own solution for that. If that is not what you want, then
         * initiate it yourself with a custom listener
         */
        val instance: LinkMovementMethodSafe by lazy {
            LinkMovementMethodSafe(object : MovementListener {
                // Returning false reports the touch as not handled, and nothing else is done.
                override fun onLinkMovementMethodNotSupported(e: ActivityNotFoundException): Boolean {
                    return false
                }
            })
        }
    }

    /**
     * The [MovementListener] implemented this will be notified when an [ActivityNotFoundException]
     * is thrown by the widget internals. To signal that it handled the error by not propagating the exception, a return value
     * of true must be returned from [onLinkMovementMethodNotSupported]
     */
    interface MovementListener {
        fun onLinkMovementMethodNotSupported(e: ActivityNotFoundException): Boolean
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        // An ActivityNotFoundException from a link click or the superclass handling goes to the
        // listener, whose return value becomes the touch result.
        try {
            // Reimplementation of LinkMovementMethod.onTouchEvent;
            val action = event.action
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                var x = event.x.toInt()
                var y = event.y.toInt()

                // Turn the touch point into layout coordinates by removing the padding and adding
                // the scroll offset, then find the character under it.
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop

                x += widget.scrollX
                y += widget.scrollY

                val layout = widget.layout
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())

                // Styled spans may wrap a ClickableSpan, so the underlying span is checked rather
                // than the span's own type.
                val linkSpan = buffer.getSpans(off, off, CharacterStyle::class.java)
                        .firstOrNull { it.underlying is ClickableSpan }
                val link = linkSpan?.let { it.underlying as ClickableSpan }
                if (link != null) {
                    // Down only highlights the link; the click, which may start an activity,
                    // happens on up.
                    if (action == MotionEvent.ACTION_UP) {
                        link.onClick(widget)
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(linkSpan),
                                buffer.getSpanEnd(linkSpan))
                    }
                    return true
                } else {
                    // Touching outside a link clears any highlight left by an earlier down.
                    Selection.removeSelection(buffer)
                }
            }
            return super.onTouchEvent(widget, buffer, event)
        } catch (e: ActivityNotFoundException) {
            // The listener decides how a link that cannot be opened is handled
            return listener.onLinkMovementMethodNotSupported(e)
        }

    }

}

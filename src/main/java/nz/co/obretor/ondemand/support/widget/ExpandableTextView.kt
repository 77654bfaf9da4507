/*
 * Shows text cut to a set number of lines that end in a tappable "... more", and on tap expands it
 * to the full text, which ends in a tappable "less" that collapses it again. setFullText supplies
 * the text: on one pre-draw pass it measures the expanded height and collapses, and on the next
 * pass it measures the collapsed height. Once both heights are known, value animators move between
 * them. Until then, collapsing takes effect at once. toggle does nothing while either animator
 * runs.
 */
package nz.co.obretor.ondemand.support.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView
import v4.AnimationUpdateListener
import v4.ClickableTextSpan

/**
 * This TextView implementation expands or collapses text on tap
 */
class ExpandableTextView : AppCompatTextView {
    // true if the text view is currently showing all text, otherwise false
    private var expanded: Boolean = false

    // save collapsed lines
    private var collapsedLines: Int = 0

    // save full text
    private var fullText: SpannableStringBuilder = SpannableStringBuilder()

    // save collapsed height, used in animation
    private var collapsedHeight = -1

    // save expanded height, used in animation
    private var expandedHeight = -1

    /**
     * Kept so toggle can tell whether a transition is still running.
     */
    private var collapseAnimator: ValueAnimator? = null
    private var expandAnimator: ValueAnimator? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun collapseText(spannedText: CharSequence?) {
        // Line end positions come from the layout, so nothing happens before the view is laid out.
        val layoutLocal = layout ?: return
        val textLength = fullText.length
        // The cut is only computed from text as long as fullText, so a different or already cut
        // text is left alone.
        if (spannedText == null || textLength != spannedText.length) {
            return
        }
        // Text that already fits within collapsedLines needs no "... more".
        if (layoutLocal.lineCount <= collapsedLines) {
            return
        }
        val branchAndEnd = "... more"
        val fullTextBuilder = fullText
        val limitedEndLineIndex = collapsedLines - 1
        val lineEndVisibleIndex = layoutLocal.getLineEnd(limitedEndLineIndex)
        // A line end under 11 would put the cut index below zero, so such ends are skipped.
        if (lineEndVisibleIndex < branchAndEnd.length + 3) return

        if (lineEndVisibleIndex >= fullTextBuilder.length) {
            return
        }
        // The cut drops the 8 marker characters plus 3 more. For example, a line end of 120 keeps
        // characters 0 to 108, and the marker brings the length to 117.
        val initialText: SpannableStringBuilder =
            fullTextBuilder.subSequence(0, lineEndVisibleIndex - branchAndEnd.length - 3) as SpannableStringBuilder
        initialText.append(branchAndEnd)
        val clickRange = initialText.length
        // The span covers the last 4 characters, "more", which are indices 113 to 117 in that
        // example.
        initialText.setSpan(object : ClickableTextSpan() {
            override
            fun onClick(widget: View) {
                expand()
            }
        }, clickRange - 4, clickRange, 0)

        val endHeight = collapsedHeight
        // A height of -1 means the collapsed height is not measured yet, as during setFullText, so
        // the cut text and line limit are applied without animation.
        if (endHeight == -1) {
            text = initialText
            maxLines = collapsedLines
            movementMethod = LinkMovementMethod()
        } else {
            collapseAnimator = ValueAnimator.ofInt(expandedHeight, endHeight).apply {
                addUpdateListener(AnimationUpdateListener(this@ExpandableTextView, 0))
                addListener(object : AnimatorListenerAdapter() {
                    override
                    fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The cut text is set only when the animation ends, so the full text stays
                        // visible while the view shrinks.
                        setText(initialText)
                        if (collapsedLines != 0) {
                            maxLines = collapsedLines
                        }
                        expanded = false
                    }
                })
                start()
            }
        }
    }

    private fun expand() {
        // Only collapsed text, recognised by its trailing marker, can be expanded.
        if (!text.endsWith("... more")) {
            return
        }
        // The current limit is saved, and super is called so the override below does not replace
        // it with the unlimited value.
        collapsedLines = maxLines
        super.setMaxLines(Integer.MAX_VALUE)
        // The 7-character suffix is a space, "less" and two no-break spaces, so the span from
        // length minus 6 to length minus 2 covers just "less".
        val spannableStringBuilder = SpannableStringBuilder(fullText).append(" less\u00A0\u00A0")
        spannableStringBuilder.setSpan(object : ClickableTextSpan() {
            override
            fun onClick(widget: View) {
                collapseText(fullText)
            }
        }, spannableStringBuilder.length - 6, spannableStringBuilder.length - 2, 0)
        text = spannableStringBuilder

        expandAnimator = ValueAnimator.ofInt(collapsedHeight, expandedHeight).apply {
            addUpdateListener(AnimationUpdateListener(this@ExpandableTextView, 1))
            addListener(object : AnimatorListenerAdapter() {
                override
                fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    expanded = true
                }
            })
            start()
        }
    }

    /**
     * Switches between the expanded and collapsed state unless an animation is running
     */
    fun toggle() {
        if (expandAnimator != null && expandAnimator?.isRunning ?: false) {
            return
        }
        if (collapseAnimator != null && collapseAnimator?.isRunning ?: false) {
            return
        }
        if (expanded) {
            collapseText(fullText)
        } else {
            expand()
        }
    }

    fun setFullText(newText: CharSequence?) {
        // Passing the same text or null keeps the measured heights and the current state.
        if (fullText != newText && newText != null) {
            collapsedHeight = -1
            expandedHeight = -1
            fullText = if (newText is SpannableStringBuilder) newText else SpannableStringBuilder(newText)
            // The suffix matches the one expand adds, so the measured expanded height fits what
            // expand shows.
            val spannableStringBuilder = SpannableStringBuilder(newText).append(" less\u00A0\u00A0")
            text = spannableStringBuilder
            super.setMaxLines(Integer.MAX_VALUE)
            // Each listener removes itself so it runs once. The first records the expanded height
            // and collapses; the second records the collapsed height on the next pass.
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    viewTreeObserver.removeOnPreDrawListener(this)
                    expandedHeight = height
                    text = newText
                    collapseText(newText)
                    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            viewTreeObserver.removeOnPreDrawListener(this)
                            collapsedHeight = height
                            return true
                        }
                    })
                    return true
                }
            })
        }
    }

    /**
     * Update collapsedLines
     */
    override fun setMaxLines(maxLines: Int) {
        // This value becomes the line count the collapsed state keeps.
        collapsedLines = maxLines
        super.setMaxLines(maxLines)
    }

    override fun scrollTo(x: Int, y: Int) {
        // Scroll requests are ignored
        return
    }
}

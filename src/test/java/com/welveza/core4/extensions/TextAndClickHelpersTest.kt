/*
 * Tests the text and view extension helpers under Robolectric. spanWith marks each match with its
 * own span and matches case only by default. search returns overlapping match starts and nothing
 * for null. isNotNullOrBlank treats whitespace as blank. A debounced click listener is driven by
 * the emulated main-looper clock. getCheckedView on RadioGroup skips children without an id.
 */
package com.welveza.core4.extensions

import android.graphics.Typeface
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TextAndClickHelpersTest {

    @Test
    fun spanWithStylesEveryMatchWithItsOwnSpan() {
        // "Warning" covers 0..7 and "WARNING" covers 23..30. true makes the match ignore case, and
        // without it "WARNING" does not match "Warning" (checked below).
        val text = "Warning: this deletes. WARNING!".spanWith(StyleSpan(Typeface.BOLD), "warning", true) as Spanned

        // Querying Any counts every span, whatever its type. Two spans from one passed span show
        // that each match gets its own span.
        val spans = text.getSpans(0, text.length, Any::class.java)
        assertEquals(2, spans.size)
        assertEquals(listOf(0, 23), spans.map { text.getSpanStart(it) }.sorted())
        assertEquals(listOf(7, 30), spans.map { text.getSpanEnd(it) }.sorted())
        assertEquals(0, ("Warning".spanWith(StyleSpan(Typeface.BOLD), "WARNING") as Spanned).getSpans(0, 7, Any::class.java).size)
    }

    @Test
    fun searchFindsOverlappingMatchesAndNothingInNull() {
        // Matches at 0 and 1 overlap, so the next search starts one past the previous match start,
        // not at its end.
        assertArrayEquals(intArrayOf(0, 1), "aaa".search("aa"))
        // A null receiver gives an empty array rather than throwing.
        assertArrayEquals(intArrayOf(), (null as CharSequence?).search("a"))
        assertTrue(" x ".isNotNullOrBlank())
        assertFalse("  ".isNotNullOrBlank())
    }

    @Test
    fun debouncedClickIsDroppedInsideTheWindow() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        // The test instance serves as the debounce key that groups the clicks.
        view.setOnDebounceClickListener(debounceKey = this) { clicks++ }
        // The emulated clock starts at 100 ms after boot; a device has been up far longer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        view.performClick()
        // The second click at the same emulated instant falls inside the window and is dropped.
        view.performClick()
        assertEquals(1, clicks)

        // After 301 more ms a click passes again, so the window is no longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(301))
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun checkedViewSkipsPlainChildrenAndIsNullWhenNothingIsChecked() {
        val context = RuntimeEnvironment.getApplication()
        val group = RadioGroup(context)
        group.addView(View(context)) // a divider, with no id
        val button = RadioButton(context).apply { id = View.generateViewId() }
        group.addView(button)

        // The plain child has no id and nothing is checked yet, so the result is null.
        assertNull(group.getCheckedView())
        group.check(button.id)
        // After check(), the checked RadioButton is returned and the plain child is passed over.
        assertSame(button, group.getCheckedView())
    }
}

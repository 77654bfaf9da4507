/*
 * Exercises search on the on-screen keyboard. Typing narrows the results, clearing brings back the
 * popular searches, a filter keeps one category, and scrolled result rows stay out of the filter
 * row. Each test opens search from a fresh sign-in through openSearch, which waits until popular
 * searches appear.
 */
package nz.co.obretor.ondemand.search

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.show.ShowControllerNew
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.widget.keyboard.KeyboardFlexboxView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 11: search with the on-screen keyboard, popular searches for an empty query, and the filters. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchControllerTest {

    @After
    fun leave() = AppDriver.closeAll()

    @Before
    fun freshKeyboard() {
        // The keyboard's repeat window is shared by all keyboards and read on the clock, which each test starts again.
        KeyboardFlexboxView::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /** Search opens with the popular searches of an empty query. */
    private fun openSearch(): AppDriver =
        AppDriver().signIn().launch().key("back").clickText("Search").idleUntil { it.screen().contains("Popular searches") }

    @Test
    fun `typed letters search, a cleared query shows popular searches and a result opens its show`() {
        val app = openSearch()
        assertTrue(app.screen(), app.screen().contains("Morning Live"))

        app.clickText("f").clickText("l")
        assertTrue(app.screen(), app.screen().contains("[fl]"))
        assertTrue(app.screen(), app.screen().contains("Flatmates"))
        // Once the query is not empty, the results replace the popular searches.
        assertFalse(app.screen(), app.screen().contains("Morning Live"))

        app.clickText("CLEAR")
        assertTrue(app.screen(), app.screen().contains("Morning Live"))

        app.clickText("f").clickText("Flatmates")
        // The result tile opens the show page with the show's id in its arguments.
        assertEquals("102", (app.topController() as ShowControllerNew).args.getString("BUNDLE_SHOW_ID"))
    }

    @Test
    fun `a filter keeps the results of its category`() {
        val app = openSearch().clickText("h")
        listOf("Harbour Lights", "The Long Way Home", "Weather Update").forEach { assertTrue(app.screen(), app.screen().contains(it)) }

        // Focusing the filter is enough to apply it, and idle lets the refreshed results draw.
        app.activity.findViewById<View>(R.id.search_filterMovies).requestFocus()
        app.idle()
        assertTrue(app.screen(), app.screen().contains("The Long Way Home"))
        assertFalse(app.screen(), app.screen().contains("Harbour Lights"))
    }

    @Test
    fun `rows scrolled up are not drawn over the filters`() {
        val app = openSearch().clickText("e")
        app.activity.findViewById<View>(R.id.search_resultsGrid).requestFocus()
        // The reference pixels are taken with the grid focused, before any scrolling.
        val filters = drawnFilters(app.idle())

        app.key("down").key("down").key("down")
        // Three downs scroll the grid, and the filter row must then match the reference pixel for
        // pixel.
        assertArrayEquals(filters, drawnFilters(app))
    }

    /** The pixels of the filters' row as the window draws it. */
    private fun drawnFilters(app: AppDriver): IntArray {
        val root = app.activity.window.decorView
        // Draws the whole window into one bitmap, so rows drawn over the filters would change
        // these pixels.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val filters = app.activity.findViewById<View>(R.id.search_filterContainer)
        val at = IntArray(2).also { filters.getLocationInWindow(it) }
        // Copies the filters' rectangle at its window position, row by row with a stride equal to
        // its width. For example, a row 400 wide and 60 high gives 24,000 ints.
        return IntArray(filters.width * filters.height).also { shot.getPixels(it, 0, filters.width, at[0], at[1], filters.width, filters.height) }
    }
}

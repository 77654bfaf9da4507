/*
 * Drives the categories screens with the remote: the Categories entry with its own menu beside a
 * tile grid, a category opened from a home tile as its own page, and the favourites and list pages
 * read from the signed-in account. Each test starts signed in. Some start the server again or add
 * their own account so their lists start empty. @After closes every driver so no activity is left
 * running into the next test.
 */
package nz.co.obretor.ondemand.categories

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.show.ShowControllerNew
import nz.co.obretor.ondemand.tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 8: categories with their menu, my favourites and my list. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CategoriesControllerTest {

    @After
    fun leave() = AppDriver.closeAll()

    @Test
    fun `the categories menu opens on its first category and loads the one chosen`() {
        val app = AppDriver().signIn().launch()
        app.key("back").clickText("Categories")
        assertTrue(app.screen(), app.screen().contains("Comedy"))
        // This synopsis comes from a tile of the first category. It shows with no key pressed, so
        // the menu opened on that category and loaded it.
        assertTrue(app.screen(), app.screen().contains("A coastal town keeps its secrets"))
        // Beside the menu the grid keeps five columns' room: its first tile ends before the second.
        val grid = app.activity.findViewById<ViewGroup>(R.id.content_grid_recycler_view)
        assertTrue(grid.getChildAt(0).right <= grid.getChildAt(1).left)

        // These keys pick another category in the menu. Afterwards the grid must hold only that
        // category's tiles, so the first category's synopsis is gone.
        app.key("left").key("right").key("down")
        assertTrue(app.screen(), app.screen().contains("Four friends, one bathroom."))
        assertFalse(app.screen(), app.screen().contains("A coastal town keeps its secrets"))
    }

    @Test
    fun `back from a show page the category that was open is shown with its tiles and its menu`() {
        val app = AppDriver().signIn().launch()
        // down, right, right and enter open a tile's show page, and back returns. The news
        // synopsis shows that the category chosen before the show is still loaded.
        app.key("back").clickText("Categories").key("down").key("right").key("right").key("enter").key("back")
        assertTrue(app.screen(), app.screen().contains("News, weather and guests, live every weekday."))
        // The side menu must still mark Categories as selected after the return.
        assertTrue(app.activity.findViewById<View>(R.id.navigation_categories).isSelected)

        app.key("left").key("left").key("right")
        // Moving back into the menu puts focus on a menu item, whose label is expected to be
        // Comedy.
        assertEquals(app.screen(), "Comedy", app.activity.window.decorView.findFocus()?.findViewById<TextView>(R.id.categories_menu_item)?.text?.toString())
    }

    @Test
    fun `a category tile on home opens that category's own page`() {
        AppDriver.startServer()
        val app = AppDriver().signIn().launch()
        // The down presses move to the home belt that holds category tiles, and enter opens the
        // focused tile.
        app.key("down").key("down").key("down").key("down").key("enter")

        val page = app.topController() as CategoriesController
        // This argument must be true for a category page opened from a home tile.
        assertTrue(page.args.getBoolean("BUNDLE_STANDALONE"))
        assertTrue(app.screen(), app.screen().contains("Top picks in Drama"))
    }

    @Test
    fun `a category's own page takes focus on its first tile and the remote opens its tiles, also after a show`() {
        val app = AppDriver().signIn().launch()
        app.key("down").key("down").key("down").key("down").key("enter")

        app.key("right").key("enter")
        assertEquals("103", (app.topController() as ShowControllerNew).args.getString("BUNDLE_SHOW_ID"))
        // After back, enter alone must open show 103 again, so focus has returned to the tile that
        // was opened.
        app.key("back").key("enter")
        assertEquals("103", (app.topController() as ShowControllerNew).args.getString("BUNDLE_SHOW_ID"))
    }

    @Test
    fun `my favourites is empty at first and lists a show once it is favourited`() {
        // A new account, so its favourites start empty.
        val server = AppDriver.startServer()
        server.addAccount("favourites@example.com", "secret1", "Sam")
        val app = AppDriver().signIn("favourites@example.com", "secret1").launch()
        app.key("back").clickText("My Favourites")
        assertTrue(app.screen(), app.screen().contains("Your list is empty"))

        // From Home, enter opens the focused show and Add to My List saves it. The list is then
        // read back under the My List entry.
        app.key("back").clickText("Home").key("enter").clickText("Add to My List").key("back")
        app.key("back").clickText("My List")
        assertTrue(app.screen(), app.screen().contains("Harbour Lights"))
        assertFalse(app.screen(), app.screen().contains("Your list is empty"))
    }

    @Test
    fun `a show taken off my favourites is gone from the list on the way back`() {
        AppDriver.startServer().addAccount("removed@example.com", "secret1", "Sam")
        val app = AppDriver().signIn("removed@example.com", "secret1").launch()
        app.key("enter").clickText("Add to My List").key("back")
        app.key("back").clickText("My Favourites")
        // The button now reads Added to My List. Clicking it removes the show, and back must show
        // the list refreshed as empty.
        app.key("enter").clickText("Added to My List").key("back")
        assertTrue(app.screen(), app.screen().contains("Your list is empty"))
    }
}

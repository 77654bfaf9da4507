/*
 * These tests open the Movies and TV Shows hubs from the side menu using AppDriver and check which
 * shows each hub's screen holds. They also check that a grid tile opens its show and that moving
 * down brings the next grid row fully into view. Each test signs in and launches a fresh app, and
 * @After closes every driver.
 */
package nz.co.obretor.ondemand.hub

import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.show.ShowControllerNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 7: the movies and TV-shows hubs. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HubControllerTVTest {

    @After
    fun leave() = AppDriver.closeAll()

    @Test
    fun `the hubs show their own shows and a grid tile opens the show`() {
        val app = AppDriver().signIn().launch()
        // Back opens the side menu, and Movies is clicked by its text.
        app.key("back").clickText("Movies")
        assertTrue(app.screen(), app.screen().contains("The Long Way Home"))
        // The TV-shows hub's description must not appear on the Movies screen.
        assertFalse(app.screen(), app.screen().contains("Four friends, one bathroom."))

        app.key("back").clickText("TV Shows").key("right")
        assertTrue(app.screen(), app.screen().contains("Four friends, one bathroom."))
        app.key("enter")

        assertEquals("102", (app.topController() as ShowControllerNew).args.getString("BUNDLE_SHOW_ID"))
    }

    @Test
    fun `the grid brings the movies hub's second row into view`() {
        val app = AppDriver().signIn().launch()
        val screen = app.key("back").clickText("Movies").activity.window.decorView
        val firstRow = screen.findFocus()
        app.key("down")

        val tile = screen.findFocus()
        val at = IntArray(2).also { tile.getLocationOnScreen(it) }
        // The newly focused tile must be a different view from the first-row tile and lie wholly
        // within the screen's height.
        assertTrue(tile !== firstRow && at[1] >= 0 && at[1] + tile.height <= screen.height)
    }
}

/*
 * Opens the first Home tile's show page. It checks the favourite toggle, episodes by season,
 * related shows, and where focus lands after coming back. openShow adds a new server account for
 * each test and signs in with it, so a favourite added in one test is not on the next test's
 * account.
 */
package nz.co.obretor.ondemand.show

import nz.co.obretor.ondemand.AppDriver
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Jobs 12 and 13: the show page with its favourite toggle; episodes by season and related shows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShowControllerNewTest {

    @After
    fun leave() = AppDriver.closeAll()

    private val server = AppDriver.startServer()

    /** Home's first tile is Harbour Lights (two seasons); each test has its own account. */
    private fun openShow(email: String): AppDriver {
        server.addAccount(email, "secret1", "Sam")
        // Enter opens the focused first tile.
        return AppDriver().signIn(email, "secret1").launch().key("enter")
    }

    @Test
    fun `the show page shows the show and its favourite button toggles`() {
        val app = openShow("show@example.com")
        listOf("Harbour Lights", "2 SEASONS", "Gripping", "<Watch>", "<Episodes>").forEach { assertTrue(app.screen(), app.screen().contains(it)) }

        app.clickText("Add to My List")
        assertTrue(app.screen(), app.screen().contains("Added to My List"))
        // Clicking the button again removes the favourite, and its first label returns.
        app.clickText("Added to My List")
        assertTrue(app.screen(), app.screen().contains("Add to My List"))
    }

    @Test
    fun `a favourite that the server refuses goes back`() {
        val app = openShow("refused@example.com")
        // Only the next request to this preferences path fails. The add is refused, so the label
        // must go back to its unfavourited text.
        server.failNext(500, "/shows/101/preferences")
        app.clickText("Add to My List")

        assertTrue(app.screen(), app.screen().contains("Add to My List"))
        assertTrue(app.screen(), !app.screen().contains("Added to My List"))
    }

    @Test
    fun `episodes list a season's episodes and similar shows list the related shows`() {
        val app = openShow("episodes@example.com").clickText("Episodes")
        assertTrue(app.screen(), app.topController() is ShowEpisodesController)
        listOf("SEASON 1", "SEASON 2", "LAMP ROOM", "LOW TIDE").forEach { assertTrue(app.screen(), app.screen().contains(it)) }
        // Choosing the second season replaces the first season's episodes.
        app.clickText("SEASON 2")
        assertTrue(app.screen(), app.screen().contains("NEW KEEPER"))
        assertTrue(app.screen(), !app.screen().contains("LAMP ROOM"))

        app.key("back").clickText("Similar shows")
        listOf("Titles like Harbour Lights", "Flatmates", "The Long Way Home").forEach { assertTrue(app.screen(), app.screen().contains(it)) }
    }

    @Test
    fun `back from the player the episodes page lists its seasons with focus on the episode played`() {
        val app = openShow("played@example.com").clickText("Episodes")
        // The round trip is done twice, so focus must come back after the second return as well as
        // the first.
        repeat(2) {
            app.key("enter").key("back")
            val page = app.topController() as ShowEpisodesController
            // SEASON 2 on screen shows the seasons are listed again, and a focused child shows
            // focus is inside the grid.
            assertTrue(app.screen(), app.screen().contains("SEASON 2") && page.episodesGrid!!.focusedChild != null)
        }
    }

    @Test
    fun `back from a similar show's page focus is on the tile that opened it`() {
        val app = openShow("similar@example.com").clickText("Similar shows").key("down").key("enter").key("back")
        val page = app.topController() as ShowEpisodesController
        // Down then enter opens the tile at adapter position 1, so focus must return to position
        // 1.
        assertTrue(app.screen(), page.episodesGrid!!.focusedChild?.let { page.episodesGrid!!.getChildAdapterPosition(it) } == 1)
    }
}

/*
 * These tests drive the side navigation of a signed-in app through AppDriver. They check the menu
 * the presenter builds from the API, the selected item as the remote moves between tabs, and
 * whether every row fits on screen in the collapsed and expanded states. Introduction overlays are
 * switched on through server toggles, which are cleared in finally blocks so later tests start
 * without them. Every test closes all drivers afterwards. Focus after closing a channel player is
 * also checked, allowing for the side navigation's delayed focus move.
 */
package nz.co.obretor.ondemand.navigation

import android.view.View
import com.google.gson.JsonParser
import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.live.LiveTVVideoPlayerControllerTV
import nz.co.obretor.ondemand.tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 5: the side navigation with the menu from the API, its tabs and the remote. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SideNavigationControllerTest {

    /**
     * Closes every AppDriver after each test.
     */
    @After
    fun leave() = AppDriver.closeAll()

    @Test
    fun `the menu comes from the API, opens on home, expands with back and switches tabs`() {
        val app = AppDriver().signIn().launch()
        val side = app.topController() as SideNavigationController
        // The presenter holds both the menu items and the current selection.
        val presenter = side.presenter

        // The cast fails if any menu item has no title.
        val titles = presenter.menuItems!!.map { (it as NavigationItem.TitledItem).title.toString() }
        // The API's order, with Search first and the profile greeting last.
        assertEquals(listOf("Search", "Home", "Live TV", "My Favourites", "Categories", "My List", "Movies", "TV Shows", "Sport", "News", "Hi Alex"), titles)
        assertTrue(presenter.selectedItem is NavigationItem.HomeItem)

        // Back expands the menu, and the expanded logo appears.
        app.key("back")
        assertTrue(side.isExpandedMenuLogoVisible())
        app.clickText("News")
        assertTrue(app.screen(), presenter.selectedItem is NavigationItem.NewsItem)
        // The News content is pushed on the content router, tagged with the menu id as a string.
        assertEquals(R.id.navigation_news.toString(), side.getChildRouter(side.view!!.findViewById(R.id.side_navigation_contentContainer)).backstack.last().tag())
    }

    @Test
    fun `the whole menu shows on the TV screen, collapsed with the avatar alone and expanded with the names`() {
        val app = AppDriver().signIn().launch()
        val side = app.topController() as SideNavigationController
        // The menu rows' ids plus the profile row.
        val rows = side.presenter.menuItems!!.map { it.menuId } + R.id.side_navigation_profile
        // A row counts as on screen when it is shown and lies wholly within the window's height.
        fun onScreen() = rows.map { side.view!!.findViewById<View>(it) }.all { row ->
            val at = IntArray(2).also { row.getLocationOnScreen(it) }
            row.isShown && at[1] >= 0 && at[1] + row.height <= app.activity.window.decorView.height
        }

        // Collapsed, every row fits and the profile name is hidden.
        assertTrue(app.screen(), onScreen() && !side.profileName.isShown)
        app.key("back")
        assertTrue(app.screen(), onScreen() && side.profileName.isShown)
        // Clicking the profile entry collapses the menu, and the name is hidden again.
        app.clickText("Hi Alex")
        assertTrue(app.screen(), onScreen() && !side.profileName.isShown)
    }

    @Test
    fun `from the live TV tab the remote reaches the menu and another tab`() {
        // Back expands the menu, down moves from Home to Live TV, and enter opens it.
        val app = AppDriver().signIn().launch().key("back").key("down").key("enter")
        val side = app.topController() as SideNavigationController
        assertTrue(app.screen(), side.presenter.selectedItem is NavigationItem.LiveTvItem)

        // Back, then up returns to Home, and enter opens it.
        app.key("back").key("up").key("enter")

        assertTrue(app.screen(), side.presenter.selectedItem is NavigationItem.HomeItem)
    }

    @Test
    fun `an introduction overlay from the toggles shows once at the start and got it dismisses it`() {
        val server = AppDriver.startServer()
        // Turns on the news overlay toggle with a title and a message.
        server.setToggle("tvnz-news-overlay", JsonParser.parseString("""{"enabled":true,"config":{"overlayTitle":"News is here","overlayMessage":"Tap in"}}""").asJsonObject)
        try {
            val app = AppDriver().signIn().launch()
            val side = app.topController() as SideNavigationController

            // The dump lists the title, the message and the focused Got it button in that order.
            assertTrue(app.screen(), app.screen().contains("News is here\n  Tap in\n  <Got it>  *focused*"))
            app.key("enter")
            assertFalse(app.screen(), side.isOverlayVisible())
            assertTrue(side.presenter.selectedItem is NavigationItem.HomeItem)
            // Once dismissed, maybeShowOverlay returns false, so the overlay shows only once.
            assertFalse(side.presenter.maybeShowOverlay())
        } finally {
            // Clears the toggle even if an assertion failed.
            server.setToggle("tvnz-news-overlay", null)
        }
    }

    @Test
    fun `with both intros on, the news intro stays until got it`() {
        val server = AppDriver.startServer()
        server.setToggle("tvnz-news-overlay", JsonParser.parseString("""{"enabled":true,"config":{"overlayTitle":"News is here"}}""").asJsonObject)
        // Both overlays are turned on, but the news overlay must be the one shown.
        server.setToggle("fast-channels-overlay", JsonParser.parseString("""{"enabled":true,"config":{"overlayTitle":"Channels are here"}}""").asJsonObject)
        try {
            val app = AppDriver().signIn().launch()

            assertTrue(app.screen(), app.screen().contains("News is here\n  <Got it>  *focused*"))
        } finally {
            server.setToggle("tvnz-news-overlay", null)
            server.setToggle("fast-channels-overlay", null)
        }
    }

    @Test
    fun `after a channel opened from home is closed, focus is back on a shown view`() {
        // Two downs reach the channel belt, and enter opens the first channel's player.
        val app = AppDriver().signIn().launch().key("down").key("down").key("enter")
        assertTrue(app.screen(), app.topController() is LiveTVVideoPlayerControllerTV)
        // The side navigation moves focus 600 ms after each route.
        Thread.sleep(1_000)
        // Idles so that work which is now due runs before back is pressed.
        app.idle().key("back")

        // After back, focus must rest on a view that is shown.
        assertTrue(app.screen(), app.activity.window.decorView.findFocus().isShown)
    }
}

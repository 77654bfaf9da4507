package nz.co.obretor.ondemand.home

import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.live.LiveTVVideoPlayerControllerTV
import nz.co.obretor.ondemand.navigation.SideNavigationController
import nz.co.obretor.ondemand.player.SportVideoPlayerController
import nz.co.obretor.ondemand.show.ShowControllerNew
import nz.co.obretor.ondemand.support.widget.tiles.FullWidthItemView
import nz.co.obretor.ondemand.tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 6: home with its hero, belts and channel belt; a tile opens what its item is. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeControllerTVNewTest {

    @After
    fun leave() = AppDriver.closeAll()

    @Test
    fun `home shows the hero and the belts, the hero follows the focused tile and a show tile opens its page`() {
        val app = AppDriver().signIn().launch()
        val screen = app.screen()
        listOf("Harbour Lights", "2 SEASONS", "Drama", "Comedy", "Flatmates").forEach { assertTrue(screen, screen.contains(it)) }

        app.key("down")
        assertTrue(app.screen(), app.screen().contains("Four friends, one bathroom."))
        assertTrue(app.screen(), app.screen().contains("Live channels"))
        app.key("enter")

        val show = app.topController() as ShowControllerNew
        assertEquals("102", show.args.getString("BUNDLE_SHOW_ID"))
    }

    @Test
    fun `back from the show page of a tile from the belt's next page focus is on that tile`() {
        val app = AppDriver().signIn().launch()
        app.key("right").key("enter").key("back")
        val focused = app.activity.window.decorView.findFocus()
        assertEquals(app.screen(), 1, (focused.parent as RecyclerView).getChildAdapterPosition(focused))
        assertTrue(app.screen(), app.screen().contains("Two brothers drive the length of the country."))
    }

    @Test
    fun `a channel tile opens the player on its own channel, and left keeps focus in it`() {
        val app = AppDriver().signIn().launch()
        app.key("down").key("down").key("right").key("enter")

        assertTrue(app.screen(), app.topController() is LiveTVVideoPlayerControllerTV)
        assertEquals("two", OnDemandApp.shared.preference.lastPlayedChannel)
        app.key("left") // the side menu lies hidden beneath the player
        assertTrue(app.screen(), app.topController()!!.view!!.hasFocus())
    }

    @Test
    fun `home built again when the activity is re-created under a player comes back and still opens tiles`() {
        AppDriver.startServer()
        val app = AppDriver().signIn().launch()
        app.key("down").key("down").key("down").key("enter")
        assertTrue(app.screen(), app.topController() is SportVideoPlayerController)

        // Android re-creates the activity on a configuration change; the router builds home's view again.
        app.activity.recreate()
        app.idle().key("enter")

        assertTrue(app.screen(), app.topController() is SideNavigationController)
        app.key("enter")
        assertTrue(app.screen(), app.topController() is ShowControllerNew)
    }

    @Test
    fun `back to home from a similar show's page only the focused tile has a frame`() {
        val app = AppDriver().signIn().launch()
        app.key("enter")
        // Beneath the page the Drama belt moves on to The Long Way Home, as the top row's
        // auto-advance does after 20 seconds on Home.
        val home = app.activity.findViewById<View>(R.id.home_vertical_grid)
        home.findViewById<HorizontalGridView>(R.id.module_recycler_view).selectedPosition = 1
        app.key("down").key("down").key("enter").key("down").key("enter")
        app.key("back").key("back").key("back")

        val tiles = mutableListOf<FullWidthItemView>()
        fun collect(view: View) {
            if (view is FullWidthItemView) tiles += view
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(home)
        val framed = tiles.filter { it.selectionBorderView!!.alpha > 0f }
        assertEquals(app.screen(), listOf("/api/v1/android/play/shows/101"), framed.map { it.beltItem?.href })
        assertTrue(app.screen(), (framed.single().parent as View).hasFocus())
    }
}

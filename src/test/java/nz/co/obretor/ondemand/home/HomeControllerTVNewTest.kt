/*
 * These tests drive the whole TV app through AppDriver: they sign in, launch it and press remote
 * keys. They then check the screen's text dump, where focus is, which controller is on top, and
 * pixels drawn in NATIVE graphics mode. Each test builds its own driver, and the @After method
 * closes every driver so no launched app carries into the next test. Titles, descriptions and show
 * ids such as 101 and 102 come from the data the app loads. Each assertion takes app.screen() as
 * its failure message, so a failure prints what was on screen.
 */
package nz.co.obretor.ondemand.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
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

    /**
     * Closes every AppDriver after each test, so the next test launches from nothing.
     */
    @After
    fun leave() = AppDriver.closeAll()

    @Test
    fun `home shows the hero and the belts, the hero follows the focused tile and a show tile opens its page`() {
        // Signing in before launch makes the app open on home; a launch without it lands on
        // LoginController.
        val app = AppDriver().signIn().launch()
        val screen = app.screen()
        listOf("Harbour Lights", "2 SEASONS", "Drama", "Comedy", "Flatmates").forEach { assertTrue(screen, screen.contains(it)) }

        // Moving down into the belts makes the hero show the focused tile's description.
        app.key("down")
        assertTrue(app.screen(), app.screen().contains("Four friends, one bathroom."))
        assertTrue(app.screen(), app.screen().contains("Live channels"))
        app.key("enter")

        val show = app.topController() as ShowControllerNew
        // The opened page gets the tile's show id in its args under BUNDLE_SHOW_ID.
        assertEquals("102", show.args.getString("BUNDLE_SHOW_ID"))
    }

    @Test
    fun `back from the show page of a tile from the belt's next page focus is on that tile`() {
        val app = AppDriver().signIn().launch()
        app.key("right").key("enter").key("back")
        val focused = app.activity.window.decorView.findFocus()
        // Focus comes back to adapter position 1 in its row, the tile that was opened, and not to
        // the row's first tile.
        assertEquals(app.screen(), 1, (focused.parent as RecyclerView).getChildAdapterPosition(focused))
        assertTrue(app.screen(), app.screen().contains("Two brothers drive the length of the country."))
    }

    @Test
    fun `after Back to top, down shows the Comedy belt with its focused tile drawn`() {
        val app = AppDriver().signIn().launch()
        // Five downs reach the Back to top row. Enter then moves home to the top, and down goes on
        // to the Comedy belt.
        repeat(5) { app.key("down") }
        app.key("enter").key("down")

        val focused = app.activity.window.decorView.findFocus()
        assertTrue(app.screen(), app.screen().contains("Four friends, one bathroom."))
        // What is drawn of the focused tile: its own alpha times that of each view around it.
        var alpha = 1f
        var view: View? = focused
        // Multiplies alpha up through the parents and stops at the first parent that is not a
        // View, above the decor view.
        while (view != null) { alpha *= view.alpha; view = view.parent as? View }
        // A tolerance of 0.01 allows for a fade that has not quite settled at 1.
        assertEquals(app.screen(), 1f, alpha, 0.01f)
    }

    @Test
    fun `a channel tile opens the player on its own channel, and left keeps focus in it`() {
        val app = AppDriver().signIn().launch()
        // Two downs reach the channel belt and right moves to its second tile, channel "two".
        app.key("down").key("down").key("right").key("enter")

        assertTrue(app.screen(), app.topController() is LiveTVVideoPlayerControllerTV)
        assertEquals("two", OnDemandApp.shared.preference.lastPlayedChannel)
        app.key("left") // the side menu lies hidden beneath the player
        // Left must leave focus inside the player's own view.
        assertTrue(app.screen(), app.topController()!!.view!!.hasFocus())
    }

    @Test
    fun `a focused channel tile shows its white ring whole around its image, and not once focus moves on`() {
        val app = AppDriver().signIn().launch()
        app.key("down").key("down").key("right")
        val tile = app.activity.window.decorView.findFocus()
        // White at all four sample points means the ring runs unbroken round every side of the
        // image.
        assertEquals(app.screen(), listOf(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE), drawnAround(app, tile))

        app.key("right")
        // Once focus moves to the next tile, none of the four points on the first tile is white.
        assertTrue(app.screen(), Color.WHITE !in drawnAround(app, tile))
    }

    /** The pixels the window draws just outside the middle of the left, top, right and bottom sides of [tile]'s image. */
    private fun drawnAround(app: AppDriver, tile: View): List<Int> {
        val root = app.activity.window.decorView
        // Draws the whole decor view into one bitmap, so the samples include every layer drawn
        // over the tile.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val image = tile.findViewById<View>(R.id.channel_image_container)
        val at = IntArray(2).also { image.getLocationInWindow(it) }
        // Width and height are multiplied by the view's scale because the drawn size follows
        // scaleX and scaleY. getLocationInWindow already gives the drawn top-left corner.
        val (width, height) = (image.width * image.scaleX).toInt() to (image.height * image.scaleY).toInt()
        // at[0] + width is already the first column past the image, so + 1 makes the right and
        // bottom samples two pixels out, like the - 2 used on the left and top.
        return listOf(shot.getPixel(at[0] - 2, at[1] + height / 2), shot.getPixel(at[0] + width / 2, at[1] - 2),
            shot.getPixel(at[0] + width + 1, at[1] + height / 2), shot.getPixel(at[0] + width / 2, at[1] + height + 1))
    }

    @Test
    fun `home built again when the activity is re-created under a player comes back and still opens tiles`() {
        AppDriver.startServer()
        val app = AppDriver().signIn().launch()
        // Three downs and enter open a sport player over home.
        app.key("down").key("down").key("down").key("enter")
        assertTrue(app.screen(), app.topController() is SportVideoPlayerController)

        // Android re-creates the activity on a configuration change; the router builds home's view again.
        app.activity.recreate()
        // After the activity is re-created, the side navigation is on top, and enter from it still
        // opens a show page.
        app.idle().key("enter")

        assertTrue(app.screen(), app.topController() is SideNavigationController)
        app.key("enter")
        assertTrue(app.screen(), app.topController() is ShowControllerNew)
    }

    @Test
    fun `back to home from a similar show's page only the focused tile has a frame`() {
        val app = AppDriver().signIn().launch()
        // Enter on the hero opens its show page.
        app.key("enter")
        // Beneath the page the Drama belt moves on to The Long Way Home, as the top row's
        // auto-advance does after 20 seconds on Home.
        val home = app.activity.findViewById<View>(R.id.home_vertical_grid)
        // findViewById returns the first module_recycler_view under home, the Drama belt.
        home.findViewById<HorizontalGridView>(R.id.module_recycler_view).selectedPosition = 1
        app.key("down").key("down").key("enter").key("down").key("enter")
        // Three backs unwind the two pages and return to home.
        app.key("back").key("back").key("back")

        val tiles = mutableListOf<FullWidthItemView>()
        // Depth-first walk that collects every FullWidthItemView under home, whether or not it is
        // on screen.
        fun collect(view: View) {
            if (view is FullWidthItemView) tiles += view
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(home)
        // A tile counts as framed when its selection border is not fully transparent.
        val framed = tiles.filter { it.selectionBorderView!!.alpha > 0f }
        assertEquals(app.screen(), listOf("/api/v1/android/play/shows/101"), framed.map { it.beltItem?.href })
        // The one framed tile must be show 101's tile, and its parent must hold focus.
        assertTrue(app.screen(), (framed.single().parent as View).hasFocus())
    }
}

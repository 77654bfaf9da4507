/*
 * Opens the sport hub from the side navigation and checks that the top replay, the highlights and
 * an upcoming event show. It then watches the replay and expects the sport player on top.
 */
package nz.co.obretor.ondemand.sports

import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.player.SportVideoPlayerController
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 10: the sport hub, its hero and belt (replays and upcoming events); watching opens the sport player. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SportsControllerTest {

    @After
    fun leave() = AppDriver.closeAll()

    @Test
    fun `the sport hub shows the top replay and the highlights, and watch opens the sport player`() {
        val app = AppDriver().signIn().launch()
        app.key("back").clickText("Sport")
        listOf("Netball Final: Highlights", "Highlights", "Cricket: Day One").forEach { assertTrue(app.screen(), app.screen().contains(it)) }

        app.clickText("Watch replay")
        assertTrue(app.screen(), app.topController() is SportVideoPlayerController)
    }
}

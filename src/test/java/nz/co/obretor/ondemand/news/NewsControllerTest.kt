/*
 * Drives the whole app by remote from sign-in to the news hub and checks the rendered screen text
 * for the hero and belt titles. It then presses Watch now and checks which controller is on top of
 * the router.
 */
package nz.co.obretor.ondemand.news

import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.player.NewsVideoPlayerControllerTV
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 9: the news hub, its hero and belt; watching opens the news player. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewsControllerTest {

    @After
    fun leave() = AppDriver.closeAll()

    @Test
    fun `the news hub shows the top story and the latest news, and watch opens the news player`() {
        val app = AppDriver().signIn().launch()
        app.key("back").clickText("News")
        // Each title is checked on its own, with the whole screen text as the failure message, so
        // a miss shows what was rendered.
        listOf("Six O'Clock News", "Latest news", "Weather Update").forEach { assertTrue(app.screen(), app.screen().contains(it)) }

        app.clickText("Watch now")
        assertTrue(app.screen(), app.topController() is NewsVideoPlayerControllerTV)
    }
}

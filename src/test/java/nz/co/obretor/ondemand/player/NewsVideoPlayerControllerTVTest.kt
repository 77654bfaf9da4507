/*
 * Plays news clips in NewsVideoPlayerControllerTV, reached from the news hub by remote: back,
 * News, down to the first belt, enter. The first test lets the clip run out by advancing the main
 * looper's clock, waits for PostPlayControllerTV, and checks that enter plays the next clip. The
 * other tests check the controls' title and that focus stays put at the belt's left edge.
 */
package nz.co.obretor.ondemand.player

import android.os.Looper
import java.time.Duration
import nz.co.obretor.ondemand.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 16: a news clip from the news hub plays in the clip player, and post-play offers the next clip, which enter plays. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewsVideoPlayerControllerTVTest {

    @Test
    fun `a clip of the news hub plays and ends on post-play, where enter plays the next clip of its belt`() {
        val app = AppDriver().signIn().launch()
        app.key("back")
        app.clickText("News")
        app.key("down")
        app.key("enter")

        val player = app.topController() as NewsVideoPlayerControllerTV
        app.idleUntil { player.videoView?.isPlaying == true }
        assertEquals("601", player.presenter.mediaItem?.videoId)
        // Controls shown during the clip: post-play then has no countdown, so only enter plays the next clip.
        app.key("down")

        // Three minutes of looper time runs the clip past its end without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        app.idleUntil { it.topController() is PostPlayControllerTV }
        // The screen text lists the next clip's title, with its duration indented on the following
        // line.
        assertTrue(app.screen(), app.screen().contains("Weather Update\n  1 min"))
        app.key("enter")
        // The safe cast gives null if enter left some other controller on top, so the test fails
        // with the screen text instead of a ClassCastException.
        assertEquals(app.screen(), "602", (app.topController() as? NewsVideoPlayerControllerTV)?.presenter?.mediaItem?.videoId)
    }

    @Test
    fun `the clip player's controls show the clip's title as its title`() {
        val app = AppDriver().signIn().launch()
        app.key("back").clickText("News").key("down").key("enter")
        val player = app.topController() as NewsVideoPlayerControllerTV
        app.idleUntil { player.videoView?.isPlaying == true }

        app.key("down")
        assertEquals(app.screen(), "Six O'Clock News", player.controlsHolder?.showTitle?.text?.toString())
    }

    @Test
    fun `left from the first tile of the clip player's belt keeps focus in the belt`() {
        val app = AppDriver().signIn().launch()
        // After enter opens the player, two downs move focus into its belt, onto the first tile.
        app.key("back").clickText("News").key("down").key("enter").key("down").key("down")
        val tile = app.activity.window.decorView.findFocus()

        app.key("left")
        // assertSame compares view identity, so the very same tile must keep focus after left.
        assertSame(app.screen(), tile, app.activity.window.decorView.findFocus())
    }
}

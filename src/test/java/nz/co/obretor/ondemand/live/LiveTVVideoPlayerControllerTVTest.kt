/*
 * These tests reach the live TV tab through the side menu and wait until the first channel plays.
 * They then switch channels with up and down and read the last played channel from the app
 * preference, along with the video view's state. The channel data includes a channel whose licence
 * is refused and a channel with only an HLS source. Another test makes the first stream request
 * fail once so that the presenter's retry is exercised. Each test launches its own signed-in app.
 */
package nz.co.obretor.ondemand.live

import android.view.View
import android.view.ViewGroup
import com.brightcove.player.model.DeliveryType
import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.navigation.SideNavigationController
import nz.co.obretor.ondemand.tv.R
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 17: live TV channels with their EPG, switched with the remote. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LiveTVVideoPlayerControllerTVTest {

    /** Opens the live TV tab from the side navigation and waits for its first channel to play. */
    private fun liveTv(app: AppDriver): LiveTVVideoPlayerControllerTV {
        // Back opens the side menu, where Live TV is clicked by its text.
        app.key("back")
        app.clickText("Live TV")
        val side = app.topController() as SideNavigationController
        // The live controller is the top of the side navigation's content router, not of the app's
        // own router.
        val live = side.getChildRouter(side.view!!.findViewById<ViewGroup>(R.id.side_navigation_contentContainer)!!)
            .backstack.last().controller as LiveTVVideoPlayerControllerTV
        // Idles until the video view reports that it is playing, so callers start from a playing
        // channel.
        app.idleUntil { live.videoView?.isPlaying == true }
        return live
    }

    @Test
    fun `the live TV tab plays a channel, shows its programmes and switches channel with up to a channel whose licence is refused, and down from it to stay`() {
        val app = AppDriver().signIn().launch()
        val live = liveTv(app)
        // The tab opens on channel "one".
        assertEquals("one", OnDemandApp.shared.preference.lastPlayedChannel)
        app.key("right") // the programme list is no focus stop
        assertTrue(app.screen(), live.view!!.findViewById<View>(R.id.live_channel_vertical_grid_view).hasFocus())

        // Up from the first channel moves to "four".
        app.key("up")

        assertEquals("four", OnDemandApp.shared.preference.lastPlayedChannel)
        // four's licence is refused, so it does not play
        assertTrue(app.screen(), app.screen().contains("Rolling News") && !live.videoView!!.isPlaying)

        app.key("down") // while four's retry is pending
        val end = System.currentTimeMillis() + 3_000
        // Idles for 3 s of wall-clock time, long enough for any pending retry of "four" to fire.
        // The checks below then find "one" still chosen and playing.
        app.idleUntil { System.currentTimeMillis() > end }
        assertEquals(app.screen(), "one", OnDemandApp.shared.preference.lastPlayedChannel)
        assertTrue(app.screen(), live.videoView!!.isPlaying)
    }

    @Test
    fun `a channel without a DASH stream plays its HLS stream`() {
        val app = AppDriver().signIn().launch()
        val live = liveTv(app)

        app.key("down")
        // Two downs from "one" reach "three".
        app.key("down")

        assertEquals("three", OnDemandApp.shared.preference.lastPlayedChannel)
        val sources = live.videoView!!.currentVideo.sourceCollections
        // The current video has HLS sources only.
        assertEquals(setOf(DeliveryType.HLS), sources.keys)
        assertTrue(live.videoView!!.isPlaying)
    }

    @Test
    fun `a channel whose stream fails to load at the start is loaded again and plays`() {
        val server = AppDriver.startServer()
        val app = AppDriver().signIn().launch()
        // The next request to /streams/one fails with 502, so the first load fails.
        server.failNext(502, "/streams/one")
        try {
            val live = liveTv(app)

            // A lastRetryCount that is set shows a failed load was retried.
            assertNotNull("no load failed", (live.presenter as LiveTVVideoPlayerPresenterTV).lastRetryCount)
        } finally {
            // Runs whether or not the assertion passed. runCatching swallows the error the 502
            // raises.
            runCatching { URL(server.url() + "/streams/one.mpd").readBytes() } // an unused failure goes
        }
    }
}

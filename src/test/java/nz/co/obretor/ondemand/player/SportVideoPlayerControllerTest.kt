/*
 * Drives the sport hub by remote and plays a clip picked by how many tiles right it sits on the
 * first belt. One tile right is live, two is a protected stream whose licence is refused, and
 * three has not started yet. playClip finds SportVideoPlayerController in the backstack, and the
 * tests read the presenter's last LiveVideoReady state for the stream and DRM details.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.player.BaseUniversalVideoPlayerPresenterTV.PlayerEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 16: sport clips from the sport hub, their protected streams and the upcoming slate. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SportVideoPlayerControllerTest {

    @After
    fun leave() = AppDriver.closeAll()

    /** Opens the sport hub and plays the clip [rights] tiles along its first belt. */
    private fun playClip(rights: Int): Pair<AppDriver, SportVideoPlayerController> {
        val app = AppDriver().signIn().launch()
        app.key("back")
        app.clickText("Sport")
        app.key("down")
        repeat(rights) { app.key("right") }
        app.key("enter")
        // an error dialog may already stand over the player
        return app to (app.activity as MainTVActivity).router.backstack.map { it.controller }.filterIsInstance<SportVideoPlayerController>().single()
    }

    @Test
    fun `a live clip plays its stream from the live edge`() {
        val (app, player) = playClip(1)

        app.idleUntil { player.videoView?.isPlaying == true }
        // The cast fails if the presenter's last state is anything but LiveVideoReady.
        val ready = player.presenter.viewStateSubject.value as PlayerEvent.LiveVideoReady
        // The stream URL doubles as the failure message, so a mismatch shows which stream was
        // chosen.
        assertTrue(ready.streamUrl, ready.streamUrl.contains("/streams/502."))
        assertFalse(app.screen(), app.screen().contains("Coming up on"))
    }

    @Test
    fun `a protected clip whose licence the server refuses shows the player's error and does not play`() {
        val (app, player) = playClip(2)

        app.idleUntil { it.screen().contains("Something went wrong") }
        val ready = player.presenter.viewStateSubject.value as PlayerEvent.LiveVideoReady
        assertTrue(ready.streamUrl, ready.streamUrl.endsWith("/streams/503.mpd"))
        // The licence URL and auth token are still present in the ready state, even though
        // playback then fails.
        assertTrue(ready.drmLicenceUrl!!.endsWith("/drm/widevine"))
        assertEquals("standin-drm-503", ready.drmAuthToken)
        // Comparing with true treats a missing video view as not playing.
        assertFalse(player.videoView?.isPlaying == true)
    }

    @Test
    fun `a clip that has not started shows when it comes up instead of playing`() {
        val (app, player) = playClip(3)

        app.idleUntil { it.screen().contains("Coming up on") }
        assertFalse(player.videoView?.isPlaying == true)
    }
}

/*
 * Exercises the live-episode player on a show page opened by deep link. Most tests use showPage,
 * press enter on the focused watch button, and then find LiveEpisodeVideoPlayerControllerTV in the
 * router backstack, because the watch-live choice stands above it. play skips that path and pushes
 * the player directly for a given video id. The assertions read the presenter's last view state,
 * the screen text and the top controller.
 */
package nz.co.obretor.ondemand.player

import android.content.Intent
import android.net.Uri
import android.view.View
import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.DeepLinkParseTVActivity
import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.show.ShowControllerNew
import nz.co.obretor.ondemand.tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.net.URL

/** Job 15: the live-episode player with its watch-live / from-start choice, its ended stream and the geo-lock. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LiveEpisodeVideoPlayerControllerTVTest {

    @After
    fun leave() = AppDriver.closeAll()

    @Test
    fun `a live episode asks whether to watch live or from the start and shows its picture playing at the live edge`() {
        val app = showPage()
        app.key("enter")
        // Searched in the backstack rather than taken from the top, because the choice between
        // watch live and from start is still in front. single() fails if there is no player or
        // more than one.
        val player = (app.activity as MainTVActivity).router.backstack
            .map { it.controller }.filterIsInstance<LiveEpisodeVideoPlayerControllerTV>().single()
        app.clickText("Watch live")

        app.idleUntil { player.videoView?.isPlaying == true }
        // After Watch live, the test expects initialSeek 1 in the VideoReady state. The cast fails
        // if the last state is anything else.
        assertEquals(app.screen(), 1, (player.presenter.viewStateSubject.value as LiveEpisodeVideoPlayerPresenterTV.PlayerEvent.VideoReady).initialSeek)
        assertEquals("the black overlay still covers the player", View.GONE, player.overlayLayout!!.visibility)
    }

    @Test
    fun `a live episode whose stream fails to load at the first start is started again and plays`() {
        val server = AppDriver.startServer()
        val app = showPage()
        // The next request for this stream path answers 502, so the player's first load fails and
        // has to start again.
        server.failNext(502, "/streams/4011")
        try {
            app.key("enter")
            val player = (app.activity as MainTVActivity).router.backstack
                .map { it.controller }.filterIsInstance<LiveEpisodeVideoPlayerControllerTV>().single()
            var failed = false
            // The error listener is attached before Watch live, so the failed first load is
            // caught.
            player.videoView!!.eventEmitter.on("error") { failed = true }
            app.clickText("Watch live")

            app.idleUntil { player.videoView?.isPlaying == true }
            assertTrue("no load failed", failed)
        } finally {
            // runCatching swallows the 502 this fetch may receive, so the cleanup never fails the
            // test itself.
            runCatching { URL(server.url() + "/streams/4011.m3u8").readBytes() } // an unused failure goes
        }
    }

    /** Opens Morning Live's show page from a link, as a person following it does. */
    private fun showPage() = AppDriver().signIn()
        .start(Intent(Intent.ACTION_VIEW, Uri.parse("https://broadcaster.example/shows/morning-live?showId=104"))
            .setClassName(RuntimeEnvironment.getApplication(), DeepLinkParseTVActivity::class.java.name))
        .endSplash()
        .idleUntil { it.activity.window.decorView.findFocus()?.id == R.id.showPageNew_buttonSmartWatch }

    /**
     * Pushes the player straight onto the router for a video id, skipping the show page's button
     * and its dialog.
     */
    private fun play(app: AppDriver, videoId: String) = (app.activity as MainTVActivity).router
        .pushController(RouterTransaction.with(LiveEpisodeVideoPlayerControllerTV.newInstance(videoId, "Morning Live", null)))

    @Test
    fun `an ended live stream says it is no longer available and OK closes the player`() {
        val app = showPage()
        play(app, "4012")

        // Waits for the message to appear instead of sleeping a fixed time, then OK must close the
        // player and return to the show page.
        app.idleUntil { it.screen().contains("Morning Live live stream is no longer available") }
        app.clickText("OK")

        assertTrue(app.screen(), app.topController() is ShowControllerNew)
    }

    @Test
    fun `geo-locked content shows the geo-lock message instead of playing`() {
        val app = showPage()
        val config = OnDemandApp.shared.firebaseConfigUtility
        // Waits for the remote config's first update to finish, so it cannot race the defaults set
        // on the next line.
        app.idleUntil { config.updateSubject.hasComplete() }
        config.remoteConfig.setDefaultsAsync(mapOf<String, Any>("isContentGeoLockedATV" to true))
        try {
            // The lock must read on before the player is pushed; otherwise playback could start
            // before the check applies.
            app.idleUntil { config.isContentGeoLocked() }
            play(app, "4011")

            app.idleUntil { it.screen().contains("Not available here") }
        } finally {
            // Restores the app's default config and waits until the lock reads off, even when the
            // test fails, so later tests in the same process are not geo-locked.
            config.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
            app.idleUntil { !config.isContentGeoLocked() }
        }
    }

    @Test
    fun `the remote reaches watch live in the live episode dialog and stays among its buttons`() {
        // Reaches the same watch button by remote from the launch screen rather than by deep link:
        // down, right and enter open a show, then enter presses watch.
        val app = AppDriver().signIn().launch().key("down").key("right").key("enter")
            .idleUntil { it.activity.window.decorView.findFocus()?.id == R.id.showPageNew_buttonSmartWatch }
            .key("enter")
        val player = (app.activity as MainTVActivity).router.backstack
            .map { it.controller }.filterIsInstance<LiveEpisodeVideoPlayerControllerTV>().single()
        app.key("right").key("down").key("enter") // down once left the dialog for the menu beneath and focus came back on from start

        app.idleUntil { player.videoView?.isPlaying == true }
        // The same live-edge check as the first test, so the remote path must have ended on Watch
        // live and not on from start.
        assertEquals(app.screen(), 1, (player.presenter.viewStateSubject.value as LiveEpisodeVideoPlayerPresenterTV.PlayerEvent.VideoReady).initialSeek)
    }
}

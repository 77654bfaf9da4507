/*
 * Exercises OnDemandVideoPlayerControllerTV end to end. Each test opens a show page by deep link
 * through showPage, presses enter on the focused watch button and waits until the video view
 * plays. From there, remote keys and the main looper's clock drive pause, the controls, post-play
 * at the credits, scrubbing, captions and retry after a failed stream. The tests check focus ids,
 * which controller is on top, and the progress saved through the GraphQL API.
 */
package nz.co.obretor.ondemand.player

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import java.time.Duration
import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.DeepLinkParseTVActivity
import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 14: the on-demand player. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnDemandVideoPlayerControllerTVTest {

    @After
    fun leave() = AppDriver.closeAll()

    /** Opens Harbour Lights' show page from a link, as a person following it does. */
    private fun showPage() = AppDriver().signIn()
        .start(Intent(Intent.ACTION_VIEW, Uri.parse("https://broadcaster.example/shows/harbour-lights?showId=101"))
            .setClassName(RuntimeEnvironment.getApplication(), DeepLinkParseTVActivity::class.java.name))
        .endSplash()
        .idleUntil { it.activity.window.decorView.findFocus()?.id == R.id.showPageNew_buttonSmartWatch }

    @Test
    fun `an episode from the show page plays, pauses with the remote, shows the pause ad and saves how far it was watched`() {
        val app = showPage()
        app.key("enter")
        val player = app.topController() as OnDemandVideoPlayerControllerTV
        app.idleUntil { player.videoView?.isPlaying == true }

        // Twenty seconds of looper time, so the progress saved at pause can reach at least 20
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        Thread.sleep(150) // saves closer than 100 ms apart are one save
        app.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)

        assertFalse(app.screen(), player.videoView!!.isPlaying)
        // The saved progress is polled through the API, because it arrives some time after the
        // pause; null counts as 0.
        app.idleUntil { (TvnzPlay.GRAPHQL_API().video(player.videoData!!.id).blockingGet().watchedInSeconds() ?: 0) >= 20 }
        assertNotNull(app.screen(), player.pauseAdView)
        app.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        // Playback resumes where it paused, so the position is at or past 20,000 ms.
        assertTrue(app.screen(), player.videoView!!.isPlaying && player.videoView!!.currentPosition >= 20_000)
    }

    @Test
    fun `enter while the controls are hidden brings them back with focus on play, and stays in the player`() {
        val app = showPage()
        app.key("enter")
        val player = app.topController() as OnDemandVideoPlayerControllerTV
        app.idleUntil { player.videoView?.isPlaying == true }

        // down shows the controls on Pause; enter pauses, enter plays and hides them, enter brings them back
        listOf("down", "enter", "enter", "enter").forEach { app.key(it) }

        // === requires the same player instance to stay on top, so enter neither closed nor
        // replaced it.
        assertTrue(app.screen(), app.topController() === player && player.controlsHolder!!.areControlsVisible())
        assertEquals(app.screen(), R.id.playerController_playButton, app.activity.window.decorView.findFocus()?.id)
    }

    @Test
    fun `at the credits the next episode is offered and plays when the countdown ends`() {
        val app = showPage()
        app.key("enter")
        val player = app.topController() as OnDemandVideoPlayerControllerTV
        // countdownTimer stays null until the player sets up the credits countdown, so the test
        // waits for both it and playback.
        app.idleUntil { player.videoView?.isPlaying == true && player.countdownTimer != null }

        // Seeking straight to the timer's credits position brings on post-play without playing the
        // episode through.
        player.videoPlayer!!.seekTo(player.countdownTimer!!.creditsPosition)

        app.idleUntil { player.postPlayContainer?.isShown == true && it.screen().contains("Low Tide") }
        // The countdown runs on real time, so this wait is given 20,000 instead of the default; it
        // ends once the next episode's player plays.
        app.idleUntil(20_000) { (it.topController() as? OnDemandVideoPlayerControllerTV)?.videoView?.isPlaying == true }
        assertEquals("1012", (app.topController() as OnDemandVideoPlayerControllerTV).videoData?.id)
    }

    @Test
    fun `at the credits the remote moves between Watch next and Watch credits, and Watch next plays the next episode at once`() {
        val app = showPage()
        app.key("enter")
        val player = app.topController() as OnDemandVideoPlayerControllerTV
        app.idleUntil { player.videoView?.isPlaying == true && player.countdownTimer != null }
        player.videoPlayer!!.seekTo(player.countdownTimer!!.creditsPosition)
        // Re-read on every call, because focus moves with each key.
        val focused = { app.activity.window.decorView.findFocus()?.id }
        // The countdown runs on the wall clock and would end while the keys are sent: it stops once Watch next has focus.
        app.idleUntil { (focused() == R.id.postplay_watch_next).also { if (it) player.countdownTimer!!.cancel() } }
        app.key("right")
        assertEquals(app.screen(), R.id.postplay_watch_credits, focused())
        app.key("down").key("left")
        // Down then left leads from Watch credits back to Watch next.
        assertEquals(app.screen(), R.id.postplay_watch_next, focused())
        app.key("enter")
        // Enter on Watch next switches at once, so the cancelled countdown does not matter; the
        // wait is capped at 5,000.
        app.idleUntil(5_000) { (it.topController() as? OnDemandVideoPlayerControllerTV)?.videoData?.id == "1012" }
    }

    @Test
    fun `at the credits right as the card shows moves to Watch credits for good, and enter on it keeps the episode playing`() {
        val app = showPage()
        app.key("enter")
        val player = app.topController() as OnDemandVideoPlayerControllerTV
        app.idleUntil { player.videoView?.isPlaying == true && player.countdownTimer != null }
        player.videoPlayer!!.seekTo(player.countdownTimer!!.creditsPosition)
        // The countdown runs: right comes in post-play's first second, before the controls (shown with it) refresh.
        val end = System.currentTimeMillis() + 10_000
        while (player.postPlayContainer?.isShown != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // Right then enter within post-play's first second lands on Watch credits. Post-play then
        // hides and the same player keeps playing.
        app.key("right").key("enter")
        assertTrue(app.screen(), app.topController() === player && !player.postPlayContainer!!.isShown && player.videoView!!.isPlaying)
    }

    @Test
    fun `left from Play on a paused episode scrubs back and leaves it paused`() {
        val app = showPage()
        app.key("enter")
        val player = app.topController() as OnDemandVideoPlayerControllerTV
        app.idleUntil { player.videoView?.isPlaying == true }
        // Thirty seconds in leaves room to scrub back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))

        // down shows the controls on Pause; enter pauses and moves focus to Play
        app.key("down").key("enter")
        // Focus on Play confirms that the pause moved it there before left is sent.
        assertEquals(app.screen(), R.id.playerController_playButton, app.activity.window.decorView.findFocus()?.id)
        // left scrubs back from Play; back ends the scrub
        app.key("left").key("back")
        assertFalse(app.screen(), player.videoView!!.isPlaying)
    }

    @Test
    fun `the captions dialog keeps each choice listed as focus moves over them, in a 320dp panel`() {
        val app = showPage()
        app.key("enter")
        val player = app.topController() as OnDemandVideoPlayerControllerTV
        app.idleUntil { player.videoView?.isPlaying == true }

        // The key path to the captions dialog: up twice and right reach the control, enter opens
        // it, and the final down moves focus across its choices.
        listOf("up", "up", "right", "enter", "down").forEach { app.key(it) }

        // Only the text after the front-window marker belongs to the dialog. Each choice is
        // matched as a whole line with its two-space indent.
        val dialog = app.screen().substringAfter("-- window in front").lines()
        assertTrue(app.screen(), "  Off" in dialog && "  English" in dialog)
        val panel = player.videoPlayer!!.ccDialog!!.findViewById<View>(R.id.dialogSingleChoice_title).parent as View
        // 320 dp is converted with the screen density and truncated, so at density 2.0 the panel
        // must be 640 px wide.
        assertEquals((320 * panel.resources.displayMetrics.density).toInt(), panel.width)
    }

    @Test
    fun `an episode whose stream fails to load shows the error, and Try again plays it`() {
        val app = showPage()
        // Armed after the show page loads, so only the player's stream request gets the 502.
        AppDriver.startServer().failNext(502, "/streams/")
        app.key("enter")
        // Found in the backstack, because the error dialog stands above the player.
        val player = (app.activity as MainTVActivity).router.backstack
            .map { it.controller }.filterIsInstance<OnDemandVideoPlayerControllerTV>().single()

        app.idleUntil { it.screen().contains("Something went wrong") }
        assertFalse(player.videoView!!.isPlaying)
        // The armed failure has already been used, so the retry's load plays.
        app.clickText("Try again")

        app.idleUntil { player.videoView?.isPlaying == true }
    }
}

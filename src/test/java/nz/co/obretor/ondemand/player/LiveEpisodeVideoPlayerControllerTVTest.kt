package nz.co.obretor.ondemand.player

import android.content.Intent
import android.net.Uri
import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.DeepLinkParseTVActivity
import nz.co.obretor.ondemand.tv.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Job 15: the live-episode player with its watch-live / from-start choice. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LiveEpisodeVideoPlayerControllerTVTest {

    @Test
    fun `a live episode asks whether to watch live or from the start and plays at the live edge`() {
        val app = AppDriver().signIn()
            .start(Intent(Intent.ACTION_VIEW, Uri.parse("https://broadcaster.example/shows/morning-live?showId=104"))
                .setClassName(RuntimeEnvironment.getApplication(), DeepLinkParseTVActivity::class.java.name))
            .endSplash()
            .idleUntil { it.activity.window.decorView.findFocus()?.id == R.id.showPageNew_buttonSmartWatch }
        app.key("enter")
        val player = app.activity.let { (it as nz.co.obretor.ondemand.MainTVActivity).router.backstack }
            .map { it.controller }.filterIsInstance<LiveEpisodeVideoPlayerControllerTV>().single()
        app.clickText("Watch live")

        app.idleUntil { player.videoView?.isPlaying == true }
        assertEquals(app.screen(), 1, (player.presenter.viewStateSubject.value as LiveEpisodeVideoPlayerPresenterTV.PlayerEvent.VideoReady).initialSeek)
    }
}

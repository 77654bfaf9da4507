package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.AppDriver
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 16: a news clip from the news hub plays in the clip player. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewsVideoPlayerControllerTVTest {

    @After
    fun leave() = AppDriver.closeAll()

    @Test
    fun `a clip of the news hub plays in the clip player`() {
        val app = AppDriver().signIn().launch()
        app.key("back")
        app.clickText("News")
        app.key("down")
        app.key("enter")

        val player = app.topController() as NewsVideoPlayerControllerTV
        app.idleUntil { player.videoView?.isPlaying == true }
        assertEquals("601", player.presenter.mediaItem?.videoId ?: player.presenter.mediaItem?.id)
    }
}

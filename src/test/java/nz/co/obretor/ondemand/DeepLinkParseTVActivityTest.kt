/*
 * Starts DeepLinkParseTVActivity with VIEW intents and checks what it leaves in
 * OnDemandApp.shared.deepLink. The first test also waits until the main activity's router holds a
 * show page for that id. Both tests sign in through AppDriver before starting, so each link is
 * handled for a signed-in viewer.
 */
package nz.co.obretor.ondemand

import android.content.Intent
import android.net.Uri
import nz.co.obretor.ondemand.show.ShowControllerNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Job 25: a link to a show and the TV's play intent go through DeepLinkParseTVActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeepLinkParseTVActivityTest {

    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        .setClassName(RuntimeEnvironment.getApplication(), DeepLinkParseTVActivity::class.java.name)

    /**
     * Null when the current activity is not MainTVActivity or the backstack holds no
     * ShowControllerNew. Otherwise it is the last one on the backstack, which idleUntil keeps
     * polling.
     */
    private fun showPage(app: AppDriver) =
        (app.activity as? MainTVActivity)?.router?.backstack?.map { it.controller }?.filterIsInstance<ShowControllerNew>()?.lastOrNull()

    @Test
    fun `a link to a show opens the app on the show page`() {
        val app = AppDriver().signIn().start(link("https://broadcaster.example/shows/harbour-lights?showId=1001"))

        assertEquals(1001L, OnDemandApp.shared.deepLink?.showId)
        // deepLink holds the id as the Long 1001, but the page's argument is compared as the
        // string "1001". endSplash comes before the wait so the start can move past the splash.
        app.endSplash().idleUntil { showPage(it)?.args?.getString("BUNDLE_SHOW_ID") == "1001" }
    }

    @Test
    fun `the play intent asks for playback`() {
        // Unlike the first test, the id here is the last path segment itself. The START_PLAYBACK
        // extra is the only thing that should turn autoPlay on.
        AppDriver().signIn().start(link("https://broadcaster.example/shows/1001").putExtra("android.intent.extra.START_PLAYBACK", true))

        val deepLink = OnDemandApp.shared.deepLink!!
        assertEquals(1001L, deepLink.showId)
        assertTrue(deepLink.autoPlay)
    }
}

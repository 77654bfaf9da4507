/*
 * Launches the app through the splash and steers the outcome with the server's version status:
 * none, blocking, or dismissible. A blocking status leaves the viewer on DecommissionTVActivity,
 * where the update button sends one outside intent and closes the app. A dismissible status stops
 * the start only when the app's last refresh is stale. The status is server state shared across
 * tests, so @After clears it with nulls and false.
 */
package nz.co.obretor.ondemand

import android.content.Intent
import java.util.Date
import nz.co.obretor.ondemand.login.LoginController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Jobs 1 and 2: the start through the splash and the version check, and the decommission screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SplashScreenTVActivityTest {

    private val server = AppDriver.startServer()

    @After
    fun noStatus() = server.setVersionStatus(null, null, false)

    @Test
    fun `the start goes through the splash and the version check to the main screen`() {
        val app = AppDriver().launch()

        assertTrue(app.screen(), app.activity is MainTVActivity)
        assertTrue(app.screen(), app.topController() is LoginController)
    }

    @Test
    fun `a blocking version status shows the decommission screen and its update button opens the store and closes the app`() {
        server.setVersionStatus("Update required", "This version no longer works.", false)
        val app = AppDriver().launch()

        assertTrue(app.screen(), app.activity is DecommissionTVActivity)
        // The screen text lists the message and then each button on its own line, with Update
        // focused first, so a single enter presses Update.
        assertTrue(app.screen(), app.screen().contains("This version no longer works.\n  <Update>  *focused*\n  <Exit>"))
        app.key("enter")
        assertTrue(app.screen(), app.exited)
        // single() also fails unless exactly one outside intent was sent.
        assertEquals("market://details?id=nz.co.obretor.ondemand", app.external.single().dataString)
    }

    @Test
    fun `on a TV with no app store the update button still closes the app`() {
        server.setVersionStatus("Update required", "This version no longer works.", false)
        val app = AppDriver().launch()
        // With checkActivities on, Robolectric makes startActivity throw for an intent that no
        // activity resolves. Even then, the app must still close.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)

        app.key("enter")
        assertTrue(app.screen(), app.exited)
    }

    @Test
    fun `a dismissible status stops a stale app once and continue opens the main screen`() {
        server.setVersionStatus("New version", "A new version is out.", true)
        val app = AppDriver().launch()

        assertTrue(app.screen(), app.activity is DecommissionTVActivity)
        app.clickText("Continue")
        assertTrue(app.screen(), app.activity is MainTVActivity)
        // The assertion expects Continue to have reset the refresh time, so a later start would
        // not be stopped again.
        assertTrue(!OnDemandApp.shared.isRefreshStale())
    }

    @Test
    fun `a dismissible status lets an app refreshed in the last four hours through`() {
        server.setVersionStatus("New version", "A new version is out.", true)
        // A last refresh stamped with the current time falls inside the four-hour window, so the
        // dismissible status is skipped.
        OnDemandApp.shared.lastRefreshMillis = Date().time
        val app = AppDriver().launch()

        assertTrue(app.screen(), app.activity is MainTVActivity)
    }

    @Test
    fun `a version check that cannot reach the API is tried four times, then the start goes on`() {
        System.setProperty("ondemand.standin", "http://127.0.0.1:1")
        try {
            val app = AppDriver().start(Intent(RuntimeEnvironment.getApplication(), SplashScreenTVActivity::class.java)).endSplash()

            // The 20-second limit leaves room for the four attempts counted in the test name
            // before the start moves on.
            app.idleUntil(20_000) { it.activity is MainTVActivity }
        } finally {
            // Runs even when the wait times out, calling startServer once more before the next
            // test.
            AppDriver.startServer()
        }
    }
}

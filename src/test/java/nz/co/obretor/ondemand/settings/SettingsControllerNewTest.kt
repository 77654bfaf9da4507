/*
 * Runs the settings tab: the help and account rows, logout back to sign-in, and the connection
 * check with and without reachable sources. settings() opens the tab from the side navigation.
 * presenter() fetches the tab's presenter from the side navigation's child router, so tests can
 * wait on the speed test status rather than on screen text. The server field is set as each test
 * instance is made, before any sign-in.
 */
package nz.co.obretor.ondemand.settings

import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.login.LoginController
import nz.co.obretor.ondemand.navigation.SideNavigationController
import nz.co.obretor.ondemand.tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Jobs 23 and 24: settings (account, help, logout) and the connection speed test. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsControllerNewTest {

    @After
    fun leave() = AppDriver.closeAll()

    private val server = AppDriver.startServer()

    private fun settings() = AppDriver().signIn().launch().key("back").clickText("Hi Alex")

    private fun presenter(app: AppDriver): SettingsPresenter {
        val side = app.topController() as SideNavigationController
        // The tab lives in a child router of the content container, and that router's top
        // controller is the settings screen.
        val tab = side.getChildRouter(side.view!!.findViewById(R.id.side_navigation_contentContainer)).backstack.last().controller
        return (tab as SettingsControllerNew).presenter
    }

    @Test
    fun `settings show help with the terms of use, the masked account e-mail, and log out back to sign in`() {
        val app = settings()
        assertTrue(app.screen(), app.screen().contains("For help, questions and feedback") && app.screen().contains("help.example/terms"))
        app.key("down")
        assertTrue(app.screen(), app.screen().contains("v****r@example.com"))
        // Two more downs reach logout, enter picks it, and OK confirms it.
        app.key("down").key("down").key("enter").clickText("OK")

        assertTrue(app.screen(), app.topController() is LoginController)
        assertFalse(OnDemandApp.shared.userContext.isLoggedIn())
        // Logout also clears the stored current profile.
        assertEquals(null, OnDemandApp.shared.preference.currentProfileId)
    }

    @Test
    fun `the connection check downloads the stand-in's test files and shows the speed`() {
        val app = settings().key("down").key("down").clickText("Check connection")
        // Waits up to 30 seconds for the check to leave IN_PROGRESS, whatever its result. The
        // result is asserted next.
        app.idleUntil(30_000) { presenter(it).speedTestState.status != SpeedTestState.SpeedTestStatus.IN_PROGRESS }

        assertEquals(SpeedTestState.SpeedTestStatus.FINISHED, presenter(app).speedTestState.status)
        assertTrue(app.screen(), app.screen().contains("Mbps"))
    }

    @Test
    fun `a connection check whose sources cannot be fetched tells there is no connection`() {
        val app = settings().key("down").key("down")
        // Set before the click, so the request for speed test sources fails with 503.
        server.failNext(503, "/play/speed-test")
        app.clickText("Check connection")
        app.idleUntil(30_000) { presenter(it).speedTestState.status != SpeedTestState.SpeedTestStatus.IN_PROGRESS }

        assertTrue(app.screen(), app.screen().contains(app.activity.getString(R.string.settings_connection_title_no_connection)))
    }
}

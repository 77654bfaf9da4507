/*
 * Launches the app in different signed-in states and checks where the main screen routes: to the
 * profiles, to the side navigation, to the exit dialog, and whether the access token is swapped at
 * the start. Token lifetime is a server setting shared by every test in the class, so @After puts
 * it back to 3600 seconds.
 */
package nz.co.obretor.ondemand

import nz.co.obretor.ondemand.navigation.SideNavigationController
import nz.co.obretor.ondemand.profile.SwitchProfileController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 3: session routing at the main screen (token refresh, toggles, profile choice). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainTVPresenterTest {

    private val server = AppDriver.startServer()

    @After
    fun usualTokens() = server.setTokenLifetimeSeconds(3600)

    @Test
    fun `a signed-in viewer with no profile chosen is taken to the profiles, then to the side navigation`() {
        val app = AppDriver().signIn(chooseProfile = false).launch()

        assertTrue(app.screen(), app.topController() is SwitchProfileController)
        app.key("enter")
        assertTrue(app.screen(), app.topController() is SideNavigationController)
    }

    @Test
    fun `after a profile is picked, OK on the exit dialog closes the app`() {
        val app = AppDriver().signIn(chooseProfile = false).launch()

        // enter picks the focused profile, and the two presses of back raise the exit dialog.
        // right then moves focus to the button that leaves, and enter presses it.
        app.key("enter").key("back").key("back").key("right").key("enter")

        assertTrue(app.screen(), app.exited)
    }

    @Test
    fun `an access token with less than five minutes left is refreshed at the start`() {
        // A 120-second token is under the five-minute (300 s) limit named by the test, so the
        // launch should swap it. The default of 3600 s in the next test is above that limit.
        server.setTokenLifetimeSeconds(120)
        val app = AppDriver().signIn()
        // Read after sign-in but before launch, so any change to the token comes from the start-up
        // path.
        val before = OnDemandApp.shared.userContext.activeToken
        app.launch()

        assertNotEquals(before, OnDemandApp.shared.userContext.activeToken)
    }

    @Test
    fun `an access token with more time left is kept`() {
        val app = AppDriver().signIn()
        val before = OnDemandApp.shared.userContext.activeToken
        app.launch()

        assertEquals(before, OnDemandApp.shared.userContext.activeToken)
        assertTrue(app.screen(), app.topController() is SideNavigationController)
    }
}

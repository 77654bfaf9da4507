/*
 * Signs in and presses back twice from the first tab to raise the exit dialog. It confirms with
 * right then enter, and checks that the app closes with no profile id left in preferences.
 */
package nz.co.obretor.ondemand.base

import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.OnDemandApp
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 26: the exit dialog behind two presses of back on a tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BaseTVControllerTest {

    @Test
    fun `back twice asks whether to leave and OK leaves without a chosen profile`() {
        val app = AppDriver().signIn().launch()

        app.key("back").key("back")
        assertTrue(app.screen(), app.screen().contains("Exit the app?"))
        // right moves focus from the first dialog button to the one that leaves.
        app.key("right").key("enter")
        assertTrue(app.screen(), app.exited)
        assertNull(OnDemandApp.shared.preference.currentProfileId)
    }
}

/*
 * Checks the side navigation's profile entry. It covers switching profile, where focus stays while
 * the profile screens are open, and the watch-live shortcut. Each test signs in, launches, then
 * moves with clicks and key names, and leave closes the app after it.
 */
package nz.co.obretor.ondemand.profile

import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.navigation.NavigationItem
import nz.co.obretor.ondemand.navigation.SideNavigationController
import nz.co.obretor.ondemand.tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 18: switch profile, and the watch-live shortcut. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SwitchProfileControllerTest {

    @After
    fun leave() = AppDriver.closeAll()

    @Test
    fun `another profile chosen from the side navigation becomes the current one`() {
        val app = freshAccount("Switcher", chooseProfile = true)
        // Created after sign-in. The test relies on it being one step right of the current profile
        // on the switch screen.
        val robin = TvnzPlay.CONSUMER_API().createConsumerProfile(ConsumerProfileRequest("none", "Robin", "", 1990, "female", "icon-2")).blockingGet().id
        app.launch().click(R.id.side_navigation_profile)
        assertTrue(app.screen(), app.topController() is SwitchProfileController)
        app.key("right").key("enter")

        // Picking the profile changes the stored current id, and the switch screen closes back to
        // the side navigation.
        assertEquals(robin, OnDemandApp.shared.preference.currentProfileId)
        assertTrue(app.screen(), app.topController() is SideNavigationController)
    }

    @Test
    fun `keys stay on the menu's profile screen and the screens it opens, and Home shows again when it closes`() {
        val app = freshAccount("Keys", chooseProfile = true)
        // Back closes the profile screen, and Home content shows again under the side navigation.
        app.launch().click(R.id.side_navigation_profile).key("back")
        assertTrue(app.screen(), app.topController() is SideNavigationController && app.screen().contains("Harbour Lights"))
        // Edit, then Name: down from the keyboard's bottom row.
        app.click(R.id.side_navigation_profile).clickText("Edit").key("down").key("enter")
        // Seven downs go past the last field. Focus must stay inside the top controller's view
        // rather than leave it.
        repeat(7) { app.key("down") }

        assertTrue(app.screen(), app.topController()!!.view!!.hasFocus())
    }

    @Test
    fun `watch live on a profile opens live TV`() {
        val app = AppDriver().signIn(chooseProfile = false).launch().clickText("Watch live")

        val side = app.topController() as SideNavigationController
        // Live TV is checked as the selected side navigation item, not as a separate controller.
        assertTrue(app.screen(), side.presenter.selectedItem is NavigationItem.LiveTvItem)
    }
}

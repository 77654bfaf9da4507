/*
 * Tests the edit-profile screen on an account from freshAccount that has a second profile, Robin,
 * created through the consumer API. editRobin launches, moves right, clicks Edit and returns the
 * app with Robin's id. robin looks the profile up again, so each test checks what the server holds
 * after remote-driven changes to name, avatar or deletion.
 */
package nz.co.obretor.ondemand.profile

import android.view.View
import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Jobs 20 and 21: edit a profile and save it, delete a profile. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditProfileControllerTest {

    @After
    fun leave() = AppDriver.closeAll()

    private fun editRobin(): Pair<nz.co.obretor.ondemand.AppDriver, String> {
        val app = freshAccount("Editor")
        val robin = TvnzPlay.CONSUMER_API().createConsumerProfile(ConsumerProfileRequest("none", "Robin", "", 1990, "female", "icon-2")).blockingGet().id
        app.launch().key("right").clickText("Edit")
        assertTrue(app.screen(), app.topController() is EditProfileController)
        return app to robin
    }

    /**
     * Returns null once the profile is gone, which the delete test relies on.
     */
    private fun robin(id: String) = TvnzPlay.CONSUMER_API().getConsumerProfiles().blockingGet().firstOrNull { it.id == id }

    @Test
    fun `a changed first name is saved`() {
        val (app, id) = editRobin()
        // Down then enter opens the name editor on Robin's name; typing s appends to it.
        app.key("down").key("enter").typeKeys("s")
        app.confirm().performClick()
        app.idle()

        // Both the server copy and the screen must show the new name.
        assertEquals("Robins", robin(id)?.firstName)
        assertTrue(app.screen(), app.screen().contains("Robins"))
    }

    @Test
    fun `back in the name editor closes the editor and stays on the profile`() {
        val (app, _) = editRobin()
        app.key("down").key("enter").key("back")

        assertTrue(app.screen(), app.topController() is EditProfileController)
        // A null confirm button means the field editor was taken off the screen.
        assertEquals(app.screen(), null, app.activity.window.decorView.findViewById<View>(R.id.baseEditProfileField_confirmButton))
    }

    @Test
    fun `an avatar is chosen with the remote`() {
        val (app, id) = editRobin()
        // Change avatar; the chooser starts on the first icon, the one right of it is the fourth.
        app.key("enter").key("right").key("enter")

        // The server holds the fourth icon, and focus is back on the change-picture button.
        assertEquals("icon-4", robin(id)?.iconId)
        assertEquals(app.screen(), R.id.editProfile_changePic, app.activity.window.decorView.findFocus()?.id)
    }

    @Test
    fun `edit opened from the menu's profile screen starts on the avatar`() {
        val app = freshAccount("Menu", chooseProfile = true)
        // Here the current profile id is kept at sign-in, and Edit is reached through the side
        // menu's profile entry.
        app.launch().click(R.id.side_navigation_profile).clickText("Edit")

        assertEquals(app.screen(), R.id.editProfile_changePic, app.activity.window.decorView.findFocus()?.id)
    }

    @Test
    fun `a profile is deleted after the warning`() {
        val (app, id) = editRobin()
        // With the remote: down past the fields, Done, to Delete profile; the warning starts on Cancel.
        repeat(6) { app.key("down") }
        // Enter on Delete profile, then right from Cancel to the other choice, then enter deletes.
        app.key("enter").key("right").key("enter")

        assertEquals(null, robin(id))
        // After deletion, the app moves to the switch-profile screen.
        app.idleUntil { it.topController() is SwitchProfileController }
    }
}

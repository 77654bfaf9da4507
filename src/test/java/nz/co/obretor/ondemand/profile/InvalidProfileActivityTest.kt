/*
 * Drives the invalid-profile and invalid-account screens through AppDriver, reading each screen as
 * text after key presses. profileGone builds the invalid-profile case on the server. It adds
 * profiles, makes one of them current, then deletes it before launch, so the app starts on a
 * profile it still holds as current. front reads the top controller of whichever invalid screen is
 * showing. The account test clears its server flag in finally, so the flag is undone even when an
 * assertion fails.
 */
package nz.co.obretor.ondemand.profile

import app.profile.ui.DeleteProfilesController
import app.profile.ui.RequestAccountDeletionController
import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.login.LoginController
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 22: the invalid profile and invalid account screens and their actions. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InvalidProfileActivityTest {

    @After
    fun leave() = AppDriver.closeAll()

    /**
     * Tries the invalid-profile activity first and falls back to the invalid-account one. The
     * result is null when the current activity is neither.
     */
    private fun front(app: AppDriver) = (app.activity as? InvalidProfileActivity)?.router?.backstack?.last()?.controller
        ?: (app.activity as? InvalidAccountActivity)?.router?.backstack?.last()?.controller

    /** Launches on a current profile that was deleted elsewhere; the account keeps its owner and [others]. */
    private fun profileGone(vararg others: String): AppDriver {
        val app = freshAccount("Keeper", chooseProfile = true)
        others.forEach { TvnzPlay.CONSUMER_API().createConsumerProfile(ConsumerProfileRequest("none", it, "", 1990, "male", "icon-3")).blockingGet() }
        val gone = TvnzPlay.CONSUMER_API().createConsumerProfile(ConsumerProfileRequest("none", "Gone", "", 1990, "male", "icon-2")).blockingGet().id
        // The cached list is refreshed after the creations, so it still holds the profile that is
        // about to be deleted. The deletion that follows happens only on the server.
        OnDemandApp.shared.userContext.consumerProfiles = TvnzPlay.CONSUMER_API().getConsumerProfiles().blockingGet()
        OnDemandApp.shared.preference.currentProfileId = gone
        // Deleted after it is made current, so launch finds a stored current id that the server no
        // longer has.
        TvnzPlay.CONSUMER_API().deleteConsumerProfile(gone).blockingAwait()
        return app.launch()
    }

    @Test
    fun `a profile deleted elsewhere leads to the invalid profile screen, which offers the profiles to delete but the owner`() {
        val app = profileGone("Spare")

        assertTrue(app.screen(), app.activity is InvalidProfileActivity)
        app.key("enter")
        // The owner is left out of the list. With one other profile created, that profile is the
        // only entry and takes focus.
        assertTrue(app.screen(), front(app) is DeleteProfilesController && app.screen().contains("<Spare>  *focused*") && !app.screen().contains("Keeper"))
    }

    @Test
    fun `a profile deleted from the invalid profile screen's list leads back to the list without it`() {
        // Manage profiles, the second profile, Delete (right of Cancel).
        val app = profileGone("Stay", "Spare").key("enter").key("down").key("enter").key("right").key("enter")

        // The list shows again after the deletion, so the test waits for it before reading the
        // screen.
        app.idleUntil { front(it) is DeleteProfilesController }
        assertTrue(app.screen(), app.screen().contains("Stay") && !app.screen().contains("Spare"))
    }

    @Test
    fun `an invalid account leads to its screen, and on to sign in again`() {
        val server = AppDriver.startServer()
        val app = freshAccount("Closed", chooseProfile = true)
        val email = OnDemandApp.shared.userContext.profile.email()!!
        // Marked invalid only after sign-in, so the invalid state is first met on launch.
        server.setAccountInvalid(email, true)
        try {
            app.launch()
            assertTrue(app.screen(), app.activity is InvalidAccountActivity)
            app.key("enter")
            assertTrue(app.screen(), front(app) is RequestAccountDeletionController)
            app.key("enter")
            assertTrue(app.screen(), app.activity is MainTVActivity && app.topController() is LoginController)
        } finally {
            server.setAccountInvalid(email, false)
        }
    }
}

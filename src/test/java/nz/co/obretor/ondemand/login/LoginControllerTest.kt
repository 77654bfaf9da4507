/*
 * These tests launch the app without signing in, so it opens on LoginController. fillIn types the
 * e-mail, moves down and types the password. The outcome is then read from the top controller and
 * the screen text. The server is started when each test instance is built. Account flags changed
 * on it are reset in finally blocks so later tests see the default account. A wrong password and
 * an unverified account must both get the same message. An expired account must stay signed out
 * after a relaunch, and an empty password must leave the submit button disabled.
 */
package nz.co.obretor.ondemand.login

import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.profile.SwitchProfileController
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 4: login with e-mail and password, and the answers the form can get. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginControllerTest {

    /**
     * Started when each test instance is built, before any test method runs.
     */
    private val server = AppDriver.startServer()

    private fun fillIn(email: String, password: String): AppDriver {
        // Launching without signIn must land on the login form.
        val app = AppDriver().launch()
        assertTrue(app.screen(), app.topController() is LoginController)
        // The e-mail goes into the focused field, then down moves to the password field.
        app.type(email).key("down")
        // With an empty password nothing is typed, and the field stays empty.
        if (password.isNotEmpty()) app.type(password)
        return app
    }

    @Test
    fun `signing in with the account's e-mail and password leads on to the profiles`() {
        val app = fillIn(AppDriver.EMAIL, AppDriver.PASSWORD).clickText("Sign in")

        assertTrue(app.screen(), app.topController() is SwitchProfileController)
    }

    @Test
    fun `a wrong password is refused and the form stays`() {
        val app = fillIn(AppDriver.EMAIL, "not-the-password").clickText("Sign in")

        assertTrue(app.screen(), app.topController() is LoginController)
        assertTrue(app.screen(), app.screen().contains("The e-mail or password is not right."))
    }

    @Test
    fun `an expired account is told so, and started again it does not get in`() {
        // Marks the account expired; the finally block clears the flag so later tests can sign in
        // with this e-mail.
        server.setAccountExpired(AppDriver.EMAIL, true)
        try {
            val app = fillIn(AppDriver.EMAIL, AppDriver.PASSWORD).clickText("Sign in")

            assertTrue(app.screen(), app.screen().contains("This account has expired."))
            AppDriver.closeAll()
            // A fresh launch after closing everything opens on login again, so the refused sign-in
            // left no session.
            val again = AppDriver().launch()
            assertTrue(again.screen(), again.topController() is LoginController)
        } finally {
            server.setAccountExpired(AppDriver.EMAIL, false)
        }
    }

    @Test
    fun `an account whose e-mail is not verified is refused`() {
        server.addAccount("unverified@example.com", "secret12", "Sam")
        // The new account exists but is marked unverified before sign-in is tried.
        server.setAccountVerified("unverified@example.com", false)
        val app = fillIn("unverified@example.com", "secret12").clickText("Sign in")

        assertTrue(app.screen(), app.topController() is LoginController)
        // An unverified account gets the same message as a wrong password.
        assertTrue(app.screen(), app.screen().contains("The e-mail or password is not right."))
    }

    @Test
    fun `down from a long e-mail reaches the password field`() {
        val app = AppDriver().launch().type("someone.with.a.long.name@example.com").key("down")

        // The screen dump names the focused view by its class and id.
        assertTrue(app.screen(), app.screen().contains("focus: AppCompatEditText #login_password"))
    }

    @Test
    fun `an empty password cannot be sent`() {
        val app = fillIn(AppDriver.EMAIL, "")
        val submit = app.activity.findViewById<android.widget.Button>(nz.co.obretor.ondemand.tv.R.id.login_submit)

        // The button is disabled, and the click that follows must leave the form without any error
        // text.
        assertFalse(submit.isEnabled)
        app.clickText("Sign in")
        assertTrue(app.screen(), app.topController() is LoginController)
        assertFalse(app.screen(), app.screen().contains("not right"))
    }
}

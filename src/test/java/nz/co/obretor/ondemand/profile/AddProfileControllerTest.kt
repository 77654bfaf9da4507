package nz.co.obretor.ondemand.profile

import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.widget.keyboard.NewKeyboardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Signs in on a fresh account of the stand-in (owner [name]) so that profile changes stay on it. */
internal fun freshAccount(name: String, chooseProfile: Boolean = false): AppDriver {
    val email = "$name-${System.nanoTime()}@example.com"
    AppDriver.startServer().addAccount(email, "secret1", name)
    if (!chooseProfile) OnDemandApp.shared.preference.currentProfileId = null
    return AppDriver().signIn(email, "secret1", chooseProfile)
}

/** Types [text] on the focused on-screen keyboard with the remote: moves to each key and presses it. */
internal fun AppDriver.typeKeys(text: String): AppDriver {
    val keyboard = activity.window.decorView.findFocus() as NewKeyboardView
    fun press(code: Int) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { keyboard.dispatchKeyEvent(KeyEvent(it, code)) }
    fun selected() = AccessibilityEvent.obtain().also { keyboard.dispatchPopulateAccessibilityEvent(it) }.text.lastOrNull()?.toString()
    for (c in text) {
        // From the first key of each row in turn, to the right (a row's end may lead on to the next row).
        var row = 0
        fun rowStart() = repeat(6) { press(KeyEvent.KEYCODE_DPAD_UP) }.also { repeat(12) { press(KeyEvent.KEYCODE_DPAD_LEFT) } }
            .also { repeat(row) { press(KeyEvent.KEYCODE_DPAD_DOWN) } }
        rowStart()
        val seen = mutableListOf<String?>()
        while (selected() != c.toString()) {
            val before = selected().also { seen += it }
            press(KeyEvent.KEYCODE_DPAD_RIGHT)
            if (selected() == before) row++.also { rowStart() }
            check(seen.size < 80) { "no key $c in $seen on " + screen() }
        }
        press(KeyEvent.KEYCODE_DPAD_CENTER)
    }
    return idle()
}

internal fun AppDriver.confirm(): Button = activity.window.decorView.findViewById(R.id.baseEditProfileField_confirmButton)

/** Job 19: add profile through its steps, and the rules of the steps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddProfileControllerTest {

    private fun addFlow(owner: String) = freshAccount(owner).launch().key("right").key("enter")

    private fun steps(app: AppDriver, name: String, year: String) = app.click(R.id.chooseAge_adult)
        .typeKeys(name).also { it.confirm().performClick() }.idle()
        .typeKeys(year).also { it.confirm().performClick() }.idle()
        .click(R.id.chooseGender_male).key("enter")

    @Test
    fun `a profile is added through restriction, name, year, gender and icon, and shows among the profiles`() {
        val app = addFlow("Adder")
        assertTrue(app.screen(), app.topController() is AddProfileController)
        steps(app, "Sam", "1990")

        assertTrue(app.screen(), app.topController() is ProfileSuccessController)
        val sam = TvnzPlay.CONSUMER_API().getConsumerProfiles().blockingGet().single { it.firstName == "Sam" }
        assertEquals(listOf("none", 1990, "male"), listOf(sam.contentRestriction, sam.yearOfBirth, sam.gender))
        assertTrue(sam.iconId!!.isNotEmpty())
        app.idleUntil { it.topController() is SwitchProfileController }
        assertTrue(app.screen(), app.screen().contains("Sam"))
    }

    @Test
    fun `a sixth profile is refused with the profile-limit message`() {
        val app = addFlow("Limit")
        repeat(4) { TvnzPlay.CONSUMER_API().createConsumerProfile(ConsumerProfileRequest("none", "P$it", "", 1990, "female", "icon-1")).blockingGet() }
        steps(app, "Sam", "1990")

        assertTrue(app.screen(), app.screen().contains(app.activity.getString(R.string.error_too_many_profiles)))
        app.key("enter")
        assertTrue(app.screen(), app.topController() is SwitchProfileController)
    }

    @Test
    fun `a first name another profile has cannot be taken`() {
        val app = addFlow("Adder").click(R.id.chooseAge_adult).typeKeys("Adde")
        assertTrue(app.confirm().isEnabled)
        app.typeKeys("r")

        assertFalse(app.confirm().isEnabled)
    }

    @Test
    fun `a year of birth more than a hundred years back is refused with the range`() {
        val app = addFlow("Elder").click(R.id.chooseAge_adult).typeKeys("Sam").also { it.confirm().performClick() }.idle()
        val year = java.util.Calendar.getInstance().apply { time = OnDemandApp.shared.getServerTime() }.get(java.util.Calendar.YEAR)
        app.typeKeys("${year - 101}")

        assertFalse(app.confirm().isEnabled)
        assertTrue(app.screen(), app.screen().contains("${year - 100}") && app.screen().contains("$year"))
    }

    @Test
    fun `the kids group asks whether PG shows are allowed`() {
        val app = addFlow("Parent").click(R.id.chooseAge_kids)
        assertTrue(app.activity.findViewById<Button>(R.id.choosePGR_negative).isShown)
        app.click(R.id.choosePGR_negative)

        val presenter = (app.topController() as AddProfileController).presenter
        assertEquals("preteenG", presenter.fieldValues[ProfileField.ContentRestriction::class.java]?.value)
    }
}

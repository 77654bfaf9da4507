/*
 * Opens two activities by class name through AppDriver and checks that each one ends the app: one
 * by pressing its only button, the other by back. The driver's exited flag is the only outcome
 * these tests read.
 */
package nz.co.obretor.ondemand

import android.content.ComponentName
import android.content.Intent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Job 28: the app-lock and invalid-location screens, registered in the manifest, close the app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLockTVActivityTest {

    private fun open(name: String): AppDriver {
        val app = RuntimeEnvironment.getApplication()
        val component = ComponentName(app, name)
        // The result is discarded. The call throws if the name is not registered in the manifest,
        // so a missing entry fails the test before the activity starts.
        app.packageManager.getActivityInfo(component, 0)
        return AppDriver().start(Intent().setComponent(component))
    }

    @Test
    fun `the app-lock screen has only exit, which closes the app`() {
        val app = open(AppLockTVActivity::class.java.name)

        assertTrue(app.screen(), app.screen().contains("<Exit>  *focused*"))
        app.key("enter")
        assertTrue(app.exited)
    }

    @Test
    fun `back on the invalid-location screen closes the app`() {
        val app = open(InvalidLocationTVActivity::class.java.name)

        app.key("back")
        assertTrue(app.exited)
    }
}

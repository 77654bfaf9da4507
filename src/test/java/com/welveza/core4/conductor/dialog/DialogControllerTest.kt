/*
 * Runs a DialogController inside a real Conductor router under Robolectric, with the dialog pushed
 * over a root Screen, and checks how back presses, clicks on the dialog's view and an explicit
 * dismiss reach the Screen as its listener. Screen logs each callback as a string, so the tests
 * can assert the order of the callbacks as well as their presence. Dialog keeps the callbacks
 * object it saw while attached. setUp must run before show(), because the dialog is shown over the
 * screen that setUp made root. Each step is followed by idle(), so that work posted to the main
 * looper finishes before the assertions.
 */
package com.welveza.core4.conductor.dialog

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DialogControllerTest {

    /**
     * The root controller is both dismiss and cancel listener. events keeps arrival order, so a
     * test can require "dismissed" to come before "cancelled".
     */
    class Screen : Controller(), DialogController.OnDismissListener, DialogController.OnCancelListener {
        val events = mutableListOf<String>()
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?) = FrameLayout(container.context)
        override fun onDialogDismissed(tag: String) { events += "dismissed $tag" }
        override fun onDialogCancelled(tag: String) { events += "cancelled $tag" }
    }

    /**
     * Captures callbacks during onAttach, so the test can check the target while the dialog is
     * shown. It is kept apart from callbacks after dismissal, which is expected to be null.
     */
    class Dialog(args: Bundle) : DialogControllerWithCallbacks<Screen>(args) {
        var callbacksWhileAttached: Screen? = null
        override val layoutResId = android.R.layout.simple_list_item_1
        override fun onAttach(view: View) {
            super.onAttach(view)
            // Read after super.onAttach, so it holds whatever the base class has set by then.
            callbacksWhileAttached = callbacks
        }
    }

    private lateinit var router: Router
    /**
     * JUnit makes a new test instance per test, so each test starts with a fresh Screen and an
     * empty events list.
     */
    private val screen = Screen()

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        // A null Bundle means there is no saved router state to restore.
        router = Conductor.attachRouter(activity, container, null as Bundle?)
        router.setRoot(RouterTransaction.with(screen))
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The tag "exit" is both the router tag that getControllerWithTag finds and the string passed
     * to the listener callbacks.
     */
    private fun show(cancelable: Boolean): Dialog {
        val dialog = Dialog(Bundle().apply {
            putString(DialogController.ARG_TAG, "exit")
            putBoolean(DialogController.ARG_CANCELABLE, cancelable)
        })
        // Showing over screen puts the dialog on the same router, so the backstack grows from 1 to
        // 2.
        dialog.show(screen)
        idle()
        return dialog
    }

    @Test
    fun backCancelsDialogAndTellsTheTarget() {
        val dialog = show(cancelable = true)
        assertSame(dialog, router.getControllerWithTag("exit"))
        assertSame(screen, dialog.callbacksWhileAttached)

        // true means the back press was consumed, here by cancelling the dialog.
        assertTrue(router.handleBack())
        idle()

        // Only the root is left, so the dialog was popped.
        assertEquals(1, router.backstackSize)
        // A cancel reports dismissal first and cancellation second.
        assertEquals(listOf("dismissed exit", "cancelled exit"), screen.events)
        // After dismissal the dialog no longer holds its target.
        assertNull(dialog.callbacks)
    }

    @Test
    fun notCancelableDialogConsumesBackAndStays() {
        val dialog = show(cancelable = false)

        // A non-cancelable dialog still consumes back (true), and neither back nor a click on its
        // view removes it.
        assertTrue(router.handleBack())
        dialog.view!!.performClick()
        idle()

        // The dialog is still above the root, and no callback has fired.
        assertEquals(2, router.backstackSize)
        assertTrue(screen.events.isEmpty())

        // An explicit dismiss reports only "dismissed", never "cancelled".
        dialog.dismiss()
        idle()
        assertEquals(listOf("dismissed exit"), screen.events)
        assertEquals(1, router.backstackSize)
    }

    @Test
    fun clickOutsideCancelsCancelableDialog() {
        val dialog = show(cancelable = true)
        // Past the click debounce window, counted from the emulated boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // A click on the dialog's root view is handled as a click outside the content, which
        // cancels a cancelable dialog.
        dialog.view!!.performClick()
        idle()

        assertEquals(1, router.backstackSize)
        assertEquals(listOf("dismissed exit", "cancelled exit"), screen.events)
    }
}

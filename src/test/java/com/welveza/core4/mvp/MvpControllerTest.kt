/*
 * Tests MvpController and MvpPresenter inside a Conductor router, and MvpRecycledPresenter on its
 * own. Pushing a controller attaches its presenter to it, and popping detaches it and closes
 * Closeable tags stored with getOrSetTag. The router asks the presenter's handleBack before
 * popping. The recycled presenter runs onViewAttached only while it has both a view and a model,
 * runs it again for each new model, and closes its tags when the model changes. setUp sets a root
 * controller first, so a pushed controller is second on the backstack.
 */
package com.welveza.core4.mvp

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import java.io.Closeable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class MvpControllerTest {

    /**
     * Records close() so a test can see that the presenter closed its tags.
     */
    class Tag : Closeable {
        var closed = false
        override fun close() { closed = true }
    }

    /**
     * Counts attaches and records the detached view, so lifecycle calls can be asserted.
     */
    class TestPresenter : MvpPresenter<TestController>() {
        var attached = 0
        var detachedFrom: TestController? = null
        var consumeBack = false
        override fun onViewAttached() { attached++ }
        override fun onViewDetached(view: TestController) { detachedFrom = view }
        /**
         * Lets each test decide whether the presenter consumes back.
         */
        override fun handleBack() = consumeBack
    }

    class TestController : MvpController<TestPresenter, TestController>() {
        override val presenter = TestPresenter()
        override fun getLayoutResId() = android.R.layout.simple_list_item_1
    }

    private lateinit var router: Router

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        router = Conductor.attachRouter(activity, container, null as Bundle?)
        router.setRoot(RouterTransaction.with(TestController()))
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun pushedControllerAttachesItselfAndPopDetachesAndClosesTags() {
        val controller = TestController()
        router.pushController(RouterTransaction.with(controller))
        idle()

        val presenter = controller.presenter
        // After the push, the presenter's view is the controller, it was attached once, and this
        // is its first attach.
        assertSame(controller, presenter.view)
        assertEquals(1, presenter.attached)
        assertTrue(presenter.isFirstAttach)
        // The lambda gets the stored value or null, so a new Tag is made only when none is stored
        // under "tag".
        val tag = presenter.getOrSetTag<Tag>("tag") { it ?: Tag() }
        assertFalse(tag.closed)

        router.popCurrentController()
        idle()

        // Popping detaches from the same controller, clears the view, ends first attach and closes
        // the tag.
        assertSame(controller, presenter.detachedFrom)
        assertFalse(presenter.isViewAttached())
        assertFalse(presenter.isFirstAttach)
        assertTrue(tag.closed)
    }

    @Test
    fun presenterDecidesBackFirst() {
        val controller = TestController()
        router.pushController(RouterTransaction.with(controller))
        idle()

        // The presenter consumes back: handleBack returns true, but the backstack stays at 2.
        controller.presenter.consumeBack = true
        assertTrue(router.handleBack())
        idle()
        assertEquals(2, router.backstackSize)

        // The presenter declines: the router pops instead, leaving only the root.
        controller.presenter.consumeBack = false
        assertTrue(router.handleBack())
        idle()
        assertEquals(1, router.backstackSize)
    }

    @Test
    fun recycledPresenterRerunsAttachOnlyWithViewAndModel() {
        val presenter = object : MvpRecycledPresenter<String, Int>() {
            var attached = 0
            override fun onViewAttached() { attached++ }
        }
        // A view without a model does not trigger onViewAttached.
        presenter.attachView("view")
        assertEquals(0, presenter.attached)

        // A model arriving while the view is attached triggers the first attach.
        presenter.model = 1
        assertEquals(1, presenter.attached)
        val tag = presenter.getOrSetTag<Tag>("tag") { it ?: Tag() }
        // A new model reruns attach (count 2) and closes the tags stored for the previous model.
        presenter.model = 2
        assertEquals(2, presenter.attached)
        assertTrue(tag.closed)

        // After detachView, model changes no longer trigger attach.
        presenter.detachView()
        presenter.model = 3
        assertEquals(2, presenter.attached)
    }
}

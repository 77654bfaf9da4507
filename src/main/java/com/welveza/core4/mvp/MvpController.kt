package com.welveza.core4.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import com.bluelinelabs.conductor.Controller
import java.lang.ref.WeakReference

/**
 * The controller is itself the MvpView handed to its presenter, so a subclass must implement V.
 * Otherwise the unchecked cast in onAttach fails.
 */
abstract class MvpController<Presenter: MvpPresenter<V>, V: MvpView<out Presenter>>(args: Bundle? = null)
    : Controller(args), MvpView<Presenter> {

    /**
     * Holds the most recently inflated view so findView can work even when this.view is null,
     * without keeping it alive. It is dropped in onDestroyView.
     */
    private var viewReference: WeakReference<View>? = null
    var isFirstDisplay: Boolean = true
        private set

    abstract fun getLayoutResId(): Int

    /**
     * Attempts to find view from either current view instance (this.view) or some nullable
     * reference of a previously used view
     *
     */
    fun <T: View> findView(@IdRes id: Int): T {
        // Throws if there is neither a current view nor a surviving reference.
        val v = this.view ?: viewReference?.get() ?: throw IllegalStateException("View not yet attached")
        return v.findViewById<T>(id)!!
    }

    /**
     * The presenter gets first chance; true consumes back and skips the default handling.
     */
    override fun handleBack() = presenter.handleBack() || super.handleBack()

    open fun inflateLayoutContent(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    /**
     * Handles lifecycle of presenter (attaching view)
     *
     */
    @CallSuper
    override fun onAttach(view: View) {
        this.viewReference = WeakReference(view)
        presenter.attachView(this as V)
    }

    /**
     * Inflates the layout content and passes it to onViewCreated
     *
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflateLayoutContent(inflater, container)
        // Stored before onViewCreated so findView can resolve ids inside it, before the returned
        // view becomes this.view.
        this.viewReference = WeakReference(view)
        onViewCreated(view, savedViewState)
        return view
    }

    /**
     * Perform any set up here after the layout content is inflated
     *
     */
    open fun onViewCreated(view: View, savedViewState: Bundle? = null) {
        // implementation optional
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        this.viewReference = null
    }

    /**
     * Handles lifecycle of presenter (detaching view)
     *
     */
    @CallSuper
    override fun onDetach(view: View) {
        // detachView also closes the presenter's Closeable tags.
        presenter.detachView()
    }

    @CallSuper
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Restored state means this is no longer the first display.
        isFirstDisplay = false
        presenter.onRestoreState(savedInstanceState)
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        presenter.onSaveState(outState)
    }

}

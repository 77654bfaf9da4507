/*
 * A controller paired with a NavigableViewModel. It inflates layoutId, registers itself with the
 * navigator under the view model's place, and forwards attach and detach to the view model.
 * lazyViewModel and setupViewModel create the view model in the controller's inherited store.
 * Because of that, the same instance is reused each time the view is recreated.
 */
package com.welveza.core4.conductor.mvvm.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.welveza.core4.conductor.mvvm.lifecycle.LifecycleController
import com.welveza.core4.mvvm.dependency.EmptyServiceProvider
import com.welveza.core4.mvvm.dependency.ServiceProvider
import com.bluelinelabs.conductor.RouterTransaction

abstract class NavigableController<ViewModel: NavigableViewModel> constructor(
    val navigator: Navigator?,
    args: Bundle = Bundle()
) : LifecycleController(args) {

    abstract val viewModel: ViewModel?

    abstract val layoutId: Int

    public override fun onAttach(view: View) {
        super.onAttach(view)
        viewModel?.onAttached()
    }

    public override fun onDetach(view: View) {
        super.onDetach(view)
        viewModel?.onDetached()
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(layoutId, container, false)
        // Reading viewModel here can trigger lazy creation. The navigator is connected on every
        // view creation, but only when a view model exists.
        viewModel?.also {
            navigator?.connect(this, it.place)
        }
        // Subclasses see the inflated view after the navigator is connected and before it is
        // returned to Conductor.
        onViewCreated(view, savedViewState)
        return view
    }

    open fun onViewCreated(view: View, savedViewState: Bundle? = null) {
    }

    /**
     * The default tag is the view model's place. Without a view model it throws, because the
     * router locates this destination by that tag.
     */
    open fun prepareTransaction(place: String = viewModel?.place ?: throw IllegalArgumentException("Controller must have a Place tag to identify it as a destination.")): RouterTransaction {
        return RouterTransaction.with(this).tag(place)
    }

    inline fun <reified T: ViewModel> lazyViewModel(
        mode: LazyThreadSafetyMode = LazyThreadSafetyMode.NONE,
        noinline viewModelFactory: (ServiceProvider) -> T): Lazy<T> {
        return lazy(mode) {
            setupViewModel(viewModelFactory)
        }
    }

    inline fun <reified T: ViewModel, SP: ServiceProvider> lazyViewModel(
        provider: SP,
        mode: LazyThreadSafetyMode = LazyThreadSafetyMode.NONE,
        noinline viewModelFactory: (SP) -> T): Lazy<T> {
        return lazy(mode) {
            setupViewModel(provider, viewModelFactory)
        }
    }

    /**
     * Delegates to the provider overload, passing EmptyServiceProvider.
     */
    inline fun <reified T: ViewModel> setupViewModel(noinline viewModelFactory: (ServiceProvider) -> T) = setupViewModel(EmptyServiceProvider, viewModelFactory)

    /**
     * Obtains the view model from this controller's store, creating it with the given factory if needed.
     **/
    inline fun <reified T: ViewModel, SP: ServiceProvider> setupViewModel(provider: SP, noinline viewModelFactory: (SP) -> T): T {
        // The store is keyed by T's class. The factory runs only the first time that class is
        // requested; later calls return the stored instance and ignore the new factory.
        return viewModelProvider(object : ViewModelProvider.NewInstanceFactory() {
            override fun <T: androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T {
                return viewModelFactory(provider) as T
            }
        }).get(T::class.java)
    }

}

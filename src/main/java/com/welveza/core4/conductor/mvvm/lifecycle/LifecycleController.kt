/*
 * Makes a Conductor controller its own LifecycleOwner and gives it a private ViewModelStore. View
 * models obtained through viewModelProvider are kept for as long as this controller instance
 * exists and are cleared when it is destroyed.
 */
package com.welveza.core4.conductor.mvvm.lifecycle

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.welveza.core4.util.lazyFast
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.archlifecycle.ControllerLifecycleOwner

abstract class LifecycleController @JvmOverloads constructor(bundle: Bundle = Bundle()) :
    Controller(bundle),
    LifecycleOwner {

    // region Lifecycle
    private val viewModelStore = ViewModelStore()
    /**
     * Lifecycle events come from Conductor's ControllerLifecycleOwner, which follows this
     * controller's callbacks.
     */
    private val lifecycleOwner by lazyFast {
        ControllerLifecycleOwner(this)
    }

    override val lifecycle: Lifecycle get() = lifecycleOwner.lifecycle

    public override fun onDestroy() {
        super.onDestroy()
        // Clearing the store runs onCleared on every view model it holds. Without this, they would
        // outlive the controller.
        viewModelStore.clear()
    }
    // endregion

    // region ViewModel
    fun viewModelProvider(factory: ViewModelProvider.NewInstanceFactory): ViewModelProvider = ViewModelProvider(viewModelStore, factory)

    /**
     * NewInstanceFactory needs the requested class to have a no-argument constructor.
     */
    fun viewModelProvider(): ViewModelProvider = viewModelProvider(ViewModelProvider.NewInstanceFactory())
    // endregion

}

/*
 * A view model that names its place and forwards navigation actions to an optional navigator. When
 * cleared, it disconnects that place, undoing NavigableController's connect.
 */
package com.welveza.core4.conductor.mvvm.navigation

import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModel

abstract class NavigableViewModel(
    val navigator: Navigator?
) : ViewModel() {

    abstract val place: String

    fun navigate(action: Navigator.Action, origin: String = place) {
        // Throws when no navigator was supplied.
        navigator?.navigate(action, origin) ?: throw IllegalArgumentException("Navigator not supplied for ${this::class.java.simpleName}")
    }

    @CallSuper
    open fun onAttached() {
    }

    @CallSuper
    open fun onDetached() {
    }

    @CallSuper
    public override fun onCleared() {
        super.onCleared()
        navigator?.disconnect(place)
    }

}

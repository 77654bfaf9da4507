/*
 * onViewAttached waits for both a view and a model, and is cleared and rerun on every model set.
 */
package com.welveza.core4.mvp

abstract class MvpRecycledPresenter<View, Model>: MvpPresenter<View>() {

    var model: Model? = null
        set(value) {
            field = value
            if (canInvokeOnViewAttached()) {
                clear()
                onViewAttached()
            }
        }

    override fun canInvokeOnViewAttached(): Boolean {
        return super.canInvokeOnViewAttached() && model != null
    }

}

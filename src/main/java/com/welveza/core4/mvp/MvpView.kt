/*
 * Lets a view expose the presenter that drives it.
 */
package com.welveza.core4.mvp

interface MvpView<Presenter: MvpPresenter<*>> {

    val presenter: Presenter

}

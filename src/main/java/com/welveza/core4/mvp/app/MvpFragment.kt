/*
 * Connects a fragment's lifecycle to its presenter. State is restored in onCreate and written into
 * each saved Bundle. The fragment attaches itself as the view in onViewCreated when isFirstDisplay
 * is true, or in onResume when it is false, and detaches when its view is destroyed.
 */
package com.welveza.core4.mvp.app

import android.os.Bundle
import android.view.View
import com.welveza.core4.app.BaseFragment
import com.welveza.core4.mvp.MvpPresenter
import com.welveza.core4.mvp.MvpView

abstract class MvpFragment<Presenter: MvpPresenter<V>, V: MvpView<out Presenter>> : BaseFragment, MvpView<Presenter> {

    constructor(): super()

    constructor(contentLayoutId: Int): super(contentLayoutId)

    /**
     * Lets a host pass back presses on; the return value is the presenter's answer.
     */
    fun handleBack() = presenter.handleBack()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isFirstDisplay) presenter.attachView(this as V)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            presenter.onRestoreState(savedInstanceState)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isFirstDisplay) presenter.attachView(this as V)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }
}

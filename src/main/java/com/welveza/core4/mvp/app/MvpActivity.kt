/*
 * Connects an activity's lifecycle to its presenter. The presenter restores state in onCreate when
 * a saved Bundle exists and writes into every saved Bundle. It holds the activity as its view from
 * onStart until onStop and gets the first chance to handle back.
 */
package com.welveza.core4.mvp.app

import android.os.Bundle
import com.welveza.core4.app.BaseActivity
import com.welveza.core4.mvp.MvpPresenter
import com.welveza.core4.mvp.MvpView

abstract class MvpActivity<Presenter : MvpPresenter<V>, V : MvpView<out Presenter>> : BaseActivity, MvpView<Presenter> {

    constructor() : super()

    constructor(contentLayoutId: Int) : super(contentLayoutId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            presenter.onRestoreState(savedInstanceState)
        }
    }

    override fun onBackPressed() {
        // The default back handling runs only when the presenter returns false.
        if (!presenter.handleBack())
            super.onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveState(outState)
    }

    override fun onStart() {
        super.onStart()
        if (!isFinishing) presenter.attachView(this as V)
    }

    override fun onStop() {
        super.onStop()
        if (presenter.isViewAttached()) presenter.detachView()
    }
}

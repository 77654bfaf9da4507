package com.welveza.core4.mvp

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import com.welveza.core4.rx2.ClosableCompositeDisposableWrapper

// Stored as a presenter tag so the wrapper is created once and reused afterwards
val MvpPresenter<*>.compositeDisposable: CompositeDisposable
    get() = getOrSetTag("com.welveza.core4.mvp.rx2.DISPOSABLE") { wrapper: ClosableCompositeDisposableWrapper? ->
        wrapper ?: ClosableCompositeDisposableWrapper(true)
    }!!.compositeDisposable

/**
 * Adds to the presenter's shared composite and returns the same disposable, so callers can still
 * keep it.
 */
fun MvpPresenter<*>.bindToLifecycle(disposable: Disposable): Disposable
{
    compositeDisposable.add(disposable)
    return disposable
}

/**
 * Receiver-first form, so it can be chained directly after subscribe.
 */
fun Disposable.bindToLifecycle(presenter: MvpPresenter<*>) = presenter.bindToLifecycle(this)

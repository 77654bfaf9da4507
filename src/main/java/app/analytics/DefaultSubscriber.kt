/*
 * Base observer whose callbacks do nothing; subclasses override the events they need, but
 * onComplete is final and always ignored.
 */
package app.analytics

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * RxJava default observer that ignores all events
 */
open class DefaultSubscriber<T> : Observer<T> {
    override fun onSubscribe(disposable: Disposable) {}
    override fun onNext(result: T & Any) {}
    override fun onError(error: Throwable) {}
    final override fun onComplete() {}
}

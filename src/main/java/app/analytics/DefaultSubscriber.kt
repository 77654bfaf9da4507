package app.analytics

import i0.b
import io.reactivex.z

/**
 * RxJava default observer that ignores all events
 */
open class DefaultSubscriber<T> : z<T> {
    override fun onSubscribe(disposable: b) {}
    override fun onNext(result: T) {}
    override fun onError(error: Throwable) {}
    /**
     * onComplete is final, so subclasses may handle other events but never completion.
     */
    final override fun onComplete() {}
}

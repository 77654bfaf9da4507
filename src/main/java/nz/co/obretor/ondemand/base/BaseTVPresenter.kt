/*
 * Base presenter for TV screens that runs RxJava Single, Observable and Completable work, delivers
 * the callbacks on the Android main thread, and turns failures into view actions. Each subscribe
 * method wraps its stream in a LoadingObserver, which adds the Disposable to the shared
 * CompositeDisposable and shows the view's loader on subscribe. It hides the loader again on a
 * result, an error or disposal. A failure goes first to an onError handler; if that returns false,
 * the method checks the invalid-profile and invalid-account cases, then handleHttpError, and
 * finally falls back to view.showMessage. The latest view state is kept in a BehaviorSubject, so
 * any later reader sees the newest value.
 */
package nz.co.obretor.ondemand.base

import android.content.Intent
import com.welveza.core4.mvp.MvpPresenter
import com.orhanobut.logger.Logger
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.InvalidAccountException
import nz.co.obretor.ondemand.common.exception.InvalidProfileException
import nz.co.obretor.ondemand.tv.R
import retrofit2.HttpException

abstract class BaseTVPresenter<ViewState, Self : BaseTVPresenter<ViewState, Self>> : MvpPresenter<BaseTVView<ViewState, Self>>() {

    /**
     * Replaced with a fresh instance on each attach; clear() on detach disposes every subscription
     * added with trackDisposable true, which also hides the loader through doOnDispose.
     */
    protected var disposables = CompositeDisposable()

    /**
     * Created lazily with no initial value, so viewState is null and requireViewState throws until
     * a first state is pushed.
     */
    val viewStateSubject: BehaviorSubject<ViewState> by lazy {
        BehaviorSubject.create<ViewState>()
    }

    /**
     * Throws NullPointerException while no state has been emitted; read viewState where that can
     * happen.
     */
    val requireViewState: ViewState
        get() = viewStateSubject.value!!

    val viewState: ViewState?
        get() = viewStateSubject.value

    override fun onViewAttached() {
        // Starts each attachment with an empty container; subscriptions held only by the previous
        // one are no longer reachable through disposables.
        disposables = CompositeDisposable()
    }

    override fun onViewDetached(view: BaseTVView<ViewState, Self>) {
        super.onViewDetached(view)

        // clear() disposes the tracked subscriptions but, unlike dispose(), leaves the container
        // able to accept new ones.
        disposables.clear()
    }

    /**
     * Default error handler: logs, hides the loader, and returns true only for
     * InvalidProfileException and InvalidAccountException, which it handles itself; any other
     * error returns false, so the caller goes on to the HTTP and message fallbacks.
     */
    protected val onError: (Throwable) -> Boolean = { e ->
        Logger.e(e, e.message ?: "")

        var isHandled = true

        view?.setLoaderVisible(NO_VALUE.toLong(), false)
        when (e) {
            is InvalidProfileException -> handleInvalidProfileException()
            is InvalidAccountException -> {
                view?.onInvalidAccount()
                OnDemandApp.shared.userContext.logout(false) {}
            }
            else -> {
                isHandled = false
            }
        }
        isHandled
    }

    /**
     * Looks for a retrofit HttpException as the error itself or as its direct cause, one level
     * deep only. Code 429 shows the too-many-requests dialog and any code of 500 or above shows
     * the generic server dialog, both returning true; any other code, such as 404, or a non-HTTP
     * error returns false.
     */
    open fun handleHttpError(throwable: Throwable): Boolean {
        // Handle HTTP Error Code related logic. Return true if event is handled. Else return false
        var isHandled = false
        if (throwable is HttpException || throwable.cause is HttpException) {
            val httpException = when {
                throwable is HttpException -> throwable
                throwable.cause is HttpException -> throwable.cause as HttpException
                else -> null
            }

            if (httpException != null) {
                when {
                    httpException.code() == 429 -> {
                        showTooManyRequestsError()
                        isHandled = true
                    }
                    httpException.code() >= 500 -> {
                        showGenericError()
                        isHandled = true
                    }
                }
            }
        }

        return isHandled
    }

    /**
     * One type serves all three stream kinds by implementing Observer, SingleObserver and
     * CompletableObserver. Overrides must call super so the loader is hidden after each event.
     */
    abstract inner class LoadingObserver<T : Any>(val trackDisposable: Boolean = true, val loadingIndication: (Boolean) -> Unit) : Observer<T>,
        SingleObserver<T>, CompletableObserver {

        /**
         * Runs on every item, so an Observable's loader is already hidden after its first emission
         * even if more follow.
         */
        override fun onNext(t: T) {
            loadingIndication(false)
        }

        /**
         * Final, so every subscription is tracked when trackDisposable is true and shows the
         * loader before any event arrives.
         */
        final override fun onSubscribe(d: Disposable) {
            if (trackDisposable) {
                disposables.add(d)
            }
            loadingIndication(true)
        }

        override fun onError(e: Throwable) {
            loadingIndication(false)
        }

        override fun onComplete() {
            loadingIndication(false)
        }

        override fun onSuccess(t: T) {
            loadingIndication(false)
        }
    }

    companion object {

        /**
         * Every default loader lambda passes this as 0L to setLoaderVisible.
         */
        protected const val NO_VALUE = 0
    }

    /**
     * Sets no subscribeOn, so the upstream runs on whatever scheduler the Single already uses;
     * only the callbacks move to the main thread. An onError that returns true stops all further
     * handling, while false falls through to the built-in cases and then to showMessage(tag). With
     * trackDisposable false, detaching the view does not dispose the subscription.
     */
    fun <T : Any> subscribeSingle(single: Single<T>,
                                  onSuccess: (T) -> Unit,
                                  onError: (Throwable) -> Boolean = this.onError,
                                  loadingIndication: (isVisible: Boolean) -> Unit = { view?.setLoaderVisible(NO_VALUE.toLong(), it) },
                                  trackDisposable: Boolean = true,
                                  tag: String? = null) {
        // doOnDispose hides the loader when the subscription is disposed before it finishes,
        // because no terminal callback runs in that case.
        single
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { loadingIndication(false) }
            .subscribeWith(object : LoadingObserver<T>(trackDisposable, loadingIndication) {
                override fun onSuccess(t: T) {
                    super.onSuccess(t)
                    onSuccess.invoke(t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)

                    if (onError.invoke(e)) {
                        return
                    }
                    when (e) {
                        is InvalidProfileException -> handleInvalidProfileException()
                        is InvalidAccountException -> {
                            view?.onInvalidAccount()
                            OnDemandApp.shared.userContext.logout(false) {}
                        }
                        else -> {
                            if (!handleHttpError(e)) {
                                // tag may be null, in which case the view gets null.
                                view?.showMessage(tag)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Subscribes on the io scheduler, always tracks the disposable and always uses the presenter's
     * own onError; a non-HTTP error that nothing else handles shows a message with a null tag.
     */
    fun <T : Any> subscribeObservable(
        observable: Observable<T>,
        onNext: (T) -> Unit
    ) {
        val loadingIndication: (Boolean) -> Unit = { view?.setLoaderVisible(NO_VALUE.toLong(), it) }
        observable.subscribeOn(Schedulers.io())
            .doOnDispose { loadingIndication(false) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : LoadingObserver<T>(true, loadingIndication) {
                override fun onNext(t: T) {
                    super.onNext(t)
                    onNext.invoke(t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (this@BaseTVPresenter.onError.invoke(e)) {
                        return
                    }

                    when (e) {
                        is InvalidProfileException -> handleInvalidProfileException()
                        is InvalidAccountException -> {
                            view?.onInvalidAccount()
                            OnDemandApp.shared.userContext.logout(false) {}
                        }
                        else -> {
                            if (!handleHttpError(e)) {
                                view?.showMessage(null)
                            }
                        }
                    }
                }
            })
    }

    /**
     * With a refresh token, only the profile is reset: the stored profile id is cleared and the
     * view is told. Without one, the user is logged out and MainTVActivity is started as the root
     * of a fresh task.
     */
    private fun handleInvalidProfileException() {
        if (OnDemandApp.shared.userContext.hasRefreshToken()) {
            OnDemandApp.shared.preference.currentProfileId = null
            view?.onInvalidProfile()
        } else {
            // Log out and restart the main screen
            OnDemandApp.shared.userContext.logout(false) {}
            view?.activity?.apply {
                val intent = Intent(this, MainTVActivity::class.java)
                // A new, cleared task, so no screen of the old session stays behind; finish() then
                // removes the current screen.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Completable counterpart of subscribeObservable: work on the io scheduler, callbacks on the
     * main thread and a tracked disposable; the caller's onComplete runs once, after the loader is
     * hidden.
     */
    fun subscribeLifecycle(
        completable: Completable,
        onComplete: () -> Unit
    ) {
        val loadingIndication: (Boolean) -> Unit = { view?.setLoaderVisible(NO_VALUE.toLong(), it) }
        completable.subscribeOn(Schedulers.io())
            .doOnDispose { loadingIndication(false) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : LoadingObserver<Any>(true, loadingIndication) {
                override fun onComplete() {
                    super.onComplete()
                    onComplete.invoke()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (this@BaseTVPresenter.onError.invoke(e)) {
                        return
                    }

                    when (e) {
                        is InvalidProfileException -> handleInvalidProfileException()
                        is InvalidAccountException -> {
                            view?.onInvalidAccount()
                            OnDemandApp.shared.userContext.logout(false) {}
                        }
                        else -> {
                            if (!handleHttpError(e)) {
                                view?.showMessage(null)
                            }
                        }
                    }
                }
            })
    }

    protected fun showTooManyRequestsError() {
        view?.showDialog(
            OnDemandApp.shared.getString(R.string.error_too_many_requests_title),
            OnDemandApp.shared.getString(R.string.error_too_many_requests_description),
            OnDemandApp.shared.getString(R.string.error_close),
            "", "DIALOG_GENERIC_ERROR_TAG", true
        )
    }

    /**
     * All three dialogs use the same tag and pass true as the last argument; only this one gives a
     * try-again label as its second button.
     */
    protected fun showGenericError() {
        view?.showDialog(
            OnDemandApp.shared.getString(R.string.generic_error_title),
            OnDemandApp.shared.getString(R.string.server_error_description),
            OnDemandApp.shared.getString(R.string.error_close),
            OnDemandApp.shared.getString(R.string.generic_error_try_again),
            "DIALOG_GENERIC_ERROR_TAG", true
        )
    }

    /**
     * Public, unlike the other two dialogs, so code outside subclasses can show it too.
     */
    fun showGeolockError() {
        view?.showDialog(
            OnDemandApp.shared.getString(R.string.geolock_error_title_tv),
            OnDemandApp.shared.getString(R.string.geolock_error_message_tv),
            OnDemandApp.shared.getString(R.string.error_close),
            "", "DIALOG_GENERIC_ERROR_TAG", true
        )
    }
}

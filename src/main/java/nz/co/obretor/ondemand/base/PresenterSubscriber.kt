/*
 * Observes a presenter task that only completes or fails. Loading indication is handled by the
 * base observer, and onCompleteAction then runs. On failure, the error is offered in order to
 * onErrorFilter and then to the presenter's handleHttpError. Only when neither handles it is
 * errorTag shown as a message on the view.
 */
package nz.co.obretor.ondemand.base

class PresenterSubscriber(
    private val presenter: BaseTVPresenter<Any, *>,
    loadingIndication: Boolean,
    onLoadingChanged: (Boolean) -> Unit,
    private val onCompleteAction: () -> Unit,
    private val onErrorFilter: (Throwable) -> Boolean,
    private val errorTag: String
) : BaseTVPresenter<Any, *>.LoadingObserver<Unit>(loadingIndication, onLoadingChanged) {
    override fun onComplete() {
        super.onComplete()

        onCompleteAction.invoke()
    }

    /**
     * The first handler that returns true ends the chain, so onErrorFilter can hide errors that
     * would otherwise get a dialog.
     */
    override fun onError(e: Throwable) {
        super.onError(e)

        if (onErrorFilter(e)) {
            return
        }

        if (presenter.handleHttpError(e)) {
            return
        }

        presenter.view?.showMessage(errorTag)
    }
}

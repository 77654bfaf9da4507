/*
 * Handles a failed favourite toggle. It clears the content API's cached data, logs the throwable
 * and records it with Crashlytics. Then, if the presenter is showing a ShowPage, it re-emits that
 * page with the favourite flag of the model given at construction and with animation turned off.
 */
package nz.co.obretor.ondemand.show

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.common.service.TvnzPlay

class FavouritesClickError(
    private val presenter: ShowPresenterNew,
    private val model: ShowPresenterNew.ShowViewModel
) : Function1<Throwable, Boolean> {
    override fun invoke(e: Throwable): Boolean {
        TvnzPlay.CONTENT_API().clearCachedData()
        Logger.e(e, e.message ?: "")
        FirebaseCrashlytics.getInstance().recordException(e)
        (presenter.viewState as? ShowPresenterNew.ViewState.ShowPage)?.let { currentState ->
            presenter.viewStateSubject.onNext(
                ShowPresenterNew.ViewState.ShowPage(
                    showModel = model.copyWith(model.isFavourite, false),
                    isInitialLoading = false,
                    hasDeepLink = currentState.hasDeepLink
                )
            )
        }
        // Every error returns false, and the view state is re-emitted but never reloaded.
        return false
    }
}

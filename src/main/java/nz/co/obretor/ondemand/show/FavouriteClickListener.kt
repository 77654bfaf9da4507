/*
 * Toggles a show's favourite flag on click: it reads the presenter's current ShowPage state,
 * publishes an updated state at once, then sends the preference request through the presenter with
 * separate success, error and done handlers.
 */
package nz.co.obretor.ondemand.show

import android.view.View
import nz.co.obretor.ondemand.common.service.TvnzPlay

class FavouriteClickListener(private val controller: ShowControllerNew) : View.OnClickListener {

    override fun onClick(view: View) {
        val presenter = controller.presenter

        //Make sure operation is thread safe for clicking favourites.
        synchronized(presenter, {
            // Clicks do nothing while the presenter reports a recent load, when the state is not a
            // ShowPage, or when it has no show model.
            if (!presenter.wasLoadedRecently()) {
                val pageState = presenter.viewState as? ShowPresenterNew.ViewState.ShowPage
                pageState?.let {
                    pageState.showModel?.let { showViewModel ->
                        val favourite = !showViewModel.isFavourite
                        val favouritesRequest =
                            TvnzPlay.PREFERENCES_API().setFavourite("/api/v1/androidtv/play/shows/${showViewModel.showId}/preferences", favourite)
                        // The flipped flag is emitted before the request finishes; the error
                        // handler is given the model as it was before the toggle.
                        presenter.viewStateSubject.onNext(ShowPresenterNew.ViewState.ShowPage(showViewModel.copyWith(favourite, true), false, pageState.hasDeepLink))
                        presenter.subscribeSingle(
                            favouritesRequest,
                            FavouritesClickSuccess(),
                            FavouritesClickError(presenter, showViewModel),
                            FavouritesClickDone()
                        )
                    }
                }
            }
        })
    }

}

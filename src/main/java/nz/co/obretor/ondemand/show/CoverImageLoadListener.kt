package nz.co.obretor.ondemand.show

import com.squareup.picasso.Callback

/**
 * Shows a show page's content once its cover image has loaded, or failed to.
 */
class CoverImageLoadListener(
    private val controller: ShowControllerNew,
    private val deeplinkData: Boolean,
    private val viewState: ShowPresenterNew.ViewState.ShowPage
) : Callback {
    override fun onSuccess() {
        ShowControllerNew.onContentReady(controller, deeplinkData, viewState)
    }

    override fun onError(e: Exception) {
        ShowControllerNew.onContentReady(controller, deeplinkData, viewState)
    }
}

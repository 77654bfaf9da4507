package callbacks

import nz.co.obretor.ondemand.show.ShowControllerNew
import nz.co.obretor.ondemand.show.ShowPresenterNew

/**
 * Shows a show page's content when its cover image is slow to load.
 */
class ContentReadyRunnable(
    private val controller: ShowControllerNew,
    private val deeplinkData: Boolean,
    private val viewState: ShowPresenterNew.ViewState.ShowPage
) : Runnable {
    override fun run() {
        ShowControllerNew.onContentReady(controller, deeplinkData, viewState)
    }
}

/*
 * Clears the presenter's loading flag when a next-page request fails, so a later bind can try
 * again.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid

internal class ContentGridItemPresenterLoadErrorCallback(private val presenter: ContentGridItemPresenter) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        presenter.loading = false
    }

}

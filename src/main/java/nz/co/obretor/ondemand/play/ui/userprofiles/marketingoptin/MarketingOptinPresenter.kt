/*
 * Handles the marketing opt-in step: attachView keeps the view both as a MarketingOptinView and as
 * the inherited BaseController, and creates a SegmentHelper once. newsLetterUpdated then saves the
 * selected items with the opt-in choice, or hides the overlay and completes when nothing is
 * selected.
 */
package nz.co.obretor.ondemand.play.ui.userprofiles.marketingoptin

import n3.MarketingOptinView
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.play.ui.base.BaseController
import nz.co.obretor.ondemand.play.ui.userprofiles.tinder.TinderFlowPresenter
import nz.co.obretor.ondemand.ui.util.SegmentHelper

class MarketingOptinPresenter : TinderFlowPresenter() {
    var optinView: MarketingOptinView? = null
    var segmentHelper: SegmentHelper? = null

    fun attachView(view: MarketingOptinView) {
        this.optinView = view
        if (segmentHelper == null) segmentHelper = SegmentHelper(
            view.context,
            PageType.OnBoardingOptin
        )

        // The view must also be a BaseController or this cast throws; optinView keeps the typed
        // reference.
        this.view = view as BaseController
    }

    fun newsLetterUpdated(emailOptedIn: Boolean) {
        if (selectedItems.isNotEmpty()) {
            // toList passes saveFavourites a separate copy of the current selection.
            saveFavourites(selectedItems.toList(), emailOptedIn)
        } else {
            view?.hideOverlay { hideOverlayAndComplete() }
        }
    }
}

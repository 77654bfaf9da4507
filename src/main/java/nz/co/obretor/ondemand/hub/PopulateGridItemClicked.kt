package nz.co.obretor.ondemand.hub

import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem

/**
 * Forwards a clicked grid item straight to the controller, which shows that item's details.
 */
class PopulateGridItemClicked(val hubController: HubControllerTV) :
    (BaseMediaItem) -> Unit {
    override fun invoke(mediaItem: BaseMediaItem) {
        hubController.showItemDetails(mediaItem)
    }
}

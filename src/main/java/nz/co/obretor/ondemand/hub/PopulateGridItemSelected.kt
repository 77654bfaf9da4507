package nz.co.obretor.ondemand.hub

import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem

/**
 * Forwards a selected grid item straight to the controller, which shows that item's details.
 */
class PopulateGridItemSelected(val hubController: HubControllerTV) :
    (BaseMediaItem) -> Unit {
    override fun invoke(mediaItem: BaseMediaItem) {
        hubController.showItemDetails(mediaItem)
    }
}

/*
 * Handles a grid tile gaining focus. In debug builds it logs the item's type to the logger cache.
 * It then marks a focus change as pending on the controller and has the controller show that
 * item's details.
 */
package nz.co.obretor.ondemand.hub

import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache

class PopulateGridFocusedItem(val hubController: HubControllerTV) :
    (BaseMediaItem) -> Unit {
    override fun invoke(mediaItem: BaseMediaItem) {
        if (BuildConfig.DEBUG) {
            val logTag = hubController.determineLogTag()
            val message = "onMediaFocusedCallback item: ${mediaItem.type}"
            loggerCache.onNext("\ni::$logTag - $message")
        }

        if (!hubController.pendingFocus) {
            hubController.pendingFocus = true
        }

        hubController.showItemDetails(mediaItem)
    }
}

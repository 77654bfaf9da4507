package nz.co.obretor.ondemand.hub

import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache

/**
 * Reacts to focus on an item in a single category. Debug builds log the item type to the logger
 * cache. The controller's pending-focus flag is then raised before the controller shows the
 * focused item's details.
 */
class SingleCategoryFocusedItem(val hubController: HubControllerTV) :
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

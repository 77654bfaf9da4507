/*
 * Competition model whose sportHref resolves to a Sport through MediaDataService.shared.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.service.MediaDataService

class Competition : BaseMediaItem() {
    @SerializedName("images")
    var images: List<MediaImage>? = null
    @SerializedName("sportHref")
    var sportHref: String? = null
    /**
     * Null when sportHref is null, the lookup fails, or the item is not a Sport.
     */
    val sport: Sport?
        get() {
            return sportHref?.let {
                MediaDataService.shared.getMediaItem(it)
            }.let {
                it as? Sport
            }
        }
}

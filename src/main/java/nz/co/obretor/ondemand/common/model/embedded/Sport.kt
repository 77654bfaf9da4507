package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName

/**
 * A media item for a sport, adding an optional mutable list of images read from JSON.
 */
class Sport: BaseMediaItem() {

    @SerializedName("images") var images: MutableList<MediaImage>? = null
}

/*
 * Represents an EPG channel read from JSON, whose fields only Gson sets; the derived values look
 * up a Channel by channelHref in MediaDataService.
 */
package nz.co.obretor.ondemand.play.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.play.model.embedded.Channel
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedItem
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

class EpgChannel : Serializable {
    @SerializedName("type")
    var type: String? = null
        private set

    @SerializedName("channelHref")
    var channelHref: String? = null
        private set

    @SerializedName("_embedded")
    var embedded: Map<String, EmbeddedItem>? = null
        private set

    /**
     * Resolved once on first read and then cached, even when null, so a null stays if the item is
     * not yet registered; the other lazy values build on this one.
     */
    val channel: Channel? by lazy {
        MediaDataService.shared.getMediaItem(channelHref) as? Channel
    }

    val pageHref: String? by lazy {
        channel?.page?.href
    }

    val logoURL: String? by lazy {
        channel?.channelLogoOnLightUrl?.src
    }

    val brandColor: String? by lazy {
        channel?.brandColor
    }

    val streamUrl: String? by lazy {
        channel?.publisherMetadata?.liveStreamUrl
    }
}

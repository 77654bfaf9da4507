package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.model.ChannelVideoPlayer
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.service.MediaDataService

/**
 * Represents the channel video player module
 */
class ChannelPlayer : Module() {

    /**
     * Represents the url of the channel
     */
    @SerializedName("channelHref")
    var channelHref: String? = null

    /**
     * Represents the object of the channel logo urls
     */
    @SerializedName("icon")
    var channelLogo: ChannelLogo? = null

    /**
     * Represents the object of the channel video player
     */
    @SerializedName("player")
    var player: ChannelVideoPlayer? = null

    /**
     * This return the Channel object from the channelHref string
     */
    fun getChannel(): Channel? {
        // The href itself is the lookup key; returns null when it is null or the item found is not
        // a Channel.
        return channelHref?.let { channelId ->
            MediaDataService.shared.getMediaItem(channelId) as? Channel
        }
    }
}

package nz.co.obretor.ondemand.common.model.page.layout

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.VideoPlayer
import nz.co.obretor.ondemand.common.model.page.layout.slots.Slot

/**
 * The layout of a player page: the video player block (video href, ad settings) and the slot shown
 * after playback.
 */
open class DynamicAdAwareVideoLayout<T : VideoPlayer> : Layout() {
    @SerializedName("video") var videoPlayer: T? = null

    val postPlayOverlay: Slot? get() = slots["playerOverlay"]
}

/** Player page of an episode or movie ("bigScreenPlayerPageLayout", "showEpisodeLayout"). */
class ShowEpisodeLayout : DynamicAdAwareVideoLayout<VideoPlayer>()

/** Player page of a sport or news video ("sportVideoLayout"). */
class SportVideoLayout : DynamicAdAwareVideoLayout<VideoPlayer>()

package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.service.MediaDataService
import nz.co.obretor.ondemand.play.model.Advertising
import nz.co.obretor.ondemand.play.model.DynamicAdIngestConfig
import nz.co.obretor.ondemand.play.model.VideoAdConfig

/**
 * The video block of a player page: the href of the video (resolved from the page's embedded
 * items), its ad settings (client-side, SSAI, dynamic ad ingest) and the pause-ad slot.
 */
open class VideoPlayer : Serializable {
    @SerializedName("href") var href: String? = null
    @SerializedName("available") var available: Boolean = true
    @SerializedName("videoAdConfig") var videoAdConfig: VideoAdConfig? = null
    @SerializedName("videoPauseAdvert") var videoPauseAdvert: VideoPauseAdvert? = null
    @SerializedName("dynamicAdIngestConfig") var dynamicAdIngestConfig: DynamicAdIngestConfig? = null

    val media: BaseMediaItem?
        get() = MediaDataService.shared.getMediaItem(href) as? BaseMediaItem

    /** The ad shown while the video is paused; allowMultipleAop lets it show on every pause. */
    class VideoPauseAdvert : Serializable {
        @SerializedName("advertising") var advertising: Advertising? = null
        @SerializedName("allowMultipleAop") var allowMultipleAop: Boolean = false
    }
}

package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.util.Date
import nz.co.obretor.ondemand.common.extensions.toSeconds
import nz.co.obretor.ondemand.common.service.MediaDataService

/**
 * A news clip or live news stream; played by the news player like a sports video.
 */
class NewsVideo : BaseVideo() {

    @SerializedName("competitionHref") var competitionHref: String? = null
    @SerializedName("prePromotionStartTime") var prePromotionStartTime: Date? = null
    @SerializedName("publisherMetadata") var publisherMetadata: PublisherMetadata? = null

    /** Resolved from the shared cache; null when the href is missing or not a Competition. */
    val competition: Competition?
        get() = competitionHref?.let { MediaDataService.shared.getMediaItem(it) as? Competition }

    val durationInSeconds: Int
        get() = (media?.duration ?: duration)?.toSeconds() ?: 0

    val isDVR: Boolean
        get() = (publisherMetadata?.state ?: "").equals(VIDEO_STATE_DVR, true)

    override fun equals(other: Any?): Boolean = this === other || (other is NewsVideo && id == other.id)

    override fun hashCode(): Int = id.hashCode()
}

/*
 * Video model that adds links, on and off times, media details and a video type to the media item
 * fields. Equality and hashing depend only on the inherited id. Two videos with the same id are
 * therefore interchangeable in sets and maps, whatever their other fields hold. The live and
 * replay checks read videoType without regard to case.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.util.Date

open class BaseVideo : BaseMediaItem() {
    @SerializedName("classification")
    var classification: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("subtext")
    var details: String? = null

    @SerializedName("detailsHref")
    var detailsHref: String? = null

    @SerializedName("href")
    var href: String? = null

    @SerializedName("images")
    var images: List<MediaImage>? = null

    @SerializedName("link")
    var link: String? = null

    @SerializedName("media")
    var media: VideoMedia? = null

    @SerializedName("offTime")
    var offTime: Date? = null

    @SerializedName("onTime")
    var onTime: Date? = null

    @SerializedName("playbackHref")
    var playbackHref: String? = null

    @SerializedName("shortTitle")
    var shortTitle: String? = null

    @SerializedName("videoId")
    var videoId: String? = null

    @SerializedName("videoType")
    var videoType: String? = null

    @SerializedName("warning")
    var warning: String? = null

    /**
     * Any BaseVideo, including a subclass instance, with an equal id counts as equal. All other
     * fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BaseVideo) return false

        if (id != other.id) return false

        return true
    }

    /**
     * Depends only on id, matching the id comparison in equals.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Needs three conditions: videoType equals "live" in any case, media is non-null, and media
     * reports isLive. A null videoType gives false.
     */
    fun isLive(): Boolean {
        return (videoType.equals("live", ignoreCase = true)
                && media != null
                && media!!.isLive)
    }

    /**
     * "REPLAY" gives true, and a null videoType gives false.
     */
    fun isReplay(): Boolean {
        return videoType.equals("replay", ignoreCase = true)
    }
}

/*
 * Playback settings keyed by streaming format, with encryption details. Both checks choose one
 * streaming item from the map and derive their result from that item.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.BaseModel

@Suppress("UNUSED")
class VideoPlayback: BaseModel {

    @SerializedName("streaming") var streaming: Map<String, PlaybackStreamingItem>? = null
    @SerializedName("encryption") var encryption: PlaybackEncryption? = null

    /**
     * Prefers the dash entry, then hls, then the first non-null value in map order. It is false
     * when no item exists.
     */
    fun isDaiStream(): Boolean {
        val streamItem = streaming?.get(STREAMING_DASH)
            ?: streaming?.get(STREAMING_HLS)
            ?: streaming?.firstNotNullOfOrNull { it.value }
        return streamItem?.isDaiStream() ?: false
    }

    /**
     * Picks the dash entry or else the first non-null value. The result comes from whether the
     * item's lowercased type starts with "live". It is false when there is no item or no type.
     */
    fun isDvrEnabled(): Boolean {
        val streamItem = streaming?.get(STREAMING_DASH)
            ?: streaming?.firstNotNullOfOrNull { it.value }
        return streamItem?.type?.lowercase()?.startsWith("live")?.not() ?: false
    }

    companion object {
        const val STREAMING_HLS = "hls"
        const val STREAMING_DASH = "dash"
    }
}

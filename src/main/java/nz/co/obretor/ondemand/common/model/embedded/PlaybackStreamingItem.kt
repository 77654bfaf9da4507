package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One stream of a playback answer (keyed "dash" or "hls"): its URL and type (vod, live, live-dai). */
class PlaybackStreamingItem : Serializable {
    @SerializedName("url") var url: String? = null
    @SerializedName("type") var type: String? = null

    /** A live stream whose ads are inserted dynamically. */
    fun isDaiStream(): Boolean = type?.lowercase()?.contains("dai") ?: false
}

/** The DRM of a playback answer: whether it is on, its token and the licence server of each scheme ("widevine"). */
class PlaybackEncryption : Serializable {
    @SerializedName("drmEnabled") var drmEnabled: Boolean = false
    @SerializedName("drmToken") var drmToken: String? = null
    @SerializedName("licenseServers") var licenseServers: Map<String, String>? = null
}

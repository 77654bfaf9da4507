/*
 * Gson-mapped holder for the two optional advertising sections of a playback response, on-pause
 * and video.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AdvertisingData : Serializable {
    @SerializedName("onPause")
    var onPauseAd: OnPauseAdData? = null

    @SerializedName("video")
    var videoAd: VideoAdData? = null
}

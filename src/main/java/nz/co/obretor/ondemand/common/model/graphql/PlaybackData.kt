/*
 * Gson model gathering one video's playback details: advertising sections, duration, live stream
 * data, Youbora settings, and a payload string read from the bcPayload key.
 */
package nz.co.obretor.ondemand.common.model.graphql

import nz.co.obretor.ondemand.play.model.graphql.Youbora

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PlaybackData : Serializable {
    @SerializedName("advertising")
    var advertising: AdvertisingData? = null

    @SerializedName("duration")
    var duration: Duration? = null

    @SerializedName("live")
    var live: LivePlaybackData? = null

    @SerializedName("bcPayload")
    var payload: String? = null

    @SerializedName("youbora")
    var youbora: Youbora? = null
}

/*
 * Gson model pairing a label with one VideoData, read from ShowData's smartWatch key.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SmartWatchData : Serializable {
    @SerializedName("label")
    var label: String? = null

    @SerializedName("video")
    var video: VideoData? = null
}

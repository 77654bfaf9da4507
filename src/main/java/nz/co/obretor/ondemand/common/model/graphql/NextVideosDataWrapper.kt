/*
 * Gson model for the data object of a next-episode query, reading the nextEpisode key as a list.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class NextVideosDataWrapper : Serializable {
    @SerializedName("nextEpisode")
    var nextVideos: List<VideoData>? = null
}

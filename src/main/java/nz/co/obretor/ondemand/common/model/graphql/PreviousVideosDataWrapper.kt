/*
 * Gson model for the data object of a previous-episode query, reading the previousEpisode key as a
 * list.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PreviousVideosDataWrapper : Serializable {
    @SerializedName("previousEpisode")
    var previousVideos: List<VideoData>? = null
}

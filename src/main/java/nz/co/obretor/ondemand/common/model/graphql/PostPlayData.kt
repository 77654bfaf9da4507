/*
 * Gson model for what follows playback: related shows and further videos, both nullable lists that
 * stay null when absent.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PostPlayData : Serializable {
    @SerializedName("relatedShows")
    var relatedShows: List<ShowData>? = null

    @SerializedName("videos")
    var videos: List<VideoData>? = null
}

/*
 * Gson holder for the object under the video key of a GraphQL data block.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VideoDataWrapper : Serializable {
  @SerializedName("video")
  var videoData: VideoData? = null
}

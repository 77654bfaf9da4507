/*
 * Named, labelled list of videos as Gson reads it from the videoCollection object of a show.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VideoCollectionData : Serializable {
  @SerializedName("label")
  var label: String? = null

  @SerializedName("name")
  var name: String? = null

  @SerializedName("videos")
  var videos: List<VideoData>? = null
}

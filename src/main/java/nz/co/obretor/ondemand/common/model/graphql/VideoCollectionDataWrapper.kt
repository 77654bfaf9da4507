/*
 * Gson holder for the show object inside a video collection response's data block.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VideoCollectionDataWrapper : Serializable {
  @SerializedName("show")
  var videoCollectionShow: VideoCollectionShow? = null
}

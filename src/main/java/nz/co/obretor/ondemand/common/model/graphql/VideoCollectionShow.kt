/*
 * Gson holder that links a show to its video collection in the response tree.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VideoCollectionShow : Serializable {
  @SerializedName("videoCollection")
  var videoCollection: VideoCollectionData? = null
}

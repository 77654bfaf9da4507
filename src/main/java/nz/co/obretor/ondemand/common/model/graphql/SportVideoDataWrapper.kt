/*
 * Gson holder for the object under the sportVideo key inside a GraphQL data block.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SportVideoDataWrapper : Serializable {
  @SerializedName("sportVideo")
  var videoData: SportVideoData? = null
}

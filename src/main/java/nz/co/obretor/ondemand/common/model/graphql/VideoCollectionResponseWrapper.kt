/*
 * Video collection response shape, holding only its data block and not extending the base GraphQL
 * wrapper.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VideoCollectionResponseWrapper : Serializable {
  @SerializedName("data")
  var data: VideoCollectionDataWrapper? = null
}

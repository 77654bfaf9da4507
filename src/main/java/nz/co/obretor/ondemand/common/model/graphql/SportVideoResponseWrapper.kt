/*
 * Sport video response shape: the base GraphQL wrapper plus its data block.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName

class SportVideoResponseWrapper : BaseGraphQLWrapper() {
  @SerializedName("data")
  var data: SportVideoDataWrapper? = null
}

/*
 * Top-level previous-episode response: the inherited GraphQL errors alongside the data payload.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName

class PreviousVideosResponseWrapper : BaseGraphQLWrapper() {
    @SerializedName("data")
    var data: PreviousVideosDataWrapper? = null
}

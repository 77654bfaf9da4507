/*
 * Gson model for one GraphQL error entry; the JSON message key is read into errorMessage,
 * alongside its extensions.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GraphQLError : Serializable {
    @SerializedName("message")
    var errorMessage: String? = null

    @SerializedName("extensions")
    var extensions: ErrorExtensions? = null
}

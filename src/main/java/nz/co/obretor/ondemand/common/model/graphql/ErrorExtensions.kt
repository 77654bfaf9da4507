/*
 * Gson model for a GraphQL error's extensions object, holding only its classification string.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ErrorExtensions : Serializable {
    @SerializedName("classification")
    var classification: String? = null
}

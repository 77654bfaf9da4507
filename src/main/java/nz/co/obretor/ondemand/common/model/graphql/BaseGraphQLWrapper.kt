/*
 * Base class for response wrappers, carrying the top-level GraphQL errors list, which stays null
 * when the response has none.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseGraphQLWrapper : Serializable {
    @SerializedName("errors")
    var errors: List<GraphQLError>? = null
}

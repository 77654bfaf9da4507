/*
 * Top-level show response; unlike the other response wrappers it does not extend
 * BaseGraphQLWrapper, so no errors are read.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ShowResponseWrapper : Serializable {
    @SerializedName("data")
    var data: ShowDataWrapper? = null
}

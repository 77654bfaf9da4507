/*
 * Gson model for the data object of a show query, reading the show key.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ShowDataWrapper : Serializable {
    @SerializedName("show")
    var showData: ShowData? = null
}

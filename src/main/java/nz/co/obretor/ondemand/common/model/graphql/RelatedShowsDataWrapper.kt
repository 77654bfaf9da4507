/*
 * Gson model for the data object of a related-shows query, holding a nullable list of shows.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RelatedShowsDataWrapper : Serializable {
    @SerializedName("relatedShows")
    var relatedShows: List<ShowData>? = null
}

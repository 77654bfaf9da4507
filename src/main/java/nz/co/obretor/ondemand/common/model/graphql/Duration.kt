/*
 * Gson model for playback duration; total and watched arrive as strings and are not parsed here.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Duration : Serializable {
    @SerializedName("total")
    var total: String? = null

    @SerializedName("watched")
    var watched: String? = null
}

/*
 * Base for items Gson builds from JSON, such as the values in ChannelSchedule.embedded.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.io.Serializable

const val SUBTYPE_UNAVAILABLE_ONLINE = "unavailable_online"

open class EmbeddedItem : Serializable {
    @SerializedName("searchCategories")
    var searchCategories: List<String>? = null
    /**
     * Defaults keep id and type non-null even when the JSON leaves them out.
     */
    @SerializedName("id")
    var id: String = ""
    @SerializedName("type")
    var type: String = ""
}

/*
 * Gson model for a state string with a from/to time window; how those keys become Date values
 * depends on the Gson instance's date settings.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

class ScheduleWindow : Serializable {
    @SerializedName("state")
    var state: String? = null

    @SerializedName("from")
    var timeFrom: Date? = null

    @SerializedName("to")
    var timeTo: Date? = null
}

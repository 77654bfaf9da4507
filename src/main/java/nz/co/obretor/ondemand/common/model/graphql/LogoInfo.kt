/*
 * Gson model pairing a label with a logo string; ShowData holds a list of these as its sponsors.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LogoInfo : Serializable {
    @SerializedName("label")
    var label: String? = null

    @SerializedName("logo")
    var logo: String? = null
}

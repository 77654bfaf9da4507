package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A mood tag of a show ("Feel good", "Gripping", ...). */
class Mood : Serializable {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("label")
    var label: String? = null
}

/*
 * Gson-mapped response that carries only the id field from the JSON.
 */
package nz.co.obretor.ondemand.play.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CreateConsumerProfileResponse (
    @SerializedName("id")
    var id: String
) : Serializable

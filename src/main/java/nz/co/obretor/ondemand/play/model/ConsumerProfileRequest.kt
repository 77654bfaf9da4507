/*
 * Gson-serialized profile request carrying the content restriction, name, birth year, gender and
 * icon.
 */
package nz.co.obretor.ondemand.play.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ConsumerProfileRequest (
    @SerializedName("contentRestriction")
    var contentRestriction: String,

    @SerializedName("firstName")
    var firstName: String,

    @SerializedName("lastName")
    var lastName: String,

    @SerializedName("yearOfBirth")
    var yearOfBirth: Int,

    @SerializedName("gender")
    var gender: String,

    @SerializedName("iconId")
    var iconId: String
) : Serializable {

    /**
     * Gender strings defined alongside the gender property, which is a plain String and is not
     * limited to these values by this class.
     */
    companion object {
        const val GENDER_MALE = "male"
        const val GENDER_FEMALE = "female"
        const val GENDER_DIVERSE = "diverse"
    }
}

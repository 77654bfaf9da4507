/*
 * Gson-serialised set of editable profile fields whose names match those of ConsumerProfile.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

/**
 * Defines the ConsumerProfileRequest model
 *
 */
data class ConsumerProfileRequest(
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
) : BaseModel {

    /**
     * These are the gender strings offered for the gender field. The constructor does not check
     * gender against them.
     */
    companion object {
        const val GENDER_MALE = "male"
        const val GENDER_FEMALE = "female"
        const val GENDER_DIVERSE = "diverse"
    }

}

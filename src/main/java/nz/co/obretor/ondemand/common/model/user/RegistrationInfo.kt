/*
 * Holds the sign-up form values as a serializable model with Gson names; unset strings stay null,
 * both flags default to false, keepMeLoggedIn defaults to true and yearOfBirth defaults to 0.
 */
package nz.co.obretor.ondemand.common.model.user

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import nz.co.obretor.ondemand.common.model.BaseModel

class RegistrationInfo : BaseModel, Serializable {
    @SerializedName("firstName")
    var firstName: String? = null

    @SerializedName("lastName")
    var lastName: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("password")
    var password: String? = null

    @SerializedName("agreeToTerms")
    var agreeToTerms = false

    @SerializedName("signUpToNewsletter")
    var signUpToNewsletter = false

    @SerializedName("gender")
    var gender: String? = null

    @SerializedName("yearOfBirth")
    var yearOfBirth = 0

    @SerializedName("keepMeLoggedIn")
    var keepMeLoggedIn = true

    companion object {
        /**
         * Returns a new instance with every field at its default, the same as calling the
         * constructor directly.
         */
        fun create(): RegistrationInfo {
            return RegistrationInfo()
        }
    }
}

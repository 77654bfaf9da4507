package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

/** The answer of a consumer POST (resend verification e-mail, notification subscription). */
class PostResult {
    @SerializedName("success")
    var success: Boolean = false

    @SerializedName("message")
    var message: String? = null
}

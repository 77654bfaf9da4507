/*
 * Gson-mapped viewer profile. Its contentRestriction and profileType decide which features are
 * allowed and which label is reported to analytics.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.play.model.embedded.Image

/**
 * Defines the ConsumerProfile model
 *
 */
class ConsumerProfile : BaseModel, Cloneable {

    @SerializedName("id")
    var id: String = ""

    @SerializedName("ppid")
    var ppid: String = ""

    @SerializedName("email")
    var email: String = ""

    @SerializedName("accountOwner")
    var accountOwner = false

    @SerializedName("profileType")
    var profileType: String = ""

    @SerializedName("firstName")
    var firstName: String = ""

    @SerializedName("lastName")
    var lastName: String = ""

    @SerializedName("iconId")
    var iconId: String = ""

    @SerializedName("contentRestriction")
    var contentRestriction: String = ""

    @SerializedName("yearOfBirth")
    var yearOfBirth: Int = 0

    @SerializedName("gender")
    var gender: String = ""

    @SerializedName("iconImage")
    var iconImage: Image? = null

    @SerializedName("newsletterSubscription")
    var newsletterSubscription = false

    companion object {
        private const val PROFILE_TYPE_ADULT = "adult"
        private const val PROFILE_TYPE_CHILD = "child"
    }

    /**
     * Only an unrestricted profile ("none") passes; every other restriction value, including the
     * empty default, returns false.
     */
    fun allowedAnyContent(): Boolean {
        return contentRestriction == ContentRestriction.NONE
    }

    fun allowedAdverts(): Boolean {
        return true
    }

    fun allowedPushNotifications(): Boolean {
        return contentRestriction == ContentRestriction.NONE
    }

    fun allowedSharing(): Boolean {
        return contentRestriction == ContentRestriction.NONE
    }

    /**
     * A child profile with "preschool" gives "preschool", and any other child profile gives
     * "kids". A non-child account owner gives "primary", and any other non-child profile gives
     * "secondary".
     */
    fun getProfileTypeForAnalytics(): String {
        return if (isChildProfile()) {
            if (contentRestriction == ContentRestriction.PRESCHOOL)
                ContentRestriction.PRESCHOOL
            else
                "kids"
        } else {
            if (accountOwner) "primary" else "secondary"
        }
    }

    /**
     * Only the exact value "child" counts, so an empty or unknown profileType is treated as an
     * adult profile.
     */
    fun isChildProfile(): Boolean {
        return this.profileType == PROFILE_TYPE_CHILD
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same iconImage instance.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): ConsumerProfile {
        return super.clone() as ConsumerProfile
    }
}

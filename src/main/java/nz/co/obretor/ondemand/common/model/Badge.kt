package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A tile badge ("NEW_EPISODE", "LIVE", "EXPIRING_EPISODE", ...) with the label the API gives.
 */
class Badge() : Serializable {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("label")
    var label: String? = null

    constructor(label: String?, name: String?) : this() {
        this.label = label
        this.name = name
    }

    /** The label as shown: upper case, or "" without one. */
    val displayLabel: String
        get() = label?.uppercase() ?: ""

    /** The badge names a module may suppress on its tiles ("suppresedBadges"). */
    enum class BadgeSuppressType { NEW_EPISODE, LATEST_EPISODE, EXPIRING_EPISODE, LIVE, NEXT }

    override fun equals(other: Any?): Boolean = other is Badge && name == other.name && label == other.label

    override fun hashCode(): Int = 31 * (name?.hashCode() ?: 0) + (label?.hashCode() ?: 0)
}

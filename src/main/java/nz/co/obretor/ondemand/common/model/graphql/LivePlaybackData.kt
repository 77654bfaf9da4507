/*
 * Gson model for a live stream: plain and DAI URLs, a DVR flag and a state string that the three
 * derived flags compare case-insensitively.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LivePlaybackData : Serializable {
    @SerializedName("daiUrl")
    var daiLiveUrl: String? = null

    @SerializedName("dvrEnabled")
    var dvrEnabled: Boolean = false

    @SerializedName("url")
    var liveUrl: String? = null

    /**
     * Without SerializedName, Gson reads this from a JSON key with the same name as the property.
     */
    var preRollAdServerUrl: String? = null

    @SerializedName("state")
    var state: String? = null

    val isComingUp: Boolean
        get() {
            return state?.equals("upcoming", true) == true || state?.equals("prepromotion", true) == true
        }

    val isDVR: Boolean
        get() {
            return state?.equals("dvr", true) == true
        }

    val isExpired: Boolean
        get() {
            // Kotlin's nullable equals extension makes a null state give false here, as the safe
            // calls above do.
            return state.equals("expired", true)
        }
}

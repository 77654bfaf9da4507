/*
 * Gson-mapped watch action whose action and label texts default to empty strings, with optional
 * label, link and video reference, and which reports a resume state.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

class WatchAction : BaseAnalyticsModel() {

    @SerializedName("action")
    var action: String = ""

    @SerializedName("actionLabel")
    var actionLabel: String = ""

    @SerializedName("label")
    var label: String? = null

    @SerializedName("link")
    var link: String? = null

    @SerializedName("videoHref")
    var videoHref: String? = null

    /**
     * Case-sensitive substring match on actionLabel: "Resume S2" gives true and "resume" gives
     * false.
     */
    fun isSeasonInProgress(): Boolean {
        return actionLabel.contains("Resume", false)
    }
}

/*
 * Gson-mapped analytics bundle carrying an account code, content id, video title and free-form
 * string properties, each null unless supplied.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import java.util.HashMap

class YouboraAnalyticsConfig : BaseAnalyticsBundle() {
    companion object {
        /**
         * Declared as var, so any code can reassign this type tag at runtime.
         */
        var TYPE = "youbora-config"
    }

    @SerializedName("accountCode")
    var accountCode: String? = null

    @SerializedName("contentId")
    var contentId: String? = null

    @SerializedName("properties")
    var properties: HashMap<String, String>? = null

    @SerializedName("videoTitle")
    var videoTitle: String? = null
}

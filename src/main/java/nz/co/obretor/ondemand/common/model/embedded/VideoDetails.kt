package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.AnalyticsBundle

/**
 * Holds a video id and two analytics bundle lists, one read from "analytics" and the other from a
 * separate JSON key mapped to analyticsV2.
 */
class VideoDetails: EmbeddedItem() {

    @SerializedName("videoId") var videoId: String? = null
    @SerializedName("analytics") var analytics: List<AnalyticsBundle>? = null
    @SerializedName("tvnzAnalytics") var analyticsV2: List<AnalyticsBundle>? = null
}

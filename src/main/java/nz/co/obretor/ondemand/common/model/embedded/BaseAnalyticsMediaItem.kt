/*
 * Media item base that adds two separate analytics bundle lists, read from the "analytics" and
 * "tvnzAnalytics" JSON keys.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.AnalyticsBundle

open class BaseAnalyticsMediaItem : BaseMediaItem() {

    @SerializedName("analytics")
    var analytics: List<AnalyticsBundle>? = null

    @SerializedName("tvnzAnalytics")
    var analyticsV2: List<AnalyticsBundle>? = null

}

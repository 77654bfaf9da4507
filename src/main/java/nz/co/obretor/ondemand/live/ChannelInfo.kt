/*
 * Holds the identifier, URL and href strings and brand color of one channel, plus two optional
 * analytics bundle lists that are set after construction.
 */
package nz.co.obretor.ondemand.live

import nz.co.obretor.ondemand.common.model.AnalyticsBundle

/**
 * Only liveStreamUrl, daiParams and playbackHref may be null, and daiParams stays mutable after
 * construction.
 */
class ChannelInfo(val id: String,
                  val liveStreamUrl: String?,
                  val pageUrl: String,
                  val logoUrl: String,
                  val brandColor: String,
                  val detailHref: String,
                  var daiParams: String? = null,
                  val playbackHref: String? = null) {

    companion object

    var analyticsBundles: List<AnalyticsBundle>? = null

    var analyticsBundlesV2: List<AnalyticsBundle>? = null

}

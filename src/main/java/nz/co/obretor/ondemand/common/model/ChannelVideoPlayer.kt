/*
 * Builds the live-stream URL for a channel and appends dynamic ad insertion query parameters when
 * the channel's ad config enables them. buildLiveStreamUrl takes the dash URL from the playback
 * data, or the hls URL if there is no dash one, and falls back to the channel's publisher
 * metadata. It then calls buildLiveStreamDaiParams, which looks up the channel in MediaDataService
 * by href and percent-encodes the page URL and the slot name.
 */
package nz.co.obretor.ondemand.common.model

import nz.co.obretor.ondemand.play.model.DynamicAdIngestConfig

import com.welveza.core4.extensions.isNotNullOrBlank
import com.google.gson.annotations.SerializedName
import java.net.URLEncoder
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.embedded.PlaybackStreamingItem
import nz.co.obretor.ondemand.common.model.embedded.PublisherMetadata
import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback
import nz.co.obretor.ondemand.common.service.MediaDataService

class ChannelVideoPlayer : VideoPlayer() {

    fun isDynamicAdsEnabled(): Boolean {
        return dynamicAdIngestConfig?.enableDynamicAds == true
    }

    fun buildLiveStreamDaiParams(ppid: String, additionalCustParams: String, currentUrl: String? = null): String? {
        if (!isDynamicAdsEnabled()) return null
        val channel = getChannel() ?: return null
        val daiConfig = dynamicAdIngestConfig ?: return null
        // URLEncoder leaves "-" and "_" as they are, so they are percent-encoded afterwards. A
        // null vanityPath falls back to the root path "/".
        val encodedPageUrl = URLEncoder.encode("https://api.example${channel.vanityPath ?: "/"}", "utf-8")
            .replace("-", "%2D")
            .replace("_", "%5F")
            .replace(" ", "%20")
        val encodedSlotName = URLEncoder.encode(daiConfig.slotName, "utf-8")
            .replace("-", "%2D")
            .replace("_", "%5F")
            .replace(" ", "%20")
        val separator = if (currentUrl?.contains("?") == true) "&" else "?"

        return "$separator" +
            "ads.slotName=$encodedSlotName" +
            "&ads.ppid=$ppid" +
            "&ads.pageUrl=$encodedPageUrl" +
            "&ads.custParams=${daiConfig.encodedCustParams}" +
            additionalCustParams
    }

    fun buildLiveStreamUrl(ppid: String, additionalCustParams: String, playbackData: VideoPlayback?): String? {
        var liveUrl = playbackData?.streaming?.get("dash")?.url?.trim() ?: playbackData?.streaming?.get("hls")?.url?.trim()
        if (liveUrl != null) {
            // The `!!` cannot fail here because liveUrl was read from playbackData. A null ad
            // parameter result appends nothing.
            if (playbackData!!.isDaiStream()) {
                liveUrl += buildLiveStreamDaiParams(ppid, additionalCustParams, liveUrl) ?: ""
            }
        } else {
            liveUrl = getChannel()?.publisherMetadata?.liveStreamUrl
            if (liveUrl.isNotNullOrBlank() && isDynamicAdsEnabled()) liveUrl += buildLiveStreamDaiParams(ppid, additionalCustParams, liveUrl) ?: ""
        }
        return liveUrl
    }

    fun getChannel(): Channel? {
        return MediaDataService.shared.getMediaItem(href) as? Channel
    }
}

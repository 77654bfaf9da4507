/*
 * Serializable link to a media item, identified by href and carrying a type, a label and analytics
 * data. createAsMore derives an internal "more" link from an existing one. realize looks up the
 * linked item in MediaDataService.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.service.MediaDataService

class ContentLink : BaseAnalyticsModel(), Serializable {

    @SerializedName("href")
    var href: String = ""

    @SerializedName("link")
    var link: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("label")
    var label: String? = null

    companion object {
        const val TYPE_AD = "Ad"
        const val TYPE_CONTENT = "content"
        const val TYPE_SHOW = "show"
        const val TYPE_MORE = ":Internal:More:"
        const val TYPE_HUB = "homepage"

        /**
         * The new link copies every field of the source except type, which is set to TYPE_MORE;
         * the source link is left unchanged.
         */
        fun createAsMore(contentLink: ContentLink): ContentLink {
            val moreLink = ContentLink()
            moreLink.type = TYPE_MORE
            moreLink.href = contentLink.href
            moreLink.link = contentLink.link
            moreLink.label = contentLink.label
            moreLink.analytics = contentLink.analytics
            moreLink.analyticsV2 = contentLink.analyticsV2
            moreLink.parent = contentLink.parent

            return moreLink
        }
    }

    fun realize(): BaseMediaItem {
        // Unlike the safe cast in ChannelVideoPlayer.getChannel, this cast throws if the lookup
        // does not return a BaseMediaItem.
        return MediaDataService.shared.getMediaItem(href) as BaseMediaItem
    }
}

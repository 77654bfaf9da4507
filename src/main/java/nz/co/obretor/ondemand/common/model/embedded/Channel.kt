/*
 * Channel model read from JSON via Gson, holding hrefs that resolve on demand through
 * MediaDataService.shared into its detail, the programme now playing and its schedule. Each getter
 * looks up its href and keeps the result only if it has the expected type, so a missing href, an
 * unknown item or the wrong type all give null. setChannelName must be called with a Page before
 * channelName or vanityPath hold anything, since Gson never fills them.
 */
package nz.co.obretor.ondemand.common.model.embedded

import nz.co.obretor.ondemand.play.model.embedded.Image

import android.net.Uri
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.play.model.SocialLink
import nz.co.obretor.ondemand.common.model.page.Page
import nz.co.obretor.ondemand.common.service.MediaDataService

/**
 * Lists the three channel ids in the order one, two, duke.
 */
val CHANNEL_IDS = arrayOf(CHANNEL_ID_ONE, CHANNEL_ID_TWO, CHANNEL_ID_DUKE)


const val CHANNEL_ID_ONE = "tvnz-1"
const val CHANNEL_ID_TWO = "tvnz-2"
const val CHANNEL_ID_DUKE = "tvnz-duke"

data class Channel(
        @SerializedName("publisherMetadata")
        var publisherMetadata: PublisherMetadata? = null,
        @SerializedName("lightOnDarkLogoImage")
        var channelLogoOnDarkUrl: Image? = null,
        @SerializedName("darkOnLightLogoImage")
        var channelLogoOnLightUrl: Image? = null,
        @SerializedName("socialListLabel")
        var socialListLabel: String? = null,
        @SerializedName("socialList")
        var socialList: List<SocialLink>? = null,
        @SerializedName("detailHref")
        var detailHref: String? = null,
        @SerializedName("programmeNowPlayingHref")
        var programmeNowPlayingHref: String? = null,
        @SerializedName("scheduleHref")
        var scheduleHref: String? = null,
        @SerializedName("brandColour")
        var brandColor: String? = null,
        @SerializedName("playbackHref")
        var playbackHref: String? = null)
    : BaseMediaItem(), Serializable {

    var channelName: String? = null
    var vanityPath: String? = null

    /**
     * Keeps the page url as vanityPath and takes its last path segment as channelName, so a page
     * url of "/channels/tvnz-2" gives "tvnz-2"; the host prefix only makes the string an absolute
     * URI for Uri.parse.
     */
    fun setChannelName(page: Page) {
        vanityPath = page.url
        channelName = Uri.parse("https://apis-public-prod.example" + page.url).lastPathSegment
    }

    /**
     * Null when detailHref is null, the service returns nothing, or the item is not a
     * ChannelDetail.
     */
    fun getChannelDetail(): ChannelDetail? {
        return detailHref
                ?.let {
                    MediaDataService.shared.getMediaItem(it)
                }
                ?.let { it as? ChannelDetail }
    }

    /**
     * Takes the text after the last slash, so "/v1/channels/tvnz-1" gives "tvnz-1"; an id without
     * a slash comes back whole.
     */
    val channelId: String
        get() = id.substringAfterLast("/")

    /**
     * Same lookup-and-cast as getChannelDetail, keeping only a Programme.
     */
    fun getProgrammeNowPlaying(): Programme? {
        return programmeNowPlayingHref
                ?.let {
                    MediaDataService.shared.getMediaItem(it)
                }
                ?.let { it as? Programme }
    }

    /**
     * Same lookup-and-cast, keeping only a ChannelSchedule.
     */
    fun getSchedule(): ChannelSchedule? {
        return scheduleHref
                ?.let {
                    MediaDataService.shared.getMediaItem(it)
                }
                ?.let { it as? ChannelSchedule }
    }

    /// For ScheduleHref that looks like `/v1/channels/tvnz-duke/schedule?date=2019-06-06`,
    /// returns the params object `{channelId: tvnz-duke, date: 2019-06-06]`.
    val scheduleParams: ChannelScheduleParams
        get() {
            val startPath = "channels/"
            val endPath = "/schedule"
            // The local copy shadows the mutable property so the null check holds for the
            // substring calls, and a null href throws rather than returning partial params.
            val scheduleHref = scheduleHref
                    ?: throw IllegalStateException("Expecting a scheduleHref, but none was available")
            // Start index sits just past "channels/" and the end index at "/schedule", so the id
            // is the text between them.
            val startIndex = scheduleHref.indexOf(startPath) + startPath.length
            val endIndex = scheduleHref.indexOf(endPath)
            val channelId = scheduleHref.substring(startIndex, endIndex)
            val date = scheduleHref.substring(scheduleHref.indexOf("?date=") + "?date=".length)
            return ChannelScheduleParams(channelId, date)
        }

    /**
     * Lists only the constructor fields, leaving out channelName and vanityPath.
     */
    override fun toString(): String {
        return "Channel(publisherMetadata=$publisherMetadata, channelLogoOnDarkUrl=$channelLogoOnDarkUrl, channelLogoOnLightUrl=$channelLogoOnLightUrl, socialListLabel=$socialListLabel, socialList=$socialList, detailHref=$detailHref, programmeNowPlayingHref=$programmeNowPlayingHref, scheduleHref=$scheduleHref, brandColor=$brandColor, playbackHref=$playbackHref)"
    }
}

/*
 * Channel model filled by Gson, whose href fields are resolved on demand through
 * MediaDataService.shared into detail, now-playing and schedule items. Each such getter looks the
 * item up again on every access, with no caching. It returns null when the href is absent or the
 * stored item has another type. scheduleParams is parsed from the schedule href text instead, and
 * setChannelName fills the name and vanity path from a Page.
 */
package nz.co.obretor.ondemand.play.model.embedded

import android.net.Uri
import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.play.model.SocialLink
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

class Channel : BaseMediaItem() {
    var channelName: String? = null
    @SerializedName(value = "publisherMetadata")
    var publisherMetadata: PublisherMetadata? = null
    @SerializedName(value = "scheduleHref")
    var scheduleHref: String? = null
    @SerializedName(value = "detailHref")
    var detailHref: String? = null
    @SerializedName(value = "lightOnDarkLogoImage")
    var channelLogoOnDarkUrl: Image? = null
    @SerializedName(value = "darkOnLightLogoImage")
    var channelLogoOnLightUrl: Image? = null
    @SerializedName(value = "brandColour")
    var brandColor: String? = null
    @SerializedName(value = "socialList")
    var socialList: List<SocialLink>? = null
    @SerializedName(value = "socialListLabel")
    var socialListLabel: String? = null
    @SerializedName(value = "programmeNowPlayingHref")
    var programmeNowPlayingHref: String? = null
    var vanityPath: String? = null

    val channelId: String
        get() {
            // Takes the text after the last slash, so "a/b/c" gives "c". An id with no slash is
            // returned whole, since lastIndexOf gives -1.
            return id.substring(id.lastIndexOf("/") + 1)
        }

    val channelDetail: ChannelDetail?
        get() {
            detailHref?.let {
                return MediaDataService.shared.getMediaItem(it) as? ChannelDetail
            }
            return null
        }

    val programmeNowPlaying: Programme?
        get() {
            programmeNowPlayingHref?.let {
                return MediaDataService.shared.getMediaItem(it) as? Programme
            }
            return null
        }

    val schedule: ChannelSchedule?
        get() {
            scheduleHref?.let {
                return MediaDataService.shared.getMediaItem(it) as? ChannelSchedule
            }
            return null
        }

    val scheduleParams: ChannelScheduleParams
        get() {
            // Throws IllegalStateException when the href is null, unlike the nullable lookups
            // above.
            val schedule = scheduleHref
                ?: error("Expecting a scheduleHref, but none was available")

            // 9 is the length of "channels/", so "/channels/one/schedule?date=d" gives "one". The
            // href must contain "/schedule", or substring throws.
            val schedulePath = schedule.substring(
                startIndex = schedule.indexOf("channels/") + 9,
                endIndex = schedule.indexOf("/schedule")
            )
            // 6 is the length of "?date=". Everything after it to the end is kept, including any
            // later parameters.
            val date = schedule.substring(schedule.indexOf("?date=") + 6)
            return ChannelScheduleParams(schedulePath, date)
        }

    fun setChannelName(page: Page) {
        vanityPath = page.url
        // The host prefix only lets Uri parse the path, so "/channel/one" gives name "one".
        channelName = Uri.parse("https://api.example" + page.url)?.lastPathSegment
    }
}

/*
 * Gson-mapped model of one video or episode. Its derived properties report availability, expiry,
 * live and DVR state, and watch progress. Most time checks use the device clock at call time; only
 * isPublished takes a server time from the caller. playbackItem and show resolve their hrefs
 * through the shared MediaDataService on every access. The three label methods fill a
 * server-supplied format with this video's fields and fall back to a default when any placeholder
 * stays unfilled. Equality and hashing use only the id.
 */
package nz.co.obretor.ondemand.play.model.embedded

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.util.DateUtil
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.common.extensions.toSeconds
import nz.co.obretor.ondemand.common.extensions.formatAsEpisodeDate
import java.util.Date
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

open class ShowVideo : BaseMediaItem() {
    @SerializedName("playbackHref")
    var playbackHref: String? = null

    @SerializedName("image")
    var image: Image? = null

    @SerializedName("badge")
    var badge: Badge? = null

    @SerializedName("labels")
    var labels: FormattedLabels? = null

    @SerializedName("warning")
    var warning: String? = null

    @SerializedName("seasonNumber")
    var seasonNumber: String? = null

    @SerializedName("onTime")
    var onTime: Date? = null

    @SerializedName("offTime")
    var offTime: Date? = null

    @SerializedName("episodeNumber")
    var episodeNumber: String? = null

    @SerializedName("episodeName")
    var episodeName: String? = null

    @SerializedName("broadcastDateTime")
    var broadcastDate: Date? = null

    @SerializedName("preferences")
    var preferences: EpisodePreferences? = null

    @SerializedName("publisherMetadata")
    var publisherMetadata: PublisherMetadata? = null

    @SerializedName("showHref")
    var showHref: String? = null

    @SerializedName("hasCaptions")
    var hasCaptions: Boolean = false

    @SerializedName("subType")
    var subtype: String = ""

    fun getDurationInSeconds(): Int {
        // duration comes from the base class; a null duration gives 0.
        return this.duration?.let { it.toSeconds() } ?: 0
    }

    // Hours left to watch item before it expires
    fun hoursLeftToWatch(): Int? {
        //calculate time left
        val offTime = this.offTime ?: return null

        // Measured from the device clock now, so the result changes between calls.
        val startDate = Date()
        return DateUtil.hoursBetween(startDate, offTime)
    }

    val isAvailableOnline: Boolean
        get() = subtype != "unavailable_online"

    val isComingUp: Boolean
        get() = this.publisherMetadata?.let {
            // Needs type "live" and one of two exact, case-sensitive states, unlike the
            // case-insensitive check in isDVR.
            it.type == "live" && (it.state == "prepromotion" || it.state == "coming up")
        } ?: false


    val isDVR: Boolean
        get() {
            val publisherMetadata =  this.publisherMetadata
            // A missing state becomes "", which never matches.
            val state = publisherMetadata?.state ?: ""
            return state.equals("dvr", ignoreCase = true)
        }

    val isDvrEnabled: Boolean
        get() = this.publisherMetadata?.let { it.dvrEnabled } ?: false


    val isExpired: Boolean
        get() = this.offTime?.let { Date().after(offTime) } ?: false

    val isExpiringSoon: Boolean
        get() {
            val offTime =  this.offTime ?: return false
            val date = Date()
            // The absolute difference makes this true from three days before offTime until three
            // days after it. Whole days are truncated: 3 days 23 hours counts as 3 and gives true,
            // while 4 days gives false.
            if (abs(date.time - offTime.time) / (1000 * 60 * 60 * 24) <= 3) {
                return true
            }
            return false
        }

    val isLive: Boolean
        get() = this.publisherMetadata?.let { it.type == "live" } ?: false

    val percentWatched: Int
        get() {
            // No preferences or no last position means 0 percent.
            if (this.preferences == null) {
                return 0
            }

            val watchedSeconds: Int? = this.duration?.let { it.toSeconds() }
            val lastPosition: Int? = this.preferences?.let { it.lastPosition?.let { it.toSeconds() } }

            // A zero duration is excluded so the division cannot fail. Example: position 1620 of
            // 1800 seconds gives 90, reported as 100; 900 of 1800 gives 50. A position past the
            // end is capped at 100 by min.
            if (watchedSeconds != null && 0 != watchedSeconds && lastPosition != null) {
                val percentage = min(100, (lastPosition.toFloat() * 100F / watchedSeconds.toFloat()).roundToInt())
                    if (percentage >= 90) {
                        return 100
                    } else {
                        return percentage
                    }
            } else {
                return 0
            }
        }

    val playbackItem: PlaybackItem?
        get() {
            val url = this.playbackHref
            if (url != null) {
                // Null when there is no href or the resolved item is not a PlaybackItem.
                val item = MediaDataService.shared.getMediaItem(url)
                if (item is PlaybackItem) {
                    return item
                }
            }
            return null
        }

    val prePromotionStartTime: Date?
        get() {
            val broadcastDate = this.broadcastDate
            val onTime = this.onTime

            if (broadcastDate != null && onTime != null) {
                // Returns the later of the two dates; equal dates return broadcastDate because
                // after() is false. If only one date is set, that one is returned.
                return if (onTime.after(broadcastDate)) onTime else broadcastDate
            }

            return broadcastDate ?: onTime
        }

    val show: Show?
        get() {
            val showUrl = this.showHref

            if (showUrl != null) {
                // Null unless the resolved item is a Show.
                val item = MediaDataService.shared.getMediaItem(showUrl)

                if (item is Show) {
                    return item as Show
                }

            }

            return null
        }

    val state: String?
        get() = this.publisherMetadata?.let { it.state }

    fun isPublished(serverTime: Date): Boolean {
        val onTime = this.onTime
        // With onTime set, this compares it against the caller's server time. Without onTime it
        // falls back to !isExpired, which uses the device clock instead.
        return onTime?.let {
            serverTime.time >= onTime.time
        } ?: !isExpired
    }

    /**
     * A null format returns defaultLabel directly. Fields that are null leave their placeholders
     * in place. Example: "S${video.seasonNumber} E${video.episodeNumber}" with season "2" and no
     * episode keeps a "${", so defaultLabel is returned.
     */
    private fun formatLabel(format: String?, defaultLabel: String?): String? {
        var label: String

        if (format == null) {
            return defaultLabel
        }

        label = format

        this.broadcastDate?.let {
            val dateString: String = it.formatAsEpisodeDate()
            label = label.replace("\${video.broadcastDateTime}", dateString)
        }

        this.onTime?.let {
            val dateString: String = it.formatAsEpisodeDate()
            label = label.replace("\${video.publishedDateTime}", dateString)
        }

        this.seasonNumber?.let {
            label = label.replace("\${video.seasonNumber}", it)
        }

        this.episodeNumber?.let {
            label = label.replace("\${video.episodeNumber}", it)
        }

        this.episodeName?.let {
            label = label.replace("\${video.episodeName}", it)
        }

        this.title?.let {
            label = label.replace("\${video.title}", it)
        }

        if (!label.contains("\${")) {
            return label
        }

        return defaultLabel
    }

    fun primaryLabel(): String? {
        val format = this.labels?.primaryLabelFormat
        // The title is the default, so a format that cannot be filled shows the plain title.
        return formatLabel(format, this.title)
    }
    fun secondaryLabel(): String? {
        val format = this.labels?.secondaryLabelFormat
        // Defaults to an empty string rather than null when a format is present but cannot be
        // filled.
        return formatLabel(format, "")
    }

    fun tertiaryLabel(): String? {
        val format = this.labels?.tertiaryLabelFormat
        return formatLabel(format, "")
    }

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        // Runtime classes must match exactly, so a subclass instance never equals a plain
        // ShowVideo with the same id.
        if (javaClass != other?.javaClass) return false

        other as ShowVideo

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses id alone, matching equals, so the two stay consistent in hashed collections.
        return id.hashCode()
    }
}

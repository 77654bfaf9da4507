/*
 * A Gson-mapped video or episode record that derives viewer-facing status from its raw fields.
 * Live and upcoming status come from the publisherMetadata type and state. Watch progress compares
 * preferences.lastPosition with duration. Publication and expiry are judged against onTime and
 * offTime. The show getter resolves showHref through the shared MediaDataService cache, so it
 * yields null until that item has been added there. The display labels fill ${video.*}
 * placeholders from this record's own fields.
 */
package nz.co.obretor.ondemand.common.model.embedded

import nz.co.obretor.ondemand.play.model.embedded.FormattedLabels

import nz.co.obretor.ondemand.play.model.embedded.Image

import com.google.gson.annotations.SerializedName
import java.util.Date
import kotlin.math.roundToInt
import nz.co.obretor.ondemand.common.extensions.formatAsEpisodeDate
import nz.co.obretor.ondemand.common.extensions.toSeconds
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.service.MediaDataService
import nz.co.obretor.ondemand.common.util.DateUtil

/**
 * Compared case-insensitively with publisherMetadata.state in isDVR.
 */
const val VIDEO_STATE_DVR = "dvr"

@Suppress("UNUSED")
open class ShowVideo: BaseMediaItem() {

    @SerializedName("videoId") var videoId: String? = null
    @SerializedName("subType") var subtype: String = ""
    @SerializedName("showHref") var showHref: String? = null
    @SerializedName("onTime") var onTime: Date? = null
    @SerializedName("offTime") var offTime: Date? = null
    @SerializedName("videoType") var videoType: String? = null
    @SerializedName("broadcastDateTime") var broadcastDate: Date? = null
    @SerializedName("seasonNumber") var seasonNumber: String? = null
    @SerializedName("episodeNumber") var episodeNumber: String? = null
    @SerializedName("episodeName") var episodeName: String? = null
    @SerializedName("hasCaptions") var hasCaptions: Boolean = false
    @SerializedName("preferences") var preferences: EpisodePreferences? = null
    @SerializedName("image") var image: Image? = null
    @SerializedName("warning") var warning: String? = null
    @SerializedName("playbackHref") var playbackHref: String? = null
    @SerializedName("labels") var labels: FormattedLabels? = null
    @SerializedName("badge") var badge: Badge? = null
    @SerializedName("publisherMetadata") var publisherMetadata: PublisherMetadata? = null

    val state: String?
        get() = publisherMetadata?.state

    /**
     * The result is null when showHref is unset, when the cache has no entry, or when the cached
     * entry is not a Show.
     */
    val show: Show?
        get() {
            val idPath = this.showHref ?: return null
            return MediaDataService.shared.getMediaItem(idPath) as? Show
        }

    val durationInSeconds: Int
        get() = duration?.toSeconds() ?: 0

    /**
     * Both isLive and isComingUp need type "live". A state of "coming up" makes both true, while
     * "prepromotion" makes only isComingUp true.
     */
    val isLive: Boolean
        get() = (publisherMetadata?.let {
            it.type == "live" && it.state != "prepromotion"
        }) ?: false

    val isComingUp: Boolean
        get() = (publisherMetadata?.let {
            it.type == "live" && (it.state == "prepromotion" || it.state == "coming up")
        }) ?: false

    val isAvailableOnline: Boolean
        get() = subtype != "unavailable_online"

    /**
     * Returns true if the server time is after the on time, or, when there is no on time,
     * if the video has not expired
     */
    fun isPublished(serverTime: Date): Boolean {
        // When onTime is set, offTime is ignored and only serverTime decides the result.
        val publishedDate = this.onTime
        return publishedDate?.let {
            return DateUtil.isAfter(serverTime, it)
        } ?: !isExpired
    }

    val isDvrEnabled: Boolean
        get() = publisherMetadata?.dvrEnabled ?: false

    val isDVR: Boolean
        get() = (publisherMetadata?.state ?: "").equals(VIDEO_STATE_DVR, true)

    /**
     * Judged by the device clock, unlike isPublished, which uses the server time it is given.
     */
    val isExpired: Boolean
        get() = offTime?.let { date -> Date().after(date) } ?: false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This compares exact classes, so a subclass instance never equals a ShowVideo, even with
        // the same id.
        if (javaClass != other?.javaClass) return false

        other as ShowVideo

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * For example, a duration of 1200s with lastPosition 1100s gives 91.67, which rounds to 92 and
     * is then reported as 100, while 600s gives 50. A missing or zero duration gives 0.
     */
    val percentWatched: Int
        get() {
            if (preferences == null) {
                return 0
            }
            val duration = this.duration?.toSeconds()
            val progress = preferences?.lastPosition?.toSeconds()
            val calculatedPercent =
                if (duration != null && duration != 0 && progress != null) {
                    Math.min(100, (progress * 100f / duration).roundToInt())
                } else 0

            // If the last position is at over 90% for the video then it should consider it viewed
            return if (calculatedPercent >= 90) 100 else calculatedPercent
        }

    /**
     * Returns null when there is no offTime.
     */
    fun hoursLeftToWatch(): Int? = this.offTime?.let {
        val now = Date()
        return DateUtil.hoursBetween(now, it)
    }

    fun primaryLabel(): String? {
        return formatLabel(labels?.primaryLabelFormat, title)
    }

    fun secondaryLabel(): String? {
        return formatLabel(labels?.secondaryLabelFormat, "")
    }

    fun tertiaryLabel(): String? {
        return formatLabel(labels?.tertiaryLabelFormat, "")
    }

    /**
     * Take the format "S${video.seasonNumber} E${video.episodeNumber}" with season "2" and no
     * episode number. It becomes "S2 E${video.episodeNumber}", which still holds "${", so the
     * default is returned. A null format also returns the default.
     */
    private fun formatLabel(format: String?, defaultValue: String?): String? {
        return format?.let {
            var label = it
            this.broadcastDate?.let {
                label = label.replace("\${video.broadcastDateTime}",
                    it.formatAsEpisodeDate())
            }
            this.onTime?.let { label = label.replace("\${video.publishedDateTime}", it.formatAsEpisodeDate()) }
            this.seasonNumber?.let { label = label.replace("\${video.seasonNumber}", it) }
            this.episodeNumber?.let { label = label.replace("\${video.episodeNumber}", it) }
            this.episodeName?.let { label = label.replace("\${video.episodeName}", it) }
            this.title?.let { label = label.replace("\${video.title}", it) }

            return@let if (label.contains("\${")) {
                // The template was not fully filled, so the default value is used instead
                defaultValue
            } else {
                label
            }
        } ?: defaultValue
    }

    /**
     * Returns null only when both dates are null. When the two dates are equal, broadcastDate is
     * returned.
     */
    fun getPrePromotionStartTime(): Date? {
        val publishedDate = broadcastDate
        val onTimeDate = onTime

        return when {
            publishedDate != null && onTimeDate != null -> {
                // get the later date between onTime and publishedDate
                if (onTimeDate.after(broadcastDate)) {
                    onTime
                } else {
                    broadcastDate
                }
            }
            publishedDate == null -> {
                onTime
            }
            else -> {
                publishedDate
            }
        }

    }
}

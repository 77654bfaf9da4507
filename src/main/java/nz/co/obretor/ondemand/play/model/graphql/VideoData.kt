/*
 * Models one video entry read from JSON by Gson, and derives from its raw fields the values a
 * screen needs: how far it has been watched, which kind of video it is, its badge state and its
 * timing. The kind checks (isExtra, isTrailer, isMovie) test `type` without regard to case. The
 * progress methods chain together: percentWatched calls totalDurationInSeconds and
 * watchedInSeconds, and those read `duration`. The schedule methods scan `schedule.windows` in
 * list order against a current time, which defaults to now and can be passed in.
 */
package nz.co.obretor.ondemand.play.model.graphql

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

import nz.co.obretor.ondemand.common.extensions.toSeconds

import nz.co.obretor.ondemand.common.util.DateUtil

class VideoData : Serializable {

    @SerializedName("id")
    var id: String = ""

    @SerializedName("type")
    var type: String? = ""

    @SerializedName("primaryLabel")
    var primaryLabel: String? = null

    @SerializedName("secondaryLabel")
    var secondaryLabel: String? = null

    @SerializedName("badge")
    var badge: String? = null

    @SerializedName("duration")
    var duration: Duration? = null

    @SerializedName("synopsis")
    var synopsis: String? = null

    @SerializedName("season")
    var season: String? = null

    @SerializedName("episode")
    var episode: String? = null

    @SerializedName("image")
    var image: String? = null

    @SerializedName("rating")
    var rating: RatingData? = null

    @SerializedName("warning")
    var warning: String? = null

    @SerializedName("captions")
    var captions: Boolean? = false

    @SerializedName("schedule")
    var schedule: VideoSchedule? = null

    @SerializedName("playback")
    var playback: PlaybackData? = null

    @SerializedName("analytics")
    var analytics: AnalyticsData? = null

    val isExtra: Boolean
        get() = type.equals("Extra", true) || type.equals("PartialEpisode", true)

    /**
     * Extras and trailers always report 0 seconds watched, whatever `duration` says. For other
     * types the result is null when `duration` or its `watched` value is missing.
     */
    fun watchedInSeconds(): Int? {
        if (isExtra || isTrailer) {
            return 0
        }

        return duration?.watched?.let { it.toSeconds() }
    }

    fun totalDurationInSeconds(): Int? {
        return duration?.total?.let { it.toSeconds() }
    }

    /**
     * A missing total or watched value counts as 0. For example, 30 of 120 seconds gives 30 *
     * 100.0 / 120 = 25.0. A total of 0 returns 0.0, which avoids dividing by zero.
     */
    fun percentWatched(): Double {
        val total = totalDurationInSeconds() ?: 0
        val watched = watchedInSeconds() ?: 0
        return if (total > 0) {
            watched * 100.0 / total
        } else {
            0.0
        }
    }

    val isTrailer: Boolean
        get() = type.equals("Trailer", true) || type.equals("Promo", true)

    val isMovie: Boolean
        get() = type.equals("Movie", true)

    /**
     * Any non-blank live state counts as live playback. This is separate from `isLive`, which only
     * looks at the badge text.
     */
    fun isUsingLivePlayback(): Boolean {
        val state = playback?.live?.state
        return !state.isNullOrBlank()
    }

    val isLatest: Boolean
        get() = badge?.contains("Latest", true) ?: false

    val isLive: Boolean
        get() = badge?.contains("Live", true) ?: false

    /**
     * Returns the start of the first window, in list order, that begins after `currentDateTime`
     * and whose state is not exactly "expired". That state check is case-sensitive. The result is
     * null unless the badge contains "Coming Up".
     */
    fun comingUpStartTime(currentDateTime: Date = Date()): Date? {
        if (badge?.contains("Coming Up", true) != true) return null

        return schedule?.windows?.firstOrNull {
            it.timeFrom?.after(currentDateTime) == true
                && !it.state.equals("expired")
        }?.timeFrom
    }

    /**
     * Takes the end time of the first window in list order that ends after `currentDateTime`. It
     * returns null when there are no windows or none ends later.
     */
    fun hoursLeftToWatch(currentDateTime: Date = Date()): Int? {
        if (schedule?.windows.isNullOrEmpty()) return null

        val timeTo = schedule
            ?.windows
            ?.firstOrNull { it.timeTo?.after(currentDateTime) == true }
            ?.timeTo ?: return null

        return DateUtil.hoursBetween(currentDateTime, timeTo)
    }
}

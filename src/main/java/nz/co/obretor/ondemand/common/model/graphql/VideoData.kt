/*
 * Holds one video entry from a GraphQL response and derives display and timing facts from it. Type
 * checks read type, while the live, latest and coming-up checks read the badge. Time-based methods
 * take the current date as a parameter that defaults to now, so callers can pass a fixed moment.
 * percentWatched uses both duration readers, and watchedInSeconds returns zero early for extras
 * and trailers.
 */
package nz.co.obretor.ondemand.common.model.graphql

import nz.co.obretor.ondemand.play.model.graphql.VideoSchedule

import nz.co.obretor.ondemand.play.model.graphql.AnalyticsData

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

  @SerializedName("badge")
  var badge: String? = null

  @SerializedName("season")
  var season: String? = null

  @SerializedName("episode")
  var episode: String? = null

  @SerializedName("primaryLabel")
  var primaryLabel: String? = null

  @SerializedName("secondaryLabel")
  var secondaryLabel: String? = null

  @SerializedName("synopsis")
  var synopsis: String? = null

  @SerializedName("image")
  var image: String? = null

  @SerializedName("rating")
  var rating: RatingData? = null

  @SerializedName("schedule")
  var schedule: VideoSchedule? = null

  @SerializedName("duration")
  var duration: Duration? = null

  @SerializedName("warning")
  var warning: String? = null

  @SerializedName("captions")
  var captions: Boolean? = false

  @SerializedName("playback")
  var playback: PlaybackData? = null

  @SerializedName("analytics")
  var analytics: AnalyticsData? = null

  fun isUsingLivePlayback(): Boolean {
    return !playback?.live?.state.isNullOrBlank()
  }

  fun isLive(): Boolean {
    return badge?.startsWith("Live", ignoreCase = true) == true
  }

  fun isMovie(): Boolean {
    return type.equals("Movie", ignoreCase = true)
  }

  fun isTrailer(): Boolean {
    return type.equals("Trailer", ignoreCase = true) || type.equals("Promo", ignoreCase = true)
  }

  fun isLatest(): Boolean {
    return badge?.startsWith("Latest", ignoreCase = true) == true
  }

  fun isExtra(): Boolean {
    return type.equals("Extra", ignoreCase = true) || type.equals("PartialEpisode", ignoreCase = true)
  }

  /**
   * Returns the start of the first future, non-expired window when the badge starts with "Coming
   * Up", otherwise null.
   */
  fun comingUpStartTime(currentDateTime: Date = Date()): Date? {
    return if (badge?.startsWith("Coming Up", ignoreCase = true) == true) {
      // Picks the first matching window in list order, which need not be the earliest; a null
      // schedule or windows list gives null.
      schedule?.windows?.firstOrNull { w ->
        w.timeFrom?.after(currentDateTime) == true && w.state != "expired"
      }?.timeFrom
    } else null
  }

  fun totalDurationInSeconds(): Int? {
    return duration?.total?.toSeconds()
  }

  fun watchedInSeconds(): Int? {
    // Extras and trailers count as unwatched whatever progress is stored.
    if (isExtra() || isTrailer()) {
      return 0
    }

    return duration?.watched?.toSeconds()
  }

  fun percentWatched(): Double {
    val total = (totalDurationInSeconds() ?: 0).toDouble()
    val watched = (watchedInSeconds() ?: 0).toDouble()
    // A zero or missing total returns 0.0; 1800 watched of 2400 seconds gives 75.0.
    return if (total > 0) watched * 100 / total else 0.0
  }

  /**
   * Returns null when there are no windows or none ends after the given time. Otherwise it returns
   * the hours from that time to the end of the first such window in list order. The non-null
   * assertion holds because after() only returned true on a non-null timeTo.
   */
  fun hoursLeftToWatch(currentDateTime: Date = Date()): Int? {
    return if (schedule?.windows.isNullOrEmpty()) null
      else schedule?.windows?.firstOrNull { it.timeTo?.after(currentDateTime) == true }
        ?.let { DateUtil.hoursBetween(currentDateTime, it.timeTo!!) }
  }
}

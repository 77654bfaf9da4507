/*
 * Holds one sport video as Gson reads it from a GraphQL response, and derives type checks and
 * watch progress from its fields. The progress methods build on each other: percentWatched reads
 * totalDurationInSeconds and watchedInSeconds, and watchedInSeconds checks isExtra and isTrailer
 * first. toVideoData copies the shared fields into a VideoData, building the primary label from
 * title, phase and description.
 */
package nz.co.obretor.ondemand.common.model.graphql

import nz.co.obretor.ondemand.play.model.graphql.VideoSchedule

import nz.co.obretor.ondemand.play.model.graphql.AnalyticsData

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.extensions.toSeconds
import nz.co.obretor.ondemand.common.util.StringUtil

class SportVideoData : Serializable {
  class SportVideoImageData : Serializable {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("uri")
    var uri: String? = null
  }

  @SerializedName("id")
  var id: String = ""

  @SerializedName("type")
  var type: String? = ""

  @SerializedName("description")
  var description: String? = null

  @SerializedName("subtext")
  var subtext: String? = null

  @SerializedName("rating")
  var rating: RatingData? = null

  @SerializedName("synopsis")
  var synopsis: String? = null

  @SerializedName("title")
  var title: String? = null

  @SerializedName("phase")
  var phase: String? = null

  @SerializedName("schedule")
  var schedule: VideoSchedule? = null

  @SerializedName("duration")
  var duration: Duration? = null

  @SerializedName("captions")
  var captions: Boolean? = false

  @SerializedName("playback")
  var playback: PlaybackData? = null

  @SerializedName("images")
  var images: List<SportVideoImageData>? = null

  @SerializedName("analytics")
  var analytics: AnalyticsData? = null

  /**
   * True only when playback, its live part and that part's state are all present and the state is
   * not blank; a null anywhere in the chain gives false.
   */
  fun isUsingLivePlayback(): Boolean {
    return !playback?.live?.state.isNullOrBlank()
  }

  /**
   * Matches any type that begins with Live, in any case; a null type gives false rather than
   * throwing.
   */
  fun isLive(): Boolean {
    return type?.startsWith("Live", ignoreCase = true) == true
  }

  fun isMovie(): Boolean {
    return type.equals("Movie", ignoreCase = true)
  }

  fun isTrailer(): Boolean {
    return type.equals("Trailer", ignoreCase = true) || type.equals("Promo", ignoreCase = true)
  }

  fun isLatest(): Boolean {
    return type?.startsWith("Latest", ignoreCase = true) == true
  }

  fun isExtra(): Boolean {
    return type.equals("Extra", ignoreCase = true) || type.equals("PartialEpisode", ignoreCase = true)
  }

  private fun formatTitle(): String? {
    // When title and phase are both blank there is no first part; otherwise the trimmed pieces are
    // joined with a colon, and that result is then joined with the trimmed description using a
    // dash.
    val titleTrimmed = if (title.isNullOrBlank() && phase.isNullOrBlank())
      null
    else
      StringUtil.joinSmart(": ", true, false, title?.trim(), phase?.trim())?.trim()
    return StringUtil.joinSmart(" - ", true, false, titleTrimmed, description?.trim())
  }

  private fun formatSubtitle(): String? {
    return null
  }

  fun totalDurationInSeconds(): Int? {
    return duration?.total?.toSeconds()
  }

  fun watchedInSeconds(): Int? {
    // Extras and trailers report zero watched, so their progress is always 0 percent whatever the
    // duration holds.
    if (isExtra() || isTrailer()) {
      return 0
    }

    return duration?.watched?.toSeconds()
  }

  fun percentWatched(): Double {
    val total = (totalDurationInSeconds() ?: 0).toDouble()
    val watched = (watchedInSeconds() ?: 0).toDouble()
    // A missing or zero total gives 0.0 instead of dividing by zero; for example, 900 watched of
    // 3600 total seconds gives 25.0.
    return if (total > 0) watched * 100 / total else 0.0
  }

  fun toVideoData(): VideoData {
    val videoData = VideoData()
    videoData.id = id
    videoData.type = type
    videoData.badge = null
    videoData.warning = null
    videoData.primaryLabel = formatTitle()
    videoData.secondaryLabel = formatSubtitle()
    videoData.season = null
    videoData.episode = null
    videoData.captions = false
    videoData.synopsis = description
    videoData.image = images?.firstOrNull()?.uri
    videoData.rating = rating
    videoData.schedule = schedule
    // Uses the playback duration when the item has no duration of its own.
    videoData.duration = duration ?: playback?.duration
    videoData.playback = playback
    videoData.analytics = analytics
    return videoData
  }
}

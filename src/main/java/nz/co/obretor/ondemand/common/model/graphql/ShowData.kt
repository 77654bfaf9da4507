/*
 * Gson model for a show returned by the GraphQL API: metadata, artwork, availability counts,
 * rating, sponsors, trailers and video collections. Four derived flags classify the show by its
 * type string, matched case-insensitively.
 */
package nz.co.obretor.ondemand.common.model.graphql

import nz.co.obretor.ondemand.play.model.graphql.AnalyticsData

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ShowData : Serializable {
    @SerializedName("analytics")
    var analytics: AnalyticsData? = null

    @SerializedName("availability")
    var availability: String? = null

    @SerializedName("captions")
    var captions: Boolean = false

    /**
     * The brandedChannel key is read into channel.
     */
    @SerializedName("brandedChannel")
    var channel: ImageInfo? = null

    @SerializedName("coverImage")
    var coverImage: String? = null

    @SerializedName("distributor")
    var distributor: ImageInfo? = null

    /**
     * Counts of episodes, seasons and extras are nullable, so a missing key stays distinct from
     * zero.
     */
    @SerializedName("episodes")
    var episodesAvailable: Int? = null

    /**
     * The videoCollection key fills extras with a single collection, while the extras key below
     * holds a count; JSON names and property names do not line up here.
     */
    @SerializedName("videoCollection")
    var extras: VideoCollectionData? = null

    @SerializedName("extras")
    var extrasAvailable: Int? = null

    @SerializedName("favourited")
    var favourited: Boolean = false

    @SerializedName("genres")
    var genres: List<String>? = null

    /**
     * Every property has an initializer, so these defaults hold when a key is absent: id and type
     * start empty and unwatched starts true.
     */
    @SerializedName("id")
    var id: String = ""

    @SerializedName("message")
    var message: String? = null

    @SerializedName("moods")
    var moods: List<String>? = null

    @SerializedName("rating")
    var rating: RatingData? = null

    @SerializedName("releaseYear")
    var releaseYear: Int? = null

    @SerializedName("seasons")
    var seasonsAvailable: Int? = null

    @SerializedName("smartWatch")
    var smartWatch: SmartWatchData? = null

    @SerializedName("sponsors")
    var sponsors: List<LogoInfo>? = null

    @SerializedName("synopsis")
    var synopsis: String? = null

    @SerializedName("tileImage")
    var tileImage: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("trailers")
    var trailers: List<VideoData>? = null

    @SerializedName("unwatched")
    var unwatched: Boolean = true

    /**
     * An empty or unrecognised type makes all four flags below false.
     */
    @SerializedName("type")
    var type: String = ""

    @SerializedName("videoCollections")
    var videoCollections: List<VideoCollectionData>? = null

    /**
     * At most one of these flags can be true, since each compares type with a different literal.
     */
    val isEpisodic: Boolean
        get() {
            return type.equals("Episodic", true)
        }

    val isEvent: Boolean
        get() {
            return type.equals("Event", true)
        }

    val isMovie: Boolean
        get() {
            return type.equals("Movie", true)
        }

    val isNonEpisodic: Boolean
        get() {
            return type.equals("NonEpisodic", true)
        }
}

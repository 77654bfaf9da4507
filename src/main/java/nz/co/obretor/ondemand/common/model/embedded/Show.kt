/*
 * Models a show or movie as parsed by Gson: counts, badge, sponsors, categories, moods and
 * preferences, and derives display values from them. Most helpers walk a parsed list in order and
 * return the first match or null. getChannelName also stores what it finds in channel, and
 * getWatchActionVideo looks the video up through the shared MediaDataService. isMovie combines
 * showType, badge name, category links and episode count to decide whether the item is a single
 * title.
 */
package nz.co.obretor.ondemand.common.model.embedded

import nz.co.obretor.ondemand.play.model.embedded.Preferences

import nz.co.obretor.ondemand.play.model.embedded.Image

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.Mood
import nz.co.obretor.ondemand.play.model.SocialLink
import nz.co.obretor.ondemand.common.model.WatchAction
import nz.co.obretor.ondemand.common.model.graphql.RatingData
import nz.co.obretor.ondemand.common.service.MediaDataService

class Show : BaseMediaItem() {

    @SerializedName("showId")
    var showId: String = ""

    @SerializedName("preferencesHref")
    var preferencesHref: String? = null

    @SerializedName("availability")
    var availability: String? = null

    @SerializedName("watchAction")
    var watchAction: WatchAction? = null

    @SerializedName("rating")
    var rating: RatingData? = null

    @SerializedName("newEpisodesAvailable")
    var newEpisodesAvailable: Int = 0

    @SerializedName("episodesAvailable")
    var episodesAvailable: Int? = null

    @SerializedName("seasonsAvailable")
    var seasonsAvailable: Int? = null

    @SerializedName("trailersAction")
    var trailersAction: WatchAction? = null

    @SerializedName("releaseYear")
    var releaseYear: Int? = null

    @SerializedName("episodesExpiringSoon")
    var episodesExpiringSoon: Int = 0

    @SerializedName("badge")
    var badge: Badge? = null

    @SerializedName("showType")
    var showType: String? = null

    @SerializedName("socialList")
    var socialList: List<SocialLink>? = null

    @SerializedName("distributorImage")
    var distributorImage: Image? = null

    @SerializedName("primarySponsors")
    var primarySponsors: List<Sponsor>? = null

    /**
     * Starts as a fresh Preferences, so isFavourite calls it without a null check.
     */
    @SerializedName("preferences")
    var preferences: Preferences = Preferences()

    var channel: String? = null

    @SerializedName("categories")
    var categories: List<ContentLink>? = null

    @SerializedName("descriptiveCategories")
    var descriptiveCategories: List<String>? = null

    @SerializedName("moods")
    var moods: List<Mood>? = null

    /**
     * Realizes each category link in order and returns the logo of the first CategoryItem whose
     * logo src is non-empty; links that do not realize, or realize to another type, are skipped.
     */
    fun getBrandedCategoryLogo(): Image? {
        categories?.forEach { contentLink ->
            contentLink.realize()?.let { item ->
                if (item is CategoryItem) {
                    item.logo?.src?.let { categoryLogo ->
                        if (categoryLogo.isNotEmpty())
                            return item.logo
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns channel at once when it is already set. Otherwise it scans category labels for a
     * fixed substring, ignoring case, and stores each match in channel, so the last matching label
     * wins. With no match, channel stays null and the scan runs again on the next call.
     */
    fun getChannelName(): String? {
        channel?.let { return channel }
        categories?.forEach { categoryItem ->
            categoryItem.label?.let { label ->
                if (label.contains("tvnz", true)) {
                    channel = label
                }
            }
        }
        return channel
    }

    fun getDistributorImageUrl(): String? {
        return distributorImage?.src
    }

    /**
     * True for any non-empty sponsor list, even when no sponsor has an image, so
     * getSponsorImageSrc can still return null.
     */
    val hasSponsorImage: Boolean
        get() = primarySponsors?.isNotEmpty() == true

    fun getSponsorImageSrc(): String? {
        return getSponsor()?.image?.src
    }

    /**
     * Picks the first sponsor that has an image and whose displayPosition is null or equals
     * "LEFT_NAV", ignoring case.
     */
    fun getSponsor(): Sponsor? {
        primarySponsors?.let { sponsors ->
            sponsors.forEach { sponsor ->
                if (sponsor.image != null &&
                    (sponsor.displayPosition == null || "LEFT_NAV".equals(sponsor.displayPosition, true))
                ) {
                    return sponsor
                }
            }
        }
        return null
    }

    /**
     * Null when there is no watch action or href, or when the item found is not a ShowVideo.
     */
    fun getWatchActionVideo(): ShowVideo? {
        val videoHref = watchAction?.videoHref ?: return null
        val video = MediaDataService.shared.getMediaItem(videoHref)
        return if (video is ShowVideo)
            video
        else
            null
    }

    fun getRatingText(): String? {
        return rating?.ratingString()
    }

    /**
     * Joins at most the first three mood labels with ", ", each trimmed, and a null label becomes
     * an empty entry; a null or empty list gives "".
     */
    fun getMoodsString(): String {
        return moods?.let { curMoods ->
            if (curMoods.isEmpty())
                return ""
            else {
                return curMoods.take(3).joinToString(", ") { mood -> (mood.label ?: "").trim() }
            }
        } ?: ""
    }

    fun isFavourite(): Boolean {
        return preferences.isFavourite()
    }

    /**
     * Returns true if the show is not a typical show (with multiple seasons, episodes, etc.)
     */
    fun isMovie(): Boolean {
        // The checks run in order: showType "Movie", badge name "MOVIE", any category link
        // starting with "/movies", and last an "Event" with at most one episode, where a missing
        // count is treated as 0.
        if (showType == "Movie")
            return true
        else if (badge?.name == "MOVIE")
            return true
        categories?.forEach { category ->
            category.link?.let { link ->
                if (link.startsWith("/movies")) {
                    return true
                }
            }
        }
        return showType == "Event" && (episodesAvailable ?: 0) <= 1
    }
}

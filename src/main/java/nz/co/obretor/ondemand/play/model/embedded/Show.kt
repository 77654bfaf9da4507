/*
 * Gson-mapped model of a show, with getters that derive display values from its raw fields. Linked
 * items (the watch-action video, categories) are resolved on each call through the shared
 * MediaDataService or ContentLink.realize(), so results depend on what that service holds at call
 * time. The channelName getter also writes to channel, caching its first result. isMovie and
 * isComingSoon both read the badge, and seasonAndEpisodeDescription uses both to decide which
 * summary text to build.
 */
package nz.co.obretor.ondemand.play.model.embedded

import com.google.gson.annotations.SerializedName
import config.BuildConfig
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.play.model.ContentLink
import nz.co.obretor.ondemand.common.model.Mood
import nz.co.obretor.ondemand.play.model.SocialLink
import nz.co.obretor.ondemand.play.model.WatchAction
import nz.co.obretor.ondemand.play.model.mediaitems.CategoryItem
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

class Show : BaseMediaItem() {
    @SerializedName("showId")
    var showId: String = ""

    @SerializedName("seasonsAvailable")
    var seasonsAvailable: Int? = null

    @SerializedName("episodesAvailable")
    var episodesAvailable: Int? = null

    @SerializedName("showType")
    var showType: String? = null

    @SerializedName("categories")
    var categories: List<ContentLink>? = null

    @SerializedName("distributorImage")
    var distributorImage: Image? = null

    @SerializedName("watchAction")
    var watchAction: WatchAction? = null

    @SerializedName("trailersAction")
    var trailersAction: WatchAction? = null

    @SerializedName("socialList")
    var socialList: List<SocialLink>? = null

    @SerializedName("descriptiveCategories")
    var descriptiveCategories: List<String>? = null

    @SerializedName("badge")
    var badge: Badge? = null

    @SerializedName("moods")
    var moods: List<Mood>? = null

    @SerializedName("availability")
    var availability: String? = null

    @SerializedName("newEpisodesAvailable")
    var newEpisodesAvailable: Int = 0

    @SerializedName("episodesExpiringSoon")
    var episodesExpiringSoon: Int = 0

    @SerializedName("preferencesHref")
    var preferencesHref: String? = null

    @SerializedName("preferences")
    var preferences: Preferences = Preferences()

    @SerializedName("primarySponsors")
    var primarySponsors: List<Sponsor>? = null

    var channel: String? = null

    /**
     * Exact, case-sensitive match on the badge name; a missing badge always gives false.
     */
    private fun checkBadge(badgeValue: String): Boolean {
        var exists = false
        if (this.badge != null) {
            if (this.badge!!.name == badgeValue) {
                exists = true
            }
        }
        return exists
    }

    // Falls back to the label of a category starting with "tvnz" when no channel is set
    val channelName: String?
        get() {
            // Only scans when channel is unset. The first non-null result is stored in channel, so
            // later calls skip the scan even if categories change. The loop does not break, so the
            // last matching label wins.
            if (this.channel == null && this.categories != null) {
                for (cat in this.categories!!) {
                    cat.label?.let {
                        if (it.startsWith("tvnz", ignoreCase = true)) {
                            this.channel = it
                        }
                    }
                }
            }
            return channel
        }

    /**
     * Null when there is no distributor image or its src is null.
     */
    fun getDistributorImageUrl(): String? {
        var src: String? = null
        if (this.distributorImage != null) {
            src = this.distributorImage!!.src
        }
        return src
    }

    /**
     * Goes through getSponsor, so only the first sponsor that qualifies there can supply the
     * image.
     */
    fun getSponsorImageSrc(): String? {
        val sponsor = getSponsor()
        return if (sponsor != null && sponsor.image != null) sponsor.image!!.src else null
    }

    /**
     * True for any non-empty sponsor list, even when no sponsor passes the checks in getSponsor.
     * It can therefore be true while getSponsorImageSrc returns null.
     */
    fun getHasSponsorImage(): Boolean {
        return if (this.primarySponsors != null && !this.primarySponsors!!.isEmpty()) true else false
    }

    fun getSponsor(): Sponsor? {
        if (this.primarySponsors != null) {
            for (sponsor in this.primarySponsors!!) {
                val displayPosition = sponsor.displayPosition
                // A sponsor qualifies if it has an image and either no display position or
                // "LEFT_NAV" in any letter case. List order decides which qualifying sponsor is
                // returned.
                if (sponsor.image != null && (displayPosition == null || "LEFT_NAV".equals(displayPosition, ignoreCase = true))) {
                    return sponsor
                }
            }
        }
        return null
    }

    /**
     * Null when there is no watch action or href, or when the resolved item is not a ShowVideo.
     */
    fun getWatchActionVideo(): ShowVideo? {
        var video: ShowVideo? = null
        if (this.watchAction != null) {
            val videoHref = this.watchAction!!.videoHref
            if (videoHref != null) {
                val item = MediaDataService.shared.getMediaItem(videoHref)
                if (item is ShowVideo) {
                    video = item
                }
            }
        }
        return video
    }

    fun getBrandedCategoryLogo(): Image? {
        if (this.categories != null) {
            for (cat in this.categories!!) {
                // Categories are realized in list order. The first CategoryItem whose logo has a
                // non-empty src wins; other item types are skipped.
                val item = cat.realize()
                if (item is CategoryItem) {
                    val logo = if (item.logo != null) item.logo!!.src else null
                    if (!(logo == null || logo.length == 0)) {
                        return item.logo
                    }
                }
            }
        }
        return null
    }

    val isComingSoon: Boolean
        get() = checkBadge("COMING_SOON")

    fun isFavourite(): Boolean {
        // preferences defaults to a new instance rather than null, so no null check is needed
        // here.
        return preferences.isFavourite
    }

    val isMovie: Boolean
        get() {
            // The MOVIE badge wins outright. Otherwise any category link under "/movies" or
            // "/factual" counts, and null categories give false.
            if (checkBadge("MOVIE")) {
                return true
            }
            return categories?.any {
                it.link?.startsWith("/movies") == true ||
                        it.link?.startsWith("/factual") == true
            } == true
        }

    fun seasonAndEpisodeDescription(exactSeason: Int? = null): String {
        var description: String
        // Missing counts are treated as 0, which routes to the empty-string branches below.
        val seasonCount = (this.seasonsAvailable ?: 0)!!.toInt()
        val episodeCount = (this.episodesAvailable ?: 0)!!.toInt()

        // Don't display season/episode counts if this is a movie with no extra assets
        if (isMovie && seasonCount < 2 && episodeCount < 2) {
            return ""
        }

        // A null exactSeason always matches. For example, with 3 seasons and exactSeason 2 there
        // is no season text, so the code falls through to the episode count.
        if (seasonCount == (exactSeason ?: seasonCount)) {
            description = when {
                seasonCount == 1 -> "1 Season"
                seasonCount > 1 -> "$seasonCount Seasons"
                else -> ""
            }
        } else {
            description = ""
        }

        // Season text takes priority. A coming-soon show with no season text returns blank rather
        // than an episode count.
        if (description.length > 0) {
            return description
        } else if (isComingSoon) {
            return ""
        }

        description = when {
            episodeCount == 1 -> "1 Episode"
            episodeCount > 1 -> "$episodeCount Episodes"
            else -> return ""
        }
        // For example, 5 episodes gives "5 Episodes", plus " Available" unless the build flag asks
        // for the short label.
        if (!BuildConfig.useShortEpisodeLabel) {
            description += " Available"
        }

        return description
    }
}

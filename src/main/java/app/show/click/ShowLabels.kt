/*
 * Builds the display strings and the tile view model for shows and videos. The subtitle builders
 * combine a release year, up to two category titles, and either a duration or a season count,
 * separated by a bullet. The descriptor line combines categories with moods under a budget of
 * about 60 characters. Category titles and watch videos are resolved by href through
 * MediaDataService.shared, so the output depends on what that cache holds. toCardModel uses
 * formatClassification, truncateWithEllipsis and getTimeLeftToWatch, and reads server time from
 * OnDemandApp.shared to decide the coming-up and expiry labels.
 */
package app.show.click

import com.welveza.core4.extensions.isNotNullOrEmpty
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import app.toggles.FeatureToggles
import java.util.Locale
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.extensions.toDurationTextWithHours
import nz.co.obretor.ondemand.common.extensions.toDurationTextWithMovieYear
import nz.co.obretor.ondemand.common.extensions.toHumanDurationString
import nz.co.obretor.ondemand.common.extensions.toSeconds
import nz.co.obretor.ondemand.common.model.embedded.CategoryItem
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.model.graphql.RatingData
import nz.co.obretor.ondemand.common.model.graphql.VideoData
import nz.co.obretor.ondemand.common.service.MediaDataService
import nz.co.obretor.ondemand.common.util.StringUtil
import nz.co.obretor.ondemand.show.ShowEpisodeContentType
import nz.co.obretor.ondemand.tv.R

/**
 * Returns null when there is no classification. Otherwise it removes every underscore and appends
 * the advisory warnings with no separator, e.g. "X_1" with warnings ["a", "b"] becomes "X1ab".
 */
internal fun RatingData.formatClassification(): String? {
    val classificationText = classification ?: return null
    var text = classificationText.replace("_", "")
    val advisoryText = advisoryWarnings?.joinToString("") ?: ""
    text += advisoryText
    return text
}

/**
 * The ellipsis is one extra character, so the result can be max + 1 long, e.g. max 5 and "ABCDEFG"
 * give "ABCDE…".
 */
internal fun truncateWithEllipsis(max: Int, text: String): String {
    return if (text.length > max) "${text.substring(0, max)}\u2026" else text
}

/**
 * The receiver may be null. An explicit video takes priority over the show's watch-action video
 * looked up by href. A movie counts as an event, so movies without a release-year line fall into
 * the event branch. The function returns null only when there is no show and nothing marks the
 * content as a movie.
 */
fun Show?.buildSubtitle(includeCategories: Boolean = true, video: ShowVideo? = null): String? {
    val showType = this?.showType
    val watchAction = this?.watchAction
    val watchVideo = video ?: watchAction?.videoHref?.let { MediaDataService.shared.getMediaItem(it) as? ShowVideo }
    val showIsMovie = showType.equals("Movie", ignoreCase = true) ||
            video?.videoType?.equals("movie", ignoreCase = true) ?: false
    val showIsEvent = showType.equals("Event", ignoreCase = true) || showIsMovie

    if (this == null && !showIsMovie) {
        // In some cases we may not have a full show object model to work with
        return null
    }

    // Category hrefs that do not resolve to a CategoryItem are dropped, along with blank titles.
    // At most two titles are kept, e.g. "Drama, Comedy". A missing category list, or
    // includeCategories set to false, gives "".
    val categories = if (includeCategories) {
        this?.descriptiveCategories?.mapNotNull { (MediaDataService.shared.getMediaItem(it) as? CategoryItem)?.title?.trim() }
            ?.filterNot { it.isEmpty() }
            ?.take(2)
            ?.joinToString(", ")
    } else {
        ""
    } ?: ""

    val duration = watchVideo?.durationInSeconds
    val hasShowReleaseYear = (this?.releaseYear ?: 0) > 0

    // This branch needs all three conditions: movie content, the feature toggle enabled, and a
    // release year above zero. A movie that fails either of the last two drops through to the
    // event branch, which shows no year.
    if (showIsMovie && FeatureToggles.PlayDisplayReleaseYear.isEnabled() && hasShowReleaseYear) {
        val releaseYear = this?.releaseYear?.toString()
        val movieDuration = duration?.toDurationTextWithMovieYear()
        return StringUtil.joinSmart("  \u2022  ", true, false, releaseYear, categories, movieDuration)
    }

    // The event and movie branch passes null in the first slot, then the categories and the
    // duration with hours, or "" when the video has no duration.
    return if (showIsEvent) {
        StringUtil.joinSmart("  \u2022  ", true, false, null, categories, duration?.toDurationTextWithHours() ?: "")
    } else {
        // in some response there's no seasons available and season value = 0
        val seasonsAvailable = this?.seasonsAvailable ?: 0
        // The season count is also left out whenever an explicit video is passed. Otherwise 1
        // gives "1 SEASON" and 3 gives "3 SEASONS".
        var seasonString = if (seasonsAvailable == 0 || video != null) {
            //don't show season info if no season data is available
            ""
        } else if (seasonsAvailable == 1) {
            "1 SEASON"
        } else {
            "$seasonsAvailable SEASONS"
        }
        StringUtil.joinSmart("  \u2022  ", true, false, null, categories, seasonString)
    }
}

/**
 * Categories come first and use part of the 60-character budget. Moods are added only from what is
 * left.
 */
fun buildDescriptorLine(show: Show): String {
    val countDescriptiveCategories = show.descriptiveCategories
        ?.mapNotNull { (MediaDataService.shared.getMediaItem(it) as? CategoryItem)?.title?.trim() }
        ?.filterNot { it.isEmpty() }
        ?.take(2)
        ?.joinToString(", ") ?: ""
    val maxLength = 60
    var currentLength = countDescriptiveCategories.length
    val descriptorStrings = show.moods?.mapNotNull { it.label }
    var tempMoods = ""
    if (show.moods.isNotNullOrEmpty()) {
        val descriptors = descriptorStrings ?: emptyList()
        val filteredDescriptorsList = mutableListOf<String>()
        // Take moods in order while they still fit, counting ", " between entries
        for (descriptor in descriptors) {
            // The loop stops at the first mood that does not fit, even if a later, shorter one
            // would. For example, with categories "Drama, Comedy" (13 characters), "Dark" passes
            // because 47 ≥ 4, and the running length becomes 19. The separator between the
            // categories and the first mood is not counted.
            if (maxLength - currentLength < descriptor.length) break
            currentLength += descriptor.length + 2
            filteredDescriptorsList.add(descriptor)
        }
        tempMoods = filteredDescriptorsList.joinToString(", ")
    }
    return StringUtil.joinSmart(", ", true, false, countDescriptiveCategories, tempMoods)
}

/**
 * This differs from buildSubtitle in four ways. It also treats isMovie() as a movie, it uses no
 * feature toggle, it prefixes the year for any event or movie with a year above zero, and it
 * upper-cases durations with Locale.ROOT. It also keeps the season count even when an explicit
 * video is passed.
 */
fun Show?.buildUpperSubtitle(includeCategories: Boolean, video: ShowVideo? = null): String? {
    val showType = this?.showType
    val watchAction = this?.watchAction
    val watchVideo = video ?: watchAction?.videoHref?.let { MediaDataService.shared.getMediaItem(it) as? ShowVideo }
    val showIsMovie = showType?.equals("Movie", ignoreCase = true) == true || this?.isMovie() == true ||
            video?.videoType?.equals("movie", ignoreCase = true) == true
    val showIsEvent = showType?.equals("Event", ignoreCase = true) == true || showIsMovie

    if (this == null && !showIsMovie) {
        // In some cases we may not have a full show object model to work with
        return null
    }

    val categories = if (includeCategories) {
        this?.descriptiveCategories?.mapNotNull { (MediaDataService.shared.getMediaItem(it) as? CategoryItem)?.title?.trim() }
            ?.filterNot { it.isEmpty() }
            ?.take(2)
            ?.joinToString(", ")
    } else {
        ""
    } ?: ""

    val duration = watchVideo?.durationInSeconds

    return if (showIsEvent) {
        val year = this?.releaseYear ?: 0
        val hasShowReleaseYear = year > 0
        if (hasShowReleaseYear) {
            val releaseYear = this?.releaseYear?.toString()
            val movieDuration = duration?.toDurationTextWithMovieYear()?.uppercase(Locale.ROOT)
            StringUtil.joinSmart("  \u2022  ", true, false, releaseYear, categories, movieDuration)
        } else {
            StringUtil.joinSmart("  \u2022  ", true, false, null, categories, duration?.toDurationTextWithHours()?.uppercase(Locale.ROOT)
                    ?: "")
        }
    } else {
        // in some response there's no seasons available and season value = 0
        val seasonsAvailable = this?.seasonsAvailable ?: 0
        // A count of zero, including a missing value, gives an empty season part. 2 gives "2
        // SEASONS".
        var seasonString = if (seasonsAvailable != 0) {
            if (seasonsAvailable == 1) {
                "1 SEASON"
            } else {
                "$seasonsAvailable SEASONS"
            }
        } else {
            ""
        }
        StringUtil.joinSmart("  \u2022  ", true, false, null, categories, seasonString)
    }
}

/**
 * Returns the localized text together with the raw hours, which toCardModel uses to decide the
 * highlight. Above 24 hours the count is shown in whole days by integer division, e.g. 50 hours
 * gives 2 days and 744 gives 31. At 24 hours or fewer the hours are shown directly. A null value
 * or more than 744 hours gives null.
 */
internal fun VideoData.getTimeLeftToWatch(): Pair<String, Int>? {
    val hoursLeftToWatch = hoursLeftToWatch(OnDemandApp.shared.getServerTime())
    // Only shown when at most 744 hours (31 days) remain
    return if(hoursLeftToWatch != null && hoursLeftToWatch <= 744) {
        if (hoursLeftToWatch > 24) {
            OnDemandApp.shared.resources.getQuantityString(R.plurals.days_left_to_view, hoursLeftToWatch / 24, hoursLeftToWatch / 24) to hoursLeftToWatch
        } else {
            OnDemandApp.shared.resources.getQuantityString(R.plurals.hours_left_to_watch, hoursLeftToWatch, hoursLeftToWatch) to hoursLeftToWatch
        }
    } else {
        null
    }
}

/**
 * Returns null when the video has no id. Extras and trailers take priority over movies, and
 * anything else is treated as an episode.
 */
fun VideoData.toCardModel(): ShowEpisodeTileViewModel? {
    val id = id ?: return null
    val contentType = if (isExtra() || isTrailer()) {
        ShowEpisodeContentType.TRAILERS_EXTRAS
    } else if (isMovie()) {
        ShowEpisodeContentType.MOVIE
    } else {
        ShowEpisodeContentType.EPISODE
    }
    // A non-null start time marks the video as coming up. A coming-up video gets no duration text,
    // is never live, and gets no expiry text or badge.
    val available = comingUpStartTime(OnDemandApp.shared.getServerTime())
    val isComingUp = available != null
    val durationText = if (!isComingUp) {
        totalDurationInSeconds()?.toHumanDurationString()
    } else null
    val isLive = !isComingUp && isLive()
    val secondaryLabel = secondaryLabel
    val upperCaseSecondaryLabel = secondaryLabel?.uppercase(Locale.ENGLISH) ?: ""
    val ratingString = rating?.formatClassification()

    // availableLabelBuilder keeps the full upper-cased secondary label. labelMaxBuilder truncates
    // it so that the label plus the rating fit in 42 characters, or 38 with captions. For example,
    // with rating "X1ab" and no captions, 38 characters are left for the label.
    val availableLabelBuilder = SpannableStringBuilder(upperCaseSecondaryLabel)
    val showCaptions = captions == true
    val maxStringLength = if (showCaptions) 38 else 42
    var labelMaxBuilder = SpannableStringBuilder(truncateWithEllipsis(maxStringLength - (ratingString ?: "").length, upperCaseSecondaryLabel))

    var badge: String? = null
    var badgeBackground: Int? = null

    var completePercentage: Int? = null
    var resumePoint = false
    var isComplete = false

    if (!isLive) {
        // A missing duration becomes 0 seconds, which yields no percentage and so never marks the
        // video complete.
        val totalSeconds = duration?.total?.toSeconds() ?: 0
        val watchedSeconds = watchedInSeconds() ?: 0

        // For example, 540 of 600 seconds gives 90.0, which toInt turns into 90, and that counts
        // as complete. Fractions are truncated, so 89.9 becomes 89.
        val watchedPercentage = if (!isLive && totalSeconds > 0) (watchedSeconds * 100.0) / totalSeconds else null
        completePercentage = watchedPercentage?.toInt()

        resumePoint = watchedSeconds > 0
        isComplete = completePercentage != null && completePercentage!! >= 90

        if (!isComingUp) {
            val leftToWatchPair = getTimeLeftToWatch()

            if (leftToWatchPair != null) { // show expiry labels
                val timeLeftToWatch = leftToWatchPair.first
                if (timeLeftToWatch.isNotEmpty()) {
                    // With expiry text, the truncated label loses one more character plus the
                    // length of the expiry text. For example, 42 - 1 - 4 - 11 leaves 26
                    // characters.
                    labelMaxBuilder = SpannableStringBuilder(truncateWithEllipsis((maxStringLength - 1) - (ratingString ?: "").length - timeLeftToWatch.length, upperCaseSecondaryLabel))
                    if (!labelMaxBuilder.isBlank()) {
                        labelMaxBuilder.append(" \u2022 ")
                        availableLabelBuilder.append(" \u2022 ")
                    }
                    // Highlight the remaining time when fewer than 96 hours are left
                    if (leftToWatchPair.second < 96) {
                        // Each builder gets its own span object. The start index is read before
                        // appending, so the colour covers only the expiry text. Because the span
                        // is SPAN_INCLUSIVE_EXCLUSIVE, separators appended afterwards stay
                        // uncoloured.
                        val orangeColor = ContextCompat.getColor(OnDemandApp.shared, R.color.OrangeyYellow)
                        val timeLeftSpan = ForegroundColorSpan(orangeColor)
                        var startIndex = availableLabelBuilder.length
                        availableLabelBuilder.append(timeLeftToWatch.uppercase(Locale.ENGLISH))
                        availableLabelBuilder.setSpan(timeLeftSpan, startIndex, availableLabelBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                        val orangeColor2 = ContextCompat.getColor(OnDemandApp.shared, R.color.OrangeyYellow)
                        val timeLeftSpan2 = ForegroundColorSpan(orangeColor2)
                        startIndex = labelMaxBuilder.length
                        labelMaxBuilder.append(timeLeftToWatch.uppercase(Locale.ENGLISH))
                        labelMaxBuilder.setSpan(timeLeftSpan2, startIndex, labelMaxBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    } else {
                        labelMaxBuilder.append(timeLeftToWatch.uppercase(Locale.ENGLISH))
                        availableLabelBuilder.append(timeLeftToWatch.uppercase(Locale.ENGLISH))
                    }
                }
            }
        }
    }

    // With captions, end each label with a separator, or a single space when the label is blank
    if (showCaptions) {
        if (availableLabelBuilder.isBlank()) availableLabelBuilder.append(" ") else availableLabelBuilder.append(" \u2022  ")
        if (labelMaxBuilder.isBlank()) labelMaxBuilder.append(" ") else labelMaxBuilder.append(" \u2022  ")
    }

    // A live video always gets the live badge. Otherwise the video's badge text starting with
    // "Expiring" (ignoring case) wins over isLatest(), which wins over "New". If none match, badge
    // and background stay null. The local badge variable shadows the property, so the property is
    // read through this.badge.
    if (!isComingUp) {
        if (isLive) {
            badge = OnDemandApp.shared.resources.getString(R.string.badge_live)
            badgeBackground = R.drawable.badge_background_red
        } else {
            when {
                this.badge?.startsWith("Expiring", true) == true -> {
                    badge = OnDemandApp.shared.resources.getString(R.string.badge_expiring)
                    badgeBackground = R.drawable.badge_background_red
                }
                isLatest() -> {
                    badge = OnDemandApp.shared.resources.getString(R.string.badge_latest)
                    badgeBackground = R.drawable.badge_background_grey_transparent
                }
                this.badge?.startsWith("New", true) == true -> {
                    badge = OnDemandApp.shared.resources.getString(R.string.badge_new)
                    badgeBackground = R.drawable.badge_background_blue
                }
            }
        }
    }

    // The arguments are positional, so their order must match the ShowEpisodeTileViewModel
    // constructor. A missing primary label or synopsis is passed as "".
    return ShowEpisodeTileViewModel(
            contentType,
            id,
            isLive,
            primaryLabel ?: "",
            ratingString,
            showCaptions,
            labelMaxBuilder,
            availableLabelBuilder,
            synopsis ?: "",
            warning,
            image,
            isComingUp,
            available,
            durationText,
            badge,
            badgeBackground,
            isComplete,
            completePercentage,
            resumePoint,
            episode
    )
}

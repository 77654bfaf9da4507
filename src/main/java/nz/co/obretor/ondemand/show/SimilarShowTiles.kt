/*
 * Turns related ShowData entries into show tiles, one per entry, in input order. Each tile gets a
 * one-line description that joins an optional release year, a mood and genre list and a duration
 * or availability label with bullet separators. The tile also carries the title, rating, captions,
 * synopsis and tile image.
 */
package nz.co.obretor.ondemand.show

import android.text.SpannableString
import com.welveza.core4.extensions.isNotNullOrBlank
import nz.co.obretor.ondemand.common.extensions.toDurationTextWithHours
import nz.co.obretor.ondemand.common.extensions.toDurationTextWithMovieYear
import nz.co.obretor.ondemand.common.extensions.toSeconds
import nz.co.obretor.ondemand.common.model.graphql.ShowData
import app.show.click.ShowEpisodeTileViewModel
import app.toggles.FeatureToggles
import java.util.Locale

internal object SimilarShowTiles : (List<ShowData>) -> List<ShowEpisodeTileViewModel> {
    override fun invoke(shows: List<ShowData>): List<ShowEpisodeTileViewModel> {
        if (shows.isEmpty()) {
            return emptyList()
        }
        val similarShows = mutableListOf<ShowEpisodeTileViewModel>()
        shows.forEach {
            val id = it.id
            val movie = it.isMovie

            // Release year label first, duration or availability label second
            val seasonsLabel = if (movie) {
                // The release year is shown only when the PlayDisplayReleaseYear toggle is on and
                // the year is positive. That branch formats any duration present, while the other
                // branch drops durations of zero seconds.
                if (FeatureToggles.PlayDisplayReleaseYear.isEnabled() && (it.releaseYear ?: 0) > 0) {
                    val yearLabel = it.releaseYear?.toString()
                    val durationLabel = it.smartWatch?.video?.duration?.total?.let { time ->
                        time.toSeconds().toDurationTextWithMovieYear()
                    }
                    yearLabel to durationLabel
                } else {
                    val durationLabel = it.smartWatch?.video?.duration?.total?.let { time ->
                        val seconds = time.toSeconds()
                        if (seconds > 0) seconds.toDurationTextWithHours() else null
                    }
                    null to durationLabel
                }
            } else {
                // Availability needs at least two seasons or two episodes, and seasons take
                // priority whenever positive. One season with 8 episodes gives 1 SEASON, 0 seasons
                // with 3 episodes gives 3 EPISODES, and 1 season with 1 episode gives no label.
                val seasonsAvailable = it.seasonsAvailable ?: 0
                val episodesAvailable = it.episodesAvailable ?: 0
                val hasSeason = seasonsAvailable >= 2
                val hasEpisode = episodesAvailable >= 2
                val availableLabel = if (hasSeason || hasEpisode) {
                    if (seasonsAvailable > 0) {
                        if (seasonsAvailable == 1) {
                            "1 SEASON"
                        } else {
                            "$seasonsAvailable SEASONS"
                        }
                    } else {
                        "$episodesAvailable EPISODES"
                    }
                } else {
                    null
                }
                null to availableLabel
            }

            val yearLabel = seasonsLabel.first
            // Only the second label is uppercased; the year is numeric text.
            val durationLabel = seasonsLabel.second?.uppercase(Locale.ENGLISH)

            val genres = it.genres
            val moods = it.moods

            // With genres or moods present, the result is null when every part is blank; without
            // them it can be an empty string. Both become an empty SpannableString below.
            val genrePitLabel = when {
                genres.isNullOrEmpty().not() || moods.isNullOrEmpty().not() -> {
                    val maxLength = 52
                    val all = mutableListOf<String>().apply {
                        addAll(moods ?: listOf())
                        addAll(genres ?: listOf())
                    }
                    // Every item counts its length plus a separator
                    var totalLength = 0
                    // Moods come first, then genres. Each entry uses its length plus 2 of the
                    // 52-character budget, and takeWhile stops at the first entry that overflows,
                    // dropping every later one even if it is shorter. Lengths 20, 20 and 5 cost
                    // 22, 44 and 51, so all three are kept; a further 4-letter entry would reach
                    // 57 and end the list. Blank entries are removed only after counting, so they
                    // still use budget.
                    val max = all.takeWhile { item ->
                        totalLength += item.length + 2
                        totalLength <= maxLength
                    }

                    val filtered = max.filter {
                        it.isNotNullOrBlank()
                    }

                    val adding = filtered.joinToString(", ").uppercase(Locale.ENGLISH)

                    // Joins year, genre text and duration with spaced bullets, skipping blank
                    // parts.
                    listOf(yearLabel, adding, durationLabel).filter {
                        it.isNotNullOrBlank()
                    }.joinToString("  •  ").takeUnless { label -> label.isBlank() }
                }
                else -> {
                    listOf(yearLabel, durationLabel).filter {
                        it.isNotNullOrBlank()
                    }.joinToString("  •  ")
                }
            }

            val title = it.title ?: ""

            val maturityRating = it.rating?.ratingString()

            // Captions are passed in the availability position.
            val availability = it.captions

            val richDescription = SpannableString.valueOf(genrePitLabel ?: "")
            // The same SpannableString instance serves as both description and button title.
            val buttonTitle = richDescription

            val synopsis = it.synopsis ?: ""

            val imageUrl = it.tileImage

            // Tiles are typed SHOW and carry the show id; the remaining arguments are fixed
            // values.
            similarShows.add(
                ShowEpisodeTileViewModel(
                    ShowEpisodeContentType.SHOW,
                    id,
                    false,
                    title,
                    maturityRating,
                    availability,
                    richDescription,
                    buttonTitle,
                    synopsis,
                    null,
                    imageUrl,
                    false,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    false,
                    null
                )
            )
        }

        return similarShows
    }
}

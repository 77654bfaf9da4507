/*
 * Loads one show by id from the GraphQL API and maps the response into a ShowViewModel of display
 * strings, flags and drawable resources. It pushes that model as ViewState.ShowPage through
 * viewStateSubject. The map step also stores showData, the smart-watch video, the analytics helper
 * and the first-seen favourite flag. showData and the favourite flag are saved to and restored
 * from the Bundle. On attach it loads the page, and a delayed coroutine shows the loader after
 * 1500 ms unless a matching deep link is pending; detach and back cancel that coroutine.
 * Navigation helpers push the episodes or player controllers onto the view's router, and
 * buildPlaybackModel turns the stored video into a SmartWatchLink.
 */
package nz.co.obretor.ondemand.show

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.annotation.DrawableRes
import com.welveza.core4.extensions.isNotNullOrBlank
import com.bluelinelabs.conductor.RouterTransaction
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.toggles.FeatureToggles
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVView
import nz.co.obretor.ondemand.base.ErrorHandlingPresenter
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.events.SavedItemsUpdatedEvent
import nz.co.obretor.ondemand.common.extensions.toDurationTextWithHours
import nz.co.obretor.ondemand.common.extensions.toDurationTextWithMovieYear
import nz.co.obretor.ondemand.common.extensions.toSeconds
import nz.co.obretor.ondemand.common.model.graphql.ShowData
import nz.co.obretor.ondemand.common.model.graphql.VideoData
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.player.OnDemandVideoPlayerControllerTV
import nz.co.obretor.ondemand.tv.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.show.click.OverlayFadeChangeHandler
import app.show.click.SmartWatchLink
import app.show.click.formatClassification
import app.show.click.getTimeLeftToWatch
import app.show.click.truncateWithEllipsis
import java.util.Locale

@SuppressLint("RxLeakedSubscription")
class ShowPresenterNew(showId: String) : ErrorHandlingPresenter<ShowPresenterNew.ViewState, ShowPresenterNew>() {

    companion object {
        /**
         * Converted to Long and passed as the first argument of every setLoaderVisible call in
         * this class.
         */
        const val DEFAULT_VALUE = 0
    }

    val showId = showId
    /**
     * uiScope and ioScope are used only by the delayed loader in displayShowPage. The scopes are
     * never cancelled as a whole; only loadJob is.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    private val ioScope = CoroutineScope(Dispatchers.IO)
    /**
     * Holds only the delayed-loader coroutine, not the network request. The inner uiScope launch
     * belongs to another scope, so cancelling loadJob does not cancel that launch once it has
     * started.
     */
    var loadJob: Job? = null
    /**
     * Replaced inside the map step on each successful load and written to the Bundle in
     * onSaveState.
     */
    var showData: ShowData? = null
    /**
     * Set to the smart-watch video of the latest load, or null when there is none. It feeds
     * isLive, captions, certification and buildPlaybackModel.
     */
    private var video: VideoData? = null
    /**
     * Rebuilt only when the activity and all three analytics fields are present; otherwise it
     * keeps the previous value.
     */
    var segmentHelper: SegmentHelper? = null
    /**
     * Set by the first load that finds it null, or by a restored Bundle. Later loads never
     * overwrite it, and onViewDetached compares it with the favourite flag the page shows.
     */
    private var favourited: Boolean? = null
    private var lastLoadTime = 0L

    @Synchronized
    fun wasLoadedRecently(): Boolean {
        val now = OnDemandApp.shared.getServerTime().time
        return if (lastLoadTime > 0 && (now - lastLoadTime) < 300L) {
            return true
        } else {
            lastLoadTime = now
            return false
        }
    }

    /**
     * Keeps the current showData when the saved entry is missing, is not a ShowData, or the read
     * throws. The favourite flag stays null when absent, so the next load supplies it.
     */
    override fun onRestoreState(savedState: Bundle) {
        super.onRestoreState(savedState)
        showData = try {
            val data = savedState.getSerializable("STATE_SHOW") as? ShowData
            data ?: showData
        } catch (Exception: Exception) {
            showData
        }
        if (savedState.containsKey("STATE_FAVOURITE")) {
            favourited = savedState.getBoolean("STATE_FAVOURITE")
        }
    }

    /**
     * Only non-null values are written, so a restore falls back to its defaults for whichever key
     * is missing.
     */
    override fun onSaveState(outState: Bundle) {
        showData?.let {
            outState.putSerializable("STATE_SHOW", it)
        }
        favourited?.let {
            outState.putBoolean("STATE_FAVOURITE", it)
        }
        super.onSaveState(outState)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // A re-attach that already holds a ShowPage reloads with showProgress false, so no delayed
        // loader runs and the loader follows the request's loading indication instead.
        val isFirst = this.isFirstAttach || viewState !is ViewState.ShowPage
        displayShowPage(showId, isFirst)
    }

    override fun onViewDetached(view: BaseTVView<ViewState, ShowPresenterNew>) {
        super.onViewDetached(view)
        loadJob?.cancel()
        // Posts SavedItemsUpdatedEvent, with the negation of the shown favourite flag and false,
        // only when the remembered favourite differs from the one on the current page.
        favourited?.let { favourite ->
            (viewStateSubject.value as? ViewState.ShowPage)?.let { page ->
                val isFavourite = page.showModel.isFavourite
                if (isFavourite != favourite) {
                    OnDemandApp.shared.bus.post(SavedItemsUpdatedEvent(!isFavourite, false))
                }
            }
        }
    }

    /**
     * Stops the delayed loader before the default back handling runs.
     */
    override fun handleBack(): Boolean {
        loadJob?.cancel()
        return super.handleBack()
    }

    fun displayShowPage(showId: String, showProgress: Boolean) {
        // hide progress if this show was loaded from a deep link
        val deepLink = OnDemandApp.shared.deepLink?.showId == showId.toLongOrNull()
        if (showProgress && !deepLink) {
            // The loader is shown only if the coroutine is still active after 1500 ms. Detach or
            // back during the delay prevents it, and the UI call is posted on the main dispatcher.
            loadJob = ioScope.launch {
                // Call our suspend function, which will delay the coroutine for 1500ms
                delay(1500)
                if (isActive) {
                    uiScope.launch(Dispatchers.Main) {
                        view?.setLoaderVisible(DEFAULT_VALUE.toLong(), true)
                    }
                }
            }
        }

        // Each emission runs the map below, which updates showData, segmentHelper, video and
        // favourited before any subscriber sees the new state.
        val observable =
            TvnzPlay.GRAPHQL_API().show(showId)
                .map {
                    showData = it
                    val activity = view?.activity
                    val analytics = it.analytics
                    val pageType = analytics?.pageType
                    val screenName = analytics?.screenName
                    val internalShowId = analytics?.showId
                    if (activity != null && pageType != null && screenName != null && internalShowId != null) {
                        // The same properties map is passed to SegmentHelper in two argument
                        // positions.
                        val properties = mapOf(
                            AnalyticsProperty.SOURCE_LOCATION to screenName,
                            AnalyticsProperty.SHOW_ID to internalShowId
                        )
                        segmentHelper = SegmentHelper(activity, pageType, null, properties, properties)
                    }

                    val videoData = it.smartWatch?.video
                    video = videoData
                    val videoTitleSpaceRequired = it.title.orEmpty()
                    // Titles over 60 characters are cut to 60 plus an ellipsis at 24.75f. For
                    // example, 70 characters give 61 characters at 24.75f, 55 give 24.75f, 30 give
                    // 28.5f, and 20 or fewer give 36f.
                    val (videoTitle, videoTitleSize) = when {
                        videoTitleSpaceRequired.length > 60 -> videoTitleSpaceRequired.substring(
                            0,
                            60
                        ) + "…" to 24.75f
                        videoTitleSpaceRequired.length > 50 -> videoTitleSpaceRequired to 24.75f
                        videoTitleSpaceRequired.length > 20 -> videoTitleSpaceRequired to 28.5f
                        else -> videoTitleSpaceRequired to 36f
                    }
                    // Any non-blank message suppresses the episode metadata, the episode
                    // certification and the episode captions flag.
                    val messageAvailable = it.message.orEmpty().isNotBlank()
                    // An event with fewer than 2 episodes counts as single, and a null count
                    // counts as 0. For example, an event with 1 episode is single, but a
                    // non-movie, non-event show with 1 episode is not.
                    val singleEpisodeOrMovie =
                        it.isMovie || (it.isEvent && (it.episodesAvailable ?: 0) < 2)
                    val unwatched = it.unwatched
                    val episodesAvailable =
                        !singleEpisodeOrMovie && (it.episodesAvailable ?: 0) > 0
                    val trailersAvailable = !it.trailers.isNullOrEmpty()
                    val trailersCount = it.trailers?.size ?: 0
                    val extrasCount = it.extrasAvailable ?: 0
                    // The trailers icon is used only when there are no episodes, at least one
                    // trailer and no extras. Every other case, including nothing available, gets
                    // the episodes icon.
                    val trailersIcon =
                        if (!episodesAvailable && trailersAvailable && extrasCount == 0) R.drawable.ic_navigation_trailers else R.drawable.ic_navigation_episodes
                    val similarText = if (singleEpisodeOrMovie)
                        OnDemandApp.shared.getString(R.string.show_similar_movies)
                    else
                        OnDemandApp.shared.getString(R.string.show_similar_shows)
                    // Episodes take precedence, and within them trailers beat extras. Then come
                    // trailers, then extras, and null means no label. For example, 0 episodes, 2
                    // trailers and 3 extras give show_trailers_and_extras, while 5 episodes, 1
                    // trailer and 3 extras give show_episodes_and_trailers.
                    val episodesString = when {
                        episodesAvailable -> R.string.show_episodes.let { e ->
                            when {
                                trailersCount > 0 -> R.string.show_episodes_and_trailers
                                extrasCount > 0 -> R.string.show_episodes_and_extras
                                else -> e
                            }
                        }
                        trailersAvailable ->
                            when {
                                extrasCount > 0 -> R.string.show_trailers_and_extras
                                trailersCount == 1 -> R.string.show_trailer
                                else -> R.string.show_trailers
                            }
                        extrasCount > 0 -> if (extrasCount == 1) R.string.show_extra else R.string.show_extras
                        else -> null
                    }?.let {
                        OnDemandApp.shared.getString(it)
                    }
                    val smartWatchLabel = it.smartWatch?.label
                    val isLive = video?.isLive() == true
                    val isLatest = it.smartWatch?.video?.isLatest() == true
                    // Equals (unwatched or singleEpisodeOrMovie) and captions on either the video
                    // or the show.
                    val hasCaptions = !(!unwatched && !singleEpisodeOrMovie) && (video?.captions == true
                            || it.captions)
                    val certification = it.rating?.let { rating -> rating.formatClassification() }
                    val hideCert = certification.orEmpty().isNotBlank()
                    // the release year is only shown for movies when the feature is enabled
                    var releaseYear: String? = null
                    // For a single episode or movie, the duration text is used. When the release
                    // year is set, that text comes from toDurationTextWithMovieYear without the
                    // seconds > 0 check. For an unwatched series it is the season or episode
                    // count, and otherwise null. The result is uppercased in English.
                    val genre = (if (singleEpisodeOrMovie) {
                        if (FeatureToggles.PlayDisplayReleaseYear.isEnabled() && (it.releaseYear ?: 0) > 0) {
                            releaseYear = it.releaseYear.toString()
                            videoData?.duration?.total?.toSeconds()?.toDurationTextWithMovieYear()
                        } else {
                            videoData?.duration?.total?.toSeconds()?.let { seconds ->
                                if (seconds > 0) seconds.toDurationTextWithHours() else null
                            }
                        }
                    } else if (unwatched) {
                        val seasons = it.seasonsAvailable ?: 0
                        val episodes = it.episodesAvailable ?: 0

                        // A single-season, single-episode show gets no count. Seasons win when
                        // present. For example, 1 season with 8 episodes gives "1 SEASON", and 0
                        // seasons with 4 episodes gives "4 EPISODES".
                        if (seasons > 1 || episodes > 1) {
                            when {
                                seasons > 0 ->
                                    if (seasons == 1) "1 SEASON" else "$seasons SEASONS"
                                else -> "$episodes EPISODES"
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    })?.uppercase(Locale.ENGLISH)

                    // genres are taken while their joined length stays within 52 characters
                    var genresLength = 0
                    // Each genre adds its length plus 2 for ", ". takeWhile stops at the first
                    // genre that passes 52, and shorter genres after it are dropped too. For
                    // example, lengths 20, 20 and 10 give totals of 22, 44 and 56, so only the
                    // first two are kept. Blank genres count toward the total before the filter
                    // removes them.
                    val tags = it.genres?.takeWhile { item ->
                        genresLength += item.length + 2
                        genresLength <= 52
                    }
                        ?.filter { item -> item.isNotNullOrBlank() }
                        ?.joinToString(", ")
                        ?.let { tagsFormatted ->
                            if (tagsFormatted.isNotBlank()) {
                                tagsFormatted.uppercase(Locale.ENGLISH)
                            } else {
                                null
                            }
                        }

                    // Joins the non-blank parts with "  •  ". For example, tags "DRAMA" and genre
                    // "3 SEASONS" give "DRAMA  •  3 SEASONS". If every part is blank the result is
                    // null, and watched series always get null.
                    val metadata = if (unwatched || singleEpisodeOrMovie) {
                        listOf(releaseYear, tags, genre)
                            .filter { item -> item.isNotNullOrBlank() }
                            .joinToString("  •  ")
                            .let { if (it.isBlank()) null else it }
                    } else {
                        null
                    }

                    // Watched series get null; otherwise the moods are joined with commas, or ""
                    // when there are none.
                    val moods = if (!unwatched && !singleEpisodeOrMovie) {
                        null
                    } else {
                        it.moods?.joinToString() ?: ""
                    }

                    // With a certification, "DRAMA" becomes "DRAMA  •  " and empty metadata
                    // becomes a single space. Without one, the metadata passes through unchanged
                    // and may be null.
                    val showMetadata = if (hideCert) {
                        if (metadata.isNullOrEmpty()) " " else "$metadata  •  "
                    } else {
                        metadata
                    }

                    // Picks the first sponsor whose logo is non-blank; sponsors without a logo are
                    // skipped.
                    val sponsor = it.sponsors?.firstOrNull {
                        it.logo.orEmpty().isNotBlank()
                    }

                    // Live content and watched series use the video synopsis; everything else uses
                    // the show synopsis. Text over 300 characters is cut to its first three ".
                    // "-separated sentences, which are then passed to truncateWithEllipsis with a
                    // limit of 300.
                    val synopsis = if (!isLive && (unwatched || singleEpisodeOrMovie)) {
                        it.synopsis.orEmpty()
                    } else {
                        videoData?.synopsis.orEmpty()
                    }
                        .let { synopsis ->
                            if (synopsis.length > 300) {
                                truncateWithEllipsis(
                                    300,
                                    synopsis.split(". ")
                                        .take(3)
                                        .joinToString(". ")
                                )
                            } else {
                                synopsis
                            }
                        }

                    // Unwatched series show no warning; every other case takes the smart-watch
                    // video's warning or "".
                    val warning = if (unwatched && !singleEpisodeOrMovie) {
                        ""
                    } else {
                        it.smartWatch?.video?.warning.orEmpty()
                    }
                    // For example, 600 watched seconds of 2400 give 25.0. The value is 0.0 when
                    // there is no video, the video is live, or the total is 0. A null watched time
                    // counts as 0.
                    val percentsWatched =
                        it.smartWatch?.video?.let { video ->
                            val totalInSeconds = video.duration?.total?.toSeconds() ?: 0
                            val watchedInSeconds = video.watchedInSeconds() ?: 0
                            if (!isLive && totalInSeconds > 0) {
                                watchedInSeconds * 100.0 / totalInSeconds
                            } else {
                                null
                            }
                        } ?: 0.0
                    // Only the first load fills this in, so it holds the favourite state from
                    // before any later changes on this page.
                    if (favourited == null) {
                        favourited = it.favourited
                    }

                    // Returns null for a message or a missing video, and the secondary label for
                    // live video. Single items get their time-left-to-watch label. Unwatched
                    // series get "". Other series build a list of labels.
                    val episodeMetadata = if (messageAvailable || videoData == null) {
                        null
                    } else if (videoData.isLive()) {
                        videoData.secondaryLabel
                    } else {
                        val labels = mutableListOf<String>()
                        // showData was set to this response at the start of the map, so this
                        // matches unwatched.
                        if (singleEpisodeOrMovie || showData?.unwatched == true) {
                            if (singleEpisodeOrMovie) {
                                videoData.getTimeLeftToWatch()?.let { label -> labels.add(label.first) }
                            }
                            if (labels.isEmpty()) {
                                ""
                            } else {
                                labels.joinToString(" • ").uppercase(Locale.ENGLISH) +
                                        (if (videoData.captions == true) " • " else "")
                            }
                        } else {
                            val totalInSeconds = videoData.duration?.total?.toSeconds() ?: 0
                            val watchedInSeconds = videoData.watchedInSeconds() ?: 0
                            // an episode counts as finished once 95% of it has been watched
                            val finished = totalInSeconds > 0 &&
                                    watchedInSeconds.toDouble() / totalInSeconds >= 0.95
                            val secondaryLabel = videoData.secondaryLabel
                            // Secondary labels of 25 characters or more are left out.
                            if (secondaryLabel != null && secondaryLabel.isNotBlank() && secondaryLabel.length < 25) {
                                labels.add(secondaryLabel)
                            }
                            if (watchedInSeconds > 0 && totalInSeconds > 0 && !finished) {
                                val timeLeft = (totalInSeconds - watchedInSeconds).toDurationTextWithHours()
                                if (timeLeft.isNotEmpty()) {
                                    labels.add("$timeLeft left")
                                }
                            } else if (totalInSeconds > 0) {
                                labels.add(totalInSeconds.toDurationTextWithHours())
                            }
                            if (!videoData.isLive()) {
                                videoData.getTimeLeftToWatch()?.let { label -> labels.add(label.first) }
                            }
                            // With captions, a trailing separator is appended. When there are
                            // captions but no labels, the result is " • ". With neither, it is
                            // null.
                            if (labels.isNotEmpty()) {
                                labels.joinToString("  •  ").uppercase(Locale.ENGLISH) +
                                        (if (videoData.captions == true) "  •  " else "")
                            } else if (videoData.captions == true) {
                                " • "
                            } else {
                                null
                            }
                        }
                    }

                    // isFavourite comes from the response, not from favourited. Animation is
                    // always off on load, and isInitialLoading repeats showProgress.
                    ViewState.ShowPage(
                        ShowViewModel(
                            showId = showId,
                            title = videoTitle,
                            titleSizeDp = videoTitleSize,
                            showMetadata = showMetadata,
                            showMoods = moods,
                            hasShowCaptions = hasCaptions,
                            availability = it.availability?.uppercase(Locale.ENGLISH),
                            synopsis = synopsis,
                            synopsisMaxLines = if (it.isEpisodic) 4 else 5,
                            warning = warning,
                            coverImage = it.coverImage,
                            episodeTitle = if (!singleEpisodeOrMovie && (isLive || !unwatched)) {
                                // Episode titles appear only for series that are live or watched,
                                // capped at 50 characters.
                                videoData?.primaryLabel?.let { label -> truncateWithEllipsis(50, label) }
                            } else {
                                null
                            },
                            isLive = isLive,
                            showBadge = when {
                                // Live takes precedence over latest, and only live gets the red
                                // badge background.
                                isLive -> OnDemandApp.shared.getString(R.string.badge_live)
                                isLatest -> OnDemandApp.shared.getString(R.string.badge_latest)
                                else -> null
                            },
                            showBadgeBackgroundRes = when {
                                isLive -> R.drawable.badge_background_red
                                else -> R.drawable.badge_background_grey_transparent
                            },
                            certification = if (!messageAvailable && !singleEpisodeOrMovie && (!unwatched || isLive)) {
                                // The episode certification comes from the video rating. It
                                // applies only to series with no message that are watched or live.
                                video?.rating?.let { it1 -> it1.formatClassification() }
                                    ?.cleanRating()
                            } else {
                                null
                            },
                            movieCertification = if (!singleEpisodeOrMovie && (!unwatched || isLive))
                                null
                            else
                                (it.rating?.let { it1 -> it1.formatClassification() }
                                    ?: video?.rating?.let { it1 ->
                                        it1.formatClassification()
                                    })?.cleanRating(),
                            hasEpisodeCaptions = !messageAvailable && !singleEpisodeOrMovie && !hasCaptions
                                    && video?.captions == true,
                            alertMessage = it.message?.let { msg -> truncateWithEllipsis(170, msg) },
                            episodeMetadata = episodeMetadata,
                            smartWatchLabel = smartWatchLabel,
                            episodesTrailersLabel = episodesString,
                            episodesTrailersIcon = trailersIcon,
                            similarLabel = similarText,
                            isFavourite = it.favourited,
                            sponsorUrl = sponsor?.logo,
                            sponsorLabel = sponsor?.label,
                            distributorUrl = it.distributor?.image,
                            brandLogoUrl = it.channel?.image,
                            shouldAnimateFavourites = false,
                            hasNoContent = it.smartWatch == null,
                            percentsWatched = percentsWatched
                        ), isInitialLoading = showProgress, hasDeepLink = deepLink
                    )
                }

        // Null results are not emitted. On error, the pending deep link is cleared before the HTTP
        // error is handled. When showProgress is true, the loading callback only ever hides the
        // loader, because the delayed coroutine is what shows it.
        subscribeSingle(observable, onSuccess = {
                it?.run {
                    viewStateSubject.onNext(it)
                }
            }, onError = {
                OnDemandApp.shared.deepLink = null
                FirebaseCrashlytics.getInstance().recordException(it)
                handleHttpError(it)
            }, loadingIndication = {
                view?.setLoaderVisible(DEFAULT_VALUE.toLong(), it && !showProgress)
            })
    }

    fun openEpisodes(showData: ShowData, blankTransition: Boolean) {
        val bundle = Bundle()
        // The episodes controller receives the whole ShowData under "BUNDLE_SHOW_DATA".
        bundle.putSerializable("BUNDLE_SHOW_DATA", showData)
        var episodes = RouterTransaction.with(ShowEpisodesController(bundle))
        // The OverlayFadeChangeHandler is set for both push and pop only when blankTransition is
        // requested; otherwise Conductor's defaults apply.
        if (blankTransition) {
            episodes = episodes.pushChangeHandler(OverlayFadeChangeHandler()).popChangeHandler(
                OverlayFadeChangeHandler()
            )
        }
        // Nothing is pushed when the view or its router is null.
        view?.attachedRouter?.pushController(episodes)
    }

    fun openPlayer(videoId: String, showTitle: String?, showCoverImage: String?) {
        val playerController = OnDemandVideoPlayerControllerTV.newInstance(
            videoId, showTitle, showCoverImage
        )
        // The player is always pushed and popped with the overlay fade, unlike episodes.
        view?.attachedRouter?.pushController(
            RouterTransaction.with(playerController).pushChangeHandler(OverlayFadeChangeHandler())
                .popChangeHandler(OverlayFadeChangeHandler())
        )
    }

    /**
     * Returns null until a load has stored a smart-watch video. The title and cover come from
     * showData and may be null. The live flag is true for live video or live playback.
     */
    fun buildPlaybackModel(): SmartWatchLink? {
        return video?.let {
            SmartWatchLink(
                it.id,
                it.isLive() || it.isUsingLivePlayback(),
                showData?.title,
                showData?.coverImage
            )
        }
    }

    /**
     * Drops empty ratings, ratings longer than 6 characters, and "live" in any case. For example,
     * "M" is kept and a 7-character string becomes null.
     */
    private fun String.cleanRating(): String? = when {
        isEmpty() -> null
        length > 6 -> null
        equals("live", true) -> null
        else -> this
    }

    /**
     * ShowPage is the only state this presenter emits.
     */
    sealed class ViewState {
        data class ShowPage(
            val showModel: ShowViewModel,
            val isInitialLoading: Boolean,
            val hasDeepLink: Boolean
        ) : ViewState()
    }

    data class ShowViewModel(
        val showId: String,
        val title: String,
        val titleSizeDp: Float,
        val showMetadata: String?,
        val showMoods: String?,
        val hasShowCaptions: Boolean,
        val availability: String?,
        val synopsis: String,
        val synopsisMaxLines: Int,
        val warning: String?,
        val coverImage: String?,
        val episodeTitle: String?,
        val isLive: Boolean,
        val showBadge: String?,
        @DrawableRes val showBadgeBackgroundRes: Int,
        val certification: String?,
        val movieCertification: String?,
        val hasEpisodeCaptions: Boolean,
        val alertMessage: String?,
        val episodeMetadata: String?,
        val smartWatchLabel: String?,
        val episodesTrailersLabel: String?,
        @DrawableRes val episodesTrailersIcon: Int,
        val similarLabel: String?,
        val isFavourite: Boolean,
        val sponsorUrl: String?,
        val sponsorLabel: String?,
        val distributorUrl: String?,
        val brandLogoUrl: String?,
        val shouldAnimateFavourites: Boolean,
        val hasNoContent: Boolean,
        val percentsWatched: Double
    ) {

        /**
         * Changes only the favourite flag and the animation flag. FavouritesClickError uses it to
         * restore the page after a failed toggle.
         */
        fun copyWith(isFavourites: Boolean, shouldAnimate: Boolean): ShowViewModel {
            return this.copy(
                isFavourite = isFavourites,
                shouldAnimateFavourites = shouldAnimate
            )
        }
    }
}

/*
 * Presents a show's episode page: it builds the collection list from ShowData, picks the
 * collection and episode to focus, fetches tiles and pushes ShowEpisodesPage states to
 * viewStateSubject. In similar-shows mode it loads related shows through SimilarShowTiles instead.
 * loadShowPage rebuilds itemsByLabel and seasonNamesByLabel on every attach, mapping each
 * collection label to its cached tiles and its query name; an empty list means the collection is
 * not yet loaded. Non-episodic collections other than trailers are fetched progressively in pages
 * that are prepended to the cache, and the others in one request. onCollectionSelected switches
 * collections through these caches, throttled, falling back to another collection on failure.
 */
package nz.co.obretor.ondemand.show

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVView
import nz.co.obretor.ondemand.base.ErrorHandlingPresenter
import nz.co.obretor.ondemand.common.exception.TVNZException
import nz.co.obretor.ondemand.common.model.graphql.ShowData
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.tv.R
import app.show.click.ShowEpisodeTileViewModel
import app.show.click.toCardModel

class ShowEpisodesPresenter(
    private val showData: ShowData,
    private val similarShowsMode: Boolean
) : ErrorHandlingPresenter<ShowEpisodesPresenter.ViewState, ShowEpisodesPresenter>() {

    /**
     * Label of the collection currently shown; it is set by loadShowPage and onCollectionSelected,
     * and cleared only when a fresh page starts.
     */
    var selectedLabel: String? = null
        private set
    /**
     * Index of the focused tile in the current list. loadProgressiveShowVideos shifts it when
     * items are prepended, and ProgressiveEpisodesSuccess reads it.
     */
    var selectedPosition: Int? = null
    /**
     * Copied from ShowData in loadShowPage. Until then it is false, so isEpisodeLabel treats every
     * collection as non-progressive.
     */
    var isNonEpisodic: Boolean = false
        private set
    /**
     * Cleared by the progressive-loading success and error callbacks once a page request ends.
     */
    var focusLoading: Boolean = false
    /**
     * Server time of the last accepted collection switch; while it is still 0 the throttle never
     * applies.
     */
    private var lastRefreshTime: Long = 0L
    /**
     * Per-label tile cache, replaced wholesale by loadShowPage; an empty list makes
     * onCollectionSelected fetch that collection.
     */
    private var itemsByLabel: MutableMap<String, List<ShowEpisodeTileViewModel>> = mutableMapOf()
    /**
     * Maps each label to the collection name sent as the name parameter of the collection queries.
     */
    private var seasonNamesByLabel: MutableMap<String, String> = mutableMapOf()
    /**
     * Set to true for a label once a progressive page returns fewer usable tiles than requested.
     */
    val exhaustedLabels: MutableMap<String, Boolean> = mutableMapOf()
    //if they are deeplinking
    private var focusedVideoId: String? = OnDemandApp.shared.deepLink?.videoId?.toString()

    /**
     * Show data carried by each page state; updates copy it with new items or selection rather
     * than mutating it.
     */
    data class ShowViewModel(
        val showId: String,
        val title: String,
        val seasons: List<String>,
        val selectedLabel: String?,
        val selectedEpisodePosition: Int?,
        val currentItems: List<ShowEpisodeTileViewModel>
    )

    sealed class ViewState {
        /**
         * @param isIncremental If true show incremental loading anim
         */
        data class ShowEpisodesPage(
            val showModel: ShowViewModel,
            val isInitialLoading: Boolean,
            val isIncremental: Boolean
        ) : ViewState()
    }

    companion object {
        const val ZERO = 0
    }

    /**
     * Returns true when the previous accepted call was less than 300 units of server time ago.
     * Only accepted calls update lastRefreshTime, so a steady stream of calls still lets one
     * through every 300 units: with a call accepted at 1000, a call at 1200 is throttled, and one
     * at 1300 is accepted and stored.
     */
    @Synchronized
    private fun isRefreshThrottled(): Boolean {
        val previousValue = lastRefreshTime
        val currentTime = OnDemandApp.shared.getServerTime().time

        return if (previousValue > 0L && currentTime - previousValue < 300L) {
            true
        } else {
            lastRefreshTime = currentTime
            false
        }
    }

    // Progressively loaded collections start on their last item
    private fun getLastEpisodeIndex(
        label: String,
        data: List<ShowEpisodeTileViewModel>
    ): Int {
        // A list of 20 gives index 19, and an empty list gives 0 rather than -1. Non-progressive
        // collections always start at 0.
        return if (isEpisodeLabel(label)) {
            if (data.size > 1) data.lastIndex else ZERO
        } else {
            //otherwise default zero
            ZERO
        }
    }

    // Non-episodic shows load every collection except the trailers progressively
    private fun isEpisodeLabel(label: String) = isNonEpisodic && !label.equals(
        "trailer",
        ignoreCase = true
    )

    /**
     * Runs the full page load on every attach, not only the first; loadShowPage uses isFirstAttach
     * and the current viewState to decide whether to reset the selection.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        loadShowPage()
    }

    /**
     * Builds a request for the next page of a progressive collection. The offset and page size are
     * fixed from the cache when this method is called: an empty cache asks for 30 tiles from
     * offset 0, and a cache of 30 asks for 20 from offset 30. The map step runs on each
     * subscription and writes the merged list back to itemsByLabel.
     */
    fun loadProgressiveShowVideos(
        label: String
    ): Single<List<ShowEpisodeTileViewModel>> {

        val currentItems = itemsByLabel[label] ?: listOf()
        val currentCount = currentItems.size
        val offset = currentCount
        val initialCount = if (currentCount == ZERO) 30 else 20

        return TvnzPlay.GRAPHQL_API()
            .videoCollectionProgressive(
                showId = showData.id,
                name = seasonNamesByLabel[label] ?: "",
                offset = offset,
                limit = initialCount
            ).map {
                // Tiles for which toCardModel yields null are dropped and the page is reversed
                // before merging, so the size check below counts only usable tiles.
                val videoList = it.videos?.mapNotNull { video -> video.toCardModel() }?.reversed() ?: listOf()

                // A short page marks the label exhausted, for example a limit of 20 with 12 usable
                // tiles; dropped tiles count as missing here too.
                if (videoList.size < initialCount) {
                    exhaustedLabels[label] = true
                }

                // New items are placed in front of the already loaded ones
                val currentListUpdated = if (currentCount == ZERO) {
                    (videoList)
                } else {
                    // Takes the last currentCount cached items, using the count seen when the
                    // request was built.
                    val oldListLastCount = (itemsByLabel[label] ?: listOf()).takeLast(currentCount)
                    // Keep the selection on the same item
                    selectedPosition?.let {
                        // Shifts by the number of prepended tiles: with 30 cached, position 29 and
                        // 20 new tiles, the list grows to 50 and the position becomes 49.
                        selectedPosition = it + videoList.size
                    }
                    videoList + oldListLastCount
                }

                // Only this progressive path writes fetched tiles into the cache; the one-shot
                // path in getEpisodes returns them without storing.
                itemsByLabel[label] = currentListUpdated

                currentListUpdated
            }
    }

    private fun loadShowPage() {
        val showId: String = showData.id
        val firstLoad = isFirstAttach

        // Start a fresh page unless a page is already showing
        val resetPage = firstLoad || viewState !is ViewState.ShowEpisodesPage

        // On a reset the previous label is dropped, so the deep link, smart watch or
        // first-collection rules choose again; otherwise the current label is kept across
        // re-attaches.
        if (resetPage) {
            selectedLabel = null
        }

        if (similarShowsMode) {
            // Equals resetPage, since firstLoad already makes resetPage true.
            val addItem = firstLoad || resetPage

            val showTitle = OnDemandApp.shared.getString(R.string.similar_titles, showData.title)

            // Similar-shows pages have no collections or selected label; the position keeps any
            // earlier value or starts at 0.
            val initialModel = ShowViewModel(
                showId = showId,
                title = showTitle,
                seasons = emptyList(),
                selectedLabel = null,
                selectedEpisodePosition = selectedPosition ?: ZERO,
                currentItems = listOf()
            )

            // Related shows are converted into tiles by SimilarShowTiles inside the Single.
            val similarSingle = TvnzPlay.GRAPHQL_API().relatedShowsCollection(showData.id).map(SimilarShowTiles)

            subscribeSingle(
                similarSingle,
                {
                    // A null result is shown as an empty list.
                    viewStateSubject.onNext(
                        ViewState.ShowEpisodesPage(
                            showModel = initialModel.copy(
                                currentItems = it ?: listOf()
                            ),
                            isInitialLoading = addItem,
                            isIncremental = false
                        )
                    )
                },
                {
                    // Failures are only reported; no state is emitted, so the view keeps whatever
                    // it showed.
                    FirebaseCrashlytics.getInstance().recordException(it)

                    false
                },
                {}
            )

        } else {
            val deepLink = OnDemandApp.shared.deepLink
            // The deep link applies only when its show id, as text, equals this show's id.
            val isDeepLink = deepLink?.showId.toString() == showId
            val onDemandSeason: String = OnDemandApp.shared.deepLink?.season ?: ""
            val onDemandVideoId: Long? = OnDemandApp.shared.deepLink?.videoId

            // Null when there are no collections or the show id is empty; both cases end the load
            // below.
            val showLists = showData.videoCollections.takeUnless {
                it.isNullOrEmpty() || showId.isEmpty()
            }

            // Without video collections there is nothing to show
            if (showLists == null) {
                // No page state is emitted on this path. The view is asked to show a message with
                // a null argument, and a deep link to this show is cleared.
                val errorMessage = "Show has no video collections. Show ID: ${showData.id}"
                FirebaseCrashlytics.getInstance().recordException(IllegalStateException(errorMessage))
                (view as? BaseTVView<ViewState, ShowEpisodesPresenter>)?.showMessage(null)
                if (isDeepLink) {
                    OnDemandApp.shared.deepLink = null
                }
                return
            }

            // Built fresh and installed into the class caches only after a label is chosen, so the
            // early returns below leave the old caches in place.
            val seasonsByLabel: MutableMap<String, List<ShowEpisodeTileViewModel>> = mutableMapOf()
            val seasonNames: MutableMap<String, String> = mutableMapOf()

            // Trailers or a positive extras count mean extras are available
            val hasExtras =
                !showData.trailers.isNullOrEmpty() || (showData.extrasAvailable ?: 0) > 0

            // Must be set before getEpisodes runs, because isEpisodeLabel reads it to choose
            // progressive loading.
            isNonEpisodic = showData.isNonEpisodic

            // mutableMapOf keeps insertion order, so the seasons list and the first-collection
            // fallback follow the order of videoCollections.
            showData.videoCollections?.forEach { videoCollection ->
                val label = videoCollection.label ?: videoCollection.name

                // A collection is skipped when its label is blank, repeats an earlier label or has
                // a blank name. For a non-episodic show with extras, any skip ensures one shared
                // Episodes entry with an empty query name, placed where the first skip occurred,
                // and preselects it on a reset.
                if (
                    label.isNullOrBlank()
                    ||
                    seasonsByLabel.containsKey(label)
                    ||
                    videoCollection.name.isNullOrBlank()
                ) {
                    if (isNonEpisodic && hasExtras) {
                        seasonsByLabel["Episodes"] = emptyList()
                        seasonNames["Episodes"] = ""
                        if (resetPage) {
                            selectedLabel = "Episodes"
                        }
                    }
                } else {
                    // The label falls back to the name, so a collection without a label is keyed
                    // by its name.
                    seasonsByLabel[label] = emptyList()
                    seasonNames[label] = videoCollection.name!!
                }
            }

            //Go to season picked in on demand
            if (isDeepLink
                &&
                !isNonEpisodic
                &&
                onDemandSeason.isNotEmpty()
            ) {
                // Matches the deep link season against collection names, ignoring case; a match
                // whose label is blank counts as not found.
                val isSeasonFound = !showData.videoCollections?.firstOrNull {
                    it.name?.equals(
                        onDemandSeason,
                        ignoreCase = true
                    ) ?: false
                }?.label.isNullOrBlank()

                if (isSeasonFound) {
                    // Repeats the same search to take the matched collection's label.
                    selectedLabel = showData.videoCollections
                        ?.firstOrNull {
                            it.name?.equals(onDemandSeason, ignoreCase = true) ?: false
                        }?.label

                } else {
                    // An unknown season clears the deep link and shows a dialog; the load stops
                    // without emitting a state or replacing the caches.
                    OnDemandApp.shared.deepLink = null
                    (view as? BaseTVView<ViewState, ShowEpisodesPresenter>)?.showDialog(
                        OnDemandApp.shared.getString(R.string.error_not_found_title),
                        "We don’t have season $onDemandSeason available for this show",
                        null,
                        OnDemandApp.shared.getString(R.string.action_ok),
                        "SeasonNotFound",
                        true
                    )
                    return
                }
            }

            // Pick the initial collection from the smart watch video
            if (resetPage && selectedLabel.isNullOrEmpty()) {
                // Consulted only on a reset when no label has been chosen yet.
                val video = showData.smartWatch?.video

                // The smart watch season is compared case-sensitively with each collection's name
                // or label. A match with a blank label maps to Episodes for non-episodic shows
                // with extras, and otherwise to null. No match also leaves the label null, so the
                // fallback below runs.
                if (!(video?.season.isNullOrBlank())) {
                    // Season name from smartwatch might match with the label or name
                    selectedLabel = showData.videoCollections?.firstOrNull { videoCollection ->
                        video?.season == (videoCollection.name ?: "") || video?.season == (videoCollection.label
                            ?: "")
                    }?.let { naturalLabel ->
                        val label = naturalLabel.label ?: ""
                        if (label.isNotBlank()) {
                            label
                        } else {
                            if (isNonEpisodic && hasExtras) {
                                "Episodes"
                            } else {
                                null
                            }
                        }
                    }
                }
            }

            // Falls back to the first key of seasonNames when any key exists.
            if (selectedLabel.isNullOrEmpty()) {
                selectedLabel = // Fall back to the first collection
                    seasonNames.size.takeIf {
                        it > 0
                    }?.let {
                        seasonNames.keys.first()
                    }
                    ?: run {
                        if (showData.videoCollections.isNullOrEmpty()) {
                            val errorMessage = "No seasons or trailers returned for showId: $showId"
                            FirebaseCrashlytics.getInstance().recordException(IllegalStateException(errorMessage))
                            if (isDeepLink) {
                                OnDemandApp.shared.deepLink = null
                            }
                            (view as? BaseTVView<ViewState, ShowEpisodesPresenter>)?.showMessage(
                                null
                            )
                            return
                        }
                        // When collections exist but none produced a key, the label stays null.
                        null
                    }
            }

            // Installing the new maps discards every tile loaded earlier, even on a re-attach
            // where the label and position are kept.
            itemsByLabel = seasonsByLabel
            seasonNamesByLabel = seasonNames

            val initialModel = ShowViewModel(
                showId = showId,
                title = showData.title ?: "",
                seasons = seasonNames.keys.toList(),
                selectedLabel = selectedLabel,
                selectedEpisodePosition = selectedPosition ?: ZERO,
                currentItems = listOf()
            )

            // Fetches the chosen collection, progressively or in one request depending on
            // isEpisodeLabel.
            val single = getEpisodes(selectedLabel ?: "")

            subscribeSingle(
                single,
                {
                    // Focus is recalculated only when starting a fresh page; on a re-attach the
                    // previous selectedPosition is reused.
                    if (resetPage) {

                        //update focused with smartwatch data
                        val smartWatch = showData.smartWatch
                        val smartWatchVideoId = smartWatch?.video?.id

                        // Focus priority, from lowest to highest: the smart watch video; then, for
                        // episodic shows without a deep link video id, the tile whose episode is
                        // 1; then any non-null deep link video id.
                        var focusedId: String? = smartWatchVideoId

                        it?.let { list ->
                            if (list.isNotEmpty()) {
                                //set the initial index based on the season
                                initialModel.selectedLabel?.let { label ->
                                    selectedPosition = getLastEpisodeIndex(label, list)
                                }

                                // Episodic shows opened without a deep link focus the first episode
                                if ((onDemandVideoId ?: 0L) == 0L && !isNonEpisodic) {
                                    // Episode "1" is matched as text. If nothing matches,
                                    // the smart watch id is kept.
                                    focusedId = list.firstOrNull { video -> video.episode == "1" }?.contentId ?: focusedId
                                }

                                //set focus on deep link
                                onDemandVideoId?.let { videoId ->
                                    focusedId = videoId.toString()
                                }

                                //Now set the position based on extra or episode focus
                                focusedId?.let { videoID ->

                                    // Non-episodic shows only match within the most recent items
                                    val startOfDeltaList =
                                        if (isNonEpisodic) list.size - 19
                                        else 0

                                    // Without a match, selectedPosition keeps the index from
                                    // getLastEpisodeIndex. For non-episodic shows only the last 19
                                    // indices are searched: with 30 tiles, indices 11 to 29; with
                                    // 10 tiles the start is -9, so every index is searched. When
                                    // several tiles match, the last one wins.
                                    list.forEachIndexed { index, item ->
                                        if (index >= startOfDeltaList && item.contentId == videoID) {
                                            selectedPosition = index
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Emitted whether or not focus was recalculated; isInitialLoading follows
                    // resetPage.
                    viewStateSubject.onNext(
                        ViewState.ShowEpisodesPage(
                            showModel = initialModel.copy(
                                selectedEpisodePosition = selectedPosition,
                                currentItems = it ?: listOf()
                            ),
                            isInitialLoading = resetPage,
                            isIncremental = false
                        )
                    )
                },
                {
                    // A failed fetch is reported and any deep link is cleared; no page state is
                    // emitted.
                    FirebaseCrashlytics.getInstance().recordException(it)
                    OnDemandApp.shared.deepLink = null
                    false
                },
                {}
            )
        }
    }

    /**
     * Switches the page to another collection, synchronized on the presenter. The throttle is
     * checked first and skipped when bypassThrottle is true, in which case lastRefreshTime is not
     * updated. Because the throttle runs before the other checks, a call with the same label, a
     * blank label or an empty show id is still recorded but does nothing else. Labels missing from
     * itemsByLabel are ignored.
     */
    @Synchronized
    fun onCollectionSelected(
        label: String,
        bypassThrottle: Boolean
    ) {
        if ((bypassThrottle || !isRefreshThrottled())
            && label != selectedLabel
            && label.isNotBlank()
            && showData.id.isNotEmpty()
        ) {

            // Needs an existing page state, whose model is reused for the new emit.
            val currentState = viewState as? ViewState.ShowEpisodesPage ?: return
            val currentModel = currentState.showModel
            val items = itemsByLabel[label]

            if (items != null) {
                // Set before any fetch, so repeated selections of this label are ignored while it
                // loads.
                selectedLabel = label

                // Load the collection when it has not been cached yet
                when {
                    // Empty means the collection was never fetched, or was fetched by the one-shot
                    // path, which does not cache; such collections are fetched again on every
                    // selection.
                    items.isEmpty() -> {
                        subscribeSingle(
                            getEpisodes(label),
                            {
                                it?.let { list ->
                                    //set the initial index based on the season
                                    selectedPosition = getLastEpisodeIndex(label, list)
                                    // Reuses the model captured at selection time, including its
                                    // seasons list.
                                    viewStateSubject.onNext(
                                        ViewState.ShowEpisodesPage(
                                            showModel = currentModel.copy(
                                                selectedLabel = label,
                                                selectedEpisodePosition = selectedPosition,
                                                currentItems = list
                                            ),
                                            isInitialLoading = false,
                                            isIncremental = false
                                        )
                                    )
                                }

                            },
                            {
                                // TVNZException errors return false without logging or retrying;
                                // other errors return true after handling.
                                if (it !is TVNZException) {
                                    //An error has occurred log to crash and remove the season in error and try get another one otherwise show error
                                    FirebaseCrashlytics.getInstance().recordException(it)
                                    // Picks the first other cached label, and removes the failed
                                    // label from both maps only when another label exists. With
                                    // keys S1, S2 and S3 and S1 failing, S1 is removed and S2 is
                                    // tried without the throttle. This repeats until a load
                                    // succeeds or only the failing label remains, which shows the
                                    // message instead.
                                    var newSeason = itemsByLabel.keys.filterNot { sn -> sn == label }.takeIf { sns ->
                                        sns.isNotEmpty()
                                    }?.let { sns ->
                                        //remove from cache
                                        itemsByLabel.remove(label)
                                        seasonNamesByLabel.remove(label)
                                        sns.first()
                                    }
                                    newSeason?.let { ns ->
                                        //Retry with the next season
                                        onCollectionSelected(
                                            label = ns,
                                            bypassThrottle = true
                                        )
                                    } ?: run {
                                        //Nothing to play show an error to the UI
                                        (view as? BaseTVView<ViewState, ShowEpisodesPresenter>)?.showMessage(
                                            null
                                        )
                                    }
                                    true
                                } else {
                                    false
                                }
                            },
                            {}
                        )
                    }
                    else -> {
                        // Cached tiles are shown without a request, and the seasons list is
                        // refreshed from itemsByLabel, so removed collections drop out.
                        selectedPosition = getLastEpisodeIndex(label, items)

                        viewStateSubject.onNext(
                            ViewState.ShowEpisodesPage(
                                showModel = currentModel.copy(
                                    seasons = itemsByLabel.keys.toList(),
                                    selectedLabel = label,
                                    selectedEpisodePosition = selectedPosition,
                                    currentItems = items
                                ),
                                isInitialLoading = false,
                                isIncremental = false
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Chooses how to fetch a collection. Progressive labels go through loadProgressiveShowVideos
     * and the cache. Every other label is fetched in one request by its stored collection name,
     * dropping tiles whose toCardModel is null, with no reversal and nothing cached.
     */
    private fun getEpisodes(season: String):
            Single<List<ShowEpisodeTileViewModel>> {

        if (isEpisodeLabel(season)) {
            return loadProgressiveShowVideos(season)
        }

        val collectionId = seasonNamesByLabel[season] ?: ""

        return TvnzPlay.GRAPHQL_API()
            .videoCollectionEpisodic(showId = showData.id, name = collectionId)
            .map {

                // A null or empty video list gives an empty tile list.
                if (!it.videos.isNullOrEmpty()) {
                    it.videos!!.mapNotNull { video -> video.toCardModel() }
                } else listOf()

            }
    }
}

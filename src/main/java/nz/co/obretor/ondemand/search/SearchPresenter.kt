/*
 * Presenter for a TV search screen that turns typed queries into ViewState emissions on
 * viewStateSubject. search() skips a repeated query, then takes one of two paths: a blank query
 * loads a popular-searches page (only while the search-improvements toggle is on), and any other
 * query calls the content search API, buckets the hits by category when filters are shown, and
 * emits only if the query is still the latest. The last results, per-category lists and counts are
 * kept on the presenter, so selectCategory can re-filter them without a new request. Each response
 * refreshes the v1 and v2 Segment analytics bundles that trackSearchFilter later tracks.
 */
package nz.co.obretor.ondemand.search

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.BaseAnalyticsBundle
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.SearchCategory
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.service.MediaDataService
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import app.toggles.FeatureToggles
import java.util.concurrent.TimeUnit

class SearchPresenter : BaseTVPresenter<SearchPresenter.ViewState, SearchPresenter>() {

    /**
     * v1 bundles taken from the latest response; each stays null when the response has no matching
     * Segment bundle.
     */
    private var zeroResultsBundle: SegmentAnalyticsBundle? = null
    private var searchExecuteBundle: SegmentAnalyticsBundle? = null
    var followLinkBundle: SegmentAnalyticsBundle? = null

    /**
     * v2 counterparts; the zero-results and execute ones are created locally when the response
     * lacks them.
     */
    private var zeroResultsBundleV2: SegmentAnalyticsBundle? = null
    private var searchExecuteBundleV2: SegmentAnalyticsBundle? = null
    var followLinkBundleV2: SegmentAnalyticsBundle? = null

    /**
     * Read once per presenter, so a toggle change takes effect only for a new presenter.
     */
    private val showingSearchCategoryFilters: Boolean by lazy {
        FeatureToggles.TvnzNewsSearchDisabled122024.isEnabled()
    }

    /**
     * False when there is no current profile (null == true), for child profiles, and for the
     * "preschool" restriction.
     */
    val isAdultProfile: Boolean by lazy {
        OnDemandApp.shared.userContext.currentConsumerProfile?.let {
            !it.isChildProfile() && it.contentRestriction != "preschool"
        } == true
    }

    /**
     * Last applied search state; search() writes it on the main thread and selectCategory reads
     * it.
     */
    var selectedCategory: SearchCategory = SearchCategory.ALL
    var searchResults: List<Pair<ContentLink, BaseMediaItem>> = emptyList()
    var searchQuery: String = ""
    var resultCountPerCategory = HashMap<SearchCategory, Int>()
    var resultsByCategory = HashMap<SearchCategory, ArrayList<Pair<ContentLink, BaseMediaItem>>>()

    companion object {
        const val DEFAULT_VALUE = 0
        private const val DEBOUNCE_TIME_SHORT = 1000L
        private const val DEBOUNCE_TIME_LONG  = 600L

        // Replaces all three v1 bundles from the given list, so a response without them clears the
        // old ones. The follow-link bundle has its module-position property removed.
        private fun updateAnalyticsBundles(presenter: SearchPresenter, analytics: List<AnalyticsBundle>?) {
            presenter.zeroResultsBundle = BaseAnalyticsBundle.findBundleByEvent(AnalyticsEvent.SEARCH_ZERO_RESULTS, analytics) as? SegmentAnalyticsBundle
            presenter.searchExecuteBundle = BaseAnalyticsBundle.findBundleByEvent(AnalyticsEvent.SEARCH_EXECUTE, analytics) as? SegmentAnalyticsBundle
            presenter.followLinkBundle = (BaseAnalyticsBundle.findBundleByEvent(AnalyticsEvent.FOLLOW_LINK, analytics) as? SegmentAnalyticsBundle)
                ?.also { it.properties?.remove(AnalyticsProperty.MODULE_POSITION.v1) }
        }

        // Unlike the v1 helper, missing zero-results and execute bundles are replaced with fresh
        // ones tagged with the query and category "search". The follow-link bundle has no
        // fallback.
        private fun createSearchBundles(
            presenter: SearchPresenter,
            query: String,
            analyticsV2: List<AnalyticsBundle>?,
        ) {
            // The keyword and category are only put on the created fallback; a bundle found in the
            // response is used as it comes.
            presenter.zeroResultsBundleV2 = (BaseAnalyticsBundle.findBundleByEvent(AnalyticsEvent.SEARCH_ZERO_RESULTS, analyticsV2, true) as? SegmentAnalyticsBundle)
                ?: Segment.shared.createSegmentAnalyticsBundleV2(null, AnalyticsEvent.SEARCH_ZERO_RESULTS).also {
                    it.properties?.put(AnalyticsProperty.SITE_SEARCH_KEYWORD.v2, query)
                    it.properties?.put(AnalyticsProperty.CATEGORY.v2, "search")
                }

            presenter.searchExecuteBundleV2 = (BaseAnalyticsBundle.findBundleByEvent(AnalyticsEvent.SEARCH_EXECUTE, analyticsV2, true) as? SegmentAnalyticsBundle)
                ?: Segment.shared.createSegmentAnalyticsBundleV2(null, AnalyticsEvent.SEARCH_EXECUTE).also {
                    it.properties?.put(AnalyticsProperty.SITE_SEARCH_KEYWORD.v2, query)
                    it.properties?.put(AnalyticsProperty.CATEGORY.v2, "search")
                }

            presenter.followLinkBundleV2 = (BaseAnalyticsBundle.findBundleByEvent(AnalyticsEvent.FOLLOW_LINK, analyticsV2, true) as? SegmentAnalyticsBundle)
                ?.also { it.properties?.remove(AnalyticsProperty.MODULE_POSITION.v2) }
        }
    }

    /**
     * showingPopularSearches stays null unless the popular-searches page supplied a module item
     * list; showFilters tells the view whether to draw the category bar.
     */
    data class ViewState(
        val latestQuery: String,
        val searchResults: List<Pair<ContentLink, BaseMediaItem>>,
        val selectedPosition: Int? = null,
        val showingPopularSearches: Boolean? = null,
        val showFilters: Boolean = false,
        val resultCountPerCategory: HashMap<SearchCategory, Int>,
    )

    /**
     * Starting value for the repeat check. With the improvements toggle on, a blank first query
     * trimmed to "" never equals "~", so the popular searches load. With it off, "" matches and
     * the first blank search is skipped.
     */
    private var lastSearchQuery: String? = when {
        FeatureToggles.CtvSearchImprovements.isEnabled() -> "~"
        else -> ""
    }
    /**
     * Does nothing while no view is attached. Emissions are filtered against lastSearchQuery, so a
     * slower response to an older query is never shown.
     */
    fun search(query: String) {
        if (isViewAttached()) {
            // The trimmed query is compared with the stored query, ignoring case. Example: after
            // "Abc", typing "abc " trims to "abc", matches, and returns without a request.
            if (query.trim().equals(lastSearchQuery, ignoreCase = true)) { return }
            lastSearchQuery = query


            // The blank-query branch returns on its own, so the category bucketing and stored
            // results below are left untouched.
            if (FeatureToggles.CtvSearchImprovements.isEnabled() && query.isBlank()) {
                // For improved search, show the popular searches as defaults
                if (isViewAttached()) {
                    view?.setLoaderVisible(0L, true)
                    // Items come from the first module of type "featuredContent". Items whose
                    // realize() returns null are dropped, and each remaining item is paired with
                    // its realized media.
                    val popularSearchesObservable = TvnzPlay.CONTENT_API().getSearchPage()
                        .subscribeOn(Schedulers.io())
                        .toObservable()
                        .debounce(DEBOUNCE_TIME_LONG, TimeUnit.MILLISECONDS)
                        .map { page ->
                            val module = page.mainSlot?.modules?.firstOrNull { it.type == "featuredContent" }
                            val popularSearches = module?.items?.mapNotNull {
                                it.realize()?.run { Pair(it, this) }
                            }?.also {
                                // Only runs when that module had an item list. It puts the
                                // "Popular Searches" module name on the first v1 and first v2
                                // follow-link bundle before those lists reach the bundle helpers.
                                page.analytics?.firstOrNull {
                                    (it as? SegmentAnalyticsBundle)?.event == AnalyticsEvent.FOLLOW_LINK.v1
                                }.let {
                                    (it as? SegmentAnalyticsBundle)?.properties?.put(AnalyticsProperty.MODULE_NAME.v1, "Popular Searches")
                                }
                                page.analyticsV2?.firstOrNull {
                                    (it as? SegmentAnalyticsBundle)?.event == AnalyticsEvent.FOLLOW_LINK.v2
                                }.let {
                                    (it as? SegmentAnalyticsBundle)?.properties?.put(AnalyticsProperty.MODULE_NAME.v2, "Popular Searches")
                                }
                                // The keyword is passed as "", so any v2 fallback bundles record
                                // an empty search.
                                updateAnalyticsBundles(this, page.analytics)
                                createSearchBundles(this, "", page.analyticsV2)
                            }
                            // If the page has no such module, the state is empty with
                            // showingPopularSearches null rather than false.
                            return@map ViewState(
                                latestQuery = "",
                                searchResults = popularSearches ?: emptyList(),
                                showingPopularSearches = if (popularSearches != null) true else null,
                                resultCountPerCategory = hashMapOf(),
                            )
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                    // Emitted only if no other query has been typed since this request started.
                    subscribeObservable(popularSearchesObservable) { viewstate ->
                        if (query == lastSearchQuery) {
                            viewStateSubject.onNext(viewstate)
                        }
                    }
                }
                return
            }


            // Taken once per call so the request flag, the bucketing and the emitted state all
            // agree.
            val showFilters = showingSearchCategoryFilters
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\ni::${determineLogTag()} - SearchDebug: calling search for $query")
            }
            view?.setLoaderVisible(0L, true)
            // Filtered results are requested only when the filter toggle is on and the profile
            // counts as adult.
            val searchObservable = TvnzPlay.CONTENT_API().search(query, showFilters && isAdultProfile)
                .subscribeOn(Schedulers.io())
                .toObservable()
                .debounce(DEBOUNCE_TIME_SHORT, TimeUnit.MILLISECONDS)
                .map { searchResult ->
                    if (query != lastSearchQuery) {
                        // this ensures that only the latest search query is processed and returned
                        // for the UI updates
                        return@map ViewState(
                            latestQuery = query,
                            searchResults = emptyList(),
                            showFilters = showFilters,
                            resultCountPerCategory = hashMapOf(),
                        )
                    }

                    // The maps start with ALL at 0 and an empty SHOWS list. That way a search with
                    // no hits still reports an ALL count of 0 and a SHOWS bucket.
                    val resultsList = searchResult.results
                    val categoryCountMap = hashMapOf(Pair(SearchCategory.ALL, 0))
                    val categoryResultsMap = hashMapOf(Pair(SearchCategory.SHOWS, arrayListOf<Pair<ContentLink, BaseMediaItem>>()))

                    // Results that are not BaseMediaItem are dropped. A null result list leaves
                    // results null, which is emitted as an empty list.
                    val results = resultsList?.filterIsInstance<BaseMediaItem>()?.map {
                        // embed media item in data service to be realized, if possible
                        MediaDataService.shared.addEmbedded(it)

                        // The link is built from the item's own id and type.
                        val contentLink = ContentLink().apply {
                            href = it.id
                            type = it.type
                        }

                        val result = Pair(contentLink, it)

                        // Example: an item with search categories that map to NEWS and SPORT joins
                        // both lists. Each of those counts rises by 1, and ALL rises by 1.
                        if (showFilters) {
                            // bucket results by categories to be filtered easily on client later
                            fun addToCategory(category: SearchCategory) {
                                val existingList = categoryResultsMap[category]
                                if (existingList != null) {
                                    existingList.add(result)
                                } else {
                                    categoryResultsMap[category] = arrayListOf(result)
                                }
                                // A category's count matches the size of its list, since both
                                // change together here.
                                categoryCountMap[category] = (categoryCountMap[category] ?: 0) + 1
                            }

                            it.searchCategories?.forEach {
                                SearchCategory.fromStringKey(it)?.let { category -> addToCategory(category) }
                            }
                            // Type fallback, used only when the item lists no categories. A Show
                            // is filed under MOVIES if isMovie(), else SHOWS. An item whose listed
                            // keys all fail to map gets no bucket but is still counted in ALL.
                            if (it.searchCategories.isNullOrEmpty()) {
                                when(it) {
                                    is NewsVideo -> SearchCategory.NEWS
                                    is SportsVideo -> SearchCategory.SPORT
                                    is Show -> if (it.isMovie()) SearchCategory.MOVIES else SearchCategory.SHOWS
                                    else -> null
                                }?.let { category ->
                                    addToCategory(category = category)
                                }
                            }
                            // ALL counts every media item, whatever its buckets, but only while
                            // filters are shown.
                            categoryCountMap[SearchCategory.ALL] = (categoryCountMap[SearchCategory.ALL] ?: 0) + 1
                        }

                        result
                    }
                    // Presenter state is written on the main thread, and only if the query is
                    // still the latest, so selectCategory works from the newest results.
                    AndroidSchedulers.mainThread().scheduleDirect {
                        if (query == lastSearchQuery) {
                            resultCountPerCategory = categoryCountMap
                            resultsByCategory = categoryResultsMap
                            searchResults = results ?: emptyList()

                            searchQuery = query

                            updateAnalyticsBundles(this, searchResult.analytics)
                            createSearchBundles(this, query, searchResult.analyticsV2)
                        }
                    }

                    // Applies the current filter to a fresh search. A category with no bucket
                    // yields null and then an empty list.
                    val finalResults = if (showFilters && selectedCategory != SearchCategory.ALL) {
                        categoryResultsMap[selectedCategory]
                    } else {
                        results
                    }

                    ViewState(
                        latestQuery = query,
                        searchResults = finalResults ?: emptyList(),
                        showFilters = showFilters,
                        resultCountPerCategory = categoryCountMap,
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
            // The map above already blanks stale results; this check drops them entirely.
            subscribeObservable(searchObservable) { viewState ->
                if (BuildConfig.DEBUG) {
                    loggerCache.onNext("\ni::${determineLogTag()} - SearchDebug: will return items for $query : ${query == lastSearchQuery}")
                }

                if (query == lastSearchQuery) {
                    // One zero-results or execute event is tracked per emitted search state, using
                    // the bundles refreshed for that response.
                    trackSearchFilter(isEmpty = viewState.searchResults.isEmpty())
                    viewStateSubject.onNext(viewState)
                }
            }
        }
    }

    /**
     * Stamps the selected category's label on the chosen bundle before tracking. The v1 execute
     * event is the only call made without the third argument.
     */
    fun trackSearchFilter(isEmpty: Boolean) {
        if (isEmpty) {
            zeroResultsBundle?.let {
                it.properties?.put(AnalyticsProperty.SEARCH_FILTER.v1, selectedCategory.label)
                Segment.shared.track(OnDemandApp.shared, it, true)
            }
            zeroResultsBundleV2?.let {
                it.properties?.put(AnalyticsProperty.SEARCH_FILTER.v2, selectedCategory.label)
                Segment.shared.track(OnDemandApp.shared, it, true)
            }

        } else {
            searchExecuteBundle?.let {
                it.properties?.put(AnalyticsProperty.SEARCH_FILTER.v1, selectedCategory.label)
                Segment.shared.track(OnDemandApp.shared, it)
            }
            searchExecuteBundleV2?.let {
                it.properties?.put(AnalyticsProperty.SEARCH_FILTER.v2, selectedCategory.label)
                Segment.shared.track(OnDemandApp.shared, it, true)
            }
        }
    }

    /**
     * Shows the results of the last search in one category (filter bar): ALL shows every result,
     * another category the results bucketed under it. The filter is tracked like a search.
     */
    fun selectCategory(category: SearchCategory) {
        // Re-selecting the current category neither re-emits nor tracks.
        if (category == selectedCategory) return
        selectedCategory = category
        val results = if (category == SearchCategory.ALL) {
            searchResults
        } else {
            // A category absent from the last bucketing, e.g. with filters off, shows as empty.
            resultsByCategory[category] ?: emptyList()
        }
        trackSearchFilter(isEmpty = results.isEmpty())
        // Reuses the stored query and counts, so the category bar keeps the totals of the last
        // search.
        viewStateSubject.onNext(
            ViewState(
                latestQuery = searchQuery,
                searchResults = results,
                showFilters = showingSearchCategoryFilters,
                resultCountPerCategory = resultCountPerCategory,
            )
        )
    }

    /**
     * Re-runs the stored query after a view attaches. It only takes effect when that query differs
     * from lastSearchQuery, e.g. a blank query against the "~" start value.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        search(searchQuery)
    }
}

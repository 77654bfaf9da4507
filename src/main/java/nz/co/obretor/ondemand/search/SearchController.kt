/*
 * Drives a TV search screen: an on-screen keyboard types into an input view, each text change asks
 * the presenter to search, and render() rebuilds the results grid, filter chips, title and
 * no-results message from the presenter's view state. Focus targets between keyboard, filter
 * chips, results grid and the navigation search entry are reassigned on every render and on back
 * presses. Selecting a grid tile launches a coroutine on a Default-dispatcher scope that resizes
 * the three tiles of that row on the main thread and resets the previous row. updateJob holds the
 * latest such job, so each new selection or keystroke cancels the pending one. adapterUpdating
 * mutes those selection callbacks while render() swaps the adapter's contents.
 */
package nz.co.obretor.ondemand.search

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.extensions.setHeight
import com.welveza.core4.extensions.setMargins
import decoration.SpacingDecoration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.NavigableTVController
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.SearchCategory
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.util.blacksans_semibold
import nz.co.obretor.ondemand.navigation.SideNavigationController
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.widget.keyboard.HideKeyboardOnClickListener
import nz.co.obretor.ondemand.widget.keyboard.HideKeyboardOnLongClickListener
import nz.co.obretor.ondemand.widget.keyboard.HideKeyboardOnTouchListener
import nz.co.obretor.ondemand.widget.keyboard.KeyboardFlexboxView
import nz.co.obretor.ondemand.widget.keyboard.KeyboardFocusListener
import nz.co.obretor.ondemand.widget.keyboard.KeyboardInputView
import nz.co.obretor.ondemand.widget.tvrecyclerview.ParentAlignment
import nz.co.obretor.ondemand.widget.tvrecyclerview.TvRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tiles.SearchTileViewHolder
import tiles.TileDecoration
import tvrecycler.ChildListener
import java.util.Date
import java.util.Locale

class SearchController(bundle: Bundle) : NavigableTVController<SearchPresenter, SearchPresenter.ViewState>(bundle) {

    private lateinit var searchLabelView: TextView
    private lateinit var searchInputView: KeyboardInputView
    lateinit var keyboardView: KeyboardFlexboxView
    lateinit var resultsGridView: TvRecyclerView
    private lateinit var searchResultTitleView: TextView

    private var filterContainer: View? = null
    private var filterAll: SearchFilterView? = null
    private var filterShows: SearchFilterView? = null
    private var filterMovies: SearchFilterView? = null
    private var filterNews: SearchFilterView? = null
    private var filterSport: SearchFilterView? = null

    private var noResultsTitle: TextView? = null
    private var noResultsMessage: TextView? = null

    /**
     * Adapter position of the last tile animated by updateTiles; it is divided by 3 to find the
     * previous row to reset. It starts at defaultValue (0).
     */
    private var lastPosition: Int = defaultValue
    /**
     * Wall-clock millis of the last key-down that dispatchKeyEvent let through; 0 means none has
     * been let through yet.
     */
    private var lastKeyTime: Long = 0

    /**
     * Acts only when focus moves from a view with an id onto a view with no id. Focus then goes to
     * the old view's nextFocusDown target if that view is found from its root. If there is no such
     * target, or the lookup throws, focus is cleared from the new view. Moves onto views that have
     * ids are left alone.
     */
    private val globalFocusListener = ViewTreeObserver.OnGlobalFocusChangeListener { oldFocus, newFocus ->
        if (newFocus != null && newFocus.id == View.NO_ID && oldFocus != null) {
            val currentFocusId = oldFocus.id
            if (currentFocusId != View.NO_ID) {
                try {
                    val nextFocusDownId = oldFocus.nextFocusDownId
                    if (nextFocusDownId != View.NO_ID) {
                        val nextFocusView = oldFocus.rootView.findViewById<View>(nextFocusDownId)
                        if (nextFocusView != null) {
                            nextFocusView.requestFocus()
                        } else {
                            newFocus.clearFocus()
                        }
                    } else {
                        newFocus.clearFocus()
                    }
                } catch (e: Exception) {
                    newFocus.clearFocus()
                }
            } else {
                newFocus.clearFocus()
            }
        }
    }

    /**
     * defaultScope runs updateTiles off the main thread; mainScope is used to post the tile height
     * changes back to the UI thread.
     */
    private val defaultScope = CoroutineScope(Dispatchers.Default)
    private val mainScope = CoroutineScope(Dispatchers.Main)
    private var updateJob: Job? = null
    /**
     * True only while render() clears and refills the adapter, so the grid's selection callback
     * does not start tile updates against positions that are being replaced.
     */
    private var adapterUpdating: Boolean = false
    /**
     * Set false by onEvent on any NavigateEvent and back to true by EnableInputRunnable.
     */
    var inputEnabled: Boolean = true

    override fun getLayoutResId(): Int = R.layout.controller_search

    override fun createPresenter(args: Bundle): SearchPresenter {
        return SearchPresenter()
    }

    override fun render(viewState: SearchPresenter.ViewState) {
        val searchPresenter = presenter
        val searchResults = viewState.searchResults
        val latestQuery = viewState.latestQuery
        val filterBarVisible = viewState.showFilters

        // Cases are checked in order. A visible filter bar blanks the title. Otherwise, popular
        // searches win, then an empty query, then a single result. Any other case uses the count
        // form, e.g. 4 results for "cat" gives search_query_multi with 4 and "cat".
        val labelText = when {
            filterBarVisible -> ""
            viewState.showingPopularSearches == true -> searchResultTitleView.resources.getString(R.string.search_query_popular)
            latestQuery.isEmpty() -> searchResultTitleView.resources.getString(R.string.search_query_default)
            searchResults.size == 1 -> searchResultTitleView.resources.getString(R.string.search_query_single, latestQuery)
            else -> searchResultTitleView.resources.getString(R.string.search_query_multi, searchResults.size, latestQuery)
        }

        filterContainer?.visibility = if (filterBarVisible) View.VISIBLE else View.GONE
        searchResultTitleView.visibility = if (filterBarVisible) View.INVISIBLE else View.VISIBLE
        searchResultTitleView.text = labelText

        // Only a visible filter bar can produce the no-results state; without filters, an empty
        // list leaves the empty grid visible and hides both messages.
        val noResults = searchResults.isEmpty() && filterBarVisible

        resultsGridView.visibility = if (noResults) View.INVISIBLE else View.VISIBLE
        noResultsTitle?.visibility = if (noResults) View.VISIBLE else View.GONE

        // Defaults to the All chip; the loop replaces it with the chip whose category equals
        // selectedCategory, or falls back to All if that chip view is null.
        var firstActiveFilterId = R.id.search_filterAll
        if (filterBarVisible) {
            val categories = listOf(SearchCategory.ALL, SearchCategory.SHOWS, SearchCategory.MOVIES, SearchCategory.NEWS, SearchCategory.SPORT)
            val views = listOf(filterAll, filterShows, filterMovies, filterNews, filterSport)
            // categories and views share the same order, so index i pairs each category with its
            // chip.
            for (i in categories.indices) {
                val view = views[i]
                val isActive = categories[i] == searchPresenter.selectedCategory
                if (isActive) {
                    firstActiveFilterId = view?.id ?: R.id.search_filterAll
                }
                view?.isActivated = isActive
                // A category missing from resultCountPerCategory shows a count of 0.
                view?.setResultCount(viewState.resultCountPerCategory[categories[i]] ?: 0)
            }
        }

        val adapter = resultsGridView.adapter as SearchResultsAdapter
        // Pressing up from the grid goes to the active chip when filters show, otherwise to the
        // navigation search entry.
        adapter.nextFocusUpId = if (filterBarVisible) firstActiveFilterId else R.id.navigation_search

        // The pool is cleared before and after the swap, so no recycled holder whose container
        // updateTiles may have resized is reused for the new results.
        adapterUpdating = true
        resultsGridView.setSelectedPosition(-1)
        resultsGridView.recycledViewPool.clear()
        adapter.clear()
        adapter.addAll(searchResults)
        resultsGridView.recycledViewPool.clear()
        // The flag is dropped before notifyDataSetChanged, so selection callbacks fired from here
        // on are handled again.
        adapterUpdating = false
        adapter.notifyDataSetChanged()
        // An empty grid is made unfocusable, so D-pad navigation cannot land on it.
        resultsGridView.isFocusable = !searchResults.isEmpty()

        // Up from the keyboard goes to the grid when there are results. Otherwise it goes to the
        // All chip when filters show and the presenter's own searchResults (not the view state's)
        // is non-empty. In any other case it is -1.
        val keyboardNextUpId = when {
            searchResults.isNotEmpty() -> R.id.search_resultsGrid
            filterBarVisible && searchPresenter.searchResults.isNotEmpty() -> R.id.search_filterAll
            else -> -1
        }
        val keyboardNextDownId = if (filterBarVisible) firstActiveFilterId else R.id.navigation_search
        // navigation_search, the computed up and down targets and -1 are passed in that order.
        keyboardView.applyFocusIds(R.id.navigation_search, keyboardNextUpId, keyboardNextDownId, -1)

        noResultsMessage?.let {
            if (noResults) {
                val resources = it.resources
                // The user's query is HTML-encoded before being wrapped in bold tags, so a query
                // like a<b shows literally as a<b rather than being parsed as markup.
                var text = resources.getString(R.string.search_no_results_for) + " <b>\"" + TextUtils.htmlEncode(latestQuery) + "\"</b>"
                // The category suffix is added only for a specific filter, never for All.
                if (filterBarVisible && searchPresenter.selectedCategory != SearchCategory.ALL) {
                    text += " in " + searchPresenter.selectedCategory.label
                }
                // API 24 (N) and later use the flags overload; older releases fall back to the
                // one-argument form.
                it.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(text)
                }
            }
            it.visibility = if (noResults) View.VISIBLE else View.GONE
        }
    }

    override fun onDialogPrimaryAction(id: String) {
        // Whatever the dialog id, the primary action re-runs the search with the current input
        // text.
        presenter.search(searchInputView.text.toString())
    }

    /**
     * True only when this controller is attached and is the last entry on its router's backstack.
     */
    val isTopOfBackstack: Boolean
        get() = isAttached && router.backstack.lastOrNull()?.controller == this

    /**
     * Key events are swallowed entirely while another controller is on top. For key-down, a press
     * within 125 ms of the last accepted one returns true (consumed) without moving lastKeyTime.
     * Example: downs at 1000, 1080 and 1200 ms. The first is accepted because lastKeyTime is 0.
     * The second is consumed (80 < 125). The third is accepted (200 ≥ 125). Key-ups always return
     * false.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (!isTopOfBackstack) return true

        if (event.action == KeyEvent.ACTION_DOWN) {
            val lastKeyTime = this.lastKeyTime
            val currentTime = Date().time
            val delta = currentTime - lastKeyTime
            val result = lastKeyTime > 0 && delta < 125
            if (!result) {
                this.lastKeyTime = currentTime
            }
            return result
        }
        return false
    }

    /**
     * Back from the grid goes to the activated chip when the filter bar is visible, otherwise to
     * the keyboard. Back from the chips goes to the keyboard. Only other cases reach super. While
     * not on top, back is consumed here.
     */
    override fun handleBack(): Boolean {
        if (!isTopOfBackstack) return true

        if (resultsGridView.hasFocus()) {
            if (filterContainer?.visibility == View.VISIBLE) {
                val filters = listOf(filterAll, filterShows, filterMovies, filterNews, filterSport)
                // If no chip is activated, filterAll is used; active is null only if the chip
                // views were never found.
                val active = filters.firstOrNull { it?.isActivated == true } ?: filterAll
                if (active != null) {
                    active.requestFocus()
                    return true
                }
            }
            keyboardView.requestInitialFocus()
            return true
        }

        if (filterContainer?.hasFocus() == true) {
            keyboardView.requestInitialFocus()
            return true
        }

        return super.handleBack()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        (parentController as SideNavigationController).setMenuExpanded(false)
        // Added on attach and removed in onDetach, so the focus redirect only runs while this view
        // is attached.
        view.viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusListener)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        view.viewTreeObserver.removeOnGlobalFocusChangeListener(globalFocusListener)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(navigateEvent: NavigateEvent) {
        // Any navigation event turns input off until EnableInputRunnable turns it back on.
        inputEnabled = false
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)
        searchLabelView = findView(R.id.search_search_label) as TextView
        noResultsTitle = findView(R.id.search_noResultsTitle) as TextView?
        noResultsMessage = findView(R.id.search_noResultsMessage) as TextView?

        filterContainer = findView(R.id.search_filterContainer)

        val filterAllView = findView(R.id.search_filterAll) as SearchFilterView
        filterAllView.setLabel(SearchCategory.ALL.label)
        filterAll = filterAllView

        val filterShowsView = findView(R.id.search_filterShows) as SearchFilterView
        filterShowsView.setLabel(SearchCategory.SHOWS.label)
        filterShows = filterShowsView

        val filterMoviesView = findView(R.id.search_filterMovies) as SearchFilterView
        filterMoviesView.setLabel(SearchCategory.MOVIES.label)
        // For adult profiles, right from Movies goes to News. Otherwise News and Sport are GONE,
        // so right from Movies points at Movies itself and focus stops there.
        if (presenter.isAdultProfile) {
            filterMoviesView.setNextFocusRightId(R.id.search_filterNews)
        } else {
            filterMoviesView.setNextFocusRightId(R.id.search_filterMovies)
        }
        filterMovies = filterMoviesView

        val filterNewsView = findView(R.id.search_filterNews) as SearchFilterView
        filterNewsView.setLabel(SearchCategory.NEWS.label)
        filterNewsView.visibility = if (presenter.isAdultProfile) View.VISIBLE else View.GONE
        filterNews = filterNewsView

        val filterSportView = findView(R.id.search_filterSport) as SearchFilterView
        filterSportView.setLabel(SearchCategory.SPORT.label)
        filterSportView.visibility = if (presenter.isAdultProfile) View.VISIBLE else View.GONE
        filterSport = filterSportView

        val categories = listOf(SearchCategory.ALL, SearchCategory.SHOWS, SearchCategory.MOVIES, SearchCategory.NEWS, SearchCategory.SPORT)
        val views = listOf(filterAll, filterShows, filterMovies, filterNews, filterSport)
        for (filterView in views) {
            if (filterView != null) {
                // Focusing a chip that is not yet activated makes it the only activated chip and
                // asks the presenter to select its category. Refocusing the active chip does
                // nothing, so the same category is not re-selected.
                filterView.setOnFocusChangeListener { _, hasFocus ->
                    val index = views.indexOf(filterView)
                    if (hasFocus && index >= 0 && !filterView.isActivated) {
                        for (other in views) {
                            other?.isActivated = other === filterView
                        }
                        presenter.selectCategory(categories[index])
                    }
                }
            }
        }

        val keyboard = findView(R.id.search_keyboard) as KeyboardFlexboxView
        keyboard.isFocusable = true
        // The keyboard container takes focus before its keys, and its focus listener immediately
        // forwards focus to requestInitialFocus.
        keyboard.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        keyboard.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                keyboard.requestInitialFocus()
            }
        }
        keyboardView = keyboard

        val input = findView(R.id.search_inputView) as KeyboardInputView
        input.typeface = input.blacksans_semibold
        // Touch, click and long-click handlers and the focus listener are attached only when an
        // activity is present.
        if (activity != null) {
            val type = KeyboardInputView.KeyboardType.SEARCH
            input.apply {
                // The input is never focusable, so D-pad focus stays on the keyboard keys; it is
                // set non-focusable again below whether or not an activity exists.
                isFocusable = false
                setTextIsSelectable(true)
                setOnTouchListener(HideKeyboardOnTouchListener(this))
                setOnClickListener(HideKeyboardOnClickListener(this))
                setOnLongClickListener(HideKeyboardOnLongClickListener(this))
                listener = KeyboardFocusListener(keyboard, this, type)
                isSelected = true
            }
        }

        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            // Each edit cancels any pending tile job, then searches with the new text (null
            // becomes ""). The label is hidden but keeps its space (INVISIBLE) when the text is
            // empty.
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                updateJob?.cancel()
                presenter.search(charSequence?.toString() ?: "")
                searchLabelView.visibility = if (charSequence != null && charSequence.length == 0) View.INVISIBLE else View.VISIBLE
            }
        })
        input.isFocusable = false
        searchInputView = input

        keyboardView.applyFocusIds(R.id.navigation_search)

        // Throws if the controller has no resources at this point.
        val resources = resources!!
        val xMargin = resources.getDimensionPixelSize(R.dimen.side_navigation_collapsed_width)
        val topMargin = resources.getDimensionPixelSize(R.dimen.side_navigation_search_top_margin)
        // The input is pushed right by the collapsed side-navigation width.
        searchInputView.setMargins(start = xMargin, top = topMargin)

        val tvRecyclerView = findView(R.id.search_resultsGrid) as TvRecyclerView
        tvRecyclerView.isFocusable = true
        tvRecyclerView.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        tvRecyclerView.setParentAlignment(ParentAlignment(ParentAlignment.Edge.MIN, 0, 0.72f))
        tvRecyclerView.setHasFixedSize(false)
        // Three columns; updateTiles and resetTileRange hard-code 3 tiles per row, so they must
        // change together with this span count.
        tvRecyclerView.setSpanCount(3)
        tvRecyclerView.adapter = SearchResultsAdapter(
            tvRecyclerView.context,
            R.id.navigation_search,
            R.id.search_keyboard,
            { pos, isAnimate ->
                val adapter = tvRecyclerView.adapter
                // Ignored during render()'s adapter swap and for positions outside the adapter.
                // Otherwise the previous tile job is cancelled and a new updateTiles job replaces
                // it.
                if (!adapterUpdating && pos >= 0 && adapter != null && pos < adapter.getItemCount()) {
                    updateJob?.cancel()
                    updateJob = defaultScope.launch {
                        updateTiles(pos, isAnimate)
                    }
                }
            },
            { pos, item ->
                val searchPresenter = presenter
                // Clicks on items without a page link, or at a negative position, do nothing.
                if (item.page?.link != null && pos >= 0) {
                    val followLinkBundle = searchPresenter.followLinkBundle
                    if (followLinkBundle != null) {
                        // SHOW_ID is removed first so that a non-Show item never carries the
                        // previous item's id. Position is reported 1-based, so pos 0 is sent as
                        // "1".
                        followLinkBundle.properties?.remove(AnalyticsProperty.SHOW_ID.v1)
                        (item as? Show)?.showId?.let { showId ->
                            searchPresenter.followLinkBundle?.properties?.put(AnalyticsProperty.SHOW_ID.v1, showId)
                        }
                        searchPresenter.followLinkBundle?.properties?.put(AnalyticsProperty.ITEM_POSITION.v1, (pos + 1).toString())
                        Segment.shared.track(OnDemandApp.shared, searchPresenter.followLinkBundle)
                    }
                    val followLinkBundleV2 = searchPresenter.followLinkBundleV2
                    if (followLinkBundleV2 != null) {
                        followLinkBundleV2.properties?.remove(AnalyticsProperty.SHOW_ID.v2)
                        (item as? Show)?.showId?.let { showId ->
                            searchPresenter.followLinkBundleV2?.properties?.put(AnalyticsProperty.SHOW_ID.v2, showId)
                        }
                        searchPresenter.followLinkBundleV2?.properties?.put(AnalyticsProperty.ITEM_POSITION.v2, (pos + 1).toString())
                        // The v2 bundle also records the currently selected filter's label.
                        searchPresenter.followLinkBundleV2?.properties?.put(AnalyticsProperty.SEARCH_FILTER.v2, searchPresenter.selectedCategory.label)
                        Segment.shared.track(OnDemandApp.shared, searchPresenter.followLinkBundleV2, true)
                    }
                    // Navigation is posted on the app bus after both analytics events have been
                    // tracked.
                    OnDemandApp.shared.bus.post(NavigateEvent.push(item, NavigateEvent.Screen.SEARCH))
                }
                Unit
            })
        tvRecyclerView.addItemDecoration(TileDecoration())
        val spacingDimen = OnDemandApp.shared.getResources().getDimensionPixelSize(R.dimen.padding)
        tvRecyclerView.addItemDecoration(SpacingDecoration(spacingDimen, 0, 0, null))
        val tileSelectionListener = TileSelectionListener()
        tvRecyclerView.getLayoutHelper().focusHelper.listeners.add(tileSelectionListener)
        // Grid focus is forwarded to its first laid-out child, which is not necessarily adapter
        // position 0.
        tvRecyclerView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                tvRecyclerView.getChildAt(0)?.requestFocus()
            }
        }
        resultsGridView = tvRecyclerView
        searchResultTitleView = findView(R.id.search_currentQueryTitleView) as TextView

        // Focus the keyboard's "1" key
        var oneView: View? = null
        // Only direct children of the keyboard are checked, and the first text view whose text
        // equals "1" stops the scan.
        for (i in 0 until keyboard.childCount) {
            val child = keyboard.getChildAt(i)
            if (child is AppCompatTextView &&
                (child.getText() == "1".lowercase(Locale.ROOT) || child.getText() == "1".uppercase(Locale.ROOT))
            ) {
                oneView = child
                break
            }
        }

        // Without a "1" key, the keyboard container is focused, and its focus listener then calls
        // requestInitialFocus.
        if (oneView != null) {
            oneView.requestFocus()
        } else {
            keyboardView.requestFocus()
        }
    }

    private companion object {
        /**
         * Initial value for lastPosition.
         */
        const val defaultValue = 0
    }

    /**
     * Row is pos / 3. In animate mode, the holder is fetched on Main. If it is missing, the
     * function returns without touching lastPosition. Height is (0.7 × scale + 0.3) ×
     * extraSpacing, truncated, plus tileHeight. Example: extraSpacing 40, tileHeight 200. Scale 1
     * gives 240, the same as the reset height. Scale 0 gives 12 + 200 = 212.
     */
    private suspend fun CoroutineScope.updateTiles(pos: Int, isAnimate: Boolean) {
        val lastLastPos = lastPosition
        val current = pos / 3

        if (isAnimate) {
            var viewHolder: RecyclerView.ViewHolder? = null
            try {
                viewHolder = withContext(Dispatchers.Main) {
                    resultsGridView.findViewHolderForAdapterPosition(pos)
                }
            } catch (e: Exception) {
                // ignore
            }

            viewHolder ?: return
            val tileViewHolder = viewHolder as? SearchTileViewHolder
            val scale = tileViewHolder?.scale ?: 1
            val hyp = (0.7 * scale) + 0.3
            val height = ((hyp * TileLayoutConfig.extraSpacing).toInt() + TileLayoutConfig.tileHeight).toInt()

            if (height > 0) {
                val start = current * 3
                // end is clamped to the item count. Example: with 7 items and pos 6, the row is 2,
                // so only index 6 is resized (start 6, end min(9, 7) = 7).
                val end = minOf((current + 1) * 3, resultsGridView.adapter?.itemCount ?: 0)
                for (i in start until end) {
                    // Indexes are skipped once the job is cancelled or the grid has no children.
                    // An out-of-range index returns from the whole function, which skips the row
                    // reset and the lastPosition update.
                    if (isActive && resultsGridView.childCount != 0) {
                        if (i < 0 || i >= (resultsGridView.adapter?.itemCount ?: 0)) return
                        val targetPos = i
                        // Height changes are posted to mainScope because this code runs on
                        // Default. Those launched jobs are not children of updateJob, so
                        // cancelling it does not stop jobs already posted.
                        mainScope.launch {
                            try {
                                val vh = resultsGridView.findViewHolderForAdapterPosition(targetPos)
                                (vh as? SearchTileViewHolder)?.container?.let {
                                    it.setHeight(height)
                                }
                            } catch (e: Exception) {
                                // ignore
                            }
                        }
                    }
                }
            }

            // The previous row is reset only when the selection moved to another row. Example:
            // lastPosition 4, pos 7 gives row 1 vs 2, so row 1 is reset. Moving 4 → 5 stays in row
            // 1, so nothing is reset.
            val lastLastRow = if (lastLastPos != pos) lastLastPos / 3 else current
            if (lastLastRow != current) {
                resetTileRange(lastLastRow)
            }
            lastPosition = pos
        } else {
            // In non-animate mode, the code waits 100 ms. It gives up if a newer selection or
            // keystroke cancelled the job or another controller is on top, and otherwise restores
            // the current row to full height.
            delay(100)
            if (!isActive) return
            if (!isTopOfBackstack) return
            resetTileRange(current)
        }
    }

    /**
     * Restores every tile in the given row to tileHeight + extraSpacing, using the same clamping
     * and cancellation rules as updateTiles.
     */
    private fun CoroutineScope.resetTileRange(row: Int) {
        val start = row * 3
        val end = minOf((row + 1) * 3, resultsGridView.adapter?.itemCount ?: 0)
        for (i in start until end) {
            if (isActive && resultsGridView.childCount != 0) {
                if (i < 0 || i >= (resultsGridView.adapter?.itemCount ?: 0)) return
                val targetPos = i
                mainScope.launch {
                    try {
                        val vh = resultsGridView.findViewHolderForAdapterPosition(targetPos)
                        (vh as? SearchTileViewHolder)?.container?.let {
                            it.setHeight(TileLayoutConfig.tileHeight + TileLayoutConfig.extraSpacing)
                        }
                    } catch (e: Exception) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Registered with the grid's focus helper; both callbacks do nothing.
     */
    class TileSelectionListener : ChildListener {
        override fun onTileFocused(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, extra: Int) {}
        override fun onTileScrollStateChanged(parent: RecyclerView, state: Int) {}
    }

    /**
     * Turns inputEnabled back on for the given controller when run; it is the counterpart to
     * onEvent, which turns it off.
     */
    class EnableInputRunnable(private val controller: SearchController) : Runnable {
        override fun run() {
            controller.inputEnabled = true
        }
    }
}

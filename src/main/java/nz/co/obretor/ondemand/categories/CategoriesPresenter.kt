/*
 * Builds the view states for a categories screen, either one category page on its own or a menu of
 * categories with the page of the selected item. On attach the presenter loads the menu page
 * "/shows" when hasMenu is set, and otherwise loads initialCategory directly. Each fetched page is
 * reshaped first: hero items are copied to the front of the content grid, and flags for belts, top
 * picks and scroll-to-top are worked out. The result is pushed through viewStateSubject, and later
 * steps read it back through viewState. Menu selections run in a cancellable coroutine and a
 * disposable subscription, and each new selection replaces both.
 */
package nz.co.obretor.ondemand.categories

import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.base.BaseTVView
import nz.co.obretor.ondemand.categories.CategoriesPresenter.CategoriesState.MultipleCategories
import nz.co.obretor.ondemand.categories.CategoriesPresenter.CategoriesState.SingleCategory
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.page.Page
import nz.co.obretor.ondemand.common.model.page.layout.CategoryLayout
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.ContentGrid
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedContent
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.tv.R

class CategoriesPresenter constructor(private val app: OnDemandApp, contentAPI: ContentServiceBroker, private val initialCategory: String, private val hasMenu: Boolean) : BaseTVPresenter<CategoriesPresenter.CategoriesState, CategoriesPresenter>() {

    private val contentService: ContentServiceBroker = contentAPI
    /**
     * The base constructor takes contentTitle and showTopPicks only as plain parameters, so only
     * page, contentPosition, isBrandedChannel and showScrollToTop are shared properties; the
     * subclasses declare the rest themselves.
     */
    sealed class CategoriesState(open val page: Page?, open val contentPosition: Int, contentTitle: String, showTopPicks: Boolean, open val isBrandedChannel: Boolean, open val showScrollToTop: Boolean) {

        data class SingleCategory(override val page: Page?, override val contentPosition: Int, val contentTitle: String, val showTopPicks: Boolean, val hasBelts: Boolean = false,
                                  val isFavourites: Boolean = false, val isEmptyFavourites: Boolean = false, override val isBrandedChannel: Boolean, override val showScrollToTop: Boolean) :
            CategoriesState(page, contentPosition, contentTitle, showTopPicks, isBrandedChannel, showScrollToTop)

        /**
         * The menu state always passes false for isBrandedChannel to the base class.
         */
        data class MultipleCategories(val menuItems: List<Pair<String, String>>, val menuPosition: Int, val openMenu: Boolean, val showFavIcon: Boolean, val showNavMenu: Boolean, override val page: Page?, override val contentPosition: Int, val contentTitle: String, val showTopPicks: Boolean, override val showScrollToTop: Boolean) :
            CategoriesState(page, contentPosition, contentTitle, showTopPicks, false, showScrollToTop)
    }

    //subscription of the current menu item request
    var disposable: Disposable? = null

    /**
     * Coroutines start on the IO dispatcher, but the menu-item job only waits there and switches
     * to Main for the actual work.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Holds the latest menu-item coroutine; it is cancelled on detach and at the start of every
     * selection.
     */
    var job: Job? = null

    companion object {
        /**
         * Content position given to the menu state when the menu is first built.
         */
        const val DEFAULT_POSITION = 0
    }

    /**
     * The favourites flag comes from substrings of the category key, so any key containing
     * "my-favourites" or "my-list" is fetched as a favourites page.
     */
    fun loadCategory(presenter: CategoriesPresenter) {
        val tag = "API_TAG_CATEGORY"
        val isFavourite = (presenter.initialCategory.contains("my-favourites") ||
                presenter.initialCategory.contains("my-list"))
        val categoryObservable = presenter.contentService.getPage(presenter.initialCategory, isFavourite)
        presenter.subscribeSingle(
            categoryObservable.map { page ->
                view?.activity?.let {
                    Segment.shared.track(it, page.analytics)
                    Segment.shared.track(it, page.analyticsV2, true)
                }
                // Counts FeaturedContent modules in the main slot; a null slot or module list
                // counts as 0, which leaves hasBelts false.
                val featuredModules = page.mainSlot?.modules?.filter { it is FeaturedContent }?.size?: 0
                var hasBelts = featuredModules > 0

                val heroFeatured = page.heroSlot?.modules?.find {it is FeaturedContent } as? FeaturedContent
                // Item count of the first ContentGrid, forced to 0 for favourites so they only
                // enter the branch below through isFavourite.
                val gridModules = if (isFavourite)  0 else page.mainSlot?.modules?.find {it is ContentGrid }?.items?.size?: 0
                var showTopPicks = false

                if (isFavourite || gridModules > 0) {
                    if (isFavourite) {
                        hasBelts = false
                    }
                    // Flattens the items of every hero module into one list, or an empty list when
                    // there is no hero slot.
                    val heroItems = page.heroSlot?.modules?.asSequence()
                        ?.map { it.items.asSequence() }
                        ?.flatten()?.toList() ?: emptyList<ContentLink>()

                    // The itemsTaken flag on the hero FeaturedContent makes the move happen at
                    // most once per page object, even if the same page is mapped again.
                    if (!isFavourite && heroItems.isNotEmpty() && heroFeatured?.itemsTaken != true) {
                        val list = ArrayList(heroItems)
                        // Pads the copied hero items to five entries with blank ContentLinks, e.g.
                        // 3 hero items get 2 blanks; 5 or more get none.
                        for (i in list.size until 5) {
                            list.add(ContentLink())
                        }
                        //checking if it already exist in main slot
                        val mainItems =
                            (page.mainSlot?.modules?.find { it is ContentGrid }?.items
                                ?: mutableListOf()).take(5)
                        // Prepends only when the first five grid items do not already hold every
                        // padded entry; with no ContentGrid the addAll goes into a fresh throwaway
                        // list.
                        if (!mainItems.containsAll(list)) {
                            (page.mainSlot?.modules?.find { it is ContentGrid }?.items
                                ?: mutableListOf()).addAll(0, list)
                        }
                        //mark the hero items as moved
                        heroFeatured?.itemsTaken = true
                        showTopPicks = true
                    }
                }
                //handle empty my list
                val feature = if (isFavourite) page.mainSlot?.modules?.filter { it is FeaturedFavourites }?.flatMap { it.items } else null
                // A favourites page counts as empty when it has no FeaturedFavourites items; then
                // newModules is null and scrollToTop stays false.
                val isEmptyMyList = isFavourite && (feature == null || feature.isEmpty())
                val newModules = if (isEmptyMyList) {
                    null
                } else {
                    page.mainSlot?.modules
                }

                var scrollToTop = false
                newModules?.let { modules ->
                    val items = modules.filter { it is ContentGrid || it is FeaturedContent }
                    // True with more than one grid or featured module, or with a single one
                    // holding over five items: one grid of 6 gives true, of 5 gives false.
                    scrollToTop = if (items.size > 1) true else items.firstOrNull()?.items?.size?:0 > 5
                }

                // Keeps the content position of the previous state, or 0 on the first load.
                val newPosition = viewState?.contentPosition ?: 0
                // Favourites use the bare page title; other pages format it with
                // categories_topTitle.
                val showFavIcon = if (isFavourite) page.title else app.getString(R.string.categories_topTitle, page.title)
                // A page is branded when its layout is a CategoryLayout whose category has a logo.
                val branded = (page.layout as? CategoryLayout)?.category?.logo != null
                SingleCategory(
                    page,
                    newPosition,
                    showFavIcon,
                    showTopPicks,
                    hasBelts,
                    isFavourite,
                    isEmptyMyList,
                    branded,
                    scrollToTop
                )

            },
            {
                presenter.viewStateSubject.onNext(it)
            },
            loadingIndication = { loading ->
                if (presenter.isFirstAttach) {
                    presenter.view?.let {
                        it.setLoaderVisible(0, loading)
                    }
                }

            },
            tag = tag
        )
    }

    //This function is used to release all the active job
    override fun onViewDetached(view: BaseTVView<CategoriesState, CategoriesPresenter>) {
        // Only the coroutine is cancelled here; a subscription already stored in disposable is
        // left to the base class.
        super.onViewDetached(view)
        //cancel the running job
        job?.cancel(null)
    }

    private fun loadMenu(isReloading: Boolean) {
        val tag = "API_TAG_MENU"
        // The loader is hidden by the third callback below; the success callback does not touch
        // it.
        view?.setLoaderVisible(0, true)
        val menuObservable = contentService.getPage("/shows")
        subscribeSingle(
            menuObservable
                .map { page ->
                val items = page.mainSlot?.modules?.asSequence()
                    ?.filter { !it.title.isNullOrBlank() && !it.moreLink?.link.isNullOrBlank() }
                    ?.filter { it.moreLink?.link != "/categories/my-favourites" }
                    ?.filter { it.moreLink?.link != "/categories/christmas" }
                    ?.map { it.moreLink!!.link!! to it.title!! }
                    ?.toList()
                    ?: emptyList<Pair<String, String>>()

                // Analytics are tracked only while the view still has an activity.
                view?.activity?.let {
                    Segment.shared.track(it, page.analytics)
                    Segment.shared.track(it, page.analyticsV2, true)
                }

                // Selects the menu entry whose link equals initialCategory, falling back to the
                // first entry, e.g. an unknown key gives index 0.
                var index = items.indexOfFirst { it.first == initialCategory }
                index = if (index < 0) 0 else index

                // The menu opens by itself only when hasMenu is set and this is not a reload.
                val openMenu = hasMenu && !isReloading

                // page is null, so the first onMenuItemSelected for this index cannot take the
                // no-fetch shortcut and always loads the page.
                MultipleCategories(items, index, openMenu, false, true, null, DEFAULT_POSITION, "", false, false)
            },
            {
                viewStateSubject.onNext(it)
            },
            {
                view?.setLoaderVisible(0, false)
                false
            },
            {

            },
            tag = tag
        )
    }

    /**
     * Opening also sets showNavMenu, which collapseMenu leaves as it is.
     */
    fun openMenu() {
        (viewState as? MultipleCategories)?.let {
            viewStateSubject.onNext(it.copy(openMenu = true, showNavMenu = true))
        }
    }

    fun collapseMenu() {
        (viewState as? MultipleCategories)?.let {
            viewStateSubject.onNext(it.copy(openMenu = false))
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        //Checking for new API menu Flag
        if (isFirstAttach &&  hasMenu) {
            loadMenu(false)
        } else if (!isFirstAttach && hasMenu) {
            //reattach logic: reload the menu when there is no state, else reselect the current menu item
            if (viewState == null) {
                loadMenu(false)
            } else {
                val menuPosition = (requireViewState as MultipleCategories).menuPosition
                // Reattaching reselects the current item, so its loaded page is shown again (focus
                // leaving the menu sets the position to 0, which is no reason to fetch item 0
                // over the category that was open). The cast assumes the menu state, since
                // hasMenu is set.
                onMenuItemSelected(menuPosition, false)
            }
        } else if(!hasMenu){
            // Without a menu the single category is loaded again on every attach.
            loadCategory(this)
        }
    }

    fun onMenuItemSelected(index: Int, reloadMenu: Boolean) {
        val tag = "API_TAG_MENU_ITEM"
        // Read before cancelling, so a selection that arrives while the previous job is still
        // pending is delayed by 400 ms, which collapses quick menu moves into one fetch.
        val isJobActive = (job?.isActive ?: false)
        job?.cancel(null)
        disposable?.dispose()
        // Reselecting the current index with a loaded page re-emits a copy of the state instead of
        // fetching again, unless reloadMenu is set.
        if (!reloadMenu && index == (requireViewState as MultipleCategories).menuPosition && (requireViewState as MultipleCategories).page != null) {
            view?.setLoaderVisible(0, false)
            viewStateSubject.onNext((requireViewState as MultipleCategories).copy())
            return
        }

        view?.setLoaderVisible(0, true)
        job = scope.launch {
            if (isJobActive && !reloadMenu) {
                delay(400)
            }
            // Checked after the optional delay so that a job cancelled by a newer selection does
            // not fetch.
            if (isActive) {
                withContext(Dispatchers.Main) {
                    val stateMultipleCategories = requireViewState as MultipleCategories
                    // The index must lie within menuItems, or this lookup throws.
                    val categoryKey = (stateMultipleCategories).menuItems[index].first

                    val categoryObservable = contentService.getPage(categoryKey)
                    subscribeSingle(
                        categoryObservable
                            .map { page ->
                                val heroFeatured = page.heroSlot?.modules?.find { it is FeaturedContent } as? FeaturedContent
                                val isFavourites = page.isMyFavouritesPage
                                var hasBelts = false

                                if (heroFeatured is FeaturedContent) {
                                    // Up to the first five hero items are taken; only they are
                                    // padded and prepended.
                                    val firstItems = heroFeatured.items?.take(5)?.toList() ?: emptyList()
                                    // Belts exist only on non-favourites pages whose hero module
                                    // has items.
                                    hasBelts = !isFavourites && firstItems.isNotEmpty()
                                    if (hasBelts && !heroFeatured.itemsTaken) {
                                        val list = ArrayList(firstItems)
                                        for (i in firstItems.size until 5) {
                                            list.add(ContentLink())
                                        }
                                        // Unlike loadCategory there is no containsAll check here;
                                        // only itemsTaken prevents a second prepend.
                                        page.mainSlot?.modules?.find { it is ContentGrid }?.items?.addAll(0, list)
                                        heroFeatured.itemsTaken = true
                                    }
                                }

                                val mainModules = page.mainSlot?.modules
                                var showTopPicks = false

                                mainModules?.let { modules ->
                                    val items = modules.filter { it is ContentGrid || it is FeaturedContent }
                                    // Same rule as the scroll-to-top flag in loadCategory: more
                                    // than one grid or featured module, or a single one with over
                                    // five items.
                                    showTopPicks = if (items.size > 1) true else items.firstOrNull()?.items?.size?:0 > 5
                                }

                                // The state is read again inside map, because the response arrives
                                // after the selection and other fields may have changed meanwhile.
                                val state = (requireViewState as MultipleCategories)
                                val newPosition = state.contentPosition
                                val showFavIcon =
                                    if (isFavourites) {
                                        page.title
                                    } else {
                                        // Non-favourites pages without belts get an empty title.
                                        if (hasBelts) {
                                            app.getString(R.string.categories_topTitle, page.title)
                                        } else {
                                            ""
                                        }
                                    }

                                // Arguments are positional: isFavourites fills showFavIcon,
                                // hasBelts fills showTopPicks, and the local showTopPicks fills
                                // showScrollToTop.
                                MultipleCategories(
                                    state.menuItems,
                                    index,
                                    state.openMenu,
                                    isFavourites,
                                    state.showNavMenu,
                                    page,
                                    newPosition,
                                    showFavIcon,
                                    hasBelts,
                                    showTopPicks
                                )
                            }
                            .doOnSubscribe { disposable = it },
                        {
                            // The state is emitted before the loader is hidden.
                            viewStateSubject.onNext(it)
                            view?.setLoaderVisible(0, false)
                        },
                        {
                            view?.setLoaderVisible(0, false)
                            false
                        },
                        {

                        },
                        tag = tag
                    )
                }
            } else {
                // Clears any subscription that is still stored and hides the loader that was shown
                // before the launch.
                disposable?.dispose()
                view?.setLoaderVisible(0, false)
            }
        }

    }
}

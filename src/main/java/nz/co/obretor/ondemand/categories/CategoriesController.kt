/*
 * Shows category pages as a vertical grid with a details area above it, and an optional menu of
 * categories beside it. CategoriesController builds one local adapter per module of the page's
 * main slot into one CompositeRecyclerAdapter. It keeps that adapter across view rebuilds and
 * fills the details area from the focused item. FocusScrollListener follows the focused row as the
 * grid scrolls, toggles the details area through setGridMargins and scrolls the focused row into
 * place. The small action classes are callbacks that route focus and clicks back into the
 * controller. A state that arrives during a grid layout pass waits in pendingState until
 * runPendingUpdate applies it.
 */
package nz.co.obretor.ondemand.categories

import android.view.View
import android.animation.Animator
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.leanback.widget.VerticalGridView
import animation.PagePresenter
import app.callbacks.DeferredAction
import app.focus.AnimationEndListener
import app.focus.CategoriesHeaderAdapter
import app.focus.CategoriesMenuAdapter
import app.focus.ClickActionListener
import app.focus.FocusChangeHandler
import app.focus.GlobalFocusListener
import app.focus.ModuleRow
import app.home.hero.BackToTopItem
import com.github.chuross.recyclerviewadapters.LocalAdapter
import decorations.PositionSmoothScroller
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.NavigableTVController
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.events.SavedItemsUpdatedEvent
import nz.co.obretor.ondemand.common.events.TileFocusEvent
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.page.Page
import nz.co.obretor.ondemand.common.model.page.layout.CategoryLayout
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.ContentGrid
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedContent
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.ui.presenters.LayoutPresenter
import nz.co.obretor.ondemand.common.ui.presenters.SlotPresenter
import nz.co.obretor.ondemand.common.util.load
import nz.co.obretor.ondemand.common.util.topController
import nz.co.obretor.ondemand.tv.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.ui.modules.SlotModuleAdapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import app.tv.belt.TvModuleBeltItem

import com.welveza.core4.extensions.toPx
import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter

import decorations.smoothScrollTo

import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.support.widget.tiles.FullWidthItemView
import nz.co.obretor.ondemand.widget.tvrecyclerview.TvRecyclerView

class FocusScrollListener(
    private val view: TvRecyclerView,
    private val controller: CategoriesController
) : RecyclerView.OnScrollListener() {

    /**
     * Null until the first focused row is seen, so the first scroll that finds focus in the grid
     * always counts as a move.
     */
    private var lastFocusedPosition: Int? = null
    /**
     * Both this flag and the two below start true, so the first focused row is compared against a
     * belt row that has movie tiles.
     */
    private var scrollPending = true
    private var wasContentTile = true
    private var wasOnEdge = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // The smooth scrolls started below also call onScrolled again. With the focus unchanged,
        // they reach the branch that checks scrollPending, which limits each change to one extra
        // scroll.
        super.onScrolled(recyclerView, dx, dy)

        // ignore small vertical scroll steps
        if (Math.abs(dy) < 5) return

        val layoutManager = view.layoutManager
        // Only a GridLayoutManager is handled. With any other layout manager, scrolling is left
        // alone.
        if (layoutManager is GridLayoutManager) {
            val childInFocus = layoutManager.focusedChild
            val focusedPosition = childInFocus?.let { layoutManager.getPosition(childInFocus) }

            // focusedChild is null when focus is outside the grid, so nothing is tracked then.
            if (focusedPosition == null) return

            // focused position unchanged: only finish a pending scroll
            if (focusedPosition == lastFocusedPosition)
            {
                if (scrollPending) {
                    scrollPending = false
                    controller.contentGridView.smoothScrollTo(controller.scroller, focusedPosition)
                }
                return
            }

            lastFocusedPosition = focusedPosition

            // isLast is true when the focused row is a belt whose module has movie tiles.
            val isLast = focusedPosition.let {
                controller.hasMovieTilesAt(it)
            }
            // A row counts as a content tile when it has movie tiles, or when its local adapter in
            // the composite is a TvModuleBeltItem.
            val isContentTile = isLast ||
                    controller.contentGridView.adapter.let {
                        if (it is CompositeRecyclerAdapter)
                            it.getLocalAdapterItem(focusedPosition)?.getLocalAdapter() is TvModuleBeltItem
                        else
                            false
                    }

            // For example, moving from a grid row (wasContentTile false) to a belt row
            // (isContentTile true) makes changed true. The details area is toggled, and the next
            // onScrolled at the same position scrolls once more.
            val changed = isContentTile != wasContentTile || isLast != wasOnEdge
            scrollPending = changed
            if (changed) controller.setGridMargins(isContentTile)
            wasContentTile = isContentTile
            wasOnEdge = isLast

            controller.contentGridView.smoothScrollTo(controller.scroller, focusedPosition)
        }
    }
}

/**
 * Each read of this property returns a new lambda that accepts only FullWidthItemView instances.
 */
internal val CategoriesController.tilesFilter : (View) -> Boolean
    get() = {

            view -> view is FullWidthItemView
    }


class SingleCategoryFocusAction(
    private val controller: CategoriesController
) : (BaseMediaItem) -> Unit {
    /**
     * Rows are made focusable again before the details change. The log line is pushed only in
     * debug builds.
     */
    override operator fun invoke(tile: BaseMediaItem) {
        CategoriesController.makeFocusable(controller)
        if (BuildConfig.DEBUG)
            loggerCache.onNext("\ni::${controller.determineLogTag()} - ${"onMediaFocusedCallback item: ${tile.type}"}")

        controller.onMediaFocused(tile)
    }
}

class MenuAdapterAction(
    private val controller: CategoriesController
) : () -> Unit {
    /**
     * Sends focus back to the last focused row, or to the grid.
     */
    override operator fun invoke() {
        controller.restoreFocus()
    }
}

class ScrollToTopAction(
    private val adapter: CompositeRecyclerAdapter,
    private val controller: CategoriesController
) : () -> Unit {
    /**
     * Every belt's fade position is reset to 0. The row before the last one is undimmed; when
     * buildAdapters adds the back-to-top item, that item is last. For example, with 6 items, the
     * row at position 4 is undimmed.
     */
    override operator fun invoke() {
        adapter.localAdapters.forEach {
            if (it is TvModuleBeltItem) {
                (it as TvModuleBeltItem).fadeBeforePosition = 0
            }
        }
        (adapter.getLocalAdapterItem(adapter.itemCount - 2))?.getLocalAdapter().let {
            (it as? TvModuleBeltItem)?.dimmed = false
        }
        // The grid jumps to the top at once, then slides up from 200 dp below over 400 ms.
        // activity!! throws if the controller has no activity. At the end of the animation,
        // focusListener restores focus.
        with(controller) {
            contentGridView.alpha = 1f
            contentGridView.translationY = 200.toPx(activity!!).toFloat()
            contentGridView.animate()?.translationY(0f)?.setDuration(400)?.setListener(focusListener)?.start()
            contentGridView.scrollToPosition(0)
        }
    }
}

class MultipleCategoriesGridAction(
    private val controller: CategoriesController
) : () -> Unit {
    /**
     * Sends focus back to the last focused row, or to the grid.
     */
    override operator fun invoke() {
        controller.restoreFocus()
    }
}

class MultipleCategoriesGridFocusAction(
    private val controller: CategoriesController
) : (BaseMediaItem) -> Unit {
    /**
     * Rows are made focusable again before the details change. The log line is pushed only in
     * debug builds.
     */
    override operator fun invoke(tile: BaseMediaItem) {
        CategoriesController.makeFocusable(controller)
        if (BuildConfig.DEBUG)
            loggerCache.onNext("\ni::${controller.determineLogTag()} - ${"onMediaFocusedCallback item: ${tile.type}"}")

        controller.onMediaFocused(tile)
    }
}

class MultipleCategoriesBeltsAction(
    private val controller: CategoriesController
) : () -> Unit {
    /**
     * Sends focus back to the last focused row, or to the grid.
     */
    override operator fun invoke() {
        controller.restoreFocus()
    }
}

/**
 * Category pages: the Categories tab (a menu of categories beside the selected category's grid),
 * the My Favourites and My List tabs, and standalone category pages, all loaded by
 * [CategoriesPresenter] from "BUNDLE_INITIAL_CATEGORY". The details of the focused show sit above
 * the grid; an empty favourites list shows its own message.
 */
class CategoriesController(bundle: Bundle) : NavigableTVController<CategoriesPresenter, CategoriesPresenter.CategoriesState>(bundle) {

    /**
     * These lateinit views are set in onViewCreated; reading them before that throws.
     */
    lateinit var contentGridView: TvRecyclerView
    lateinit var menuGridView: VerticalGridView
    lateinit var categoryNameView: TextView
    lateinit var subHubTitleContainer: View
    lateinit var brandLogoView: ImageView
    /**
     * The nullable views may be missing from the layout, so every use goes through a safe call.
     */
    private var titleView: TextView? = null
    private var descriptionView: TextView? = null
    private var moodsView: TextView? = null
    private var coverView: ImageView? = null
    private var heroContainer: View? = null
    private var noFavouritesView: View? = null
    var navigateHintView: View? = null
    var navigateHintSelection: View? = null

    /**
     * Set from the grid's focused child when a NavigateEvent arrives. restoreFocus uses it only
     * while it is still a child of the grid.
     */
    var lastFocusedView: View? = null
    /**
     * Set to true once a page has been put into the adapter.
     */
    var focusablesInitialized = false
    var scroller: PositionSmoothScroller? = null

    /**
     * One composite adapter lives as long as the controller, across view rebuilds, so a rebuilt
     * view shows the same rows without a reload.
     */
    private val adapter = CompositeRecyclerAdapter()
    private var menuAdapter: CategoriesMenuAdapter? = null
    /**
     * The labels of the current menu, compared in renderMenu to decide whether the menu must be
     * rebuilt.
     */
    private var menuLabels: List<*>? = null
    /**
     * Compared by identity in showPage, so the same Page object is not built twice.
     */
    private var shownPage: Page? = null
    /**
     * Holds only the latest deferred state; a newer one replaces it before it is applied.
     */
    private var pendingState: CategoriesPresenter.CategoriesState? = null

    /**
     * When the grid slides back after a jump to the top, focus returns to its first row.
     */
    val focusListener: Animator.AnimatorListener = AnimationEndListener { restoreFocus() }

    /**
     * The side navigation's items; focus landing on one of them from the menu or content closes
     * the categories menu.
     */
    val menuItemsIds = listOf(
        R.id.navigation_home,
        R.id.navigation_categories,
        R.id.navigation_heihei,
        R.id.navigation_my_favourites,
        R.id.navigation_movies,
        R.id.navigation_live_tv,
        R.id.navigation_tv,
        R.id.navigation_my_list,
        R.id.navigation_news,
        R.id.navigation_sports,
        R.id.navigation_search,
        R.id.navigation_settings
    )

    /**
     * Added when the view attaches and removed when it detaches, so it never outlives the view
     * tree.
     */
    private val globalFocusListener = GlobalFocusListener(this, 0)

    override fun getLayoutResId(): Int = R.layout.controller_categories

    /**
     * When there is no initial category, an empty string is passed. The menu flag defaults to
     * false.
     */
    override fun createPresenter(args: Bundle): CategoriesPresenter = CategoriesPresenter(
        OnDemandApp.shared,
        ContentServiceBroker.instance,
        args.getString("BUNDLE_INITIAL_CATEGORY") ?: "",
        args.getBoolean("BUNDLE_ENABLE_MENU", false)
    )

    /**
     * Read from the arguments on every call; false when the flag is absent.
     */
    fun isStandalone(): Boolean = args.getBoolean("BUNDLE_STANDALONE", false)

    fun isMenuEnabled(): Boolean = args.getBoolean("BUNDLE_ENABLE_MENU", false)

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)
        contentGridView = view.findViewById<TvRecyclerView>(R.id.categories_contentGridView).apply {
            adapter = this@CategoriesController.adapter
            isFocusable = true
        }
        scroller = PositionSmoothScroller(view.context)
        // Each new grid view gets its own scroll listener, tied to this controller.
        contentGridView.addOnScrollListener(FocusScrollListener(contentGridView, this))
        menuGridView = view.findViewById(R.id.categories_menu_grid_view)
        // A rebuilt view's menu grid takes the menu kept from the last one (renderMenu makes a new
        // menu only when the items change).
        menuGridView.adapter = menuAdapter
        categoryNameView = view.findViewById(R.id.categories_categoryNameView)
        subHubTitleContainer = view.findViewById(R.id.categories_subHubTitleContainer)
        brandLogoView = view.findViewById(R.id.categories_brandLogo)
        titleView = view.findViewById(R.id.categories_contentTitleView)
        descriptionView = view.findViewById(R.id.categories_contentDescriptionView)
        moodsView = view.findViewById(R.id.categories_moods)
        coverView = view.findViewById(R.id.categories_coverView)
        heroContainer = view.findViewById(R.id.categories_hero_container)
        noFavouritesView = view.findViewById(R.id.categories_noFavourites)
        navigateHintSelection = view.findViewById(R.id.categories_navigateHintSelection)
        // The navigate hint is shown, focusable and clickable only for standalone pages.
        navigateHintView = view.findViewById<View>(R.id.categories_navigateHintView)?.apply {
            onFocusChangeListener = FocusChangeHandler(this@CategoriesController, 0)
            setOnClickListener(ClickActionListener(isStandalone(), this@CategoriesController, 0))
            isVisible = isStandalone()
            isFocusable = isStandalone()
        }
        // With the menu disabled, the menu grid stays hidden until renderMenu sets it from the
        // state.
        menuGridView.isVisible = isMenuEnabled()
    }

    override fun onDestroyView(view: View) {
        // The belts register on the bus when the adapter is attached to a grid and unregister
        // when it is detached, so the adapter leaves the grid with the view it belongs to.
        contentGridView.adapter = null
        menuGridView.adapter = null
        super.onDestroyView(view)
    }

    /**
     * The focus listener is added after super.onAttach and removed before super.onDetach.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        view.viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusListener)
    }

    override fun onDetach(view: View) {
        view.viewTreeObserver.removeOnGlobalFocusChangeListener(globalFocusListener)
        super.onDetach(view)
    }

    override fun render(viewState: CategoriesPresenter.CategoriesState) {
        // The grid cannot change its adapter during a layout pass: the state is applied just after.
        if (contentGridView.isComputingLayout) {
            pendingState = viewState
            contentGridView.post(DeferredAction(this, 4))
            return
        }
        when (viewState) {
            is CategoriesPresenter.CategoriesState.SingleCategory -> {
                categoryNameView.text = viewState.contentTitle
                showBrandLogo(viewState.page, viewState.isBrandedChannel)
                noFavouritesView?.isVisible = viewState.isEmptyFavourites
                contentGridView.isVisible = !viewState.isEmptyFavourites
                heroContainer?.isVisible = !viewState.isEmptyFavourites
                showPage(viewState.page, viewState.showScrollToTop)
                restoreFocus()
            }
            is CategoriesPresenter.CategoriesState.MultipleCategories -> {
                // The menu is rendered first. A state without a page leaves the previous rows in
                // the grid.
                renderMenu(viewState)
                categoryNameView.text = viewState.contentTitle
                noFavouritesView?.isVisible = false
                viewState.page?.let { showPage(it, viewState.showScrollToTop) }
                // With openMenu set, focus moves to the menu after the grid has been filled.
                if (viewState.openMenu) {
                    menuGridView.requestFocus()
                }
            }
        }
    }

    /**
     * Applies a state that arrived while the grid was laying out.
     */
    fun runPendingUpdate() {
        // pendingState is cleared before rendering, so a render that is deferred again stores its
        // state anew.
        val state = pendingState ?: return
        pendingState = null
        render(state)
    }

    /**
     * The menu is rebuilt only when its labels change; otherwise only the selection moves. For
     * example, with the same labels, selected position 1 and state position 2, the selection
     * becomes 2 and the menu redraws. New labels build a fresh adapter that starts at the state's
     * position.
     */
    private fun renderMenu(state: CategoriesPresenter.CategoriesState.MultipleCategories) {
        menuGridView.isVisible = state.showNavMenu
        val menu = menuAdapter
        // Only the second value of each menu item pair is shown as a label.
        val labels = state.menuItems.map { it.second }
        if (menu == null || labels != menuLabels) {
            menuLabels = labels
            menuAdapter = CategoriesMenuAdapter(menuGridView.context, null, R.id.categories_contentGridView, state.menuPosition) { index, _ ->
                presenter.onMenuItemSelected(index, false)
            }.also { newMenu ->
                newMenu.addAll(labels)
                menuGridView.adapter = newMenu
            }
        } else if (menu.selectedPosition != state.menuPosition) {
            menu.selectedPosition = state.menuPosition
            menu.notifyDataSetChanged()
        }
    }

    /**
     * The logo is shown only for a branded page whose layout is a CategoryLayout with a logo
     * source. HeaderHideCallback goes with the image load.
     */
    private fun showBrandLogo(page: Page?, branded: Boolean) {
        val logo = (page?.layout as? CategoryLayout)?.category?.logo?.src
        brandLogoView.isVisible = branded && logo != null
        if (branded && logo != null) {
            brandLogoView.load(logo, callback = HeaderHideCallback(this))
        }
    }

    private fun showPage(page: Page?, showScrollToTop: Boolean) {
        // && binds tighter than ||, so this returns when the page is null, or when the same Page
        // object is shown and the adapter has rows. An equal but different Page object is rebuilt.
        if (page == null || page === shownPage && adapter.itemCount > 0) return
        shownPage = page
        // The composite is cleared and refilled as a whole, with a full data change notice rather
        // than per-row updates.
        adapter.clear()
        adapter.addAll(buildAdapters(page, showScrollToTop))
        adapter.notifyDataSetChanged()
        focusablesInitialized = true
        // The details area is filled from the first realizable item of the first module, so it is
        // not empty before any tile takes focus.
        page.mainSlot?.modules?.firstOrNull()?.items?.firstNotNullOfOrNull { it.realize() }?.let { onMediaFocused(it) }
    }

    private fun buildAdapters(page: Page, showScrollToTop: Boolean): List<LocalAdapter<*>> {
        // With no activity, or no main slot, the list is empty, and showPage leaves the grid
        // empty.
        val context = activity ?: return emptyList()
        val layoutPresenter = LayoutPresenter(page.layout, PagePresenter(page))
        val adapters = mutableListOf<LocalAdapter<*>>()
        val slot = page.mainSlot ?: return adapters
        val slotPresenter = SlotPresenter(slot, layoutPresenter)
        // FeaturedContent becomes a ModuleRow whose focus fills the details. A grid or favourites
        // module becomes an optional header, added only for a non-blank title, followed by its
        // tiles. Other module types are skipped.
        for (module in slot.modules) {
            when (module) {
                is FeaturedContent -> adapters += ModuleRow(context, module, slotPresenter,
                    onItemFocused = MultipleCategoriesGridFocusAction(this))
                is ContentGrid, is FeaturedFavourites -> {
                    if (!module.title.isNullOrBlank()) adapters += CategoriesHeaderAdapter(context, module)
                    adapters += SlotModuleAdapter(context, module, slotPresenter)
                }
            }
        }
        // The back-to-top item is always added last. ScrollToTopAction counts back from the end of
        // the adapter because of this.
        if (showScrollToTop) {
            adapters += BackToTopItem(context, clickListener = BackToTopClickListener(page, this, adapter))
        }
        return adapters
    }

    /**
     * Shows the title, synopsis, moods and cover of the focused item above the grid.
     */
    fun onMediaFocused(tile: BaseMediaItem) {
        // Moods are set only for a Show; any other item clears them. The cover is loaded only when
        // the item has a source, so otherwise the previous cover stays.
        titleView?.text = tile.title
        descriptionView?.text = tile.synopsis
        moodsView?.text = (tile as? Show)?.getMoodsString()
        tile.coverImage?.src?.let { coverView?.load(it) }
    }

    /**
     * False for a missing row, for a row that is not a belt, and for a module with no movie tiles.
     */
    fun hasMovieTilesAt(position: Int): Boolean =
        (adapter.getLocalAdapterItem(position)?.localAdapter as? TvModuleBeltItem)?.module?.hasMovieTiles() == true

    /**
     * Belt rows take the whole screen; grid rows leave room for the details above them.
     */
    fun setGridMargins(isContentTile: Boolean) {
        // The details area shows for any non-content row, and for content rows on pages with no
        // FeaturedContent module. For example, a belt row on a page with FeaturedContent hides it.
        // With no page shown, a content row hides it too.
        heroContainer?.isVisible = !isContentTile || shownPage?.mainSlot?.modules?.none { it is FeaturedContent } == true
    }

    /**
     * Focus goes to the last focused row while it is still shown, else to the first row that takes
     * it (a header row takes none).
     */
    fun restoreFocus() {
        // indexOfChild checks only the grid's direct children. A row that has been recycled out of
        // the grid no longer counts, so focus falls back to the grid.
        val last = lastFocusedView
        if (last != null && contentGridView.indexOfChild(last) >= 0) {
            last.requestFocus()
        } else {
            contentGridView.requestFocus()
        }
    }

    /**
     * Active means attached, on top of its own router, and, when there is a parent, that parent is
     * on top of its router.
     */
    fun isActiveController(): Boolean = isAttached && router.topController() == this &&
            (parentController == null || parentController?.router?.topController() == parentController)

    override fun handleBack(): Boolean {
        // A standalone page closes on back instead of opening the side menu.
        if (isStandalone()) {
            router.popCurrentController()
            return true
        }
        return super.handleBack()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TileFocusEvent) {
        // A controller that is attached but not on top ignores tile focus. A link that does not
        // realize to an item is skipped.
        if (!isActiveController()) return
        event.contentLink?.realize()?.let { SingleCategoryFocusAction(this)(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NavigateEvent) {
        contentGridView.focusedChild?.let { lastFocusedView = it }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SavedItemsUpdatedEvent) {
        // A show's favourite changed on its page, which keeps the list beneath it: the list loads again.
        if ((presenter.viewState as? CategoriesPresenter.CategoriesState.SingleCategory)?.isFavourites == true) presenter.loadCategory(presenter)
    }

    companion object {
        /**
         * The rows that the focus listener made unfocusable (rows with an id) take focus again.
         */
        fun makeFocusable(controller: CategoriesController) {
            // The grid itself takes focus again. Children with no id, or with the title id, are
            // left unchanged.
            controller.contentGridView.isFocusable = true
            controller.contentGridView.children.forEach {
                if (it.id != androidx.media.R.id.title && it.id != View.NO_ID) it.isFocusable = true
            }
        }

        /**
         * Puts focus back into the grid when it has left it.
         */
        fun ensureFocusInGrid(controller: CategoriesController) {
            // hasFocus is also true when a row inside the grid has focus, so focus is moved only
            // when it has left the grid entirely.
            if (!controller.contentGridView.hasFocus()) controller.restoreFocus()
        }

        /**
         * True when the view lies inside one of the grid's rows.
         */
        fun hasContentTile(controller: CategoriesController, view: View): Boolean {
            // The walk starts at the view's parent, so passing the grid itself returns false. A
            // view whose chain of parents reaches the window root without meeting the grid also
            // returns false.
            var parent = view.parent
            while (parent != null) {
                if (parent === controller.contentGridView) return true
                parent = parent.parent
            }
            return false
        }

        /**
         * The first value of the property in the page's v1 bundles, else in its v2 bundles.
         */
        fun getAnalyticsValue(page: Page, property: AnalyticsProperty): String? =
            page.analytics?.firstNotNullOfOrNull { (it as? SegmentAnalyticsBundle)?.properties?.get(property.v1) }
                ?: page.analyticsV2?.firstNotNullOfOrNull { (it as? SegmentAnalyticsBundle)?.properties?.get(property.v2) }
    }
}

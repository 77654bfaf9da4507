/*
 * Turns each page state from the presenter into rows of one composite adapter: featured modules
 * become focus-reporting rows, grid and favourites modules become slot adapters, and a back-to-top
 * row closes the list when any row was built. The details area above the rows is filled by
 * showItemDetails, first from the grid's first item on render and later from tile-focus events
 * while this controller is on top. Focus is shared state: lastFocusedView and pendingFocus are
 * written by navigate events and the back-to-top dismiss action, and read by restoreFocus and
 * render. Standalone mode shows the navigate hint and makes back pop this controller.
 */
package nz.co.obretor.ondemand.hub

import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.focus.AnimationEndListener
import app.focus.ClickActionListener
import app.focus.FocusChangeHandler
import app.focus.GlobalFocusListener
import app.focus.ModuleRow
import app.home.hero.BackToTopItem
import app.tv.belt.TvModuleBeltItem
import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter
import com.github.chuross.recyclerviewadapters.LocalAdapter
import decorations.PositionSmoothScroller
import animation.PagePresenter
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.NavigableTVController
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.events.TileFocusEvent
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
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
import nz.co.obretor.ondemand.widget.tvrecyclerview.TvRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.ui.modules.SlotModuleAdapter

/**
 * The movies and TV-shows hubs: the details of the focused show above a column holding the hub's
 * belts and its content grid, loaded by [HubPresenterTV] from "BUNDLE_HUB_LINK".
 */
class HubControllerTV(bundle: Bundle) : NavigableTVController<HubPresenterTV, HubPresenterTV.CategoryItem>(bundle) {

    /**
     * These four are set in onViewCreated; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contentGridView: TvRecyclerView
    lateinit var showTitleView: TextView
    lateinit var categoryNameView: TextView
    lateinit var brandLogoView: ImageView
    /**
     * Optional views: every use goes through ?., so a layout without one of these ids simply skips
     * that part of the details.
     */
    private var descriptionView: TextView? = null
    private var moodsView: TextView? = null
    private var coverView: ImageView? = null
    private var heroContainer: View? = null
    var navigateHintView: View? = null
    var navigateHintSelection: View? = null

    /**
     * The grid child that restoreFocus returns to; it is only used while it is still a child of
     * the grid.
     */
    var lastFocusedView: View? = null
    /**
     * While true, render leaves focus alone instead of calling restoreFocus;
     * BackToTopDismissAction sets it.
     */
    var pendingFocus = false
    var scaleHelper: PositionSmoothScroller? = null

    /**
     * One adapter for the controller's whole life: render clears and refills it, and onDestroyView
     * detaches it from the grid.
     */
    private val adapter = CompositeRecyclerAdapter()

    /**
     * When the grid slides back after a jump to the top, focus returns to its first row.
     */
    val animatorListener: Animator.AnimatorListener = AnimationEndListener { restoreFocus() }

    val sideNavigationIds = listOf(
        R.id.side_navigation_menu_container,
        R.id.side_navigation_settings_container,
        R.id.navigation_home,
        R.id.navigation_categories,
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
     * A single instance, so the listener removed in onDetach is the same one added in onAttach.
     */
    private val globalFocusListener = GlobalFocusListener(this, 6)

    /**
     * Read from args on every access; false when the key is absent.
     */
    val isStandalone: Boolean
        get() = args.getBoolean("BUNDLE_STANDALONE", false)

    override fun getLayoutResId(): Int = R.layout.controller_hub

    override fun createPresenter(args: Bundle): HubPresenterTV =
        HubPresenterTV(ContentServiceBroker.instance, args.getString("BUNDLE_HUB_LINK", ""))

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)
        contentGridView = view.findViewById<TvRecyclerView>(R.id.categories_contentGridView).apply {
            adapter = this@HubControllerTV.adapter
            // Focusable so restoreFocus can still give the grid focus when it has no children.
            isFocusable = true
        }
        scaleHelper = PositionSmoothScroller(view.context)
        contentGridView.addOnScrollListener(GridScrollListener(contentGridView, this))
        showTitleView = view.findViewById(R.id.categories_contentTitleView)
        categoryNameView = view.findViewById(R.id.categories_categoryNameView)
        brandLogoView = view.findViewById(R.id.categories_brandLogo)
        descriptionView = view.findViewById(R.id.categories_contentDescriptionView)
        moodsView = view.findViewById(R.id.categories_moods)
        coverView = view.findViewById(R.id.categories_coverView)
        heroContainer = view.findViewById(R.id.categories_hero_container)
        navigateHintSelection = view.findViewById(R.id.categories_navigateHintSelection)
        // findViewById may return null here, in which case the hint setup is skipped; outside
        // standalone mode the hint stays hidden and cannot take focus.
        navigateHintView = view.findViewById<View>(R.id.categories_navigateHintView)?.apply {
            onFocusChangeListener = FocusChangeHandler(this@HubControllerTV, 5)
            setOnClickListener(ClickActionListener(isStandalone, this@HubControllerTV, 1))
            isVisible = isStandalone
            isFocusable = isStandalone
        }
        // The initial title; render replaces it when the state carries a non-blank contentTitle.
        categoryNameView.text = args.getString("BUNDLE_HUB_TITLE", "")
    }

    override fun onDestroyView(view: View) {
        // The belts register on the bus when the adapter is attached to a grid and unregister
        // when it is detached, so the adapter leaves the grid with the view it belongs to.
        contentGridView.adapter = null
        super.onDestroyView(view)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Paired with the removal in onDetach on the same view's observer, so the listener never
        // outlives the attachment.
        view.viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusListener)
    }

    override fun onDetach(view: View) {
        view.viewTreeObserver.removeOnGlobalFocusChangeListener(globalFocusListener)
        super.onDetach(view)
    }

    override fun render(viewState: HubPresenterTV.CategoryItem) {
        // SingleCategory is CategoryItem's only subtype, so the cast cannot fail; a null page
        // returns before anything changes, leaving the previous rows on screen.
        val state = viewState as HubPresenterTV.CategoryItem.SingleCategory
        val page = state.page ?: return
        if (!state.contentTitle.isNullOrBlank()) categoryNameView.text = state.contentTitle

        // A logo is only found when the layout is a CategoryLayout; a branded channel without one
        // still shows the logo view, just without loading anything into it.
        val logo = (page.layout as? CategoryLayout)?.category?.logo?.src
        brandLogoView.isVisible = state.isBrandedChannel
        if (state.isBrandedChannel && logo != null) {
            brandLogoView.load(logo, callback = HubLogoCallback(this))
        }

        // A full rebuild on every render: rows from the previous page are dropped, not diffed.
        adapter.clear()
        adapter.addAll(buildAdapters(page))
        adapter.notifyDataSetChanged()

        // The first show of the grid fills the details until a tile takes focus.
        page.mainSlot?.modules?.firstOrNull { it is ContentGrid }?.items
            ?.firstNotNullOfOrNull { it.realize() }
            ?.let { showItemDetails(it) }
        // For example, after a back-to-top dismiss has set pendingFocus, a render keeps its hands
        // off focus; otherwise focus returns to the last row or the first row.
        if (!pendingFocus) restoreFocus()
    }

    private fun buildAdapters(page: Page): List<LocalAdapter<*>> {
        // Without an activity no rows are built, and so no back-to-top row either.
        val context = activity ?: return emptyList()
        val layoutPresenter = LayoutPresenter(page.layout, PagePresenter(page))
        val adapters = mutableListOf<LocalAdapter<*>>()
        // Main-slot modules come before below-slot modules, each in module order; module types not
        // matched below get no row.
        for (slot in listOf(page.mainSlot, page.belowSlot)) {
            slot ?: continue
            val slotPresenter = SlotPresenter(slot, layoutPresenter)
            for (module in slot.modules) {
                when (module) {
                    is FeaturedContent -> adapters += ModuleRow(context, module, slotPresenter,
                        onItemFocused = PopulateGridFocusedItem(this))
                    is ContentGrid, is FeaturedFavourites -> adapters += SlotModuleAdapter(context, module, slotPresenter)
                }
            }
        }
        // The back-to-top row is added last and only after at least one module row, so an empty
        // page shows nothing at all.
        if (adapters.isNotEmpty()) {
            adapters += BackToTopItem(context, clickListener = BackToTopClickListener(page, this, adapter)).apply {
                onDismiss = BackToTopDismissAction(this@HubControllerTV)
            }
        }
        return adapters
    }

    /**
     * Shows the title, synopsis, moods and cover of the focused item above the grid.
     */
    fun showItemDetails(mediaItem: BaseMediaItem) {
        // BackToTopDismissAction clears this title again.
        showTitleView.text = mediaItem.title
        descriptionView?.text = mediaItem.synopsis
        // Only a Show has moods; any other item sets the moods text to null.
        moodsView?.text = (mediaItem as? Show)?.getMoodsString()
        // An item without a cover src leaves the previous cover in place.
        mediaItem.coverImage?.src?.let { coverView?.load(it) }
        heroContainer?.isVisible = true
    }

    /**
     * A row is a movie row when it is a belt of portrait (movie) tiles.
     */
    fun isMovieRow(position: Int): Boolean =
        (adapter.getLocalAdapterItem(position)?.localAdapter as? TvModuleBeltItem)?.module?.hasMovieTiles() == true

    /**
     * Belt rows take the whole screen; grid rows leave room for the details above them.
     */
    fun applyMargins(heroRow: Boolean) {
        // Only the hero container's visibility changes: hidden for belt rows, shown for the rest.
        heroContainer?.isVisible = !heroRow
    }

    fun refreshLayout() {
        contentGridView.requestLayout()
    }

    /**
     * Focus goes to the last focused row while it is still shown, else to the first row.
     */
    fun restoreFocus() {
        val last = lastFocusedView
        // A view that has been recycled out of the grid is no longer its child, so it is not given
        // focus.
        if (last != null && contentGridView.indexOfChild(last) >= 0) {
            last.requestFocus()
        } else {
            // With no children at all the grid itself takes focus.
            contentGridView.getChildAt(0)?.requestFocus() ?: contentGridView.requestFocus()
        }
    }

    /**
     * True only when attached, on top of its own router and, if nested, when the parent is also on
     * top of its router; tile events are ignored otherwise.
     */
    fun isTopController(): Boolean = isAttached && router.topController() == this &&
            (parentController == null || parentController?.router?.topController() == parentController)

    override fun handleBack(): Boolean {
        if (isStandalone) {
            router.popCurrentController()
            return true
        }
        return super.handleBack()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TileFocusEvent) {
        if (!isTopController()) return
        // An event whose link does not realize to an item is ignored.
        event.contentLink?.realize()?.let { SingleCategoryFocusedItem(this)(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NavigateEvent) {
        // Remembers the focused row before leaving, so restoreFocus can return to it later.
        contentGridView.focusedChild?.let { lastFocusedView = it }
    }

    companion object {
        /**
         * The first value of the property in the page's v1 bundles, else in its v2 bundles.
         */
        fun analyticsValue(page: Page, property: AnalyticsProperty): String? =
            page.analytics?.firstNotNullOfOrNull { (it as? SegmentAnalyticsBundle)?.properties?.get(property.v1) }
                ?: page.analyticsV2?.firstNotNullOfOrNull { (it as? SegmentAnalyticsBundle)?.properties?.get(property.v2) }

        /**
         * Puts focus back into the grid when it has left the grid's rows.
         */
        fun restoreFocusIfLost(controller: HubControllerTV) {
            // hasFocus is also true when a descendant row holds focus, so a focused row is left
            // alone.
            if (!controller.contentGridView.hasFocus()) controller.restoreFocus()
        }
    }
}

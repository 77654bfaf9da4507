/*
 * Shows a page of content belts as rows of a single-column leanback grid, filled from the
 * presenter's view state through one composite adapter. render rebuilds the adapter and restores
 * the selection inside the current row. Each state emission fades the grid out, resets it to the
 * first belt, picks a window alignment and fades it back in. dispatchKeyEvent moves between belts
 * by hand, so currentBeltIndex, selectedPosition and the adapters' fade thresholds must stay in
 * step. Bus events trigger reloads or record the last focused row, and dialog callbacks handle
 * exiting, retrying and returning to the side navigation.
 */
package nz.co.obretor.ondemand.news

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import animation.CancelClearingEndListener
import animation.EndCallbackListener
import app.tv.belt.PositionSelectable
import app.tv.belt.TvModuleBeltItem
import app.home.hero.ChannelBeltItem
import com.welveza.core4.extensions.isNotNullOrBlank
import com.welveza.core4.util.postDelayed
import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter
import app.player.IdEvent
import app.player.IdFlagEvent
import app.player.JumpEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.focus.ClickActionListener
import app.focus.FocusChangeHandler
import app.focus.GlobalFocusListener
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.JumpTileDirection
import nz.co.obretor.ondemand.base.NavigableTVController
import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.util.topController
import nz.co.obretor.ondemand.navigation.SideNavigationController
import nz.co.obretor.ondemand.sports.StaticHeroItemAdapter
import nz.co.obretor.ondemand.tv.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.analytics.DefaultSubscriber

/**
 * Reads its settings from the args bundle: the standalone flag, the Href or hub link that
 * addresses the page, and the hub title.
 */
class NewsController(bundle: Bundle) : NavigableTVController<NewsPresenter, NewsPresenter.ViewState>(bundle) {

    override fun createPresenter(bundle: Bundle): NewsPresenter {
        // The page address comes from resolveHref, so a blank Href falls back to the hub link.
        return NewsPresenter(OnDemandApp.shared, TvnzPlay.CONTENT_API(), resolveHref())
    }

    // UI.
    var gridView: VerticalGridView? = null
    /**
     * Shown by showFullscreenBackground for non-hero belts and hidden again by enterHeroMode.
     */
    private var fullscreenBackground: View? = null
    private var standaloneSportTitle: TextView? = null

    /**
     * The belt the key handler treats as current. Every state emission resets it to 0, and DPAD
     * down or up moves it by one. It is tracked apart from the grid's own selectedPosition.
     */
    private var currentBeltIndex: Int = DEFAULT_INDEX
    /**
     * The last position given to applyAlignmentForPosition. render applies it again after
     * rebuilding the adapter.
     */
    private var selectedPosition = DEFAULT_INDEX
    /**
     * Focus target that sits outside the grid in standalone mode; DPAD left from the first tile
     * moves focus here.
     */
    var navigateHintView: View? = null
    var navigateHintSelection: View? = null

    private val layoutResId = R.layout.controller_news
    /**
     * Each local adapter is one belt row. Grid positions are mapped back to their belt through
     * getLocalAdapterItem.
     */
    private val adapter = CompositeRecyclerAdapter()

    /**
     * Recorded on each NavigateEvent and reused by requestInitialFocus only while it is still a
     * visible child of the grid.
     */
    var lastFocusedChild: View? = null

    // Views within the side navigation.
    val navigationIds = listOf(
        R.id.side_navigation_menu_container,
        R.id.side_navigation_settings_container,
        R.id.navigation_categories,
        R.id.navigation_heihei,
        R.id.navigation_my_favourites,
        R.id.navigation_movies,
        R.id.navigation_live_tv,
        R.id.navigation_tv,
        R.id.navigation_my_list,
        R.id.navigation_sports,
        R.id.navigation_settings_spacing,
        R.id.navigation_settings
    )

    /**
     * Lazy, so the same instance is added in onAttach and removed in onDetach; a fresh instance
     * could not be removed.
     */
    private val globalFocusListener by lazy {
        GlobalFocusListener(
            this@NewsController,
            8
        )
    }

    override fun getLayoutResId(): Int = layoutResId

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // All view lookups run before presenter.attachView at the end, so render and updateTitle
        // find their views already set.
        super.onViewCreated(view, bundle)
        fullscreenBackground = view.findViewById(R.id.news_fullscreen_background)

        gridView = view.findViewById<VerticalGridView>(R.id.news_vertical_grid).apply {
            // Starts as one column aligned at the low edge with a 50% offset; the key handler and
            // render change the offset per belt later.
            setNumColumns(1)

            setHasFixedSize(true)

            (resources.getDimensionPixelSize(R.dimen.padding_extra)).let { spacing ->
                setVerticalSpacing(spacing)
            }

            setAdapter(this@NewsController.adapter)
            setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_LOW_EDGE)
            setWindowAlignmentOffsetPercent(50f)
        }
        standaloneSportTitle = view.findViewById(R.id.news_standaloneSportTitle)
        navigateHintView = view.findViewById(R.id.news_navigateHintView)
        navigateHintSelection = view.findViewById(R.id.news_navigateHintSelection)

        val isStandaloneSport = isStandalone()
        view.findViewById<View>(R.id.news_side_navigation_collapsed_gradient)?.visibility =
            if (isStandaloneSport) View.VISIBLE else View.GONE
        navigateHintView?.apply {
            setOnFocusChangeListener(
                FocusChangeHandler(
                    this@NewsController,
                    8
                )
            )
            setOnClickListener(ClickActionListener(isStandaloneSport, this@NewsController, 2))
            // The hint becomes visible and focusable only in standalone mode and only once the
            // grid has children. It is usually empty at this point, so render turns the hint on
            // later. Clickability depends only on standalone mode.
            val hintVisibility = isStandaloneSport && (gridView?.let { it.childCount > 0 } ?: false)
            isVisible = hintVisibility
            isFocusable = hintVisibility
            isClickable = isStandaloneSport
        }

        view.findViewById<TextView>(R.id.news_hubTitleView)?.apply {
            isVisible = !isStandaloneSport
            // The hub title shows only outside standalone mode and defaults to an empty string.
            text = args.getString("BUNDLE_HUB_TITLE", "")
        }
        // Standalone pages show the presenter's page title instead; otherwise the title view stays
        // hidden.
        if (isStandaloneSport) {
            updateTitle()
        } else {
            standaloneSportTitle?.isVisible = false
        }

        presenter.attachView(this)
    }

    override fun onDialogPrimaryAction(tag: String) {
        // Runs for any dialog tag: it clears the cached content and reloads the page without
        // tracking analytics.
        presenter.run {
            TvnzPlay.CONTENT_API().clearCachedData()
            loadPage(trackAnalytics = false)
        }
    }

    override fun onDialogCancelled(tag: String) {
        // A cancelled survey does nothing. Any other cancel pops this controller, but only in
        // standalone mode.
        when (tag) {
            "TAG_SURVEY" -> {
                // Ignored
            }
            else -> {
                if (isStandalone()) {
                    router.popCurrentController()
                }
            }
        }
    }

    override fun onDialogAction(which: Int, tag: String) {
        // The exit-dialog branches come first, so the generic which == 0 and which == 1 branches
        // only handle other tags.
        when {
            tag == "DIALOG_EXIT_TAG" && which == 0 -> {
                // Exit confirmed: clears the current profile and the tracked identity before
                // finishing the activity.
                OnDemandApp.shared.preference.currentProfileId = null
                Segment.shared.trackedIdentity = ""
                activity?.finish()
            }
            tag == "DIALOG_EXIT_TAG" && which == 1 -> {
                // The focus goes back to the side navigation only when the parent is a
                // SideNavigationController: it dismisses an open overlay, or else expands the
                // menu.
                val childController = parentController as? SideNavigationController
                childController?.let {
                    if (it.isOverlayVisible()) {
                        it.focusDismissOverlay()
                    } else {
                        it.setMenuExpanded(true)
                    }
                }
            }
            which == 0 -> {
                // For other dialogs, the primary choice restarts MainTVActivity and finishes this
                // one, or just dismisses itself when standalone.
                val isStandalone = isStandalone()
                if (!isStandalone) {
                    val intent = activity?.let {
                        Intent(it, MainTVActivity::class.java)
                    }
                    intent?.flags = 0
                    intent?.run { startActivity(this) }
                    activity?.finish()
                } else {
                    dismissSelf()
                }
            }
            which == 1 -> {
                // The second choice retries loading the page without analytics.
                presenter.run {
                    loadPage(trackAnalytics = false)
                }
            }
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Focus is requested only when this is the active top controller, so a controller stacked
        // above keeps its focus.
        if (isActiveTopController()) {
            view.requestFocus()
        }
        view.viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusListener)

        // Each emission resets and replays the grid's entry animation; the subscription is kept in
        // the shared disposables.
        presenter.stateSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DefaultSubscriber<Pair<SegmentAnalyticsBundle, SegmentAnalyticsBundle>>() {

                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onNext(result: Pair<SegmentAnalyticsBundle, SegmentAnalyticsBundle>) {
                    // Reset before the fade, so any key press during the animation already counts
                    // from the first belt.
                    currentBeltIndex = DEFAULT_INDEX
                    gridView?.let {
                        // Everything inside the fade-out callback runs only after the fade ends:
                        // hide, scroll to 0, reset the belt selection, then choose the alignment.
                        it.fadeOut {
                            gridView?.alpha = 0f
                            gridView?.scrollToPosition(DEFAULT_INDEX)
                            updateAdaptersSelection(0)

                            // Undims the second-to-last item; with 5 items that is position 3.
                            val screenEnd = adapter.getLocalAdapterItem(adapter.itemCount - 2)
                            (screenEnd?.localAdapter as? TvModuleBeltItem)?.dimmed = false
                            adapter.notifyItemChanged(adapter.itemCount - 2)

                            // Priority order for the first item: hero uses 50%, large landscape
                            // uses 48.2%, standard tiles use the default 41.8%. Circular tiles,
                            // channel belts and anything else get the default offset without the
                            // immediate alpha reset.
                            when {
                                adapter.getLocalAdapterItem(0)?.localAdapter is StaticHeroItemAdapter -> {
                                    enterHeroMode()
                                    gridView?.setWindowAlignmentOffsetPercent(50f)
                                }
                                isLargeLandscapeAt(0) -> {
                                    // Show the first belt immediately.
                                    gridView?.layoutManager?.findViewByPosition(0)?.alpha = 1f
                                    gridView?.setWindowAlignmentOffsetPercent(48.2f)
                                }
                                isStandardTileAt(0) -> {
                                    gridView?.layoutManager?.findViewByPosition(0)?.alpha = 1f
                                    setDefaultAlignmentOffset()
                                }
                                else -> setDefaultAlignmentOffset()
                            }
                            // After 500 ms, the first three positions are made fully opaque before
                            // the whole grid fades back in.
                            postDelayed(500L) {
                                gridView?.layoutManager?.findViewByPosition(0)?.alpha = 1f
                                gridView?.layoutManager?.findViewByPosition(1)?.alpha = 1f
                                gridView?.layoutManager?.findViewByPosition(2)?.alpha = 1f
                                gridView?.fadeIn()
                            }
                        }
                    }
                    // Tracked right away with the second bundle of the pair, without waiting for
                    // the animation. It runs even when the grid is null.
                    Segment.shared.track(
                        activity,
                        result.second,
                        true
                    )
                }
            })
    }

    override fun onDetach(view: View) {
        // Removes the same lazy listener added in onAttach, then posts an IdEvent with this page's
        // address.
        view.viewTreeObserver.removeOnGlobalFocusChangeListener(globalFocusListener)
        OnDemandApp.shared.bus.post(IdEvent(resolveHref()))

        super.onDetach(view)
        // Unregistered from the bus only after the base detach has run.
        OnDemandApp.shared.bus.unregister(this)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        // Saves the args so onRestoreViewState can read these keys back from the saved state.
        outState.putAll(args)
        super.onSaveViewState(view, outState)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)

        // Each key takes the saved value first, then the current args value, then a default (false
        // or an empty string).
        args.apply {
            putBoolean(
                "BUNDLE_STANDALONE",
                savedViewState.getBoolean("BUNDLE_STANDALONE", getBoolean("BUNDLE_STANDALONE", false))
            )
            putString("Href", savedViewState.getString("Href", getString("Href", "")))
            putString("BUNDLE_HUB_LINK", savedViewState.getString("BUNDLE_HUB_LINK", getString("BUNDLE_HUB_LINK", "")))
        }
    }

    override fun handleBack(): Boolean {
        return when {
            // A standalone page always pops itself on back; embedded pages defer to the base
            // class.
            isStandalone() -> {
                router.popCurrentController()
                true
            }
            else -> super.handleBack()
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // While another controller is on top, every key is consumed, so this grid never reacts to
        // it.
        if (!isActiveTopController()) {
            return true
        }
        val key = event.keyCode
        when {
            (key == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || key == KeyEvent.KEYCODE_MEDIA_REWIND) &&
                event.action == KeyEvent.ACTION_DOWN -> {
                // Fast-forward and rewind key-downs post a JumpEvent (forward goes right, rewind
                // goes left) wherever the focus is.
                OnDemandApp.shared.bus.post(
                    JumpEvent(if (key == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) JumpTileDirection.RIGHT else JumpTileDirection.LEFT)
                )
                return true
            }
            // Only key-down events with focus inside the grid or on the navigate hint are handled
            // here; key-up events and keys while focus is elsewhere return false for default handling.
            event.action == KeyEvent.ACTION_DOWN && (gridView?.hasFocus() == true || navigateHintView?.hasFocus() == true) -> {
                // While the hint has focus, up, down and left are swallowed. Right moves focus
                // into the grid only if the adapter has items, but it is consumed either way. Any
                // other key falls through to the belt handling below.
                if (navigateHintView?.hasFocus() == true) {
                    when (key) {
                        KeyEvent.KEYCODE_DPAD_UP,
                        KeyEvent.KEYCODE_DPAD_DOWN,
                        KeyEvent.KEYCODE_DPAD_LEFT,
                        KeyEvent.KEYCODE_DPAD_UP_LEFT,
                        KeyEvent.KEYCODE_DPAD_DOWN_LEFT -> return true
                        KeyEvent.KEYCODE_DPAD_RIGHT,
                        KeyEvent.KEYCODE_DPAD_UP_RIGHT,
                        KeyEvent.KEYCODE_DPAD_DOWN_RIGHT -> {
                            when {
                                adapter.itemCount > 0 -> requestInitialFocus()
                            }
                            return true
                        }
                    }
                }
                when {
                    // Down is handled only when a belt exists below. On the last belt it falls to
                    // the final else and returns false, leaving default handling.
                    key == KeyEvent.KEYCODE_DPAD_DOWN && currentBeltIndex < adapter.itemCount - 1 -> {
                        gridView?.smoothScrollToPosition(currentBeltIndex + 1)

                        // Both capture the index before the increment: the belt being left.
                        val index = currentBeltIndex
                        val fadePos = currentBeltIndex

                        val screen = localAdapterAt(index)

                        // The belt being left is undimmed.
                        when (screen) {
                            is TvModuleBeltItem -> screen.dimmed = false
                        }

                        val duration = 300L

                        val layoutManager = gridView?.layoutManager
                        // The belt being left fades out over 300 ms while the next fades in over
                        // the default 400 ms.
                        layoutManager?.findViewByPosition(fadePos)?.fadeOut(duration = duration)

                        // Will apply alignment if it's a default screen
                        val animateFadeIn = !applyAlignmentForPosition(index + 1)
                        if (animateFadeIn && isLastAndHasMore(index + 1)) {
                            showFullscreenBackground()
                        }
                        // currentBeltIndex still refers to the belt being left. When that belt is
                        // recognised and the next one is not, the offset becomes 48.2% for a last
                        // item with a more button, otherwise 41.8%.
                        if (isCircularTileAt(currentBeltIndex) || localAdapterAt(currentBeltIndex) is ChannelBeltItem || isLargeLandscapeAt(currentBeltIndex) || isStandardTileAt(currentBeltIndex)) {
                            if (animateFadeIn) {
                                when {
                                    isLastAndHasMore(index + 1) -> gridView?.setWindowAlignmentOffsetPercent(48.2f)
                                    else -> setDefaultAlignmentOffset()
                                }
                            }
                        }

                        // Fade in the next belt
                        gridView?.layoutManager?.findViewByPosition(index + 1)?.fadeIn()

                        // Fade in second item afterwards
                        postDelayed(100L) {
                            // getChildAt counts the grid's attached child views, not adapter
                            // positions.
                            gridView?.getChildAt(fadePos + 2)?.fadeIn()
                        }

                        // The selection and counter are updated last, so every check above used
                        // the old index.
                        updateAdaptersSelection(index + 1)
                        currentBeltIndex++
                        return true
                    }
                    // Up on the first belt does not return here; it reaches the final return false
                    // after this when block.
                    key == KeyEvent.KEYCODE_DPAD_UP -> {
                        if (currentBeltIndex > 0) {
                            gridView?.smoothScrollToPosition(currentBeltIndex - 1)

                            updateAdaptersSelection(currentBeltIndex - 1)
                            gridView?.layoutManager?.findViewByPosition(currentBeltIndex - 1)?.fadeIn()

                            // Leaving the last item while the more button shows undims the belt
                            // above it. For example, with 6 items and currentBeltIndex 5, position
                            // 4 is undimmed.
                            if (currentBeltIndex == adapter.itemCount - 1 && presenter.showMoreButton) {
                                val hideDimPosition = currentBeltIndex - 1
                                (localAdapterAt(hideDimPosition) as? TvModuleBeltItem)?.dimmed = false
                                adapter.notifyItemChanged(hideDimPosition)
                            }

                            // As with down: the default offset is set only when the target belt is
                            // unrecognised and the belt being left is recognised.
                            val animateFadeIn = !applyAlignmentForPosition(currentBeltIndex - 1)
                            if (isCircularTileAt(currentBeltIndex) || localAdapterAt(currentBeltIndex) is ChannelBeltItem || isLargeLandscapeAt(currentBeltIndex) || isStandardTileAt(currentBeltIndex)) {
                                if (animateFadeIn) {
                                    setDefaultAlignmentOffset()
                                }
                            }

                            currentBeltIndex--
                            return true
                        }
                    }
                    // In standalone mode, left moves focus to the hint only from the start of a
                    // row; otherwise false leaves the move to default focus search.
                    key == KeyEvent.KEYCODE_DPAD_LEFT && isStandalone() -> {
                        val result = when {
                            gridView?.findFocus()?.parent == null -> false
                            // Focus inside a horizontal row goes to the hint only when it sits on
                            // that row's position-0 view.
                            gridView?.findFocus()?.parent is HorizontalGridView -> {
                                if (gridView?.findFocus() == gridView?.findFocus()?.parent?.run {
                                        (this as? HorizontalGridView)?.layoutManager?.findViewByPosition(
                                            0
                                        )
                                    }
                                ) {
                                    navigateHintView?.requestFocus()
                                    true
                                } else {
                                    false
                                }
                            }
                            else -> {
                                // Focus directly in the grid goes to the hint when the holder's
                                // adapter position is a multiple of 5 (0, 5, 10…) or the
                                // back-to-top container has focus; position 3, for example,
                                // returns false.
                                if (gridView?.findFocus()?.parent == gridView) {
                                    when {
                                        gridView?.findFocus()?.let {
                                            gridView?.findContainingViewHolder(it)
                                        }?.adapterPosition?.rem(5) == 0 || gridView?.findFocus()?.id == R.id.backToTopContainer -> {
                                            navigateHintView?.requestFocus()
                                            true
                                        }
                                        else -> false
                                    }
                                } else {
                                    false
                                }
                            }
                        }
                        return result
                    }
                    else -> return false
                }
                // Reached only when up is pressed on the first belt.
                return false
            }
            else -> return false
        }
    }

    /**
     * False when the item is missing or not a TvModuleBeltItem.
     */
    private fun isLargeLandscapeAt(index: Int): Boolean {
        val item = localAdapterAt(index)
        return (item as? TvModuleBeltItem)?.module?.hasLargeLandscapeTiles() ?: false
    }

    private fun isStandardTileAt(index: Int): Boolean {
        val item = localAdapterAt(index)
        if (item !is TvModuleBeltItem) return false
        // A standard belt is a module with neither circular nor large-landscape tiles.
        return !item.module.hasCircularTiles()
            && !item.module.hasLargeLandscapeTiles()
    }

    private fun isCircularTileAt(index: Int): Boolean {
        val item = localAdapterAt(index)
        return (item as? TvModuleBeltItem)?.module?.hasCircularTiles() ?: false
    }

    private fun isLastAndHasMore(index: Int): Boolean {
        // True only for the final position, and only while the presenter shows the more button.
        return presenter.showMoreButton && index == adapter.itemCount - 1
    }

    /**
     * Sets the window alignment offset based on the item at the position.
     *
     * @return True if the item has its own alignment, false otherwise.
     */
    private fun applyAlignmentForPosition(position: Int): Boolean {
        // Recorded even when the item has no alignment of its own, so render reapplies whatever
        // was last chosen.
        selectedPosition = position
        // Checks run in order, and hero wins over the rest. Offsets: hero and circular use 50%,
        // large landscape 48.2%, channel belts 45%, standard 41.8%. Every branch except hero also
        // shows the fullscreen background.
        when {
            (adapter.getLocalAdapterItem(position)?.localAdapter) is StaticHeroItemAdapter -> {
                gridView?.setWindowAlignmentOffsetPercent(50f)
                enterHeroMode()
            }
            isCircularTileAt(position) -> {
                gridView?.setWindowAlignmentOffsetPercent(50f)
                showFullscreenBackground()
            }
            isLargeLandscapeAt(position) -> {
                gridView?.setWindowAlignmentOffsetPercent(48.2f)
                showFullscreenBackground()
            }
            localAdapterAt(position) is ChannelBeltItem -> {
                gridView?.setWindowAlignmentOffsetPercent(45f)
                showFullscreenBackground()
            }
            isStandardTileAt(position) -> {
                setDefaultAlignmentOffset()
                showFullscreenBackground()
            }
            else -> {
                // An unrecognised last item with a more button still gets 48.2% and the
                // background, but it reports false.
                if (isLastAndHasMore(position)) {
                    gridView?.setWindowAlignmentOffsetPercent(48.2f)
                    showFullscreenBackground()
                }
                return false
            }
        }
        return true
    }

    /**
     * Maps a grid position to its belt adapter, or null.
     */
    private fun localAdapterAt(i: Int) = adapter.getLocalAdapterItem(i)?.localAdapter

    fun isActiveTopController(): Boolean {
        return when {
            // Active only while attached and not being destroyed, on top of its own router, and,
            // when nested, with the parent also on top of the parent's router.
            isDestroyed || isBeingDestroyed || isAttached.not() -> false
            router?.topController() != this -> false
            parentController != null ->
                parentController?.router?.topController() == parentController
            else -> true
        }
    }

    private fun resolveHref(): String {
        // Href wins. A blank value falls back to the hub link, and both missing gives an empty
        // string.
        return args.getString("Href", "")
            .ifBlank { args.getString("BUNDLE_HUB_LINK", "") }
    }

    private fun enterHeroMode() {
        // Change background for heroes
        gridView?.setBackgroundResource(R.color.Transparent)
        // Heroes draw over a transparent grid without the fullscreen background, and the side
        // navigation shows its collapsed gradient when it is the parent.
        fullscreenBackground?.visibility = View.GONE
        (parentController as? SideNavigationController)?.showCollapsedGradient()
    }

    private fun setDefaultAlignmentOffset() {
        // The default offset, 41.8%, is used for standard belts and as the fallback.
        gridView?.setWindowAlignmentOffsetPercent(41.8f)
    }

    override fun render(viewState: NewsPresenter.ViewState) {
        updateTitle()

        // The grid's selected row and, through PositionSelectable, that row's own selected item
        // are both read before the adapter is cleared. Any exception counts as no position.
        val adapterSelectedPosition = gridView?.selectedPosition ?: RecyclerView.NO_POSITION
        var persistedScrollPosition = when {
            adapterSelectedPosition <= RecyclerView.NO_POSITION -> RecyclerView.NO_POSITION
            else -> {
                try {
                    (adapter.localAdapters?.get(adapterSelectedPosition) as? PositionSelectable)?.getSelectedPosition()
                        ?.toInt() ?: RecyclerView.NO_POSITION
                } catch (error: Exception) {
                    RecyclerView.NO_POSITION
                }
            }
        }

        // NO_POSITION when the adapter had no items yet
        val scrollPosition = if (adapter.itemCount > 0) DEFAULT_INDEX else RecyclerView.NO_POSITION

        adapter.clear()

        viewState.adapters.also {
            // Set window alignment based on last adapter
            if (it.lastOrNull() is StaticHeroItemAdapter) {
                gridView?.setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_LOW_EDGE)
            } else {
                // Only change window and background if the adapter had no items.
                if (scrollPosition == RecyclerView.NO_POSITION) {
                    gridView?.setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_NO_EDGE)
                    showFullscreenBackground()
                }
            }

            // The new belts go in, then the alignment for the last key-selected position (0 at
            // first) is applied again.
            adapter.addAll(it)

            // Apply appropriate alignment offset
            applyAlignmentForPosition(selectedPosition)
        }

        updateAdaptersSelection(gridView?.selectedPosition ?: RecyclerView.NO_POSITION)

        // Gives the rebuilt row at the same index its old inner selection back; if row 2 had item
        // 4 selected, the new row 2 gets setSelectedPosition(4). Failures are ignored.
        if (persistedScrollPosition > RecyclerView.NO_POSITION && adapterSelectedPosition > RecyclerView.NO_POSITION) {
            try {
                // Update adapter to match current item position.
                (adapter.localAdapters?.get(adapterSelectedPosition) as? PositionSelectable)?.setSelectedPosition(
                    persistedScrollPosition
                )
            } catch (error: Exception) {
            }
        }

        // All items are reported as inserted from position 0 after the clear and refill.
        adapter.notifyItemRangeInserted(0, adapter.itemCount)

        // By this point the grid has content, so the hint is turned on here rather than in
        // onViewCreated.
        if (isStandalone()) {
            navigateHintView?.let {
                it.isFocusable = true
                it.isVisible = true
            }
        }

        // Set focus in case page can't be populated.
        if (viewState.adapters.isEmpty()) navigateHintView?.requestFocus()
    }

    /**
     * Focus preference: lastFocusedChild if it is still a visible child of the grid, then the
     * grid's focused child, then its first child. Nothing happens unless this is the active top
     * controller.
     */
    fun requestInitialFocus() {
        if (isActiveTopController().not()) return
        gridView?.let { grid ->
            val focusView = when {
                lastFocusedChild?.let { grid.indexOfChild(it) != -1 } == true && lastFocusedChild?.isVisible == true -> lastFocusedChild
                grid.focusedChild != null -> grid.focusedChild
                else -> grid.getChildAt(0)
            }

            focusView?.requestFocus()
        }
    }

    @Subscribe
    fun onEvent(flagEvent: IdFlagEvent) {
        presenter.run {
            if (flagEvent.hidden) {
                needsRefresh = true
            }
            if (!needsRefresh) {
                when {
                    nextReloadTime == null -> needsRefresh = true
                    OnDemandApp.shared.getServerTime().after(nextReloadTime) -> needsRefresh = true
                    else -> return
                }
            }
            loadPage(trackAnalytics = false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(navigateEvent: NavigateEvent) {
        gridView?.focusedChild?.let { lastFocusedChild = it }
    }

    private fun updateTitle() {
        // The text is always set from the presenter's page title, but it is visible only in
        // standalone mode with a non-blank title.
        standaloneSportTitle?.let { textView ->
            val viewState = presenter
            textView.text = viewState.pageTitle
            textView.isVisible =
                isStandalone() && viewState.pageTitle.isNotNullOrBlank()
        }
    }

    private fun showFullscreenBackground() {
        fullscreenBackground?.isVisible = true
    }

    /**
     * A 400 ms fade to full opacity. Setting a new listener replaces any end callback that an
     * earlier fadeOut left on the same view's animator.
     */
    private fun View.fadeIn() {
        animate()?.alpha(1f)
            ?.setDuration(400)
            ?.setListener(CancelClearingEndListener {
                // Nothing to do
            })
            ?.start()
    }

    /**
     * The endCallback goes to EndCallbackListener; onNext relies on it to run its reset steps
     * after the grid has faded out.
     */
    private fun View.fadeOut(
        duration: Long = 400,
        endCallback: () -> Unit = {}
    ) {
        animate()?.alpha(0f)
            ?.setDuration(duration)
            ?.setInterpolator(DecelerateInterpolator())
            ?.setListener(EndCallbackListener(endCallback))
            ?.start()
    }

    /**
     * Defaults to false and is carried across saved and restored view state.
     */
    fun isStandalone(): Boolean = args.getBoolean("BUNDLE_STANDALONE", false)

    /**
     * Adapters are in charge of how animations play out between items. Hence we need update
     * adapters based on current cell selection
     */
    private fun updateAdaptersSelection(selectedIndex: Int) {
        // Only belt adapters take part: TvModuleBeltItem gets fadeBeforePosition and
        // ChannelBeltItem gets alphaThreshold, both set to the selected index. Other adapters are
        // left alone.
        adapter.localAdapters.forEach { item ->
            (item as? TvModuleBeltItem)?.fadeBeforePosition = selectedIndex
            (item as? ChannelBeltItem)?.alphaThreshold = selectedIndex
        }
    }

    companion object {
        /**
         * The first belt. It is used as the starting index, the scroll target and the reset value.
         */
        const val DEFAULT_INDEX = 0
    }
}

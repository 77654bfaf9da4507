/*
 * Runs a TV home screen: a one-column grid of belt rows, filled from the presenter's view state,
 * with two stacked hero views that cross-fade to show the focused tile. D-pad up and down are
 * caught before the grid acts on them. The controller then keeps its own row index, scrolls the
 * grid and picks an alignment offset from the kind of row it moves to. From that row it also fades
 * rows, heroes, the belt background and the side-navigation gradient. A global focus listener
 * restarts a 20 second timer that moves the top row on by one tile. Bus events and the presenter's
 * pageSubject are wired in onAttach and unwired in onDetach; they bring hero updates, navigation,
 * refreshes, errors and page resets.
 */
package nz.co.obretor.ondemand.home

import com.welveza.core4.extensions.toPx
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.VerticalGridView
import app.tv.belt.PositionSelectable
import app.tv.belt.TvModuleBeltItem
import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter
import com.orhanobut.logger.Logger
import dialog.AlertDialogBuilder
import app.player.IdFlagEvent
import app.player.JumpEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.analytics.DefaultSubscriber
import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVController
import nz.co.obretor.ondemand.base.JumpTileDirection
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.events.TileFocusEvent
import nz.co.obretor.ondemand.common.exception.TVNZUnknownException
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.CategoryItem
import nz.co.obretor.ondemand.common.model.embedded.Competition
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.Sport
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.common.util.topController
import nz.co.obretor.ondemand.navigation.SideNavigationController
import nz.co.obretor.ondemand.navigation.SideNavigationPresenter
import nz.co.obretor.ondemand.tv.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.home.hero.CallbackAnimatorListener
import app.home.hero.ChannelBeltItem
import app.home.hero.EndCallbackListener
import android.view.util.isAncestor

/**
 * The adapter field outlives each view, so rows and their selected columns survive view
 * recreation; the views and focusedIndex are rebound in onViewCreated and reset on page events.
 */
class HomeControllerTVNew : BaseTVController<HomePresenterTVNew, HomePresenterTVNew.ViewState>() {

    override fun getLayoutResId(): Int = R.layout.controller_home_new

    private var verticalGrid: VerticalGridView? = null
    private var currentHero: HomeHeroView? = null
    private var nextHero: HomeHeroView? = null
    private var beltBackground: View? = null
    /**
     * Row index the key handler treats as focused; it only moves by one per handled D-pad press
     * and is reset to 0 by pageSubject, and render does not sync it with the grid's
     * selectedPosition.
     */
    private var focusedIndex = 0

    /**
     * Pending auto-advance timer for the top row; cancelled on every focus change and in onDetach.
     */
    private var focusJob: Job? = null

    private companion object {
        /**
         * Position of the top row, used by the auto-advance timer and by the page reset.
         */
        const val defaultIndex = 0
        const val DIALOG_EXIT_TAG = "DIALOG_EXIT_TAG"
    }

    private val adapter: CompositeRecyclerAdapter = CompositeRecyclerAdapter()
    /**
     * Starts the auto-advance timer only while this screen is on top, the side-navigation overlay
     * is hidden and focus has landed inside the top row.
     */
    private val focusListener = object : ViewTreeObserver.OnGlobalFocusChangeListener {
        override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
            if (!isActiveScreen()) {
                return
            }

            // Cancelled before any early return, so every focus change stops a running timer, even
            // one that leaves the top row.
            focusJob?.cancel()

            // If the top row has no laid-out view, for example after scrolling far down, no timer
            // is started.
            val topLocalAdapter = verticalGrid?.layoutManager?.findViewByPosition(defaultIndex) ?: return
            val topIsSideNavController = parentController as? SideNavigationController
            if (topIsSideNavController?.isOverlayVisible() == true) {
                return
            }

            if (!topLocalAdapter.isAncestor(newFocus)) {
                return
            }

            // Advance the top row to its next tile after 20 seconds without focus changes
            focusJob?.cancel()
            // The wait runs on the Default dispatcher and the scroll is posted to the main scope,
            // because views may only be touched on the main thread; once posted, that main job
            // belongs to mainScope, so cancelling focusJob no longer stops it.
            focusJob = defaultScope.launch {
                delay(20 * 1000L)
                if (isActive) {
                    mainScope.launch(Dispatchers.Main) {
                        val beltItem = adapter.getLocalAdapterItem(defaultIndex)?.localAdapter
                        (beltItem as? TvModuleBeltItem)?.gridViewRef?.get()?.let { gridView ->
                            val current = gridView.selectedPosition + 1
                            // Wraps to the first tile: with 5 tiles and selectedPosition 4, (4 +
                            // 1) % 5 = 0; with no adapter the divisor is 1 and the target is 0.
                            gridView.smoothScrollToPosition(current % (gridView.adapter?.itemCount ?: 1))
                        }
                    }
                }
            }
        }
    }


    override fun createPresenter(args: Bundle): HomePresenterTVNew = HomePresenterTVNew(OnDemandApp.shared)

    /**
     * Replaces every row with viewState.adapters while keeping the column of the focused row. It
     * reads row and column first, swaps the rows, applies the fade threshold, writes the column
     * back to whatever row now sits at the same index, then notifies the grid.
     */
    override fun render(viewState: HomePresenterTVNew.ViewState) {

        // -1 stands for no grid or no selected row, and it skips both the column read and the
        // restore.
        val focusedPosition = verticalGrid?.selectedPosition ?: -1
        val focusedPositionInRow = if (focusedPosition > -1) {
            // Any failure while reading, such as an index past the old list or a row without a
            // selection, maps to -1, so the column is not restored.
            try {
                (adapter.localAdapters?.get(focusedPosition) as? PositionSelectable)?.getSelectedPosition()
                    ?.toInt()
                    ?: -1
            } catch (err: Exception) {
                -1
            }
        } else {
            -1
        }

        adapter.clear()
        adapter.addAll(viewState.adapters)

        // Uses the grid's selectedPosition, not focusedIndex, as the fade threshold.
        setFocusedPosition(verticalGrid?.selectedPosition ?: -1)

        // Example: focus on row 2, column 5 before the swap; after it, the new row 2 is asked to
        // select column 5 if it is PositionSelectable, and errors are ignored.
        if (focusedPosition > -1 && focusedPositionInRow > -1) {
            try {
                (adapter.localAdapters?.get(focusedPosition) as? PositionSelectable)?.setSelectedPosition(
                    focusedPositionInRow
                )
            } catch (err: Exception) {
            }
        }

        // The whole new list is reported as inserted from position 0.
        adapter.notifyItemRangeInserted(0, adapter.itemCount)

        (parentController as? SideNavigationController)?.let {
            // The overlay is only offered while the side-navigation controller is itself on top of
            // its router.
            if (it.isCurrentTopController()) {
                (it.presenter as SideNavigationPresenter).maybeShowOverlay()
            }
        }
    }

    /**
     * This and the row checks below read the row at a position; a missing row or one of another
     * type counts as false, so positions past either end are safe to pass.
     */
    private fun hasCircularTilesAt(position: Int): Boolean {
        return when (val beltItem = adapter.getLocalAdapterItem(position)?.localAdapter) {
            is TvModuleBeltItem -> beltItem.module.hasCircularTiles()
            else -> false
        }
    }

    private fun isHeroRowAt(position: Int): Boolean {
        return (adapter.getLocalAdapterItem(position)?.localAdapter as? ChannelBeltItem) != null
    }

    /**
     * A row counts as sport only from its first item: a Sport or Competition there makes it true,
     * and an empty module gives false.
     */
    private fun isSportRowAt(position: Int): Boolean {
        return when (val beltItem = adapter.getLocalAdapterItem(position)?.localAdapter) {
            is TvModuleBeltItem -> {
                val firstLink = beltItem.module.items.firstOrNull()
                val baseMediaItem = firstLink?.realize()
                baseMediaItem is Sport || baseMediaItem is Competition
            }
            else -> false
        }
    }

    private fun hasLargeLandscapeTilesAt(position: Int): Boolean {
        return when (val beltItem = adapter.getLocalAdapterItem(position)?.localAdapter) {
            is TvModuleBeltItem -> beltItem.module.hasLargeLandscapeTiles()
            else -> false
        }
    }

    /**
     * Movie tiles count here only when the belt is also compact, so non-compact movie rows fall to
     * the else branches in dispatchKeyEvent.
     */
    private fun hasMovieTilesAt(position: Int): Boolean {
        return when (val beltItem = adapter.getLocalAdapterItem(position)?.localAdapter) {
            is TvModuleBeltItem -> beltItem.module.hasMovieTiles() && beltItem.isCompactMovies
            else -> false
        }
    }

    /**
     * Active means attached, on top of its own router, and, when nested, the parent also on top of
     * its router; key, focus and tile events are ignored otherwise.
     */
    private fun isActiveScreen(): Boolean {
        return if (!isAttached
                || router?.topController() != this
                || (parentController != null &&
                     parentController?.router?.topController() != parentController)) {
            false
        } else {
            true
        }
    }

    private val mainScope = CoroutineScope(Dispatchers.Main)
    private val defaultScope = CoroutineScope(Dispatchers.Default)

    /**
     * Clears the grid background, hides the belt background and shows the collapsed gradient; the
     * cast throws ClassCastException if the parent is not a SideNavigationController.
     */
    private fun showSideNavigation() {
        verticalGrid?.setBackgroundResource(R.color.Transparent)
        beltBackground?.visibility = View.GONE
        (parentController as SideNavigationController).showCollapsedGradient()
    }

    private fun showBelt() {
        beltBackground?.visibility = View.VISIBLE
    }

    /**
     * Gives every belt the same row index as its fade threshold (fadeBeforePosition for module
     * belts, alphaThreshold for channel belts); other row types are skipped.
     */
    private fun setFocusedPosition(position: Int) {
        adapter.localAdapters.forEach {
            if (it is TvModuleBeltItem) {
                it.fadeBeforePosition = position

            }
            if (it is ChannelBeltItem) {
                it.alphaThreshold = position
            }
        }
    }

    /**
     * Returning true consumes the key; false lets the grid and the rest of the chain handle it.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (!isActiveScreen()) {
            return false
        }
        when {
            // Fast-forward and rewind post a JumpEvent right or left on key down and consume it;
            // the matching key up is not consumed.
            event.keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || event.keyCode == KeyEvent.KEYCODE_MEDIA_REWIND -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val direction =
                        if (event.keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) JumpTileDirection.RIGHT else JumpTileDirection.LEFT
                    OnDemandApp.shared.bus.post(JumpEvent(direction))
                    return true
                }
                return false
            }
            // D-pad moves are handled only on key down while the grid holds focus; any other key
            // falls through to false.
            event.action == KeyEvent.ACTION_DOWN && verticalGrid?.hasFocus() == true -> {

                val itemCount = adapter.itemCount
                when {
                    // Moves down only when a row exists below: with 6 rows, index 4 moves to 5,
                    // while at 5 the press falls through unhandled.
                    event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && focusedIndex < itemCount - 1 -> {
                        verticalGrid?.smoothScrollToPosition(focusedIndex + 1)
                        // Captured before focusedIndex is incremented at the end, so every check
                        // below refers to the row being left.
                        val currentFocusedIndex = focusedIndex

                        val adapterToHide = adapter.getLocalAdapterItem(currentFocusedIndex)?.localAdapter as? TvModuleBeltItem
                        // Leaving the second-to-last row for the last: hero text hides, the next
                        // hero is cut to alpha 0 with its animation cancelled so a running fade-in
                        // cannot bring it back, and the row left behind is dimmed and rebound.
                        if (currentFocusedIndex == itemCount - 2) {
                            currentHero?.hideHeroText()
                            nextHero?.let { heroAlphaZero ->
                                heroAlphaZero.animate()?.cancel()
                                heroAlphaZero.alpha = 0f
                            }
                            if (adapterToHide != null) {
                                adapterToHide.dimmed = true
                                adapter.notifyItemChanged(currentFocusedIndex)
                            }
                        } else {
                            // For any other step down, the row left behind is undimmed and faded
                            // out over 300 ms.
                            adapterToHide?.dimmed = false
                            verticalGrid?.layoutManager?.findViewByPosition(currentFocusedIndex)?.let { it.fadeOut(300) }
                        }

                        // Both flags come from the row being entered but take effect only if the
                        // row being left is one of the special kinds checked at the block below.
                        var enableSideNav = false
                        var snapLeft = false
                        val nextPosition = currentFocusedIndex + 1
                        // The first match wins, so a row that is both circular and hero gets 50
                        // percent. Each value sets where the focused row aligns, as a percentage
                        // of grid height, under the no-edge alignment chosen in onViewCreated.
                        when {
                            hasCircularTilesAt(nextPosition) -> {
                                verticalGrid?.setWindowAlignmentOffsetPercent(50f)
                                currentHero?.let { it.fadeOut() }
                                showBelt()
                            }
                            hasMovieTilesAt(nextPosition) -> {
                                verticalGrid?.setWindowAlignmentOffsetPercent(50f)
                                currentHero?.let { it.fadeOut() }
                                showBelt()
                            }
                            hasLargeLandscapeTilesAt(nextPosition) -> {
                                verticalGrid?.setWindowAlignmentOffsetPercent(51.1f)
                                currentHero?.let { it.fadeOut() }
                                showBelt()
                            }
                            isHeroRowAt(nextPosition) -> {
                                verticalGrid?.setWindowAlignmentOffsetPercent(45f)
                                currentHero?.let { it.fadeOut() }
                                showBelt()
                            }
                            else -> {
                                // Here movie tiles can only be non-compact, since compact ones
                                // matched above; such rows get 74 percent and the side navigation,
                                // but the hero is left visible.
                                val module = (adapter.getLocalAdapterItem(nextPosition)?.localAdapter as? TvModuleBeltItem)?.module
                                if (module?.hasMovieTiles() == true) {
                                    verticalGrid?.setWindowAlignmentOffsetPercent(74f)
                                    enableSideNav = true
                                } else if (isSportRowAt(nextPosition)) {
                                    verticalGrid?.setWindowAlignmentOffsetPercent(33.4f)
                                    currentHero?.let { it.fadeOut() }
                                    showBelt()
                                } else {
                                    // A plain row asks for the side navigation and a snap to 74
                                    // percent.
                                    enableSideNav = true
                                    snapLeft = true
                                }
                            }
                        }

                        // Example: stepping from a hero row to a plain row applies 74 percent and
                        // shows the side navigation; stepping between two plain rows applies
                        // neither.
                        if (hasCircularTilesAt(currentFocusedIndex) || isHeroRowAt(currentFocusedIndex) || hasMovieTilesAt(currentFocusedIndex) || hasLargeLandscapeTilesAt(currentFocusedIndex) || isSportRowAt(currentFocusedIndex)) {

                            if (snapLeft) {
                                verticalGrid?.setWindowAlignmentOffsetPercent(74f)
                            }
                            if (enableSideNav) {
                                showSideNavigation()
                            }
                        }

                        // The fade threshold moves to the new row before the index is incremented.
                        setFocusedPosition(focusedIndex + 1)
                        focusedIndex++
                        return true
                    }
                    // Mirror of the down case: requires a row above, fades that row back in and
                    // picks the offset from the row being entered.
                    event.keyCode == KeyEvent.KEYCODE_DPAD_UP && focusedIndex > 0 -> {
                        verticalGrid?.smoothScrollToPosition(focusedIndex - 1)
                        val currentFocusedIndex = focusedIndex
                        setFocusedPosition(currentFocusedIndex - 1)
                        verticalGrid?.layoutManager?.findViewByPosition(currentFocusedIndex - 1)?.let { it.fadeIn() }

                        // Leaving the last row: the row above was dimmed on the way down, so it is
                        // undimmed and rebound.
                        if (currentFocusedIndex == itemCount - 1) {
                            val adapterToShow = adapter.getLocalAdapterItem(currentFocusedIndex - 1)?.localAdapter as? TvModuleBeltItem
                            adapterToShow?.dimmed = false
                            adapter.notifyItemChanged(currentFocusedIndex - 1)
                        }

                        var enableSideNav = false
                        var snapLeft = false
                        val prevPosition = currentFocusedIndex - 1
                        when {
                            hasCircularTilesAt(prevPosition) -> {
                                verticalGrid?.setWindowAlignmentOffsetPercent(50f)
                                currentHero?.let { it.fadeOut() }
                                showBelt()
                            }
                            hasMovieTilesAt(prevPosition) -> {
                                verticalGrid?.setWindowAlignmentOffsetPercent(50f)
                                currentHero?.let { it.fadeOut() }
                                showBelt()
                            }
                            hasLargeLandscapeTilesAt(prevPosition) -> {
                                verticalGrid?.setWindowAlignmentOffsetPercent(51.1f)
                                currentHero?.let { it.fadeOut() }
                                showBelt()
                            }
                            else -> {
                                val module = (adapter.getLocalAdapterItem(prevPosition)?.localAdapter as? TvModuleBeltItem)?.module
                                if (module?.hasMovieTiles() == true) {
                                    verticalGrid?.setWindowAlignmentOffsetPercent(74f)
                                    enableSideNav = true
                                } else if (isHeroRowAt(prevPosition)) {
                                    verticalGrid?.setWindowAlignmentOffsetPercent(45f)
                                    currentHero?.let { it.fadeOut() }
                                    showBelt()
                                } else if (isSportRowAt(prevPosition)) {
                                    verticalGrid?.setWindowAlignmentOffsetPercent(33.4f)
                                    currentHero?.let { it.fadeOut() }
                                    showBelt()
                                } else {
                                    enableSideNav = true
                                    snapLeft = true
                                }
                            }
                        }

                        if (hasCircularTilesAt(currentFocusedIndex) || isHeroRowAt(currentFocusedIndex) || hasMovieTilesAt(currentFocusedIndex) || hasLargeLandscapeTilesAt(currentFocusedIndex) || isSportRowAt(currentFocusedIndex)) {

                            if (snapLeft) {
                                verticalGrid?.setWindowAlignmentOffsetPercent(74f)
                            }
                            if (enableSideNav) {
                                showSideNavigation()
                            }
                        }
                        focusedIndex--
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Back runs in stages: expand the menu when its logo is hidden, else collapse the menu if the
     * overlay shows, else ask to exit. Without a side-navigation parent it returns false and the
     * system handles back.
     */
    override fun handleBack(): Boolean {
        val topController = parentController as? SideNavigationController ?: return false
        if (!topController.isExpandedMenuLogoVisible()) {
            topController.setMenuExpanded(true)
            return true
        }
        if (topController.isOverlayVisible()) {
            topController.collapseMenu()
        } else {
            resources?.apply {
                AlertDialogBuilder().apply {
                    setTitle(getString(R.string.dialog_title_exit))
                    setBody(getString(R.string.dialog_body_exit))
                    setPrimaryAction(getString(R.string.action_ok))
                    setSecondaryAction(getString(R.string.dialog_cancel))
                    setTag(DIALOG_EXIT_TAG)
                }.show(this@HomeControllerTVNew)
            }
        }
        return true
    }

    /**
     * Requests focus, adds the focus listener, registers on the bus and subscribes to pageSubject;
     * onDetach undoes the first three, and the subscription's disposable goes to disposables.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        view.requestFocus()

        view.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)

        OnDemandApp.shared.bus.register(this)

        presenter.pageSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DefaultSubscriber<Pair<Any, Any>>() {
                    override fun onSubscribe(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onNext(pair: Pair<Any, Any>) {
                        // Both members are cast unchecked, so a pair of other types throws
                        // ClassCastException here.
                        val analyticsBundleNowPlaying : SegmentAnalyticsBundle = pair.first as SegmentAnalyticsBundle
                        val analyticsBundleNextUp : SegmentAnalyticsBundle = pair.second as SegmentAnalyticsBundle

                        // Reset before the fade so key handling starts from the top row the
                        // callback scrolls to.
                        focusedIndex = 0
                        // setListener(null) in the slide clears the fade's end listener, which a
                        // view's shared animator otherwise keeps, so the callback does not run
                        // again when the slide ends.
                        verticalGrid?.let {
                            // After the fade the grid returns to the top row, draws every row
                            // again and slides up 200 dp over 400 ms.
                            it.fadeOut(callback = {
                                verticalGrid?.scrollToPosition(defaultIndex)
                                setFocusedPosition(defaultIndex)
                                val adapterToShow = adapter.getLocalAdapterItem(adapter.itemCount - 2)?.localAdapter as? TvModuleBeltItem
                                adapterToShow?.dimmed = false
                                // Rows faded out or dimmed on the way down are bound again, so
                                // those the grid reuses from its cache show too.
                                adapter.notifyItemRangeChanged(0, adapter.itemCount)
                                verticalGrid?.alpha = 1f
                                verticalGrid?.translationY = 200.toPx(activity!!).toFloat()
                                verticalGrid?.animate()?.translationY(0f)?.setDuration(400)?.setListener(null)?.start()

                            })
                        }

                        // The current page and the next-up page are both tracked; only the second
                        // call passes true.
                        Segment.shared.track(activity, analyticsBundleNowPlaying)
                        Segment.shared.track(activity, analyticsBundleNextUp, true)
                    }
                })
    }


    /**
     * Cancels the hero progress jobs along with the focus timer, so no hero or timer work runs
     * while detached.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        view.viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        focusJob?.cancel()
        OnDemandApp.shared.bus.unregister(this)
        currentHero?.progressJob?.cancel()
        nextHero?.progressJob?.cancel()
        focusJob?.cancel()
    }

    override fun onDestroyView(view: View) {
        // The focused row's belt keeps its column for the next view's grids, which bind it again
        // (render restores the column from those).
        (adapter.localAdapters?.getOrNull(verticalGrid?.selectedPosition ?: -1) as? PositionSelectable)?.let { row ->
            row.getSelectedPosition()?.let { row.setSelectedPosition(it) }
        }
        // The belts register on the bus when the adapter is attached to a grid and unregister
        // when it is detached, so the adapter leaves the grid with the view it belongs to.
        verticalGrid?.adapter = null
        super.onDestroyView(view)
    }

    /**
     * Sets up the grid as one fixed-size column with spacing, the shared adapter, no-edge
     * alignment and a 74 percent starting offset, then finds the heroes and belt background.
     */
    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)
        verticalGrid = view.findViewById<VerticalGridView>(R.id.home_vertical_grid).apply {
            setNumColumns(1)
            setHasFixedSize(true)
            verticalSpacing = resources.getDimensionPixelSize(R.dimen.padding_extra)
            this.adapter = this@HomeControllerTVNew.adapter
            windowAlignment = BaseGridView.WINDOW_ALIGN_NO_EDGE
            setWindowAlignmentOffsetPercent(74f)
        }

        currentHero = view.findViewById(R.id.home_hero_current)
        nextHero = view.findViewById(R.id.home_hero_next)
        beltBackground = view.findViewById(R.id.home_fullscreen_belt_bg)

        // Attached last, so the grid and adapter already exist when the presenter first calls
        // render.
        presenter.attachView(this)
    }

    /**
     * Closing the exit dialog sends focus back to the overlay if it is showing, otherwise it
     * expands the menu.
     */
    override fun onDialogDismissed(tag: String) {
        when (tag) {
            DIALOG_EXIT_TAG -> (parentController as? SideNavigationController)?.let {
                if (it.isOverlayVisible()) {
                    it.focusDismissOverlay()
                } else {
                    it.setMenuExpanded(true)
                }
            }
        }
    }

    /**
     * For the exit dialog, 0 clears the current profile id and the tracked identity and finishes
     * the activity, and 1 acts like a dismissal. For any other tag, 0 restarts MainTVActivity and
     * finishes this one, and 1 reloads.
     */
    override fun onDialogAction(which: Int, tag: String) {
        when {
            tag == DIALOG_EXIT_TAG && which == 0 -> {
                OnDemandApp.shared.preference.currentProfileId = null
                Segment.shared.trackedIdentity = ""
                activity?.finish()
            }
            tag == DIALOG_EXIT_TAG && which == 1 -> {
                (parentController as? SideNavigationController)?.let {
                    if (it.isOverlayVisible()) {
                        it.focusDismissOverlay()
                    } else {
                        it.setMenuExpanded(true)
                    }
                }
            }
            which == 0 -> activity?.let {
                val intent = Intent(it, MainTVActivity::class.java)
                // Clears all launch flags, so the new activity starts with default behaviour.
                intent.flags = 0
                startActivity(intent)
                it.finish()
            }
            which == 1 -> presenter.load(false)
        }
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NavigateEvent) {
        when (event.destination) {
            NavigateEvent.Screen.SHOW -> (parentController as SideNavigationController).displayShowPage(event.path, event.contentId, false)
            else -> return
        }
    }

    /**
     * Cross-fades the hero to the focused tile. The item is bound to nextHero, which fades in over
     * currentHero while currentHero fades out. When the fade-in ends, nextHero is hidden,
     * currentHero is bound to the same item and, once its own fade-out ends, shown at full alpha.
     */
    @Subscribe
    @Suppress("unused")
    fun onEvent(event: TileFocusEvent) {
        if (!isActiveScreen() || adapter.itemCount == 0) {
            return
        }

        val baseMediaItem = event.contentLink?.realize() ?: return

        // With no grid, row 0 is checked.
        val focusedPositionToCheck = verticalGrid?.selectedPosition ?: 0
        // Circular, compact-movie and large-landscape rows carry no hero, so the hero is hidden
        // and no binding happens.
        if (hasCircularTilesAt(focusedPositionToCheck) || hasMovieTilesAt(focusedPositionToCheck) || hasLargeLandscapeTilesAt(focusedPositionToCheck)) {
            currentHero?.alpha = 0f
            return
        }

        when (baseMediaItem) {
            is Show -> nextHero?.bindShow(baseMediaItem)
            is CategoryItem -> nextHero?.bindCategoryItem(baseMediaItem)
            is SportsVideo -> nextHero?.bindSportsVideo(baseMediaItem)
            is NewsVideo -> nextHero?.bindNewsVideo(baseMediaItem)
            is Competition, is Sport -> {
                // Sport and competition tiles hide the hero rather than bind it.
                currentHero?.alpha = 0f
                return
            }
            else -> {
                Logger.e("Focused on a not supported item, baseMediaItem=$baseMediaItem")
                return
            }
        }

        nextHero?.let {
            it.fadeIn {
                nextHero?.alpha = 0f
                when (baseMediaItem) {
                    is Show -> currentHero?.bindShow(baseMediaItem)
                    is CategoryItem -> currentHero?.bindCategoryItem(baseMediaItem)
                    is SportsVideo -> currentHero?.bindSportsVideo(baseMediaItem)
                    is NewsVideo -> currentHero?.bindNewsVideo(baseMediaItem)
                }
            }
        }
        // The end callback puts currentHero back at alpha 1 so it can show the item rebound above.
        currentHero?.fadeOut { currentHero?.alpha = 1f }
    }

    @Suppress("unused")
     @Subscribe
     fun onEvent(event: IdFlagEvent) {
         if (event.id?.lowercase(Locale.ROOT)?.contains("/play/sport") == true) {
             if (presenter.needsRefresh) {
                 presenter.load(false)
             }
         }

     }

    @Suppress("unused")
    @Subscribe
    fun onEvent(event: TVNZUnknownException) {
        if (BuildConfig.DEBUG) {
            loggerCache.onNext("\ne::${determineLogTag()} - ${"ServiceError $event"}")
            determineLogTag()
        }
        resources?.apply {
            AlertDialogBuilder().apply {
                setTitle(getString(R.string.generic_error_title))
                setBody(getText(R.string.generic_error_description))
                setPrimaryAction(getString(R.string.error_close))
                setSecondaryAction(getString(R.string.generic_error_try_again))
            }.show(this@HomeControllerTVNew)
        }
    }

    /**
     * Fades alpha to 1 over 400 ms and runs the callback through CallbackAnimatorListener; as the
     * animator is shared per view, a later animate call replaces this listener.
     */
    private fun View.fadeIn(callback: () -> Unit = {}) {
        animate()?.alpha(1f)?.setDuration(400)?.setListener(CallbackAnimatorListener(callback))?.start()
    }

    /**
     * Fades alpha to 0 with deceleration, 400 ms unless given, and runs the callback through
     * EndCallbackListener when the animation ends.
     */
    private fun View.fadeOut(duration: Long = 400, callback: () -> Unit = {}) {
        animate()?.alpha(0f)?.setDuration(duration)?.setInterpolator(DecelerateInterpolator())?.setListener(EndCallbackListener(callback))?.start()
    }
}

/*
 * Routes every global focus change in a view tree to one of several screen- or widget-specific
 * handlers, chosen by the integer kind given at construction. The target is cast to the type that
 * kind expects, so a mismatched pair throws ClassCastException on the first focus change. Most
 * controller branches first check that their controller is on top or active and return otherwise.
 * They then test whether the old and new focus lie in a grid, menu or container, and either record
 * the last focused child or move focus back with requestFocus or a controller helper. The listener
 * keeps no state of its own; everything remembered lives on the target.
 */
package app.focus

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import android.view.util.isAncestor
import nz.co.obretor.ondemand.categories.CategoriesController
import nz.co.obretor.ondemand.categories.CategoriesPresenter
import nz.co.obretor.ondemand.common.util.topController
import nz.co.obretor.ondemand.dialog.AlertDialogController
import nz.co.obretor.ondemand.dialog.LiveEpisodeDialogController
import nz.co.obretor.ondemand.dialog.SurveyDialogController
import nz.co.obretor.ondemand.hub.HubControllerTV
import nz.co.obretor.ondemand.news.NewsController
import nz.co.obretor.ondemand.player.OnDemandVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.PostPlayControllerTV
import nz.co.obretor.ondemand.search.SearchController
import nz.co.obretor.ondemand.show.ShowControllerNew
import nz.co.obretor.ondemand.show.ShowEpisodesController
import nz.co.obretor.ondemand.sports.SportsController
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.widget.TabLayout
import nz.co.obretor.ondemand.widget.keyboard.KeyboardFlexboxView
import nz.co.obretor.ondemand.widget.keyboard.KeyboardView
import app.home.hero.HomeHeroHolder
import app.home.hero2.HomeHeroAdapter

/**
 * Kinds 0 to 15 each cast target to a fixed type, such as 0 for CategoriesController and 15 for
 * ShowEpisodesController; any other value falls to the else branch and must be a SportsController.
 */
class GlobalFocusListener(val target: Any, val kind: Int) : ViewTreeObserver.OnGlobalFocusChangeListener {

    /**
     * Either argument may be null when focus enters or leaves the window. A return inside with or
     * run exits this whole method, because those lambdas are inline.
     */
    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        when (kind) {
            0 -> {
                with(target as CategoriesController) {
                    // Only the active controller reacts. In standalone mode, focus landing on
                    // navigateHintView is left alone.
                    if (!isActiveController()
                        || (isStandalone()
                                && newFocus == navigateHintView)) {
                        return
                    }
                    // Computed once and reused by several branches below, so every branch sees the
                    // same menu state for this one focus change.
                    val menuDisabled = !isMenuEnabled()

                    // In standalone mode with the menu disabled, focus that is neither a direct
                    // child of the content grid nor anywhere inside it is pulled back into the
                    // grid. indexOfChild returns -1 for null and for views that are not direct
                    // children.
                    if (menuDisabled
                        && contentGridView != null
                        && isStandalone()
                        && contentGridView.indexOfChild(newFocus) < 0
                        && !contentGridView.hasFocus()) {
                        CategoriesController.ensureFocusInGrid(this)
                        return
                    }

                    val newInMenu = newFocus != null
                            && (menuGridView.indexOfChild(newFocus) > -1
                            || newFocus === menuGridView)

                    // Broader than the menu test: contentGridView.hasFocus() is true whenever
                    // focus is anywhere below the grid, so nested tiles inside row RecyclerViews
                    // count as content too.
                    val newInContent = newFocus != null
                            && (contentGridView.indexOfChild(newFocus) > -1
                            || CategoriesController.hasContentTile(this, newFocus)
                            || contentGridView.hasFocus()
                            || contentGridView === newFocus)

                    // Unlike newInContent, hasFocus() is not used here, because after the change
                    // the grid's focus reflects the new view rather than the old one.
                    val oldInContent = oldFocus != null
                            && (contentGridView.indexOfChild(oldFocus) > -1
                            || CategoriesController.hasContentTile(this, oldFocus))

                    val oldInMenu = oldFocus != null
                            && menuGridView.indexOfChild(oldFocus) > -1

                    // Focus moved from the menu into the content: close the menu
                    if (menuGridView.indexOfChild(oldFocus) > -1 && newInContent) {
                        restoreFocus()
                        // Only a MultipleCategories state is updated, by copying it with the menu
                        // closed and menuPosition reset to 0; any other state kind is left as it
                        // is.
                        if (presenter.requireViewState is CategoriesPresenter.CategoriesState.MultipleCategories) {
                            presenter.viewStateSubject.onNext(
                                (presenter.requireViewState as CategoriesPresenter.CategoriesState.MultipleCategories).copy(openMenu = false, showNavMenu = false, menuPosition = 0)
                            )
                        }
                    } else if (newInMenu && oldInContent) {
                        // This is the reverse move, from a content tile into the menu grid.
                        presenter.collapseMenu()
                    } else if (newFocus != null
                        && menuItemsIds.contains(newFocus.id)
                        && (oldInMenu || oldInContent)
                    ) {
                        // Focus reached one of menuItemsIds from the menu or the content. If the
                        // menu is enabled, the presenter's pending job and disposable are
                        // cancelled, its loader is hidden, and a state with the nav menu shown and
                        // the menu closed is published.
                        if (!menuDisabled) {
                            presenter.run {
                                job?.cancel()
                                disposable?.dispose()
                                view?.setLoaderVisible(0, false)
                                (viewState as? CategoriesPresenter.CategoriesState.MultipleCategories)?.copy(
                                    openMenu = false,
                                    showNavMenu = true,
                                    menuPosition = 0
                                )?.also { viewState ->
                                    viewStateSubject.onNext(viewState)
                                }
                            }
                        }
                        // Prunes focusability once, so that a later focus search into the content
                        // can land only on lastFocusedView. Title views and views without an id
                        // keep whatever focusability they had.
                        if (focusablesInitialized) {
                            contentGridView.children.forEach { child ->
                                if (child.id != androidx.media.R.id.title && child.id != View.NO_ID) {
                                    child.isFocusable = child == lastFocusedView
                                }
                            }
                            // Inside each row's module RecyclerView, the items keep focus only if
                            // they are lastFocusedView or belong to the row that is. For example,
                            // if row B is lastFocusedView, then all of B's items stay focusable
                            // and the items of rows A and C do not.
                            contentGridView.children.forEach { child ->
                                val recyclerView = child.findViewById<RecyclerView>(R.id.module_recycler_view)
                                recyclerView?.run {
                                    isFocusable = this == lastFocusedView || child == lastFocusedView
                                    children.forEach { itemView ->
                                        itemView.isFocusable = itemView == lastFocusedView || child == lastFocusedView
                                    }
                                }
                            }
                            // Cleared so the pruning above runs only once per time the flag is set
                            // true again elsewhere.
                            focusablesInitialized = false
                        }
                    } else {
                        when {
                            // Landing on the side-navigation container opens the menu and moves
                            // focus into it, but only when the menu is enabled and focus did not
                            // come from the menu. Otherwise restoreFocus is called.
                            newFocus?.id == R.id.side_navigation_contentContainer -> {
                                if (!menuDisabled && !oldInMenu) {
                                    presenter.openMenu()
                                    menuGridView.requestFocus()
                                } else {
                                    restoreFocus()
                                }
                            }
                            newInContent -> {
                                // Entering content from a menu item sends focus to the menu grid
                                // when the menu is enabled. Coming from a menu-grid child calls
                                // restoreFocus, and any other origin goes through
                                // ensureFocusInGrid.
                                if (!menuDisabled && oldFocus != null && oldFocus.id in menuItemsIds) {
                                    menuGridView.requestFocus()
                                } else if (oldInMenu) {
                                    restoreFocus()
                                } else {
                                    CategoriesController.ensureFocusInGrid(this)
                                }
                            }
                        }
                    }
                    // This runs after every branch above that did not return, whenever the new
                    // focus counts as content.
                    if (newInContent) {
                        CategoriesController.makeFocusable(this)
                    }
                }
            }
            // The indicator is refreshed on every focus change anywhere in the tree, not just
            // inside the tab layout.
            1 -> (target as TabLayout).updateIndicator()
            2 -> {
                val dialogController = target as AlertDialogController
                var onTop = false
                // The dialog counts as on top only while it is attached and not destroyed or being
                // destroyed, and it is the router's topController().
                if (!dialogController.isDestroyed && dialogController.isAttached && !dialogController.isBeingDestroyed) {
                    onTop = dialogController == dialogController.router.topController()
                }

                if (onTop) {
                    // While on top, focus may rest only on the two action buttons. Any other view,
                    // or focus leaving entirely (null), triggers requestDefaultFocus.
                    if (newFocus != null) {
                        when (newFocus.id) {
                            R.id.dialog_actionPrimary, R.id.dialog_actionSecondary -> {
                            }
                            else -> {
                                dialogController.requestDefaultFocus()
                            }
                        }
                    } else {
                        dialogController.requestDefaultFocus()
                    }
                }
            }
            3 -> {
                val dialogController = target as LiveEpisodeDialogController

                // Unlike kind 2, a null newFocus is ignored here, so losing focus does not pull it
                // back.
                if (newFocus != null) {
                    val id = newFocus.id
                    var onTop = false
                    if (!dialogController.isDestroyed && dialogController.isAttached && !dialogController.isBeingDestroyed) {
                        onTop = dialogController == dialogController.router.topController()
                    }

                    if (onTop) {
                        when (id) {
                            R.id.live_episode_watch_live, R.id.live_episode_watch_from_start -> {
                            }
                            else -> {
                                // Any focused view other than the two watch buttons sends focus to
                                // watchFromStartButton, if that button exists.
                                dialogController.watchFromStartButton?.requestFocus()
                            }
                        }
                    }
                }
            }
            4 -> {
                val dialogController = target as SurveyDialogController

                var onTop = false
                if (!dialogController.isDestroyed && dialogController.isAttached && !dialogController.isBeingDestroyed) {
                    onTop = dialogController == dialogController.router.topController()
                }

                // The anchor view works as a redirect. Landing on it moves focus to the remembered
                // firstFocusView, or to skipView when nothing is remembered yet.
                if (onTop && newFocus != null) {
                    when (newFocus.id) {
                        R.id.survey_answer_focus_anchor -> {
                            (dialogController.firstFocusView ?: dialogController.skipView)?.requestFocus()
                        }
                        else -> {
                            // Every other focused view is remembered, so the next visit to the
                            // anchor returns to the most recently focused survey view.
                            dialogController.firstFocusView = newFocus
                        }
                    }
                }
            }
            5 -> {
                val holder = target as HomeHeroHolder
                // Nothing happens when the reference is unset or returns null.
                val gridView = holder.gridViewRef?.get() ?: return

                val oldInside = gridView.isAncestor(oldFocus)

                val handler = holder.handler
                val task = holder.autoAdvance
                // Leaving the grid cancels auto-advance. Entering the grid, or moving within it,
                // restarts a 20000 ms countdown. For example, moving between two tiles makes both
                // checks true, so the task is removed and then posted once. Removing before
                // posting keeps one pending copy at most.
                if (oldInside) {
                    handler.removeCallbacks(task)
                }
                if (gridView.isAncestor(newFocus)) {
                    handler.removeCallbacks(task)
                    handler.postDelayed(task, 20000L)
                }
            }
            6 -> {
                val controllerTV = target as HubControllerTV
                // Everything below runs only while this controller is the top controller.
                val topController = controllerTV.isTopController()

                if (!topController) {
                    return
                }

                if (controllerTV.isStandalone) {
                    // The elvis operator binds tighter than <, so a null grid gives -1 and counts
                    // as outside. However, hasFocus() == false is then false as well, so
                    // restoreFocusIfLost is not called when the grid is null.
                    if (newFocus != controllerTV.navigateHintView
                        && controllerTV.contentGridView?.indexOfChild(newFocus) ?: -1 < 0
                        && controllerTV.contentGridView?.hasFocus() == false
                    ) {
                        HubControllerTV.restoreFocusIfLost(controllerTV)
                    }
                    return
                }

                // Focus on side navigation clears pendingFocus and needs no correction.
                if (newFocus?.id in controllerTV.sideNavigationIds) {
                    controllerTV.pendingFocus = false
                    return
                }

                var newFocusWithin = false

                if (newFocus != null) {
                    controllerTV.run {
                        // The side-navigation container also counts as within. The when statement
                        // below checks it first, so the container always gets restoreFocus rather
                        // than restoreFocusIfLost.
                        newFocusWithin =
                            newFocus == lastFocusedView
                                    || contentGridView?.indexOfChild(newFocus) ?: -1 > -1
                                    || contentGridView === newFocus
                                    || newFocus.id == R.id.side_navigation_contentContainer
                    }
                }

                when {
                    newFocus?.id == R.id.side_navigation_contentContainer -> controllerTV.restoreFocus()
                    newFocusWithin -> HubControllerTV.restoreFocusIfLost(controllerTV)
                }

                // pendingFocus is set true once focus is inside the content, and it is cleared
                // above when focus reaches side navigation.
                if (newFocusWithin && !controllerTV.pendingFocus) {
                    controllerTV.pendingFocus = true
                }
            }
            7 -> {
                val holder = target as HomeHeroAdapter
                // Same timer handling as kind 5, using the adapter's autoAdvanceTask.
                val gridView = holder.gridViewRef?.get() ?: return

                val oldInside = gridView.isAncestor(oldFocus)

                val handler = holder.handler
                val autoAdvance = holder.autoAdvanceTask
                if (oldInside) {
                    handler.removeCallbacks(autoAdvance)
                }
                if (gridView.isAncestor(newFocus)) {
                    handler.removeCallbacks(autoAdvance)
                    handler.postDelayed(autoAdvance, 20000L)
                }
            }
            8 -> {
                val newsController = target as NewsController
                // Nothing runs unless this is the active top controller.
                if (!newsController.isActiveTopController()) {
                    return
                }

                with(newsController) {
                    if (isStandalone()) {
                        if (gridView != null) {
                            // A grid child becomes lastFocusedChild. Moving from a grid child to
                            // navigateHintView remembers that child and stops. Focus outside a
                            // grid that holds no focus is sent back to the grid.
                            if (gridView?.indexOfChild(newFocus) ?: -1 > -1) {
                                lastFocusedChild = newFocus
                            } else if (newFocus == navigateHintView) {
                                if (gridView?.indexOfChild(oldFocus) ?: -1 > -1) {
                                    lastFocusedChild = oldFocus
                                }
                                return
                            } else if (gridView!!.indexOfChild(newFocus) < 0 && !gridView!!.hasFocus()) {
                                gridView?.requestFocus()
                                return
                            }
                            // Reached only when the new focus is a grid child or the grid still
                            // holds focus. A navigation id then resets focus through
                            // requestInitialFocus.
                            if (newFocus?.id in navigationIds) {
                                requestInitialFocus()
                            }
                        } else {
                            // Without a grid, each focus change in standalone mode calls
                            // requestInitialFocus.
                            requestInitialFocus()
                        }
                        return
                    }
                    // When not standalone, focus on navigation views is left alone.
                    if (newFocus?.id in navigationIds) {
                        return
                    }
                    var newFocusWithin = false
                    if (newFocus != null) {
                        newFocusWithin =
                            (newFocus == lastFocusedChild
                                    || gridView?.indexOfChild(newFocus) ?: -1 > -1
                                    || newFocus == gridView
                                    || newFocus.id == R.id.side_navigation_contentContainer)
                    }

                    when {
                        newFocus?.id == R.id.side_navigation_contentContainer -> requestInitialFocus()
                        // Focus that has settled on a focused child of the grid is kept. Otherwise
                        // requestInitialFocus runs. For example, if the grid view itself takes
                        // focus, hasFocus() is true but focusedChild is null, so
                        // requestInitialFocus is called.
                        newFocusWithin -> {
                            if (gridView?.indexOfChild(newFocus) ?: -1 > -1) {
                                lastFocusedChild = newFocus
                            }

                            if (gridView != null && gridView!!.hasFocus() && gridView?.focusedChild != null && gridView!!.focusedChild.hasFocus()) {
                                return
                            }
                            requestInitialFocus()
                        }
                    }
                }
            }
            9 -> {
                val kbFlex = target as KeyboardFlexboxView
                when {
                    // The new focus is preferred. If only the old focus was inside, focus has just
                    // left, so that last inner view is kept. If neither was inside, focusedView is
                    // unchanged.
                    kbFlex.isAncestor(newFocus) -> kbFlex.focusedView = newFocus
                    kbFlex.isAncestor(oldFocus) -> kbFlex.focusedView = oldFocus
                }
            }
            10 -> {
                val kbView = target as KeyboardView
                when {
                    // Same rule as kind 9, applied to KeyboardView.
                    kbView.isAncestor(newFocus) -> kbView.focusedView = newFocus
                    kbView.isAncestor(oldFocus) -> kbView.focusedView = oldFocus
                }
            }
            11 -> {
                val videoPlayerController = target as OnDemandVideoPlayerControllerTV
                if (newFocus != null) {
                    val id = newFocus.id
                    if (videoPlayerController.isActiveTopController && videoPlayerController.view != null) {
                        // Membership is tested by id lookup, not identity. A focused view with no
                        // id (View.NO_ID) is never found by findViewById, so focusing it always
                        // sends focus to videoView.
                        if (videoPlayerController.view?.findViewById<View?>(id) == null) {
                            videoPlayerController.videoView?.requestFocus()
                        }
                    }
                }
            }
            12 -> {
                val controller = target as PostPlayControllerTV
                // Nothing runs unless the post-play controller is the active top controller.
                if (!controller.isTopActive) {
                    return
                }

                with(controller) {
                    if (videoGrid != null) {
                        // Grid children become lastFocusedChild. Moving from a grid child to
                        // backButton remembers that child and stops.
                        if (videoGrid?.indexOfChild(newFocus) ?: -1 > -1) {
                            lastFocusedChild = newFocus
                        } else if (newFocus == backButton) {
                            if (videoGrid?.indexOfChild(oldFocus) ?: -1 > -1) {
                                lastFocusedChild = oldFocus
                            }
                            return
                        }
                        // After a child was recorded, this check is false. Otherwise focus outside
                        // a grid that holds no focus returns to the grid.
                        if (videoGrid!!.indexOfChild(newFocus) < 0 && !videoGrid!!.hasFocus()) {
                            videoGrid?.requestFocus()
                        }
                    } else {
                        // Without a grid, each focus change calls focusContent.
                        focusContent()
                    }
                }
            }
            13 -> {
                val controller = target as SearchController

                // Ignored unless this search screen is top of the backstack and alive.
                if (!controller.isTopOfBackstack || controller.isBeingDestroyed || controller.isDestroyed) {
                    return
                }

                // While focus is outside the controller's view, judged by id, every keyboard key
                // is made unfocusable so focus searches cannot jump onto them. They become
                // focusable again on the next change inside the view.
                if (newFocus != null && controller.view?.findViewById<View?>(newFocus.id) == null) {
                    controller.keyboardView.children.forEach { view ->
                        view.isFocusable = false
                    }
                    return
                }

                controller.keyboardView.children.forEach { child ->
                    child.isFocusable = true
                }

                // Arriving from navigation_search with input already enabled and an empty results
                // list focuses the keyboard. Otherwise the result at selectedPosition is focused
                // if it is laid out. Input is then enabled, so the empty-list check applies only
                // from the second arrival onward.
                if (oldFocus != null && oldFocus.id == R.id.navigation_search) {
                    if (controller.inputEnabled) {
                        val adapter = controller.resultsGridView.adapter
                        if (adapter != null && adapter.itemCount == 0) {
                            controller.keyboardView.requestFocus()
                            return
                        }
                    }
                    val view = controller.resultsGridView.layoutManager?.findViewByPosition(controller.resultsGridView.selectedPosition)
                    view?.let {
                        it.requestFocus()
                    }
                    if (!controller.inputEnabled) {
                        controller.inputEnabled = true
                    }
                }
            }
            14 -> {
                val controller = target as ShowControllerNew
                val topController = controller.isTopController()
                // Only the top controller corrects focus.
                if (topController) {
                    val id = newFocus?.id
                    // When focus is lost, the view with the old view's id is focused again, or
                    // initial focus is requested if no such view exists. New focus whose id is not
                    // found in this controller's view also triggers requestInitialFocus.
                    if (id == null) {
                        if (oldFocus != null) {
                            val oldView = controller.view?.findViewById<View?>(oldFocus.id)
                            if (oldView != null) {
                                oldView.requestFocus()
                            } else {
                                controller.requestInitialFocus()
                            }
                        } else {
                            controller.requestInitialFocus()
                        }
                    } else {
                        if (controller.view?.findViewById<View?>(id) == null) {
                            controller.requestInitialFocus()
                        }
                    }
                }
            }
            15 -> {
                val controller = target as ShowEpisodesController
                // The handler runs only when the controller is attached, is the last backstack
                // entry, and its parent (if any) is its router's top controller.
                if (!controller.isAttached) {
                    return
                }
                val backstack = controller.router.backstack

                if (backstack.last().controller != controller) {
                    return
                }
                if (controller.parentController != null) {
                    val parentTop = controller.parentController?.router?.topController()
                    if (parentTop != controller.parentController) {
                        return
                    }
                }

                val id = newFocus?.id
                val tag = newFocus?.tag

                // This reads as id == null || (id is not episodeCards && tag is neither tag). So
                // lost focus, or focus on any view that is not an episode card or tagged tile or
                // season view, calls restoreFocus.
                if ((
                            id == null || id != R.id.episodes_episodeCards
                                    && tag != "tag_show_video_tile"
                                    && tag != "tag_season_view")) {
                    controller.restoreFocus()
                }

                val seasonSelected = tag != null && tag == "tag_season_view"

                val view = controller.selectionView

                view?.let {
                    if (seasonSelected) {
                        // Focusing a season view fades selectionView in to alpha 1, and anything
                        // else fades it out to 0, each over 200 ms. The fade starts only when
                        // alpha differs from the goal, so moves between seasons do not restart it.
                        // The previous animator is cancelled first, so two fades never fight.
                        if (1f != it.alpha) {
                            controller.secondaryAnimator?.cancel()
                            controller.secondaryAnimator = ObjectAnimator.ofFloat(it, View.ALPHA, 1f)

                            controller.secondaryAnimator?.interpolator = AccelerateDecelerateInterpolator()
                            controller.secondaryAnimator?.duration = 200
                            controller.secondaryAnimator?.start()
                        }
                    } else {
                        if (0f != it.alpha) {
                            controller.secondaryAnimator?.cancel()
                            controller.secondaryAnimator = ObjectAnimator.ofFloat(it, View.ALPHA, 0f)

                            controller.secondaryAnimator?.interpolator = AccelerateDecelerateInterpolator()
                            controller.secondaryAnimator?.duration = 200
                            controller.secondaryAnimator?.start()
                        }
                    }
                }
            }
            else -> {
                val controller = target as SportsController

                val topController = controller.isTopVisibleController()

                // Everything below runs only for the top visible controller.
                if (!topController) {
                    return
                }

                // Standalone handling mirrors kind 8, using lastFocusedView, navigateHintView and
                // sideNavigationIds.
                if (controller.isStandalone) {
                    if (controller.gridView != null) {
                        if (controller.gridView?.indexOfChild(newFocus) ?: -1 > -1) {
                            controller.lastFocusedView = newFocus
                        } else if (newFocus == controller.navigateHintView) {
                            if (controller.gridView?.indexOfChild(oldFocus) ?: -1 > -1) {
                                controller.lastFocusedView = oldFocus
                            }
                            return
                        } else if (controller.gridView!!.indexOfChild(newFocus) < 0 && !controller.gridView!!.hasFocus()) {
                            controller.gridView?.requestFocus()
                            return
                        }
                        if (newFocus?.id in controller.sideNavigationIds) {
                            controller.requestInitialFocus()
                        }
                    } else {
                        controller.requestInitialFocus()
                    }
                    return
                }

                // Focus on side navigation needs no correction, so the block below is skipped.
                val sideNavAlreadyFocused = newFocus?.id in controller.sideNavigationIds

                if (!sideNavAlreadyFocused) {
                    var focusInsideSportsList = false

                    if (newFocus != null) {
                        focusInsideSportsList = when {
                            newFocus == controller.lastFocusedView -> true
                            controller.gridView?.indexOfChild(newFocus) ?: -1 > -1 -> true
                            controller.gridView === newFocus -> true
                            newFocus.id == R.id.side_navigation_contentContainer -> true
                            else -> false
                        }
                    }

                    if (newFocus?.id == R.id.side_navigation_contentContainer) {
                        controller.requestInitialFocus()
                    } else if (focusInsideSportsList) {
                        if (controller.gridView?.indexOfChild(newFocus) ?: -1 > -1) {
                            controller.lastFocusedView = newFocus
                        }
                        // Focus that has settled on a focused grid child is kept. For example,
                        // focus on gridView itself has no focusedChild, so requestInitialFocus
                        // runs.
                        if (controller.gridView?.hasFocus() == true && controller.gridView?.focusedChild?.hasFocus() == true) {
                            return
                        }
                        controller.requestInitialFocus()
                    }
                }
            }
        }
    }
}

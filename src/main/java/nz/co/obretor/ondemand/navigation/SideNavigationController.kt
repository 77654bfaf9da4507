/*
 * Runs a TV side menu that sits beside a content area. The menu expands while focus is inside it
 * and collapses when focus moves to the content, and it can show an introduction overlay over the
 * menu. The presenter's subjects drive these states: the focus listener and the click handlers
 * push values into them, and the subscriptions made in onAttach update the views. render builds
 * the menu items once and puts the chosen tab's page in a child router bound to the content area.
 * NavigateEvents from the app bus push full-screen pages and players onto this controller's own
 * router, each tagged with a screen name so a second copy is not stacked.
 */
package nz.co.obretor.ondemand.navigation

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.forEachIndexed
import com.welveza.core4.extensions.children
import com.welveza.core4.extensions.isNotNullOrBlank
import com.welveza.core4.extensions.setMargins
import com.welveza.core4.extensions.setPaddings
import com.welveza.core4.extensions.show
import com.welveza.core4.extensions.toPx
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import keyhandling.KeyEventHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVController
import nz.co.obretor.ondemand.categories.CategoriesController
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.service.MediaDataService
import nz.co.obretor.ondemand.common.util.blacksans_regular
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.inflateWithoutAdd
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.common.util.topController
import nz.co.obretor.ondemand.home.HomeControllerTVNew
import nz.co.obretor.ondemand.hub.HubControllerTV
import nz.co.obretor.ondemand.live.LiveTVVideoPlayerControllerTV
import nz.co.obretor.ondemand.navigation.SideNavigationPresenter.IntroductionOverlayState
import nz.co.obretor.ondemand.news.NewsController
import nz.co.obretor.ondemand.player.LiveEpisodeVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.NewsVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.OnDemandVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.SportVideoPlayerController
import nz.co.obretor.ondemand.search.SearchController
import nz.co.obretor.ondemand.settings.SettingsControllerNew
import nz.co.obretor.ondemand.show.ShowControllerNew
import nz.co.obretor.ondemand.sports.SportsController
import nz.co.obretor.ondemand.tv.R
import app.analytics.DefaultSubscriber
import android.view.util.isAncestor
import org.greenrobot.eventbus.Subscribe
import sidenav.SideNavigationState
import sidenav.ViewAnimatorListener
import java.util.Locale

/**
 * The presenter supplies the state given to render and the subjects observed in onAttach. The
 * views are bound in onViewCreated, which has to run before any subscription, listener or render
 * touches the lateinit fields.
 */
class SideNavigationController : BaseTVController<SideNavigationPresenter, SideNavigationState>() {

    private val layoutResId = R.layout.controller_side_navigation
    private lateinit var menuContainer : LinearLayout
    private lateinit var settingsContainer : FrameLayout
    private lateinit var contentContainer: ChangeHandlerFrameLayout
    /**
     * Nullable because the lookup result is kept as is; showCollapsedGradient hides it.
     */
    private var contentBackground: View? = null
    private lateinit var profileContainer: View
    lateinit var profileName: TextView
    /**
     * Shown only while the profile row has focus, through the listener set in render.
     */
    var profileBorder: View? = null
    lateinit var profileIcon: ImageView
    private lateinit var collapsedGradient: View
    private lateinit var expandedGradient: View
    private lateinit var topLogo: View
    private lateinit var expandedMenuLogo: View
    private var expandedMenuLogoBackground: View? = null
    private lateinit var apiIcon: ImageView

    /**
     * isOverlayVisible reads only this view's visibility, so hiding or showing it alone decides
     * whether focus is held on dismissOverlay.
     */
    private var overlay: View? = null
    private var overlayContainer: View? = null
    private var overlayTitle: TextView? = null
    private var overlayDescription: TextView? = null
    private var overlayBackground: View? = null
    /**
     * Clicking it collapses the menu. While the overlay is shown, focus is steered back to this
     * view by the focus listener, after each navigation event, and by applyMenuItemState.
     */
    private var dismissOverlay: View? = null
    /**
     * Hidden on attach unless a deep link that is not for live TV is pending. render makes it
     * visible while a deep-linked show page is being opened and hides it again before it returns.
     */
    private var deeplinkOverlay: View? = null
    /**
     * Kept in a field so onDestroyView can remove the same instance it added.
     */
    private var focusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null

    /**
     * eventScope is used only to wait off the main thread. Any work that touches views is launched
     * again on mainScope.
     */
    private val eventScope = CoroutineScope(Dispatchers.Default)
    private val mainScope = CoroutineScope(Dispatchers.Main)


    /**
     * The args bundle is not used. The presenter gets only the app-wide preference store.
     */
    override fun createPresenter(
        args: Bundle
    ): SideNavigationPresenter = SideNavigationPresenter(
            preference = OnDemandApp.shared.preference
    )

    /**
     * Binds every view and installs the focus listener that expands and collapses the menu.
     * Nothing here subscribes to the presenter; that happens in onAttach.
     */
    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)
        menuContainer = view.findViewById(R.id.side_navigation_menu_container)
        settingsContainer = view.findViewById(R.id.side_navigation_settings_container)
        contentContainer = view.findViewById(R.id.side_navigation_contentContainer)
        contentBackground = view.findViewById(R.id.side_navigation_contentBackground)
        profileContainer = view.findViewById(R.id.side_navigation_profile)
        profileName = view.findViewById(R.id.side_navigation_profile_name)
        profileBorder = view.findViewById(R.id.side_navigation_profile_border)
        profileIcon = view.findViewById(R.id.side_navigation_profile_icon)
        topLogo = view.findViewById(R.id.side_navigation_top_logo)
        expandedMenuLogo = view.findViewById(R.id.side_navigation_expanded_menu_logo)
        expandedMenuLogoBackground = view.findViewById(R.id.side_navigation_expanded_menu_logo_background)
        apiIcon = view.findViewById(R.id.side_navigation_api_icon)
        collapsedGradient = view.findViewById(R.id.side_navigation_collapsed_gradient)
        expandedGradient = view.findViewById(R.id.side_navigation_expanded_gradient)
        deeplinkOverlay = view.findViewById(R.id.side_navigation_deeplink_overlay)
        overlay = view.findViewById(R.id.side_navigation_overlay)
        overlayContainer = view.findViewById(R.id.side_navigation_overlay_container)
        overlayTitle = view.findViewById(R.id.side_navigation_overlay_title)
        overlayDescription = view.findViewById(R.id.side_navigation_overlay_description)
        overlayBackground = view.findViewById(R.id.side_navigation_overlay_background)
        // The same action as collapseMenu, so tapping outside the expanded menu collapses it or
        // shows the next introduction overlay.
        dismissOverlay = view.findViewById<View>(R.id.side_navigation_dismiss_overlay).apply {
            setOnClickListener { collapseMenu() }
        }

        // Runs on every focus change in the view tree. It decides from where focus came and where
        // it now is, not from key codes.
        focusChangeListener = ViewTreeObserver.OnGlobalFocusChangeListener { oldFocus, newFocus ->
            // Whether focus is leaving the menu, the profile or the settings
            val focusWasInMenu = menuContainer.isAncestor(oldFocus) ||
                    oldFocus == profileContainer ||
                    settingsContainer.isAncestor(oldFocus)

            // The menu expands only when focus arrives from outside it, so moving between menu
            // items does not fire again. The check on the top controller keeps a page pushed over
            // this one from expanding a menu that sits under it.
            if (isCurrentTopController() &&
                    (menuContainer.hasFocus() || settingsContainer.hasFocus()) &&
                    !focusWasInMenu) {
                // Focus entered the menu, so expand it
                presenter.overlayVisibility.onNext(true)
                // Expands the views at once as well as through the overlayVisibility subscription.
                setMenuVisible(this, true)
            } else if (focusWasInMenu && contentContainer.hasFocus()) {
                // Focus moved from the menu to the content, so collapse it
                presenter.overlayVisibility.onNext(false)
            }

            // While the overlay is up, any focus move to another view is sent back to the dismiss
            // view, so the remote cannot leave the overlay except by clicking it.
            if (isCurrentTopController() && isOverlayVisible() && newFocus != dismissOverlay &&
                    dismissOverlay?.visibility == View.VISIBLE) {
                focusDismissOverlay()
            }
        }
        // Registered on the view's observer here. After the view is attached it lives on the
        // window's observer, which is why onDestroyView removes it there.
        focusChangeListener?.let { view.viewTreeObserver.addOnGlobalFocusChangeListener(it) }
    }

    /**
     * Takes the focus listener off the window's observer before the base class tears the view
     * down.
     */
    override fun onDestroyView(view: View) {
        // Once the view is attached the listener sits on the window's observer.
        focusChangeListener?.let { activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalFocusChangeListener(it) }
        super.onDestroyView(view)
    }

    /**
     * Subscribes to the three presenter subjects on the main thread and registers for
     * NavigateEvents. Each subscription is added to disposables, and onDetach unregisters from the
     * bus.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        // Every value, true or false, sends focus to the content area. The Boolean itself is not
        // read.
        this.presenter.drawerOpenState
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : DefaultSubscriber<Boolean>() {
            override fun onNext(value: Boolean) {
                contentContainer.requestFocus()
            }

            override fun onSubscribe(disposable: Disposable) {
                disposables.add(disposable)
            }
        })

        // The single path by which expand and collapse values reach the views. The focus listener,
        // setMenuExpanded and the overlay handler all push into this subject.
        this.presenter.overlayVisibility
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : DefaultSubscriber<Boolean>() {
            override fun onNext(isVisible: Boolean) {
                setMenuVisible(this@SideNavigationController, isVisible)
            }

            override fun onSubscribe(disposable: Disposable) {
                disposables.add(disposable)
            }
        })

        // Each state either closes the introduction overlay or shows it lined up against one of
        // the menu tabs.
        this.presenter.overlaySubject
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : DefaultSubscriber<IntroductionOverlayState>() {
                    override fun onNext(overlayState: IntroductionOverlayState) {
                        // On close, the menu collapses and the selected tab's highlight comes
                        // back. If the presenter has no selected item, Home is highlighted.
                        if (!overlayState.visible) {
                            overlay?.visibility = View.GONE
                            presenter.overlayVisibility.onNext(false)

                            // Restore to previous selected menu item
                            val selectedMenuId = presenter.selectedItem?.menuId ?: R.id.navigation_home

                            menuContainer.children().forEach { it.isSelected = it.id == selectedMenuId }
                            settingsContainer.children().forEach { it.isSelected = it.id == selectedMenuId }
                        } else {
                            // Only the children whose id is in tabIds move the overlay container,
                            // so with several matches the last one decides the margin and padding.
                            menuContainer.forEachIndexed { index, child ->
                                // Calculate the position / shift of the overlay to match the menu item
                                if (overlayState.tabIds.contains(child.id)) {
                                    overlayContainer?.let {
                                        // The end margin grows by 40 per tab index, plus 4, each
                                        // passed through toPx with the menu's context. For
                                        // example, the tab at index 2 gives 2 × 40 + 4 = 84 before
                                        // conversion.
                                        it.setMargins(end = index * 40.toPx(menuContainer.context) + 4.toPx(menuContainer.context))
                                    }
                                    overlayContainer?.let {
                                        val menuTitle = child.findViewById<TextView>(R.id.side_navigation_menu_item_title)
                                        // The padding grows with the tab title's length: 120 plus
                                        // 8 per character. "Movies" gives 120 + 6 × 8 = 168. A
                                        // missing title counts as 8 characters, giving 184.
                                        val offset = 120 + (8 * (menuTitle?.text?.length ?: 8))
                                        it.setPaddings(offset.toPx(menuContainer.context))
                                    }
                                }
                            }

                            overlayTitle?.text = overlayState.title
                            overlayDescription?.text = overlayState.message
                            // The description view is hidden when the message is null or blank, so
                            // a title-only overlay takes no space for it.
                            overlayDescription?.visibility = if (overlayState.message.isNotNullOrBlank()) View.VISIBLE else View.GONE

                            overlayContainer?.alpha = 0.01f

                            // When the background is already fully opaque, for example when one
                            // overlay follows another, it is shown without fading it in again.
                            // Otherwise it starts almost transparent and fades in.
                            if (overlayBackground?.alpha == 1f) {
                                overlay?.visibility = View.VISIBLE
                            } else {
                                overlayBackground?.alpha = 0.01f
                                overlay?.visibility = View.VISIBLE
                                overlayBackground?.let { fadeIn(this@SideNavigationController, it) }
                            }

                            overlayContainer?.let { fadeIn(this@SideNavigationController, it) }

                            // The menu is expanded under the overlay and focus is parked on the
                            // dismiss view, so the next remote click closes the overlay.
                            presenter.overlayVisibility.onNext(true)
                            focusDismissOverlay()

                            // Reset item highlights
                            menuContainer.children().forEach { it.isSelected = false }
                            settingsContainer.children().forEach { it.isSelected = false }
                        }
                    }

                    override fun onSubscribe(disposable: Disposable) {
                        disposables.add(disposable)
                    }
                })

        // Attach the bus observer
        OnDemandApp.shared.bus.register(this)

        // Without a deep link, or with one that only opens live TV, there is no show page to wait
        // for, so the loading overlay is hidden.
        if (OnDemandApp.shared.deepLink == null || OnDemandApp.shared.deepLink?.goToLiveTv == true) {
            deeplinkOverlay?.visibility = View.GONE
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Detach the bus observer
        OnDemandApp.shared.bus.unregister(this)
    }

    override fun getLayoutResId(): Int = layoutResId

    /**
     * Called with each new view state. The menu views are built only on the first call. On every
     * call where both the initial item and its args are set, the content page is placed for them,
     * and a pending show deep link is opened.
     */
    override fun render(viewState: SideNavigationState) {

        var showLink: String? = null
        var showId: Long? = null
        if (OnDemandApp.shared.deepLink != null &&
                OnDemandApp.shared.deepLink?.goToLiveTv != true) {

            // Keeps only the segment after "/shows/" in the lowercased link. A link path ending in
            // "/Shows/Big-Night/ep1?x=1" gives "/shows/big-night". A link without "/shows/", or
            // with nothing after it, gives null.
            showLink = OnDemandApp.shared.deepLink?.uri?.toString()?.lowercase(Locale.ENGLISH)?.let {
                if (it.contains("/shows/")) {
                    val episodeUrlName = it.substringAfter("/shows/", it).substringBefore("/").substringBefore("?")
                    if (episodeUrlName.isNotBlank())
                        return@let "/shows/".plus(episodeUrlName)
                }
                return@let null
            }

            showId = OnDemandApp.shared.deepLink?.showId
            // The deep link opens a show page only when both the show id and the path are present.
            // The overlay covers the content until the end of this call.
            if (showId != null && showLink != null && showLink.isNotBlank()) {
                deeplinkOverlay?.visibility = View.VISIBLE
            }
        }

        // Setup menu if container is empty
        if (menuContainer.children.count() <= 0) {
            var firstItem: View? = null

            viewState.menuItems.forEach { item ->
                try {
                    // Only titled items become views. Other entries are skipped without touching
                    // the containers.
                    if (item is NavigationItem.TitledItem) {
                        val container = if (item is NavigationItem.SettingsItem) settingsContainer else menuContainer
                        val itemView = container.inflateWithoutAdd(R.layout.view_side_navigation_menu_item_new)
                        val titleView = itemView.findViewById<TextView>(R.id.side_navigation_menu_item_title)
                        titleView.text = item.title
                        // A title starts shown only if the menu is already expanded.
                        // setMenuVisible changes it later.
                        titleView.show(presenter.overlayVisibility.value == true)
                        itemView.id = item.menuId

                        // An icon resource of zero or below hides the icon view instead of loading
                        // an image.
                        if (item.iconRes > 0) {
                            val imageView = itemView.findViewById<ImageView>(R.id.side_navigation_menu_item_icon)
                            imageView.setImageResource(item.iconRes)
                        } else {
                            val imageView = itemView.findViewById<View>(R.id.side_navigation_menu_item_icon)
                            imageView.visibility = View.GONE
                        }

                        // The title's selected state follows focus on its row.
                        itemView.setOnFocusChangeListener { _, hasFocus -> titleView.isSelected = hasFocus }

                        if (item is NavigationItem.SearchItem) {
                            // Pressing up from the search item goes to the profile row.
                            itemView.nextFocusUpId = R.id.side_navigation_profile
                        }

                        // The click only tells the presenter the menu id. The content change comes
                        // back through a later view state.
                        itemView.setOnClickListener { presenter.navigateTo(item.menuId) }

                        if (itemView.id == R.id.navigation_settings) {
                            settingsContainer.addView(itemView)

                        } else {
                            menuContainer.addView(itemView)
                            // firstItem is overwritten by every menu view added, so after the loop
                            // it holds the last one added to menuContainer.
                            firstItem = itemView
                        }
                    } else {
                        return@forEach
                    }
                } catch (e: Exception) {
                    // A failure on one item is recorded and the loop moves on to the next item, so
                    // one bad item does not stop the rest of the menu.
                    FirebaseCrashlytics.getInstance().recordException(e)
                }

                // Get the settings option so can get the id and then modify the focus ids.
                val closeItem = settingsContainer.findViewById<View>(R.id.navigation_settings)
                closeItem?.apply {
                    nextFocusUpId = if (firstItem != null) firstItem!!.id else R.id.side_navigation_profile
                    firstItem?.nextFocusDownId = this.id
                }
            }
            // Asks Crashlytics to upload any exceptions recorded while the menu was built.
            FirebaseCrashlytics.getInstance().sendUnsentReports()
        }

        profileName.text = viewState.profileName
        Picasso.get().load(viewState.profileImage).into(profileIcon)
        // When the saved profile id matches a loaded consumer profile, the picker opens with that
        // profile. Otherwise it opens without one, and the early return keeps both calls from
        // running.
        profileContainer.setOnClickListener {
            this.presenter.preference.currentProfileId?.let {
                OnDemandApp.shared.userContext.consumerProfiles.find { p -> it == p.id }?.let { profile ->
                    this.presenter.launchAccountPicker(launchAsModal = false, profile = profile)
                    return@setOnClickListener
                }
            }
            this.presenter.launchAccountPicker(launchAsModal = false)
        }
        profileContainer.setOnFocusChangeListener { _, hasFocus ->
            profileBorder?.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
        }
        Picasso.get().load(viewState.apiIconUrl).into(apiIcon)

        val initialItem = viewState.initialItem
        val initialArgs = viewState.initialArgs
        // The content page changes only when the state carries both an item and its args.
        if (initialItem != null && initialArgs != null) {
            // Generate the controller based on the menu item.
            val controller = when {
                initialItem is NavigationItem.HomeItem -> HomeControllerTVNew()
                initialItem is NavigationItem.LiveTvItem -> LiveTVVideoPlayerControllerTV(initialArgs)
                initialItem is NavigationItem.MyFavouritesItem ||
                initialItem is NavigationItem.MyListItem ||
                initialItem is NavigationItem.HeiheiItem ||
                initialItem is NavigationItem.CategoriesItem -> {
                    CategoriesController(initialArgs)
                }
                initialItem is NavigationItem.MoviesItem ||
                initialItem is NavigationItem.TvShowsItem -> {
                    HubControllerTV(initialArgs)
                }
                initialItem is NavigationItem.SearchItem -> SearchController(initialArgs)
                initialItem is NavigationItem.SettingsItem ||
                initialItem is NavigationItem.GreetingSettingsItem -> SettingsControllerNew(initialArgs)
                initialItem is NavigationItem.SportsItem -> SportsController(initialArgs)
                initialItem is NavigationItem.NewsItem -> NewsController(initialArgs)
                else -> {
                    Logger.e("Unhandled menuItem=$initialItem")
                    null
                }
            }

            if (controller != null) {
                val transaction = RouterTransaction.with(controller)
                        .pushChangeHandler(FadeChangeHandler())
                        .popChangeHandler(FadeChangeHandler())
                        .tag(initialItem.menuId.toString())

                // The child router is bound to contentContainer, so tab pages live apart from the
                // full-screen pages on this controller's own router.
                val childRouter = getChildRouter(contentContainer)

                // The content transaction is tagged with the menu id as a string. If that tag is
                // already in the child backstack, the render leaves content and focus untouched.
                val existing = childRouter.backstack
                        .firstOrNull { it.tag() == initialItem.menuId.toString() }

                // The open tab's item is selected, in a view built again too (back from a page that took it away).
                menuContainer.children().forEach {
                    it.isSelected = it.id == initialItem.menuId
                }
                settingsContainer.children().forEach { it.isSelected = it.id == initialItem.menuId }

                // Only modify if backstack has no controller for tag
                if (existing == null) {
                    // Remove all existing backstack items and add the new one.
                    router.popToRoot()

                    // Replaces the child router's top page rather than stacking on it.
                    childRouter.replaceTopController(transaction)

                    // While the overlay is shown, focus goes to its dismiss view instead of the
                    // new page.
                    if (!isOverlayVisible()) {
                        contentContainer.requestFocus()
                    } else {
                        focusDismissOverlay()
                    }

                    // Tested against the presenter's selected item, not initialItem. Live TV keeps
                    // the menu hidden, and the other tabs show it.
                    if (presenter.selectedItem is NavigationItem.LiveTvItem) {
                        hideMenu()
                    } else {
                        showMenu()
                        // Search and Settings are compared by equality and Greeting Settings by
                        // type. All three run without the collapsed gradient.
                        if (initialItem == NavigationItem.SearchItem ||
                            initialItem == NavigationItem.SettingsItem ||
                            initialItem is NavigationItem.GreetingSettingsItem) {
                            hideCollapsedGradient()
                        }
                    }
                }
            }

            topLogo.let {
                it.show(viewState.topLogoVisible, animate = true, duration = 300)
            }
        }

        if (showId != null && showLink != null && showLink.isNotBlank()) {
            displayShowPage(showLink, showId.toString(), true)
        } else {
            Logger.e("showId=$showId, showPath=$showLink")
        }

        // Hidden on every render, after the show page has been pushed.
        deeplinkOverlay?.visibility = View.GONE
    }

    /**
     * Any dialog's primary button reloads the menu, whatever the tag is.
     */
    override fun onDialogPrimaryAction(tag: String) {
        this.presenter.loadMenu()
    }

    /**
     * If the presenter shows another introduction overlay, the menu stays as it is. Otherwise a
     * hidden state is pushed, and that handler collapses the menu and restores the tab highlight.
     */
    fun collapseMenu() {
        // Try to show the overlay; if that returns false, just collapse the side menu.
        if (!this.presenter.maybeShowOverlay()) {
            this.presenter.overlaySubject.onNext(IntroductionOverlayState(false))
        }
    }

    /**
     * Goes to a menu tab when one exists for the screen. Otherwise it opens a standalone page.
     * menuId stays -1 for Competition, for a Sports path containing "/sport/", and for a News path
     * containing "/news/", so those always become standalone pages.
     */
    fun navigateToScreen(screen: NavigateEvent.Screen, path: String?) {
        // Attempt to find the menu item we want to select.
        var menuId = -1
        val menuItem = when (screen) {
            NavigateEvent.Screen.HUB_MOVIES -> {
                menuId = R.id.navigation_movies
                // menuItems can be null or lack the tab. Then menuItem is null and the standalone
                // path below is taken.
                this.presenter.menuItems
                        ?.firstOrNull { it.menuId == menuId }
            }
            NavigateEvent.Screen.HUB_TV -> {
                menuId = R.id.navigation_tv
                this.presenter.menuItems
                        ?.firstOrNull { it.menuId == menuId }
            }
            NavigateEvent.Screen.SPORTS -> {
                if (path != null && !path.isBlank() && path.contains("/sport/")) {

                } else {
                    menuId = R.id.navigation_sports
                    this.presenter.menuItems
                            ?.firstOrNull { it.menuId == menuId }
                }
            }
            NavigateEvent.Screen.NEWS -> {
                if (path != null && !path.isBlank() && path.contains("/news/")) {

                } else {
                    menuId = R.id.navigation_news
                    this.presenter.menuItems
                            ?.firstOrNull { it.menuId == menuId }
                }
            }
            else -> null
        }

        // If we have a menu item to select, then set it as the selected item in the menu.
        if (menuId != -1 && menuItem != null) {
            // Switching tabs goes through the presenter, and the change comes back to render.
            presenter.navigateTo(menuId)
        } else {
            // A blank path counts as none, so the default path for the screen is used. For
            // example, Sports with path "" loads "/sport".
            val pathToLoad = if (path == null || path.isBlank()) null else path
            when (screen) {
                NavigateEvent.Screen.HUB_MOVIES -> {
                    displayStandaloneTvOrMovieHub(pathToLoad ?: "/movies")
                }
                NavigateEvent.Screen.HUB_TV -> {
                    displayStandaloneTvOrMovieHub(pathToLoad ?: "/tv-shows")
                }
                NavigateEvent.Screen.SPORTS -> {
                    displayStandaloneSportsPage(pathToLoad ?: "/sport")
                }
                NavigateEvent.Screen.NEWS -> {
                    displayStandaloneNewsPage(pathToLoad ?: "/news")
                }
                NavigateEvent.Screen.COMPETITION -> {
                    displayStandaloneSportsPage(pathToLoad ?: "/sport")
                }
                else -> {}
            }
        }
    }

    /**
     * At most one show page sits on the router. A second request returns early while any
     * SHOW-tagged entry exists, including one that is still loading.
     */
    fun displayShowPage(pathUrl: String, showId: String, linkUsingDeepLink: Boolean=false) {
        if (router.backstack.asSequence()
                        .filter { it.tag() == NavigateEvent.Screen.SHOW.name }
                        .count() > 0) {
            // A display show category controller with show already exist or shows are loading.
            return
        } else if (showId.isNotEmpty()) {
            // An empty id does not open a page. It records an exception with the path instead.
            val args = bundleOf("BUNDLE_SHOW_ID" to showId)
            // The page is laid over the tab, which stays as it is beneath it, and closing the page
            // gives focus back to the tile that opened it.
            val openedFrom = view?.rootView?.findFocus()
            val showPage = ShowControllerNew(args)
            showPage.addLifecycleListener(object : Controller.LifecycleListener() {
                override fun onChangeStart(controller: Controller, changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
                    if (changeType == ControllerChangeType.POP_EXIT) openedFrom?.requestFocus()
                }
            })
            // A deep-link open uses no fade. FadeChangeHandler(false) keeps the page underneath
            // attached while the new one fades in.
            val transaction = RouterTransaction.with(showPage)
                    .pushChangeHandler(if (linkUsingDeepLink) null else FadeChangeHandler(false))
                    .popChangeHandler(if (linkUsingDeepLink) null else FadeChangeHandler())
                    .tag(NavigateEvent.Screen.SHOW.name)

            router.pushController(transaction)
        } else{
            val exception = Exception("Show id is not received for navigation: $pathUrl")
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }

    /**
     * Exact hub paths are posted back onto the bus as events, which reach navigateToScreen through
     * onEvent. Paths that contain a news or sport segment open standalone pages directly. Any
     * other path opens a standalone category page. For example, "/news" posts a NEWS event, while
     * "/news/politics" opens a news page.
     */
    fun navigateToLink(pageUrl: String) {
        if (pageUrl == "/movies") {
            val navEvent = NavigateEvent.push(NavigateEvent.Screen.HUB_MOVIES)
                    .setExtraData(bundleOf("key.path" to pageUrl))
            OnDemandApp.post(navEvent)
        } else if (pageUrl == "/tv-shows" || pageUrl == "/tvshows") {
            val navEvent = NavigateEvent.push(NavigateEvent.Screen.HUB_TV)
                    .setExtraData(bundleOf("key.path" to pageUrl))
            OnDemandApp.post(navEvent)
        } else if (pageUrl == "/sport" || pageUrl == "/sports") {
            val navEvent = NavigateEvent.push(NavigateEvent.Screen.SPORTS)
                    .setExtraData(bundleOf("key.path" to pageUrl))
            OnDemandApp.post(navEvent)
        } else if (pageUrl == "/news") {
            val navEvent = NavigateEvent.push(NavigateEvent.Screen.NEWS)
                    .setExtraData(bundleOf("key.path" to pageUrl))
            OnDemandApp.post(navEvent)
        } else if (pageUrl.contains("/news/") || pageUrl.contains("/news-plus/")) {
            displayStandaloneNewsPage(pageUrl)
        } else if (pageUrl.contains("/sport/") || pageUrl.contains("/sports/")) {
            displayStandaloneSportsPage(pageUrl)
        } else {
            // Only the first standalone category page gets the CATEGORY tag. Pages pushed while it
            // is still on the stack go untagged, so the tag marks the one lowest in the stack.
            val hasCategory = router.backstack.asSequence()
                    .filter { it.tag() == NavigateEvent.Screen.CATEGORY.name }.count() > 0

            val args = bundleOf("BUNDLE_INITIAL_CATEGORY" to pageUrl, "BUNDLE_ENABLE_MENU" to false,
                    "BUNDLE_STANDALONE" to true)
            val controller = CategoriesController(args)

            // In debug builds the category path is also written to the in-app log cache.
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\nd::" + determineLogTag() + " - " + "display_category $pageUrl")
            }

            val transaction = if (hasCategory) {
                RouterTransaction.with(controller)
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler())
            } else {
                RouterTransaction.with(controller)
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler())
                        .tag(NavigateEvent.Screen.CATEGORY.name)
            }

            router.pushController(transaction)
        }
    }

    /**
     * Pushes a standalone news page for a non-blank URL. A null or blank URL does nothing. Only
     * the first such page on the stack gets the NEWS tag, as in navigateToLink.
     */
    fun displayStandaloneNewsPage(pageUrl: String?) {
        if (pageUrl != null && !pageUrl.isBlank()) {

            val hasNews = router.backstack.asSequence()
                    .filter { it.tag() == NavigateEvent.Screen.NEWS.name }.count() > 0

            // The hub link is passed as an empty string. The page's href is the URL given to this
            // method.
            val args = bundleOf("Href" to pageUrl, "BUNDLE_HUB_LINK" to "", "BUNDLE_STANDALONE"
                    to true)
            val controller = NewsController(args)

            val transaction = if (hasNews) {
                RouterTransaction.with(controller)
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler())
            } else {
                RouterTransaction.with(controller)
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler())
                        .tag(NavigateEvent.Screen.NEWS.name)
            }

            router.pushController(transaction)
        }
    }

    /**
     * Works the same way as the news version, but with the sports page and the SPORTS tag. A null
     * or blank URL pushes nothing.
     */
    fun displayStandaloneSportsPage(pageUrl: String?) {
        if (pageUrl != null && !pageUrl.isBlank()) {
            val hasSports = router.backstack.asSequence()
                    .filter { it.tag() == NavigateEvent.Screen.SPORTS.name }.count() > 0

            val args = bundleOf("Href" to pageUrl, "BUNDLE_HUB_LINK" to "", "BUNDLE_STANDALONE"
                    to true)
            val controller = SportsController(args)

            val transaction = if (hasSports) {
                RouterTransaction.with(controller)
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler())
            } else {
                RouterTransaction.with(controller)
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler())
                        .tag(NavigateEvent.Screen.SPORTS.name)
            }

            router.pushController(transaction)
        }
    }
    /**
     * Unlike the news and sports versions, the URL is not checked, so a null path is put in the
     * bundle as it is.
     */
    fun displayStandaloneTvOrMovieHub(pageUrl: String?) {

        val hasCategory = router.backstack.asSequence()
                .filter { it.tag() == NavigateEvent.Screen.CATEGORY.name }.count() > 0

        val args = bundleOf("BUNDLE_INITIAL_CATEGORY" to pageUrl, "BUNDLE_ENABLE_MENU" to false,
                "BUNDLE_STANDALONE" to true)

        val controller = CategoriesController(args)

        val transaction = if (hasCategory) {
            RouterTransaction.with(controller)
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler())
        } else {
            RouterTransaction.with(controller)
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler())
                    .tag(NavigateEvent.Screen.CATEGORY.name)
        }

        router.pushController(transaction)
    }

    /**
     * Goes through the subject, so the views change in the onAttach subscription.
     */
    fun setMenuExpanded(isExpanded: Boolean) {
        presenter.overlayVisibility.onNext(isExpanded)
    }

    fun focusDismissOverlay() {
        dismissOverlay?.requestFocus()
    }

    /**
     * Shows the menu, settings and profile with animation, together with the collapsed gradient.
     */
    private fun showMenu() {
        menuContainer.show(true, animate = true)
        settingsContainer.show(true, animate = true)
        profileContainer.show(true, animate = true)
        showCollapsedGradient()
    }

    /**
     * Hides the same views that showMenu shows. Live TV uses this so the page fills the screen.
     */
    fun hideMenu() {
        menuContainer.show(false, animate = true)
        settingsContainer.show(false, animate = true)
        profileContainer.show(false, animate = true)
        hideCollapsedGradient()
    }

    fun hideCollapsedGradient() {
        collapsedGradient.show(false)
    }

    /**
     * Showing the gradient also hides the content background. hideCollapsedGradient does not bring
     * it back.
     */
    fun showCollapsedGradient() {
        collapsedGradient.show(true)
        contentBackground?.visibility = View.GONE
    }

    fun isExpandedMenuLogoVisible(): Boolean = expandedMenuLogo.visibility == View.VISIBLE

    fun isOverlayVisible(): Boolean = overlay?.visibility == View.VISIBLE

    /**
     * True only while attached and this controller is the last entry on its router. A pushed
     * standalone page makes it false, which turns off the focus listener's expand and overlay
     * logic.
     */
    fun isCurrentTopController(): Boolean {
        return if (isAttached) {
            val transaction = router?.backstack?.lastOrNull()
            val controller = transaction?.controller
            controller == this
        } else {
            false
        }
    }

    /**
     * Key events go to the top page of the content router, but only if that page handles key
     * events. Before the views are bound, with an empty stack, or with a top page that does not
     * handle them, false is returned.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (!::contentContainer.isInitialized) {
            return false
        }
        // Forward key events to the top controller of the content container
        contentContainer.let {
            val childRouter = getChildRouter(it)
            val backstack = childRouter.backstack
            if (backstack.isEmpty()) {
                return false
            }
            val dispatchedKeyEventHandler = backstack.lastOrNull()?.controller as? KeyEventHandler
            return dispatchedKeyEventHandler?.dispatchKeyEvent(event) ?: false
        }
    }

    /**
     * Replaces the content page with live TV with the guide turned off. It adds no tag and no
     * change handler, and does nothing before the views are bound.
     */
    fun showLiveTv() {
        if (!::contentContainer.isInitialized) {
            return
        }
        val args = Bundle()
        args.putInt("TabId", R.id.navigation_live_tv)
        args.putBoolean("BUNDLE_SHOW_EPG", false)
        val controller = LiveTVVideoPlayerControllerTV(args)
        val transaction = RouterTransaction.with(controller)
        getChildRouter(contentContainer).replaceTopController(transaction)
    }

    /**
     * Handles NavigateEvents from the app bus while attached. Each screen type either goes through
     * the menu or pushes a tagged page or player onto this controller's router. Afterwards, focus
     * is sent back to the overlay if it is shown.
     */
    @Subscribe
    fun onEvent(event: NavigateEvent) {
        val destination = event.destination
        when (destination) {
            NavigateEvent.Screen.CATEGORY -> navigateToLink(event.path)
            NavigateEvent.Screen.SHOW -> displayShowPage(event.path, event.contentId, false)
            NavigateEvent.Screen.LIVE_CHANNEL -> {
                // When live TV is the current tab, the channel is passed to that tab. Otherwise a
                // standalone player is pushed, unless one tagged LIVE_CHANNEL is already on the
                // stack.
                if (this.presenter.selectedItem is NavigationItem.LiveTvItem) {
                    presenter.navigateTo(R.id.navigation_live_tv, bundleOf("BUNDLE_INITIAL_CHANNEL" to event.path))
                } else {
                    val hasLiveTvController = router.backstack.asSequence()
                            .filter { it.tag() == NavigateEvent.Screen.LIVE_CHANNEL.name }.count() > 0

                    if (!hasLiveTvController) {
                        // The activity's media session is released before a new player is created.
                        val mainActivity = this.activity as? MainTVActivity
                        mainActivity?.releaseMediaSession()

                        val liveTvController = LiveTVVideoPlayerControllerTV(bundleOf("BUNDLE_INITIAL_CHANNEL" to event.path, "BUNDLE_STANDALONE" to true))

                        val transaction = RouterTransaction.with(liveTvController)
                                .pushChangeHandler(FadeChangeHandler(false))
                                .popChangeHandler(FadeChangeHandler())
                                .tag(NavigateEvent.Screen.LIVE_CHANNEL.name)

                        router.pushController(transaction)
                    }
                }
            }
            NavigateEvent.Screen.HUB_MOVIES,
            NavigateEvent.Screen.HUB_TV,
            NavigateEvent.Screen.SPORTS,
            NavigateEvent.Screen.NEWS,
            NavigateEvent.Screen.COMPETITION -> {
                navigateToScreen(destination, event.path)
            }
            // Sport video: the same clip already on top does nothing. A different clip replaces
            // the top sport player. A news player on the stack is swapped out. Otherwise a new
            // player is pushed.
            NavigateEvent.Screen.SPORT_VIDEO -> {
                val sportVideo = event.extraData.getSerializable("key.sportVideo") as? SportsVideo
                val path = event.path

                val mainActivity = this.activity as? MainTVActivity
                mainActivity?.releaseMediaSession()
                // A post-play screen that asked for this video leaves once the player is pushed.
                mainScope.launch { popPostPlayController() }

                // The last SPORT_VIDEO entry, wherever it sits in the stack.
                val transaction = router.backstack
                        .lastOrNull { it.tag() == NavigateEvent.Screen.SPORT_VIDEO.name }

                if (transaction != null) {
                    // Currently playing a sport video
                    val currentLinearLayoutController = router.topController()

                    // A sport player that is buried under another page is left alone, so the event
                    // has no effect in that case.
                    if (currentLinearLayoutController == transaction.controller) {
                        val pageHref= sportVideo?.page?.href
                        if (pageHref.isNotNullOrBlank()) {
                            // If the video id is different then update by removing the current one and then add new one to backstack
                            val videoController = transaction.controller as? SportVideoPlayerController
                            if (videoController?.getPageHref() != sportVideo?.page?.href) {
                                val newTransaction = RouterTransaction.with(SportVideoPlayerController.newInstance(sportVideo, sportVideo?.page?.href))
                                        .tag(NavigateEvent.Screen.SPORT_VIDEO.name)

                                // The new player is pushed before the old one is popped, so the
                                // page under the old player is never shown in between.
                                router.pushController(newTransaction)
                                router.popController(transaction.controller)
                            }
                        }
                    }

                } else {
                    val pageHref= sportVideo?.page?.href
                    if (pageHref.isNotNullOrBlank()) {
                        // Not currently playing this video so push the controller into the backstack.
                        // If a news video controller is on the backstack, replace it rather than append.
                        val previousTransaction = router.backstack
                                .lastOrNull { it.tag() == NavigateEvent.Screen.NEWS_VIDEO.name }

                        // The news player is replaced in place, so the stack holds at most one of
                        // the two video players from this path.
                        if (previousTransaction != null) {
                            val newTransaction = RouterTransaction.with(SportVideoPlayerController.newInstance(sportVideo, sportVideo?.page?.href))
                                    .tag(NavigateEvent.Screen.SPORT_VIDEO.name)

                            router.pushController(newTransaction)
                            router.popController(previousTransaction.controller)
                        } else {
                            val news = SportVideoPlayerController.newInstance(sportVideo, sportVideo?.page?.href)

                            val transaction = RouterTransaction.with(news)
                                    .pushChangeHandler(FadeChangeHandler(false))
                                    .popChangeHandler(FadeChangeHandler())
                                    .tag(NavigateEvent.Screen.SPORT_VIDEO.name)

                            router.pushController(transaction)
                        }

                    } else {
                        // Without a page href, nothing is pushed and the request is recorded with
                        // its path.
                        val exception = Exception("Playback href is not received for navigation to the Sport video $path")
                        FirebaseCrashlytics.getInstance().recordException(exception)

                    }
                }

            }
            // Works the same way as the sport case with the roles swapped: it looks for NEWS_VIDEO
            // first and replaces a SPORT_VIDEO entry.
            NavigateEvent.Screen.NEWS_VIDEO -> {
                val newsVideo = event.extraData.getSerializable("key.newsVideo") as? NewsVideo
                val path = event.path

                val mainActivity = this.activity as? MainTVActivity
                mainActivity?.releaseMediaSession()
                // A post-play screen that asked for this video leaves once the player is pushed.
                mainScope.launch { popPostPlayController() }

                val transaction = router.backstack
                        .lastOrNull { it.tag() == NavigateEvent.Screen.NEWS_VIDEO.name }

                if (transaction != null) {
                    // Currently playing a news video
                    val currentLinearLayoutController = router.topController()

                    if (currentLinearLayoutController == transaction.controller) {
                        val pageHref= newsVideo?.page?.href
                        if (pageHref.isNotNullOrBlank()) {
                            // If the video id is different then update by removing the current one and then add new one to backstack
                            val videoController = transaction.controller as? NewsVideoPlayerControllerTV
                            // Compares hrefs, so the same clip asked for again while it is on top
                            // keeps playing.
                            if (videoController?.getPageHref() != newsVideo?.page?.href) {
                                val newTransaction = RouterTransaction.with(NewsVideoPlayerControllerTV.newInstance(newsVideo, newsVideo?.page?.href))
                                        .tag(NavigateEvent.Screen.NEWS_VIDEO.name)

                                router.pushController(newTransaction)
                                router.popController(transaction.controller)
                            }
                        }
                    }

                } else {
                    val pageHref= newsVideo?.page?.href
                    if (pageHref.isNotNullOrBlank()) {
                        // Not currently playing this video so push the controller into the backstack.
                        // If a sport video controller is on the backstack, replace it rather than append.
                        val previousTransaction = router.backstack
                                .lastOrNull { it.tag() == NavigateEvent.Screen.SPORT_VIDEO.name }

                        if (previousTransaction != null) {
                            val newTransaction = RouterTransaction.with(NewsVideoPlayerControllerTV.newInstance(newsVideo, newsVideo?.page?.href))
                                    .tag(NavigateEvent.Screen.NEWS_VIDEO.name)

                            router.pushController(newTransaction)
                            // As in the sport case, the push happens before the pop, so the stack
                            // never falls back to the page beneath.
                            router.popController(previousTransaction.controller)
                        } else {
                            val news = NewsVideoPlayerControllerTV.newInstance(newsVideo, newsVideo?.page?.href)

                            val transaction = RouterTransaction.with(news)
                                    .pushChangeHandler(FadeChangeHandler(false))
                                    .popChangeHandler(FadeChangeHandler())
                                    .tag(NavigateEvent.Screen.NEWS_VIDEO.name)

                            router.pushController(transaction)
                        }

                    } else {
                        val exception = Exception("Playback href is not received for navigation to the News video $path")
                        FirebaseCrashlytics.getInstance().recordException(exception)

                    }
                }

            }

            // Show videos, live or on demand: while any VIDEO or LIVE_VIDEO entry is on the stack,
            // the event is ignored.
            NavigateEvent.Screen.LIVE_VIDEO,
            NavigateEvent.Screen.VIDEO -> {
                val id = event.contentId

                val hasStandaloneShowVideo = router.backstack.asSequence()
                        .filter {
                            it.tag() == NavigateEvent.Screen.VIDEO.name ||
                                    it.tag() == NavigateEvent.Screen.LIVE_VIDEO.name
                        }
                        .count() > 0

                // Handle a new show video
                if (!hasStandaloneShowVideo) {
                    val mainActivity = this.activity as? MainTVActivity
                    mainActivity?.releaseMediaSession()

                    // Only a ShowVideo with a video id starts playback. A missing item or a
                    // different type does nothing, but the media session has already been released
                    // by then.
                    val item = MediaDataService.shared.getMediaItem(id)
                    if (item is ShowVideo) {
                        val videoId = item.videoId
                        if (videoId != null) {
                            val show = item.show

                            var tag = NavigateEvent.Screen.VIDEO.name
                            val controller = if (item.isLive == true) {
                                tag = NavigateEvent.Screen.LIVE_VIDEO.name
                                LiveEpisodeVideoPlayerControllerTV.newInstance(videoId, show?.title,show?.coverImage?.src)
                            } else {
                                OnDemandVideoPlayerControllerTV.newInstance(videoId, show?.title, show?.coverImage?.src)
                            }

                            val transaction = RouterTransaction.with(controller)
                                    .pushChangeHandler(FadeChangeHandler(false))
                                    .popChangeHandler(FadeChangeHandler())
                                    .tag(tag)

                            router.pushController(transaction)
                        }
                    }
                }
            }

            // Sub-hub links take the same routing as category links.
            NavigateEvent.Screen.HUB_SUB -> {
                navigateToLink(event.path)
            }
            else -> {
                Logger.e("Unhandled navigate event=$event")
            }
        }

        // Runs after every event, handled or not. Focus moves to the dismiss view only while the
        // overlay is shown.
        eventScope.launch {
            // Give the route change and its focus animations time to settle
            delay(600L)
            // After a 600 ms wait, the overlay check runs back on the main thread, so focus that a
            // new page took is handed back to the dismiss view.
            mainScope.launch {
                if (isOverlayVisible()) focusDismissOverlay()
            }
        }
    }

    /**
     * Helpers that work on a controller passed in, so the onAttach subscriptions and the focus
     * listener share one expand and collapse routine.
     */
    companion object {
        const val NO_ID = 0

        /**
         * Turns the menu between expanded and collapsed: item titles, logos, gradient, profile
         * name and profile focus. When expanding, it moves focus onto the selected tab, or onto
         * the dismiss view if the overlay is shown.
         */
        fun setMenuVisible(controller: SideNavigationController, isVisible: Boolean) {
            // Live TV runs with the menu hidden: it shows while expanded, so the remote reaches it.
            if (controller.presenter.selectedItem is NavigationItem.LiveTvItem) {
                if (isVisible) controller.showMenu() else controller.hideMenu()
            }
            controller.menuContainer.children.forEach { child ->
                setMenuItemVisible(child, isVisible)
            }
            controller.settingsContainer.children.forEach { child ->
                setMenuItemVisible(child, isVisible)
            }
            // The top logo shows only when collapsed and the current view state asks for it. With
            // no view state yet, it stays hidden.
            controller.topLogo.show(!isVisible && controller.presenter.viewStateSubject.value?.topLogoVisible == true, animate = true, duration = 300)
            // The API icon shows with the expanded menu only after an image has loaded into it.
            val hasIcon = controller.apiIcon.drawable != null
            controller.expandedMenuLogoBackground?.show(isVisible, animate = true, duration = 300)
            controller.expandedMenuLogo.show(isVisible, animate = true, duration = 300)
            controller.apiIcon.show(isVisible && hasIcon, animate = true, duration = 300)
            controller.expandedGradient.show(isVisible, animate = true, duration = 300)
            controller.profileName.show(isVisible, animate = true, duration = 300)
            // Collapsed, the avatar shows but the remote reaches the profile only from the expanded menu.
            controller.profileContainer.isFocusable = isVisible

            // Only expanding moves focus. Collapsing leaves focus where the listener found it.
            if (isVisible) {
                // Reselect the item that isnt focused
                val id = controller.presenter.selectedItem?.menuId
                if (id != null) {
                    controller.menuContainer.children.forEach { child ->
                        applyMenuItemState(child, id, controller)
                    }
                    controller.settingsContainer.children.forEach { child ->
                        applyMenuItemState(child, id, controller)
                    }
                }
            }
        }


        /**
         * The title is first set shown without animation, then animated to the requested state, so
         * the animated call always starts from a shown title.
         */
        private fun setMenuItemVisible(view: View, isVisible: Boolean) {
            // Show the auxiliary text
            view.findViewById<View>(R.id.side_navigation_menu_item_title).show(true)
            view.findViewById<View>(R.id.side_navigation_menu_item_title)?.show(isVisible, animate = true, duration = 300)
        }

        /**
         * The row for the selected id takes focus, or gives it to the dismiss view while the
         * overlay is shown. Every other row's title is set back to the regular typeface.
         */
        private fun applyMenuItemState(view: View, id: Int, controller: SideNavigationController) {
            if (view.id == id) {
                // Leave focused / selected
                if (controller.isOverlayVisible()) {
                    controller.focusDismissOverlay()
                } else {
                    view.requestFocus()
                }
            } else {
                view.findViewById<TextView>(R.id.side_navigation_menu_item_title).typeface = view.blacksans_regular
            }
        }

        /**
         * Animates the view to full opacity over one second. The listener does nothing of its own,
         * and a null view is skipped.
         */
        private fun fadeIn(controller: SideNavigationController, view: View?) {
            view?.let {
                val listener: () -> Unit = {}
                view.animate()
                        ?.alpha(1f)
                        ?.setDuration(1000L)
                        ?.setListener(ViewAnimatorListener(listener, view))
                        ?.start()
            }
        }

    }
}

/*
 * Drives the TV side navigation drawer. It loads menu links from the content API and maps them to
 * navigation items, then publishes a SideNavigationState whose selected item, argument bundle and
 * header flag tell the view which screen to show. navigateTo does nothing until loadMenu's
 * callback has stored menuItems, and that callback then calls navigateTo to open the first tab.
 * Separate subjects carry drawer and overlay events. The introduction overlays depend on feature
 * toggles and stored preference flags, and no overlay is emitted again once its flag is set.
 */
package nz.co.obretor.ondemand.navigation

import android.os.Bundle
import androidx.core.os.bundleOf
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.welveza.core4.extensions.isNotNullOrBlank
import io.reactivex.subjects.BehaviorSubject
import sidenav.SideNavigationState
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.Preference
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.play.model.MenuDto
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.profile.SwitchProfileController
import app.toggles.FeatureToggles
import app.toggles.FeatureToggles.ToggleDefinition.Companion.lookupProperty

class SideNavigationPresenter(
        val preference: Preference
) : BaseTVPresenter<SideNavigationState, SideNavigationPresenter>() {

    /**
     * Compared with equals in navigateTo so that picking the current tab again only closes the
     * drawer.
     */
    var selectedItem: NavigationItem? = null
        private set
    /**
     * Stays null until the menu request succeeds, so lookups made before then find nothing.
     */
    var menuItems: List<NavigationItem>? = null
        private set

    /**
     * Replays the latest value to new subscribers; navigateTo emits false here when the selected
     * tab is picked again.
     */
    val drawerOpenState = BehaviorSubject.create<Boolean>()
    val overlayVisibility = BehaviorSubject.create<Boolean>()
    val overlaySubject = BehaviorSubject.create<IntroductionOverlayState>()

    /**
     * Checks the news overlay first, then the channels overlay, and emits at most one of them per
     * call. Returns true only when an overlay was emitted. Child profiles never get either
     * overlay.
     */
    fun maybeShowOverlay(): Boolean {
        if (OnDemandApp.shared.userContext.currentConsumerProfile?.isChildProfile() == true) {
            return false
        }

        val newsOverlay = FeatureToggles.TvnzNewsOverlay

        // A missing title property falls back to "", which fails the blank check, so the toggle
        // alone is not enough to show the overlay.
        if (newsOverlay.isEnabled()
                && newsOverlay.lookupProperty("overlayTitle", "").isNotNullOrBlank()
                && !preference.seenSideNavNewsOverlay
        ) {

            // If the news tab is absent, the seen flag stays false and the channels check runs
            // next. The news overlay can still appear on a later call once the tab exists.
            if (menuItems?.any { it.menuId == R.id.navigation_news } == true) {
                overlaySubject.onNext(
                        IntroductionOverlayState(
                                true,
                                listOf(R.id.navigation_news),
                                newsOverlay.lookupProperty("overlayTitle", ""),
                                newsOverlay.lookupProperty("overlayMessage", "")
                        )
                )

                // Set only after emitting, so an overlay that was never shown is not marked as
                // seen.
                preference.seenSideNavNewsOverlay = true
                return true
            }
        }

        val channelOverlay = FeatureToggles.FastChannelsOverlay
        if (channelOverlay.isEnabled()
                && channelOverlay.lookupProperty("overlayTitle", "").isNotNullOrBlank()
                && !preference.seenSideNavChannelsOverlay
        ) {
            if (menuItems?.any { it.menuId == R.id.navigation_live_tv } == true) {
                overlaySubject.onNext(
                        IntroductionOverlayState(
                                true,
                                listOf(R.id.navigation_live_tv),
                                channelOverlay.lookupProperty("overlayTitle", ""),
                                channelOverlay.lookupProperty("overlayMessage", "")
                        )
                )
                preference.seenSideNavChannelsOverlay = true
                return true
            }
        }
        return false
    }

    @Suppress("ComplexMethod")
    fun navigateTo(menuId: Int, bundle: Bundle = bundleOf()) {
        // An unknown id falls back to the home item. For example, asking for Live TV when the API
        // sent no live TV link opens home. With no menu, or no home item, the call returns
        // silently.
        val navigationItem = menuItems?.firstOrNull { it.menuId == menuId }
                ?: menuItems?.firstOrNull { it.menuId == R.id.navigation_home }
                ?: return

        // Reselecting keeps the current screen and only closes the drawer; no new state is
        // emitted.
        if (selectedItem == navigationItem) {
            drawerOpenState.onNext(false)
            return
        }

        selectedItem = navigationItem
        // A caller-supplied bundle is written into directly. Only the default argument gives a
        // fresh bundle on each call.
        bundle.putInt("TabId", navigationItem.menuId)
        // Search and settings items carry an empty tag, so they never get an Href.
        if (navigationItem.tag.isNullOrBlank().not()) {
            bundle.putString("Href", navigationItem.tag)
        }

        // Home, settings, movies, TV shows, sports and news show the header. Category-style
        // screens and any other item, such as search or live TV, return false.
        val displayHeader = when (navigationItem) {
            is NavigationItem.HomeItem -> {
                bundle.putString("key.path", "/")
                true
            }
            is NavigationItem.MyFavouritesItem -> {
                bundle.putString("BUNDLE_INITIAL_CATEGORY", "/categories/my-favourites")
                bundle.putBoolean("BUNDLE_ENABLE_MENU", false)
                bundle.putBoolean("BUNDLE_STANDALONE", false)
                false
            }
            is NavigationItem.HeiheiItem -> {
                bundle.putString("BUNDLE_INITIAL_CATEGORY", "/categories/heihei")
                bundle.putBoolean("BUNDLE_ENABLE_MENU", false)
                bundle.putBoolean("BUNDLE_STANDALONE", false)
                false
            }
            is NavigationItem.SettingsItem -> true
            is NavigationItem.CategoriesItem -> {
                bundle.putString("BUNDLE_INITIAL_CATEGORY", "")
                bundle.putBoolean("BUNDLE_ENABLE_MENU", true)
                bundle.putBoolean("BUNDLE_STANDALONE", false)
                false
            }
            is NavigationItem.MoviesItem -> {
                bundle.putBoolean("BUNDLE_ENABLE_MENU", false)
                bundle.putBoolean("BUNDLE_STANDALONE", false)
                bundle.putString("BUNDLE_HUB_LINK", "/movies")
                bundle.putString(
                        "BUNDLE_HUB_TITLE", OnDemandApp.shared.getString(R.string.hub_movies)
                )
                true
            }
            is NavigationItem.TvShowsItem -> {
                bundle.putBoolean("BUNDLE_ENABLE_MENU", false)
                bundle.putBoolean("BUNDLE_STANDALONE", false)
                bundle.putString("BUNDLE_HUB_LINK", "/tv-shows")
                bundle.putString(
                        "BUNDLE_HUB_TITLE", OnDemandApp.shared.getString(R.string.hub_tv_shows)
                )
                true
            }
            is NavigationItem.MyListItem -> {
                bundle.putString("BUNDLE_INITIAL_CATEGORY", "/categories/my-list")
                bundle.putBoolean("BUNDLE_ENABLE_MENU", false)
                bundle.putBoolean("BUNDLE_STANDALONE", false)
                false
            }
            is NavigationItem.SportsItem -> {
                // Unlike movies and TV shows, sports and news leave BUNDLE_ENABLE_MENU unset.
                bundle.putBoolean("BUNDLE_STANDALONE", false)
                bundle.putString("BUNDLE_HUB_LINK", "/sport")
                bundle.putString(
                        "BUNDLE_HUB_TITLE", OnDemandApp.shared.getString(R.string.hub_sports)
                )
                true
            }
            is NavigationItem.NewsItem -> {
                bundle.putBoolean("BUNDLE_STANDALONE", false)
                bundle.putString("BUNDLE_HUB_LINK", "/news")
                bundle.putString("BUNDLE_HUB_TITLE", OnDemandApp.shared.getString(R.string.hub_news))
                true
            }
            else -> false
        }

        // Carries over the menu, profile and logo from the current state, so only the selection,
        // bundle and header flag change.
        val currentState = requireViewState
        viewStateSubject
            .onNext(
                SideNavigationState(
                        currentState.menuItems,
                        currentState.profileName,
                        currentState.profileImage,
                        navigationItem,
                        bundle,
                        displayHeader,
                        currentState.apiIconUrl
                )
            )
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Loads on the first attach, or on a later attach when there is still no view state;
        // otherwise the existing state is kept.
        if (!isFirstAttach && viewState != null) {
            return
        }

        loadMenu()
    }

    /**
     * Menu items arrive asynchronously. Until they do, navigateTo does nothing and
     * maybeShowOverlay returns false. Once they are in, the home tab opens (Live TV when a deep
     * link asks for it).
     */
    fun loadMenu() {
        subscribeSingle(
                TvnzPlay.CONTENT_API().getMenuItems(),
                { menu ->
                    val items = toNavigationItems(menu)
                    // Must be stored before the navigateTo call below, which looks items up in
                    // this list.
                    menuItems = items
                    val profile = OnDemandApp.shared.userContext.currentConsumerProfile
                    // The first state has no selection, a null bundle and no header. The following
                    // navigateTo fills those in.
                    viewStateSubject.onNext(SideNavigationState(items, profile?.firstName,
                            profile?.iconImage?.src, null, null, false, menu.navBarLogo?.src))
                    // Cleared so the rebuilt home item cannot compare equal to an earlier
                    // selection, which would make navigateTo just close the drawer.
                    selectedItem = null
                    val liveTv = OnDemandApp.shared.deepLink?.goToLiveTv == true
                    navigateTo(if (liveTv) R.id.navigation_live_tv else R.id.navigation_home)
                }
        )
    }

    /**
     * Opens the profile picker above the side navigation.
     */
    fun launchAccountPicker(launchAsModal: Boolean, profile: ConsumerProfile? = null) {
        val transaction = RouterTransaction.with(SwitchProfileController.newInstance(true))
                .tag(SwitchProfileController.TAG)
        // As a modal the transaction keeps the router's default change handlers. Otherwise it
        // fades both on push and on pop.
        if (!launchAsModal) {
            transaction.pushChangeHandler(FadeChangeHandler()).popChangeHandler(FadeChangeHandler())
        }
        // Nothing is pushed when there is no view or no attached router.
        view?.attachedRouter?.pushController(transaction)
    }

    /**
     * Emitted through overlaySubject; tabIds lists the menu ids that the overlay points at.
     */
    data class IntroductionOverlayState(
            val visible: Boolean,
            val tabIds: List<Int> = listOf(),
            val title: String? = null,
            val message: String? = null
    )

    companion object {
        /**
         * Search first, then the API's menu links that have a tab, then settings (greeting the
         * profile when it has a name). Each item's tag is its link.
         */
        fun toNavigationItems(menu: MenuDto): List<NavigationItem> {
            // SearchItem is a shared object, so apply changes that one instance each time the menu
            // is built.
            val items = mutableListOf<NavigationItem>(NavigationItem.SearchItem.apply { tag = "" })
            menu.items?.forEach { link ->
                val title = link.title ?: ""
                // A null link becomes "", which matches no case and is dropped. Any link
                // containing "heihei" in any letter case becomes a HeiheiItem that keeps its href.
                // Duplicate links give duplicate items, and navigateTo picks the first match.
                val item = when (val href = link.link ?: "") {
                    "/" -> NavigationItem.HomeItem(title)
                    "/livetv", "/live-tv" -> NavigationItem.LiveTvItem(title)
                    "/categories/my-favourites" -> NavigationItem.MyFavouritesItem(title)
                    "/categories/my-list" -> NavigationItem.MyListItem(title)
                    "/categories" -> NavigationItem.CategoriesItem(title)
                    "/movies" -> NavigationItem.MoviesItem(title)
                    "/tv-shows" -> NavigationItem.TvShowsItem(title)
                    "/sport" -> NavigationItem.SportsItem(title)
                    "/news" -> NavigationItem.NewsItem(title)
                    else -> if (href.contains("heihei", true)) NavigationItem.HeiheiItem(title, href) else null
                }
                // The tag keeps the raw link, so both live TV spellings are stored as received.
                item?.let { it.tag = link.link ?: ""; items += it }
            }
            val name = OnDemandApp.shared.userContext.currentConsumerProfile?.firstName
            // A blank or missing first name falls back to the plain settings item.
            items += if (name.isNullOrBlank()) NavigationItem.SettingsItem.apply { tag = "" }
                     else NavigationItem.GreetingSettingsItem(name).apply { tag = "" }
            return items
        }
    }
}

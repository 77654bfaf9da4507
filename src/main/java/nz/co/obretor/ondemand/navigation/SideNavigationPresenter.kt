package nz.co.obretor.ondemand.navigation

import android.os.Bundle
import androidx.core.os.bundleOf
import com.welveza.core4.extensions.isNotNullOrBlank
import events.IntegerEventSubject
import navstate.Dimens
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.Preference
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.tv.R
import app.toggles.FeatureToggles

class SideNavigationPresenter(
        val preference: Preference
) : BaseTVPresenter<Dimens, SideNavigationPresenter>() {

    private var selectedItem: NavigationItem? = null
    private var menuItems: List<NavigationItem>? = null

    val drawerOpenState = IntegerEventSubject<Boolean>()
    val overlayVisibility = IntegerEventSubject<Boolean>()
    val overlaySubject = IntegerEventSubject<IntroductionOverlayState>()

    /**
     * Shows at most one introduction overlay per call, news before channels, and returns whether
     * one was shown. Child profiles never see either overlay.
     */
    fun maybeShowOverlay(): Boolean {
        if (OnDemandApp.shared.userContext.currentConsumerProfile?.isChildProfile() == true) {
            return false
        }

        val newsOverlay = FeatureToggles.TvnzNewsOverlay

        if (newsOverlay.isEnabled
                && newsOverlay.getString("overlayTitle", "").isNotNullOrBlank()
                && !preference.seenSideNavNewsOverlay
        ) {

            // If the menu has not loaded yet or has no news tab, the seen flag stays unset, so the
            // overlay can still appear on a later call.
            if (menuItems?.any { it.menuId == R.id.navigation_news } == true) {
                overlaySubject.onNext(
                        IntroductionOverlayState(
                                true,
                                listOf(R.id.navigation_news),
                                newsOverlay.getString("overlayTitle", ""),
                                newsOverlay.getString("overlayMessage", "")
                        )
                )

                // The flag is set only after emitting, so each overlay is shown once per stored
                // preference.
                preference.seenSideNavNewsOverlay = true
                return true
            }
        }

        val channelOverlay = FeatureToggles.FastChannelsOverlay
        if (channelOverlay.isEnabled
                && channelOverlay.getString("overlayTitle", "").isNotNullOrBlank()
                && !preference.seenSideNavChannelsOverlay
        ) {
            if (menuItems?.any { it.menuId == R.id.navigation_live_tv } == true) {
                overlaySubject.onNext(
                        IntroductionOverlayState(
                                true,
                                listOf(R.id.navigation_live_tv),
                                channelOverlay.getString("overlayTitle", ""),
                                channelOverlay.getString("overlayMessage", "")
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
        // An unknown menuId falls back to the home tab. If neither is in the menu, or the menu has
        // not loaded yet, nothing happens.
        val navigationItem = menuItems?.firstOrNull { it.menuId == menuId }
                ?: menuItems?.firstOrNull { it.menuId == R.id.navigation_home }
                ?: return

        // Reselecting the current tab only closes the drawer and leaves the bundle untouched.
        if (selectedItem == navigationItem) {
            drawerOpenState.onNext(false)
            return
        }

        selectedItem = navigationItem
        // The caller's bundle is written into directly; the default argument creates a fresh one
        // per call.
        bundle.putInt("TabId", navigationItem.menuId)
        if (navigationItem.tag.isNullOrBlank().not()) {
            bundle.putString("Href", navigationItem.tag)
        }

        // The branch result decides whether the header is shown for this tab.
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
                // Categories is the only tab here with its menu enabled, and it starts with no
                // preset category.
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

        // Only the selected item, bundle and header flag change; the other fields are carried over
        // from the current state.
        val currentState = requireViewState()
        getViewStateSubject()
            .onNext(
                Dimens(
                        currentState.menuItems,
                        currentState.title,
                        currentState.subtitle,
                        navigationItem,
                        bundle,
                        displayHeader,
                        currentState.href
                )
            )
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Reattaching with an existing state skips refetching the menu.
        if (!isFirstAttach() && viewState != null) {
            return
        }

        // Menu items arrive asynchronously. Until they do, navigateTo does nothing and
        // maybeShowOverlay returns false.
        subscribeSingle(
                TvnzPlay.CONTENT_API().getMenuItems(),
                { items -> menuItems = items }
        )
    }

    data class IntroductionOverlayState(
            val isVisible: Boolean,
            val tabIds: List<Int> = listOf(),
            val overrideTitle: String? = null,
            val overrideMessage: String? = null
    )
}

/*
 * Builds the TV navigation menu and publishes it as a NavigationState. loadMenu zips a toggles
 * request with the menu request, maps menu links to NavItem entries, appends separator, footer and
 * profile or guest entries, then keeps the current selection or picks a tab and builds its Bundle
 * with createTabBundle. onViewAttached starts the first load.
 */
package nz.co.obretor.ondemand.navigation

import android.os.Bundle
import androidx.core.os.bundleOf
import api.ApiClientProvider
import config.BuildConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.BiFunction
import navitems.NavItem
import navitems.NavigationState
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.play.model.MenuDto

class NavigationPresenter : BaseTVPresenter<NavigationState, NavigationPresenter>() {

    companion object {
        /**
         * Fallback index used when the prior selection is missing; index 0 always exists because
         * the separator and footer are always appended.
         */
        @JvmField
        val DEFAULT_TAB = 0
    }

    var lastLoadTime : Long = 0L

    /**
     * Every bundle carries TabId; home, favourites, Heihei and shows add their own keys, and other
     * types such as live TV get TabId alone.
     */
    fun createTabBundle(item: NavItem) : Bundle {
        val tabId = item.tabId
        val bundle = bundleOf("TabId" to tabId)
        if(item is NavItem.HomeItem)
            bundle.putString("key.path", "/")
        else if(item is NavItem.FavouritesItem) {
            bundle.putString("BUNDLE_INITIAL_CATEGORY", "/categories/my-favourites")
            bundle.putBoolean("BUNDLE_ENABLE_MENU", false)
            bundle.putBoolean("BUNDLE_STANDALONE", false)
        } else if(item is NavItem.HeiheiItem) {
            bundle.putString("BUNDLE_INITIAL_CATEGORY", "/categories/heihei")
            bundle.putBoolean("BUNDLE_ENABLE_MENU", false)
            bundle.putBoolean("BUNDLE_STANDALONE", false)
        } else if(item is NavItem.ShowsItem) {
            bundle.putString("BUNDLE_INITIAL_CATEGORY", "")
            bundle.putBoolean("BUNDLE_ENABLE_MENU", true)
            bundle.putBoolean("BUNDLE_STANDALONE", false)
        }
        return bundle
    }

    fun loadMenu(forceReload : Boolean) {
        val toggleSource =
            ApiClientProvider.CONSUMER_API().getToggles()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(com.brightcove.player.edge.c_2.e)
        val menuSource = Single.zip(toggleSource,
            ApiClientProvider.CONTENT_API().service.getMenu(BuildConfig.instance.menuPath()),
            BiFunction { toggles: List<*>, menuDto: MenuDto -> Pair(toggles, menuDto) })

        subscribe(menuSource) {
            val menuDto = it.second
            val navItems = mutableListOf<NavItem>()
            menuDto.items?.forEach {
                // Links match exactly; any other link is kept only if it contains heihei in any
                // case, so null or unknown links add nothing.
                when (it.link) {
                    "/" -> navItems.add(NavItem.HomeItem(it.title ?: ""))
                    "/categories/my-favourites" -> navItems.add(NavItem.FavouritesItem(it.title ?: ""))
                    "/shows" -> navItems.add(NavItem.ShowsItem(it.title ?: ""))
                    "/livetv" -> navItems.add(NavItem.LiveTvItem(it.title ?: ""))
                    else -> {
                        val link = it.link
                        if(link != null && link.contains("heihei", true))
                            navItems.add(NavItem.HeiheiItem(it.title ?: "HEIHEI", link))
                    }
                }
            }

            navItems.add(NavItem.SeparatorItem)
            navItems.add(NavItem.FooterItem)

            // A profile adds its icon and name, plus an account entry unless it is a child
            // profile; otherwise a guest entry shows the user's display name.
            val profile = OnDemandApp.userService.currentProfile()
            if(profile != null) {
                navItems.add(NavItem.ProfileItem(profile.iconImage?.src ?: "", profile.firstName))
                if(!profile.isChildProfile)
                    navItems.add(NavItem.AccountItem)
            } else
                navItems.add(NavItem.GuestItem(OnDemandApp.userService.currentUser().displayName()))
            val currentState = currentState()
            val publishSubject = stateSubject()

            // Unless the reload is forced, a selection still present in the new list is kept: only
            // the items are replaced, the old bundle stays and lastLoadTime is untouched.
            if(currentState != null && !forceReload) {
                val currentItem = navItems.firstOrNull { it.tabId == currentState.selectedTabId }
                if(currentItem != null)
                {
                    publishSubject.onNext(currentState.copy(items = navItems))
                    return@subscribe
                }
            }

            //Record the last time we loaded menu data
            lastLoadTime = com.google.firebase.crashlytics.internal.common.a_2.a()

            //Select a default tab
            val selectedTab = navItems.firstOrNull { currentState != null && it.tabId == currentState.selectedTabId } ?: navItems[DEFAULT_TAB]
            val navState = NavigationState(menuDto.navBarLogo?.src, navItems, selectedTab.tabId, createTabBundle(selectedTab), true)
            publishSubject.onNext(navState)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Later attaches that already have a state skip reloading.
        if(!isFirstAttach() && currentState() != null)
            return

        loadMenu(false)
    }
}

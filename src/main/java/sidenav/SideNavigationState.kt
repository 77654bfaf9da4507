package sidenav

import android.os.Bundle
import nz.co.obretor.ondemand.navigation.NavigationItem

/**
 * What the side navigation shows: the menu from the API, the current profile, the logo from the
 * menu and the selected tab with the arguments of its screen.
 */
data class SideNavigationState(
    val menuItems: List<NavigationItem>,
    val profileName: String?,
    val profileImage: String?,
    val initialItem: NavigationItem?,
    val initialArgs: Bundle?,
    val topLogoVisible: Boolean,
    val apiIconUrl: String?
)

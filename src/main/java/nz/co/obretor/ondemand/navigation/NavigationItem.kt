/*
 * Models the entries of a navigation menu as a closed set of types, each tying a menu resource id
 * to an icon drawable and, for all but one, a display title. Callers build the data-class items
 * with a title and any extra data, such as a link or profile details. SettingsItem and SearchItem
 * are single shared objects. The tag field is lateinit and must be assigned before it is read.
 */
package nz.co.obretor.ondemand.navigation

import androidx.annotation.IdRes
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.tv.R

sealed class NavigationItem {

    /**
     * Implemented by every item except SwitchProfileItem, which carries a profile name instead of
     * a title, so code that needs a title has to check for this interface first.
     */
    interface TitledItem {
        val title: CharSequence
    }

    /**
     * Reading tag before it is assigned throws UninitializedPropertyAccessException. It is
     * declared outside the data-class constructors, so it plays no part in equals, hashCode or
     * copy, and a copy() starts with tag unset.
     */
    lateinit var tag: String

    /**
     * The annotation is applied to the getter so that lint checks the id each subclass returns.
     */
    @get:IdRes
    abstract val menuId: Int

    abstract val iconRes: Int

    data class HomeItem(override val title: CharSequence) : NavigationItem(), TitledItem {

        @IdRes
        override val menuId: Int = R.id.navigation_home
        override val iconRes: Int = R.drawable.ic_home_icon_selector

        /**
         * Prints only the class and the menu id and leaves out the title, so two items that differ
         * only by title log the same text.
         */
        override fun toString(): String {
            return "${HomeItem::class.java}, id=$menuId"
        }
    }

    data class TvShowsItem(override val title: CharSequence) : NavigationItem(), TitledItem {

        @IdRes
        override val menuId: Int = R.id.navigation_tv
        override val iconRes: Int = R.drawable.ic_tv_shows_icon_selector

        override fun toString(): String {
            return "${TvShowsItem::class.java}, id=$menuId"
        }
    }

    data class MoviesItem(override val title: CharSequence) : NavigationItem(), TitledItem {

        @IdRes
        override val menuId: Int = R.id.navigation_movies
        override val iconRes: Int = R.drawable.ic_movies_icon_selector

        override fun toString(): String {
            return "${MoviesItem::class.java}, id=$menuId"
        }
    }

    data class SportsItem(override val title: CharSequence) : NavigationItem(), TitledItem {

        @IdRes
        override val menuId: Int = R.id.navigation_sports
        override val iconRes: Int = R.drawable.ic_sports_icon_selector

        override fun toString(): String {
            return "${SportsItem::class.java}, id=$menuId"
        }
    }

    data class NewsItem(override val title: CharSequence) : NavigationItem(), TitledItem {

        @IdRes
        override val menuId: Int = R.id.navigation_news
        override val iconRes: Int = R.drawable.ic_news_icon_selector

        override fun toString(): String {
            return "${NewsItem::class.java}, id=$menuId"
        }
    }

    /**
     * heiheiLink is a constructor property, so two HeiheiItems with the same title but different
     * links are not equal.
     */
    data class HeiheiItem(override val title: CharSequence, val heiheiLink: String) : NavigationItem(), TitledItem {

        @IdRes
        override val menuId: Int = R.id.navigation_heihei
        override val iconRes: Int = R.drawable.ic_heihei_icon_selector

        override fun toString(): String {
            return "${HeiheiItem::class.java}, id=$menuId"
        }
    }

    data class LiveTvItem(override val title: CharSequence) : NavigationItem(), TitledItem {

        @IdRes
        override val menuId: Int = R.id.navigation_live_tv
        override val iconRes: Int = R.drawable.ic_live_tv_icon_selector

        override fun toString(): String {
            return "${LiveTvItem::class.java}, id=$menuId"
        }
    }

    data class MyFavouritesItem(override val title: CharSequence) : NavigationItem(), TitledItem {
        @IdRes
        override val menuId: Int = R.id.navigation_my_favourites
        /**
         * Uses the same icon selector as MyListItem's default.
         */
        override val iconRes: Int = R.drawable.ic_my_list_icon_selector
        override fun toString(): String {
            return "${MyFavouritesItem::class.java}, id=$menuId"
        }
    }

    data class CategoriesItem(override val title: CharSequence) : NavigationItem(), TitledItem {
        @IdRes
        override val menuId: Int = R.id.navigation_categories
        override val iconRes: Int = R.drawable.ic_categories_icon_selector
        override fun toString(): String {
            return "${CategoriesItem::class.java}, id=$menuId"
        }
    }

    /**
     * Unlike the other items, iconRes is a constructor parameter here, so callers can replace the
     * default icon. Because of that, it also takes part in equals and hashCode.
     */
    data class MyListItem(
        override val title: CharSequence,
        override val iconRes: Int = R.drawable.ic_my_list_icon_selector
    ) : NavigationItem(), TitledItem {

        @IdRes
        override val menuId: Int = R.id.navigation_my_list
        override fun toString(): String {
            return "${MyListItem::class.java}, id=$menuId"
        }
    }

    /**
     * As an object, this is one instance shared by all callers, so a tag assigned to it is seen
     * everywhere it is used.
     */
    object SettingsItem : NavigationItem(), TitledItem {

        /**
         * Fixed text, not looked up from resources like SearchItem's title.
         */
        override val title: CharSequence
            get() = "Settings"

        @IdRes
        override val menuId: Int = R.id.navigation_settings
        /**
         * 0 is never a valid Android resource id, so this item has no icon drawable.
         */
        override val iconRes: Int = 0
        override fun toString(): String {
            return "${SettingsItem::class.java}, id=$menuId"
        }
    }

    object SearchItem : NavigationItem(), TitledItem {

        /**
         * The getter resolves the string on every read, so it needs OnDemandApp.shared to be ready
         * at that time.
         */
        override val title: CharSequence
            get() = OnDemandApp.shared.getString(R.string.navTab_search)

        @IdRes
        override val menuId: Int = R.id.navigation_search
        override val iconRes: Int = R.drawable.ic_search_icon_selector
        override fun toString(): String {
            return "${SearchItem::class.java}, id=$menuId"
        }
    }

    data class SwitchProfileItem(
        val currentProfileIconUrl: String,
        val currentProfileName: CharSequence
    ) : NavigationItem() {
        @IdRes
        override val menuId: Int = R.id.navigation_switch_profile
        /**
         * Shares its icon with GreetingSettingsItem.
         */
        override val iconRes: Int = R.drawable.ic_settings_icon
        override fun toString(): String {
            return "${SwitchProfileItem::class.java}, id=$menuId"
        }
    }

    data class GreetingSettingsItem(
        val name: String
    ) : NavigationItem(), TitledItem {
        @IdRes
        override val menuId: Int = R.id.navigation_settings_with_greeting
        /**
         * Resolved on every read, with name passed as the format argument of the navTab_settings
         * string.
         */
        override val title: CharSequence
            get() = OnDemandApp.shared.getString(R.string.navTab_settings, name)
        override val iconRes: Int = R.drawable.ic_settings_icon
        override fun toString(): String {
            return "${GreetingSettingsItem::class.java}, id=$menuId"
        }
    }
}

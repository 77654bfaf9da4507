/*
 * Hosts the TV home screen: a tab bar built from the presenter's NavigationState and a content
 * area whose controller follows the selected tab. Each state reaches onViewStateChanged, which
 * builds the tabs once, shows or hides the tab bar, marks the selected tab as hovered, loads the
 * API icon, and swaps the matching controller into a child router named "NavigationRouter".
 * NavigateEvents from EventBus, received only while attached, either push standalone category
 * screens on this controller's own router or send a changed state to the presenter's stateSubject.
 * A deep link with a show id opens the show over Home. Views are bound in onViewCreated, so the
 * lateinit fields must not be read before it runs.
 */
package nz.co.obretor.ondemand.navigation

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf

import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger
import com.squareup.picasso.Picasso

import java.util.Locale
import java.util.concurrent.TimeUnit

import channels.ChannelFragment

import focus.FocusChangeListener

import home.HomeController

import keys.KeyDispatchable

import navmodel.DeleteProfileClickListener
import navmodel.NavItem.AccountItem
import navmodel.NavItem.FavouritesItem
import navmodel.NavItem.FooterItem
import navmodel.NavItem.GuestItem
import navmodel.NavItem.HeiheiItem
import navmodel.NavItem.HomeItem
import navmodel.NavItem.LiveTvItem
import navmodel.NavItem.ProfileItem
import navmodel.NavItem.SeparatorItem
import navmodel.NavItem.ShowsItem
import navmodel.NavItem.Titled
import navmodel.NavigationState

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVController
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.categories.CategoriesController
import nz.co.obretor.ondemand.events.NavigateEvent
import nz.co.obretor.ondemand.search.SearchController
import nz.co.obretor.ondemand.settings.SettingsController
import nz.co.obretor.ondemand.show.ShowControllerNew
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.widget.TabLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import profiles.SwitchProfileController

import reactive.ObservableStream

import schedulers.MainSchedulers

import subjects.EventSubject

/**
 * Key events go to the top controller of the content router when that controller implements
 * KeyDispatchable.
 */
class NavigationController : BaseTVController() {

    companion object {
        private const val DEFAULT_INDEX = 0
    }

    private val layoutResId = R.layout.controller_navigation

    /**
     * Set in onViewCreated. Reading this before then throws, which is why dispatchKeyEvent checks
     * isInitialized first.
     */
    lateinit var contentContainer: ChangeHandlerFrameLayout
    lateinit var tabBar: View
    lateinit var tabLayout: TabLayout
    lateinit var apiIconView: ImageView
    /**
     * Keeps the running show or hide animation so the next call can cancel it. Without the cancel,
     * two sets would drive translationY at the same time.
     */
    private var tabBarAnimator: AnimatorSet? = null
    /**
     * Nullable because findViewById returns null when the layout has no such view; every use
     * null-checks it.
     */
    private var gradientOverlayView: View? = null

    override fun createPresenter(args: Bundle?): BaseTVPresenter = NavigationPresenter()

    override fun getLayoutResId(): Int = layoutResId

    /**
     * Added in onAttach and removed in onDetach, so it listens only while the view is attached.
     */
    private val focusChangeListener = FocusChangeListener(this)

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Registering here and unregistering in onDetach keeps registration balanced. EventBus
        // throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)
        tabLayout.viewTreeObserver.addOnGlobalFocusChangeListener(focusChangeListener)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        EventBus.getDefault().unregister(this)
        tabLayout.viewTreeObserver.removeOnGlobalFocusChangeListener(focusChangeListener)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)

        // Reload the menu when it is older than an hour or has never been loaded
        (presenter as NavigationPresenter).run {
            // Skips the first attach. Otherwise it forces a reload once 3,600,000 ms (one hour)
            // have passed or no state exists: loaded at 1,000,000 and resumed at 4,600,001, the
            // gap is 3,600,001, so the menu reloads.
            if (!isFirstAttach &&
                (System.currentTimeMillis() - lastLoadTime > 3600000L || state == null)
            )
                loadMenu(true)
        }
    }

    /**
     * Every change of a child tag reloads the menu, passing false where onActivityResumed passes
     * true.
     */
    override fun onChildTagChanged(tag: String) {
        (presenter as NavigationPresenter).loadMenu(false)
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        contentContainer = view.findViewById(R.id.tvHome_contentContainer)
        gradientOverlayView = view.findViewById(R.id.tvHome_gradientOverlay)
        tabBar = view.findViewById(R.id.tvHome_tabBar)
        tabLayout = tabBar.findViewById(R.id.tvHome_tabLayout)
        var iconView = tabBar.findViewById<ImageView>(R.id.tvHome_iconView)
        apiIconView = tabBar.findViewById(R.id.tvHome_apiIconView)
    }

    /**
     * Only the last input of a burst gets through: inputs 100 ms apart keep restarting the 200 ms
     * window, and the final one is emitted on the main thread.
     */
    override fun debounceInput(item: EventSubject<Any>): ObservableStream<Any> =
        item.debounce(200, TimeUnit.MILLISECONDS, MainSchedulers.mainThread())

    override fun onViewStateChanged(viewState: Any) {
        val navState = viewState as NavigationState

        // Tabs are built only while tabLayout is empty, so later states with different items leave
        // the existing tabs in place.
        if (navState.items.isNotEmpty() && tabLayout.childCount == 0) {
            val items = navState.items
            val layoutInflater: LayoutInflater = LayoutInflater.from(activity)

            items.forEachIndexed { index, navItem ->
                val tab: View = when (navItem) {
                    // These kinds are cast to Titled for their label; one that does not implement
                    // Titled would throw ClassCastException.
                    SeparatorItem, is FavouritesItem, is ShowsItem, is HomeItem, is HeiheiItem, is LiveTvItem -> {
                        layoutInflater.inflate(R.layout.view_tab_nav_default, tabLayout, false).apply {
                            findViewById<TextView>(R.id.tabNavDefault_text).text = (navItem as Titled).title
                        }
                    }
                    FooterItem -> {
                        layoutInflater.inflate(R.layout.view_tab_nav_spacing, tabLayout, false)
                    }
                    AccountItem -> {
                        layoutInflater.inflate(R.layout.view_tab_nav_settings_icon, tabLayout, false)
                    }
                    is GuestItem -> {
                        layoutInflater.inflate(R.layout.view_tab_nav_settings_with_greeting, tabLayout, false).apply {
                            val textView = findViewById<TextView>(R.id.tabNavSettingsWithGreetings_text)
                            // resources!! throws when the controller has no activity; the greeting
                            // is formatted with the guest's name.
                            textView.text = this@NavigationController.resources!!.getString(R.string.navTab_settings, navItem.name)
                        }
                    }
                    is ProfileItem -> {
                        layoutInflater.inflate(R.layout.view_tab_nav_switch_profile, tabLayout, false).apply {
                            // A blank avatar URL skips the load and leaves the layout's own image.
                            if (!navItem.avatarUrl.isBlank()) {
                                Picasso.get().load(navItem.avatarUrl).into(findViewById<ImageView>(R.id.tabNav_switchProfile_icon))
                            }
                            findViewById<TextView>(R.id.tabNav_switchProfile_name).text = navItem.name
                        }
                    }
                }

                // Each tab id comes from its item. showTabBar looks tabs up by this id, and the
                // router tag below uses the same value.
                tab.id = navItem.id()
                if (tab.isFocusable) {
                    // Every focusable tab gets the same click listener, built from this controller
                    // and the tab.
                    tab.setOnClickListener(DeleteProfileClickListener(this, tab))
                }
                tabLayout.addView(tab)
                // Pressing D-pad down on the last tab moves focus to the view with id
                // tvSettings_faq.
                if (index == items.size - 1) {
                    tab.nextFocusDownId = R.id.tvSettings_faq
                }
            }
        }

        val isTabBarEnabled = navState.tabBarVisible
        // The bar moves only when the wanted visibility differs from the current one. A pending
        // deep link with a show id keeps it hidden so the show can open over Home.
        if (!isTabBarEnabled && isTabBarShown()) {
            hideTabBar()
        } else if (isTabBarEnabled && !isTabBarShown()) {
            val deepLink = OnDemandApp.appState.deepLink
            if (deepLink?.showId == null) {
                showTabBar(viewState.selectedTabId)
            }
        }

        // Mark the selected tab as hovered
        val tabCount = tabLayout.childCount
        // Exactly the child at selectedIndex() is hovered. An index outside 0 until tabCount
        // leaves none hovered.
        if (tabCount > 0) {
            (0 until tabCount).forEach {
                tabLayout.getChildAt(it).isHovered = viewState.selectedIndex() == it
            }
        }

        (viewState.selectedIndex() == DEFAULT_INDEX)

        val apiIconUrl = viewState.iconUrl
        // With no icon URL, any pending Picasso request is cancelled before clearing, so a late
        // download cannot put an old icon back.
        if (apiIconUrl.isNullOrEmpty()) {
            Picasso.get().cancelRequest(apiIconView)
            apiIconView.setImageDrawable(null)
        } else {
            Picasso.get().load(apiIconUrl).into(apiIconView)
        }

        val arguments = viewState.arguments

        // Push and pop get separate handler instances.
        val pushHandler = FadeChangeHandler()
        val popHandler = FadeChangeHandler()

        // Picks the content controller from the selected item's kind. FooterItem is only spacing
        // and throws if it is ever selected.
        val controller: Any = when (viewState.selectedItem()) {
            is HomeItem -> HomeController(arguments)
            is LiveTvItem -> ChannelFragment(arguments)
            is ShowsItem, is FavouritesItem, is HeiheiItem -> CategoriesController(arguments)
            SeparatorItem -> SearchController(arguments)
            AccountItem, is GuestItem -> SettingsController(arguments)
            is ProfileItem -> {
                Logger.e("Create switch, selectTabId=${viewState.selectedTabId}")
                SwitchProfileController.newInstance(true)
            }
            FooterItem -> throw IllegalStateException("Spacing can't be selected")
        }

        // The tag is the selected item's id as text. The duplicate check below compares against
        // it.
        var transaction = RouterTransaction.with(controller as Controller)
            .pushChangeHandler(pushHandler)
            .popChangeHandler(popHandler)
            .tag(viewState.selectedItem().id().toString())

        if (controller !is SwitchProfileController) {
            // Creates the child router on first use. If none can be had, nothing changes.
            val router = getChildRouter(contentContainer, "NavigationRouter", true) ?: return
            // If a controller with this tag is already in the content stack, the method returns
            // here, which also skips the deep-link handling below.
            if (router.backstack
                    .filter { it.tag() == viewState.selectedItem().id().toString() }
                    .count() > 0
            ) {
                return
            }
            // Replacing the top, rather than pushing, swaps one tab's content for another without
            // stacking them.
            router.replaceTopController(transaction)
        } else {
            // The profile switcher gets its own tag and is pushed on this controller's router,
            // above the whole screen, not inside the content container.
            transaction = transaction.tag(SwitchProfileController.TAG)
            router.pushController(transaction)
        }

        // Only Home handles the deep link. The lowercased URI is cut after "/shows/" at the next
        // "/" or "?": "/Shows/My-Show/s1?ref=2" gives "/shows/my-show".
        if (controller is HomeController) {
            OnDemandApp.appState.deepLink?.let { deepLink ->
                var showPath: String? = null
                deepLink.uri?.let {
                    it.toString().toLowerCase(Locale.ENGLISH)?.let {
                        if (it.contains("/shows/")) {
                            val possibleShowPath = it.substringAfter("/shows/").substringBefore("/").substringBefore("?")
                            if (!possibleShowPath.isBlank()) {
                                showPath = "/shows/" + possibleShowPath
                            }
                        }
                    }
                }

                // The show opens only when both a show id and a non-blank show path exist.
                deepLink.showId?.let { showId ->
                    showPath?.let { showPath ->
                        if (!showPath.isBlank()) {
                            navigateToShow(showPath, showId.toString())
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts as shown only at exactly 0, so a bar halfway through an animation is treated as
     * hidden.
     */
    fun isTabBarShown(): Boolean = tabBar.translationY == 0f

    fun showTabBar(selectedTabId: Int) {
        // With the flag, the bar slides to 0 and the overlay fades to alpha 1 together over 250
        // ms. Without it, the bar slides back and the overlay is hidden.
        if (OnDemandApp.appState.isFeatureEnabled("ctv-home-new-hero-design")) {
            tabBarAnimator?.cancel()
            val set = AnimatorSet()
            val translationAnimator = ObjectAnimator.ofFloat(tabBar, View.TRANSLATION_Y, 0f)
            val animatorList = arrayListOf(translationAnimator)
            if (gradientOverlayView != null) {
                animatorList.add(ObjectAnimator.ofFloat(gradientOverlayView, View.ALPHA, 1f))
            }
            set.playTogether(animatorList)
            set.interpolator = DecelerateInterpolator()
            set.duration = 250
            set.start()
            tabBarAnimator = set
        } else {
            tabBar.animate().translationY(0f).start()
            gradientOverlayView?.visibility = View.GONE
        }

        // -1 means there is no tab to focus. An id with no matching tab is ignored through the
        // safe call.
        if (selectedTabId != -1) {
            tabLayout.findViewById<View>(selectedTabId)?.requestFocus()
        }
    }

    fun hideTabBar() {
        // resources is null when the controller is not attached, and the hidden offset needs it.
        if (resources == null) return
        if (OnDemandApp.appState.isFeatureEnabled("ctv-home-new-hero-design")) {
            tabBarAnimator?.cancel()
            // The overlay is made visible first so its fade to alpha 0 can be seen.
            gradientOverlayView?.visibility = View.VISIBLE
            val set = AnimatorSet()
            val translationAnimator =
                ObjectAnimator.ofFloat(
                    tabBar,
                    View.TRANSLATION_Y,
                    resources!!.getDimension(R.dimen.initial_translation_tabs)
                )
            val animatorList = arrayListOf(translationAnimator)
            if (gradientOverlayView != null) {
                animatorList.add(ObjectAnimator.ofFloat(gradientOverlayView, View.ALPHA, 0f))
            }
            set.playTogether(animatorList)
            set.interpolator = DecelerateInterpolator()
            set.duration = 250
            set.start()
            tabBarAnimator = set
        } else {
            tabBar.animate()
                .translationY(resources!!.getDimension(R.dimen.initial_translation_tabs))
                .start()
            gradientOverlayView?.visibility = View.GONE
        }
    }

    /**
     * Category targets become standalone when coming from search, or when a search entry is in the
     * content stack or this controller's own stack.
     */
    fun navigateTo(to: NavigateEvent.Screen, bundle: String?, from: NavigateEvent.Screen?) {
        // Standalone when coming from search or when search is anywhere in the backstack
        val isStandalone = if (from != NavigateEvent.Screen.SEARCH) {
            val contentRouter = getChildRouter(contentContainer, "NavigationRouter", true)
            contentRouter?.backstack?.find {
                it.tag() == R.id.navigation_search.toString()
            } != null || router.backstack.find {
                it.tag() == R.id.navigation_search.toString()
            } != null
        } else {
            true
        }

        // A standalone category is pushed on this controller's router, at most once: an existing
        // CATEGORY tag makes this a no-op. It shows no menu.
        if (to == NavigateEvent.Screen.CATEGORY && isStandalone) {
            if (router.backstack
                    .filter { it.tag() == NavigateEvent.Screen.CATEGORY.name }
                    .size > 0
            ) {
                return
            }
            val args = bundleOf(
                Pair("BUNDLE_INITIAL_CATEGORY", bundle),
                Pair("BUNDLE_ENABLE_MENU", false),
                Pair("BUNDLE_STANDALONE", isStandalone)
            )
            val controller = CategoriesController(args)

            // FadeChangeHandler(false) keeps the previous view in the hierarchy after the push, so
            // the screen below stays attached.
            val transaction = RouterTransaction.with(controller)
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
                .tag(NavigateEvent.Screen.CATEGORY.name)
            router.pushController(transaction)

            return
        }

        (presenter as NavigationPresenter).run {
            val state = state

            var newArguments: Bundle? = null
            var selectedTabId: Int? = null
            // Only CATEGORY and LIVE_VIDEO change the state; any other screen returns with nothing
            // done.
            when (to) {
                NavigateEvent.Screen.CATEGORY -> {
                    selectedTabId = R.id.navigation_categories
                    newArguments = bundleOf(
                        Pair("TabId", selectedTabId),
                        Pair("BUNDLE_INITIAL_CATEGORY", bundle),
                        Pair("BUNDLE_ENABLE_MENU", false),
                        Pair("BUNDLE_STANDALONE", isStandalone)

                    )
                }
                NavigateEvent.Screen.LIVE_VIDEO -> {
                    selectedTabId = R.id.navigation_live_tv
                    newArguments = bundleOf(
                        Pair("BUNDLE_INITIAL_CHANNEL", bundle)
                    )
                }
                else -> return
            }

            if (selectedTabId == null || newArguments == null) return

            // With no state yet, a minimal one is made with no items and a visible tab bar.
            // Otherwise the current items, icon and visibility are kept, and only the tab and
            // arguments change.
            val newState = if (state == null) {
                NavigationState(
                    iconUrl = null,
                    items = emptyList(),
                    selectedTabId = selectedTabId,
                    arguments = newArguments,
                    tabBarVisible = true
                )
            } else {
                state.copy(selectedTabId = selectedTabId, arguments = newArguments)
            }

            // The new state goes out through the presenter's subject instead of being applied
            // here.
            stateSubject.onNext(newState)
        }
    }

    /**
     * MAIN delivery means the router calls in navigateTo always run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NavigateEvent) {
        navigateTo(event.destination, event.path, event.from)
    }

    /**
     * At most one SHOW entry at a time. An empty id is reported to Crashlytics with the path and
     * nothing is pushed.
     */
    fun navigateToShow(showPath: String?, showId: String) {
        if (router.backstack
                .filter { it.tag() == NavigateEvent.Screen.SHOW.name }
                .size > 0
        ) {
            return
        }
        if (showId.isNotEmpty()) {
            val controller = ShowControllerNew.newInstance(showId)
            val transaction = RouterTransaction.with(controller)
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
                .tag(NavigateEvent.Screen.SHOW.name)
            router.pushController(transaction)
        } else {
            FirebaseCrashlytics.getInstance().recordException(
                InvalidNavigationPayloadException(
                    "Show id is not received for navigation: $showPath"
                )
            )
        }
    }

    /**
     * Carries the show path in its message so reported failures say which link had no id.
     */
    class InvalidNavigationPayloadException(message: String) : Exception(message)

    /**
     * Returning false marks the event unhandled: before views exist, with no content router, with
     * an empty stack, or when the top controller is not KeyDispatchable.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (!::contentContainer.isInitialized) {
            return false
        }
        val contentRouter = getChildRouter(contentContainer, "NavigationRouter", true)
            ?: return false
        if (contentRouter.backstack.isEmpty()) {
            return false
        }
        if (contentRouter.backstack.last().controller() is KeyDispatchable) {
            return (contentRouter.backstack.last().controller() as KeyDispatchable).dispatchKeyEvent(
                event
            )
        }
        return false
    }
}

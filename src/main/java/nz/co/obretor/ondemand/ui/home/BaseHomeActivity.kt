/*
 * Base for the home screens, built on a toolbar with a search action and a profile action.
 * Expanding the search item routes typed text through a PublishSubject created in
 * onCreateOptionsMenu; setupSearch debounces that text and feeds the results into a
 * SearchFragment, and clearSearch removes the fragment again. setupSearch relies on
 * observableQuery, so it can only run after the menu has been built. NavigateEvent and dialog
 * events are turned into activity launches, and profile loading runs on resume. Tapping a belt
 * item plays a zoom animation over a dark overlay, and back presses are ignored from the start of
 * that animation.
 */
package nz.co.obretor.ondemand.ui.home

import android.animation.Animator
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.welveza.core4.extensions.hideKeyboard
import com.welveza.core4.extensions.isNotNullOrEmpty
import com.brightcove.player.edge.b_2
import com.brightcove.player.mediacontroller.buttons.g_2
import com.squareup.picasso.Picasso
import home.BeltAnimationEnd
import home.ProfileLoadObserver
import home.ToolbarClickListener
import search.SearchFragment
import search.SearchQueryListener
import search.SearchResultConsumer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.events.BeltItemEvent
import nz.co.obretor.ondemand.events.NavigateEvent
import nz.co.obretor.ondemand.events.NavigateEvent.Screen
import nz.co.obretor.ondemand.play.ui.main.MainPlayActivity
import nz.co.obretor.ondemand.play.ui.profiles.ProfilesActivity
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.dialog.AlertDialog
import nz.co.obretor.ondemand.ui.help.FAQActivity
import nz.co.obretor.ondemand.ui.login.LoginActivity
import nz.co.obretor.ondemand.ui.register.RegisterCompleteActivity
import nz.co.obretor.ondemand.ui.register.RegisterResult
import nz.co.obretor.ondemand.ui.settings.SettingsActivity
import nz.co.obretor.ondemand.ui.splash.StartActivity
import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivity
import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivityNew
import nz.co.obretor.ondemand.ui.webview.WebViewActivity
import config.BuildConfig
import appevents.ConnectivityEvent
import appevents.SignOutEvent
import query.QueryFilters
import belt.ShowVideoBeltItemView
import api.ApiClientProvider
import org.greenrobot.eventbus.Subscribe

abstract class BaseHomeActivity : BaseActivity() {

    /**
     * Set in onCreateOptionsMenu and dereferenced with !! in setupSearch, so it stays null until
     * the menu has been built.
     */
    private var observableQuery: Observable<String>? = null
    private var toolbar: Toolbar? = null
    private var searchView: SearchView? = null
    private var searchMenuItem: MenuItem? = null
    private var searchFragment: SearchFragment? = null
    /**
     * Set to false when the belt zoom animation starts, and onBackPressed does nothing while it is
     * false.
     */
    var canHandleBack: Boolean = true
    /**
     * Keeps a second profile fetch from starting while one is still running. It is cleared by
     * doFinally, which runs whether the fetch completes, fails or is disposed.
     */
    private var profileRequestPending = false
    /**
     * Set from the saved state. If it is already true when the menu is built, search is reopened.
     */
    private var searchExpanded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initializeToolbar()
        restoreSearchState(savedInstanceState)
    }

    private fun initializeToolbar() {
        toolbar = findViewById(R.id.home_activity_toolbar)
        toolbar?.apply {
            setSupportActionBar(this)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowTitleEnabled(false)
                clearToolbarTitle()
            }
        }
    }

    private fun restoreSearchState(savedInstanceState: Bundle?) {
        savedInstanceState?.run {
            // Picks up the SearchFragment that was restored with the activity, so that later calls
            // reuse it instead of adding a second fragment under the same tag.
            searchFragment = supportFragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG) as SearchFragment?
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_options_menu, menu)
        initialiseCastMenuItem(menu)
        searchMenuItem = menu.findItem(R.id.search)
        searchMenuItem!!.apply {
            setOnActionExpandListener(object : MenuItem.OnActionExpandListener {

                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    // The cast item is hidden while search is expanded and shown again when it
                    // collapses.
                    setCastMenuItemVisible(false)
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    clearSearch()
                    setCastMenuItemVisible(true)
                    this@BaseHomeActivity.hideKeyboard()
                    return true
                }
            })
            searchView = actionView as? SearchView
            // A PublishSubject passes on only the text typed after someone has subscribed. Queries
            // typed before setupSearch subscribes are not replayed.
            val searchInputSubject = PublishSubject.create<String>()
            searchView!!.setOnQueryTextListener(SearchQueryListener(searchInputSubject))
            observableQuery = searchInputSubject

            (getSystemService(Context.SEARCH_SERVICE) as? SearchManager)?.let {
                searchView?.setSearchableInfo(it.getSearchableInfo(componentName))
            }
        }

        searchView!!.apply {
            setOnSearchClickListener(ToolbarClickListener(this@BaseHomeActivity, 0))
            setOnQueryTextFocusChangeListener(g_2(this@BaseHomeActivity))
        }

        // Restores an open search after the activity is recreated. See onRestoreInstanceState for
        // when this is true.
        if (searchExpanded)
            setupSearch()

        val profileItem = menu.findItem(R.id.options_profile)
        val profileStore = OnDemandApp.getInstance().profileStore
        val activeProfile = profileStore.currentProfile
        // The profile action appears only when profiles are enabled in the build config and a
        // current profile exists.
        profileItem.isVisible = BuildConfig.profilesEnabled && activeProfile != null
        if (profileItem.isVisible) {
            val profileView = profileItem.actionView
            val nameView = profileView.findViewById<TextView>(R.id.toolbar_profile_name)
            val imageView = profileView.findViewById<ImageView>(R.id.toolbar_profile_icon)

            val onProfileClick = ToolbarClickListener(this@BaseHomeActivity, 1)

            profileItem.actionView.setOnClickListener(onProfileClick)
            nameView.text = activeProfile?.firstName
            activeProfile?.iconImage?.src?.let {
                // Picasso is skipped for blank icon URLs, so the image view keeps its layout
                // default.
                if (!it.isBlank()) {
                    Picasso
                            .get()
                            .load(it)
                            .into(imageView)
                }
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    fun clearSearch() {
        searchView?.apply {
            // Passing false clears the query text without submitting it. Setting iconified
            // collapses the view back to its icon.
            setQuery("", false)
            isIconified = true
        }
        searchFragment?.let {
            if (it.isAdded) {
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.apply {
                    setCustomAnimations(R.anim.fade_out, 0)
                    remove(it)
                    // Allowing state loss lets the removal go through even when it is called after
                    // the state has been saved, for example while navigating away from a search
                    // result.
                    commitAllowingStateLoss()
                }
                // The reference is dropped only when the fragment was actually attached. A
                // fragment that was never added is kept so that setupSearch can reuse it.
                searchFragment = null
            }
        }
    }

    fun clearToolbarTitle() {
        toolbar?.findViewById<TextView?>(R.id.toolbar_title)?.text = ""
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Placeholder entry written before the superclass saves its state
        val _BUG_19917_KEY_NAME = "_BUG_19917_KEY"
        outState.putString(_BUG_19917_KEY_NAME, "")
        super.onSaveInstanceState(outState)
        searchView?.apply {
            // The query and the expanded flag are saved separately. onRestoreInstanceState
            // combines the two.
            outState.putCharSequence(SAVED_SEARCH_QUERY, query)
            outState.putBoolean(SAVED_EXPANDED, !isIconified)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Search reopens only when it was expanded and the saved query is non-empty. For example,
        // an expanded search with "" stays collapsed, because either condition failing gives
        // false.
        searchExpanded = savedInstanceState.getCharSequence(SAVED_SEARCH_QUERY).isNotNullOrEmpty && savedInstanceState.getBoolean(SAVED_EXPANDED)
    }

    override fun onResume() {
        // Runs before super.onResume, so the profile request is already pending when the rest of
        // resume handling happens.
        if (OnDemandApp.getInstance().shouldReloadProfile()) {
            loadProfile()
        }

        super.onResume()
        checkLocationAndDisplayError()

        // Removes the dark overlay left behind by the belt animation when the user comes back to
        // this screen.
        if (overlayView != null && overlayParent != null) {
            overlayParent!!.removeView(overlayView)
            overlayParent = null
            overlayView = null
        }

        finishPictureInPictureTask()
    }

    /**
     * Load the profile for this user. If a login is required, send event to take user to login screen.
     */
    open fun loadProfile() {
        if (profileRequestPending) {
            return //Profile is already being loaded
        }
        val userContext = OnDemandApp.getInstance().getUserContext(true)
        // Without tokens the user is sent to LOGIN_REGISTER. That screen has no branch in onEvent
        // below, so it falls through to super.onEvent.
        if (userContext.hasTokens()) {
            profileRequestPending = true
            val profileLoadObserver = ProfileLoadObserver()
            // The observer is bound to the activity's destroy, so a fetch that finishes late does
            // not outlive the screen.
            ApiClientProvider.get().fetchProfile().doFinally { profileRequestPending = false }.subscribe(profileLoadObserver)
            bindDisposableToDestroy(profileLoadObserver)
        } else {
            OnDemandApp.postEvent(NavigateEvent.forScreen(NavigateEvent.Screen.LOGIN_REGISTER))
        }
    }

    /**
     * Handles the logout and profile retry buttons, and cancelling of the retry dialog.
     */
    override fun handleDialogEvent(event: AlertDialogEvent): Boolean {
        // The base class gets the first chance. The cases below are checked only when it did not
        // handle the event.
        val handled = super.handleDialogEvent(event)
        if (!handled) {
            if (event.buttonId == R.id.alert_button_home_logout) {
                OnDemandApp.postEvent(SignOutEvent(true))
                // Logout signs out with true and restarts at StartActivity. NEW_TASK together with
                // CLEAR_TASK removes every activity in the current back stack.
                startActivity(Intent(this, StartActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                overridePendingTransition(R.anim.slide_in_from_left_light, R.anim.slide_out_to_right)
                return true
            } else if (event.buttonId == R.id.alert_button_retry_profile) {
                loadProfile()
                return true
            } else if (event.matchesTag("retry_dialog_tag") && event.eventType == AlertDialogEvent.EventType.CANCEL) {
                OnDemandApp.postEvent(SignOutEvent(false))
                startActivity(Intent(this, StartActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                overridePendingTransition(R.anim.slide_in_from_left_light, R.anim.slide_out_to_right)
                return true
            }
        }
        // Reaching this line means either the base class handled the event (true) or none of the
        // cases above matched (false).
        return handled
    }

    private var overlayView: View? = null
    private var overlayParent: ViewGroup? = null

    @Subscribe
    override fun onEvent(event: NavigateEvent) {
        // An event without a target screen is ignored completely and is not passed to the base
        // class.
        val to = event.to ?: return
        val path = event.path

        val intent: Intent?
        when (to) {
            Screen.PAGE,
            Screen.CATEGORY,
            Screen.SHOW -> intent = Intent(this, MainPlayActivity::class.java)
            Screen.LOGIN -> intent = Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            Screen.SEARCH_RESULT -> {
                // A search result whose path contains /livetv opens a live player, and the feature
                // flag decides between the new and the old player. Any other result opens
                // MainPlayActivity.
                if (path.contains("/livetv")) {
                    val hasFeatureMUXMigration = OnDemandApp.getInstance().isFeatureEnabled("mobile-ux-player-enhancements")
                    intent = if (hasFeatureMUXMigration)
                        Intent(this, LiveVideoPlayerActivityNew::class.java)
                    else
                        Intent(this, LiveVideoPlayerActivity::class.java)
                } else {
                    intent = Intent(this, MainPlayActivity::class.java)
                }
                // Search is closed so that it is not still open when the user comes back from the
                // result.
                clearSearch()
            }
            Screen.SETTINGS -> intent = Intent(this, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            Screen.PROFILES -> intent = ProfilesActivity.newIntent(this, false)
            Screen.MANAGE_PROFILES -> intent = ProfilesActivity.newIntent(this, true)
            Screen.HELP -> intent = Intent(this, FAQActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            Screen.LOGIN_GRACE_PERIOD_ENDED -> intent = RegisterCompleteActivity.newIntent(this, RegisterResult.LOGIN_GRACE_PERIOD_ENDED, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            Screen.HOME -> intent = HomeActivity.newIntent(this, false, false)
            // Opens the URL stored in the update_profile_url string resource with whichever app
            // handles ACTION_VIEW.
            Screen.UPDATE_PROFILE -> intent = Intent().setData(Uri.parse(getString(R.string.update_profile_url))).setAction(Intent.ACTION_VIEW)
            Screen.EXTERNAL_LINK -> intent = Intent(this, WebViewActivity::class.java)
            else -> intent = null
        }

        // Screens with no branch here, such as LOGIN_REGISTER, are handled by the base class.
        // Every other screen goes through the shared navigation helper.
        if (intent == null) {
            super.onEvent(event)
        } else {
            this.handleCommonActivityNavigation(intent, event)
        }
    }

    @Subscribe
    fun onEvent(event: BeltItemEvent) {
        val rootView = event.beltItemView.rootView
        val contentView = rootView as ViewGroup

        // Visible area of the window
        val rect = Rect()
        this.window.decorView.getWindowVisibleDisplayFrame(rect)

        // Height of the action bar, if any
        var actionBarHeight = 0
        supportActionBar?.run { actionBarHeight = height }

        // Margins of the belt item's layout
        val imageInternal = event.beltItemView.findViewById<View>(R.id.view_beltitem_layout)
        val ogParams = imageInternal.layoutParams as ViewGroup.MarginLayoutParams

        // Fade in a black overlay behind the cloned item
        val layoutInflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        if (layoutInflater != null) {
            overlayView = layoutInflater.inflate(R.layout.view_black, contentView, false)
            // Index 1 puts the overlay above the first child of the root. The clone added later is
            // appended at the end and so is drawn above the overlay.
            contentView.addView(overlayView, 1)
            overlayView?.run {
                alpha = 0f
                isClickable = true
                this.animate().alpha(1f).setDuration(500)
            }
        }
        overlayParent = contentView
        // Work out the correct start X and Y position to clone the belt item from
        val position = IntArray(2)
        event.beltItemView.getLocationInWindow(position)

        // Clone the belt item
        val clonedView = ShowVideoBeltItemView(this, null)
        val beltItem = event.beltItemView.beltItem
        clonedView.bind(beltItem, null)
        contentView.addView(clonedView)

        // Place the clone over the original item
        clonedView.x = position[0] + ogParams.leftMargin.toFloat()
        clonedView.y = (position[1] + ogParams.topMargin).toFloat()
        clonedView.pivotX = clonedView.width / 2f
        clonedView.pivotY = clonedView.height / 2f

        // Scale needed for the item's content to fill the visible width
        val targetWidth = event.beltItemView.width - ogParams.leftMargin - ogParams.rightMargin
        // This scale makes the item's content span the visible width. For example, a visible width
        // of 1080 and an item 540 wide with margins of 20 on each side give a content width of 500
        // and a scale of 2.16.
        val scale = rect.width() / targetWidth.toFloat()

        // Grow the clone to the top of the visible area while fading it out
        clonedView.animate()
                .x(-ogParams.leftMargin * scale)
                .y(rect.top + actionBarHeight - ogParams.topMargin * scale)
                .scaleX(scale)
                .scaleY(scale)
                .alpha(0f)
                .setDuration(500)
                .setListener(EmptyAnimatorListener())

        // The 500 ms delay matches the duration of both animations, so BeltAnimationEnd runs once
        // they have finished.
        contentView.postDelayed(BeltAnimationEnd(contentView, clonedView, this, this, event), 500)

        canHandleBack = false
    }

    abstract fun loadContent()
    abstract fun initViews()

    fun setupSearch() {
        // An existing fragment is reused, for example one restored in onCreate, instead of
        // creating a new one.
        searchFragment = searchFragment ?: SearchFragment()

        // The query stream waits until typing has stopped for 600 ms, then drops empty and
        // repeated queries. switchMap drops results from an earlier search once a newer query
        // arrives. The work runs on the io scheduler and the results are delivered on the main
        // thread. The second consumer receives errors.
        observableQuery!!.debounce(600, TimeUnit.MILLISECONDS)
                .filter(QueryFilters.NOT_EMPTY)
                .distinctUntilChanged()
                .switchMap(b_2(searchFragment!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        SearchResultConsumer(searchFragment!!, 0),
                        SearchResultConsumer(searchFragment!!, 1))
        // The fragment is added only once. Because it is on the back stack, back can also remove
        // it.
        if (!searchFragment!!.isAdded) {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.search_holder, searchFragment!!, SEARCH_FRAGMENT_TAG)
                    .addToBackStack("search")
                    .commit()
        }
    }

    override fun onBackPressed() {
        // Back is ignored while the belt animation is running.
        if (!canHandleBack) {
            return
        }

        // An open search is closed first, and then normal back handling runs.
        if (searchFragment != null && searchFragment!!.isAdded) {
            clearSearch()
        }
        super.onBackPressed()
    }

    /**
     * A no-op listener. Setting it replaces any listener left on the view's property animator.
     */
    class EmptyAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) = Unit
        override fun onAnimationEnd(animator: Animator) = Unit
        override fun onAnimationCancel(animator: Animator) = Unit
        override fun onAnimationRepeat(animator: Animator) = Unit
    }

    @Subscribe
    override fun onEvent(event: ConnectivityEvent) {
        super.onEvent(event)
        (supportFragmentManager.findFragmentByTag("conn_error_dialog_tag") as? AlertDialog)?.let {
            it.dismissWithAnimation(true)
        }
    }

    companion object {
        /**
         * The same tag is used when the fragment is added and when it is looked up again after the
         * activity is recreated.
         */
        const val SEARCH_FRAGMENT_TAG = "search_fragment_tag"
        const val SAVED_SEARCH_QUERY = "saved_search_query"
        const val SAVED_EXPANDED = "saved_expanded"
    }
}

/*
 * Extends the Cast library's expanded controller screen with controls for captions, closing ads,
 * jumping to live, post-play and a channel logo. onCreate binds each view to a LiveData on the
 * presenter, and its updates pass through small update methods that set visibility or selection.
 * Clicks go back to the presenter or to the app-wide chromecastMediator. The caption label array
 * and the track-id array are rebuilt together, and the dialog and selection code depend on their
 * indices matching. After the options menu is built, a MediaRouter callback forwards route
 * selections to the mediator until onDestroy removes it.
 */
package nz.co.obretor.ondemand.ui.video.chromecast

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.media.MediaRouter
import androidx.core.view.MenuItemCompat

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import com.google.firebase.crashlytics.internal.common.a_2

import java.util.Locale

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.tv.R

import extensions.fetchAndSetBackgroundImage
import extensions.fetchAndSetImage
import extensions.openAnimation

class CastControllerActivity: ExpandedControllerActivity(), CastControllerView {

    /**
     * Built on first access, which is the first observe call in onCreate. It wraps the same
     * mediator that this activity also calls directly.
     */
    override val presenter by lazy {
        CastControllerPresenter(OnDemandApp.getInstance().chromecastMediator)
    }

    /**
     * Zero means no event has been accepted yet, so debounce always lets the first event through.
     */
    private var lastEventTimeAndDate: Long = 0

    /**
     * Returns true when the value from a_2.a() is within 500 of the last accepted one. Only
     * accepted calls move the stamp. Example: accepted at 1000, call at 1300 gives 300 < 500, so
     * true and the stamp stays 1000; a call at 1600 gives 600, so false and the stamp becomes
     * 1600.
     */
    private fun debounce(): Boolean {
        val previous = lastEventTimeAndDate
        val timeNow = a_2.a()
        val safetyPeriod: Long = 500

        if (previous > 0 && timeNow - previous < safetyPeriod) {
            return true
        }
        lastEventTimeAndDate = timeNow
        return false

    }

    /**
     * Only routes whose description is exactly "Chromecast" reach the mediator; other routes are
     * ignored.
     */
    private val mediaRouterCallback: MediaRouter.Callback = object : MediaRouter.Callback() {
        override fun onRouteSelected(
            router: MediaRouter,
            route: MediaRouter.RouteInfo
        ) {
            super.onRouteSelected(router, route)

            // Debounce runs before the description check, so selecting any route also opens the
            // 500 window.
            if (debounce()) {
                return
            }

            // Null 'extras' on the MediaRouter.RouteInfo are treated as a disconnect
            if (route.description == "Chromecast") {
                if(route.extras != null) {
                    OnDemandApp.getInstance().chromecastMediator.onStartConnecting()
                } else {
                    OnDemandApp.getInstance().chromecastMediator.onDisconnected()
                }
            }
        }
    }

    /**
     * When the app disallows rotation, portrait is requested again before super handles the new
     * configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (!OnDemandApp.getInstance().isRotationAllowed) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onConfigurationChanged(newConfig)
    }

    private var castMenuItem: MenuItem? = null
    private var seekBarIndicators: View? = null

    ///////////
    // Captions
    ///////////
    private var ccLanguages: Array<String>? = null
    /**
     * Matches ccLanguages by index: index 0 holds -1 for "Off", and index i+1 holds the trackId of
     * videoCaptions[i].
     */
    private var captionTypeIds: Array<Long>? = null
    private var ccDialog: Dialog? = null

    /**
     * Labels are English display names. "en" and "en-nz" both become "English" without a region.
     * "fr-CA" becomes "French (Canada)". Tags with more parts go through Locale.forLanguageTag.
     * Capacity is size + 1 to make room for the "Off" entry.
     */
    private fun updateCaptions() {
        val loadedCaptions = ArrayList<String>(OnDemandApp.getInstance().chromecastMediator.videoCaptions.size + 1)
        val captionTypeIds = ArrayList<Long>(OnDemandApp.getInstance().chromecastMediator.videoCaptions.size + 1)
        loadedCaptions.add("Off")
        captionTypeIds.add(-1)
        for (caption in OnDemandApp.getInstance().chromecastMediator.videoCaptions) {
            // A code with one part, or exactly en-nz in any case, takes the language-only branch.
            if (caption.languageCode.split("-").run { size == 1 || (size == 2 && this[0].equals("en", true) && this[1].equals("nz", true)) }) {
                loadedCaptions.add(Locale(caption.languageCode.split("-")[0]).getDisplayName(Locale.ENGLISH))
            } else if (caption.languageCode.split("-").size == 2) {
                loadedCaptions.add(Locale(caption.languageCode.split("-")[0], caption.languageCode.split("-")[1]).getDisplayName(Locale.ENGLISH))
            } else {
                loadedCaptions.add(Locale.forLanguageTag(caption.languageCode).getDisplayName(Locale.ENGLISH))
            }
            captionTypeIds.add(caption.trackId)
        }

        ccLanguages = loadedCaptions.toTypedArray()
        this.captionTypeIds = captionTypeIds.toTypedArray()
        ccLanguages?.getOrNull(0)
    }

    /**
     * A null value is ignored. If rebuilding the captions throws, the exception is swallowed and
     * the button's visibility is left as it was.
     */
    private fun updateCaptionsAvailable(button: View?, captionsAvailable: Boolean?) {
        // Ignore null values
        if (captionsAvailable == null) {
            return
        }

        synchronized(captionsAvailable) {
            try {
                updateCaptions()
                button?.run { visibility = if (captionsAvailable) View.VISIBLE else View.GONE }
            } catch (_: Exception) { /* Ignore */ }
        }
    }

    /**
     * As in updateCaptionsAvailable, a failed caption rebuild leaves the selected state unchanged.
     */
    private fun updateCaptionsSelected(button: View?, captionsSelected: Boolean?) {
        // Ignore null values
        if (captionsSelected == null) {
            return
        }

        synchronized(captionsSelected) {
            try {
                updateCaptions()
                button?.run { isSelected = captionsSelected }
            } catch (_: Exception) { /* Ignore */ }
        }
    }

    /**
     * The button shows only when the flag is true and the live indicator is not VISIBLE; a null
     * indicator counts as not visible. Example: flag true with the dot visible gives GONE.
     */
    private fun updateJumpToLiveVisibility(button: View?, indicator: View?, jumpToLiveButtonVisible: Boolean?) {
        // Ignore null values
        if (jumpToLiveButtonVisible == null) {
            return
        }

        synchronized(jumpToLiveButtonVisible) {
            button?.run { visibility = if (!jumpToLiveButtonVisible || indicator?.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
        }
    }

    private fun updateCloseAdVisibility(button: View?, closeAdButtonVisible: Boolean?) {
        // Ignore null values
        if (closeAdButtonVisible == null) {
            return
        }

        synchronized(closeAdButtonVisible) {
            button?.visibility = if (closeAdButtonVisible) View.VISIBLE else View.GONE
        }
    }

    ///////////////////
    // Chrome Mini Controller
    ///////////////////
    private var postPlayNextCover: ImageView? = null
    private var postPlayNextTitle: TextView? = null
    private var postPlayContainer: ViewGroup? = null

    ///////////////////
    // Secondary Buttons
    ///////////////////

    private fun onChannelLogoUrlChanged(imageView: ImageView?, channelLogoUrl: String) {
        // An empty URL leaves the image view untouched, with no fade-in.
        if (channelLogoUrl.isNotEmpty()) {
            imageView?.openAnimation(true)
            imageView?.fetchAndSetBackgroundImage(channelLogoUrl, this)
        }
        // A non-empty logo URL is treated as a simulcast, and the seek buttons and indicators are
        // hidden.
        updateButtonsVisibilityForSimulcats(channelLogoUrl.isNotEmpty())
    }

    //////////////////
    // User Interface
    //////////////////

    fun initialiseCastMenuItem(menu: Menu?) {
        // Not much we can do here if the cast button doesn't work.
        try {
            // Any exception here, including the cast in startMonitoringChromeCast, is reported to
            // the mediator as play services being unavailable.
            castMenuItem = CastButtonFactory.setUpMediaRouteButton(
                    applicationContext,
                    menu,
                    R.id.media_route_menu_item)

            startMonitoringChromeCast()
        } catch (err: Exception) {
            OnDemandApp.getInstance().chromecastMediator.playServicesUnavailable()
        }
    }

    private fun startMonitoringChromeCast() {
        // If the menu item has no MediaRouteActionProvider, this cast throws;
        // initialiseCastMenuItem catches it. With the unfiltered-events flag, the callback also
        // hears about routes outside the selector.
        val mediaRouteActionProvider = MenuItemCompat.getActionProvider(castMenuItem) as MediaRouteActionProvider
        MediaRouter.getInstance(applicationContext).addCallback(mediaRouteActionProvider.routeSelector,
                mediaRouterCallback, MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS)
    }

    /**
     * Update buttons so that they are not visible/enabled when a simulcast event is playing
     */
    private fun updateButtonsVisibilityForSimulcats(isSimulcast: Boolean) {
        // False returns early, so this method only ever hides the views and never shows them
        // again. Slots 1 and 2 are the controller's own button image views.
        val visibility = when(isSimulcast) {
            true -> View.GONE
            else -> return
        }
        getButtonImageViewAt(1)?.visibility = visibility
        getButtonImageViewAt(2)?.visibility = visibility
        seekBarIndicators?.visibility = visibility
    }

    /**
     * initialiseCastMenuItem sets up the route button with the application context and starts
     * monitoring. The button is then set up a second time with this activity.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.cast_controller_activity_menu, menu)
        initialiseCastMenuItem(menu)
        CastButtonFactory.setUpMediaRouteButton(
            this,
            menu,
            R.id.media_route_menu_item
        )

        return super.onCreateOptionsMenu(menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keep our action bar shown
        showSystemUI()
        // The flags are applied again whenever system UI visibility changes, so the action bar and
        // bars stay shown.
        window.decorView.setOnSystemUiVisibilityChangeListener { showSystemUI() }

        // If super.onCreate throws, the activity finishes and returns before any observer or
        // listener is registered.
        try {
            // Next superclass method may throw an exception
            super.onCreate(savedInstanceState)

            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim)

        } catch (_: Exception) {
            finish()
            return
        }

        // Disable rotation
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Each observe is tied to this activity's lifecycle, so updates stop once it is destroyed.
        presenter.interactiveAdStartEvent.observe(this, this::onInteractiveAdStarted)

        ///////////////
        // Captions
        ///////////////
        val captionsButton = findViewById<View>(R.id.captions_button)
        presenter.captionsAvailable.observe(this) { captionsAvailable: Boolean? -> updateCaptionsAvailable(captionsButton, captionsAvailable) }

        ///////////////////
        // Primary Buttons
        ///////////////////
        val closeAdButton = findViewById<View>(R.id.button_close_ad)
        presenter.closeAdButtonVisible.observe(this) { closeAdButtonVisible: Boolean? -> updateCloseAdVisibility(closeAdButton, closeAdButtonVisible) }
        closeAdButton?.setOnClickListener { onCloseAdButtonClicked(it) }

        val jumpToLiveButton = findViewById<View>(R.id.button_jump_to_live)
        val seekBarIndicator: View? = findViewById(R.id.live_indicator_dot)
        // The live indicator is passed in so the jump button stays hidden while the live dot is
        // visible.
        presenter.jumpToLiveButtonVisible.observe(this) { jumpToLiveButtonVisible: Boolean? -> updateJumpToLiveVisibility(jumpToLiveButton, seekBarIndicator, jumpToLiveButtonVisible) }
        jumpToLiveButton?.setOnClickListener { onJumpToLiveClicked(it) }

        ////////////////
        // Mini Player
        ////////////////
        postPlayContainer = findViewById(R.id.castMiniController_postPlayContainer)
        postPlayNextTitle = findViewById(R.id.castMiniController_nextEpisodeTitle)
        postPlayNextCover = findViewById(R.id.castMiniController_nextEpisodeCover)
        val postPlayNextEpisodeButton = findViewById<View>(R.id.castMiniController_nextEpisodePlay)
        postPlayNextEpisodeButton?.setOnClickListener(this::onNextEpisodeClicked)
        val postPlayNextEpisodeStop = findViewById<View>(R.id.castMiniController_nextEpisodeStop)
        postPlayNextEpisodeStop?.setOnClickListener { onWatchCreditsClicked(it) }
        // A null event closes the post-play container.
        presenter.postPlayShowEvent.observe(this) { onPostPlayEventChanged(it) }

        presenter.captionsSelected.observe(this) { captionsAvailable: Boolean? -> updateCaptionsSelected(captionsButton, captionsAvailable) }
        captionsButton?.setOnClickListener { onCaptionsButtonClicked(it) }

        seekBarIndicators = findViewById(R.id.seek_bar_indicators)

        // Channel Logo
        val channelLogoImageView = findViewById<ImageView>(R.id.cast_channel_logo)
        presenter.channelLogo.observe(this) { onChannelLogoUrlChanged(channelLogoImageView, it) }

    }

    override fun onStart() {
        showSystemUI()
        super.onStart()
        // Attached after super.onStart and detached in onStop, so the presenter sees the view only
        // while it is started.
        presenter.attachView(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }

    override fun onPause() {
        super.onPause()
        // Sets the exit animation that slides the screen out to the bottom.
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_bottom)
    }

    override fun onDestroy() {
        // Removes the callback added in startMonitoringChromeCast, so it cannot outlive this
        // activity.
        presenter.onDestroy()
        MediaRouter.getInstance(applicationContext).removeCallback(mediaRouterCallback)
        super.onDestroy()
    }

    /////////////////
    // Views
    /////////////////

    private fun onJumpToLiveClicked(v: View) {
        presenter.jumpToLiveClicked()
    }

    private fun onCloseAdButtonClicked(view: View) {
        presenter.closeAdButtonClicked()
    }

    private fun onNextEpisodeClicked(view: View) {
        presenter.nextEpisodeButtonClicked()
    }

    private fun onWatchCreditsClicked(view: View) {
        presenter.watchCreditsButtonClicked()
    }

    private fun onPostPlayEventChanged(event: ChromeCastPostPlayEvent?) {
        if (event == null) {
            postPlayContainer?.openAnimation(false)
            return
        }
        // Any event other than ShowPostPlay closes the container.
        synchronized(event) {
            when (event) {
                is ChromeCastPostPlayEvent.ShowPostPlay -> {
                    // suppress all exceptions while updating post play
                    try {
                        postPlayNextTitle?.text = event.title
                        // The old cover is cleared before the new image is fetched, so the
                        // previous episode's art does not show while loading. Because exceptions
                        // are swallowed, a failure can leave a partly updated panel.
                        postPlayNextCover?.setImageDrawable(null)
                        postPlayContainer?.openAnimation(true)
                        postPlayNextCover?.fetchAndSetImage(event.coverImageUrl)
                    } catch (_: Exception) {
                        // ignore
                    }
                }
                else -> {
                    postPlayContainer?.openAnimation(false)
                }
            }
        }
    }

    private fun onCaptionsButtonClicked(view: View) {
        // Before the first captions update ccLanguages is null, and a click does nothing. The
        // dialog preselects the row returned by findCurrentCaptionsPosition.
        ccLanguages?.let { languages ->
            val dialog = SelectCaptionsDialog(this@CastControllerActivity, languages)
            // When the dialog closes, the system bars are shown again.
            dialog.setOnDismissListener(this::onCaptionsDialogDismissed)
            val adapter = CastCaptionsDialogAdapter(languages, findCurrentCaptionsPosition(),
                object : CastCaptionsDialogCallback {
                    // The choice is applied first and the dialog is dismissed after.
                    override fun onItemSelected(position: Int) {
                        onCaptionsItemSelected(position)
                        dialog.dismissDialogWithAnimation()
                    }
                })
            dialog.setCaptionsAdapter(adapter)
            ccDialog = dialog
            dialog.show()
        }
    }

    private fun onCaptionsDialogDismissed(dialogInterface: DialogInterface) {
        showSystemUI()
    }

    /**
     * The position indexes captionTypeIds. Index 0 (-1), an out-of-range position or null ids all
     * disable captions. Example: position 2 maps to the trackId of videoCaptions[1], whose
     * languageCode is also saved as the preferred language.
     */
    fun onCaptionsItemSelected(position: Int) {
        captionTypeIds?.getOrNull(position)?.let {
            if (it >= 0) {
                OnDemandApp.getInstance().chromecastMediator.setChromecastCaptionsWithId(it)
                OnDemandApp.getInstance().chromecastMediator.videoCaptions.getOrNull(position - 1)?.apply {
                    // - 1 => offset because the first item in the list is "Off"
                    OnDemandApp.getInstance().preferences.setCaptionLanguage(languageCode)
                }
                return
            }
        }
        OnDemandApp.getInstance().chromecastMediator.disableChromecastCaptions()
    }

    private fun findCurrentCaptionsPosition(): Int {
        // Returns the index of the first active track id found in captionTypeIds, which is also
        // the dialog row. A null anywhere in the session chain, or no match, returns 0.
        OnDemandApp.getInstance().chromecastMediator.castSession?.remoteMediaClient?.mediaStatus?.activeTrackIds?.forEach {
            // ensure the caption ids are loaded
            captionTypeIds?.let { ids ->
                // find index of this item in types
                val idx = ids.indexOf(it)
                if (idx >= 0) {
                    return idx
                }
            }
        }
        return 0 // default to Off
    }

    /**
     * Opens InteractiveAdActivity for each start event unless the event is marked as already
     * closed.
     */
    private fun onInteractiveAdStarted(event: InteractiveAdEvent.AdStart?) {
        if (event == null) {
            return
        }
        synchronized(event) {
            if (!event.hasBeenClosed) {
                startActivity(Intent(this, InteractiveAdActivity::class.java))
            }
        }
    }

    // Private
    private fun showSystemUI() {
        supportActionBar?.show()
        // On O and later the flags give a light navigation bar, immersive sticky and stable
        // layout; earlier versions get only stable layout. No hide flags are set, so the bars stay
        // visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}

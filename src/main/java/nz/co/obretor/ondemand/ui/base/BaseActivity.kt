/*
 * Serves as the shared base for the app's activities. It ties the activity lifecycle to an
 * EventBus subscription, Rx disposables, ad providers and the Chromecast mini controller, and
 * turns bus events into navigation, error dialogs and in-app messages. onStart registers with
 * EventBus and puts the cast mediator subscriptions into a stop-scoped composite, which onStop
 * unregisters and disposes; onDestroy releases ad providers, the destroy-scoped composite and the
 * media-router callback. Dialog events come back as AlertDialogEvent and pass through router
 * controllers, then visible fragments, then tag-based handling here. Navigation and cast route
 * selection share one static 500 ms debounce.
 */
package nz.co.obretor.ondemand.ui.base

import ads.AdProvider
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.media.MediaRouter
import api.ApiClientProvider
import api.ApiServiceHolder
import appevents.AppVersionEvent
import appevents.ConnectivityEvent
import appevents.DelayedCastEvent
import appevents.LogoutEvent
import appevents.PlayerStateEvent
import appevents.ServiceErrorEvent
import com.welveza.core4.extensions.hideKeyboard
import com.welveza.core4.extensions.inputMethodManager
import com.welveza.core4.extensions.isNotNullOrEmpty
import com.bluelinelabs.conductor.Router
import com.google.android.gms.ads.AdSize
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.iterable.iterableapi.IterableApi
import com.iterable.iterableapi.IterableConfig
import common.ActionBarProvider
import common.DialogEventHandler
import config.ApiConfig
import crypto.StringDecoder
import dates.DateUtil
import inapp.InAppMessageDisplayTask
import inapp.InAppMessageManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import legacy.LegacyRepository
import legacy.LegacyService
import messaging.InAppMessageClickHandler
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.InvalidProfileException
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.exception.PlaybackException
import nz.co.obretor.ondemand.common.exception.TVNZException
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.events.NavigateEvent
import nz.co.obretor.ondemand.events.NavigateEvent.Screen
import nz.co.obretor.ondemand.legacy.model.AppVersionStatus
import nz.co.obretor.ondemand.play.model.Advertising
import nz.co.obretor.ondemand.play.ui.base.BaseController
import nz.co.obretor.ondemand.play.ui.main.MainPlayActivity
import nz.co.obretor.ondemand.play.ui.video.LiveEpisodePlayerActivity
import nz.co.obretor.ondemand.play.ui.video.ODPlayerActivity
import nz.co.obretor.ondemand.play.utility.Segment
import nz.co.obretor.ondemand.push.FirebaseMessageReceiver
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.dialog.AlertDialog
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.login.NotificationSplashActivity
import nz.co.obretor.ondemand.ui.util.ExitActivity
import nz.co.obretor.ondemand.ui.video.chromecast.ChromecastController
import nz.co.obretor.ondemand.ui.video.chromecast.ChromecastMediator
import nz.co.obretor.ondemand.ui.video.chromecast.InteractiveAdActivity
import nz.co.obretor.ondemand.ui.video.chromecast.InteractiveAdEvent
import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivity
import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivityNew
import nz.co.obretor.ondemand.ui.webview.WebViewActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Supplies the overridden loading-screen, ad-provider, force-update and cast-controller methods
 * required by ActionBarProvider and ChromecastMediator.Callback, so controllers and the cast
 * mediator can reach these features through the hosting activity.
 */
abstract class BaseActivity : AppCompatActivity(), ActionBarProvider, ChromecastMediator.Callback {

    companion object {
        /**
         * Fragment-manager tags that identify dialogs. handleDialogEvent matches returning events
         * by tag, and handleGeneralServiceError looks them up to avoid stacking a second error
         * dialog.
         */
        private const val LOCATION_ALERT_DIALOG_TAG = "saved_lat_tag"
        private const val FORCE_UPDATE_DIALOG_TAG = "force_update_tag"
        const val SERVICE_ERROR_DIALOG_TAG = "conn_error_dialog_tag"
        const val RETRY_DIALOG_TAG = "retry_dialog_tag"

        /**
         * Optional int extras holding animation resources that finish() uses for the closing
         * transition. When an extra is missing, finish() falls back to slide_in_from_left_light
         * and slide_out_to_right.
         */
        const val EXTRA_FINISH_ENTER_ANIM = "arg_finish_enter_anim"
        const val EXTRA_FINISH_EXIT_ANIM = "arg_finish_exit_anim"

        /**
         * Lives in the companion, so the 500 ms debounce window is shared by every BaseActivity
         * instance and by the media-route selection callback; 0 means no event has been accepted
         * yet.
         */
        private var lastEventTimeAndDate = 0L
    }

    /**
     * Last status returned by checkForForceUpdate. The update-app button needs it to build the
     * store URL; while it is null, that click is left unhandled and handleDialogEvent returns
     * false.
     */
    private var versionInfo: AppVersionStatus? = null

    private var lifecycleRegistry: LifecycleRegistry? = null
    /**
     * Both composites are created lazily by bindDisposableToDestroy/bindDisposableToStop. They are
     * disposed and set to null in onDestroy and onStop, so the next bind starts a fresh composite
     * rather than adding to a disposed one.
     */
    private var destroyDisposable: CompositeDisposable? = null
    private var stopDisposable: CompositeDisposable? = null
    /**
     * Weak references let detached fragments be collected. Entries are never removed; cleared
     * references are simply skipped by getActiveFragments.
     */
    private val fragList: MutableList<WeakReference<Fragment>> = ArrayList(2)
    /**
     * Holds every provider handed out by createAdProvider. Their ad views are resumed in onResume,
     * the providers are paused in onPause and destroyed in onDestroy.
     */
    private val adProviders: MutableList<AdProvider> = ArrayList(2)
    /**
     * Evaluated once per activity. It is null below API 26 or when the device lacks the
     * picture-in-picture feature, and then enterPictureInPicture and setPictureInPictureActions do
     * nothing.
     */
    private val pictureInPictureParamsBuilder: PictureInPictureParams.Builder? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pipParamBuilder
        } else {
            null
        }
    }
    private var loadingIndicatorRoot: View? = null
    private var opaqueTransitionOverlay: View? = null
    private var wasDestroyed: Boolean = false
    private var chromecastController: ChromecastController? = null
    var castMenuItem: MenuItem? = null
    private var offlineAlertDialog: AlertDialog? = null
    /**
     * True from onPause until the next onResume. While true, service error dialogs, in-app
     * messages, force-update checks and server-time retries are all skipped.
     */
    var isPaused = false
    private var isCastMediaItemVisible: Boolean = false
    /**
     * Milliseconds. Doubled before each server-time request, so the first request waits 2000 ms
     * and later failures wait 4000, 8000 and so on; a success resets it to 1000.
     */
    private var retryDelay = 1000
    /**
     * Carries the latest interactive-ad start from the cast mediator, or null after any other
     * interactive event. onCreate observes it to open InteractiveAdActivity.
     */
    var interactiveAdStartEvent: MutableLiveData<InteractiveAdEvent.AdStart?> = MutableLiveData()

    var router: Router? = null

    // Did the ACTIONBAR visible previously before we hid it
    // for the overlay screen
    private var wasActionBarVisible = true
    // We cache currently visible cast item ids so that we update the
    // always-on state only when we really need to
    private val cachedCcIds = HashSet<String>()
    /**
     * Prevents overlapping force-update requests. It is set before the request starts and cleared
     * in both the success and error callbacks.
     */
    private var inCheckingForceUpdate = false
    /**
     * System UI flags saved by showOpaqueOverlay and restored by hideOpaqueOverlay. It stays null
     * until the overlay is first shown.
     */
    private var lastUsedVisibilityFlags: Int? = null

    /**
     * True when the launching intent carried FLAG_ACTIVITY_NEW_TASK. In that case finish() skips
     * its custom closing transition.
     */
    private val activityIsTop: Boolean
        get() = intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0

    /**
     * Opens the notification splash only when the preference flag is unset and notifications are
     * disabled. The flag is written before the activity starts, so later activities skip the
     * splash for as long as the preference stays set.
     */
    open fun doSplashNotificationCheck() {
        if (!OnDemandApp.instance
                .preferences.sharedPreferences.getBoolean(
                            "key_seen_notification_splash",
                            false
                    )
            && !FirebaseMessageReceiver.notificationsEnabled(this)) {
            OnDemandApp.instance
                    .preferences.sharedPreferences.edit()
                    .putBoolean("key_seen_notification_splash", true)
                    .apply()
            val intent = Intent(this, NotificationSplashActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Finishes every app task whose base intent lacks CATEGORY_LAUNCHER, including tasks whose
     * categories are null, and keeps the launcher task. onEvent(NavigateEvent) calls it before
     * opening any player screen.
     */
    fun finishPictureInPictureTask() {
        if (!isPictureInPictureSupported) {
            return
        }
        val am = baseContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (task in am.appTasks) {
            val baseIntent = task.taskInfo.baseIntent
            val categories = baseIntent.categories
            if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                continue
            }
            task.finishAndRemoveTask()
        }
    }

    /**
     * Moves each task whose base intent has CATEGORY_LAUNCHER to the front, then finishes this
     * activity.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun navToLauncherTask() {
        val am = baseContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (task in am.appTasks) {
            val baseIntent = task.taskInfo.baseIntent
            val categories = baseIntent.categories
            if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                task.moveToFront()
            }
        }
        finish()
    }

    /**
     * False below API 26. It is also false when the package-manager lookup throws, because the
     * exception is swallowed and the default is returned.
     */
    val isPictureInPictureSupported: Boolean
        get() {
            var hasSystemFeature = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    hasSystemFeature = OnDemandApp.instance.packageManager.
                    hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                } catch (ignored: Exception) {
                }
            }
            return hasSystemFeature
        }

    /**
     * Records every attached fragment in attach order, without checking for duplicates.
     */
    override fun onAttachFragment(fragment: Fragment) {
        fragList.add(WeakReference(fragment))
    }

    /**
     * Returns, in attach order, only the fragments that are still referenced and currently
     * visible. handleDialogEvent relies on this list to offer dialog events to fragments.
     */
    fun getActiveFragments(): List<Fragment> {
        val ret: MutableList<Fragment> = ArrayList<Fragment>(fragList.size)
        for (ref in fragList) {
            val f = ref.get() ?: continue
            if (f.isVisible) {
                ret.add(f)
            }
        }
        return ret
    }

    /**
     * The Conductor router gets the first chance at back presses. The activity's default back
     * handling runs only when there is no router or the router did not consume the press.
     */
    override fun onBackPressed() {
        var handledRouterBack = false
        if (router != null) {
            handledRouterBack = router!!.handleBack()
        }
        if (!handledRouterBack) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Enabled before super.onCreate so that any view inflation during creation already uses
        // the vector-compat setting.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)

        FirebaseCrashlytics.getInstance().log("BaseActivity onCreate name=${javaClass.simpleName}")

        // Locks the activity to portrait unless the application-wide landscapeAllowed flag is set.
        if (!allowLandscape()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        wasDestroyed = false
        // The views are looked up right after super.onCreate, so they are found only if the
        // content view is already in place at that point. Otherwise the fields stay null, and the
        // loading-screen and overlay methods do nothing.
        loadingIndicatorRoot = findViewById(R.id.loadingIndicator_root)
        opaqueTransitionOverlay = findViewById(R.id.transition_overlay)

        // The notification splash check runs only for logged-in users.
        if (OnDemandApp.instance.getUserManager().isLoggedIn()) {
            doSplashNotificationCheck()
        }

        //If user is from Iterable, set email address for iterable
        if (intent.hasExtra("itbl")) {
            // Iterable is initialised only when the launching intent carries the "itbl" extra. The
            // integration name and key go through StringDecoder.decode at runtime, and the
            // logged-in user's email is then registered with Iterable.
            val builder: IterableConfig.Builder = IterableConfig.Builder()
                .setPushIntegrationName(StringDecoder.decode("android"))
            IterableApi.initialize(
                applicationContext,
                StringDecoder.decode("CwwEB1MFBFkcXgAHBU9VVgVUHQUCCVodAgpaUQBRVVU="),
                builder.build()
            )
            val userEmail: String = OnDemandApp.instance.getUserManager().getUser().email()
            IterableApi.getInstance().setEmail(userEmail)
        }
        // The cast controller and the interactive-ad observer exist only when the layout contains
        // the mini-controller container. onStart subscribes to the mediator only when
        // chromecastController is non-null.
        val mediaRouteContainer = findViewById<ViewGroup>(R.id.castMiniControllerContainer)
        if (mediaRouteContainer != null) {
            chromecastController = ChromecastController(mediaRouteContainer, OnDemandApp.instance.chromecastMediator)

            interactiveAdStartEvent.observe(this, { adStart ->
                val dialogIsVisible = adStart != null && !adStart.hasBeenClosed
                if (dialogIsVisible) {
                    startActivity(Intent(this@BaseActivity, InteractiveAdActivity::class.java))
                }
            })
        }
    }

    override fun onDestroy() {
        // Destroys each tracked ad provider and empties the list, so a later onDestroy does not
        // touch them again.
        for (p in adProviders) {
            p.destroy()
        }
        adProviders.clear()
        if (destroyDisposable != null) {
            destroyDisposable!!.dispose()
            destroyDisposable = null
        }
        // Failures in hiding the cast controller and removing the media-router callback are
        // ignored. This keeps the rest of teardown and super.onDestroy running even if the
        // callback was never registered.
        try {
            hideChromecastController()
        } catch (ignored: Exception) {
        }
        try {
            MediaRouter.getInstance(applicationContext).removeCallback(mediaRouterCallback)
        } catch (ignored: Exception) {
        }
        chromecastController = null
        super.onDestroy()
        // Marked only after super.onDestroy has completed.
        wasDestroyed = true
    }

    @Subscribe
    open fun onEvent(event: ConnectivityEvent) {
        // Any non-zero status dismisses the offline dialog and clears its reference, so
        // handleGeneralServiceError can show a dialog again later. Status 0 leaves the dialog in
        // place.
        if (event.status != 0) {
            if (offlineAlertDialog != null) {
                offlineAlertDialog?.dismissAllowingStateLoss()
                offlineAlertDialog = null
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // For the Up button with DISPLAY_HOME_AS_UP set, super still runs to produce the return
        // value, and then the activity finishes. Without that display option, only super handles
        // the item.
        if (item.itemId == android.R.id.home && supportActionBar != null) {
            if (supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0) {
                val ret = super.onOptionsItemSelected(item)
                finish()
                return ret
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        // When the activity is finishing, neither the PlayerStateEvent nor the ad pausing happens.
        if (!isFinishing) {
            OnDemandApp.post(PlayerStateEvent(2))
            if (adProviders.isNotEmpty()) {
                for (p in adProviders) {
                    p.pause()
                }
            }
        }
    }

    override fun onResume() {
        // The refresh work runs before super.onResume. When a refresh is needed, it reloads
        // toggles, re-checks for a forced update, fetches server time and marks the app refreshed.
        // Otherwise it only fetches server time, and only if it has not been set yet.
        if (OnDemandApp.instance.needsRefresh()) {
            loadToggles()
            checkForForceUpdate()
            updateServerTime()
            OnDemandApp.instance.refreshed = true
        } else if (!OnDemandApp.instance.serverTimeSet) {
            updateServerTime()
        }
        super.onResume()
        isPaused = false
        // Resumes each ad view of each provider; onPause pauses the providers themselves.
        if (adProviders.isNotEmpty()) {
            for (p in adProviders) {
                for (v in p.adViews) {
                    v.resume()
                }
            }
        }
        OnDemandApp.post(PlayerStateEvent(1))
        if (!isFinishing) {
            // The cast mini controller is inflated only when the activity is not finishing; when
            // no container was found, chromecastController is null and nothing happens.
            chromecastController?.inflate()
        }
    }

    override fun onStart() {
        // Registers before super.onStart and unregisters in onStop, so bus events reach this
        // activity only between start and stop.
        EventBus.getDefault().register(this)
        super.onStart()
        if (chromecastController != null) {
            // Every interactive event other than AdStart posts null, which clears the live data.
            // postValue allows the subject to emit from any thread.
            var d: Disposable = OnDemandApp.instance.chromecastMediator.interactiveEventSubject.subscribe({ event ->
                if (event is InteractiveAdEvent.AdStart) {
                    interactiveAdStartEvent.postValue(event)
                } else {
                    interactiveAdStartEvent.postValue(null)
                }
            })
            // Both subscriptions are bound to the stop composite, so they are disposed in onStop
            // and recreated on the next onStart.
            bindDisposableToStop(d)

            // Forwards post-play events to the cast controller and asserts that both the event and
            // the controller are non-null.
            d = OnDemandApp.instance.chromecastMediator.postPlayAvailableSubject.subscribe({ event -> chromecastController!!.onPostPlayEvent(event!!) })
            bindDisposableToStop(d)
        }
        OnDemandApp.instance.activityStarted = true
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
        if (stopDisposable != null) {
            stopDisposable!!.dispose()
            stopDisposable = null
        }
    }

    /**
     * Creates the registry on first call and reuses it afterwards. The
     * interactiveAdStartEvent.observe(this) call in onCreate registers against this registry.
     */
    override fun getLifecycle(): LifecycleRegistry {
        if (lifecycleRegistry == null) {
            lifecycleRegistry = LifecycleRegistry(this)
        }
        return lifecycleRegistry!!
    }

    private fun allowLandscape(): Boolean {
        return OnDemandApp.instance.landscapeAllowed
    }

    /**
     * Returns a new builder on each access, or null when picture-in-picture is unsupported.
     * pictureInPictureParamsBuilder caches the first result.
     */
    @get:RequiresApi(api = Build.VERSION_CODES.O)
    val pipParamBuilder: PictureInPictureParams.Builder?
        get() = if (isPictureInPictureSupported) PictureInPictureParams.Builder() else null

    /**
     * Accepts four New Zealand zone ids, compared case-insensitively. For example,
     * "Pacific/Auckland" dismisses any existing warning, while "Australia/Sydney" shows the
     * timezone dialog unless one tagged LOCATION_ALERT_DIALOG_TAG already exists. Cancelling that
     * dialog exits the app and its link opens a browser; both are handled in handleDialogEvent.
     */
    fun checkLocationAndDisplayError() {
        var dialog = supportFragmentManager.findFragmentByTag(
                LOCATION_ALERT_DIALOG_TAG) as AlertDialog?
        var timeZone = TimeZone.getDefault().id
        val parts = arrayOf("Pacific/Auckland", "Pacific/Chatham", "NZ", "NZ-CHAT")
        for (i in parts) {
            if (i.equals(timeZone, ignoreCase = true)) {
                dialog?.dismissAllowingStateLoss()
                return
            }
        }
        if (dialog == null) {
            val builder = AlertDialog.Builder()
            builder.contentResId = R.string.err_timezone_not_matched
            builder.linkStringResId = R.string.err_timezone_not_matched_spannable
            builder.fancyTitle = false
            dialog = builder.build()
            dialog.show(supportFragmentManager, LOCATION_ALERT_DIALOG_TAG)
        }
    }

    override fun showLoadingScreen() {
        // Acts only when the view exists and is hidden. The overlay background colour is applied
        // each time it becomes visible.
        if (loadingIndicatorRoot != null && loadingIndicatorRoot!!.visibility != View.VISIBLE) {
            loadingIndicatorRoot!!.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.LoadingOverlay_80))
            loadingIndicatorRoot!!.visibility = View.VISIBLE
        }
    }

    override fun dismissLoadingScreen() {
        loadingIndicatorRoot?.setVisibility(View.GONE)
    }

    override fun finish() {
        // Detach this window from the input method manager through reflection
        try {
            // windowDismissed is invoked with the decor view's window token, and then the private
            // mCurRootView field is set to null, clearing the input manager's reference to this
            // window. Any exception, such as a member missing on the running platform, is
            // swallowed so super.finish still runs.
            val windowDismissedMethod = InputMethodManager::class.java.
            getMethod("windowDismissed", IBinder::class.java)
            windowDismissedMethod.invoke(
                    inputMethodManager,
                    window.decorView.windowToken)

            val mCurRootViewField = InputMethodManager::class.java.
            getDeclaredField("mCurRootView")
            mCurRootViewField.isAccessible = true
            mCurRootViewField[inputMethodManager] = null
        } catch (e: Exception) {
        }
        super.finish()

        // The custom closing transition applies only when the activity was not started as a new
        // task. The intent extras override the default slide animations.
        if (!activityIsTop) {
            overridePendingTransition(
                intent.getIntExtra(
                    EXTRA_FINISH_ENTER_ANIM,
                    R.anim.slide_in_from_left_light
                ),
                intent.getIntExtra(
                    EXTRA_FINISH_EXIT_ANIM,
                    R.anim.slide_out_to_right
                )
            )
        }
    }

    fun hideOpaqueOverlay() {
        // Restores the flags saved by showOpaqueOverlay, if any. The action bar reappears only
        // when it was showing before the overlay.
        lastUsedVisibilityFlags?.let {
            window.decorView.systemUiVisibility = it
        }
        if (wasActionBarVisible) {
            supportActionBar?.show()
        }
        opaqueTransitionOverlay?.visibility = View.GONE
    }

    fun showOpaqueOverlay() {
        // Acts only when the overlay exists and is hidden, so a repeated call cannot overwrite the
        // saved flags with the fullscreen flag it set itself.
        if (opaqueTransitionOverlay != null && opaqueTransitionOverlay!!.visibility != View.VISIBLE) {
            lastUsedVisibilityFlags = window.decorView.systemUiVisibility
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            wasActionBarVisible = supportActionBar?.isShowing == true
            supportActionBar?.hide()
            opaqueTransitionOverlay?.visibility = View.VISIBLE
        }
    }

    @Subscribe
    open fun onEvent(event: NavigateEvent) {
        // Drops navigation requests that arrive within 500 ms of the last accepted navigation or
        // cast route selection in any activity.
        if (debounce()) {
            return
        }
        var intent: Intent? = null
        // Player destinations first call finishPictureInPictureTask. LIVE_CHANNEL picks the newer
        // live player when the "mobile-ux-player-enhancements" toggle is enabled.
        when (event.destination) {
            Screen.EXTERNAL_LINK -> intent = Intent(this@BaseActivity, WebViewActivity::class.java)
            Screen.VIDEO -> {
                finishPictureInPictureTask()
                intent = Intent(this@BaseActivity, ODPlayerActivity::class.java)
            }
            Screen.LIVE_VIDEO -> {
                finishPictureInPictureTask()
                intent = Intent(this@BaseActivity, LiveEpisodePlayerActivity::class.java)
            }
            Screen.LIVE_CHANNEL -> {
                finishPictureInPictureTask()
                intent = if (OnDemandApp.instance.isToggleEnabled(
                                "mobile-ux-player-enhancements")
                ) {
                    Intent(this@BaseActivity, LiveVideoPlayerActivityNew::class.java)
                } else {
                    Intent(this@BaseActivity, LiveVideoPlayerActivity::class.java)
                }

            }
            Screen.SHOW -> intent = Intent(this@BaseActivity, MainPlayActivity::class.java)
            else -> {
            }
        }
        // Destinations not listed above leave intent null, and this throws
        // IllegalArgumentException from the subscriber.
        if (intent == null) {
            throw IllegalArgumentException("Couldn't handle event")
        }
        handleCommonActivityNavigation(intent, event)
    }

    @Subscribe
    open fun onEvent(error: TVNZException) {
        // Playback exceptions and errors raised while paused do not open a dialog. A button id of
        // 0 selects the default buttons in handleGeneralServiceError.
        if (!isPaused && error !is PlaybackException) {
            handleGeneralServiceError(error, 0)
        }
    }

    private fun handleGeneralServiceError(e: TVNZException?, buttonId: Int) {
        // Shows at most one error dialog at a time. It returns early when the offline dialog or
        // either tagged dialog is already present.
        if (offlineAlertDialog != null
                || supportFragmentManager.findFragmentByTag(SERVICE_ERROR_DIALOG_TAG) != null
                || supportFragmentManager.findFragmentByTag(RETRY_DIALOG_TAG) != null) {
            return
        }
        // When offline, it shows a retry dialog tagged RETRY_DIALOG_TAG and keeps it as
        // offlineAlertDialog. The button uses the caller's id, or alert_button_retry when that id
        // is 0.
        if (OnDemandApp.instance.isOffline()) {
            val retryButtonId = if (buttonId == 0) R.id.alert_button_retry else buttonId
            val builder = AlertDialog.Builder()
            builder.titleResId = 0
            builder.contentResId = R.string.dialog_offline
            builder.fancyTitle = false
            builder.addButton(retryButtonId, R.string.try_again)
            val dialog = builder.build()
            offlineAlertDialog = dialog
            dialog.show(supportFragmentManager, RETRY_DIALOG_TAG)
            return
        }
        var contentResId = R.string.service_unavailable
        val buttons = ArrayList<Pair<Int, Int>>()
        var titleResId = R.string.error
        if (e is MissingVideoSourceException) {
            contentResId = R.string.missing_source_error
            buttons.add(Pair(R.id.alert_button_ok, R.string.ok))
        } else if (e !is InvalidProfileException && e?.cause !is InvalidProfileException) {
            if (buttonId != 0) {
                buttons.add(Pair(buttonId, R.string.dialog_retry))
            } else {
                buttons.add(Pair(R.id.alert_button_cancel, R.string.service_unavailable_cancel))
            }
            buttons.add(Pair(R.id.alert_button_help, R.string.service_unavailable_help))
            titleResId = 0
        } else {
            // An invalid profile, thrown directly or as the cause, clears the selected profile,
            // and its OK button leads to the profile switcher in handleDialogEvent.
            contentResId = R.string.invalid_profile
            buttons.add(Pair(R.id.alert_button_show_profile_switch, R.string.ok))
            OnDemandApp.instance.preferences.setSelectedProfile(null)
        }
        val builder = AlertDialog.Builder()
        builder.titleResId = titleResId
        builder.contentResId = contentResId
        builder.fancyTitle = false
        for (button in buttons) {
            builder.addButton(button.first!!, button.second!!)
        }
        builder.build().show(supportFragmentManager, SERVICE_ERROR_DIALOG_TAG)
    }

    open fun handleDialogEvent(dialogEvent: AlertDialogEvent): Boolean {
        try {
            // Backstack controllers get the first chance at the event. A null router throws inside
            // the try and is ignored, so handling continues with fragments.
            val stack = router!!.backstack
            if (stack.isNotEmpty()) {
                for (transaction in stack) {
                    val controller = transaction?.controller()
                    if (controller !is BaseController) {
                        continue
                    }
                    if (controller.handleDialogEvent(dialogEvent)) {
                        return true
                    }
                }

            }
        } catch (ignored: Exception) {
        }
        // Any event from the offline dialog clears the reference, which lets
        // handleGeneralServiceError show a new dialog later.
        if (dialogEvent.dialog === offlineAlertDialog) {
            offlineAlertDialog = null
        }
        for (f in getActiveFragments()) {
            if (f is DialogEventHandler) {
                if ((f as DialogEventHandler).onDialogEvent(dialogEvent)) {
                    return true
                }
            }
        }
        // Handles the service-error dialog's buttons. Cancel is consumed without action, Help
        // opens the help page, OK finishes the activity and the profile button opens HomeActivity.
        // Any other button returns false.
        if (dialogEvent.hasTag(SERVICE_ERROR_DIALOG_TAG)) {
            when (dialogEvent.buttonId) {
                R.id.alert_button_cancel -> {
                }
                R.id.alert_button_help -> showHelpInBrowser()
                R.id.alert_button_ok -> finish()
                R.id.alert_button_show_profile_switch -> startActivity(HomeActivity.newIntent(this, true, false))
                else -> return false
            }
            return true
        } else if (dialogEvent.type == AlertDialogEvent.EventType.CANCEL) {
            if (dialogEvent.hasTag(LOCATION_ALERT_DIALOG_TAG)) {
                val exitIntent = Intent(this, ExitActivity::class.java)
                exitIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(exitIntent)
                finish()
                return true
            } else if (dialogEvent.hasTag(FORCE_UPDATE_DIALOG_TAG) || dialogEvent.hasTag(RETRY_DIALOG_TAG)) {
                val exitIntent = Intent(this, ExitActivity::class.java)
                exitIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(exitIntent)
                finish()
                return true
            }
        } else if (dialogEvent.type == AlertDialogEvent.EventType.BUTTON_CLICKED) {
            // Retry reruns the force-update check. Update-app opens the store URL from versionInfo
            // and finishes; when versionInfo is null the event falls through and false is
            // returned.
            if (dialogEvent.buttonId == R.id.alert_button_retry_force_update) {
                checkForForceUpdate()
                return true
            } else if (dialogEvent.buttonId == R.id.alert_button_update_app) {
                if (versionInfo != null) {
                    val openIntent = Intent(Intent.ACTION_VIEW)
                    val packageName = OnDemandApp.instance.packageName
                    openIntent.data = Uri.parse(versionInfo!!.getStoreUrl(packageName))
                    startActivity(openIntent)
                    finish()
                    return true
                }
            }
        } else if (dialogEvent.type == AlertDialogEvent.EventType.LINK_CLICKED && dialogEvent.hasTag(LOCATION_ALERT_DIALOG_TAG)) {
            val openBrowserIntent = Intent(Intent.ACTION_VIEW)
            openBrowserIntent.data = Uri.parse(resources.getString(R.string.err_timezone_not_matched_link))
            startActivity(openBrowserIntent)
        }
        return false
    }

    @Subscribe
    open fun onEvent(event: ServiceErrorEvent) {
        // Passes a null exception, so an online error takes the generic branch with the event's
        // retry button id.
        handleGeneralServiceError(null, event.retryButtonId)
    }

    @Subscribe
    fun onEvent(event: Any?) {
    }

    @Subscribe
    fun onEvent(event: LogoutEvent) {
        // Logout is tracked only when the event asks for it, and the user manager logout runs in
        // every case.
        if (event.shouldTrack) {
            trackLogout()
        }
        OnDemandApp.instance.getUserManager().logout(true)
    }

    @Subscribe
    fun onEvent(inAppEvent: DelayedCastEvent) {
        // In-app messages are shown only to logged-in users while the activity is resumed. The
        // manager singleton and its Iterable instance are created on demand, and the method
        // returns when no Iterable instance can be obtained.
        if (!OnDemandApp.instance.getUserManager().isLoggedIn() || isPaused) {
            return
        }
        if (InAppMessageManager.instance == null) {
            InAppMessageManager.instance = InAppMessageManager()
        }
        val manager = InAppMessageManager.instance!!
        if (manager.iterableInstance == null) {
            manager.iterableInstance = manager.getIterableApi()
        }
        if (manager.iterableInstance == null) {
            return
        }
        val preferences = OnDemandApp.instance.preferences.sharedPreferences
        // At most one in-app message per 24 hours
        val hoursSinceLastMessage = DateUtil.hoursBetween(
            Date(preferences.getLong("KEY_LAST_IN_APP_MESSAGE", 0L)),
            Date()
        )
        // A missing preference reads as Date(0), so the first message always passes this check; a
        // message last shown 10 hours ago blocks another.
        if (hoursSinceLastMessage < 24) {
            return
        }
        val messages = manager.iterableInstance!!.inAppManager.messages
        if (messages.isEmpty()) {
            return
        }
        // Picks the first message whose id has not been shown in this manager. It returns when
        // every message has already been shown.
        val message = messages.firstOrNull { !manager.shownMessageIds.contains(it.messageId) } ?: return
        val openTarget: String? = null
        val vanityPath: String? = null
        var show = true
        if (openTarget.isNotNullOrEmpty() && vanityPath.isNotNullOrEmpty()) {
            val payload = message.customPayload
            val open = payload.optString("open")
            if (open.isNotNullOrEmpty()) {
                val openMatches = open.equals(openTarget, ignoreCase = true)
                val payloadVanityPath = payload.optString("vanitypath")
                show = if (openMatches && payloadVanityPath.isNotNullOrEmpty()) {
                    payloadVanityPath.equals(vanityPath, ignoreCase = true)
                } else {
                    openMatches
                }
            }
        }
        if (!show) {
            return
        }
        val messageId = message.messageId
        // The message is consumed and recorded as shown before the href check, so a message
        // without an href is dropped without being displayed or updating the 24-hour timestamp.
        manager.getIterableApi()?.inAppConsume(messageId)
        manager.shownMessageIds.add(messageId)
        val html = message.content.html
        if (!html.lowercase(Locale.ENGLISH).contains("href")) {
            return
        }
        // Copies each custom payload key into the Segment bundle as a string and adds messageID
        // before tracking "iterable_msg_shown".
        val bundle = Segment.getInstance().createBundle(null, "iterable_msg_shown")
        val payload = message.customPayload
        val keys = payload.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            if (payload.has(key)) {
                bundle.properties!![key] = payload.optString(key)
            }
        }
        bundle.properties!!["messageID"] = messageId
        Segment.getInstance().track(this, bundle)
        val padding = message.content.padding
        val clickHandler = InAppMessageClickHandler(manager, bundle, this)
        val backgroundAlpha = message.content.backgroundAlpha
        // The timestamp is written only when a message is about to be displayed. Display is then
        // scheduled on the main thread.
        preferences.edit().putLong("KEY_LAST_IN_APP_MESSAGE", System.currentTimeMillis()).apply()
        AndroidSchedulers.mainThread().scheduleDirect(
            InAppMessageDisplayTask(this, html, clickHandler, messageId, backgroundAlpha, padding)
        )
    }

    @Subscribe
    fun onEvent(event: AlertDialogEvent) {
        // Every dialog event is routed through handleDialogEvent, and its result is ignored here.
        handleDialogEvent(event)
    }

    fun handleCommonActivityNavigation(intent: Intent, event: NavigateEvent) {
        hideKeyboard()
        // The path extra is added only when the event has a path and the intent does not already
        // carry one. Extras are applied after it, so a "key.path" or "key.watchlist" key in the
        // bundle overrides these values.
        if (event.getPath() != null && !intent.hasExtra("key.path")) {
            intent.putExtra("key.path", event.getPath())
        }
        if (event.sourceScreen == Screen.WATCHLIST_BELT) {
            intent.putExtra("key.watchlist", true)
        }
        // Clear-task events start the target as the root of a new task.
        if (event.shouldClearTask()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        val bundle = event.extras
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)

        // Flag 0x10 on the event turns the transition off
        if (event.flags and 0x10 == 0x10) {
            overridePendingTransition(0, 0)
        } else {
            // Default slide transition
            overridePendingTransition(
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left_light
            )
        }
        // Finishing happens after the transition is chosen, so the slide or no-animation choice
        // still applies to the outgoing activity.
        if (event.shouldFinish()) {
            finish()
        }
    }

    open fun setCastMenuItemVisible(visible: Boolean) {
        // Does nothing until initialiseCastMenuItem has set castMenuItem.
        if (castMenuItem != null) {
            castMenuItem!!.isVisible = visible
        }
    }

    // Ignores events arriving within 500 ms of the previous one
    private fun debounce(): Boolean {
        val timeAndDate = System.currentTimeMillis()
        // The window is measured from the last accepted event, not the last attempt. For example,
        // events at 1000, 1300 and 1600 ms give ignored for the second (300 ms) and accepted for
        // the third (600 ms after 1000).
        if (lastEventTimeAndDate > 0L && (timeAndDate - lastEventTimeAndDate) < 500L) {
            return true
        } else {
            lastEventTimeAndDate = timeAndDate
        }
        return false
    }

    /**
     * Hooks for subclasses. They are called on the main thread after a toggle reload succeeds or
     * fails.
     */
    open fun onTogglesReloaded() {}

    open fun onTogglesReloadFailed(throwable: Throwable) {}

    @SuppressLint("CheckResult")
    @Synchronized
    fun loadToggles() {
        // Reloads only for logged-in users with toggles enabled. The result is stored on the
        // application before onTogglesReloaded runs.
        if (OnDemandApp.instance.getUserManager().isLoggedIn() && OnDemandApp.instance.isTogglesEnabled()) {
            ApiClientProvider.getInstance().getToggles()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    OnDemandApp.instance.setToggles(result)
                    onTogglesReloaded()
                },
                        { e -> onTogglesReloadFailed(e) })
        }
    }

    @SuppressLint("CheckResult")
    override fun checkForForceUpdate() {
        // Skipped while a check is in flight or the activity is paused.
        if (inCheckingForceUpdate || isPaused) {
            return
        }
        inCheckingForceUpdate = true
        // Builds an unauthenticated Retrofit client whose calls run on the io scheduler and parse
        // JSON with LegacyService's Gson.
        val retrofit = Retrofit.Builder()
            .client(ApiConfig.unAuthOkHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(LegacyService.gson))
            .baseUrl("https://apis-public-prod.example")
            .build()
        val repository = LegacyRepository(retrofit.create(LegacyService::class.java))
        // A request within 2 seconds of the previous one gets an empty status
        val versionStatus: Single<AppVersionStatus> = synchronized(repository) {
            val now = Date().time
            val lastRequestTime = repository.lastRequestTime
            if (lastRequestTime <= 0L || now - lastRequestTime >= 2000L) {
                repository.lastRequestTime = now
                // A tablet takes precedence over TV, and any other device reports as a phone.
                val platform = if (ApiConfig.isTablet) {
                    "androidtablet"
                } else if (ApiConfig.isTv) {
                    "androidtv"
                } else {
                    "androidphone"
                }
                repository.service.getAppVersionStatus(370, platform)
            } else {
                Single.just(AppVersionStatus())
            }
        }
        // Both callbacks clear the in-flight flag on the main thread. A success stores the result,
        // shows the force-update dialog when an update is required and posts AppVersionEvent; a
        // failure posts AppVersionEvent(null).
        versionStatus
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                inCheckingForceUpdate = false
                versionInfo = result
                if (result.isUpdateRequired()) {
                    startAppUpdateActivity(result.getUpdateMessage())
                }
                OnDemandApp.post(AppVersionEvent(result))
            }, {
                inCheckingForceUpdate = false
                OnDemandApp.post(AppVersionEvent(null))
            })
    }

    private fun startAppUpdateActivity(error: String?) {
        // Skipped once the activity is destroyed, because showing a dialog fragment then is not
        // possible. The dialog's only button is update-app, and cancelling it exits the app
        // through handleDialogEvent.
        if (isDestroyed) {
            return
        }
        val builder = AlertDialog.Builder()
        builder.titleResId = R.string.force_update_header
        builder.fancyTitle = false
        builder.contentText = error
        builder.contentResId = R.string.force_update_content
        builder.addButton(R.id.alert_button_update_app, R.string.force_update_button)

        val forceDialog = builder.build()
        forceDialog.show(supportFragmentManager, FORCE_UPDATE_DIALOG_TAG)
    }


    override fun createAdProvider(advertising: Advertising?, size: AdSize): AdProvider {
        // Tracks each provider so this activity pauses, resumes and destroys it with its own
        // lifecycle.
        val provider = AdProvider(advertising, size)
        adProviders.add(provider)
        return provider
    }

    override fun showChromecastController() {
        chromecastController?.show(supportFragmentManager)
    }

    override fun hideChromecastController() {
        chromecastController?.hide(supportFragmentManager)
    }

    fun showHelpInBrowser() {
        // Posts a NavigateEvent instead of starting the browser directly, so the request passes
        // through onEvent(NavigateEvent), including its debounce, and opens WebViewActivity with
        // the help URL.
        val bundle = Bundle()
        bundle.putString("extra_url",
                resources.getString(R.string.service_unavailable_help_url))
        val event = NavigateEvent.create(NavigateEvent.Screen.EXTERNAL_LINK)
        event.extras = bundle
        OnDemandApp.post(event)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // Every activity started for a result gets the forward slide transition.
        super.startActivityForResult(intent, requestCode)
        overridePendingTransition(
            R.anim.slide_in_from_right,
            R.anim.slide_out_to_left_light
        )
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    fun enterPictureInPicture() {
        // Uses the cached builder. Exceptions from entering picture-in-picture are swallowed.
        if (pictureInPictureParamsBuilder != null) {
            try {
                enterPictureInPictureMode(pictureInPictureParamsBuilder!!.build())
            } catch (ignored: Exception) {
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    fun setPictureInPictureActions(actions: List<RemoteAction>) {
        if (pictureInPictureParamsBuilder != null) {
            try {
                // Stores the actions in the shared builder, so a later enterPictureInPicture uses
                // them as well. It calls super to bypass the no-op override below.
                super.setPictureInPictureParams(
                        pictureInPictureParamsBuilder!!.setActions(actions).build())
            } catch (ignored: Exception) {
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    override fun setPictureInPictureParams(params: PictureInPictureParams) {
        /*
         * Calls from outside are ignored; params are set through setPictureInPictureActions
         */
    }

    fun bindDisposableToDestroy(disposable: Disposable): Disposable {
        // Creates the composite on first use. The same disposable is returned so callers can keep
        // a handle on it.
        if (destroyDisposable == null) {
            destroyDisposable = CompositeDisposable(disposable)
        } else {
            destroyDisposable!!.add(disposable)
        }
        return disposable
    }

    fun bindDisposableToStop(disposable: Disposable): Disposable {
        if (stopDisposable == null) {
            stopDisposable = CompositeDisposable(disposable)
        } else {
            stopDisposable!!.add(disposable)
        }
        return disposable
    }


    private fun retryUpdateServerTime() {
        // Stops retrying once the activity is finishing, paused or destroyed; retryDelay then
        // keeps its last doubled value.
        if (isFinishing || isPaused || isDestroyed) {
            return
        }
        updateServerTime()
    }

    @SuppressLint("CheckResult")
    private fun updateServerTime() {
        // Nothing is fetched for logged-out users, and retryDelay is left unchanged.
        if (!OnDemandApp.instance.getUserManager().isLoggedIn()) {
            return
        }

        retryDelay *= 2

        val api = ApiServiceHolder.instance.apiService.serverTime("{dateTime}").map { it.data }
        // The request waits retryDelay ms before subscribing. A successful result sets the app's
        // server time, and any error retries through retryUpdateServerTime with the doubled delay.
        api.delaySubscription(retryDelay.toLong(), TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result != null) {
                    val date = result.parseDate()
                    OnDemandApp.instance.setServerTime(date)
                }
                retryDelay = 1000
            },
                { retryUpdateServerTime() })
    }

    fun initialiseCastMenuItem(menu: Menu?) {
        // Sets up the cast button from the menu. If setup throws, the mediator is told that Play
        // Services are unavailable.
        try {
            castMenuItem = CastButtonFactory.setUpMediaRouteButton(applicationContext,
                    menu, R.id.media_route_menu_item)
            startMonitoringChromeCast()
        } catch (ignored: Exception) {
            OnDemandApp.instance.chromecastMediator.playServicesUnavailable()
        }
    }

    private fun startMonitoringChromeCast() {
        // Clears the route-id cache, then registers the callback with unfiltered events when cast
        // services are available; otherwise it hides the cast item.
        cachedCcIds.clear()
        if (OnDemandApp.instance.chromecastMediator.chromecastServicesAvailable) {
            val actionProvider = MenuItemCompat.getActionProvider(castMenuItem) as MediaRouteActionProvider
            val mediaRouter = MediaRouter.getInstance(applicationContext)
            mediaRouter.addCallback(
                    actionProvider.routeSelector,
                    mediaRouterCallback,
                    MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS)
        } else {
            setCastMenuItemVisible(false)
        }
    }

    private fun delayedUpdateCastItemAlwaysOnState() {
        // The value is read when the runnable runs, not when it is posted. The delay is 1 ms when
        // a route exists and 5000 ms otherwise, so a route that reappears within 5 s keeps the
        // button always visible. Exceptions, such as a missing cast menu item, are ignored.
        Handler().postDelayed(Runnable {
            try {
                val actionProvider = MenuItemCompat.getActionProvider(castMenuItem) as MediaRouteActionProvider
                actionProvider.setAlwaysVisible(isCastMediaItemVisible)
            } catch (ignored: Exception) {
            }
        },
                (if (isCastMediaItemVisible) 1 else 5000).toLong())
    }

    /**
     * Keeps cachedCcIds in step with the available remote routes. Changed routes count only while
     * enabled, and both removal and unselection drop the route.
     */
    private val mediaRouterCallback: MediaRouter.Callback = object : MediaRouter.Callback() {
        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteAdded(router, route)
            addNewRoute(route)
        }

        override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteChanged(router, route)
            if (route.isEnabled) {
                addNewRoute(route)
            }
        }

        override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteRemoved(router, route)
            removeRoute(route)
        }

        override fun onRouteSelected(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteSelected(router, route)
            // Shares the static debounce with navigation. Only routes described as "Chromecast"
            // are acted on: a route with extras starts connecting, and one without is treated as a
            // disconnect.
            if (debounce()) {
                return
            }
            if (route.description != null && route.description == "Chromecast") {
                if (route.extras != null) {
                    OnDemandApp.instance.chromecastMediator.onStartConnecting()
                } else {
                    OnDemandApp.instance.chromecastMediator.onDisconnected()
                }
            }
        }

        override fun onRouteUnselected(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteUnselected(router, route)
            removeRoute(route)
        }
    }

    private fun addNewRoute(info: MediaRouter.RouteInfo) {
        // Counts each remote-playback route id once. The first new id makes the cast item visible
        // and schedules the always-on update.
        if (info.playbackType != MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE) {
            // Not one of interest
            return
        }
        if (cachedCcIds.contains(info.id)) {
            // Already set
            return
        }
        isCastMediaItemVisible = true
        cachedCcIds.add(info.id)
        delayedUpdateCastItemAlwaysOnState()
    }

    private fun removeRoute(info: MediaRouter.RouteInfo) {
        // Removing the last known route id marks the cast item not visible and schedules the
        // delayed update.
        cachedCcIds.remove(info.id)
        if (cachedCcIds.isEmpty()) {
            isCastMediaItemVisible = false
            delayedUpdateCastItemAlwaysOnState()
        }
    }

    private fun trackLogout() {
        // Reports the logout to Segment analytics.
        Segment.getInstance()
            .trackLogout()
    }
}

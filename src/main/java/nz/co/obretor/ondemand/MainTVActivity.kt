/*
 * Hosts the TV app's screens in a Conductor router. The root screen is picked from the presenter's
 * view state, and key events go to the top controller before the activity sees them. On resume it
 * requests audio focus, may check the app version status and hand off to DecommissionTVActivity,
 * and, if a player controller is on top and its deadline has not passed, swaps in a fresh copy of
 * that player. In the other cases it sets up a media session that declares play, pause and stop
 * actions. Pause and stop give up audio focus; stop also cancels pending observers and releases
 * the session.
 */
package nz.co.obretor.ondemand

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.welveza.core4.conductor.dialog.DialogController
import com.welveza.core4.util.lazyFast
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.TimeUnit
import keyhandling.KeyEventHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import nz.co.obretor.ondemand.base.BaseTVActivity
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.service.ContentIoServiceBroker
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.util.DateUtil
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.common.util.topController
import nz.co.obretor.ondemand.live.LiveTVVideoPlayerControllerTV
import nz.co.obretor.ondemand.login.LoginController
import nz.co.obretor.ondemand.navigation.NavigationItem
import nz.co.obretor.ondemand.navigation.SideNavigationController
import nz.co.obretor.ondemand.player.BasePlayerController
import nz.co.obretor.ondemand.player.BasePlayerPresenter
import nz.co.obretor.ondemand.player.LiveEpisodeVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.NewsVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.OnDemandVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.SportVideoPlayerController
import nz.co.obretor.ondemand.profile.SwitchProfileController
import nz.co.obretor.ondemand.tv.R

class MainTVActivity : BaseTVActivity<MainTVPresenter, MainTVPresenter.ViewState>() {

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun getContainerId(): Int = R.id.tvMainActivity_container

    /**
     * Set in onCreate; every use goes through a safe call, so loader changes made before onCreate
     * do nothing.
     */
    private var loaderView: ViewGroup? = null
    var animationView: View? = null
    /**
     * Pending timer from setLoaderVisible; each new call and onStop dispose it, so only the latest
     * show or hide request takes effect.
     */
    private var loaderObserver: Disposable? = null
    /**
     * The running version status request; disposed before a new one starts and in onStop.
     */
    private var appStatusObserver: Disposable? = null
    private val backgroundScope = CoroutineScope(Dispatchers.Default)
    private val mainScope = CoroutineScope(Dispatchers.Main)

    override fun getActivity(): Activity = this

    override fun onServerTimeUpdated(serverDate: Date) {
        Date().time - serverDate.time
    }

    private var mediaSession: MediaSessionCompat? = null
    /**
     * Stops a second version check from starting while one is running; it is cleared on success,
     * on error and in onStop, because disposal in onStop means neither callback runs.
     */
    private var checkingAppStatus = false

    override val presenter: MainTVPresenter by lazyFast { MainTVPresenter(OnDemandApp.shared.userContext) }

    override fun onInvalidProfile() {}
    override fun onInvalidAccount() {}

    override fun getAssets(): AssetManager = resources.assets

    /**
     * Ignores focus changes; the same instance is passed to the legacy request and abandon calls,
     * which match focus holders by listener.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { }

    /**
     * Built once and only on API 26 and up (null below it), so onResume and abandonAudioFocus pass
     * the same request object to request and abandon.
     */
    private val audioFocusRequest: AudioFocusRequest? by lazy {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(
                            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build()
                    )
                    .setOnAudioFocusChangeListener(
                            audioFocusListener,
                            Handler(Looper.getMainLooper())
                    )
                    .build()
        } else null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loaderView = findViewById(R.id.defaultLoader)
        animationView = findViewById(R.id.loader_animationView)
    }

    override fun onPause() {
        super.onPause()
        // Ensure that audio focus is abandoned when the parent activity is paused
        abandonAudioFocus()
    }

    /**
     * Segment initialisation is retried on each render until it reports enabled; its exceptions
     * are swallowed so the screen is still set.
     */
    override fun render(viewState: MainTVPresenter.ViewState) {
        if (Segment.shared.isEnabled().not()) {
            try {
                Segment.initializeSegment()
            } catch (e: Exception) {
            }
        }
        // Exhaustive over the three states, e.g. LoggedOut gives a LoginController root and
        // ProfileSelection a SwitchProfileController built with false.
        val page = when (viewState) {
            MainTVPresenter.ViewState.Proceed -> SideNavigationController()
            MainTVPresenter.ViewState.LoggedOut -> LoginController()
            MainTVPresenter.ViewState.ProfileSelection -> SwitchProfileController.newInstance(false)
        }
        var transition = RouterTransaction.with(page)
                .pushChangeHandler(FadeChangeHandler())
                .popChangeHandler(FadeChangeHandler())

        // Only the profile selection root is tagged, so the router can find it by
        // SwitchProfileController.TAG.
        if (page is SwitchProfileController) {
            transition = transition.tag(SwitchProfileController.TAG)
        }

        // setRoot replaces the whole backstack; when the router is not attached the render does
        // nothing.
        getAttachedRouter()?.setRoot(transition)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        // Only the last controller in the backstack is asked first; if it returns true the event
        // is consumed and the activity's own handling is skipped.
        if (routerAttached && router.backstack.isNotEmpty()) {
            (router.backstack.last().controller as? KeyEventHandler)?.let { controller ->
                if (controller.dispatchKeyEvent(event)) {
                    return true
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }

    override fun onResume() {
        // Read before super.onResume(): true only when the lifecycle observer has no current
        // activity, and in that case pendingFlag is also reset to false.
        val startingNewActivityInternally = OnDemandApp.shared.run {
            if (lifecycleObserver.currentActivity == null) {
                pendingFlag = false
                true
            } else {
                false
            }
        }
        super.onResume()
        // Any failure to get audio focus is swallowed; on API 26 and up the lazy request is
        // non-null, so the !! holds there.
        try {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.requestAudioFocus(audioFocusRequest!!)
            } else {
                @Suppress("DEPRECATION")
                audioManager.requestAudioFocus(
                        audioFocusListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN
                )
            }
        } catch (e: Exception) {
        }

        // true when the last refresh was less than 90 seconds ago
        val showLoader = OnDemandApp.shared.lastRefreshDate.let {
            // Example: last refresh at 10:00:00 and now 10:01:00 gives a limit of 10:01:30, which
            // is after now, so true; at 10:02:00 it is false.
            it != null && DateUtil.isAfter(DateUtil.plusSeconds(it, 90), Date())
        }

        // clear last refresh date
        OnDemandApp.shared.lastRefreshDate = null

        // Everything below runs only when there was no recent refresh and no current activity was
        // recorded before this resume.
        if (showLoader.not() && startingNewActivityInternally) {
            try {
                OnDemandApp.shared.firebaseConfigUtility.listenForChanges()
            } catch (e: Exception) {
            }

            // The cached play state is cleared on every resume that reaches this point.
            ContentIoServiceBroker.instance.clearCachedPlayState()

            // fetch app version status
            if (OnDemandApp.shared.isRefreshStale() && checkingAppStatus.not() && OnDemandApp.shared.isOffline().not()) {
                // Set before subscribing, so a resume that arrives while the request runs skips a
                // second check.
                checkingAppStatus = true

                appStatusObserver?.dispose()
                // Results are observed on the main thread, so the activity start and the flag
                // changes happen on the UI thread.
                appStatusObserver = TvnzPlay.CONSUMER_API()
                        .checkVersionStatus(922)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { optional ->
                                    val appVersionStatus = optional.takeIf { it.isPresent }?.get()
                                    // An empty Optional means no status, and the app stays here; a
                                    // present status while not paused starts
                                    // DecommissionTVActivity with it and finishes this activity.
                                    if (appVersionStatus != null && paused.not()) {
                                        val intent = Intent(baseContext, DecommissionTVActivity::class.java)
                                        intent.putExtra("extra_app_version_status", appVersionStatus)
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                        startActivity(intent)
                                        finish()
                                    }
                                    checkingAppStatus = false
                                }, { error ->
                                    if (BuildConfig.DEBUG) {
                                        loggerCache.onNext("\ne::" + determineLogTag() + " - " + (error.localizedMessage
                                                ?: error.message ?: ""))
                                        determineLogTag()
                                        error.localizedMessage ?: error.message
                                    }
                                    checkingAppStatus = false
                                }
                        )
            }

            // Null when the router is detached; then no player branch matches and the final else
            // creates a media session.
            val controller = getAttachedRouter()?.topController()
            // True only when the top controller is a BasePlayerController whose presenter reports
            // its deadline as passed; any other controller gives false.
            val deadlinePassed = (controller as? BasePlayerController<*, *>)
                    ?.let { (it.presenter as BasePlayerPresenter<*, *>).isDeadlinePassed() } == true

            if (!deadlinePassed && controller is OnDemandVideoPlayerControllerTV) {
                // Prefers the loaded video's non-blank id, falling back to the page link argument;
                // if both are null or empty the method returns with the player left as is.
                val videoId = (controller.videoData?.id?.takeIf { it.isNotBlank() }
                        ?: controller.args.getString("BUNDLE_SHOW_VIDEO_PAGE_LINK"))
                        .takeIf { it.isNullOrEmpty().not() }
                        ?: return

                // The old session is released before the player is replaced by a new instance
                // carrying the same show title and cover image.
                releaseMediaSession()
                val newController = OnDemandVideoPlayerControllerTV
                        .newInstance(
                                videoId = videoId,
                                showTitle = controller.showTitle,
                                showCoverImage = controller.showCoverImage
                        )
                getAttachedRouter()?.replaceTopController(RouterTransaction.with(newController))
            } else if (!deadlinePassed && controller is LiveEpisodeVideoPlayerControllerTV) {
                // The live episode id comes from the presenter; an empty or null id leaves the
                // player untouched.
                val videoId = controller.presenter.getVideoId()
                        .takeIf { it.isNullOrEmpty().not() }
                        ?: return

                releaseMediaSession()
                val newController = LiveEpisodeVideoPlayerControllerTV.newInstance(
                        showVideoId = videoId,
                        showTitle = controller.showTitle,
                        showCoverImage = controller.showCoverImage
                )
                getAttachedRouter()?.replaceTopController(RouterTransaction.with(newController))
            } else if (!deadlinePassed && controller is SportVideoPlayerController) {
                // With nothing playing the sport player is left alone; otherwise it is rebuilt
                // from its stored video and href.
                if (controller.playingHref.isNullOrEmpty()) return

                releaseMediaSession()
                val newController = SportVideoPlayerController.newInstance(
                        video = controller.sportsVideo, videoHref = controller.videoHref
                )
                getAttachedRouter()?.replaceTopController(RouterTransaction.with(newController))
            } else if (!deadlinePassed && controller is NewsVideoPlayerControllerTV) {
                // Same rule as the sport player: rebuilt only when something is playing.
                if (controller.playingHref.isNullOrEmpty()) return

                releaseMediaSession()
                val newController = NewsVideoPlayerControllerTV.newInstance(
                        video = controller.video, videoHref = controller.videoHref
                )
                getAttachedRouter()?.replaceTopController(RouterTransaction.with(newController))
            } else {
                when {
                    // A live TV player that should handle back is returned to its last channel
                    // instead of being rebuilt.
                    controller is LiveTVVideoPlayerControllerTV && controller.shouldHandleBack() -> {
                        releaseMediaSession()
                        controller.resetToLastChannel()
                    }
                    // With the live TV item selected in the side navigation, live TV is shown
                    // again.
                    controller is SideNavigationController
                            && controller.presenter.selectedItem is NavigationItem.LiveTvItem -> {
                        releaseMediaSession()
                        controller.showLiveTv()
                    }
                    else -> {

                        // Releasing first keeps at most one session held by this activity.
                        releaseMediaSession()

                        mediaSession = MediaSessionCompat(
                                this@MainTVActivity, "ODPlayerMediaSession"
                        ).apply {
                            @Suppress("DEPRECATION")
                            setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
                            // No media button receiver is registered; media keys reach the session
                            // through the controller attached below.
                            setMediaButtonReceiver(null)
                            // The state only declares the supported actions: play, stop, pause and
                            // play/pause.
                            setPlaybackState(
                                    PlaybackStateCompat
                                            .Builder()
                                            .setActions(
                                                    PlaybackStateCompat.ACTION_PLAY
                                                            or PlaybackStateCompat.ACTION_STOP
                                                            or PlaybackStateCompat.ACTION_PAUSE
                                                            or PlaybackStateCompat.ACTION_PLAY_PAUSE
                                            )
                                            .build()
                            )
                        }.also {
                            // Attaching a MediaControllerCompat to the activity routes the
                            // activity's media key events to this session.
                            MediaControllerCompat.setMediaController(
                                    this@MainTVActivity, MediaControllerCompat(
                                    this@MainTVActivity, it
                            )
                            )
                        }
                        // Activated only after the controller is attached.
                        mediaSession!!.isActive = true
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        abandonAudioFocus()
        // Disposal stops the version check callbacks, so the flag is reset here or later resumes
        // would never check again.
        appStatusObserver?.dispose()
        checkingAppStatus = false
        loaderObserver?.dispose()
        releaseMediaSession()
    }

    /**
     * Null unless the router is attached, so callers using safe calls do nothing before then.
     */
    override fun getAttachedRouter(): Router? = if (routerAttached) router else null

    /**
     * Does nothing here; every argument is ignored.
     */
    override fun showDialog(
            title: String,
            body: CharSequence,
            actionPrimary: String,
            actionSecondary: String,
            tag: String,
            cancellable: Boolean
    ) {}

    /**
     * Does nothing here; the message is ignored.
     */
    override fun showMessage(message: String) {}

    /**
     * Deactivates and releases the session and clears the field, so a second call does nothing; if
     * deactivation throws, the exception is swallowed and the field stays set.
     */
    fun releaseMediaSession() {
        try {
            mediaSession?.apply {
                isActive = false
                release()
            }
            mediaSession = null
        } catch (e: Exception) {
        }
    }

    /**
     * Mirrors the request in onResume with the same request object or listener; it is called from
     * both onPause and onStop, and exceptions are swallowed.
     */
    fun abandonAudioFocus() {
        try {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest!!)
            } else {
                @Suppress("DEPRECATION")
                audioManager.abandonAudioFocus(audioFocusListener)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * When hiding, the duration is ignored and the loader hides at once. When showing, it appears
     * after duration ms. Example: setLoaderVisible(500, true) shows it after 500 ms, unless a later call
     * disposes that timer first.
     */
    override fun setLoaderVisible(duration: Long, show: Boolean) {

        // A zero-delay show while the loader is already visible returns here, before any pending
        // timer is disposed; e.g. setLoaderVisible(0, true) with the loader on screen changes
        // nothing.
        takeIf { show && duration == 0L }?.let {
            loaderView?.takeIf { it.visibility == View.VISIBLE }?.let { return }
        }

        // Cancels the earlier timer, so a delayed show cannot override a later hide.
        loaderObserver?.dispose()
        // With a dialog on top the loader is hidden at once and no timer is started.
        if (getAttachedRouter()?.topController() is DialogController) {
            loaderView?.visibility = View.GONE
            return
        }

        // A hide still goes through a zero-length timer, so it applies asynchronously on the main
        // thread; a timer error also hides the loader.
        loaderObserver = Single.timer(
                if (show) duration else 0L,
                TimeUnit.MILLISECONDS,
                Schedulers.computation()
        )
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { loaderView?.visibility = if (show) View.VISIBLE else View.GONE },
                        { loaderView?.visibility = View.GONE }
                )
    }

    companion object {
        val placeholder = 0
    }

}

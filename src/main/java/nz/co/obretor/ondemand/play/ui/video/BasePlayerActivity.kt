/*
 * Hosts one video player controller in a Conductor router and tags it with getControllerTag() so
 * that later callbacks can look it up again. onCreate attaches the router and sets a root
 * controller only when none was restored. Retry dialogs and new intents swap the top controller
 * for a fresh one built by createController. pagePath is the shared state: it is read from saved
 * state or the intent, saved again on exit, and decides whether onNewIntent rebuilds.
 * Configuration, picture-in-picture, cast and leave-hint events are passed to the tagged
 * controller or its presenter.
 */
package nz.co.obretor.ondemand.play.ui.video

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.widget.ToolbarWithBackButton

/*
    Base player activity that handles interaction with the BaseVideoPlayerController
    This will take care of configuration change from fullscreen and non fullscreen and other common logic
 */
abstract class BasePlayerActivity<T : BaseVideoPlayerController<*>> : BaseActivity() {
    /**
     * Holds the path passed to every controller built here. After a restore with a saved Bundle, a
     * missing or null saved value becomes "" rather than falling back to the intent's "key.path".
     */
    var pagePath: String? = null
    var toolbar: ToolbarWithBackButton? = null

    abstract fun getControllerTag(): String
    abstract fun createController(arguments: Bundle): T

    override fun onCreate(savedInstanceState: Bundle?) {

        // Set window flag to keep screen on for entire duration of activity
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setContentView(R.layout.activity_video_container)
        super.onCreate(savedInstanceState)

        // The router places each controller's view inside this container.
        val container: ViewGroup = findViewById(R.id.controller_container)
        toolbar = findViewById(R.id.videoactivity_toolbar)
        toolbar?.let {
            it.setOnBackButtonClickListener({ onBackPressed() })

            setSupportActionBar(it)

            supportActionBar?.run {
                setDisplayShowTitleEnabled(false)
            }
        }
        // An existing router is kept, so the attach happens once per activity instance.
        if (router == null) {
            router = Conductor.attachRouter(this, container, savedInstanceState)
        }

        // Check if intent has extras for determining the path of the video to play

        pagePath = savedInstanceState?.getString("ARG_PAGE_PATH", "") ?: intent.getStringExtra("key.path")

        // Once the router restores its controllers after recreation, this is false, so the
        // restored player is kept instead of being stacked under a new one. A null router also
        // skips here, since the call yields null.
        if (router?.hasRootController() != true) {
            val controller = createController(bundleOf(
                    "ARG_PAGE_PATH" to pagePath,
                    "ARG_FROM_SMARTWATCH" to intent.getBooleanExtra("key.fromSmartWatch", false),
                    "ARG_CTA" to intent.getStringExtra("key.cta")))
            router?.setRoot(RouterTransaction.with(controller)
                    .tag(getControllerTag()))
        }
    }

    /**
     * A retry press from any dialog except the one tagged "frag.offline.alert" rebuilds the player
     * and consumes the event. Every other button or tag falls through to the base handler.
     */
    override fun handleDialogEvent(event: AlertDialogEvent): Boolean {
        when (event.buttonId) {
            R.id.alert_button_retry -> {
                if (!event.matchesTag("frag.offline.alert")) {
                    reloadPlayerController()
                    return true
                }
            }
        }
        return super.handleDialogEvent(event)
    }

    /**
     * The router returns a plain Controller, so the safe cast limits this to player controllers.
     * Nothing is forwarded while finishing.
     */
    override fun setCastMenuItemVisible(visible: Boolean) {
        super.setCastMenuItemVisible(visible)
        if (!isFinishing) {
            (router?.getControllerWithTag(getControllerTag()) as? BaseVideoPlayerController<*>)?.setCastButtonVisible(visible)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.video_activity_menu, menu)
        initialiseCastMenuItem(menu)
        return true
    }

    /**
     * Uses the same arguments as onCreate. replaceTopController swaps out the current player, so
     * retries never pile up controllers on the back stack.
     */
    fun reloadPlayerController() {
        if (!isFinishing && !isDestroyed) {
            // create a new controller
            val controller = createController(bundleOf(
                "ARG_PAGE_PATH" to pagePath,
                "ARG_FROM_SMARTWATCH" to intent.getBooleanExtra("key.fromSmartWatch", false),
                "ARG_CTA" to intent.getStringExtra("key.cta")))
            router?.replaceTopController(RouterTransaction.with(controller)
                .tag(getControllerTag()))
        }
    }

    fun hideControls() {
        toolbar?.visibility = View.GONE
        hideSystemUi()
    }

    fun hideSystemUi() {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again. The LAYOUT
        // flags keep the content laid out full screen, so it does not jump when the bars toggle.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        supportActionBar?.hide()
    }

    fun showSystemUi() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

        supportActionBar?.hide()
        toolbar?.visibility = View.VISIBLE
    }

    /**
     * When picture-in-picture is supported, back goes to navToLauncherTask and the default back
     * handling is skipped.
     */
    override fun onBackPressed() {
        if (isPictureInPictureSupported()) {
            navToLauncherTask()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only "key.path" is read from the new intent. The smartwatch flag is forced to false and no
     * CTA is passed. For example, a second intent for the path already playing returns early, so
     * playback continues untouched.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (!isFinishing && !isDestroyed) {
            val newPath: String? = intent?.getStringExtra("key.path")

            // We've already configured this path
            if (newPath == pagePath) {
                return
            }

            pagePath = newPath
            val controller = createController(bundleOf(
                "ARG_PAGE_PATH" to pagePath,
                "ARG_FROM_SMARTWATCH" to false))
            router?.replaceTopController(RouterTransaction.with(controller)
                    .tag(getControllerTag()))
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The config change is handed straight to the controller's videoPlayer.
        val controller = router?.getControllerWithTag(getControllerTag()) as? BaseVideoPlayerController<*>
        controller?.videoPlayer?.onConfigurationChanged(newConfig)
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean,
                                               newConfig: Configuration) {
        // Media controls are registered according to whether the window is now in
        // picture-in-picture.
        val controller = router?.getControllerWithTag(getControllerTag()) as? BaseVideoPlayerController<*>
        controller?.registerMediaControls(isInPictureInPictureMode)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This is the value that onCreate reads back under "ARG_PAGE_PATH".
        outState.putString("ARG_PAGE_PATH", pagePath)
    }

    override fun onUserLeaveHint() {
        val controller = (router?.getControllerWithTag(getControllerTag()) as? BaseVideoPlayerController<*>)
        val playerSession = controller?.playerPresenter

        playerSession?.let {
            // Picture-in-picture is entered only when it is enabled and playback is running. The
            // presenter's flag is set before the request so that it records the transition.
            if (it.isPictureInPictureEnabled() && it.getPlaybackState().isPlaying()) {
                it.enteredPictureInPicture = true
                it.getPlayerSession()?.enterPictureInPictureMode()
            }
        }

        super.onUserLeaveHint()
    }

    override fun onStop() {
        super.onStop()
        // When the activity is finishing, the tagged player controller is popped from the router.
        // If no controller carries the tag, nothing happens.
        if (isFinishing) {
            router?.getControllerWithTag(getControllerTag())?.also { router?.popController(it) }
        }
    }
}

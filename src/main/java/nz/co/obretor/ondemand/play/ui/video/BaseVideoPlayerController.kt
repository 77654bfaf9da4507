/*
 * Ties a Brightcove video view and player to the hosting activity's lifecycle, the cast mediator,
 * picture-in-picture controls, alert dialogs and the episode classification warning. Subclasses
 * supply the presenter (T), the cast sender, listener setup and the fullscreen and PiP exit
 * behaviour. The class also implements PlayerSession, so the presenter can call back into it.
 * Activity start, resume, pause and stop are forwarded to the player and to the presenter's onApi*
 * methods. onAttach and onDetach register and remove the EventBus subscription, the HDMI listener
 * and the display listener. PiP buttons send a "media_control" broadcast with a "control_type"
 * extra, and the receiver built in registerMediaControls maps that extra back to play, pause and
 * 15-second seeks.
 */
package nz.co.obretor.ondemand.play.ui.video

import a2.x_2
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.PendingIntent
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import com.welveza.core4.extensions.CharSequenceUtil
import com.brightcove.player.pictureinpicture.PictureInPictureManager
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import d2.l_2
import events.DataRefreshEvent
import events.PlayerStateEvent
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.ui.base.BaseController
import nz.co.obretor.ondemand.play.utility.Segment
import nz.co.obretor.ondemand.support.bccplayer.VideoState
import nz.co.obretor.ondemand.support.util.HdmiListener
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.dialog.AlertDialog
import nz.co.obretor.ondemand.ui.video.chromecast.CastSender
import nz.co.obretor.ondemand.ui.video.chromecast.ChromecastMediator
import nz.co.obretor.ondemand.ui.video.player.BrightcoveVideoPlayer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import pip.PipHelper
import player.FadeListener
import player.PictureInPictureState
import player.PlayerSession
import z1.n_2
import z1.o_2

/**
 * T is the presenter returned by getPlayerPresenter. The playback flags this class reads and
 * writes live on that presenter, not here: resetRequested, hasShownWarning, allowPlayback,
 * screenEnabled, pauseTimeStamp and previousState.
 */
abstract class BaseVideoPlayerController<out T : PictureInPictureState<*>>(args: Bundle) :
    BaseController(args),
    PlayerSession {

    companion object {
        const val NONE = 0
        /**
         * Length in milliseconds of each warning fade, in or out.
         */
        private const val ANIMATION_DURATION = 500L

        /**
         * Delay between the fade-in and the fade-out of the warning. With the 500 ms initial delay
         * in showEpisodeWarning, the fade-out starts about 5500 ms after that call.
         */
        const val HIDE_WARNING_TIME_MILLIS = 5000L

        /**
         * Does nothing when there is no warning view, or when its alpha already equals the target.
         * For example, fading out a view already at alpha 0 starts no animator and fires no
         * FadeListener.
         */
        private fun fadeWarning(controller: BaseVideoPlayerController<*>, fadingIn: Boolean) {
            controller.episodeWarningView?.let { warningView ->
                val animatedAlpha = if (fadingIn) 1F else 0F
                if (animatedAlpha != warningView.alpha) {
                    // Cancels the running animator before replacing it, so an earlier fade cannot
                    // keep changing alpha against the new one.
                    controller.fadeAnimator?.cancel()
                    controller.fadeAnimator = ObjectAnimator.ofFloat(
                        warningView,
                        View.ALPHA,
                        animatedAlpha
                    ).apply {
                        // FadeListener is given the direction and this controller, so it can react
                        // when the fade ends.
                        addListener(FadeListener(fadingIn, controller))
                        interpolator = AccelerateDecelerateInterpolator()
                        duration = ANIMATION_DURATION
                    }
                    controller.fadeAnimator?.start()
                }
            }
        }
    }

    protected var overlayView: View? = null
    protected var videoView: BrightcoveExoPlayerVideoView? = null
    protected var videoPlayer: BrightcoveVideoPlayer? = null

    protected var episodeWarningView: View? = null
    protected var subtitleText: TextView? = null
    protected var titleText: TextView? = null
    protected var liveProgressView: View? = null

    protected var castSender: CastSender? = null
    protected var mediaControlReceiver: BroadcastReceiver? = null
    /**
     * Set in onActivityStopped only while the presenter's screen is enabled, and cleared in
     * onActivityStarted. registerMediaControls(false) reads it to decide whether to close the
     * player instead of carrying on.
     */
    protected var wasStopped: Boolean = false
    /**
     * Coroutine started by showEpisodeWarning to time the fade in and out. resetPlayerState
     * cancels it.
     */
    protected var episodeWarningJob: Job? = null
    /**
     * The single animator shared by all warning fades, so any new fade or a reset can cancel it.
     */
    protected var fadeAnimator: ObjectAnimator? = null

    /**
     * One instance is passed to attachLocalPlayer and then to every clearSender call, so the
     * mediator is given back the same callback object it registered.
     */
    protected val chromecastCallback: ChromecastHandler = ChromecastHandler()

    /**
     * Runs the episode warning timer. onDetach cancels this scope's child jobs.
     */
    private val coroutineScope = CoroutineScope(x_2.b)
    /**
     * Read once, when the controller is built. It decides whether the live progress bar is
     * recoloured and whether resetPlayerState stops the warning animation.
     */
    private val enhancementsEnabled = OnDemandApp.isFeatureEnabled("mobile-ux-player-enhancements")

    /**
     * Skipped when the activity is already finishing, so repeated calls do nothing. Otherwise it
     * hides the cast controller, drops the cast sender, runs back navigation, finishes the PiP
     * task where PiP is supported, and finally finishes the activity.
     */
    override fun closePlayer() {
        activity?.let { activity ->
            if (!activity.isFinishing) {
                (activity as? BaseActivity)?.hideChromecastController()
                OnDemandApp.chromecastMediator.clearSender(chromecastCallback)
                this.activity?.onBackPressed()

                if ((this.activity as? BaseActivity)?.isPictureInPictureSupported() == true) {
                    (this.activity as? BaseActivity)?.finishPictureInPictureTask()
                }

                this.activity?.finish()
            }
        }
    }

    /**
     * Turns a string resource into a URI and opens it with ACTION_VIEW. Nothing happens when no
     * activity is attached.
     */
    override fun openUrl(linkStringResId: Int) {
        activity?.getString(linkStringResId)?.let {
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(it)))
        }
    }

    /**
     * Called by attachPlayer only while castSender is still null, so its result is reused for
     * later attaches.
     */
    abstract fun createCastSender(): CastSender

    abstract fun getPlayerPresenter(): T

    /**
     * Called by showAlertDialog while the activity is in PiP mode, so the dialog appears in the
     * full-size window.
     */
    abstract fun leavePictureInPicture()

    /**
     * goFullscreen passes true and hideEpisodeWarning passes false.
     */
    abstract fun setFullscreenMode(enabled: Boolean)

    @RequiresApi(Build.VERSION_CODES.O)
    fun createPipAction(
        activity: Activity,
        @DrawableRes iconResId: Int,
        text: String,
        eventType: Int
    ): RemoteAction {
        // eventType is used both as the PendingIntent request code and as the "control_type"
        // extra. The distinct request codes keep the four broadcasts from collapsing into one
        // PendingIntent, whose extras would otherwise be shared. The receiver in
        // registerMediaControls switches on the extra.
        return RemoteAction(
            Icon.createWithResource(activity, iconResId),
            text,
            text,
            PendingIntent.getBroadcast(
                activity,
                eventType,
                Intent("media_control").putExtra("control_type", eventType),
                0
            )
        )
    }

    override fun attachActivity() {
        // Passes the current activity to initYoubora. releasePlayer and onDestroyView remove the
        // adapter again.
        videoPlayer?.initYoubora(activity, null)
    }

    /**
     * Unlike closePlayer, this keeps the activity open and asks BasePlayerActivity to rebuild the
     * controller. It is skipped once the activity is finishing or destroyed.
     */
    override fun exitPlayer() {
        activity?.let { activity ->
            if (!activity.isFinishing && !activity.isDestroyed) {
                OnDemandApp.chromecastMediator.clearSender(chromecastCallback)
                (activity as? BasePlayerActivity)?.reloadPlayerController()
            }
        }
    }

    override fun attachPlayer(isFreshAttach: Boolean) {
        // The sender is created once and kept, so the cast further down is non-null on every path.
        if (castSender == null) {
            castSender = createCastSender()
        }

        OnDemandApp.chromecastMediator.attachLocalPlayer(
            chromecastCallback,
            castSender as CastSender,
            isFreshAttach
        )
    }

    override fun releasePlayer() {
        videoPlayer?.removeYouboraAdapter()
    }

    override fun stopPlayback() {
        // Only acts while playback is active: it posts DataRefreshEvent(false) and then pauses. A
        // missing player or paused playback does nothing.
        if (videoPlayer?.isPlaybackActive == true) {
            OnDemandApp.postEvent(DataRefreshEvent(false))
            videoPlayer?.pausePlayback()
        }
    }

    override fun playVideo() {
        // Comparing with false also skips the call when there is no player, because a null result
        // is neither true nor false.
        if (videoPlayer?.isPlaybackActive == false) {
            videoPlayer?.resumePlayback()
        }
    }

    override fun showAdLabels() {
        // The ad labels sit inside the first child of any direct FrameLayout child of the video
        // view. Both the countdown and the learn-more view are shown, and hideAdLabels mirrors
        // this with GONE.
        videoView?.apply {
            children.forEach { view ->
                if (view is FrameLayout && view.childCount > 0) {
                    (view.getChildAt(0) as? ViewGroup)
                        ?.findViewById<View>(R.id.text_ad_countdown)?.visibility = View.VISIBLE
                    (view.getChildAt(0) as? ViewGroup)
                        ?.findViewById<View>(R.id.text_ad_learn_more)?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun disableVideoView() {
        videoView?.isEnabled = false
    }

    override fun updateDialogProgress(tag: String, millisToDismiss: Int, progress: Long) {
        // Finds the dialog by tag and forwards the progress to it. It does nothing when the
        // activity is finishing, is not a BaseActivity, or no AlertDialog carries the tag.
        activity?.run {
            if (!isFinishing && this is BaseActivity) {
                val fragmentManager = supportFragmentManager
                (fragmentManager.findFragmentByTag(tag) as? AlertDialog)?.showProgressThenDismiss(
                    millisToDismiss,
                    progress
                )
            }
        }
    }

    override fun dismissDialog(tag: String, allowStateLoss: Boolean) {
        // Looks the dialog up the same way. allowStateLoss picks dismissAllowingStateLoss, so a
        // dismissal after the state has been saved does not throw.
        activity?.run {
            if (!isFinishing && this is BaseActivity) {
                val fragmentManager = supportFragmentManager
                (fragmentManager.findFragmentByTag(tag) as? DialogFragment)?.let { dialog ->
                    if (allowStateLoss) {
                        dialog.dismissAllowingStateLoss()
                    } else {
                        dialog.dismiss()
                    }
                }
            }
        }
    }

    override fun onPlayerError(error: Throwable) {
        activity?.let {
            if (!it.isFinishing) {
                // The Throwable itself is posted as the event, and only while the activity is not
                // finishing.
                OnDemandApp.postEvent(error)
            }
        }
    }

    override fun enterPictureInPictureMode() {
        (activity as? BaseActivity)?.let { activity ->
            if (activity.isPictureInPictureSupported()) {
                (activity as? BaseActivity)?.enterPictureInPicture()
            }
        }
    }

    override fun goFullscreen() {
        setFullscreenMode(true)
    }

    override fun resetController() {
        // Resetting the controller reuses the base class's timeout-extension handling.
        onTimeoutExtended()
    }

    override fun enableVideoView() {
        videoView?.isEnabled = true
    }

    override fun updatePictureInPictureActions() {
        // Actions are rebuilt only on API 26 and above, and only while media controls are
        // registered or captions are visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            (mediaControlReceiver != null || videoPlayer?.captionsVisible == true)
        ) {
            var isPlaying = false
            var canSkipForward = false
            var canSkipBack = false
            var skipVisible = false
            videoPlayer?.let { player ->
                isPlaying = player.isPlaybackActive
                // Skip buttons appear only when ads are off and the presenter reports the stream
                // as seekable. When they are shown but seeking is not possible, they are added
                // disabled instead of being left out.
                skipVisible = !player.adsEnabled && getPlayerPresenter().isSeekable()
                canSkipForward = player.canSeekForward()
                canSkipBack = player.canSeekBackward()
            }

            (activity as? BaseActivity)?.let {
                // The order is rewind, then play or pause, then forward. For example, a playing
                // stream that has ads gives a list holding only the pause action.
                val actions: MutableList<RemoteAction> = arrayListOf()

                if (skipVisible) {
                    // The codes 3 (rewind), 2 (pause), 1 (play) and 4 (forward) must match the
                    // branches of the receiver in registerMediaControls.
                    createPipAction(it, R.drawable.ic_pip_back_15, "rewind", 3).run {
                        isEnabled = canSkipBack
                        actions.add(this)
                    }
                }

                if (isPlaying) {
                    actions.add(createPipAction(it, R.drawable.ic_pip_pause, "pause", 2))
                } else {
                    actions.add(createPipAction(it, R.drawable.ic_pip_play, "play", 1))
                }

                if (skipVisible) {
                    createPipAction(it, R.drawable.ic_pip_forward_15, "forward", 4).run {
                        isEnabled = canSkipForward
                        actions.add(this)
                    }
                }

                it.setPictureInPictureActions(actions)
            }
        }
    }

    override fun sendAnalytics(params: List<AnalyticsBundle>) {
        activity?.let {
            Segment.instance().event(it, params)
        }
    }

    fun resetPlayerState() {
        // With enhancements on, this stops any pending warning timer and fade and hides the
        // warning at once. In every case the presenter is told a reset was requested. If the
        // warning was already shown, playback is blocked until the presenter allows it again.
        if (enhancementsEnabled) {
            episodeWarningJob?.cancel()
            fadeAnimator?.cancel()
            episodeWarningView?.alpha = 0f
        }

        with(getPlayerPresenter()) {
            resetRequested = true
            if (hasShownWarning) {
                allowPlayback = false
            }
        }
    }

    fun registerPictureInPicture() {
        (activity as? BaseActivity)?.let {
            // Copied to a local so the null check smart-casts for the call below.
            val videoView = videoView
            if (it.isPictureInPictureSupported() && videoView != null) {
                PictureInPictureManager.getInstance().registerActivity(it, videoView)
                // Shrinks closed captions to 0.4 of their size while in PiP.
                PictureInPictureManager.getInstance()
                    .setClosedCaptionsReductionScaleFactor(0.4f)
            }
        }
    }

    override fun seekTo(milliseconds: Int, checkForAds: Boolean) {
        // When checkForAds is true, the seek is skipped while ads are enabled. When it is false,
        // the seek always goes through. The PiP receiver passes true.
        if (!checkForAds || videoPlayer?.adsEnabled != true) {
            videoPlayer?.seekTo(milliseconds)
        }
    }

    /**
     * With true, it builds and registers the receiver, enables the presenter's screen and shows
     * captions. With false, it unregisters and clears the receiver. If the activity was stopped in
     * the meantime, it resumes the presenter's API work and closes the player, returning before
     * screenEnabled and the captions are touched.
     */
    open fun registerMediaControls(enable: Boolean) {
        if (enable) {
            mediaControlReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (intent != null && "media_control" == intent.action) {
                        with(getPlayerPresenter()) {
                            when (intent.getIntExtra("control_type", 0)) {
                                // A pause is recorded on the presenter before playback is stopped.
                                2 -> {
                                    this.requestPause()
                                    this.getPlayerSession()?.stopPlayback()
                                }
                                1 -> this.getPlayerSession()?.playVideo()
                                3 -> if (this.isSeekable()) {
                                    // Seeks are relative to the current position. For example,
                                    // 40000 ms rewinds to 25000 ms. The value is passed on
                                    // unchanged, so 10000 ms gives -5000.
                                    this.getPlayerSession()?.getPosition()?.let {
                                        this.getPlayerSession()?.seekTo(
                                            it.toInt() - 15000,
                                            true
                                        )
                                    }
                                }
                                4 -> if (this.isSeekable()) {
                                    this.getPlayerSession()?.getPosition()?.let {
                                        this.getPlayerSession()?.seekTo(
                                            it.toInt() + 15000,
                                            true
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Registered on the activity, so onDestroyView and registerMediaControls(false)
            // unregister it through the activity as well.
            activity?.registerReceiver(mediaControlReceiver, IntentFilter("media_control"))
        } else {
            mediaControlReceiver?.let {
                activity?.unregisterReceiver(it)
            }
            mediaControlReceiver = null
            if (wasStopped) {
                getPlayerPresenter().onApiResume()
                closePlayer()
                return
            }
        }
        getPlayerPresenter().screenEnabled = enable
        videoPlayer?.setClosedCaptionsVisible(enable)
    }

    /**
     * True only while the lifecycle is at RESUMED.
     */
    override fun isResumed() = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    abstract fun initListeners()

    abstract fun releaseListeners()

    override fun onPlayerShown() {
        videoPlayer?.setClosedCaptionsVisible(true)
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        // The player pauses first, then the presenter's API work.
        videoPlayer?.onPause()
        getPlayerPresenter().onApiPause()
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        val currentTime = Date().time
        // The presenter's pause time is taken and cleared in one step, so only the first resume
        // after a pause sees it. With no stored time, the current time is used and the check below
        // is false.
        val backgroundTime = with(getPlayerPresenter()) {
            pauseTimeStamp.also {
                pauseTimeStamp = null
            }
        } ?: currentTime

        // For example, a pause stored at 1000 and a resume at 5000 gives 5000 > 1000, so the
        // player closes and no listeners are set up.
        if (currentTime > backgroundTime) {
            closePlayer()
            return
        }
        activity.run {
            // Listeners and the display listener are registered again only when the activity is
            // not in PiP.
            if (!isPictureInPictureActive(activity)) {
                initListeners()
                PipHelper.registerDisplayListener(this, getPlayerPresenter())
            }
        }
        videoPlayer?.onResume()
    }

    override fun onActivityStarted(activity: Activity) {
        // Cleared before the base class and the player start, so a stop followed by a start no
        // longer counts as stopped.
        wasStopped = false
        super.onActivityStarted(activity)
        videoPlayer?.onStart()
    }

    override fun onActivityStopped(activity: Activity) {
        // The stop is remembered only while the presenter's screen is enabled. The player is
        // stopped before the base class.
        if (getPlayerPresenter().screenEnabled) {
            wasStopped = true
            getPlayerPresenter().onApiStop()
        }
        videoPlayer?.onStop()
        super.onActivityStopped(activity)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        initListeners()
        // Subscribes onEvent to PlayerStateEvent. onDetach unregisters it.
        EventBus.getDefault().register(this)
        // A single static slot, so the presenter attached most recently receives HDMI callbacks.
        // onDetach sets it to null.
        HdmiListener.listener = getPlayerPresenter()
        activity?.let {
            PipHelper.registerDisplayListener(it, getPlayerPresenter())
        }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Tears down the listeners, the player's lifecycle helper, the analytics adapter and the
        // video view. The view is nulled so later calls that use it do nothing.
        releaseListeners()
        videoPlayer?.lifecycleUtil?.fragmentOnDestroy()
        videoPlayer?.removeYouboraAdapter()
        videoView?.clear()
        videoView?.removeAllViews()
        videoView?.removeListeners()
        videoView = null

        // The receiver is unregistered here as well, in case registerMediaControls(false) never
        // ran.
        mediaControlReceiver?.let {
            activity?.unregisterReceiver(it)
        }
        mediaControlReceiver = null
    }

    override fun onDetach(view: View) {
        // Reverses onAttach. The display listener is found in PipHelper.displayListeners, keyed by
        // this presenter, and removed from the DisplayManager.
        EventBus.getDefault().unregister(this)
        HdmiListener.listener = null
        activity?.let { activity ->
            val listener =
                PipHelper.displayListeners[getPlayerPresenter()]
            listener?.let {
                (activity.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager)?.unregisterDisplayListener(
                    listener
                )
            }
            // The cast sender is cleared only when the activity itself is going away, not when
            // just the view detaches.
            if (activity.isFinishing || activity.isDestroyed) {
                OnDemandApp.chromecastMediator.clearSender(chromecastCallback)
            }
        }
        getPlayerPresenter().onDetach(null)
        getPlayerPresenter().onApiPause()
        // Cancels each child of the scope's Job, such as a pending warning timer. The scope stays
        // usable for later warnings.
        coroutineScope.coroutineContext[Job]?.children?.forEach {
            it.cancel()
        }
        super.onDetach(view)
    }

    @Subscribe
    fun onEvent(event: PlayerStateEvent) {
        // A state equal to the last handled one is ignored. When playback is allowed, the alert is
        // hidden, the video view reloads and the state is stored.
        event.state.let {
            if (it == getPlayerPresenter().previousState) {
                return
            }
            if (VideoState.isPlaybackAllowed()) {
                getPlayerPresenter().hideInternetAlert()
                getPlayerPresenter().reloadVideoView()
                getPlayerPresenter().previousState = it
            } else if (getPlayerPresenter().getPlayerSession()?.takeIf { player ->
                    player.getRetryCount() < 10 ||
                        !getPlayerPresenter().getAlertState().canShowAlert()
                } != null
            ) {
                getPlayerPresenter().previousState = it
                // State 0, or mobile data being enabled, resumes the view. Otherwise the internet
                // alert is replaced by the mobile data dialog. The view is disabled in both cases.
                if (it == 0) {
                    getPlayerPresenter().resumeVideoView()
                } else if (OnDemandApp.isMobileDataEnabled()) {
                    getPlayerPresenter().resumeVideoView()
                } else {
                    getPlayerPresenter().hideInternetAlert()
                    // The dialog offers OK, retry (button type 3) and close (type 4). Its fixed
                    // tag means showAlertDialog will not stack a second copy.
                    getPlayerPresenter().getPlayerSession()?.showAlertDialog(
                        "frag.mobidata.alert",
                        R.string.mobiledata_disabled_dialog,
                        R.id.alert_button_mobiledata_ok,
                        R.string.mobiledata_disabled_dialog_ok,
                        R.id.alert_button_mobiledata_retry,
                        R.string.mobiledata_disabled_dialog_retry,
                        3,
                        R.id.alert_button_mobiledata_close,
                        R.string.mobiledata_disabled_dialog_close,
                        4
                    )
                }
                getPlayerPresenter().disableVideoView()
            }
        }
    }

    override fun showEpisodeWarning(title: String?, subTitle: String?) {
        var showEpisodeWarning = true
        // A null or blank title, or one for which o_2.m with "Unclassified" returns true, hides
        // the warning and clears hasShownWarning.
        if (!CharSequenceUtil.isNotNullOrBlank(title) || title == null ||
            o_2.m(title, "Unclassified", true)
        ) {
            showEpisodeWarning = false
        }

        if (!showEpisodeWarning) {
            episodeWarningView?.visibility = View.GONE
            getPlayerPresenter().hasShownWarning = false
            return
        }

        if (enhancementsEnabled && liveProgressView != null) {
            // Unless n_2.f returns true for "PG" or "G", the live progress bar turns
            // LiveProgressRed. Otherwise it gets the other colour.
            if (!n_2.f(title, "PG", true) && !n_2.f(title, "G", true)) {
                liveProgressView?.setBackgroundResource(R.color.LiveProgressRed)
            } else {
                liveProgressView?.setBackgroundResource(R.color.TvnzBlue)
            }
        }

        titleText?.text = title
        titleText?.visibility = if (showEpisodeWarning) View.VISIBLE else View.GONE
        subtitleText?.text = subTitle
        // The subtitle shows only when it is non-blank, an activity is attached and that activity
        // is not in PiP.
        subtitleText?.visibility = if (showEpisodeWarning && CharSequenceUtil.isNotNullOrBlank(subTitle) &&
            activity?.let {
                !isPictureInPictureActive(it)
            } == true
        ) View.VISIBLE else View.GONE
        // fade the warning in after a short delay, then out again after it has been shown
        episodeWarningJob = coroutineScope.launch {
            // The warning fades in after 500 ms. The view changes run in coroutines launched on
            // GlobalScope with l_2.a, so once launched they are not children of this job.
            delay(500L)
            if (isActive) {
                GlobalScope.launch(l_2.a) {
                    episodeWarningView?.let {
                        it.alpha = 0f
                        it.visibility = View.VISIBLE
                        fadeWarning(this@BaseVideoPlayerController, true)
                    }
                }
            }
            // The fade-out is launched only if the timer job was not cancelled during the wait.
            delay(HIDE_WARNING_TIME_MILLIS)
            if (isActive) {
                GlobalScope.launch(l_2.a) {
                    fadeWarning(this@BaseVideoPlayerController, false)
                }
            } else {
                episodeWarningView?.alpha = 0f
            }
        }
    }

    override fun hideAdLabels() {
        videoView?.apply {
            children.forEach { view ->
                if (view is FrameLayout && view.childCount > 0) {
                    (view.getChildAt(0) as? ViewGroup)
                        ?.findViewById<View>(R.id.text_ad_countdown)?.visibility = View.GONE
                    (view.getChildAt(0) as? ViewGroup)
                        ?.findViewById<View>(R.id.text_ad_learn_more)?.visibility = View.GONE
                }
            }
        }
    }

    override fun hideEpisodeWarning() {
        // Leaves fullscreen mode and hides both the warning and the overlay.
        setFullscreenMode(false)
        episodeWarningView?.visibility = View.GONE
        overlayView?.visibility = View.GONE
    }

    override fun onVideoStarted() {
        // Playback start makes the overlay visible through the base class's showOverlay.
        showOverlay()
    }

    override fun showAlertDialog(
        tag: String,
        contentText: Int,
        firstButtonId: Int,
        firstButtonText: Int,
        secondButtonId: Int?,
        secondButtonText: Int?,
        secondButtonType: Int,
        thirdButtonId: Int?,
        thirdButtonText: Int?,
        thirdButtonType: Int,
        linkStringResId: Int?
    ) {
        (activity as? BaseActivity)?.let { baseActivity ->
            if (baseActivity.isPictureInPictureSupported() && activity?.isInPictureInPictureMode == true) {
                leavePictureInPicture()
            }
        }

        val alertBuilder = AlertDialog.Builder().apply {
            // The dialog has no title resource and no fancy title. The first button is always
            // added.
            titleResId = 0
            this.contentText = activity?.getString(contentText)
            addButton(firstButtonId, firstButtonText)
            fancyTitle = false

            linkStringResId?.let {
                this.linkStringResId = it
            }

            // The second and third buttons are added only when both the id and the text are given,
            // and each keeps its own button type.
            if (secondButtonId != null && secondButtonText != null) {
                addButton(secondButtonId, secondButtonText, secondButtonType)
            }

            if (thirdButtonId != null && thirdButtonText != null) {
                addButton(thirdButtonId, thirdButtonText, thirdButtonType)
            }
        }

        activity?.run {
            if (!isFinishing && this is BaseActivity) {
                val fragmentManager = supportFragmentManager
                try {
                    // Shown only when no fragment holds the tag, so repeated calls with one tag
                    // give a single dialog. Exceptions thrown while showing it are caught and
                    // nothing else is done.
                    if (fragmentManager.findFragmentByTag(tag) == null) {
                        alertBuilder.build().show(fragmentManager, tag)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * True only on API 26 and above, when the device has the PiP feature and the activity is
     * currently in PiP mode.
     */
    fun isPictureInPictureActive(activity: Activity) =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
            activity.isInPictureInPictureMode

    /**
     * An inner class so it can reach the controller's current activity. Both calls do nothing when
     * that activity is not a BaseActivity.
     */
    protected inner class ChromecastHandler : ChromecastMediator.Callback {

        override fun showChromecastController() {
            (activity as? BaseActivity)?.showChromecastController()
        }

        override fun hideChromecastController() {
            (activity as? BaseActivity)?.hideChromecastController()
        }
    }

    /**
     * Null when there is no player. The PiP receiver skips seeking in that case.
     */
    override fun getPosition(): Int? {
        return videoPlayer?.playheadPosition
    }
}

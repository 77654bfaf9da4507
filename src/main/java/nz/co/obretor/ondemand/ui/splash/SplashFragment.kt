/*
 * Shows an animated splash while the fragment is in the foreground and, once an AppVersionEvent
 * reports a usable version, runs a segment config sync after a 2500 ms delay on the main looper.
 * The navigationScheduled flag and the single syncRunnable together stop the same sync being
 * queued twice, and onPause cancels both. checkLoginState and checkVerification either start API
 * calls whose results go to callback objects bound to this fragment, or post a NavigateEvent that
 * StartActivity handles while it is in splash mode.
 */
package nz.co.obretor.ondemand.ui.splash

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.events.NavigateEvent
import nz.co.obretor.ondemand.events.NavigateEvent.Screen
import nz.co.obretor.ondemand.play.utility.Segment
import nz.co.obretor.ondemand.tv.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import schedulers.MainSchedulers
import observers.AutoCloseObserver
import callbacks.FragmentCallback
import callbacks.LoginStatusCallback
import appevents.AppVersionEvent
import api.ApiClientProvider
import base.BaseFragment

class SplashFragment : BaseFragment() {
    private var splashView: ImageView? = null
    /**
     * True while a sync is queued from an AppVersionEvent, so later events don't queue another;
     * onPause and the retry button clear it.
     */
    private var navigationScheduled: Boolean = false
    private val syncHandler = Handler(Looper.getMainLooper())
    /**
     * One shared instance, so removeCallbacks in onPause cancels exactly what was posted.
     */
    private val syncRunnable = Runnable { observeSegments() }

    override fun getLayoutResId(): Int = R.layout.fragment_splash

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        splashView = view.findViewById(R.id.splash_animation_view)
    }

    override fun handleDialogEvent(event: AlertDialogEvent): Boolean {
        // The retry button clears the flag and queues the sync again after 2500 ms; returning true
        // marks the event handled, and any other button returns false.
        if (event.buttonId == R.id.alert_button_retry_login) {
            navigationScheduled = false
            syncHandler.postDelayed(syncRunnable, 2500)
            return true
        }

        return false
    }

    override fun onResume() {
        super.onResume()
        try {
            // Loading every animation frame can run out of memory; the catch then shows the single
            // static splash image instead.
            splashView?.setBackgroundResource(R.drawable.splash_animation)
            (splashView?.background as? AnimationDrawable)?.start()
        } catch (e: OutOfMemoryError) {
            splashView?.setImageResource(R.drawable.splash_screen)
        }
        // Registration lasts only while resumed, paired with the unregister in onPause, so
        // AppVersionEvent is received only in the foreground.
        EventBus.getDefault().register(this)
        forceUpdateChecker?.checkForForceUpdate()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        // Cancels a pending sync so it can't fire after the fragment leaves the foreground;
        // clearing the flag lets the next AppVersionEvent queue again.
        syncHandler.removeCallbacks(syncRunnable)
        navigationScheduled = false
    }

    @Subscribe
    fun onEvent(event: AppVersionEvent) {
        // A null status gives isDisabled == true as false, so it proceeds like an enabled version;
        // only an explicit disabled status keeps the splash waiting.
        if (event.appVersionStatus?.isDisabled == true) {
            // Update required. Wait.
        } else if (navigationScheduled) {
            // Already in progress.
        } else {
            navigationScheduled = true

            syncHandler.postDelayed(syncRunnable, 2500)
        }
    }

    fun observeSegments() {
        // The result is observed on the main thread and handed to AutoCloseObserver and to
        // FragmentCallback with 0 as its second argument.
        Segment.segment.syncSegmentConfig(OnDemandApp.getInstance())
                .observeOn(MainSchedulers.mainThread())
                .subscribe(AutoCloseObserver(this), FragmentCallback(this, 0))
    }

    fun checkLoginState() {
        val session = OnDemandApp.getInstance().session()
        // A logged-in session queries login status and handles it on the main thread; otherwise a
        // NavigateEvent for LOGIN_REGISTER is posted.
        if (session.isLoggedIn) {
            ApiClientProvider.get()
                    .loginStatus()
                    .observeOn(MainSchedulers.mainThread())
                    .subscribe(LoginStatusCallback(this))
        } else {
            OnDemandApp.post(NavigateEvent.forScreen(Screen.LOGIN_REGISTER))
        }
    }

    fun checkVerification() {
        val session = OnDemandApp.getInstance().session()
        val user = session.user()
        // Verified users query verification status, with success and error going to
        // FragmentCallback with 1 and 2; unverified users are sent to the grace-period-ended
        // screen.
        if (user.verified()) {
            ApiClientProvider.get()
                    .verificationStatus()
                    .observeOn(MainSchedulers.mainThread())
                    .subscribe(FragmentCallback(this, 1), FragmentCallback(this, 2))
        } else {
            OnDemandApp.post(NavigateEvent.forScreen(Screen.LOGIN_GRACE_PERIOD_ENDED))
        }
    }
}

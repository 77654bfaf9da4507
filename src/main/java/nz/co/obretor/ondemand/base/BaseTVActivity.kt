/*
 * Hosts a Conductor router inside a container view of the subclass's layout, sends back presses to
 * it, and passes each view state the presenter emits to render. The router and the view-state
 * subscription are set up in onCreate; the subscription is disposed only in onDestroy. onStart
 * registers with the app event bus and onStop unregisters, clearing the server-time and toggle
 * requests too. onResume refreshes server time and feature toggles when the app returns from the
 * background or has none yet.
 */
package nz.co.obretor.ondemand.base

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.VisibleForTesting
import com.welveza.core4.mvp.app.MvpActivity
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.TvnzPlay
import org.greenrobot.eventbus.Subscribe
import app.analytics.DefaultSubscriber
import app.toggles.FeatureToggles

abstract class BaseTVActivity<Presenter, ViewState> : MvpActivity<Presenter, BaseTVView<ViewState,Presenter>>(), BaseTVView<ViewState, Presenter> where Presenter : BaseTVPresenter<ViewState, Presenter> {

    lateinit var router: Router
    var routerAttached = false
    var paused = false

    val untilPauseScope = CoroutineScope(Dispatchers.Default)
    private val mainScope = CoroutineScope(Dispatchers.Main)
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    private var viewStateDisposable: Disposable? = null

    /**
     * Until the router is attached, back presses are ignored. After that the router gets the first
     * chance, and the default behaviour only runs when the router has nothing to pop.
     */
    final override fun onBackPressed() {
        if (routerAttached) {
            if (!router.handleBack()) {
                super.onBackPressed()
            }
        }
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getLayoutResId())

        val container = findViewById<View>(getContainerId()) as ViewGroup
        var savedInstanceState = savedInstanceState

        // Router state is kept only if a saved state bundle is null, or is non-empty and has a
        // backstack. An empty bundle, one without a backstack, or one that throws when read sets
        // savedInstanceState to null, so the router starts with no history.
        savedInstanceState?.keySet()?.filter { it.contains("LifecycleHandler.routerState") }?.forEach {
            val bundle = savedInstanceState?.getBundle(it)
            try{
                if (bundle == null || (!bundle.isEmpty && bundle.containsKey("Router.backstack"))){
                    //Keep the saved state.
                }else{
                    //This will setup Router to not try and restore the state.
                    savedInstanceState = null
                }
            } catch (e: Exception) {
                //Unreadable bundle: discard the state.
                savedInstanceState = null
            }
        }

        router = Conductor.attachRouter(this, container, savedInstanceState)
        routerAttached = true

        // updateServerTime sets pendingFlag to true after a successful fetch, so the fetch here is
        // skipped once a server time is already recorded.
        if (!OnDemandApp.shared.pendingFlag) {
            updateServerTime()
        }

        // Errors on the view-state stream are ignored. The disposable is captured in onSubscribe
        // so that onDestroy can end the subscription.
        presenter.viewStateSubject
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object:DefaultSubscriber<ViewState>(){
                    override fun onNext(result: ViewState & Any) {
                        this@BaseTVActivity.render(result)
                    }

                    override fun onError(error: Throwable) {
                    }

                    override fun onSubscribe(disposable: Disposable) {
                        viewStateDisposable = disposable
                    }


                })
    }

    override fun onPause() {
        super.onPause()
        paused = true
        // A cancelled scope stays cancelled, so anything launched in untilPauseScope after the first
        // pause is cancelled at once.
        untilPauseScope.cancel()
    }

    override fun onResume() {
        val app = OnDemandApp.shared
        // A null current activity from the app lifecycle observer counts as a return from the
        // background. In that case pendingFlag is cleared, so the server time is always fetched
        // again below.
        val currentActivity: WeakReference<Activity>? = app.lifecycleObserver.currentActivity
        if (currentActivity == null) {
            app.pendingFlag = false
        }
        val wasPaused = currentActivity == null
        super.onResume()
        paused = false
        if (wasPaused || !OnDemandApp.shared.pendingFlag) {
            updateServerTime()
        }
        // Toggles are fetched only for a logged-in user, and only after a return from the
        // background or while the toggle map is empty. Failures are ignored and the existing
        // toggles stay.
        if (wasPaused || FeatureToggles.toggleMap.isEmpty()) {
            if (OnDemandApp.shared.userContext.isLoggedIn()) {
                val observer = TvnzPlay.CONSUMER_API().getToggles()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ toggles ->
                            FeatureToggles.updateToggles(toggles)
                        }, {})
                disposables.add(observer)
            }
        }
    }

    /**
     * Bus registration and unregistration are paired with onStart and onStop, so events arrive
     * only while the activity is started.
     */
    final override fun onStart() {
        super.onStart()
        OnDemandApp.shared.bus.register(this)
    }


    override fun onStop() {
        super.onStop()
        OnDemandApp.shared.bus.unregister(this)
        // The view-state subscription made in onCreate is kept until onDestroy.
        disposables.clear()
    }

    override fun onDestroy() {
        viewStateDisposable?.dispose()
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: Any) {
        // Intentionally empty
    }

    @VisibleForTesting
    abstract fun render(result: ViewState)

    open fun onServerTimeUpdated(serverTime: Date) {}

    @SuppressLint("CheckResult")
    fun updateServerTime() {
        // The server time is stored together with the elapsedRealtime at which it arrived. No
        // observeOn is applied, so onServerTimeUpdated is not moved to the main thread. Failures
        // and results without a time change nothing.
        val observer = TvnzPlay.UNAUTH_API().serverTime()
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    result?.serverTime?.let { serverTime ->
                        OnDemandApp.shared.pendingFlag = true
                        OnDemandApp.shared.serverTimeBase = serverTime
                        OnDemandApp.shared.elapsedBaseMillis = SystemClock.elapsedRealtime()

                        onServerTimeUpdated(serverTime)
                    }
                }, { })

        // Added to disposables so that onStop cancels a request still in flight.
        disposables.add(observer)
    }

    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * This id must name a ViewGroup in the layout from getLayoutResId, or the cast in onCreate
     * fails.
     */
    @IdRes
    abstract fun getContainerId(): Int

    companion object {
        const val DEFAULT_INT = 0
    }

}

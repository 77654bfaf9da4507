/*
 * Runs process-wide startup and acts as the CommonAppDependency that shared code queries for
 * preferences, session tokens, connectivity, version and server time. onCreate sets the static
 * shared reference first, then performs one-time setup of Firebase, the default EventBus and
 * Picasso, guarded by initialized. It then installs a global RxJava error handler, loads
 * preferences and the user context, registers lifecycle callbacks and starts background work.
 * Connectivity is cached in networkType, which updateNetworkType recomputes and announces with a
 * ConnectivityEvent. The token and profile methods delegate to userContext, so they must not run
 * before onCreate has assigned it.
 */
package nz.co.obretor.ondemand

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.SystemClock
import app.analytics.ForegroundTracker
import app.callbacks.AppPreference
import app.callbacks.CallbackWrapper
import app.callbacks.DeferredAction
import app.callbacks.LifecycleObserver
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import events.SubscriberEventBusIndex
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.common.CommonAppDependency
import nz.co.obretor.ondemand.common.CommonEventBusIndex
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.Preference
import nz.co.obretor.ondemand.common.UserContext
import nz.co.obretor.ondemand.common.events.ConnectivityEvent
import nz.co.obretor.ondemand.common.events.Event
import nz.co.obretor.ondemand.common.util.DateUtil
import nz.co.obretor.ondemand.model.DeepLink
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig
import nz.co.obretor.ondemand.util.FirebaseConfigUtility
import nz.co.obretor.ondemand.util.TaskCallbackAdapter
import org.greenrobot.eventbus.EventBus

class OnDemandApp : Application(), CommonAppDependency {
    /**
     * Assigned in onCreate after CommonGlobal.init; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preference: AppPreference

    lateinit var userContext: UserContext

    // 0 = offline, 1 = Wi-Fi or ethernet, 2 = cellular
    var networkType: Int = 0

    var deepLink: DeepLink? = null

    /**
     * markRefreshed writes this and lastRefreshMillis together, but isRefreshStale reads only the
     * millis.
     */
    var lastRefreshDate: Date? = null
    var lastRefreshMillis: Long = 0

    /**
     * Resolved on first access. Touching it before onCreate installs the indexed bus would create
     * a plain default instance, and the later install would then throw.
     */
    val bus: EventBus by lazy { EventBus.getDefault() }
    val lifecycleObserver: LifecycleObserver = LifecycleObserver()
    var pendingFlag: Boolean = false

    /**
     * Both fields start at device time when the object is built. Until both are reassigned
     * together, getServerTime follows the device clock.
     */
    var serverTimeBase: Date = Date()
    var elapsedBaseMillis: Long = SystemClock.elapsedRealtime()

    val firebaseConfigUtility: FirebaseConfigUtility by lazy { FirebaseConfigUtility() }
    /**
     * Converts dpi to a scale factor relative to 160 dpi; for example, 480 dpi gives 3.0.
     */
    val screenDensity: Float by lazy { this.resources.configuration.densityDpi / 160f }

    val appScope = CoroutineScope(Dispatchers.IO)

    override fun onCreate() {
        // Set before anything else so that code run by the initialisers below can already reach
        // OnDemandApp.shared.
        shared = this

        super.onCreate()

        // Must precede the Picasso setup, which takes CommonGlobal.okHttpClient.
        CommonGlobal.init(this, this)

        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        val configUtility = firebaseConfigUtility
        // Both subscribe handlers are empty, so any error from applying config is dropped
        // silently.
        configUtility.appliedConfig.switchMapCompletable(TaskCallbackAdapter(configUtility)).subscribe({}, {})

        // initialized lives in the companion and survives a repeated onCreate in the same process.
        // Picasso.setSingletonInstance also throws if a singleton already exists.
        if (!initialized) {
            // The default bus may be set only once: installDefaultEventBus throws rather than
            // replacing an instance already in use.
            EventBus.builder()
                .addIndex(CommonEventBusIndex())
                .addIndex(SubscriberEventBusIndex())
                .installDefaultEventBus()

            val picasso = Picasso.Builder(this).downloader(OkHttp3Downloader(CommonGlobal.okHttpClient)).build()
            Picasso.setSingletonInstance(picasso)
        }

        // Runs after the bus is installed, because updateNetworkType posts on the default bus.
        updateNetworkType()

        // Each error is logged and recorded. UndeliverableException stops there, and any other
        // error is handed to the current thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(CallbackWrapper(8) handler@{ t: Throwable ->

            Logger.e(t, t.localizedMessage ?: "")
            FirebaseCrashlytics.getInstance().recordException(t)

            if (t is UndeliverableException) {
                // Merely log undeliverable exceptions
                return@handler
            }

            Logger.e(t, "Uncaught exception!!")
            Thread.currentThread().uncaughtExceptionHandler?.
            uncaughtException(Thread.currentThread(), t)
        })

        preference = AppPreference(this)

        userContext = UserContext.loadFromStorage()

        //app callbacks
        registerActivityLifecycleCallbacks(ForegroundTracker(this))
        registerActivityLifecycleCallbacks(lifecycleObserver)

        // Runs on its own thread, so onCreate does not wait for it.
        Thread(DeferredAction(this@OnDemandApp, 0)).start()

        TileLayoutConfig.computeTileSizes()

        initialized = true

        // Send useful info to crashlytics
        val consumerId = userContext.profile.consumerId()
        // Crashlytics failures here are swallowed, so startup continues without the user tags.
        if (!consumerId.isNullOrEmpty()) {
            try {
                val firebase = FirebaseCrashlytics.getInstance()
                firebase.setUserId(consumerId)
                firebase.setCustomKey("consumer_id", consumerId)
            } catch (x: Exception) {
            }
        }

        // Initialise AdMob in a background coroutine
        appScope.launch {
            try {
                // Launched on the IO dispatcher, so AdMob setup does not block onCreate, and its
                // exceptions are discarded.
                MobileAds.initialize(this@OnDemandApp)
            } catch (x: Exception) {

            }
        }
    }

    override fun onTerminate() {

        // Android calls onTerminate only in emulated processes, never on production devices.
        deepLink = null

        super.onTerminate()
    }

    override fun preference(): Preference {
        return preference
    }

    override fun userContext(): UserContext {
        return userContext
    }

    override fun context(): Context {
        return this
    }

    override fun getCurrentProfileId(): String? {
        val profile = userContext.currentConsumerProfile
        // Returns null when no consumer profile is current.
        return if (profile == null) null else profile.id
    }

    override fun getActiveToken(): String? {
        return userContext.activeToken
    }

    override fun setAccessToken(token: String, refresh: String?, expiryInSeconds: Long) {
        userContext.setJWT(token, refresh, expiryInSeconds)
    }

    override fun getToken(): String? {
        return userContext.token
    }

    override fun refreshToken(): String? {
        return userContext.refreshJWT()
    }

    override fun clearTokens() {
        userContext.clearRefreshToken()
    }

    override fun isOffline(): Boolean {
            // Each call re-queries connectivity and therefore also posts a ConnectivityEvent.
            updateNetworkType()
            return networkType == 0
        }

    override fun isPlayableOnActiveNetwork(): Boolean {
            // Returns true whatever networkType is, including when offline.
            return true
        }

    override fun getVersionName(): String {
        val name = "6.7.0"
        // Keeps the text before the first 'b'. For "6.7.0", indexOf gives -1, so the name is
        // returned whole; "6.7.0b2" would give "6.7.0". A 'b' at index 0 also leaves the name
        // whole.
        val i = name.indexOf('b')
        return if (i > 0) name.substring(0, i) else name
    }

    override fun getServerTime(): Date {
        // Integer division truncates to whole seconds, so 90,500 ms elapsed adds 90 seconds.
        val deltaMillis = ((SystemClock.elapsedRealtime() - elapsedBaseMillis) / 1000).toInt()
        return DateUtil.plusSeconds(serverTimeBase, deltaMillis)
    }

    /**
     * On API 23+, transport capabilities decide first: Wi-Fi or Ethernet gives 1, and cellular,
     * VPN or LoWPAN gives 2. Because Wi-Fi is tested first, a VPN whose capabilities also list
     * Wi-Fi counts as 1. Anything else falls through to the legacy type switch. A missing manager
     * or active network, or an unlisted legacy type, leaves 0.
     */
    fun updateNetworkType() {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE)
            as? ConnectivityManager

        var type = 0

        if (connectivityManager != null) {
            connectivityManager.activeNetworkInfo?.let {
                if (it.isConnected && it.isAvailable) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        val cap = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                        if (cap?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                            cap?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true) {
                            type = 1
                            // Leaves only the let lambda and skips the legacy switch; the
                            // assignment and post below still run.
                            return@let
                        } else if (cap?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                            cap?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true ||
                            cap?.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) == true) {
                            type = 2
                            return@let
                        }
                    }

                    when (it.type) {
                        ConnectivityManager.TYPE_WIFI -> type = 1
                        ConnectivityManager.TYPE_WIMAX -> type = 1
                        ConnectivityManager.TYPE_ETHERNET -> type = 1
                        ConnectivityManager.TYPE_MOBILE -> type = 2
                        ConnectivityManager.TYPE_BLUETOOTH -> type = 2
                        else -> Logger.e("Unhandled network type=${it.type}")
                    }
                }
            }
        }

        networkType = type
        // Posts even when the type is unchanged.
        post(ConnectivityEvent(type))
    }

    companion object {
        lateinit var shared: OnDemandApp

        var initialized: Boolean = false

        /**
         * Goes through EventBus.getDefault() directly, which after installation is the same
         * instance as bus.
         */
        fun post(event: Event) {
            EventBus.getDefault().post(event)
        }
    }

    fun markRefreshed() {
        val date = Date()
        this.lastRefreshDate = date
        this.lastRefreshMillis = date.time
    }

    /**
     * Uses wall-clock time, so changing the device clock can flip the result.
     */
    fun isRefreshStale(): Boolean {
        val now = Date().time
        // 14,400,000 ms is four hours. This reads lastRefreshMillis, which markRefreshed sets;
        // while it stays 0 every check reports stale.
        return now - this.lastRefreshMillis > 60*60*4*1000 // 4 hours
    }

    /**
     * Computed once on first access. Because lazy also caches a null, a failed lookup is never
     * retried. AdvertisingIdClient rejects calls made on the main thread, which would land in the
     * catch.
     */
    private val advertisingInfo: Lazy<AdvertisingIdClient.Info?> = lazy {
        try {
            AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
        } catch (x: Exception) {
            Logger.e(x, x.message ?: "")
            null
        }
    }

    override fun getAdvertisingInfo(): AdvertisingIdClient.Info? {
        return advertisingInfo.value
    }

    override fun getVersionCode(): Int {
        // Fixed value, independent of the installed package metadata.
        return 922
    }

}

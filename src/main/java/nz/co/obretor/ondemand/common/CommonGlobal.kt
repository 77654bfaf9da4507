/*
 * Holds process-wide state for the common modules: the app dependency, the TV and tablet flags and
 * four OkHttp clients, all set by init. init must run before any other member is used, because the
 * lateinit fields throw until they are assigned. init first detects the device class, then builds
 * the authenticated client and derives the other three from it with newBuilder, so they share its
 * timeouts and cache. The remaining functions read the stored dependency or the flags to build
 * client IDs, platform and device strings, and a device description string.
 */
package nz.co.obretor.ondemand.common

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build

import com.chuckerteam.chucker.api.ChuckerInterceptor

import java.util.Locale
import java.util.concurrent.TimeUnit

import nz.co.obretor.ondemand.common.Constants.Companion.CACHE_SIZE
import nz.co.obretor.ondemand.common.Constants.Companion.DEVICE_PHONE
import nz.co.obretor.ondemand.common.Constants.Companion.DEVICE_TABLET
import nz.co.obretor.ondemand.common.Constants.Companion.DEVICE_TV
import nz.co.obretor.ondemand.common.Constants.Companion.PLATFORM_MOBILE
import nz.co.obretor.ondemand.common.Constants.Companion.PLATFORM_TV
import nz.co.obretor.ondemand.common.networkinterceptors.CommonNetworkInterceptor

import okhttp3.Cache
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Useful globals across common modules
 */
object CommonGlobal {
  lateinit var application: CommonAppDependency
  lateinit var okHttpClient: OkHttpClient
  lateinit var unAuthOkHttpClient: OkHttpClient
  lateinit var unAuthOkHttpClientNoProfileId: OkHttpClient
  lateinit var thumbnailOkHttpClient: OkHttpClient
  /**
   * The getter is renamed because a property named isTV would otherwise compile to a getter that
   * clashes with the isTV() function below.
   */
  @get:JvmName("isTVDevice")
  var isTV: Boolean = false
  var isTablet: Boolean = false

  /**
   * Calling this again reassigns the dependency and flags and rebuilds every client.
   */
  fun init(context: Context, application: CommonAppDependency) {
    this.application = application

    val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
    isTV = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

    // A TV is never a tablet; otherwise the screen size class must be LARGE or XLARGE.
    isTablet = !isTV && (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    with(OkHttpClient.Builder()) {
      connectTimeout(30, TimeUnit.SECONDS)
      readTimeout(30, TimeUnit.SECONDS)
      // Application interceptors run in the order they are added, so this one sees the request
      // before the host redirection below.
      addInterceptor(CommonNetworkInterceptor(requiresProfileId = true))
      addInterceptor(standInInterceptor())
      if (BuildConfig.DEBUG) {
        // Logged messages are discarded
        val httpLoggingInterceptor = HttpLoggingInterceptor.Logger { }
        val loggerClient = HttpLoggingInterceptor(httpLoggingInterceptor)
        loggerClient.level = HttpLoggingInterceptor.Level.BODY
        addInterceptor(loggerClient)
      }
      if (!isTV && BuildConfig.DEBUG) {
        addInterceptor(ChuckerInterceptor.Builder(context).build())
      }
      // The derived clients reuse this same Cache object through newBuilder.
      cache(Cache(context.cacheDir, CACHE_SIZE.toLong()))
      okHttpClient = build()
    }
    // newBuilder keeps every interceptor, the timeouts and the cache of the base client.
    thumbnailOkHttpClient = with(okHttpClient.newBuilder()) {
      build()
    }
    unAuthOkHttpClientNoProfileId = with(okHttpClient.newBuilder()) {
      // Clearing drops everything copied from the base, including the debug logging interceptor,
      // so only the interceptors re-added here apply; the timeouts and cache are kept.
      interceptors().clear()
      addInterceptor(CommonNetworkInterceptor(requiresProfileId = false))
      addInterceptor(standInInterceptor())
      if (!isTV && BuildConfig.DEBUG) {
        addInterceptor(ChuckerInterceptor.Builder(context).build())
      }
      build()
    }
    unAuthOkHttpClient = with(okHttpClient.newBuilder()) {
      interceptors().clear()
      addInterceptor(CommonNetworkInterceptor(requiresProfileId = false))
      addInterceptor(standInInterceptor())
      if (!isTV && BuildConfig.DEBUG) {
        addInterceptor(ChuckerInterceptor.Builder(context).build())
      }
      build()
    }
  }

  fun isTV(): Boolean = isTV

  /** The API's fixed hosts (and the image host of relative image paths), which the setting below can point at the stand-in. */
  private val apiHosts = setOf("consumer-api.example", "api.example", "content-api.example",
      "api.service.example", "api.streaming.example", "graphql.example", BuildConfig.TVNZ_API_URL.toHttpUrl().host)

  /**
   * The setting: when the system property "ondemand.standin" holds a base URL (the content-API
   * stand-in on this machine, e.g. http://127.0.0.1:8095), requests to the fixed hosts go there,
   * path and query unchanged; the response keeps the original request. Read per request, so it
   * may be set after init; unset, nothing changes.
   */
  private fun standInInterceptor() = Interceptor { chain ->
    val original = chain.request()
    // A malformed property value parses to null and is treated as unset.
    val base = System.getProperty("ondemand.standin")?.toHttpUrlOrNull()
    if (base == null || original.url.host !in apiHosts) return@Interceptor chain.proceed(original)
    val url = original.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
    chain.proceed(original.newBuilder().url(url).build()).newBuilder().request(original).build()
  }

  fun isPlayableOnActiveNetwork(): Boolean = application.isPlayableOnActiveNetwork()

  fun preference(): Preference = application.preference()

  /**
   * With version name 4.12.3 and code 412, a TV gives androidtv/4.12 and a phone gives
   * androidphone/4.12.3.412.
   */
  fun apiClientId() = when {
    isTV -> String.format(Locale.getDefault(),"androidtv/%s", shortVersionFromName(application.getVersionName()))
    else -> String.format(Locale.ROOT, "android%s/%s.%d", if (isTablet) "tablet" else "phone", application.getVersionName(), application.getVersionCode())
  }

  /**
   * Keeps the first two dot-separated parts as integers, so 4.05.1 becomes 4.5; those parts must
   * be numeric or toInt throws.
   */
  private fun shortVersionFromName(versionName: String): String = with(StringBuilder()) {
    versionName.split(".")
        .take(2)
        .map { part ->
          val version = part.toInt()
          if (isNotEmpty()) append(".")
          append(version)
        }
    toString()
  }

  val platform: String
    get() = if (isTV) PLATFORM_TV else PLATFORM_MOBILE

  /**
   * The tablet check comes first, but init never sets both flags, so the order does not change the
   * result.
   */
  val deviceType: String
    get() = if (isTablet) DEVICE_TABLET else if (isTV) DEVICE_TV else DEVICE_PHONE

  fun checkIfGoogleTv(): Boolean {
    return preference().checkIfGoogleTV
  }

  fun currentProfileId(): String? = preference().currentProfileId

  fun apiUAString(): String {
    val manufacturer: String = Build.MANUFACTURER
    val deviceType = if(isTV) "TV" else if(isTablet) "tablet" else "phone"
    // For a phone from maker Acme, deviceId becomes Acme-phone and device becomes phone.
    return String.format(Locale.ROOT, "deviceId=%s;mfr=%s;device=%s;model=%s;os=%s;apiLevel=%d",
        "$manufacturer-$deviceType", manufacturer, deviceType, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT)
  }
}

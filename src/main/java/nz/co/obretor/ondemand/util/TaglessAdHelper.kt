/*
 * Builds full-screen WebViews that load a pause-time ad request URL, and sends fire-and-forget
 * impression pings. createAdOnPause flattens the advertising targeting map into a percent-encoded
 * cust_params string and passes it, with the slot path, to buildAdWebView. That method appends an
 * endpoint version and an optional aop value, adds a correlator and a ppid, and loads the URL in a
 * WebView. Building a WebView also stores its default user agent in userAgent, which
 * trackImpression sends as the User-Agent header. Pings sent before any WebView is built therefore
 * go without that header.
 */
package nz.co.obretor.ondemand.util

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import com.welveza.core4.extensions.isNotNullOrBlank
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.IOException
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.play.model.Advertising
import nz.co.obretor.ondemand.common.model.graphql.OnPauseAdData
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * AOP Ad request helper for Tagless Ads Implementations
 */
object TaglessAdHelper {

    /**
     * Set only from a built WebView's default user agent string. It stays null until the first ad
     * WebView is created.
     */
    var userAgent: String? = null
        private set
    var userAgentOverride: String? = null

    /**
     * Track Impression by just sending a http request to the server
     */
    fun trackImpression(impressionTrackingUrl: String) {
        // The call is enqueued asynchronously through Firebase's performance-monitoring wrapper,
        // and a new OkHttpClient is created for each ping.
        FirebasePerfOkHttpClient.enqueue(
            // Initialise the okHttp call
            OkHttpClient()
                // Apply the GET request
                .newCall(Request.Builder().url(impressionTrackingUrl).run {
                    // The header is added only when a captured user agent is not blank; otherwise
                    // the builder is returned unchanged.
                    if (userAgent.isNotNullOrBlank()) addHeader("User-Agent", userAgent!!) else this
                }.build()),
            object : Callback {
                // Failures are only logged, and only in debug builds; the ping is not retried.
                override fun onFailure(call: Call, e: IOException) {
                    if (BuildConfig.DEBUG) {
                        loggerCache.onNext("\ne::${this.determineLogTag()} - [AOP] trackAdOnPauseImpression - Failed to track impression $impressionTrackingUrl")
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // Closing the unread response releases the connection. The status code is not
                    // checked, so any HTTP response counts as sent.
                    response.close()
                    if (BuildConfig.DEBUG) {
                        loggerCache.onNext("\ni::${this.determineLogTag()} - [AOP] trackAdOnPauseImpression - Successfully sent request to track impression $impressionTrackingUrl")
                    }
                }
            }
        )

    }

    fun createAdOnPause(
        context: Context,
        advertising: Advertising,
        listener: AdOnPauseListener,
        cacheBuster: String? = null,
        aop: Int? = null
    ): WebView? {
        // customParams takes precedence over targeting. Each entry becomes key%3Dvalue joined by
        // %26, the percent-encoded = and &; for example, {a=1, b=2} gives a%3D1%26b%3D2. Keys and
        // values are not encoded themselves. With neither map present, the string is empty.
        val adTargetParams = (advertising.customParams ?: advertising.targeting)?.run {
            entries.joinToString("%26") { "${it.key}%3D${it.value}" }
        } ?: ""

        val model = OnPauseAdData().apply {
            // A missing ad unit path becomes an empty slot name, which still passes the null check
            // in buildAdWebView.
            slotName = advertising.adUnitPath ?: ""
            custParams = adTargetParams
        }
        return buildAdWebView(context, model, listener, cacheBuster, aop)
    }

    internal fun buildAdWebView(
        context: Context,
        data: OnPauseAdData?,
        listener: AdOnPauseListener,
        cacheBuster: String? = null,
        aop: Int? = null
    ): WebView? {
        // Return null if there is no ad data or slot name to request
        if (data == null || data.slotName == null) return null

        // Make sure the endpoint version is part of the custom params
        val endpointVersionEncoded = "endpoint_version%3D${"6.7.0".replace('.', '-')}"
        // Null or blank custParams start from the endpoint version alone. Otherwise the version is
        // appended unless an endpoint_version is already present, so a caller-supplied value wins.
        // With 6.7.0 the appended pair is endpoint_version%3D6-7-0.
        var custParams = if (!data.custParams.isNullOrBlank()) data.custParams!! else endpointVersionEncoded
        if (!custParams.contains("endpoint_version")) custParams = custParams
            .plus("%26")
            .plus(endpointVersionEncoded)

        // Add the aop param to custParams
        if (aop != null) custParams = custParams
            .plus("%26")
            .plus("aop%3D$aop")

        // Build the ad request url, falling back to the consumer id when there is no ppid
        val ppid = CommonGlobal.application.userContext().currentConsumerProfile?.ppid
            ?: CommonGlobal.application.userContext().profile.consumerId()
        // Correlator and ppid are added only when they are not blank. custParams is inserted
        // already encoded, so its %26 and %3D stay inside the single cust_params value.
        val gcdTemplate = "https://pubads.g.doubleclick.net/gampad/ad?iu=${data.slotName}&p=&sz=1280x720" +
            (if (cacheBuster.isNotNullOrBlank()) "&correlator=$cacheBuster" else "") +
            (if (ppid.isNotNullOrBlank()) "&ppid=$ppid" else "") +
            "&d_imp=1&d_imp_hdr=1&cust_params=$custParams"

        if (BuildConfig.DEBUG) {
            loggerCache.onNext("\ni::${this.determineLogTag()} - [AOP] Loading Ad on Pause: $gcdTemplate")
        }

        return WebView(context).apply {
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            setInitialScale(100)
            // Captures this WebView's default user agent for the trackImpression header, and each
            // new WebView overwrites the previous value.
            settings.userAgentString?.let {
                userAgent = it
            }
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The client is set before loadUrl so that it observes the whole page load; it
            // receives aop and listener.
            webViewClient = AopWebViewClient(aop, listener)
            loadUrl(gcdTemplate)

        }
    }

    data class AdOnPauseData(
        val impressionTrackingUrl: String,
        val creativeId: String?
    )

    data class AdOnPauseError(
        val code: Int,
        val message: String
    ) {
        override fun toString() = "AdOnPauseError(code=$code, message='$message')"
    }

    /**
     * This callback pair is handed to buildAdWebView, with onSuccess carrying the impression data
     * and onError a code and message.
     */
    interface AdOnPauseListener {
        fun onSuccess(data: AdOnPauseData)
        fun onError(error : AdOnPauseError)
    }
}

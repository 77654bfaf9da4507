/*
 * Loads an Ad on Pause inside a WebView by taking over its first resource request, fetching that
 * URL with an OkHttp client that does not follow redirects, and reading the ad headers from the
 * raw response. The impression data, creative id and Location header are kept in fields. Once
 * impression data is set or an error has been reported, later requests fall through to normal
 * WebView loading. A Location URL is loaded back into the WebView on the main thread, and
 * onPageFinished reports success when that page finishes. Every failure path sets errorReported
 * and calls adListener.onError.
 */
package nz.co.obretor.ondemand.util

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.welveza.core4.extensions.isNotNullOrBlank
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import java.io.IOException
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.util.TaglessAdHelper.AdOnPauseData
import nz.co.obretor.ondemand.util.TaglessAdHelper.AdOnPauseError
import okhttp3.Request

internal class AopWebViewClient(
        private val attemptNumber: Int?,
        private val adListener: TaglessAdHelper.AdOnPauseListener
) : WebViewClient() {

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {

        // The deprecated overload logs only below API 23 and the request-based overload only from
        // API 23, so each error is logged once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            logError("[AOP] createAdOnPause - Web error (deprecated): URL: $failingUrl ERROR: $errorCode - $description")
        }

        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            logError("[AOP] createAdOnPause - Web error: ${error?.errorCode} - ${error?.description}")
        }

        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {

        logError("[AOP] createAdOnPause - Web error: ${errorResponse?.statusCode}")

        super.onReceivedHttpError(view, request, errorResponse)
    }

    /**
     * Set from the intercepted response headers. Once it is non-blank, interception stops for
     * every later request.
     */
    private var impressionTrackingData: String? = null
    private var creativeId: String? = null
    private var redirectLocation: String? = null
    /**
     * Written in interceptAdRequest on the WebView's request thread and read in onPageFinished on
     * the main thread. Once it is true, requests load normally and onPageFinished reports nothing
     * more.
     */
    @Volatile
    private var errorReported = false

    // Redirects are not followed so that the "Location" header can be read
    private val httpClient = OkHttpClient.Builder()
            .followRedirects(false)
            .build()

    /**
     * Hands the full URL to interceptAdRequest until the ad headers have been read or an error has
     * been reported.
     */
    override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
    ): WebResourceResponse? =
            if (errorReported || impressionTrackingData.isNotNullOrBlank()) {
                super.shouldInterceptRequest(view, request)
            } else {
                request?.url?.toString()?.let { url ->
                    interceptAdRequest(view = view, url = url)
                }
            }

    override fun shouldInterceptRequest(
            view: WebView?,
            url: String?
    ): WebResourceResponse? =
            if (url == null) {
                null
            } else if (errorReported || impressionTrackingData.isNotNullOrBlank()) {
                super.shouldInterceptRequest(view, url)
            } else {
                interceptAdRequest(view = view, url = url)
            }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (errorReported) return
        val impressionTrackingData = this.impressionTrackingData

        // Reached when a page finishes without an error but with no impression data, for example
        // when no request was intercepted.
        if (impressionTrackingData == null || impressionTrackingData.isBlank()) {
            val errorMessage = "Failed to load Ad on Pause: impression tracking data is missing. CreativeId: $creativeId, redirect location: $url (redirect location: $redirectLocation)"
            val error = Exception("AOP loading error")
            logError("[AOP] createAdOnPause - Error: $errorMessage")
            adListener.onError(AdOnPauseError(3, errorMessage))
            return
        }

        logInfo("[AOP] Successfully loaded $url (CreativeId: $creativeId redirect location: $redirectLocation)")
        // A page that finishes with any other URL, such as the one whose response carried the
        // Location header, gives no success call. Only the page loaded from that Location does.
        if (url == redirectLocation) {
            adListener.onSuccess(AdOnPauseData(
                    impressionTrackingUrl = this.impressionTrackingData!!,
                    creativeId = creativeId
            ))
        }
    }

    private fun interceptAdRequest(view: WebView?, url: String): WebResourceResponse? {
        logInfo("[AOP] Current user agent: ${TaglessAdHelper.userAgent}")

        // If OkHttp cannot parse the URL, null is returned with no error reported, so the WebView
        // loads it itself.
        val httpUrl = url.toHttpUrlOrNull() ?: return null
        val request = Request.Builder().apply {
            url(httpUrl)
            TaglessAdHelper.userAgent?.let {
                header("User-Agent", it)
            }
        }.build()

        try {
            val response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request))

            impressionTrackingData = response.header("google-delayed-impression")
            creativeId = response.header("google-creative-id")
            redirectLocation = response.header("Location")

            // On the second attempt, a creative id equal to the value the previous load stored in
            // TaglessAdHelper.userAgentOverride is reported as a repeated ad. This also happens
            // when both are null.
            if (attemptNumber == 2 && creativeId == TaglessAdHelper.userAgentOverride) {
                val errorMessage = "The second AOP received the same ad: $creativeId"
                val error = Exception("AOP loading error")
                logError("[AOP] createAdOnPause - Error: $errorMessage")
                errorReported = true
                adListener.onError(AdOnPauseError(3, errorMessage))
                response.close()
                return null
            }

            // Stores this creative id for the comparison made by a later second attempt.
            TaglessAdHelper.userAgentOverride = creativeId

            if (!impressionTrackingData.isNotNullOrBlank()) {
                val errorMessage = "Failed to load Ad on Pause: impression tracking data is missing. CreativeId: $creativeId, redirect location: $redirectLocation"
                val error = Exception("AOP loading error")
                logError("[AOP] createAdOnPause - Error: $errorMessage")
                errorReported = true
                adListener.onError(AdOnPauseError(3, errorMessage))
                response.close()
                return null
            }

            // With a Location header, the raw response is closed and null is returned, so the
            // WebView makes its own load. The Location URL is posted to the main looper because
            // loadUrl must run on the UI thread, while this method runs on the request thread.
            return if (redirectLocation.isNotNullOrBlank()) {
                logInfo("[AOP] Load from the redirect URL: $redirectLocation")
                Handler(Looper.getMainLooper())
                        .post { redirectLocation?.let { view?.loadUrl(it) } }
                response.close()
                null
            } else {
                logInfo("[AOP] Load current data with no redirect")
                // Without a redirect, the fetched body is served straight to the WebView, and the
                // response stays open because its stream is handed over. For example, text/html;
                // charset=ISO-8859-1 gives MIME text/html and encoding ISO-8859-1; with no
                // charset, UTF-8 is used.
                WebResourceResponse(
                        response.body?.contentType()?.let { "${it.type}/${it.subtype}" } ?: "",
                        response.body?.contentType()?.charset()?.name() ?: "UTF-8",
                        response.body?.byteStream() ?: return null
                )
            }
        } catch (exception: IOException) {
            // Just to continue to the unified code below
        }

        // Only an IOException from the call reaches this point, and it is reported with code 2
        // rather than the 3 used by the header checks.
        val errorMessage = "Failed to load Ad on Pause: $url"
        val error = Exception("AOP loading error")
        logError("[AOP] createAdOnPause - Error: $errorMessage")
        errorReported = true
        adListener.onError(AdOnPauseError(2, errorMessage))

        return null
    }

    /**
     * In debug builds, pushes the message to loggerCache with an i:: prefix and the tag from
     * determineLogTag. In other builds the message is dropped. logError does the same with an e::
     * prefix.
     */
    private fun logInfo(message: String) {
        if (BuildConfig.DEBUG) {
            loggerCache.onNext("\ni::${determineLogTag()} - $message")
        }
    }

    private fun logError(message: String) {
        if (BuildConfig.DEBUG) {
            loggerCache.onNext("\ne::${determineLogTag()} - $message")
        }
    }
}

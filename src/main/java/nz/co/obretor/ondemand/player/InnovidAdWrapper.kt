/*
 * Hosts an interactive ad page inside a WebView and passes messages both ways. The constructor
 * sets up the view and installs the script bridge and the back-key listener. configure stores the
 * page address and the advertising id and shows the view again. loadAd then opens the page with
 * JSON startup parameters in its URL fragment, and reset blanks the page. The page reports ad
 * events through the bridge, which switch playing, move the time offset and are passed on to the
 * listener. While playing, reportPlaybackProgress turns stream positions into ad-relative ones and
 * posts them to the page.
 */
package nz.co.obretor.ondemand.player

import ads.InnovidBackKeyListener
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled")
class InnovidAdWrapper(val webView: WebView?) {
    /**
     * Page address opened by loadAd, with the startup parameters appended after #params=.
     */
    var baseUrl: String = ""
    /**
     * Sent to the page as advertisingId and included in the message recorded when loading fails.
     */
    var advertisingId: String = ""
    /**
     * Set true by the STARTED event and false by ENDED; progress updates are sent only while it is
     * true.
     */
    var playing: Boolean = false
    var adActive: Boolean = false
    /**
     * Once true, updates switch from the initial position to positions relative to timeOffset;
     * nothing in this class sets it back to false.
     */
    var initialReported: Boolean = false

    /**
     * Receives each recognised ad event after the bridge has updated this wrapper's own state.
     */
    var listener: AdEventListener? = null
    /**
     * Stream position treated as the ad's zero point; null until the first progress report after
     * configure.
     */
    private var timeOffset: Double? = null
    /**
     * Seconds subtracted from the first reported position, then added back, plus one more second,
     * at the midpoint event.
     */
    private val offsetAdjustment = 1.5

    /**
     * True from loadAd until reset; it stops a second load, and reset does nothing while it is
     * false.
     */
    var urlLoaded: Boolean = false
        private set

    companion object {
        private const val platform = "androidtv"
        private const val ifaceName = "__iface"

        /**
         * Maps event names sent by the page to event types; the bridge drops any name not in this
         * map.
         */
        private val eventTypeMap = hashMapOf(
                "iroll-ready" to InnovidAdEventType.READY,
                "iroll-started" to InnovidAdEventType.STARTED,
                "iroll-impression" to InnovidAdEventType.IMPRESSION,
                "iroll-engage" to InnovidAdEventType.ENGAGE,
                "iroll-expand" to InnovidAdEventType.EXPAND,
                "iroll-collapse" to InnovidAdEventType.COLLAPSE,
                "iroll-ended" to InnovidAdEventType.ENDED,
                "iroll-failed" to InnovidAdEventType.FAILED,
                "iroll-video-started" to InnovidAdEventType.VIDEO_STARTED,
                "iroll-video-first-quartile" to InnovidAdEventType.VIDEO_FIRST_QUARTILE,
                "iroll-video-midpoint" to InnovidAdEventType.VIDEO_MIDPOINT,
                "iroll-video-third-quartile" to InnovidAdEventType.VIDEO_THIRD_QUARTILE,
                "iroll-video-completed" to InnovidAdEventType.VIDEO_COMPLETED,
                "iroll-back-pressed" to InnovidAdEventType.BACK_PRESSED
        )

        private const val playbackUpdateType = "playback-update"
        /**
         * The %s slot takes the JSON message, which is posted to the page's own window with any
         * target origin.
         */
        private const val postMessageScript = "javascript:(function() { window.postMessage(%s, '*'); })();"


        /**
         * Always sends startAt 0.0 and swallows any exception, including one thrown by the WebView
         * call.
         */
        fun sendPlaybackUpdate(state: SSAIPlaybackState, playbackDuration: Double, innovidAdWrapper: InnovidAdWrapper, position: Double) {
            try {
                val data = JSONObject()
                data.put("startAt", 0.0)
                data.put("playbackState", state.alias)
                data.put("position", position)
                data.put("duration", playbackDuration)

                innovidAdWrapper.dispatchMessage(playbackUpdateType, data)
            } catch (_: Exception) {}
        }
    }

    init {
        baseUrl = ""
        advertisingId = ""

        // An alpha of 1 out of 255 keeps the view almost fully transparent over the video.
        webView?.setBackgroundColor(Color.argb(1, 0, 0, 0))
        webView?.visibility = View.VISIBLE
        urlLoaded = false

        webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView?.setLayerType(View.LAYER_TYPE_NONE, null)
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView?.webChromeClient = WebChromeClient()
        webView?.settings?.run {
            javaScriptEnabled = true
            useWideViewPort = true
            displayZoomControls = false
            userAgentString = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"
            domStorageEnabled = true
            databaseEnabled = true
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            mediaPlaybackRequiresUserGesture = false
        }

        webView?.setOnKeyListener(InnovidBackKeyListener(this))

        // Exposes JsBridge to page script under the same name that buildStartupParams sends as
        // iface.property.
        webView?.addJavascriptInterface(JsBridge(), ifaceName)
    }

    /**
     * Builds the JSON that the page reads from the URL fragment: platform, advertising id, remote
     * key codes, the ssai flag and the bridge description. If a JSONException occurs, the partly
     * filled object is still returned.
     */
    private fun buildStartupParams(): String {
        val params = JSONObject()
        val keyMap = JSONObject()
        val iface = JSONObject()

        try {
            keyMap.put("UP", 38)
            keyMap.put("LEFT", 37)
            keyMap.put("RIGHT", 39)
            keyMap.put("DOWN", 40)
            keyMap.put("ENTER", 13)
            keyMap.put("BACK", 8)
            keyMap.put("PLAY_PAUSE", 179)

            iface.put("type", "android-native-wrapper")
            iface.put("property", ifaceName)

            params.put("platform", platform)
            params.put("advertisingId", advertisingId)
            params.put("keyMap", keyMap)
            params.put("ssai", true)
            params.put("iface", iface)
        } catch (ignored: JSONException) {

        }

        return params.toString()
    }

    /**
     * Hides and unfocuses the view and loads a blank page, but only when a URL was loaded, so a
     * second call does nothing.
     */
    fun reset() {
        if (!urlLoaded) {
            return
        }

        webView?.isFocusable = false
        webView?.visibility = View.INVISIBLE
        webView?.clearHistory()
        webView?.loadUrl("about:blank")

        urlLoaded = false
        adActive = false
    }

    /**
     * Clears any loaded page, playing and the offset, then shows and focuses the view again;
     * initialReported is not cleared here.
     */
    fun configure(baseUrl: String, advertisingId: String) {
        this.baseUrl = baseUrl
        this.advertisingId = advertisingId

        reset()
        playing = false
        timeOffset = null
        webView?.isFocusable = true
        webView?.visibility = View.VISIBLE
    }

    /**
     * Opens the page only once until reset. If encoding fails, the fragment stays empty. A load
     * exception is recorded to Crashlytics and not rethrown.
     */
    fun loadAd() {
        if (urlLoaded) {
            return
        }

        urlLoaded = true

        val encodedParams: String = try {
            URLEncoder.encode(buildStartupParams(), "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            ""
        }

        val adUrl = "$baseUrl#params=$encodedParams"
        Logger.d("INTERACTIVE ADS: load url $adUrl")

        try {
            webView?.loadUrl(adUrl)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(InteractiveAdException("Loading interactive ad overlay failed. Id: $advertisingId, adUrl: $adUrl"))
        }
    }

    /**
     * Example: a first call at 10.0 sets timeOffset to 8.5. After STARTED, the first update sends
     * 8.5, and a later call at 20.0 sends 11.5. Once the midpoint raises the offset to 11.0, 20.0
     * sends 9.0.
     */
    fun reportPlaybackProgress(state: SSAIPlaybackState, position: Double, playbackDuration: Double) {
        // No offset means initial reporting
        if (timeOffset == null) {
            timeOffset = position - offsetAdjustment
        }

        // Ads must be active before we send any progress updates
        if (!playing) {
            return
        }

        val offset = timeOffset
        var initialPosition = 0.0

        // Update the playback position to be relative to the ad playback
        // instead of the whole video.
        val playbackPosition = position - (offset ?: 0.0)

        // Send update
        if (!initialReported) {
            initialReported = true
            // An offset of zero or below, from a first position under 1.5, sends 0.0 instead.
            if (!((offset ?: 0.0) <= 0.0)) {
                initialPosition = offset!!
            }
            sendPlaybackUpdate(state, playbackDuration, this, initialPosition)
        } else {
            sendPlaybackUpdate(state, playbackDuration, this, playbackPosition)
        }
    }

    /**
     * Wraps data as {type, data} and injects it by loading a javascript: URL, so the page receives
     * a window message event.
     */
    private fun dispatchMessage(type: String, data: JSONObject) {
        val message = JSONObject()
        try {
            message.put("type", type)
            message.put("data", data)
        } catch (ignored: JSONException) {

        }

        webView?.loadUrl(String.format(postMessageScript, message.toString()))
    }

    interface AdEventListener {
        fun onAdEvent(eventType: InnovidAdEventType)
    }

    enum class InnovidAdEventType {
        READY,
        STARTED,
        IMPRESSION,
        ENGAGE,
        EXPAND,
        COLLAPSE,
        ENDED,
        FAILED,
        VIDEO_STARTED,
        VIDEO_FIRST_QUARTILE,
        VIDEO_MIDPOINT,
        VIDEO_THIRD_QUARTILE,
        VIDEO_COMPLETED,
        BACK_PRESSED
    }

    /**
     * The alias is the playbackState string sent to the page.
     */
    enum class SSAIPlaybackState (val alias: String) {
        PLAYING("playing"),
        PAUSED("paused")
    }

    @Suppress("UNUSED")
    private inner class JsBridge {
        @JavascriptInterface
        fun processAdEvent(eventType: String) {
            val event: InnovidAdEventType? = eventTypeMap[eventType]
            event?.let {
                when (it) {
                    InnovidAdEventType.STARTED -> { playing = true }
                    InnovidAdEventType.VIDEO_MIDPOINT -> {
                        // An offset of zero or below becomes 0.0. Otherwise it moves forward by
                        // offsetAdjustment plus one second, so 8.5 becomes 11.0.
                        timeOffset = if ((timeOffset ?: 0.0) <= 0.0) {
                            0.0
                        } else {
                            offsetAdjustment + timeOffset!! + 1
                        }
                    }
                    InnovidAdEventType.ENDED -> { playing = false }
                    else -> {}
                }

                // Called after playing or timeOffset have been updated, so the listener sees the
                // new state.
                listener?.onAdEvent(it)
            }
        }

        @JavascriptInterface
        fun processAdPlaybackRequest(type: String) {
            // Playback requests from the overlay are not handled
        }

        @JavascriptInterface
        fun processAdPlaybackProgress(currentTime: Double, duration: Double) {
            // Progress reported by the overlay is not used
        }
    }
}

/*
 * Turns an incoming deep link into a stored DeepLink and sends the user to the right screen. Each
 * intent, from onCreate or onNewIntent, goes through parseIntent. parseIntent reads the playback
 * extra, URL-decodes the data URI into a fresh intent when it can, and hands the Firebase Dynamic
 * Links lookup task to a DynamicLinkResolver on a new thread. handleDeepLink pulls show, season
 * and video ids out of a URI and saves them on OnDemandApp.shared. It then starts the splash or
 * main activity and finishes this activity.
 */
package nz.co.obretor.ondemand

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import callbacks.DynamicLinkResolver
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale
import kotlin.jvm.internal.Ref
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.model.DeepLink

class DeepLinkParseTVActivity : AppCompatActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        parseIntent(intent)
    }

    fun parseIntent(intent: Intent) {
        // A missing extras bundle counts as false.
        val shouldPlayContent = intent.getExtras()?.getBoolean("android.intent.extra.START_PLAYBACK", false) ?: false
        if (BuildConfig.DEBUG) {
            loggerCache.onNext("\ni::${determineLogTag()} - shouldPlayContent=$shouldPlayContent, uri=${intent.data}, action=${intent.action}" +
                    ", categories=${intent.categories}, extras=${intent.extras}, intent=$intent")
        }
        val resolveIntent = Ref.ObjectRef<Intent>()
        var initialIntent = intent
        val data = intent.getData()
        if (data != null) {
            try {
                // Decodes the whole URI string, so a link whose query is itself percent-encoded,
                // such as %3Fshowid%3D5, becomes ?showid=5. Only the data is carried over, not the
                // original action, categories or extras.
                val urlDecoded = URLDecoder.decode(data.toString(), StandardCharsets.UTF_8.name())
                val decodedIntent = Intent()
                decodedIntent.setData(Uri.parse(urlDecoded))
                initialIntent = decodedIntent
            } catch (err: Exception) {
                // keep the original intent when the link can't be decoded
            }
        }
        val task = FirebaseDynamicLinks.getInstance().getDynamicLink(initialIntent)
        // resolveIntent is passed in empty, and the link lookup is handled off the main thread.
        Thread(DynamicLinkResolver(task, resolveIntent, initialIntent, this, shouldPlayContent)).start()
    }

    fun handleDeepLink(uri: Uri?, shouldPlayContent: Boolean) {
        if (uri != null) {
            // Takes the digits after showid= up to & or %26. For /shows/1234/episodes there is no
            // showid=, so substringAfter returns the whole string and toLongOrNull fails. The
            // fallback then reads the /shows/ segment and gives 1234.
            val showIdString = uri.toString().lowercase(Locale.ENGLISH).let { urlPath ->
                urlPath.substringAfter("showid=", urlPath).substringBefore("&").substringBefore("%26").let { raw ->
                    raw.toLongOrNull() ?: run {
                        urlPath.substringAfter("/shows/", urlPath).substringBefore("/").substringBefore("?").toLongOrNull()
                    }
                }
            }
            var episodesSeason: String?
            if (uri.toString().lowercase(Locale.ENGLISH).contains("season=")) {
                // Season stays a raw lowercased string, so season=2&x gives "2".
                episodesSeason = uri.toString().lowercase(Locale.ENGLISH).substringAfter("season=").substringBefore("&").substringBefore("%26")
            } else {
                episodesSeason = null
            }
            val itemIdString = uri.toString().lowercase(Locale.ENGLISH).let { urlPath ->
                if (urlPath.contains("videoid=")) {
                    urlPath.substringAfter("videoid=", urlPath).substringBefore("&").substringBefore("%26").toLongOrNull()
                } else {
                    null
                }
            }
            // The autoplay check runs on the URI as given, not on the lowercased copy.
            val startPlayback: Boolean = if (shouldPlayContent) true else uri.toString().contains("autoplay=true")
            val deepLink = DeepLink(uri, showIdString, episodesSeason, itemIdString, startPlayback)
            OnDemandApp.shared.deepLink = deepLink
            val mainIntent: Intent?
            val manager = OnDemandApp.shared
            if (manager.isOffline() || manager.isRefreshStale()) {
                // When offline or when the refresh is stale, the user goes through the splash
                // screen with CLEAR_TOP. Otherwise MainTVActivity opens with its flags reset to 0
                // before NO_ANIMATION is added.
                mainIntent = Intent(this.getBaseContext(), SplashScreenTVActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                mainIntent.action = Intent.ACTION_MAIN
                startActivity(mainIntent)
            } else {
                mainIntent = Intent(this.getBaseContext(), MainTVActivity::class.java).setFlags(0).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                mainIntent.action = Intent.ACTION_MAIN
                startActivity(mainIntent)
            }
        }
        // Also reached for a null URI, so a null link still closes this activity.
        finish()
    }
}

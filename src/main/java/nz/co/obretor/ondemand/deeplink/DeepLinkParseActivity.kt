/*
 * Turns an incoming link into the screen it points at. onCreate URL-decodes the intent's data,
 * asks Firebase Dynamic Links to resolve it, and waits on a background thread before passing the
 * resolved link, or the decoded one, to handleDeepLink. That method sends the link through
 * StartActivity if the app is not initialised or the user context has no tokens, and offers a
 * chooser for http links without autoplay=true. Otherwise it asks the companion Router to map the
 * URI to an Intent for a show, episode or live player. Router's branches read the shared
 * OnDemandApp.instance for the current profile's content access and a feature flag.
 */
package nz.co.obretor.ondemand.deeplink

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.model.DeepLink
import nz.co.obretor.ondemand.play.ui.main.MainPlayActivity
import nz.co.obretor.ondemand.play.ui.video.ODPlayerActivity
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.splash.StartActivity
import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivity
import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivityNew

import util.PathDecoder

@SuppressLint("Registered")
class DeepLinkParseActivity: Activity() {

    /**
     * Runs on the worker thread started in onCreate. Every branch either starts a screen or, for
     * an http link whose chooser finds no handler, starts nothing, and then finishes this
     * activity.
     */
    fun handleDeepLink(uri: Uri?) {
        val app = OnDemandApp.instance.userContext

        // If the app has not yet been initialised, we store this Uri in run-time memory
        // and launch StartActivity, so that it knows where to go on.
        if (!OnDemandApp.instance.initialised) {
            launchSplash(uri)
        } else if (uri == null) {
            // If there is no URI passed in, we simply go to the home feed.
            startActivity(Router.homeIntent(baseContext).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        } else {
            // If the Uri is an 'http' deep link and does not contain 'autoplay=true', we offer to open it in another app
            if (uri.scheme.orEmpty().contains("http") && !uri.toString().toLowerCase(Locale.ENGLISH).contains("autoplay=true")) {
                val intentWeb = Intent(Intent.ACTION_VIEW, uri)
                // The chooser starts only if some activity can handle the view intent; otherwise
                // nothing opens and the activity just closes.
                val intentWebChooser = Intent.createChooser(intentWeb, "Sorry, this link is not supported by the Example mobile app, please select an app to open")
                if (intentWeb.resolveActivity(packageManager) != null) {
                    startActivity(intentWebChooser)
                }

                this.finish()
                return
            }
            // Without tokens, the link takes the same route as an uninitialised app, through
            // launchSplash.
            if (app.hasTokens()) {
                val intent: Intent? = when {
                    uri.scheme.orEmpty().contains("http") -> Router.intentForAutoplayUrl(baseContext,
                            uri.toString().toLowerCase(Locale.ENGLISH)
                    )
                    else -> Router.intentForUri(baseContext, uri)
                }

                // With no matching route, home is opened on a cleared task and still gets the raw
                // link in the "deep_link" extra.
                if (intent == null) {
                    val main = Router.homeIntent(baseContext)
                    main.putExtra("deep_link", uri.toString())
                    main.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(main)
                } else {
                    val startingActivity = Router.homeIntent(baseContext)
                    // startActivities puts home beneath the target, so leaving the target lands on
                    // home rather than closing the app.
                    startActivities(arrayOf(startingActivity, intent))
                }
            } else {
                launchSplash(uri)
            }
        }
        this.finish()
    }

    fun launchSplash(uri: Uri?) {
        // A non-null uri is kept on the app instance so StartActivity can pick it up after
        // initialisation.
        uri?.let {
            // A null uri leaves any link already stored on the app instance in place.
            OnDemandApp.instance.deepLink = DeepLink(it)
        }
        val intent = Intent(baseContext, StartActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        intent.action = "android.intent.action.MAIN"
        startActivity(intent)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var pendingDynamicLinkData: PendingDynamicLinkData? = null

        val appLinkIntent: Intent
        var newIntent: Intent? = null
        if(intent.data != null) {
            try {
                val decodedLink = URLDecoder.decode(
                        intent.data.toString(),
                        StandardCharsets.UTF_8.name()
                )

                newIntent = Intent()
                newIntent.data = Uri.parse(decodedLink)
            } catch (e: Exception) {
                // URLDecoder throws on a malformed escape such as a lone '%', and then the
                // original intent is used unchanged.
                newIntent = intent
            }
        }
        appLinkIntent = newIntent ?: intent

        val dynamicLink: Task<PendingDynamicLinkData> = FirebaseDynamicLinks.getInstance().getDynamicLink(appLinkIntent)
        // Tasks.await blocks and may not run on the main thread, hence the separate thread. If
        // resolution throws or yields no link, the decoded data is used, and a null there sends
        // handleDeepLink to the home feed.
        val thread = Thread {
            // Wait for the dynamic link to resolve, falling back to the link this activity was opened with
            pendingDynamicLinkData = try {
                Tasks.await(dynamicLink)
            } catch (e: Exception) {
                null
            }
            handleDeepLink(pendingDynamicLinkData?.link ?: appLinkIntent.data)
        }
        thread.start()
    }

    companion object Router {
        fun liveVideoIntent(context: Context, path: String): Intent {
            // The flag picks between two live player activities; both get the same "key.path"
            // extra.
            return if(OnDemandApp.instance.isFeatureEnabled("mobile-ux-player-enhancements"))
                Intent(context, LiveVideoPlayerActivityNew::class.java)
                    .putExtra("key.path", path)
            else
                Intent(context, LiveVideoPlayerActivity::class.java).putExtra("key.path", path)
        }

        fun homeIntent(context: Context): Intent {
            return Intent(context, HomeActivity::class.java)
        }

        /**
         * Expects a Uri with the path format
         * example-app:///<section>/<subsection>/<showname>/({season})/episodes/<episode>
         *
         * @return MainPlayActivity with the path to Show
         *
         * @return ODPlayerActivity with the path to Episode
         */

        fun intentForUri(context: Context, uri: Uri): Intent? {

            if (uri.scheme.orEmpty().contains("http")){
                return intentForAutoplayUrl(context, uri.toString().toLowerCase(Locale.ENGLISH))
            }
            // All matching below works on the lowercased path; a URI with no path gives no intent.
            var path = uri.path?.toLowerCase(Locale.ENGLISH) ?: return null
            var intent: Intent? = null

            // With no current profile, full content access is assumed.
            val canAccessContentMax: Boolean = OnDemandApp.instance.userContext.getCurrentConsumerProfile()?.allowedAnyContent() ?: true

            // A profile without full access can only reach paths containing "/shows/"; everything
            // else goes home.
            if (!canAccessContentMax && !path.contains("/shows/")) {
                return homeIntent(context)
            }
            when {
                //each condition checks content access again
                canAccessContentMax && path.contains("my-shows") -> intent = Intent(context, MainPlayActivity::class.java).putExtra("key.path", "/categories/my-favourites")

                // Branches are tested in order and the first match wins. For example,
                // "/shows/my-shows" opens favourites rather than the show branch.
                canAccessContentMax && path.contains("genre") -> intent = Intent(context, MainPlayActivity::class.java).putExtra("key.path", "/shows")

                canAccessContentMax && path.contains("a-z") -> intent = Intent(context, MainPlayActivity::class.java).putExtra("key.path", "/categories/all")

                (canAccessContentMax && path.startsWith("/video/")) || (path.contains("/episodes/")) -> {
                    // An episodes path reaches here even for a restricted profile, because the
                    // earlier check already required "/shows/".
                    intent = intentForPath(context, path)
                }

                path.contains("/shows/") -> {
                    if (path.endsWith("/")) {
                        path = path.substring(0, path.length - 1)
                    }
                    // Only the text before the first '&' is kept; for example, "/shows/foo&x=1"
                    // becomes "/shows/foo".
                    if (path.contains("&")) {
                        val pathArray = path.split(Regex("&"))
                        path = pathArray.dropLastWhile{ it.isEmpty() }[0]
                    }
                    intent = Intent(context, MainPlayActivity::class.java).putExtra("key.path", path)
                }

                !canAccessContentMax -> return homeIntent(context)

                path.contains("live-video") -> {
                    if (path.endsWith("/")) {
                        path = path.substring(0, path.length - 1)
                    }
                    intent = liveVideoIntent(context, path)
                }
                //deep links for live channels
                path.contains("channel") -> {
                    // This branch works on the original-case path and removes every "channel",
                    // ignoring case, before trimming a trailing slash.
                    var livePath = uri.path!!.replace("channel", "", ignoreCase = true)
                    if (livePath.endsWith("/")) {
                        livePath = livePath.substring(0, livePath.length - 1)
                    }
                    intent = liveVideoIntent(context, livePath)
                }
            }

            // The extra holds the URI as received, not the lowercased path.
            intent?.putExtra("deep_link", uri.toString())

            return intent
        }

        fun intentForVanityPath(context: Context, vanityPath: String): Intent? {
            return when {
                ("/" == vanityPath) -> homeIntent(context)
                vanityPath.contains("www.example.example", true) -> intentForAutoplayUrl(context, vanityPath.toLowerCase(Locale.ENGLISH))
                vanityPath.startsWith("/", false) -> intentForUri(context, Uri.parse("example-app://$vanityPath"))
                else -> intentForUri(context, Uri.parse("example-app:///$vanityPath"))
            }
        }

        /**
         * Returns null unless the string contains both "/shows/" and "autoplay=true"; callers pass
         * it already lowercased.
         */
        fun intentForAutoplayUrl(context: Context, urlstr: String?) : Intent? {
            val canAccessContentMax: Boolean = OnDemandApp.instance.userContext.getCurrentConsumerProfile()?.allowedAnyContent() ?: true
            var intent: Intent? = null
            var path: String
            var season: String? = null
            var episode: String? = null

            //if the urlstr doesn't contain /shows/ and autoplay=true then ignore
            if (!(urlstr.orEmpty().contains("/shows/") && urlstr.orEmpty().contains("autoplay=true"))){
                return intent
            }

            //clean url
            path = if(urlstr.orEmpty().contains("http")) {
                val index = urlstr.orEmpty().indexOf("/shows/")
                urlstr.orEmpty().substring(index)
            } else urlstr.orEmpty()

            if (path.endsWith("/")) {
                path = path.substring(0, path.length - 1)
            }

            path = path
                    .replace("&autoplay=true", "")
                    .replace("?autoplay=true", "")

            if (path.endsWith("/live")) {
                intent = liveVideoIntent(context, path)
            }

            // A restricted profile asking for a live path is sent home instead.
            if (intent != null && !canAccessContentMax) return homeIntent(context)

            if (intent == null) {
                //check if we need to grab season/episode info
                path = path.replace("content/example/app", "")

                if(urlstr.orEmpty().contains("season="))
                {
                    // The season is everything after the last "season=" in the path. For
                    // "/shows/foo?season=2" it is "2", and the "?" cut below leaves "/shows/foo".
                    val is_season_length = "season=".length
                    val season_index = path.lastIndexOf("season=")
                    season = path.substring(season_index + is_season_length)
                }
                else if(urlstr.orEmpty().contains("/episodes/"))
                {
                    // The episode value starts as the decoded whole path, cut at the first '&',
                    // while the show path keeps only what precedes the last "/episodes/".
                    episode = PathDecoder.decode(path)
                    if(episode.contains("&")) {
                        val amp_index = episode.indexOf("&")
                        episode = episode.substring(0, amp_index)
                    }

                    val index = path.lastIndexOf("/episodes/")
                    path = path.substring(0, index)
                }

                // Any remaining query or '&' parameters are cut so that "key.path" holds only the
                // show path.
                if(path.contains("?"))
                    path = path.substring(0, path.indexOf("?"))

                if(path.contains("&"))
                    path = path.substring(0, path.indexOf("&"))

                intent  = Intent(context, MainPlayActivity::class.java)
                        .putExtra("key.path", path)
                        .putExtra("key.autoplay", true)

                if(season != null)
                    intent.putExtra("key.season", season)

                if(episode != null)
                    intent.putExtra("key.episode", episode)
            }

            // The extra records the string as passed in, before cleaning.
            intent?.putExtra("deep_link", urlstr)
            return intent
        }

        fun intentForPath(context: Context, path: String): Intent {
            var path = path
            if (path.endsWith("/")) {
                path = path.substring(0, path.length - 1)
            }

            //for live channels
            if (path.endsWith("/live") || path.split(Regex("/")).dropLastWhile{ it.isEmpty() }.count() == (if (path.startsWith("/")) 8 else 7)) {
                return liveVideoIntent(context, path)
            }

            // Only on-demand paths are decoded; live paths are passed on as trimmed.
            path = PathDecoder.decode(path)

            return Intent(context, ODPlayerActivity::class.java).putExtra("key.path", path)
        }
    }
}

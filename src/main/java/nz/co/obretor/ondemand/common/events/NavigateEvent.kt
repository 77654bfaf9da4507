package nz.co.obretor.ondemand.common.events

import android.os.Bundle
import com.welveza.core4.extensions.isNotNullOrBlank
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.model.embedded.CategoryItem
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.embedded.Competition
import nz.co.obretor.ondemand.common.model.embedded.HomePage
import nz.co.obretor.ondemand.common.model.embedded.News
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.model.embedded.Sport
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache

/**
 * Commands indicating navigation should be triggered.
 */
class NavigateEvent(
    private var navigationFlags: Int,
    // Destination screen.
    val destination: Screen? = null,
    // Source screen (Screen the command was issued from).
    val source: Screen? = null,
    // Content page URL if navigation target is navigation page.
    private var pageUrl: String? = null,
    // Content ID if navigation target is video screen.
    contentId: String = "") : Event {

    // Intent navigation extras.
    private var extras = Bundle()

    /**
     * This keeps the constructor value so getContentId can tell an explicit ID from one supplied
     * later in extras.
     */
    private val rawContentId = contentId

    companion object {
        /**
         * Navigation flags.
         */
        private const val NAVFLAG_PUSH_ADD = 1
        /**
         * Each flag is a distinct bit so they combine with addFlag. PUSH_ADD is private, so
         * outside callers get pushes only through the factories or `navigate()`.
         */
        const val NAVFLAG_PUSH_REPLACE = 1 shl 1
        const val NAVFLAG_POP = 1 shl 2
        const val NAVFLAG_POP_ALL = 1 shl 3
        const val NAVFLAG_NO_TRANSITION = 1 shl 4

        // Intent extras storage keys.
        const val INTENT_KEY_CONTENT_BELT = "key.contentbelt"
        const val INTENT_KEY_PATH = "key.path"
        const val INTENT_KEY_SEASON = "key.season"
        const val INTENT_KEY_CONTENT_ID = "key.contentId"
        const val INTENT_KEY_AUTOPLAY = "key.autoplay"
        const val INTENT_KEY_IS_HOMEPAGE = "key.isHomepage"
        const val INTENT_KEY_NEWS_VIDEO = "key.newsVideo"
        const val INTENT_KEY_SPORT_VIDEO = "key.sportVideo"
        const val INTENT_KEY_WATCH_LIVE_FROM_START = "key.watchLiveFromStart"
        const val INTENT_KEY_WATCH_LIVE_FROM_LIVE = "key.watchLiveFromLive"
        const val INTENT_KEY_LAUNCH_FULLSCREEN = "key.openfs"
        const val INTENT_KEY_FROM_LOGIN = "key.login"
        const val INTENT_KEY_FROM_WATCHLIST = "key.watchlist"
        const val INTENT_KEY_EPISODE_PATH = "key.episode"
        const val INTENT_KEY_MENU_TEXT = "key.menuText"
        const val INTENT_KEY_CTA = "key.cta"
        const val INTENT_KEY_FROM_SMART_WATCH = "key.fromSmartWatch"
        const val INTENT_IS_FROM_PUSH = "key.push"

        /**
         * Navigate to a live or on-demand video screen, watching either from the start or live.
         * Returns null if the media is not a video or has no page link.
         */
        private fun pushWatchLiveWithSelectedOption(media: BaseMediaItem, navigateFrom: Screen?, watchLiveFromStart: Boolean): NavigateEvent? {
            val contentId = media.id
            var screen: Screen? = null
            if (media is ShowVideo) {
                screen = if (media.isLive) Screen.LIVE_VIDEO else Screen.VIDEO
            } else if (media is SportsVideo) {
                screen = if (media.isLive()) Screen.LIVE_VIDEO else Screen.VIDEO
            }

            val pageUrl = media.page?.link ?: ""

            var event: NavigateEvent? = null
            // Only ShowVideo and SportsVideo produce a screen, and a blank or missing page link
            // also yields null. Callers must handle the null result.
            if (screen != null && pageUrl.isNotNullOrBlank()) {
                event = NavigateEvent(NAVFLAG_PUSH_ADD, screen, navigateFrom, pageUrl, contentId)
                // Both booleans are always written as opposites, so the receiver may read either
                // key.
                event.extraData.putBoolean(INTENT_KEY_WATCH_LIVE_FROM_START, watchLiveFromStart)
                event.extraData.putBoolean(INTENT_KEY_WATCH_LIVE_FROM_LIVE, !watchLiveFromStart)
            }
            return event
        }

        /**
         * Create a navigation command event with custom flags.
         */
        fun navigate(flags: Int, navigateTo: Screen, navigateFrom: Screen?): NavigateEvent {
            // The flags are passed as given, so combinations such as replace plus no transition
            // are possible in one event.
            return NavigateEvent(flags, navigateTo, navigateFrom)
        }

        /**
         * Pop current screen from app's navigation stack.
         */
        fun pop(): NavigateEvent {
            // A pop carries no destination, source or URL, only the flag.
            return NavigateEvent(NAVFLAG_POP)
        }

        /**
         * Navigate to specified screen from a navigation source screen.
         *
         * @param navigateTo Screen attempting to navigate towards.
         * @param navigateFrom Screen where the navigation command was issued from.
         */
        fun push(navigateTo: Screen, navigateFrom: Screen? = null): NavigateEvent {
            return NavigateEvent(NAVFLAG_PUSH_ADD, navigateTo, navigateFrom)
        }

        /**
         * Navigate to the search result screen for the given page url.
         */
        fun pushSearchResult(pageUrl: String, isHomepage: Boolean = false): NavigateEvent {
            // There is no source screen, and the homepage marker travels only in extras.
            val event = NavigateEvent(NAVFLAG_PUSH_ADD, Screen.SEARCH_RESULT, null, pageUrl)
            event.extraData.putBoolean(INTENT_KEY_IS_HOMEPAGE, isHomepage)
            return event
        }

        fun pushWatchLiveFromLive(media: BaseMediaItem, navigateFrom: Screen?): NavigateEvent? {
            return pushWatchLiveWithSelectedOption(media, navigateFrom, false)
        }

        fun pushWatchLiveFromStart(media: BaseMediaItem, navigateFrom: Screen?): NavigateEvent? {
            return pushWatchLiveWithSelectedOption(media, navigateFrom, true)
        }

        /**
         * Navigate to specified screen and use specified url as the navigation event's page url.
         *
         * @param navigateTo Main destination screen.
         * @param pageUrl Url provided with the navigation event.
         */
        fun push(navigateTo: Screen, pageUrl: String?): NavigateEvent {
            return NavigateEvent(NAVFLAG_PUSH_ADD, navigateTo, pageUrl = pageUrl)
        }

        /**
         * Navigate to specified screen based on the class type of the provided media item.
         *
         * @param navigateFrom Screen where the navigation command was issued from.
         */
        fun push(media: BaseMediaItem, navigateFrom: Screen?): NavigateEvent {
            // Logging runs only in debug builds.
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\ni::${determineLogTag()} - Passei no push() navigateFrom: $navigateFrom")
                determineLogTag()
            }

            // HELP is used when the media matches no branch. CategoryItem, HomePage, Sport, News
            // and Competition keep an empty contentId, so getContentId falls back to extras.
            var screen = Screen.HELP
            var contentId = ""

            when (media) {
                is Show -> {
                    screen = Screen.SHOW
                    contentId = media.showId
                }
                is Programme, is Channel -> {
                    screen = Screen.LIVE_CHANNEL
                    contentId = media.id
                }
                is ShowVideo -> {
                    contentId = media.id
                    screen = if (media.isLive) Screen.LIVE_VIDEO else Screen.VIDEO
                }
                is CategoryItem -> {
                    screen = Screen.CATEGORY
                }
                is HomePage -> {
                    // The first hub flag that is true wins, so a page marked as several hubs opens
                    // the earliest one in this order.
                    screen = when {
                        media.isSportHub -> Screen.SPORTS
                        media.isMovieHub -> Screen.HUB_MOVIES
                        media.isTvHub -> Screen.HUB_TV
                        media.isNewsHub -> Screen.NEWS
                        else -> Screen.HOME
                    }
                }
                is SportsVideo -> return pushSportVideo(media, navigateFrom)
                is Sport -> screen = Screen.SPORTS
                is News -> screen = Screen.NEWS
                is NewsVideo -> return pushNewsVideo(media, navigateFrom)
                is Competition -> screen = Screen.COMPETITION
            }

            // A missing page link becomes "" rather than null, so getPath never consults extras
            // for these events.
            val pageUrl = media.page?.link ?: ""

            return NavigateEvent(NAVFLAG_PUSH_ADD, screen, navigateFrom, pageUrl, contentId = contentId)
        }

        /**
         * Navigation to a given item with a ContentLink. Create the correct media item and use
         * it to handle naivgation, or fallback if it cannot be created using the link value.
         */
        fun push(link: ContentLink, navigateFrom: Screen?) : NavigateEvent {
            val media = link.realize()

            return if (media != null) {
                push(media, navigateFrom)
            } else {
                val url = link.link
                // A link with a query string navigates by href, otherwise by link. The result may
                // be null when link is null, which leaves getPath to read INTENT_KEY_PATH.
                val fallbackUrl = if (url != null && url.contains('?')) link.href else link.link

                // We couldn't make a real class, just pass the href (if the link has a query string)
                // or the link to the navigation item.
                NavigateEvent(NAVFLAG_PUSH_ADD, Screen.PAGE, navigateFrom, fallbackUrl)
            }
        }

        /**
         * Navigate to news video screen.
         *
         * @param navigateFrom Origin screen.
         */
        fun pushNewsVideo(video: NewsVideo, navigateFrom: Screen?) : NavigateEvent {
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\ni::${determineLogTag()} - Passei no pushNewsVideo navigateFrom: $navigateFrom")
                determineLogTag()
            }

            // News and sport videos navigate by href rather than page link. The whole item is
            // serialized into extras so the screen has it without a lookup.
            val event = NavigateEvent(NAVFLAG_PUSH_ADD, Screen.NEWS_VIDEO, navigateFrom, video.href, video.id)
            event.extraData.putSerializable(INTENT_KEY_NEWS_VIDEO, video)
            return event
        }

        /**
         * Navigate to sport video screen.
         *
         * @param navigateFrom Origin screen.
         */
        fun pushSportVideo(sportVideo: SportsVideo, navigateFrom: Screen?) : NavigateEvent {
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\ni::${determineLogTag()} - Passei no pushSportVideo navigateFrom: $navigateFrom")
                determineLogTag()
            }

            val event = NavigateEvent(NAVFLAG_PUSH_ADD, Screen.SPORT_VIDEO, navigateFrom, sportVideo.href, sportVideo.id)
            event.extraData.putSerializable(INTENT_KEY_SPORT_VIDEO, sportVideo)
            return event
        }
    }

    /**
     * Add flag to navigation command before issuing command.
     */
    fun addFlag(navigationFlag: Int): NavigateEvent {
        // Repeated calls with an already set flag leave the value unchanged. The check matters
        // because `+=` carries into the next bit when a bit is already set: 2 + 2 = 4, which would
        // turn PUSH_REPLACE into POP.
        if (navigationFlags and navigationFlag != navigationFlag) {
            navigationFlags += navigationFlag
        }
        return this
    }

    val contentId: String get() {
        // The constructor ID wins unless it is empty. Otherwise the ID comes from
        // INTENT_KEY_CONTENT_ID in extras, and the result is "" when neither is present.
        return rawContentId.takeIf { it.isNotEmpty() } ?: extras.getString(INTENT_KEY_CONTENT_ID, "")
    }

    /**
     * Retrieve currently stored intent extras.
     */
    val extraData: Bundle get() = extras

    /**
     * Return page url, falling back to the one provided in extras.
     */
    val path: String get() {
        // A non-null page URL wins even when it is empty, so extras are read only when pageUrl is
        // null. Factories that pass "" therefore never fall back to INTENT_KEY_PATH.
        return pageUrl ?: (extras.getString(INTENT_KEY_PATH) ?: "")
    }

    /**
     * Whether the pop flag is set for this navigation event.
     */
    fun shouldPop() = navigationFlags and NAVFLAG_POP == NAVFLAG_POP

    /**
     * Whether the pop all flag is set for this navigation event.
     */
    fun shouldPopAll() = navigationFlags and NAVFLAG_POP_ALL == NAVFLAG_POP_ALL

    /**
     * Whether the push replace flag is set for this navigation event.
     */
    fun shouldPushReplace() = navigationFlags and NAVFLAG_PUSH_REPLACE == NAVFLAG_PUSH_REPLACE

    /**
     * Whether the no transition flag is set for this navigation event.
     */
    fun skipTransition() = navigationFlags and NAVFLAG_NO_TRANSITION == NAVFLAG_NO_TRANSITION

    /**
     * Store information relevant to this navigation event via an extra payload.
     */
    fun setExtraData(extraData: Bundle) : NavigateEvent {
        // This replaces the whole bundle, so extras put by a factory are lost unless the new
        // bundle carries them. Examples are the serialized video from pushNewsVideo and the
        // watch-live booleans.
        extras = extraData
        return this
    }

    override fun toString(): String {
        // The output omits the source, content ID and extras, and prints absent values as "null".
        return "NavigateEvent:to=${destination?.name ?: "null"}, flags=$navigationFlags, page url=${pageUrl ?: "null"}"
    }

    /**
     * User available site destinations.
     */
    @Suppress("unused")
    enum class Screen {
        LOGIN_REGISTER,
        REGISTER,
        REGISTER_ERROR_EMAIL_ALLOCATED,
        REGISTER_ERROR_EMAIL_UNAVAILABLE,
        REGISTER_ERROR,
        REGISTER_CONFIRMATION_RESENT_FOR_GRACE_PERIOD_END,
        REGISTER_CONFIRMATION_RESEND_FOR_REGISTER,

        // Login screen
        LOGIN,
        LOGIN_GRACE_PERIOD_ENDED,
        // Forgot Password
        FORGOT_PASSWORD,
        REGISTRATION_NEED_HELP,

        LOGIN_NEED_HELP,

        HUB_MOVIES,
        HUB_TV,
        HUB_SUB,
        HOME,
        SPORTS,
        NEWS,
        COMPETITION,

        // Miscellaneous screens.
        PAGE,
        CATEGORY,
        HELP,
        SEARCH,
        SHOW,
        SEARCH_RESULT,
        VIDEO,
        LIVE_VIDEO,
        SPORT_VIDEO,
        NEWS_VIDEO,
        LIVE_CHANNEL,

        SETTINGS,
        DELETE_ACCOUNT,
        PROFILES,
        MANAGE_PROFILES,
        UPDATE_PROFILE,

        //external link
        EXTERNAL_LINK,

        //Watchlist belt
        WATCHLIST_BELT,
        OTHER_BELT,
    }
}

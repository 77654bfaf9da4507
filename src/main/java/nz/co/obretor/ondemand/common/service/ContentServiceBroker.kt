/*
 * Wraps the ContentService API in calls that return a Single, choosing TV or mobile endpoints
 * through CommonGlobal.isTV() and caching two kinds of result in memory. Pages fetched through
 * getPage, including the home page, are kept per link for ten minutes. The menu is kept until it
 * is replaced or cleared, and clearCachedData drops both. Most other calls pass straight through
 * to apiService, so their threading and errors are whatever that service gives.
 */
package nz.co.obretor.ondemand.common.service

import android.os.SystemClock
import io.reactivex.Single
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.model.EpgChannel
import nz.co.obretor.ondemand.play.model.MenuDto
import nz.co.obretor.ondemand.common.model.SearchResult
import nz.co.obretor.ondemand.common.model.SpeedTest
import nz.co.obretor.ondemand.common.model.embedded.ChannelSchedule
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.ShowVideoList
import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback
import nz.co.obretor.ondemand.common.model.page.Page
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.model.support.HtmlBody
import java.util.concurrent.ConcurrentHashMap

class ContentServiceBroker(
    private val apiService: ContentService
) {
    /**
     * Keyed by the exact pageLink string, so "/shows" and "/shows/" are cached separately. It is a
     * concurrent map because entries are written inside Rx map callbacks, which may run off the
     * caller's thread.
     */
    private val cachedPages: MutableMap<String, CachedPage> = ConcurrentHashMap()
    /**
     * Set only when a getMenuItems request succeeds, and read only when usingCache is true.
     */
    private var cachedMenu: MenuDto? = null

    fun clearCachedData() {
        cachedPages.clear()
        cachedMenu = null
    }

    companion object {
        /**
         * A single shared broker, so every caller using it sees the same page and menu cache.
         */
        val instance = ContentServiceBroker(
            ContentService.create()
        )
    }

    fun getEpisodesForSeason(url: String): Single<ShowVideoList> =
        apiService.getEpisodesForSeason(url)

    fun getMenuItems(usingCache: Boolean = false): Single<MenuDto> {
        // A cached menu is returned only when the caller opts in. By default a fresh request is
        // made and its result replaces the cache, while a failed request leaves the previous menu
        // in place.
        cachedMenu?.let {
            if (usingCache) {
                return Single.just(it)
            }
        }
        return apiService
            .getMenu(CommonGlobal.platform)
            .map { cachedMenu = it; it }
    }

    fun getSearchPage(): Single<Page> {
        return if (CommonGlobal.isTV()) apiService.getSearchPageTv() else apiService.getSearchPageMobile()
    }

    fun getLiveTVPage(): Single<Page> {
        return apiService.getLiveTVPageMobile()
    }

    fun getHomePageContent(): Single<Page> = getPage("/")

    fun getTermsAndConditions(): Single<HtmlBody> {
        return apiService
            .getTermsAndConditions()
    }

    fun getPage(pageLink: String, ignoreCache: Boolean = false): Single<Page> {
        // Uptime rather than wall-clock time, so changing the device clock cannot extend or expire
        // entries. The same value later stamps the new entry, so its age counts from when getPage
        // was called, not from when the response arrived.
        val currentTime = SystemClock.uptimeMillis()
        cachedPages[pageLink]?.let {
            // cached pages are reused for ten minutes
            if (!ignoreCache && currentTime - it.timestamp < 600_000L) {
                return Single.just(it.data)
            }
        }

        // Links beginning with /api/ are fetched as a full href whatever the platform, and any
        // other link goes to the TV or mobile page endpoint. Both paths store the page only on
        // success, so errors are never cached.
        return if (pageLink.startsWith("/api/")) {
            apiService
                .getPageWithHref(pageLink)
                .map { cachedPages[pageLink] = CachedPage(it, currentTime); it }
        } else {
            if (CommonGlobal.isTV()) {
                apiService.getPageTv(pageLink)
            } else {
                apiService.getPageMobile(pageLink)
            }
                .map { cachedPages[pageLink] = CachedPage(it, currentTime); it }
        }
    }

    fun getModuleNextPage(url: String): Single<Module> =
        apiService.getModuleNextPage(url)

    fun getEpgChannels(): Single<List<EpgChannel>> =
        apiService.getEpgChannelsTv()

    fun getEpgChannelSchedule(channel: String, dateString: String): Single<ChannelSchedule> =
        apiService.getEpgChannelScheduleTv(channel, dateString)

    /**
     * Chooses among four endpoints, by platform first and by includeNews second.
     */
    fun search(keyword: String, includeNews: Boolean = false): Single<SearchResult> {
        return if (CommonGlobal.isTV()) {
            if (includeNews) {
                apiService.searchTvIncludeNews(keyword)
            } else {
                apiService.searchTv(keyword)
            }
        } else {
            if (includeNews) {
                apiService.searchMobileIncludeNews(keyword)
            } else {
                apiService.searchMobile(keyword)
            }
        }
    }

    fun getShow(url: String): Single<Show> =
        apiService.getShow(url)

    fun getPlayback(url: String): Single<VideoPlayback> =
        apiService.getPlayback(url)

    fun getSpeedTests(): Single<SpeedTest> {
        return apiService.getSpeedTests(CommonGlobal.platform)
    }

    fun getTinderShows(): Single<Page> {
        return apiService.getTinderShows()
    }
}

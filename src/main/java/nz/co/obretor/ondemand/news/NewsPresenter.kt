/*
 * Builds the TV news page as a list of row adapters and works out when the page will next go
 * stale. loadPage fetches the page, swapped to its v4 link, and waits for the play state before
 * turning the hero, main and below slots into adapters through buildSlotAdapters. It then
 * publishes a ViewState and sends the page analytics to Segment. After each successful load, a
 * coroutine checks the start and end times of the shown items against server time. When the next
 * change is due, it sets needsRefresh and nextReloadTime on the main thread. needsRefresh makes
 * the next loadPage clear the cached content data first, and attaching the view calls loadPage
 * while detaching it cancels the pending timer.
 */
package nz.co.obretor.ondemand.news

import android.content.Context
import animation.PagePresenter
import app.callbacks.DispatchClickListener
import app.tv.belt.TvModuleBeltItem
import com.github.chuross.recyclerviewadapters.LocalAdapter
import app.home.hero.BackToTopItem
import app.home.hero.ChannelBeltItem
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.base.BaseTVView
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.extensions.toSeconds
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.model.embedded.BaseVideo
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.model.page.Page
import nz.co.obretor.ondemand.common.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedContent
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.HeroTile
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.ItemStrip
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.SportsHeroTile
import nz.co.obretor.ondemand.common.service.ContentIoServiceBroker
import nz.co.obretor.ondemand.common.service.ContentService
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.ui.presenters.LayoutPresenter
import nz.co.obretor.ondemand.common.ui.presenters.SlotPresenter
import nz.co.obretor.ondemand.sports.StaticHeroItemAdapter
import io.reactivex.subjects.PublishSubject
import app.toggles.FeatureToggles

/**
 * Turns the page at contentLink into adapters for a BaseTVView and tracks when that content goes
 * out of date.
 */
class NewsPresenter(
    val appContext: Context,
    val contentAPI: ContentServiceBroker,
    val contentLink: String
) : BaseTVPresenter<NewsPresenter.ViewState, NewsPresenter>() {

    /**
     * The full, ordered list of row adapters for the page, with a BackToTopItem at the end when
     * the page is long enough.
     */
    data class ViewState(
        val adapters: List<LocalAdapter<*>>
    )

    val stateSubject = PublishSubject.create<Pair<SegmentAnalyticsBundle, SegmentAnalyticsBundle>>()

    /**
     * Replaced with the page title on each successful load and stays null until the first one.
     */
    internal var pageTitle: String? = null

    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    private var reloadJob: Job? = null
    /**
     * Starts true, so the first loadPage clears the cached content data; it is set again on
     * detach, on a load error, and when the reload coroutine finds the content stale.
     */
    var needsRefresh: Boolean = true
    var nextReloadTime: Date? = null
    private var analyticsTracked = false

    /**
     * Marking the page stale and cancelling the timer means a later attach reloads from fresh data
     * instead of relying on a timer that no longer runs.
     */
    override fun onViewDetached(view: BaseTVView<ViewState, NewsPresenter>) {
        super.onViewDetached(view)

        needsRefresh = true
        reloadJob?.cancel()
    }

    /**
     * Walks the slot's modules in order and gives at most one module the top spot, a sports hero
     * item, a hero tile or the top story inside featured content, while every other module becomes
     * a belt. A null slot gives an empty list.
     */
    private fun buildSlotAdapters(slot: Slot?, slotPresenter: LayoutPresenter): List<LocalAdapter<*>> {
        slot ?: return emptyList()

        val s_slotPresenter = SlotPresenter(slot, slotPresenter)
        val adapterList = mutableListOf<LocalAdapter<*>>()
        var playingTopStory = false

        // This reassigns modules on the Slot object itself, so any later reader of this slot also
        // sees the list without promotion tiles.
        slot.modules = slot.modules.filter { it.type != "promotionTile" }

        // Only the first HeroTile supplies the top story; if a hero tile has already claimed the
        // top spot, this link is not inserted anywhere.
        val topStoryTile = slot.modules.filterIsInstance<HeroTile>().firstOrNull()
        val topStory = topStoryTile?.link

        val isPortraitTiles = FeatureToggles.FeaturePortraitTiles.isEnabled()

        slot.modules.forEach { module ->
            when {
                // If realize gives null, nothing is added and the top spot stays free for a later
                // HeroTile or FeaturedContent. A second SportsHeroTile falls through to the else
                // branch.
                module is SportsHeroTile && !playingTopStory -> {
                    // Show the first item of the sports hero tile at the top, if there is one.
                    module.items.firstOrNull()?.realize()?.let { firstLink ->
                        val hiA = StaticHeroItemAdapter(
                            appContext,
                            module,
                            s_slotPresenter,
                            firstLink,
                            NavigateEvent.Screen.NEWS
                        )
                        adapterList.add(hiA)
                        playingTopStory = true
                    }
                }
                // A HeroTile without a mediaItem adds nothing and leaves the spot free, so the
                // first FeaturedContent later gets the top story inserted.
                module is HeroTile && !playingTopStory -> {
                    // Show the HeroTile if nothing has taken the top spot yet.
                    module.mediaItem?.let { firstLink ->
                        val hiA = StaticHeroItemAdapter(
                            appContext,
                            module,
                            s_slotPresenter,
                            firstLink,
                            NavigateEvent.Screen.NEWS
                        )
                        adapterList.add(hiA)
                        playingTopStory = true
                    }
                }
                else -> {
                    when {
                        // This is checked first, so a FeaturedContent with large landscape tiles
                        // becomes a plain small belt and never receives the top story.
                        module.hasLargeLandscapeTiles() -> {
                            val tA = TvModuleBeltItem(
                                appContext,
                                module,
                                s_slotPresenter,
                                smallBelt = true
                            )
                            adapterList.add(tA)
                        }
                        // If the HeroTile comes after this module, this branch claims the top spot
                        // first and the HeroTile is then skipped by the check at the top.
                        topStory != null && !playingTopStory && module is FeaturedContent -> {
                            // Set the top story as the first item in the first
                            // featured module found.
                            if (module.items.none { it.href == topStory.href }) {
                                module.items.add(0, topStory)
                            }

                            val tA = TvModuleBeltItem(
                                appContext,
                                module,
                                s_slotPresenter,
                                compactMovies = isPortraitTiles,
                                smallBelt = true
                            )
                            adapterList.add(tA)
                            playingTopStory = true
                        }
                        module is FeaturedFavourites || module is ItemStrip -> {
                            val tA = TvModuleBeltItem(
                                appContext,
                                module,
                                s_slotPresenter,
                                compactMovies = isPortraitTiles,
                                smallBelt = true
                            )
                            adapterList.add(tA)
                        }
                        module is FeaturedContent -> {
                            val firstLink = module.items.getOrNull(0)
                            // The first item decides the belt type, so a module that opens with a
                            // Channel is drawn as a channel belt; an empty module gets the tile
                            // belt.
                            if (firstLink?.realize() is Channel) {
                                val cA = ChannelBeltItem(
                                    appContext,
                                    module
                                )
                                adapterList.add(cA)
                            }
                            else {
                                val tA = TvModuleBeltItem(
                                    appContext,
                                    module,
                                    s_slotPresenter,
                                    compactMovies = isPortraitTiles,
                                    smallBelt = true
                                )
                                adapterList.add(tA)
                            }
                        }
                    }
                }
            }
        }

        return adapterList
    }

    var showMoreButton: Boolean = false

    /**
     * Clearing analyticsTracked means each attach sends the page analytics again.
     */
    override fun onViewAttached() {
        super.onViewAttached()

        analyticsTracked = false
        loadPage(true)
    }

    /**
     * Each call cancels the previous reload timer before fetching, so only one timer is running at
     * a time.
     */
    fun loadPage(trackAnalytics: Boolean) {
        if (needsRefresh) {
            TvnzPlay.CONTENT_API().clearCachedData()
        }

        needsRefresh = false
        reloadJob?.cancel()

        // Request the v4 equivalent of the page link.
        val v4Link = contentLink.replace("/v2/", "/v4/")
        val contentReq = contentAPI.getPage(v4Link)
        val episodeReq = ContentIoServiceBroker.instance.loadPlayState()
        subscribeSingle(
            Single
                .zip(contentReq, episodeReq) { c, _ -> c }
                .observeOn(AndroidSchedulers.mainThread()),
            { content: Page ->

                ContentService.Factory.linkParentReferences(content)
                val layout = content.layout
                val slotPresenter = LayoutPresenter(layout, PagePresenter(content))

                pageTitle = content.title

                val viewState: MutableList<LocalAdapter<*>> = mutableListOf()
                // The order here is the on-screen order: hero, then main, then below.
                viewState += buildSlotAdapters(content.heroSlot, slotPresenter)
                viewState += buildSlotAdapters(content.mainSlot, slotPresenter)
                viewState += buildSlotAdapters(content.belowSlot, slotPresenter)

                // Set up the next reload of the page, at the next start or end of the items shown
                reloadJob = coroutineScope.launch {
                    val serverDate = OnDemandApp.shared.getServerTime()
                    var minimumRefresh: Long = -1

                    // Returns true when the item has already ended and a refresh has been flagged;
                    // otherwise brings minimumRefresh down to the time until the item's next change.
                    fun checkForReload(item: BaseMediaItem): Boolean {
                        if (item is BaseVideo) {
                            val media = item.media
                            if (media != null) {
                                // If it is live, reload when it passes the end of the coverage.
                                if (item.isLive()) {
                                    media.coverageEndTime?.let {
                                        if (it.before(serverDate)) {
                                            // The coverage has already ended, so returning true
                                            // stops the whole scan through return@launch; no timer
                                            // is set and nextReloadTime becomes that end time.
                                            GlobalScope.launch(Dispatchers.Main) {
                                                nextReloadTime = media.coverageEndTime!!
                                                needsRefresh = true
                                            }
                                            return true
                                        }
                                    }
                                }

                                // Else reload at start or end of coverage (whichever is next).
                                var nextEvent = if (media.coverageStartTime != null && media.coverageStartTime!!.after(serverDate)) {
                                    media.coverageStartTime
                                }
                                else if (media.coverageEndTime != null && media.coverageEndTime!!.after(serverDate)) {
                                    media.coverageEndTime
                                }
                                else {
                                    null
                                }
                                if (nextEvent != null) {
                                    val diff = nextEvent.time - serverDate.time
                                    // diff is always positive because nextEvent is after
                                    // serverDate, so -1 only means "none found yet". For example,
                                    // items changing in 10 and 4 minutes leave 240000 ms.
                                    minimumRefresh = if (minimumRefresh > 0) min(diff, minimumRefresh) else diff
                                }
                            }
                        }
                        else {
                            // Items that are neither BaseVideo, ShowVideo nor a Show with a watch
                            // action video, or that have no start time, are skipped by returning
                            // false.
                            val video = (item as? ShowVideo) ?: (item as? Show)?.getWatchActionVideo()
                            val endTime = video?.offTime
                            val startTime = video?.broadcastDate ?: video?.onTime ?: return false
                            // A duration of 1800 seconds gives 1800000 ms and an end 30 minutes
                            // after the start; with no duration, offTime is used as the end.
                            val durationMs = 1000 * (video?.duration?.toSeconds() ?: 0)
                            val broadcastEnd = if (durationMs > 0) Date(startTime.time + durationMs) else endTime

                            // Either end being past counts as ended, and nextReloadTime is then
                            // the current server time.
                            if ((broadcastEnd != null && broadcastEnd.before(serverDate)) || (endTime != null && endTime.before(serverDate))) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    nextReloadTime = serverDate
                                    needsRefresh = true
                                }
                                return true
                            }

                            var nextEvent = if (startTime.after(serverDate)) {
                                startTime
                            }
                            else if (broadcastEnd != null && broadcastEnd.after(serverDate)) {
                                broadcastEnd
                            }
                            else {
                                null
                            }
                            if (nextEvent != null) {
                                val diff = nextEvent.time - serverDate.time
                                minimumRefresh = if (minimumRefresh > 0) min(diff, minimumRefresh) else diff
                            }
                        }

                        return false
                    }

                    content.slots().forEach { slot ->
                        slot?.modules?.forEach { module ->
                            if (module is HeroTile) {
                                val featuredItem = module.mediaItem
                                if (featuredItem != null && checkForReload(featuredItem)) return@launch
                            }

                            module.items.forEach { link ->
                                val item = link.realize()
                                if (item != null && checkForReload(item)) return@launch
                            }
                        }
                    }
                    // 30 minutes is 1800000 ms, used when no item has a future start or end.
                    if (minimumRefresh <= 0) minimumRefresh = 30L * 60000 // Default to 30 minutes if nothing found
                    // With the 240000 ms example, reloadTime is server time plus 239000 ms.
                    val reloadTime = Date(serverDate.time + minimumRefresh - 1000) // Want to be a second before the next change
                    GlobalScope.launch(Dispatchers.Main) {
                        nextReloadTime = reloadTime
                    }

                    // delay can be cancelled, so onViewDetached or a newer loadPage stops the
                    // timer here before needsRefresh is set.
                    delay(minimumRefresh)

                    if (isActive) GlobalScope.launch(Dispatchers.Main) {
                        needsRefresh = true
                    }
                }

                // Five or more rows count as a long page; showMoreButton tracks whether the
                // back-to-top row was added.
                if (viewState.size >= 5) {
                    showMoreButton = true
                    viewState += BackToTopItem(appContext, clickListener = DispatchClickListener(4, content, this))
                } else {
                    showMoreButton = false
                }

                viewStateSubject.onNext(ViewState(viewState))

                // analyticsTracked is set only when the view has an activity. A load with no
                // activity leaves it false, so a later loadPage(false) still sends the analytics.
                if (trackAnalytics || !analyticsTracked) {
                    (view as BaseTVView<ViewState, NewsPresenter>?)?.activity?.let {
                        analyticsTracked = true
                        Segment.shared.track(it, content.analytics)
                        Segment.shared.track(it, content.analyticsV2, true)
                    }
                }
            },
            {
                // Flags the page stale so the next load clears the cache; the false is passed back
                // to subscribeSingle.
                needsRefresh = true
                false
            })
    }

    companion object {
        const val initialIndex = 0

        // Looks up a Segment analytics property of the page, checking the v1 bundles before the v2 ones.
        @JvmStatic
        fun findAnalyticsValue(page: Page, property: AnalyticsProperty): String? {
            page.analytics?.forEach { bundle ->
                (bundle as? SegmentAnalyticsBundle)?.properties?.get(property.v1)?.let { return it }
            }
            page.analyticsV2?.forEach { bundle ->
                (bundle as? SegmentAnalyticsBundle)?.properties?.get(property.v2)?.let { return it }
            }
            return null
        }
    }
}

/*
 * Loads a content page together with play state, turns its hero, main and below slots into an
 * ordered list of row adapters, and pushes them to the view as a ViewState. buildSlotAdapters
 * picks one adapter kind per module, and creates a hero adapter only for the first usable hero
 * module in a slot. After each successful load, a background coroutine finds when the next live
 * coverage starts or ends and then marks the page as stale. The needsReload flag makes the next
 * load clear cached content data. Attaching the view forces a load and resets analytics tracking,
 * while detaching cancels the scheduled reload and marks the page stale.
 */
package nz.co.obretor.ondemand.sports

import android.content.Context
import android.text.format.DateUtils
import app.callbacks.DispatchClickListener
import app.home.hero.BackToTopItem
import app.home.hero.ChannelBeltItem
import app.tv.belt.TvModuleBeltItem
import app.toggles.FeatureToggles
import com.github.chuross.recyclerviewadapters.LocalAdapter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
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
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.embedded.PlayState
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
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
import io.reactivex.subjects.PublishSubject
import animation.PagePresenter
import java.util.Date
import kotlin.coroutines.coroutineContext

/**
 * contentLink is the page link passed to getPage on every load.
 */
class SportsPresenter(appContext: Context, private val contentAPI: ContentServiceBroker, private val contentLink: String): BaseTVPresenter<SportsPresenter.ViewState, SportsPresenter>() {
    /**
     * Adapters are in display order, one per row, with any back-to-top row last.
     */
    data class ViewState(val adapters: List<LocalAdapter<*>>)

    private val context: Context = appContext
    /**
     * Runs schedulePageReload off the main thread; the flags it changes are written back on the
     * main dispatcher.
     */
    private val scope: CoroutineScope
    private var reloadJob: Job? = null
    /**
     * Starts true so the first load clears cached content data.
     */
    private var needsReload: Boolean = true
    /**
     * Written by schedulePageReload, either one second before the scheduled reload time or as the
     * past coverage end of a live video.
     */
    private var coverageEndTime: Date? = null

    var pageTitle: String? = null
    val stateSubject = PublishSubject.create<Pair<SegmentAnalyticsBundle, SegmentAnalyticsBundle>>()

    /**
     * Reset on each attach; set only once analytics have been sent to an available activity.
     */
    private var analyticsTracked = false
    private var hasManyAdapters = false

    init {
        scope = CoroutineScope(Dispatchers.Default)
    }

    override fun onViewDetached(view: BaseTVView<ViewState, SportsPresenter>) {
        super.onViewDetached(view)

        // Marking the page stale means the next attach clears cached data. Cancelling the job
        // stops a pending timer from flipping the flag after detach.
        needsReload = true
        reloadJob?.cancel()
    }

    fun buildSlotAdapters(slot: Slot?, presenter: LayoutPresenter): List<LocalAdapter<*>> {
        if (slot == null) {
            return emptyList()
        }
        val slotPresenter = SlotPresenter(slot, presenter)
        val moduleAdapters = mutableListOf<LocalAdapter<*>>()

        var retainHeroTile = false
        // This reassigns slot.modules on the page model itself, so promotion tiles are gone for
        // any later reader of this slot.
        slot.modules = slot.modules.filter { it.type != "promotionTile" }

        // Link of the first HeroTile. If a FeaturedContent belt is reached before any hero
        // adapter, this link is placed at the front of that belt, and the later HeroTile gets no
        // hero adapter.
        val duplicateFeaturedTileLink = slot.modules.firstOrNull { it is HeroTile }
                ?.let { it as HeroTile }?.link

        val usePortraitTiles = FeatureToggles.FeaturePortraitTiles.isEnabled()

        for (module in slot.modules) {
            when {
                // Sports content may have another hero tile
                module is SportsHeroTile && retainHeroTile.not() -> {
                    // With no realizable first item, the module is skipped and retainHeroTile
                    // stays false, so a later hero module can still be used.
                    val heroModule = module.items.firstOrNull()?.realize() ?: continue
                    moduleAdapters += StaticHeroItemAdapter(context, module, slotPresenter, heroModule, currentScreen = NavigateEvent.Screen.SPORTS)
                    retainHeroTile = true
                }
                // Hero tile, but has content already been added? If so, skip
                module is HeroTile && retainHeroTile.not() -> {
                    val heroModule = module.mediaItem ?: continue
                    moduleAdapters += StaticHeroItemAdapter(context, module, slotPresenter, heroModule, currentScreen = NavigateEvent.Screen.SPORTS)
                    retainHeroTile = true
                }
                // Large landscape, always takes precedence
                module.hasLargeLandscapeTiles() -> {
                    moduleAdapters += TvModuleBeltItem(context, module, slotPresenter, smallBelt = true)
                }
                duplicateFeaturedTileLink != null && retainHeroTile.not() && module is FeaturedContent -> {
                    // Duplicates are matched by href, so the link is inserted at index 0 at most
                    // once.
                    if (module.items.firstOrNull { it.href == duplicateFeaturedTileLink.href } == null) {
                        module.items.add(0, duplicateFeaturedTileLink)
                    }
                    moduleAdapters += TvModuleBeltItem(context, module, slotPresenter, compactMovies = usePortraitTiles, smallBelt = true)
                    retainHeroTile = true
                }
                module is FeaturedFavourites || module is ItemStrip -> {
                    moduleAdapters += TvModuleBeltItem(context, module, slotPresenter, compactMovies = usePortraitTiles, smallBelt = true)
                }
                module is FeaturedContent -> {
                    // A belt whose first item is a Channel becomes a channel belt. Modules that
                    // match no branch add no row at all.
                    val channel = module.items.getOrNull(0)?.realize() as? Channel
                    if (channel != null) {
                        moduleAdapters += ChannelBeltItem(context, module)
                    } else {
                        moduleAdapters += TvModuleBeltItem(context, module, slotPresenter, compactMovies = usePortraitTiles, smallBelt = true)
                    }
                }
            }
        }
        return moduleAdapters
    }

    override fun onViewAttached() {
        super.onViewAttached()
        analyticsTracked = false
        // A forced load on every attach, combined with the reset flag above, means analytics are
        // sent again on each attach.
        load(true)
    }

    /* Load the page */
    fun load(force: Boolean) {
        if (needsReload) {
            TvnzPlay.CONTENT_API().clearCachedData()
        }
        needsReload = false

        // Only one reload timer stays alive; each successful load starts a new one.
        reloadJob?.cancel()

        // zip waits for both the page and the play state, but only the page is used. A failure in
        // either goes to onError, which marks the page stale so the next load clears the cache.
        subscribeSingle(Single.zip(
                contentAPI.getPage(contentLink),
                ContentIoServiceBroker.instance.loadPlayState()
        ) { page: Page, _: Map<String, PlayState.VideoState> ->
            return@zip page
        }
                .observeOn(AndroidSchedulers.mainThread()),
                onSuccess = { page ->
                    ContentService.Factory.linkParentReferences(page)

                    val moduleAdapters = mutableListOf<LocalAdapter<*>>()

                    val presenter = LayoutPresenter(page.layout, PagePresenter(page))

                    this.pageTitle = page.title

                    // Add the adapters for any / all slots for hero, main, and below
                    // Hero slot
                    moduleAdapters += buildSlotAdapters(page.heroSlot, presenter)
                    moduleAdapters += buildSlotAdapters(page.mainSlot, presenter)
                    moduleAdapters += buildSlotAdapters(page.belowSlot, presenter)

                    // Schedule a reload when the page has expired
                    reloadJob = scope.launch { schedulePageReload(page) }

                    // If there are many rows, add a back-to-top button at the end
                    hasManyAdapters = moduleAdapters.size >= 5
                    if (hasManyAdapters) {
                        // The back-to-top row is only added when there are five or more rows.
                        moduleAdapters += BackToTopItem(context, compact = true, clickListener = DispatchClickListener(10, page, this))
                    }

                    viewStateSubject.onNext(ViewState(adapters = moduleAdapters))

                    if (force || !analyticsTracked) {
                        // Without an activity, this returns before analyticsTracked is set, so a
                        // later load tries again. The view state has already been emitted at this
                        // point.
                        val activity = (view as? BaseTVView<*, *>)?.getActivity() ?: return@subscribeSingle
                        analyticsTracked = true
                        Segment.shared.track(activity, page.analytics)
                        Segment.shared.track(activity, page.analyticsV2, true)
                    }
                },
                onError = {
                    needsReload = true
                    false
                })

    }

    /**
     * Schedule a reload, in the background, when any media within the page has expired.
     */
    private suspend fun schedulePageReload(page: Page) {
        // Server time is used for both the comparisons and the delay arithmetic.
        val now = OnDemandApp.shared.getServerTime()
        val nowMs = now.time
        // A value of -1 means no future coverage time has been found yet.
        var delay = -1L

        // Null slots contribute no modules.
        page.slots().flatMap { it?.modules.orEmpty() }.forEach { module ->
            module.items.forEach { item ->
                val video = item.realize() as? SportsVideo ?: return@forEach
                val videoMedia = video.media ?: return@forEach

                // A live video whose coverage has already ended marks the page stale at once and
                // returns, so no timer is started.
                if (video.isLive() && (videoMedia.coverageEndTime?.before(now) == true)) {
                    GlobalScope.launch(Dispatchers.Main) {
                        coverageEndTime = videoMedia.coverageEndTime!!
                        needsReload = true
                    }
                    return
                }
                // A future start time wins; otherwise a future end time is used. Both yield a
                // positive delay.
                val refreshTime = when {
                    videoMedia.coverageStartTime?.after(now) == true -> videoMedia.coverageStartTime
                    (videoMedia.coverageEndTime?.after(now) == true) -> videoMedia.coverageEndTime
                    else -> null
                }
                refreshTime?.let {
                    val refreshDelay = it.time - nowMs
                    // Keeps the nearest time. For example, items at +10 min and +5 min give a
                    // delay of 5 min.
                    delay = if (delay > 0) Math.min(refreshDelay, delay) else refreshDelay
                }
            }
        }

        // With no upcoming coverage, the delay falls back to half an hour.
        if (delay < 0) {
            delay = DateUtils.HOUR_IN_MILLIS / 2
        }

        // For example, a 30 min delay stores now plus 29 min 59 s.
        coverageEndTime = Date(nowMs + delay - DateUtils.SECOND_IN_MILLIS)

        // delay is cancellable, so cancelling reloadJob from load or detach ends the coroutine
        // here and the flag is not set.
        delay(delay)

        if (coroutineContext.isActive) {
            GlobalScope.launch(Dispatchers.Main) {
                // Only the flag is set here; cached data is cleared the next time load runs.
                needsReload = true
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /* Search analytics properties until we find a valid value, and return that */
        fun findAnalyticsValue(page: Page, property: AnalyticsProperty): String? =
            page.analytics?.asSequence()
                ?.mapNotNull { it as? SegmentAnalyticsBundle }
                ?.mapNotNull { it.properties?.get(property.v1) }
                ?.firstOrNull()
                ?: page.analyticsV2?.asSequence()
                    ?.mapNotNull { it as? SegmentAnalyticsBundle }
                    ?.mapNotNull { it.properties?.get(property.v2) }
                    ?.firstOrNull()
    }
}

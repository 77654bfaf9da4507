/*
 * Builds the adapter list for the TV home screen and keeps its content cache fresh. load fetches
 * the home page and the play state in parallel, turns the page's hero, main and below slots into
 * belt adapters through buildAdapters, adds a back-to-top item and emits the result as a
 * ViewState. It also starts a coroutine that waits until the next sports coverage start or end, or
 * 30 minutes if there is none, and then sets needsRefresh. Whenever needsRefresh is set, the next
 * load clears cached content first, and detaching the view sets it too and cancels the timer.
 */
package nz.co.obretor.ondemand.home

import android.content.Context
import app.tv.belt.TvModuleBeltItem
import com.github.chuross.recyclerviewadapters.LocalAdapter
import io.reactivex.subjects.PublishSubject
import app.toggles.FeatureToggles
import app.home.hero.BackToTopItem
import app.home.hero.ChannelBeltItem
import animation.PagePresenter
import app.callbacks.DispatchClickListener
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import java.util.Date
import kotlin.Pair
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
import nz.co.obretor.ondemand.common.model.ContentLink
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

class HomePresenterTVNew(val context: Context) : BaseTVPresenter<HomePresenterTVNew.ViewState, HomePresenterTVNew>() {
    companion object {
        /**
         * All three are 0: featuredPosition is compared with FEATURED_MODULE and
         * SPORTS_FEATURED_MODULE, and DEFAULT_POSITION is the insert index for hero links.
         */
        const val DEFAULT_POSITION = 0
        const val FEATURED_MODULE = 0
        const val SPORTS_FEATURED_MODULE = 0

        @JvmStatic
        fun findAnalyticsValue(page: Page, complete: AnalyticsProperty): String? {
            page.analytics?.forEach {
                (it as? SegmentAnalyticsBundle)?.properties?.get(complete.v1)?.apply {
                    return this
                }
            }

            page.analyticsV2?.forEach {
                (it as? SegmentAnalyticsBundle)?.properties?.get(complete.v2)?.apply {
                    return this
                }
            }
            return null
        }
    }

    val pageSubject = PublishSubject.create<Pair<SegmentAnalyticsBundle, SegmentAnalyticsBundle>>()
    /**
     * Starts true so the first load clears cached content.
     */
    var needsRefresh = true
    private val scope = CoroutineScope(Dispatchers.Default)
    private var reloadJob: Job? = null
    /**
     * Only ever replaced by an earlier time, so it holds the soonest reload computed so far.
     */
    private var nextReloadTime: Date? = null

    override fun onViewDetached(view: BaseTVView<ViewState, HomePresenterTVNew>) {
        super.onViewDetached(view)
        // Makes the next attach reload from fresh data and stops the pending timer.
        needsRefresh = true
        reloadJob?.cancel()
    }

    fun buildAdapters(slot: Slot?, layoutPresenter: LayoutPresenter): List<LocalAdapter<*>> {
        slot ?: return listOf()

        val slotPresenter = SlotPresenter(slot, layoutPresenter)
        val adapters = mutableListOf<LocalAdapter<*>>()

        // Writes the filtered list back into the slot, so the page keeps no promotionTile modules
        // after this call.
        slot.modules = slot.modules
                .filter { it.type != "promotionTile" }

        val heroItem = slot.modules
                .filterIsInstance<HeroTile>()
                .firstOrNull()

        var featuredHeroItem = heroItem?.link
        // A hero without its own link is shown through a content link built from entityHref, or an
        // empty href if that is null.
        if (heroItem != null && featuredHeroItem == null) {
            featuredHeroItem = ContentLink().apply {
                type = "content"
                href = heroItem.entityHref ?: ""
                link = null
            }
        }

        val sportsHeroItem = slot.modules
                .filterIsInstance<SportsHeroTile>()
                .firstOrNull()


        // extract VideoRef from Hero tile and push that model into below featured content
        val heroVideoRef: ContentLink? = sportsHeroItem?.sportsVideo?.let {
            ContentLink().apply {
                type = "content"
                href = it.href ?: ""
                link = it.link
            }
        }


        val isFeaturePortraitEnabled = FeatureToggles.FeaturePortraitTiles.isEnabled()

        // becomes 1 once a hero link has been placed into a featured content module
        var featuredPosition = 0
        // Branch order matters: large landscape tiles win even for FeaturedContent. Only the first
        // FeaturedContent reached while featuredPosition is 0 gets a hero link. If both a HeroTile
        // and a SportsHeroTile exist, the HeroTile link goes into that module and sets
        // featuredPosition to 1, so the sports link is never inserted.
        slot.modules.forEach { module ->
            if (module.hasLargeLandscapeTiles()) {
                adapters += TvModuleBeltItem(context, module, slotPresenter)
            } else if (featuredHeroItem != null && featuredPosition == FEATURED_MODULE
                    && module is FeaturedContent) {

                // The href check keeps the hero item from appearing twice, even when buildAdapters
                // runs again on the same mutated module.
                if ((module.items.none { it.href == featuredHeroItem.href })) {
                    module.items.add(DEFAULT_POSITION, featuredHeroItem)
                }

                adapters += TvModuleBeltItem(context, module, slotPresenter, compactMovies = isFeaturePortraitEnabled)
                featuredPosition = 1

            } else if (heroVideoRef != null && featuredPosition == SPORTS_FEATURED_MODULE && module is FeaturedContent) {

                if ((module.items.none { it.href == heroVideoRef.href })) {
                    module.items.add(DEFAULT_POSITION, heroVideoRef)
                }

                adapters += TvModuleBeltItem(context, module, slotPresenter, compactMovies = isFeaturePortraitEnabled)
                featuredPosition = 1
            } else if (module is FeaturedFavourites || module is ItemStrip) {
                adapters += TvModuleBeltItem(context, module, slotPresenter, compactMovies = isFeaturePortraitEnabled)
            } else if (module is FeaturedContent) {
                // A FeaturedContent whose first item resolves to a Channel becomes a channel belt;
                // an empty module gets null here and falls to the plain belt.
                with(module.items.getOrNull(0)?.realize()) {
                    if (this is Channel) {
                        adapters += ChannelBeltItem(context, module)
                    } else {
                        adapters += TvModuleBeltItem(context, module, slotPresenter, compactMovies = isFeaturePortraitEnabled)
                    }
                }
            }
        }
        return adapters
    }

    fun load(trackAnalytics: Boolean) {

        if (needsRefresh) {
            TvnzPlay.CONTENT_API().clearCachedData()
        }

        // Later loads reuse the cache until a detach or the reload timer sets this again.
        needsRefresh = false

        val homePageSingle = ContentServiceBroker.instance.getHomePageContent()
        val playStateSingle = ContentIoServiceBroker.instance.loadPlayState()

        // Zip waits for both requests and fails if either fails; the play-state map is discarded,
        // so only its completion counts.
        val singleWrapped = Single.zip<Page, Map<String, PlayState.VideoState>, Page>(
                homePageSingle, playStateSingle,
                BiFunction { page, _ -> page }
        )

        subscribeSingle(singleWrapped.observeOn(AndroidSchedulers.mainThread()),
                onSuccess = { page: Page ->
                    ContentService.Factory.linkParentReferences(page)
                    val layout = page.layout
                    val layoutPresenter = LayoutPresenter(layout, PagePresenter(page))
                    val adapters = mutableListOf<LocalAdapter<*>>()

                    adapters += buildAdapters(page.heroSlot, layoutPresenter)
                    adapters += buildAdapters(page.mainSlot, layoutPresenter)
                    adapters += buildAdapters(page.belowSlot, layoutPresenter)

                    val backToTop = BackToTopItem(context, clickListener = DispatchClickListener(2, page, this))
                    adapters += backToTop

                    reloadJob = scope.launch {
                        // Coverage times are compared with server time, not the device clock.
                        val now = OnDemandApp.shared.getServerTime()

                        // -1 marks that no upcoming coverage time has been found yet.
                        var refreshInterval = -1L
                        page.slots().forEach { slot ->
                            slot?.modules?.forEach { module ->
                                module.items.forEach { ref ->
                                    val video = ref.realize() as? SportsVideo
                                    // For each sports video, take its coverage start if that is
                                    // still ahead, else its end if that is still ahead, else
                                    // nothing.
                                    val videoCoverage = video?.media?.let { mediaRef ->
                                        if (mediaRef.coverageStartTime?.after(now) == true) {
                                            return@let mediaRef.coverageStartTime
                                        } else if (mediaRef.coverageEndTime?.after(now) == true) {
                                            return@let mediaRef.coverageEndTime
                                        } else {
                                            return@let null
                                        }
                                    }

                                    videoCoverage?.let { coverage ->
                                        var candidateInterval = coverage.time - now.time

                                        // Candidates are always positive because the time must be
                                        // after now, so this keeps the smallest. For example, a
                                        // start 20 minutes away gives 1,200,000 ms and an end 5
                                        // minutes away gives 300,000 ms, so the result is 300,000.
                                        if (refreshInterval > 0) {
                                            candidateInterval = minOf(candidateInterval, refreshInterval)
                                        }

                                        refreshInterval = candidateInterval
                                    }
                                }
                            }
                        }

                        // With no sports coverage ahead, the reload falls back to 30 minutes
                        // (1,800,000 ms).
                        if (refreshInterval < 0) {
                            // 30 minutes fallback reload timer
                            refreshInterval = 1_800_000
                        }

                        val nextReloadTime = Date(now.time + refreshInterval)
                        this@HomePresenterTVNew.nextReloadTime.let {
                            if (it == null || it.after(nextReloadTime)) {
                                this@HomePresenterTVNew.nextReloadTime = nextReloadTime
                            }
                        }

                        // If reloadJob is cancelled, this delay throws a cancellation exception
                        // and the flag is never set.
                        delay(refreshInterval)
                        if (isActive) {
                            // The flag is set on the main thread, where load reads it. Setting it
                            // does not reload by itself; the next load clears the cache.
                            GlobalScope.launch(Dispatchers.Main) {
                                needsRefresh = true
                            }
                        }
                    }

                    viewStateSubject.onNext(ViewState(adapters))

                    if (trackAnalytics) {
                        // Tracking is skipped when no view or activity is attached; v1 analytics
                        // are sent first, then v2 with the extra flag set to true.
                        view?.activity?.apply {
                            Segment.shared.track(this, page.analytics)
                            Segment.shared.track(this, page.analyticsV2, true)
                        }
                    }
                })
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Every attach reloads the page and records analytics.
        load(true)
    }

    data class ViewState(val adapters: List<LocalAdapter<*>>)
}

/*
 * Builds the TV post-play screen shown after a video ends: a hero tile for the next video to play
 * and a content belt of the remaining related videos. `load` runs on each view attach. It takes a
 * module from `AnalyticsModuleBuilder.createVideoModule` and, on the io scheduler, reorders the
 * module's items in place around the just-played video. It also collects analytics segment bundles
 * from the module and its ancestors, then emits a `ViewState` on the main thread. The `autoPlay`
 * field carries over between loads, so only the first hero built by an instance can auto-play.
 */
package nz.co.obretor.ondemand.player

import app.analytics.AnalyticsModuleBuilder
import android.content.Context
import android.view.View
import app.tv.belt.ContentBeltModuleView
import com.welveza.core4.extensions.isNotNullOrEmpty
import com.github.chuross.recyclerviewadapters.LocalAdapter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty.CATEGORY_NAME
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty.CONTROL_GROUP
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty.ITEM_POSITION
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty.LAYOUT_TYPE
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty.MODULE_NAME
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty.MODULE_POSITION
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty.PAGE_TYPE
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty.SIMULCAST_NAME
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty.SLOT_NAME
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.BaseVideo
import nz.co.obretor.ondemand.common.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.ui.presenters.LayoutPresenter
import nz.co.obretor.ondemand.common.ui.presenters.SlotPresenter
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.PostPlayHeroItemAdapter

/**
 * `preSelectedPosition` drives layout. With -1, auto-play is allowed. With 0, the next tile also
 * leads the belt and belt index 0 is selected. With a positive value n, belt index n-1 is
 * selected.
 */
class PostPlayPresenterTV(
        val appContext: Context,
        contentAPI: ContentServiceBroker,
        val videoId: String,
        val videoType: String,
        val preSelectedPosition: Int) : BaseTVPresenter<PostPlayPresenterTV.ViewState, PostPlayPresenterTV>() {

    /**
     * `adapters` are in display order (hero, then belt), and `preSelectedPosition` is the
     * constructor value lowered by one when positive.
     */
    data class ViewState(
            val adapters: List<LocalAdapter<*>>,
            val preSelectedPosition: Int)

    /**
     * Cleared after the first hero adapter is built, so heroes from later loads on the same
     * presenter never auto-play.
     */
    private var autoPlay = true

    override fun onViewAttached() {
        super.onViewAttached()
        load()
    }

    fun load() {
        // Runs on the calling thread; a null module emits an empty `ViewState` straight away
        // without going through Rx.
        val autoPlayTracking = AnalyticsModuleBuilder.createVideoModule(1, videoId, "post_play")
        if (autoPlayTracking == null) {
            // For example, `preSelectedPosition` 3 is emitted as 2, while 0 and -1 pass through
            // unchanged.
            viewStateSubject.onNext(ViewState(listOf(), if (preSelectedPosition > 0) preSelectedPosition - 1 else preSelectedPosition))
        } else {
            // `Single.just` captures the module now, and the map body mutates that module's
            // `items` list directly.
            val posts = Single.just(autoPlayTracking).map {
                val list = arrayListOf<LocalAdapter<*>>()

                // Index of the video that has just been played
                var preSelected = -1
                // The first item whose realized `BaseVideo` has the watched id wins; items that
                // don't realize to a `BaseVideo` never match.
                for ((index, i) in it.items.withIndex()) {
                    val video = i.realize() as? BaseVideo
                    if (video?.videoId == videoId) {
                        preSelected = index
                        break
                    }
                }

                var tileToPlay: ContentLink? = null

                val contentLinks = mutableListOf<ContentLink>()
                // When the watched video is found, the belt excludes it. With [A,B,C,D] and B
                // played, the tile is C and the belt is [D,A]. With A played, the tile is B and
                // the belt is [C,D].
                if(preSelected != -1) {
                    val nextIndex = preSelected + 1
                    val newLinks = mutableListOf<ContentLink>()
                    // The just-played video was last, so play wraps to the first item. With
                    // [A,B,C,D] and D played: tile A, belt [B,C]. The belt stays empty unless more
                    // than one item remains.
                    if(nextIndex == it.items.size) {
                        tileToPlay = it.items.removeAt(0)
                        if(it.items.size > 1)
                            newLinks.addAll(it.items.subList(0, it.items.size - 1))
                    } else {
                        tileToPlay = it.items.removeAt(nextIndex)
                        newLinks.addAll(it.items.subList(nextIndex, it.items.size))
                        if(preSelected > 0) {
                            newLinks.addAll(it.items.subList(0, preSelected))
                        }
                    }

                    // With `preSelectedPosition` 0 the tile is also the belt's first entry.
                    // Otherwise it is handed to the belt separately through `contentLinks`.
                    if(preSelectedPosition == 0) {
                        newLinks.add(0, tileToPlay)
                    } else {
                        contentLinks.add(tileToPlay)
                    }
                    // The module now holds only the belt items, with its preselection reset to the
                    // start.
                    it.items.clear()
                    it.items.addAll(newLinks)
                    it.preselectedItemPosition = 0
                } else {
                    // When the watched video isn't in the module, the first item becomes the tile.
                    // An empty module yields no tile and no hero.
                    if (it.items.isNotEmpty()) {
                        val autoPlayItem = it.items.removeAt(0)
                        tileToPlay = autoPlayItem
                        contentLinks.add(autoPlayItem)
                    }
                    // Used later as the belt's `endPosition`.
                    preSelected = 0
                }

                var control: Int? = null
                // A hero is built only if the tile realizes to a non-null item.
                val realizedAutoplayMediaItem = tileToPlay?.realize()
                if(tileToPlay != null && realizedAutoplayMediaItem != null) {
                    // The match is case-insensitive, so "News" or "SPORT" still select the
                    // specific screens.
                    val screen = when {
                        videoType.equals("news", true) -> NavigateEvent.Screen.NEWS_VIDEO
                        videoType.equals("sport", true) -> NavigateEvent.Screen.SPORT_VIDEO
                        else -> NavigateEvent.Screen.VIDEO
                    }

                    control = R.id.post_play_tile_image_container

                    val analyticsBundles: ArrayList<AnalyticsBundle> = arrayListOf()

                    // These keys are passed to each segment copy below and are also dropped from
                    // the synthesized `VIDEO_AUTO_PLAY` bundle's properties.
                    val excludedProperties = listOf(
                            CATEGORY_NAME.v2,
                            SIMULCAST_NAME.v2,
                            SLOT_NAME.v2,
                            PAGE_TYPE.v2,
                            LAYOUT_TYPE.v2,
                            MODULE_NAME.v2,
                            MODULE_POSITION.v2,
                            ITEM_POSITION.v2,
                            CONTROL_GROUP.v2)

                    // Copy all segments
                    it.parent?.parent?.parent?.analyticsV2?.let { previousAnalyticsBundles ->
                        AnalyticsModuleBuilder.copySegmentBundlesWithAutoPlay(previousAnalyticsBundles, analyticsBundles, "post_play", excludedProperties)
                    }
                    // Ancestors are visited outermost first, great-grandparent to the module
                    // itself, and each level lacking `analyticsV2` is skipped.
                    it.parent?.parent?.analyticsV2?.let { previousAnalyticsBundles ->
                        AnalyticsModuleBuilder.copySegmentBundlesWithAutoPlay(previousAnalyticsBundles, analyticsBundles, "post_play", excludedProperties)
                    }
                    it.parent?.analyticsV2?.let { previousAnalyticsBundles ->
                        AnalyticsModuleBuilder.copySegmentBundlesWithAutoPlay(previousAnalyticsBundles, analyticsBundles, "post_play", excludedProperties)
                    }
                    it.analyticsV2?.let { previousAnalyticsBundles ->
                        AnalyticsModuleBuilder.copySegmentBundlesWithAutoPlay(previousAnalyticsBundles, analyticsBundles, "post_play", excludedProperties)
                    }

                    // If the tile has no auto-play event but has a follow-link event, a
                    // `VIDEO_AUTO_PLAY` bundle is synthesized from it. It gets the same type and
                    // name, and the properties minus the excluded keys. It is prepended to the
                    // tile's bundles, with a null list treated as empty.
                    if (SegmentAnalyticsBundle.findEventBundle(AnalyticsEvent.VIDEO_AUTO_PLAY, tileToPlay.analyticsV2, true) == null) {
                        val videoPlayBundle = SegmentAnalyticsBundle.findEventBundle(AnalyticsEvent.FOLLOW_LINK, tileToPlay.analyticsV2, true)
                        if (videoPlayBundle != null) {
                            val autoPlayBundle = SegmentAnalyticsBundle()
                            autoPlayBundle.event = AnalyticsEvent.VIDEO_AUTO_PLAY.v2
                            autoPlayBundle.type = videoPlayBundle.type
                            autoPlayBundle.name = videoPlayBundle.name
                            val properties = HashMap<String, String>()
                            videoPlayBundle.properties?.keys?.forEach {key ->
                                if (!excludedProperties.contains(key))
                                    properties.put(key, videoPlayBundle.properties!![key]!!)
                            }
                            autoPlayBundle.properties = properties
                            tileToPlay.analyticsV2 = listOf(autoPlayBundle) + (tileToPlay.analyticsV2 ?: listOf())
                        }
                    }

                    // The hero gets a single-item copy of the module that carries the collected
                    // ancestor bundles instead of the module's own, with v1 `analytics` emptied
                    // and position fixed at 1.
                    val limitedRelatedVideos = Module().apply {
                        analyticsV2 = analyticsBundles
                        analytics = listOf()
                        parent = it.parent
                        id = it.id
                        type = it.type
                        tileLayout = it.tileLayout
                        title = it.title
                        embedded = it.embedded
                        position = 1
                        items = mutableListOf(tileToPlay)
                        nextPage = it.nextPage
                    }

                    // True only for the first hero, when `preSelectedPosition` is -1 and
                    // `slotIndex` is 0 or not a multiple of 30. For example, 0 and 31 allow it,
                    // while 30 and 60 don't.
                    val shouldAutoPlay = if (autoPlay) {
                        val slotIndex = AnalyticsModuleBuilder.slotIndex
                        if ((slotIndex == 0 || slotIndex % 30 != 0) && preSelectedPosition == -1) {
                            true
                        } else {
                            false
                        }
                    } else false

                    // Added before the belt, so the hero is always first in the adapter list.
                    list.add(PostPlayHeroItemAdapter(appContext, videoId, realizedAutoplayMediaItem, limitedRelatedVideos, screen, shouldAutoPlay))

                    autoPlay = false
                    it.position = 1
                }
                // The belt is created only if items remain after reordering. `initialPosition` is
                // 0 only for `preSelectedPosition` 0, and `endPosition` is the watched video's
                // original index, or 0 when it wasn't found.
                if (it.items.isNotNullOrEmpty()) {
                    val belt = ContentBeltModuleView(appContext, it, SlotPresenter(Slot(), LayoutPresenter(null, ModuleRootPresenter(it))),
                            overrideSlotName = "post_play", initialPosition = if (preSelectedPosition == 0) 0 else -1,
                            endPosition = preSelected, contentLinks = contentLinks)
                    belt.titleVisible = true
                    belt.titleView?.visibility = View.VISIBLE

                    // The selection is recorded as pending and also applied to the grid if it
                    // already exists; any exception from the grid is ignored, leaving the pending
                    // value in place.
                    if (preSelectedPosition > 0) {
                        val olderIndex = preSelectedPosition - 1
                        belt.pendingSelection = olderIndex

                        try {
                            belt.gridViewRef?.get()?.let {
                                it.selectedPosition = olderIndex
                                it.scrollToPosition(olderIndex)
                            }
                        } catch (e: Exception) {
                        }
                    } else if (preSelectedPosition == 0) {
                        // Same as above, but selecting the first belt entry.
                        belt.pendingSelection = 0

                        try {
                            belt.gridViewRef?.get()?.let {
                                it.selectedPosition = 0
                                it.scrollToPosition(0)
                            }
                        } catch (e: Exception) {
                        }
                    }
                    list.add(belt)
                }
                // Contains the hero, the belt, both, or neither.
                list
            }

            // Any error thrown in the map becomes an empty adapter list, so the view still
            // receives a `ViewState`. The reordering runs on io, and the state is emitted on the
            // main thread.
            subscribeSingle(posts.onErrorReturn { arrayListOf() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()), { adapters ->
                viewStateSubject.onNext(ViewState(adapters, if (preSelectedPosition > 0) preSelectedPosition - 1 else preSelectedPosition))
            }, { false })
        }

    }
}

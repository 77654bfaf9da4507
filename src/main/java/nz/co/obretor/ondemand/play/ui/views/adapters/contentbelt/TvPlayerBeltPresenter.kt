/*
 * Handles clicks on the tiles of a belt shown in the TV player, sends Segment analytics for them,
 * and pages in more items for the belt's module. itemClicked is the entry point: it re-announces
 * the current entry, routes a "more" tile to a hub or category screen, or realises the item and
 * posts a navigation or long-press event, tracking the click first. Each tracking method builds V1
 * and V2 bundles separately from the link's own analytics and from properties supplied by the
 * parent presenter. loadMoreItems fetches the next page off the main thread and splices the
 * results into the module's item list, with loadingMore preventing overlapping requests.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.contentbelt

import app.analytics.AnalyticsModuleBuilder
import app.events.BeltItemEvent
import org.greenrobot.eventbus.EventBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.BeltItemLongPressEvent
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.BaseVideo
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.ui.presenters.ModulePresenter
import nz.co.obretor.ondemand.common.ui.presenters.TilePresenter

/**
 * [TilePresenter] for the items of a TV player belt.
 */
class TvPlayerBeltPresenter(
    val module: Module,
    parentPresenter: ModulePresenter,
    val itemId: String? = null,
    val offset: Int = 0
) : TilePresenter(parentPresenter) {

    /**
     * Both analytics properties use a getter, so the parent presenter's values are read again on
     * every access rather than copied once.
     */
    override val analytics get() = parentPresenter.analytics
    override val analyticsV2 get() = parentPresenter.analyticsV2

    /**
     * Set while a next-page request is in flight and cleared in both the success and error
     * handlers, so a call to loadMoreItems during a request returns at once.
     */
    var loadingMore = false

    /**
     * Built once, on first access, from the module's more link; stays null when the module has
     * none.
     */
    private val moreLink by lazy {
        module.moreLink?.run {
            ContentLink.createAsMore(this)
        }
    }

    /**
     * Tracks a FOLLOW_LINK event for V1 and then V2 analytics. Each block reuses the link's own
     * FOLLOW_LINK bundle if one exists, and otherwise creates a new bundle only when the parent
     * presenter supplies properties.
     */
    fun trackItemClick(contentLink: ContentLink, position: Int) {
        contentLink.analytics?.let { analyticsEvents ->
            val existingEventBundle =
                SegmentAnalyticsBundle
                    .findEventBundle(AnalyticsEvent.FOLLOW_LINK, analyticsEvents)
            val segmentBundlePropertiesMap =
                parentPresenter.bundleSegmentAnalyticsProperties(
                    AnalyticsEvent.FOLLOW_LINK
                )
            val bundle =
                existingEventBundle
                    ?: if (segmentBundlePropertiesMap.isNotEmpty()) {
                        Segment.shared.createSegmentAnalyticsBundleV1(
                            null, AnalyticsEvent.FOLLOW_LINK
                        )
                    } else {
                        // Leaves only the V1 block, so V2 tracking still runs.
                        return@let
                    }

            // Parent properties are merged over the bundle's own, replacing values under the same
            // keys.
            bundle.properties?.putAll(segmentBundlePropertiesMap)

            bundle.properties?.run {
                val property = AnalyticsProperty.ITEM_POSITION
                // The position is written only when the key is already present, so a bundle
                // without it gets no position. Example: position 3 in a slot named "post_play" is
                // recorded as "4".
                if (this.containsKey(property.v1)) {
                    var pos = position
                    if (this[AnalyticsProperty.SLOT_NAME.v1] == "post_play") {
                        pos++
                    }
                    this.put(property.v1, pos.toString())
                }
            }

            bundle.properties?.run {
                val property = AnalyticsProperty.MODULE_POSITION
                if (this.containsKey(property.v1)) {
                    // The module position comes from the parent presenter, not from this belt's
                    // tile.
                    this.put(property.v1, parentPresenter.modulePosition.toString())
                }
            }

            Segment.shared.track(
                CommonGlobal.application.context(),
                bundle
            )
        }

        contentLink.analyticsV2?.let { analyticsEvents ->
            val existingEventBundle =
                SegmentAnalyticsBundle
                    .findEventBundle(AnalyticsEvent.FOLLOW_LINK, analyticsEvents, segment = true)
            val segmentBundlePropertiesMap =
                parentPresenter.bundleSegmentAnalyticsPropertiesV2(
                    AnalyticsEvent.FOLLOW_LINK
                )
            val bundle =
                existingEventBundle
                    ?: if (segmentBundlePropertiesMap.isNotEmpty()) {
                        Segment.shared.createSegmentAnalyticsBundleV2(
                            null, AnalyticsEvent.FOLLOW_LINK
                        )
                    } else {
                        // Exits the whole method; as V2 is the last block, this only skips V2
                        // tracking.
                        return
                    }

            bundle.properties?.putAll(segmentBundlePropertiesMap)

            bundle.properties?.run {
                val property = AnalyticsProperty.ITEM_POSITION
                if (this.containsKey(property.v2)) {
                    var pos = position
                    if (this[AnalyticsProperty.SLOT_NAME.v2] == "post_play") {
                        pos++
                    }
                    this.put(property.v2, pos.toString())
                }
            }

            bundle.properties?.run {
                val property = AnalyticsProperty.MODULE_POSITION
                if (this.containsKey(property.v2)) {
                    this.put(property.v2, parentPresenter.modulePosition.toString())
                }
            }

            // The third argument is passed for V2 bundles, matching the segment = true lookup
            // above.
            Segment.shared.track(
                CommonGlobal.application.context(),
                bundle,
                true
            )
        }
    }

    /**
     * Unlike trackItemClick, this always creates fresh V1 and V2 bundles and tracks both, even
     * when the link is null. Properties are copied in order: the link's own MORE_LINK bundle, then
     * the parent's FOLLOW_LINK properties, then its MORE_LINK properties, with later values
     * replacing earlier ones under the same key.
     */
    fun trackMoreItemClick(contentLink: ContentLink?, position: Int) {
        val bundleV1 =
            Segment.shared.createSegmentAnalyticsBundleV1(null, AnalyticsEvent.MORE_LINK)

        (contentLink)?.let { link ->
            link.analytics?.let { analyticsEvents ->
                val existingEventBundle =
                    SegmentAnalyticsBundle
                        .findEventBundle(
                            AnalyticsEvent.MORE_LINK,
                            analyticsEvents
                        )
                // The non-null assertion means a created bundle without a properties map throws
                // here.
                existingEventBundle?.properties?.let { properties ->
                    bundleV1.properties!!.putAll(properties)
                }
            }
        }

        bundleV1.properties!!.putAll(
            parentPresenter.bundleSegmentAnalyticsProperties(
                AnalyticsEvent.FOLLOW_LINK
            )
        )
        bundleV1.properties!!.putAll(
            parentPresenter.bundleSegmentAnalyticsProperties(
                AnalyticsEvent.MORE_LINK
            )
        )

        // The V1 position is written as given, with no "post_play" increment, unlike the V2 bundle
        // below.
        bundleV1.properties?.run {
            val property = AnalyticsProperty.ITEM_POSITION
            if (this.containsKey(property.v1)) {
                this.put(property.v1, position.toString())
            }
        }

        bundleV1.properties?.run {
            val property = AnalyticsProperty.MODULE_POSITION
            if (this.containsKey(property.v1)) {
                this.put(property.v1, parentPresenter.modulePosition.toString())
            }
        }

        val bundleV2 =
            Segment.shared.createSegmentAnalyticsBundleV2(null, AnalyticsEvent.MORE_LINK)

        (contentLink)?.let { link ->
            link.analyticsV2?.let { analyticsEvents ->
                val existingEventBundle =
                    SegmentAnalyticsBundle
                        .findEventBundle(
                            AnalyticsEvent.MORE_LINK,
                            analyticsEvents,
                            segment = true
                        )
                existingEventBundle?.properties?.let { properties ->
                    bundleV2.properties!!.putAll(properties)
                }
            }
        }

        bundleV2.properties!!.putAll(
            parentPresenter.bundleSegmentAnalyticsPropertiesV2(
                AnalyticsEvent.FOLLOW_LINK
            )
        )
        bundleV2.properties!!.putAll(
            parentPresenter.bundleSegmentAnalyticsPropertiesV2(
                AnalyticsEvent.MORE_LINK
            )
        )

        bundleV2.properties?.run {
            val property = AnalyticsProperty.ITEM_POSITION
            if (this.containsKey(property.v2)) {
                var pos = position
                if (this[AnalyticsProperty.SLOT_NAME.v2] == "post_play") {
                    pos++
                }
                this.put(property.v2, pos.toString())
            }
        }

        bundleV2.properties?.run {
            val property = AnalyticsProperty.MODULE_POSITION
            if (this.containsKey(property.v2)) {
                this.put(property.v2, parentPresenter.modulePosition.toString())
            }
        }

        Segment.shared.track(
            CommonGlobal.application.context(),
            bundleV1
        )
        Segment.shared.track(
            CommonGlobal.application.context(),
            bundleV2,
            true
        )
    }

    /**
     * Called on click.
     */
    override fun itemClicked(contentLink: ContentLink?, position: Int) {
        // A null link is ignored, with no tracking and no event.
        if (contentLink == null) return

        // Only when this belt knows its current item: a tile matching it posts BeltItemEvent and
        // stops, without tracking or navigating.
        itemId?.let {
            val realised = contentLink.realize()
            // Videos are matched by videoId, other items by id; if realize gives null the id is
            // null and cannot match the non-null itemId.
            val id = (realised as? BaseVideo)?.videoId ?: realised?.id

            if (id == itemId) {
                // this is the current entry
                EventBus.getDefault().post(BeltItemEvent(contentLink))
                return
            }
        }

        // Both branches pass position + 1, so adapter index 0 is reported as position 1.
        if (contentLink.type == ":Internal:More:") {
            trackMoreItemClick(contentLink, position + 1)

            val link = contentLink.link
            // A link containing a query string opens the hub sub-screen with href; any other link,
            // including null, opens the category screen with link.
            if (link != null && link.contains("?")) {
                EventBus.getDefault().post(
                    NavigateEvent.push(
                        NavigateEvent.Screen.HUB_SUB,
                        contentLink.href
                    )
                )
            } else {
                EventBus.getDefault().post(
                    NavigateEvent.push(
                        NavigateEvent.Screen.CATEGORY,
                        contentLink.link
                    )
                )
            }
        } else {
            // An item that cannot be realised returns before tracking, so nothing is recorded.
            val item = contentLink.realize() ?: return

            trackItemClick(contentLink, position + 1)
            // The player's belt and the post-play screen are built from the belt the tile was in
            AnalyticsModuleBuilder.module = parentPresenter.module

            // A Programme posts the long-press event even on a plain click; every other item
            // pushes a navigation with the OTHER_BELT screen.
            if (item is Programme) {
                EventBus.getDefault().post(BeltItemLongPressEvent(contentLink))
            } else {
                EventBus.getDefault().post(NavigateEvent.push(item, NavigateEvent.Screen.OTHER_BELT))
            }
        }
    }

    /**
     * Load more items.
     */
    fun loadMoreItems(callback: () -> Unit) {
        // Nothing happens while a load is running or once the module has no next page.
        if (loadingMore || module.nextPage == null) return
        loadingMore = true
        // The request runs on the io scheduler and results are observed on the main thread, so the
        // module's items are changed on the main thread.
        ContentServiceBroker.instance.getModuleNextPage(module.nextPage!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            module.apply {
                // Each new item's parent is set to the module before insertion.
                it.items.forEach { item -> item.parent = this }
                // New items go before the last offset entries. Example: 10 items with offset 2
                // insert the page at index 8, keeping the trailing two at the end.
                items.addAll(items.size - offset, it.items)
                // Replacing nextPage advances paging; a null value stops further loads.
                nextPage = it.nextPage
            }
            loadingMore = false
            callback.invoke()
        }, {
            module.apply {
                // On error nextPage is cleared, so no more pages are requested, and the callback
                // still runs so the caller can refresh.
                nextPage = null
            }
            loadingMore = false
            callback.invoke()
        })
    }
}

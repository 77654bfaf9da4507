/*
 * Turns a tap on a tile into analytics and an event on the default EventBus. Analytics are built
 * twice, once from the V1 lists and once from the V2 lists. Each build merges the link's own event
 * properties with those collected up the parent presenter chain before Segment tracks it. Plain
 * content links are tracked as FOLLOW_LINK and more-links as MORE_LINK, and the item and module
 * positions are filled in after the merge.
 */
package nz.co.obretor.ondemand.common.ui.presenters

import app.analytics.AnalyticsModuleBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.BeltItemLongPressEvent
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.events.RefreshTileEvent
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.Programme

/**
 * The listener, if given, only sees V2 follow-link bundles.
 */
abstract class TilePresenter(override val parentPresenter: ModulePresenter, val topPickHelperListener: TopPickAnalyticsHelperListener? = null) : ComponentPresenter(parentPresenter) {

    /**
     * Each version is skipped when the link has no list for it, even if ancestors carry
     * properties. If the link lacks a FOLLOW_LINK bundle but ancestors supply some properties, a
     * fresh bundle is created so the tap is still tracked.
     */
    private fun trackItemClick(link: ContentLink, position: Int) {
        link.analytics?.let {
            var bundle = SegmentAnalyticsBundle.findEventBundle(AnalyticsEvent.FOLLOW_LINK, it)
            if (bundle == null && !parentPresenter.bundleSegmentAnalyticsProperties(AnalyticsEvent.FOLLOW_LINK).isEmpty()) {
                bundle = Segment.shared.createSegmentAnalyticsBundleV1(null, AnalyticsEvent.FOLLOW_LINK)
            }
            // Ancestor properties go in after the link's, so they win on shared keys. Position
            // keys are overwritten only when already present: for position 3 an existing item
            // position becomes "3", and a missing key stays missing.
            bundle?.let { followBundle ->
                followBundle.properties?.putAll(parentPresenter.bundleSegmentAnalyticsProperties(AnalyticsEvent.FOLLOW_LINK))
                followBundle.properties?.let { properties ->
                    if (properties.containsKey(AnalyticsProperty.ITEM_POSITION.v1)) {
                        properties.put(AnalyticsProperty.ITEM_POSITION.v1, position.toString())
                    }
                }
                followBundle.properties?.let { properties ->
                    if (properties.containsKey(AnalyticsProperty.MODULE_POSITION.v1)) {
                        properties.put(AnalyticsProperty.MODULE_POSITION.v1, parentPresenter.modulePosition.toString())
                    }
                }

                Segment.shared.track(CommonGlobal.application.context(), followBundle)
            }
        }
        link.analyticsV2?.let {
            var bundle = SegmentAnalyticsBundle.findEventBundle(AnalyticsEvent.FOLLOW_LINK, it, true)
            if (bundle == null && !parentPresenter.bundleSegmentAnalyticsPropertiesV2(AnalyticsEvent.FOLLOW_LINK).isEmpty()) {
                bundle = Segment.shared.createSegmentAnalyticsBundleV2(null, AnalyticsEvent.FOLLOW_LINK)
            }
            // The same steps for V2, except that the top-pick listener is notified before
            // tracking.
            bundle?.let { followBundle ->
                followBundle.properties?.putAll(parentPresenter.bundleSegmentAnalyticsPropertiesV2(AnalyticsEvent.FOLLOW_LINK))
                followBundle.properties?.let { properties ->
                    if (properties.containsKey(AnalyticsProperty.ITEM_POSITION.v2)) {
                        properties.put(AnalyticsProperty.ITEM_POSITION.v2, position.toString())
                    }
                }
                followBundle.properties?.let { properties ->
                    if (properties.containsKey(AnalyticsProperty.MODULE_POSITION.v2)) {
                        properties.put(AnalyticsProperty.MODULE_POSITION.v2, parentPresenter.modulePosition.toString())
                    }
                }

                topPickHelperListener?.triggerEvent(followBundle)
                Segment.shared.track(CommonGlobal.application.context(), followBundle, true)
            }
        }
    }

    /**
     * Any RefreshTileEvent unregisters this presenter from the default bus, which ends all of its
     * subscriptions.
     */
    @Subscribe
    fun onEvent(event: RefreshTileEvent) {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Unlike follow-link tracking, both bundles are always created and sent, even with a null
     * link. Properties merge in this order, with later keys winning: the link's MORE_LINK entries,
     * then the ancestors' FOLLOW_LINK entries, then the ancestors' MORE_LINK entries.
     */
    private fun trackMoreItemClick(link: ContentLink?, position: Int) {
        // Track V1
        var bundleMoreV1 = Segment.shared.createSegmentAnalyticsBundleV1(null, AnalyticsEvent.MORE_LINK)
        link?.analytics?.let { analytics ->
            SegmentAnalyticsBundle.findEventBundle(AnalyticsEvent.MORE_LINK, analytics)?.let { it.properties }?.let {
                bundleMoreV1.properties!!.putAll(it)
            }
        }
        bundleMoreV1.properties!!.putAll(parentPresenter.bundleSegmentAnalyticsProperties(AnalyticsEvent.FOLLOW_LINK))
        bundleMoreV1.properties!!.putAll(parentPresenter.bundleSegmentAnalyticsProperties(AnalyticsEvent.MORE_LINK))

        bundleMoreV1.properties?.let {
            if (it.containsKey(AnalyticsProperty.ITEM_POSITION.v1)) {
                it.put(AnalyticsProperty.ITEM_POSITION.v1, position.toString())
            }
        }

        bundleMoreV1.properties?.let {
            if (it.containsKey(AnalyticsProperty.MODULE_POSITION.v1)) {
                it.put(AnalyticsProperty.MODULE_POSITION.v1, parentPresenter.modulePosition.toString())
            }
        }

        // Track V2
        var bundleMoreV2 = Segment.shared.createSegmentAnalyticsBundleV2(null, AnalyticsEvent.MORE_LINK)

        link?.analyticsV2?.let { analytics ->
            SegmentAnalyticsBundle.findEventBundle(AnalyticsEvent.MORE_LINK, analytics, true)?.let { it.properties }?.let {
                bundleMoreV2.properties!!.putAll(it)
            }
        }

        bundleMoreV2.properties!!.putAll(parentPresenter.bundleSegmentAnalyticsPropertiesV2(AnalyticsEvent.FOLLOW_LINK))
        bundleMoreV2.properties!!.putAll(parentPresenter.bundleSegmentAnalyticsPropertiesV2(AnalyticsEvent.MORE_LINK))

        bundleMoreV2.properties?.let {
            if (it.containsKey(AnalyticsProperty.ITEM_POSITION.v2)) {
                it.put(AnalyticsProperty.ITEM_POSITION.v2, position.toString())
            }
        }

        bundleMoreV2.properties?.let {
            if (it.containsKey(AnalyticsProperty.MODULE_POSITION.v2)) {
                it.put(AnalyticsProperty.MODULE_POSITION.v2, parentPresenter.modulePosition.toString())
            }
        }

        // V1 goes out before V2, and each only after all its properties are set.
        Segment.shared.track(CommonGlobal.application.context(), bundleMoreV1)
        Segment.shared.track(CommonGlobal.application.context(), bundleMoreV2, true)
    }

    /**
     * index is 0-based; trackers get index + 1, so the first tile reports 1. A null link does
     * nothing.
     */
    open fun itemClicked(link: ContentLink?, index: Int) {
        when {
            link == null -> return
            // The :Internal:More: type marks a more-link. It is tracked as MORE_LINK and opens
            // either a hub sub-screen or a category.
            link.type == ":Internal:More:" -> {

                trackMoreItemClick(link, index + 1)

                // A link containing "?" pushes HUB_SUB with href; otherwise link is pushed to
                // CATEGORY.
                if (link.link?.contains("?") == true) {
                    EventBus.getDefault().post(NavigateEvent.push(NavigateEvent.Screen.HUB_SUB, link.href))
                } else {
                    EventBus.getDefault().post(NavigateEvent.push(NavigateEvent.Screen.CATEGORY, link.link))
                }
                return
            }
            else -> {
                // If realize() returns null, nothing is tracked or posted.
                val mediaItem = link.realize() ?: return
                trackItemClick(link, index + 1)
                // The player's belt and the post-play screen are built from the belt the tile was in
                AnalyticsModuleBuilder.module = parentPresenter.module

                // Programme items post a BeltItemLongPressEvent with the link instead of
                // navigating; all other items push the OTHER_BELT screen.
                if (mediaItem is Programme) {
                    EventBus.getDefault().post(BeltItemLongPressEvent(link))
                } else {
                    EventBus.getDefault().post(NavigateEvent.push(mediaItem, NavigateEvent.Screen.OTHER_BELT))
                }
            }
        }
    }
}

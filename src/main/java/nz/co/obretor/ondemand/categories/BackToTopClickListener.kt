/*
 * Handles a click on the back-to-top tile. It picks a slot name and a module position from the
 * page's below, main or top slot. It then builds two Segment track bundles from that, one with v1
 * property keys and one with v2 keys, each seeded from the page's own analytics properties. It
 * clears the controller's last focused view and fades the content grid out over 400 ms.
 * ScrollToTopAction runs when the fade ends, and the v2 bundle is passed to Segment.track.
 */
package nz.co.obretor.ondemand.categories

import android.view.View
import android.view.animation.DecelerateInterpolator
import app.focus.AnimationEndListener
import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.page.Page

/**
 * Listener for click on the back-to-top tile: tracks the event and fades the content grid out before scrolling it back to the top
 */
class BackToTopClickListener(val page: Page, val controller: CategoriesController, val adapter: CompositeRecyclerAdapter): View.OnClickListener {

    override fun onClick(v: View?) {

        // Only the first module of the below slot is considered; an empty module list yields null,
        // so the fallback chain below takes over.
        val lastModule = when {
            page.belowSlot?.modules != null -> page.belowSlot?.modules?.firstOrNull()
            else -> null
        }

        // Module position and slot name, falling back from the below slot to the main slot and then the top slot
        var analyticsInfo = when {
            // The position falls back to the slot's module count when the module has no position,
            // and to 0 when there is no list.
            lastModule != null -> Pair(lastModule.position ?: page.belowSlot?.modules?.size ?: 0, "below")
            else -> null
        }

        if (analyticsInfo == null) {
            analyticsInfo = when {
                // The main slot is checked before the top slot, so it wins when both have modules;
                // with neither, the result is position 0 in "top". For example, a first main
                // module with position 2 gives (2, "main").
                page.mainSlot?.modules.isNullOrEmpty().not() -> Pair(page.mainSlot?.modules?.firstOrNull()?.position ?: page.mainSlot?.modules?.size ?: 0, "main")
                page.topSlot?.modules.isNullOrEmpty().not() -> Pair(page.topSlot?.modules?.firstOrNull()?.position ?: page.topSlot?.modules?.size ?: 0, "top")
                else -> Pair(0, "top")
            }
        }

        // These three values are read once and written into both bundles under each version's own
        // key.
        val pageType = CategoriesController.getAnalyticsValue(page, AnalyticsProperty.PAGE_TYPE)
        val profileType = CategoriesController.getAnalyticsValue(page, AnalyticsProperty.PROFILE_TYPE)
        val consumerId = CategoriesController.getAnalyticsValue(page, AnalyticsProperty.CONSUMER_ID)

        var segV3: SegmentAnalyticsBundle = Segment.shared.createSegmentAnalyticsBundleV1(null, AnalyticsEvent.BACK_TO_TOP)
        segV3.type = "segment-track"
        segV3.properties?.let {
            ((page.analytics?.firstOrNull( {bundle -> bundle is SegmentAnalyticsBundle} ) as SegmentAnalyticsBundle?))?.properties?.let {segV3.properties?.putAll(it)}

            pageType?.let {segV3.properties?.put(AnalyticsProperty.PAGE_TYPE.v1, it)}
            profileType?.let {segV3.properties?.put(AnalyticsProperty.PROFILE_TYPE.v1, it)}
            consumerId?.let {segV3.properties?.put(AnalyticsProperty.CONSUMER_ID.v1, it)}

            segV3.properties?.put(AnalyticsProperty.MODULE_NAME.v1, "Back to Top")
            page.layout?.type?.let {
                segV3.properties?.put(AnalyticsProperty.LAYOUT_TYPE.v1, it)
            }
            segV3.properties?.put(AnalyticsProperty.SLOT_NAME.v1, analyticsInfo.second)
            // Positions are reported one-based: the (2, "main") example is sent as "3", and a
            // fallback position 0 becomes "1".
            segV3.properties?.put(AnalyticsProperty.MODULE_POSITION.v1, ((analyticsInfo.first) + 1).toString())
            segV3.properties?.put(AnalyticsProperty.ITEM_POSITION.v1, "1")
        }

        var segV4: SegmentAnalyticsBundle = Segment.shared.createSegmentAnalyticsBundleV2(null, AnalyticsEvent.BACK_TO_TOP)
        segV4.type = "segment-track"
        segV4.properties?.let {
            ((page.analyticsV2?.firstOrNull( {bundle -> bundle is SegmentAnalyticsBundle} ) as SegmentAnalyticsBundle?))?.properties?.let {segV4.properties?.putAll(it)}

            pageType?.let {segV4.properties?.put(AnalyticsProperty.PAGE_TYPE.v2, it)}
            profileType?.let {segV4.properties?.put(AnalyticsProperty.PROFILE_TYPE.v2, it)}
            consumerId?.let {segV4.properties?.put(AnalyticsProperty.CONSUMER_ID.v2, it)}

            segV4.properties?.put(AnalyticsProperty.MODULE_NAME.v2, "Back to Top")
            page.layout?.type?.let {
                segV4.properties?.put(AnalyticsProperty.LAYOUT_TYPE.v2, it)
            }
            segV4.properties?.put(AnalyticsProperty.SLOT_NAME.v2, analyticsInfo.second)
            segV4.properties?.put(AnalyticsProperty.MODULE_POSITION.v2, ((analyticsInfo.first) + 1).toString())
            segV4.properties?.put(AnalyticsProperty.ITEM_POSITION.v2, "1")
        }

        val analyticsBundle = Pair(segV3, segV4)

        controller.lastFocusedView = null

        // The scroll to the top waits for the end of this 400 ms decelerating fade, because
        // ScrollToTopAction is attached through the end listener.
        controller.contentGridView.animate()?.alpha(0f)
                ?.setDuration(400L)
                ?.setInterpolator(DecelerateInterpolator())
                ?.setListener(AnimationEndListener(ScrollToTopAction(adapter, controller)))
                ?.start()

        // Tracking fires immediately after the fade starts, not after the scroll completes.
        Segment.shared.track(controller.activity, analyticsBundle.second, true)
    }

}

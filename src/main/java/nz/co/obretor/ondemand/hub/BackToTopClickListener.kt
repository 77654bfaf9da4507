/*
 * Handles a click on the TV hub's back-to-top control. It picks a slot name and module position
 * for analytics and builds two Segment track bundles with the same values under V1 and V2 property
 * keys. It then fades the content grid out and leaves the scroll to ScrollToTopAction, which runs
 * when the fade ends. The slot is chosen in the order below, then main, then top. The controller's
 * last focused view is cleared before the fade starts, and both bundles are tracked after the
 * animation has been started.
 */
package nz.co.obretor.ondemand.hub

import android.view.View
import android.view.animation.DecelerateInterpolator
import app.focus.AnimationEndListener
import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.page.Page

class BackToTopClickListener(private val page: Page,
                             private val controller: HubControllerTV,
                             private val adapter: CompositeRecyclerAdapter) : View.OnClickListener {

    override fun onClick(v: View?) {
        var moduleIndex: Int
        var slotName: String

        // analytics
        val analyticBelow = page.belowSlot?.modules?.firstOrNull()
        if (analyticBelow != null) {
            // In the below slot only a null position falls back to the module count. For example,
            // with 3 modules and a null position, moduleIndex is 3 and the reported position is
            // "4".
            moduleIndex = analyticBelow.position ?: page.belowSlot?.modules?.size ?: 0
            slotName = "below"
        } else {
            val analyticMain = page.mainSlot?.modules
            if (analyticMain != null && analyticMain.isNotEmpty()) {
                val moduleMain = page.mainSlot?.modules?.firstOrNull()
                val moduleMainIndex = moduleMain?.position ?: 0
                // Unlike the below slot, a position of 0 is also replaced by the module count
                // here. For example, 2 modules with a first position of 0 give moduleIndex 2.
                moduleIndex = if (moduleMainIndex == 0) {
                    page.mainSlot?.modules?.size ?: 0
                } else {
                    moduleMainIndex
                }
                slotName = "main"
            } else {
                var moduleTop = page.topSlot?.modules

                // The top slot uses the same rule as main. A null or empty top slot gives 0, which
                // is reported as position "1".
                moduleIndex = if (moduleTop != null && moduleTop.isNotEmpty()) {
                    val test = page.topSlot?.modules?.firstOrNull()
                    val testAgain = test?.position ?: 0
                    if (testAgain == 0) {
                        page.topSlot?.modules?.size ?: 0
                    } else {
                        testAgain
                    }
                } else {
                    0
                }

                slotName = "top"
            }
        }

        // These three lookups are shared by both bundles. Each is written only when it is
        // non-null, so a missing value leaves any same-named key copied from the page's own bundle
        // in place.
        val pageType: String? = HubControllerTV.analyticsValue(page, AnalyticsProperty.PAGE_TYPE)
        val profile: String? = HubControllerTV.analyticsValue(page, AnalyticsProperty.PROFILE_TYPE)
        val consumerId: String? = HubControllerTV.analyticsValue(page, AnalyticsProperty.CONSUMER_ID)
        val segmentV1: SegmentAnalyticsBundle = Segment.shared.createSegmentAnalyticsBundleV1(null, AnalyticsEvent.BACK_TO_TOP)
        segmentV1.type = "segment-track"

        // Only the first SegmentAnalyticsBundle in page.analytics seeds the properties. The puts
        // below run after the copy, so they replace any copied key with the same name.
        val analytics = page.analytics?.firstOrNull { it is SegmentAnalyticsBundle } as? SegmentAnalyticsBundle
        analytics?.properties?.let { segmentV1.properties?.putAll(it) }

        if (pageType != null) segmentV1.properties?.put(AnalyticsProperty.PAGE_TYPE.v1, pageType)
        if (profile != null) segmentV1.properties?.put(AnalyticsProperty.PROFILE_TYPE.v1, profile)
        if (consumerId != null) segmentV1.properties?.put(AnalyticsProperty.CONSUMER_ID.v1, consumerId)
        segmentV1.properties?.put(AnalyticsProperty.MODULE_NAME.v1, "Back to Top")
        val layoutTypeV1 = page.layout?.type
        if (layoutTypeV1 != null) segmentV1.properties?.put(AnalyticsProperty.LAYOUT_TYPE.v1, layoutTypeV1)
        segmentV1.properties?.put(AnalyticsProperty.SLOT_NAME.v1, slotName)
        // The module position is reported 1-based, so moduleIndex 0 becomes "1". The item position
        // is always "1".
        segmentV1.properties?.put(AnalyticsProperty.MODULE_POSITION.v1, (moduleIndex + 1).toString())
        segmentV1.properties?.put(AnalyticsProperty.ITEM_POSITION.v1, "1")

        // The V2 bundle mirrors the V1 steps, seeded from page.analyticsV2 and keyed with the v2
        // names.
        val segmentV2: SegmentAnalyticsBundle = Segment.shared.createSegmentAnalyticsBundleV2(null, AnalyticsEvent.BACK_TO_TOP)
        segmentV2.type = "segment-track"
        val analyticsV2 = page.analyticsV2?.firstOrNull { it is SegmentAnalyticsBundle } as? SegmentAnalyticsBundle
        analyticsV2?.properties?.let { segmentV2.properties?.putAll(it) }

        if (pageType != null) segmentV2.properties?.put(AnalyticsProperty.PAGE_TYPE.v2, pageType)
        if (profile != null) segmentV2.properties?.put(AnalyticsProperty.PROFILE_TYPE.v2, profile)
        if (consumerId != null) segmentV2.properties?.put(AnalyticsProperty.CONSUMER_ID.v2, consumerId)
        segmentV2.properties?.put(AnalyticsProperty.MODULE_NAME.v2, "Back to Top")
        val layoutTypeV2 = page.layout?.type
        if (layoutTypeV2 != null) segmentV2.properties?.put(AnalyticsProperty.LAYOUT_TYPE.v2, layoutTypeV2)
        segmentV2.properties?.put(AnalyticsProperty.SLOT_NAME.v2, slotName)
        segmentV2.properties?.put(AnalyticsProperty.MODULE_POSITION.v2, (moduleIndex + 1).toString())
        segmentV2.properties?.put(AnalyticsProperty.ITEM_POSITION.v2, "1")

        // The controller's remembered focused view is dropped before the scroll is scheduled.
        controller.lastFocusedView = null


        // This animation only takes the grid to alpha 0, and nothing in this listener sets the
        // alpha back.
        controller.contentGridView.let {
            // The fade takes 400 ms. ScrollToTopAction is handed to the animator listener rather
            // than run here.
            it.animate()?.alpha(0.0f)?.setDuration(400)?.setInterpolator(DecelerateInterpolator())?.setListener(AnimationEndListener(ScrollToTopAction(adapter, controller)))?.start()
        }

        // V1 is tracked with the two-argument call. V2 passes an extra true flag.
        Segment.shared.track(controller.activity, segmentV1)
        Segment.shared.track(controller.activity, segmentV2, true)
    }
}

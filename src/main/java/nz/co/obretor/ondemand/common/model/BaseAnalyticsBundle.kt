package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle

/**
 * Base of the analytics bundles; the companion finds a bundle in a model's list by type or event.
 */
abstract class BaseAnalyticsBundle : AnalyticsBundle {
    @SerializedName("type")
    override var type: String = ""

    companion object {
        @JvmStatic
        fun findBundleByType(type: String, bundles: List<AnalyticsBundle>?): AnalyticsBundle? =
            bundles?.firstOrNull { type == it.type }

        /** The Segment track bundle of the event (its v2 name with v2 set). */
        @JvmStatic
        @JvmOverloads
        fun findBundleByEvent(event: AnalyticsEvent, bundles: List<AnalyticsBundle>?, v2: Boolean = false): AnalyticsBundle? =
            SegmentAnalyticsBundle.findEventBundle(event, bundles, v2)
    }
}

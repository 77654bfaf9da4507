package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent

/**
 * A Segment analytics bundle: the event (track bundles) or screen/page name, and its properties.
 * The companion picks the right bundle out of a model's mixed list.
 */
class SegmentAnalyticsBundle : BaseAnalyticsBundle() {
    @SerializedName("event") var event: String = ""
    @SerializedName("name") var name: String? = null
    @SerializedName("properties") var properties: HashMap<String, String>? = null

    companion object {
        const val TYPE_SEGMENT_SCREEN = "segment-screen"
        const val TYPE_SEGMENT_PAGE = "segment-page"
        const val TYPE_SEGMENT_TRACK = "segment-track"

        /**
         * A list holding one Segment bundle gives that bundle; otherwise the first screen or page
         * bundle with a name. Null when none qualifies.
         */
        @JvmStatic
        fun findDefaultBundle(bundles: List<AnalyticsBundle>?): SegmentAnalyticsBundle? {
            if (bundles == null) return null
            (bundles.singleOrNull() as? SegmentAnalyticsBundle)?.let { return it }
            return bundles.filterIsInstance<SegmentAnalyticsBundle>().firstOrNull {
                (it.type == TYPE_SEGMENT_SCREEN || it.type == TYPE_SEGMENT_PAGE) && !it.name.isNullOrEmpty()
            }
        }

        /**
         * The first track bundle for the event, its v1 name compared ignoring case; with segment
         * set, the v2 name in a v2 list.
         */
        @JvmStatic
        @JvmOverloads
        fun findEventBundle(event: AnalyticsEvent, bundles: List<AnalyticsBundle>?, segment: Boolean = false): SegmentAnalyticsBundle? =
            findEventBundle(if (segment) event.v2 else event.v1, bundles)

        @JvmStatic
        fun findEventBundle(event: String, bundles: List<AnalyticsBundle>?): SegmentAnalyticsBundle? =
            bundles?.filterIsInstance<SegmentAnalyticsBundle>()?.firstOrNull {
                it.type == TYPE_SEGMENT_TRACK && event.equals(it.event, ignoreCase = true)
            }

        @JvmStatic
        fun findBundleByType(type: String, bundles: List<AnalyticsBundle>?): SegmentAnalyticsBundle? =
            bundles?.filterIsInstance<SegmentAnalyticsBundle>()?.firstOrNull { it.type == type }
    }
}

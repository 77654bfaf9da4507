package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle

/**
 * Base of the API models that carry analytics (pages, layouts, slots, modules, links). The
 * services link each child to its parent after parsing, so a model can add its ancestors'
 * analytics properties to its own.
 */
open class BaseAnalyticsModel : Serializable {
    @SerializedName("analytics")
    var analytics: List<AnalyticsBundle>? = null

    @SerializedName("analyticsV2")
    var analyticsV2: List<AnalyticsBundle>? = null

    @Transient
    var parent: BaseAnalyticsModel? = null

    /**
     * The properties of this model's default Segment bundle (v1 list) or, with segment set, of its
     * bundle for the event (v2 list), put over those of its ancestors: nearer models win.
     */
    @JvmOverloads
    fun combineAnalyticsProperties(event: AnalyticsEvent, segment: Boolean = false): HashMap<String, String> {
        val combined = parent?.combineAnalyticsProperties(event, segment) ?: HashMap()
        val bundle = if (segment) {
            SegmentAnalyticsBundle.findEventBundle(event, analyticsV2, true)
                ?: SegmentAnalyticsBundle.findDefaultBundle(analyticsV2)
        } else {
            SegmentAnalyticsBundle.findDefaultBundle(analytics)
        }
        bundle?.properties?.let { combined.putAll(it) }
        return combined
    }
}

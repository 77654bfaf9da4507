package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle

/** The Segment events and base properties the API defines for a page type (profile and sign-in screens). */
class AnalyticsResponseDto {
    @SerializedName("events")
    var events: List<SegmentAnalyticsBundle>? = null

    @SerializedName("eventsV2")
    var eventsV2: List<SegmentAnalyticsBundle>? = null

    @SerializedName("baseProperties")
    var baseProperties: Map<String, String>? = null

    @SerializedName("basePropertiesV2")
    var basePropertiesV2: Map<String, String>? = null
}

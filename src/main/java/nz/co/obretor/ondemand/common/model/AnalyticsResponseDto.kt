package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle

/** The Segment events the API defines for a page type (profile and sign-in screens). */
class AnalyticsResponseDto {
    @SerializedName("events")
    var events: List<SegmentAnalyticsBundle>? = null
}

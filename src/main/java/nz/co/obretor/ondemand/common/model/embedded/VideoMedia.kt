/*
 * A Gson-mapped media source for a video, with its id, source name, duration string and coverage
 * window. It derives whether the source is Brightcove and whether coverage has begun.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.util.Date
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.model.BaseModel

@Suppress("UNUSED")
open class VideoMedia: BaseModel {

    @SerializedName("id") var id: String = ""
    @SerializedName("source") var source: String? = null
    @SerializedName("duration") var duration: String? = null
    @SerializedName("startTime") var coverageStartTime: Date? = null
    @SerializedName("endTime") var coverageEndTime: Date? = null
    val isBrightcove: Boolean
        get() = source?.lowercase() == "brightcove"
    /**
     * True once the application's server time is after coverageStartTime. It is false when either
     * time is unavailable, and coverageEndTime is not consulted.
     */
    val isLive: Boolean
        get() = coverageStartTime?.let {
            CommonGlobal.application.getServerTime()?.after(it) ?: false
        } ?: false
}

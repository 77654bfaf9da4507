package nz.co.obretor.ondemand.play.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The ad configuration ids of a video: one for standard players, one for open-measurement ones. */
class AdConfig : Serializable {
    @SerializedName("standard") var standard: String? = null
    @SerializedName("openMeasurementSupported") var openMeasurementSupported: String? = null
}

package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An image of a video, sport or competition; type says its use ("cover", "tile", "logo"). */
class MediaImage : Serializable {
    @SerializedName("type") var type: String? = null
    @SerializedName("src") var src: String? = null
}

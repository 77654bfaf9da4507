/*
 * Gson-mapped, Serializable live-stream publisher data: the stream URL, state, type and two flags.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PublisherMetadata : Serializable {

    @SerializedName("liveStreamUrl")
    var liveStreamUrl: String? = null

    @SerializedName("state")
    var state: String? = null

    @SerializedName("type")
    var type: String? = null

    /**
     * Both flags stay true when the JSON omits them.
     */
    @SerializedName("dvrEnabled")
    var dvrEnabled: Boolean = true

    @SerializedName("recurring")
    var recurring: Boolean = true
}

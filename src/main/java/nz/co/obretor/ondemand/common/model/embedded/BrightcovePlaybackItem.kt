/*
 * Serializable embedded item whose "payload" is kept as a raw Gson JSON object instead of typed
 * fields.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BrightcovePlaybackItem : EmbeddedItem(), Serializable {

    @SerializedName("payload")
    var payload: JsonObject? = null

}

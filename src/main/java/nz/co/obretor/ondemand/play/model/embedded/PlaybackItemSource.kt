package nz.co.obretor.ondemand.play.model.embedded

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PlaybackItemSource: Serializable {
    @SerializedName("mediaType")
    var mediaSubtype: MediaType? = null
    @SerializedName("id")
    var id: String? = null
    @SerializedName("vmap")
    var vmap: String? = null
    @SerializedName("src")
    var src: String? = null
    @SerializedName("drm")
    var drm: Map<String, String>? = null

    var policyKey: String? = null
        get() {
            if (field == null) {
                splitComponentsFromSourceId()
            }
            return field
        }
        private set

    var accountId: String? = null
        get() {
            if (field == null) {
                splitComponentsFromSourceId()
            }
            return field
        }
        private set

    var brightCoveId: String? = null
        get() {
            if (field == null) {
                splitComponentsFromSourceId()
            }
            return field
        }

        private set

    private fun splitComponentsFromSourceId() {
        this.id?.let {
            // Only a leading scheme is stripped, because the regex is anchored.
            val components = it.replace("^brightcove://".toRegex(), "")
                    .split("/")
            // Trailing empty segments are dropped
            val lastEmpty = components.indexOfLast { part -> part.isNotEmpty() }
            val usable = if (lastEmpty >= 0) {
                components.take(lastEmpty + 1)
            } else {
                emptyList<String>()
            }.toTypedArray()
            if (usable.isNotEmpty()) this.policyKey = usable[0]
            if (usable.size > 1) this.accountId = usable[1]
            if (usable.size > 2) this.brightCoveId = usable[2]
        }
    }
}

/*
 * Viewer progress for an episode: a stored last position text and a completion flag.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.extensions.toSeconds

class EpisodePreferences : Serializable {
    @SerializedName("lastPosition")
    var lastPosition: String? = null
    @SerializedName("complete")
    var complete: Boolean = false

    /**
     * Converts lastPosition with toSeconds, falling back to 0 when no position is stored or the
     * conversion gives null.
     */
    val lastPositionInSeconds: Int
        get() = lastPosition?.toSeconds() ?: 0
}

/*
 * A video tied to a competition. The competition getter looks up competitionHref in the shared
 * MediaDataService cache and returns null when the href is missing or the entry is not a
 * Competition. Equality and hash both use id alone.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.service.MediaDataService

@Suppress("UNUSED")
class SportsVideo: BaseVideo() {

    @SerializedName("competitionHref") var competitionHref: String? = null
    @SerializedName("phase") var phase: String? = null

    val competition: Competition?
        get() {
            val id = competitionHref ?: return null
            return MediaDataService.shared.getMediaItem(id) as? Competition
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SportsVideo) return false

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}

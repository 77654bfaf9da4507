/*
 * Ordered list of programme ids, resolved through MediaDataService.shared into Programme items so
 * the one airing at a given time can be found.
 */
package nz.co.obretor.ondemand.play.model.embedded

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import java.util.Date

class ChannelSchedule : BaseMediaItem() {

    @SerializedName("programmes")
    var programOrder: List<String>? = null

    @SerializedName("_embedded")
    var embedded: Map<String, EmbeddedItem>? = null

    /**
     * Built once on first use, so later changes to programOrder are not seen.
     */
    private val programmes: List<Programme?>? by lazy {
        programOrder?.map { MediaDataService.shared.getMediaItem(it) as? Programme }
    }

    fun getProgramme(id: String?): Programme? {
        return id?.let {
            MediaDataService.shared.getMediaItem(it) as? Programme
        }
    }

    fun getPlayingProgramme(now: Date): Programme? {
        // Returns the first programme in schedule order that is playing at now, skipping ids that
        // did not resolve. Returns null if none is playing or programOrder is null.
        programmes?.filterNotNull()?.find { item ->
            item.isPlayingNow(now)
        }.let {
            return it
        }
    }
}

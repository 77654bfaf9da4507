/*
 * Channel schedule whose ordered programme ids resolve through MediaDataService.shared into
 * Programme objects, which are then searched for the one airing at a given time.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.util.Date
import nz.co.obretor.ondemand.common.service.MediaDataService

class ChannelSchedule : BaseMediaItem() {
    @SerializedName("_embedded")
    var embedded: Map<String, EmbeddedItem>? = null
        private set

    @SerializedName("programmes")
    var programOrder: List<String>? = null
        private set

    /**
     * Resolved once on first use and cached; order follows programOrder, and ids that do not
     * resolve to a Programme stay as null entries.
     */
    private val programmes: List<Programme?>? by lazy {
        programOrder
                ?.map { programId ->
                    MediaDataService.shared.getMediaItem(programId)
                            ?.let { it as? Programme }
                }
    }


    /**
     * Returns the first programme whose isPlayingNow(now) is true, or null when there is no list
     * or none matches.
     */
    fun getPlayingProgramme(now: Date): Programme? {
        return programmes
                ?.find { programme ->
                    when (programme) {
                        null -> false
                        else -> programme.isPlayingNow(now)
                    }
                }
    }

    /**
     * Resolves any id directly through the service rather than the cached list, so it also works
     * for ids outside programOrder.
     */
    fun getProgramme(programmeId: String?): Programme? {
        return programmeId
                ?.let {
                    MediaDataService.shared.getMediaItem(it)
                }
                ?.let { it as? Programme }
    }
}

package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName

import java.util.Date

import nz.co.obretor.ondemand.common.model.embedded.ChannelSchedule
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.common.service.MediaDataService

/**
 * Represents the EPG row module
 */
class EpgRow : Module() {

    /**
     * Represents the url of the channel EPG object
     */
    @SerializedName("epgSchedule")
    var channelScheduleHref: String? = null

    /**
     * Returns the list of programmes on the channels EPG ordered list
     */
    fun getChannelEPG(): List<Programme> {
        val list = mutableListOf<Programme>()
        channelScheduleHref?.let { channelScheduleHref ->
            val channelScheduleItem = MediaDataService.shared.getMediaItem(channelScheduleHref) as? ChannelSchedule
            channelScheduleItem?.let { channelSchedule ->
                val programOrder = channelSchedule.programOrder
                programOrder?.let {
                    // Taken once before the loop, so every programme is compared against the same
                    // instant.
                    val now = Date()
                    // Keeps programOrder's order and skips ids that don't resolve to a Programme
                    // or lack an offTime; one ending exactly now is dropped.
                    programOrder.forEach { prog ->
                        val programmeItem = MediaDataService.shared.getMediaItem(prog) as? Programme
                        //only add programmes if their off date is greater than the current time
                        programmeItem?.let { programme ->
                            programme.offTime?.let  { offTime ->
                                if (offTime.compareTo(now) > 0) {
                                    list.add(programme)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Empty when the href, schedule or programme order is missing.
        return list
    }
}

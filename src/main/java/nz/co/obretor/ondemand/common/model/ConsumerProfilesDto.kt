/*
 * Gson wrapper for the "profiles" array; it is empty when the key is absent.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

class ConsumerProfilesDto : BaseModel {

    @SerializedName("profiles")
    var profiles: List<ConsumerProfile> = listOf()

}

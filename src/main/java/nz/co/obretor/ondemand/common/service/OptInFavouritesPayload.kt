/*
 * Request body for the onboarding favourites opt-in, built through create and serialized by Gson
 * under its SerializedName keys.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.BaseModel

class OptInFavouritesPayload : BaseModel {

    companion object {
        // on boarding
        private const val ONBOARDING_EVENT = "onboarding"

        /**
         * Sets only the two mutable fields, because event always stays onboarding.
         */
        fun create(addShows: List<String>, optInLater: Boolean): OptInFavouritesPayload {
            val payload = OptInFavouritesPayload()
            payload.addShows = addShows
            payload.optInLater = optInLater

            return payload
        }
    }

    @SerializedName("event")
    val event: String = ONBOARDING_EVENT

    @SerializedName("addShows")
    var addShows: List<String> = listOf()

    /**
     * Stays true when the object is built without create.
     */
    @SerializedName("optInLater")
    var optInLater: Boolean = true
}

/*
 * Request body carrying one duration string under the JSON key "duration".
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.annotations.SerializedName

class DurationPayload(

    @SerializedName("duration")
    var duration: String
)

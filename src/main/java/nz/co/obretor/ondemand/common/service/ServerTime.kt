/*
 * Holds the server's time string as parsed by Gson from either of two keys, and turns it into a
 * Date each time serverTime is read.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import nz.co.obretor.ondemand.common.model.BaseModel

class ServerTime : BaseModel {
    @SerializedName("dateTime")
    var dateTime: String? = null

    @SerializedName("datetime")
    var datetime: String? = null

    /**
     * A null string gives the device's current time; a string that does not match this
     * minute-precision, numeric-offset pattern makes parse throw ParseException.
     */
    private fun bridgeApiDateString2Date(dateString: String?): Date =
            dateString?.let {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.ENGLISH).parse(it)
            } ?: Date()

    /**
     * datetime wins when both keys are set, and the value is parsed again on every read.
     */
    val serverTime: Date
        get() = bridgeApiDateString2Date(datetime ?: dateTime)
}

/*
 * Gson model for a response whose "data" key holds a ServerTime, read by
 * GraphQLService.serverTime.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.model.BaseModel

class DateTimeResponse : BaseModel, Serializable {
    @SerializedName("data") var data: ServerTime? = null
}

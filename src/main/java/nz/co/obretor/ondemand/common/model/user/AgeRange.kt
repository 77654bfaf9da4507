/*
 * Holds an age range for Gson and Java serialization, filled by applyString from a label such as
 * "18 to 24" or "75+", where 0 marks no upper bound.
 */
package nz.co.obretor.ondemand.common.model.user

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import nz.co.obretor.ondemand.common.model.BaseModel

class AgeRange : BaseModel, Serializable {
    @SerializedName("lowerBound")
    var lowerBound = 0

    @SerializedName("upperBound")
    var upperBound = 0

    fun applyString(range: String) {
        if (range == "75+") {
            lowerBound = 75
            upperBound = 0
        } else {
            val split = range.split(" to ")
            // A label without exactly one " to " leaves both bounds unchanged, and a non-numeric
            // part makes toInt throw.
            if (split.size == 2) {
                lowerBound = split[0].toInt()
                upperBound = split[1].toInt()
            }
        }
    }
}

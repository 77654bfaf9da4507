/*
 * Holds ad settings deserialized by Gson, with value equality over all three fields.
 */
package nz.co.obretor.ondemand.play.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Advertising : Serializable {
    @SerializedName("adUnitPath")
    var adUnitPath: String? = null

    @SerializedName("targeting")
    var targeting: Map<String, Any>? = null

    /**
     * With no SerializedName, Gson maps this property by its field name.
     */
    var customParams: Map<String, String>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other?.javaClass != javaClass) return false

        other as Advertising

        if(this.adUnitPath != other.adUnitPath)
            return false

        if(this.targeting != other.targeting)
            return false

        if(this.customParams != other.customParams)
            return false

        return true
    }

    /**
     * Combines the field hashes with 31 and treats null as 0, over the same fields that equals
     * compares, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = adUnitPath?.hashCode() ?: 0
        result = 31 * result + (targeting?.hashCode() ?: 0)
        result = 31 * result + (customParams?.hashCode() ?: 0)
        return result
    }
}

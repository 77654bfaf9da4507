/*
 * Gson model for the on-pause ad section, which toLegacyAdvertising turns into an Advertising
 * carrying the slot name as ad unit path and a targeting map parsed from custParams.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.play.model.Advertising

class OnPauseAdData : Serializable {
    @SerializedName("allowMultipleAop")
    var allowMultipleAop: Boolean? = null

    @SerializedName("custParams")
    var custParams: String? = null

    @SerializedName("slotName")
    var slotName: String? = null

    /**
     * Returns null unless slotName is non-blank and at least one key/value pair parses; for
     * example custParams "a%3D1%26b%3D2" gives targeting {a=1, b=2}, kept in input order by the
     * LinkedHashMap.
     */
    fun toLegacyAdvertising(): Advertising? {
        val slotName = slotName ?: return null
        if (slotName.isNotBlank()) {
            val targeting: MutableMap<String, Any> = LinkedHashMap()
            if (custParams != null) {
                // custParams is URL-encoded: pairs separated by "&" (%26), key and value by "=" (%3D)
                val pieces = custParams!!.split("%26")
                for (piece in pieces) {
                    // Pieces with no %3D or with more than one, such as "c" or "x%3Dy%3Dz", are
                    // skipped, and a later duplicate key overwrites the earlier value.
                    val pair = piece.split("%3D")
                    if (pair.size == 2) {
                        targeting[pair[0]] = pair[1]
                    }
                }
            }
            // An empty targeting map gives null even when the slot name is valid.
            if (targeting.isNotEmpty()) {
                val advertising = Advertising()
                advertising.adUnitPath = slotName
                advertising.targeting = targeting
                return advertising
            }
        }
        return null
    }
}

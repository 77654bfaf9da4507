/*
 * Gson model for a content rating, whose ratingString builds a compact display label from the
 * classification and its advisory warnings.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RatingData : Serializable {
    @SerializedName("advisoryWarnings")
    var advisoryWarnings: List<String>? = null

    @SerializedName("classification")
    var classification: String? = null

    fun ratingString(): String? {
        val classification = classification
        return when {
            classification == null -> null
            classification.equals("live", true) -> null
            else -> {
                // Underscores are removed, whitespace trimmed and warnings appended with no
                // separator: "R_16" with ["V", "L"] gives "R16VL", and null warnings add nothing.
                classification.replace("_", "").trim() + advisoryWarnings?.joinToString("").orEmpty()
            }
        }
    }
}

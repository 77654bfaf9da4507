/*
 * Gson-mapped cover with a label, a cover image, a wash image and a fill colour. The JSON key
 * "fillColour" maps to fillColor, and every field is optional.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.play.model.embedded.Image

data class Cover (
        @SerializedName("label")
        val label: String? = null,

        @SerializedName("coverImage")
        val coverImage: Image? = null,

        @SerializedName("washImage")
        val washImage: Image? = null,

        @SerializedName("fillColour")
        val fillColor: String? = null
) : BaseModel

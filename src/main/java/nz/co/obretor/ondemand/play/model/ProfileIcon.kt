/*
 * Gson-mapped profile icon; iconImageUrl reads iconImage.src on each access, so it follows later
 * changes to iconImage.
 */
package nz.co.obretor.ondemand.play.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.play.model.embedded.Image

data class ProfileIcon(
    @SerializedName("iconId")
    var iconId: String? = null,

    @SerializedName("iconImage")
    var iconImage: Image? = null
) : Serializable {
    val iconImageUrl: String?
        get() = iconImage?.src
}

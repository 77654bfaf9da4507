/*
 * A plain Gson holder for a sponsor block: heading, label, display position, link and image, all
 * nullable and each read from the JSON key of the same name.
 */
package nz.co.obretor.ondemand.common.model.embedded

import nz.co.obretor.ondemand.play.model.embedded.Image

import com.google.gson.annotations.SerializedName

@Suppress("UNUSED")
class Sponsor {

    @SerializedName("heading") var heading: String? = null
    @SerializedName("label") var label: String? = null
    @SerializedName("displayPosition") var displayPosition: String? = null
    @SerializedName("link") var link: String? = null
    @SerializedName("image") var image: Image? = null
}

package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.model.BaseModel
import nz.co.obretor.ondemand.play.model.embedded.Image

/**
 * Represents the object returned having the channel logos
 */
class ChannelLogo : BaseModel {
    /**
     * Represents the dark-on-light image of the channel logo
     */
    @SerializedName("darkOnLightLogoImage")
    var channelLogoDark: Image? = null

    /**
     * Represents the light-on-dark image of the channel logo
     */
    @SerializedName("lightOnDarkLogoImage")
    var channelLogoLight: Image? = null
}

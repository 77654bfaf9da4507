/*
 * Pairs the two variants of a channel logo image, dark-on-light and light-on-dark. Gson reads them
 * from JSON keys whose names differ from the field names, and the class is Serializable.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import nz.co.obretor.ondemand.play.model.embedded.Image;

public final class ChannelLogo implements Serializable {

    /**
     * The JSON key darkOnLightLogoImage maps to channelLogoDark, so keep the annotation if the
     * field is renamed.
     */
    @SerializedName("darkOnLightLogoImage")
    private Image channelLogoDark;

    @SerializedName("lightOnDarkLogoImage")
    private Image channelLogoLight;

    public final Image getChannelLogoDark() {
        return this.channelLogoDark;
    }

    public final Image getChannelLogoLight() {
        return this.channelLogoLight;
    }

    public final void setChannelLogoDark(Image image) {
        this.channelLogoDark = image;
    }

    public final void setChannelLogoLight(Image image) {
        this.channelLogoLight = image;
    }
}

/*
 * Wraps the list of ProfileIcon entries read from the JSON key icons; the list is null when the
 * key is absent.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class ProfileIcons implements Serializable {
    @SerializedName("icons")
    private List<ProfileIcon> icons;

    public final List<ProfileIcon> getIcons() {
        return this.icons;
    }

    public final void setIcons(List<ProfileIcon> icons) {
        this.icons = icons;
    }
}

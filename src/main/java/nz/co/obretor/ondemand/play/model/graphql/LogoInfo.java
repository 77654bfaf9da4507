/*
 * Serializable pair of label and logo strings from JSON. The logo is stored as the raw string
 * value.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class LogoInfo implements Serializable {
    @SerializedName("label")
    private String label;

    @SerializedName("logo")
    private String logo;

    public final String getLabel() {
        return this.label;
    }

    public final String getLogo() {
        return this.logo;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setLogo(String logo) {
        this.logo = logo;
    }
}

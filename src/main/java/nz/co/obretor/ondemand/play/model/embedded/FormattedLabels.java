/*
 * Holds three optional label format strings. They are stored under the JSON keys primary,
 * secondary and tertiary, and the Java names are longer.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class FormattedLabels implements Serializable {

    /**
     * No value is filled in or checked here; each string is returned exactly as read, and a
     * missing key leaves it null.
     */
    @SerializedName("primary")
    private String primaryLabelFormat;
    @SerializedName("secondary")
    private String secondaryLabelFormat;
    @SerializedName("tertiary")
    private String tertiaryLabelFormat;

    public final String getPrimaryLabelFormat() {
        return this.primaryLabelFormat;
    }

    public final String getSecondaryLabelFormat() {
        return this.secondaryLabelFormat;
    }

    public final String getTertiaryLabelFormat() {
        return this.tertiaryLabelFormat;
    }

    public final void setPrimaryLabelFormat(String primaryLabelFormat) {
        this.primaryLabelFormat = primaryLabelFormat;
    }

    public final void setSecondaryLabelFormat(String secondaryLabelFormat) {
        this.secondaryLabelFormat = secondaryLabelFormat;
    }

    public final void setTertiaryLabelFormat(String tertiaryLabelFormat) {
        this.tertiaryLabelFormat = tertiaryLabelFormat;
    }
}

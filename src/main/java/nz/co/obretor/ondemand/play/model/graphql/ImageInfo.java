/*
 * Serializable pair of label and image strings from JSON. The image is kept as a plain string, not
 * loaded or parsed.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ImageInfo implements Serializable {
    @SerializedName("image")
    private String image;

    @SerializedName("label")
    private String label;

    public final String getImage() {
        return this.image;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}

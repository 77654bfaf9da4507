/*
 * Holds a cover's image, fill colour and label as Gson reads them from JSON. The fillColor field
 * maps to the JSON key fillColour, so renaming either side breaks the binding. Because the class
 * is Serializable, every non-transient field type must stay serializable too.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import nz.co.obretor.ondemand.play.model.embedded.Image;

public final class Cover implements Serializable {
    @SerializedName("coverImage")
    private Image coverImage;
    @SerializedName("fillColour")
    private String fillColor;
    @SerializedName("label")
    private String label;

    public final Image getCoverImage() {
        return this.coverImage;
    }

    public final String getFillColor() {
        return this.fillColor;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setCoverImage(Image image) {
        this.coverImage = image;
    }

    public final void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}

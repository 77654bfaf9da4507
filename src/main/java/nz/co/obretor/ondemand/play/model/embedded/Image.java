/*
 * Describes an image as a source string plus an optional aspect ratio object, both read from JSON.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Image implements Serializable {

    /**
     * Null when the payload omits aspectRatio, so code that sizes an image from it must handle the
     * null case.
     */
    @SerializedName("aspectRatio")
    private ImageAspectRatio aspectRatio;
    @SerializedName("src")
    private String src;

    public final ImageAspectRatio getAspectRatio() {
        return this.aspectRatio;
    }

    public final String getSrc() {
        return this.src;
    }

    public final void setAspectRatio(ImageAspectRatio imageAspectRatio) {
        this.aspectRatio = imageAspectRatio;
    }

    public final void setSrc(String src) {
        this.src = src;
    }

}

/*
 * Width and height of an aspect ratio, mapped from the JSON keys x and y.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ImageAspectRatio implements Serializable {

    /**
     * Boxed Integer, so a missing key stays null instead of 0; unboxing a null into an int throws.
     */
    @SerializedName("y")
    private Integer height;
    @SerializedName("x")
    private Integer width;

    public final Integer getHeight() {
        return this.height;
    }

    public final Integer getWidth() {
        return this.width;
    }

    public final void setHeight(Integer height) {
        this.height = height;
    }

    public final void setWidth(Integer width) {
        this.width = width;
    }
}

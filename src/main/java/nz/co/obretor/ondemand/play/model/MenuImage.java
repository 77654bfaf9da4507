/*
 * Wraps one Image under the JSON key image. It is Serializable so that a menu link holding it can
 * be serialized whole.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import nz.co.obretor.ondemand.play.model.embedded.Image;

public final class MenuImage implements Serializable {
    @SerializedName("image")
    private Image image;

    public final Image getImage() {
        return this.image;
    }

    public final void setImage(Image image) {
        this.image = image;
    }
}

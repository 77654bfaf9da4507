/*
 * Serializable holder for a nested rich text value from JSON, keeping its plain text and a type
 * string. FeaturedFavourites splits this plain text into its title and message.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class RichText implements Serializable {

    @SerializedName("plainText")
    private String plainText;

    @SerializedName("type")
    private String type;

    public final String getPlainText() {
        return this.plainText;
    }

    public final String getType() {
        return this.type;
    }

    public final void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public final void setType(String type) {
        this.type = type;
    }
}

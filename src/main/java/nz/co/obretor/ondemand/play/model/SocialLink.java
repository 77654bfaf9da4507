/*
 * Gson model for one social link: a type string and the link itself, which is read from the JSON
 * key "url" but exposed as externalLink.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SocialLink implements Serializable {
    @SerializedName("type")
    private String type;

    @SerializedName("url")
    private String externalLink;

    public final String getExternalLink() {
        return externalLink;
    }

    public final String getType() {
        return type;
    }

    public final void setExternalLink(String externalLink) {
        this.externalLink = externalLink;
    }

    public final void setType(String type) {
        this.type = type;
    }
}

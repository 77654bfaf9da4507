/*
 * Link to a page that holds both an href string and a url string.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class PageRef implements Serializable {

    @SerializedName("href")
    private String href;
    /**
     * The JSON key is url, but the Java field and accessors are named link; the annotation keeps
     * them tied.
     */
    @SerializedName("url")
    private String link;

    public final String getHref() {
        return this.href;
    }

    public final String getLink() {
        return this.link;
    }

    public final void setHref(String href) {
        this.href = href;
    }

    public final void setLink(String link) {
        this.link = link;
    }
}

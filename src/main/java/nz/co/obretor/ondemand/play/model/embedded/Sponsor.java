/*
 * Gson-mapped sponsor block: heading, link, image, label and display position. All fields are
 * nullable and have plain getters and setters.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

public final class Sponsor {
    @SerializedName("heading")
    private String heading;
    /**
     * Kept as the raw string from JSON. Nothing here parses or checks it.
     */
    @SerializedName("link")
    private String link;
    /**
     * Nested Image object, left null when the "image" key is absent.
     */
    @SerializedName("image")
    private Image image;
    @SerializedName("label")
    private String label;
    /**
     * Raw string value. No set of allowed positions is enforced here.
     */
    @SerializedName("displayPosition")
    private String displayPosition;

    public final String getDisplayPosition() {
        return this.displayPosition;
    }

    public final String getHeading() {
        return this.heading;
    }

    public final Image getImage() {
        return this.image;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getLink() {
        return this.link;
    }

    public final void setDisplayPosition(String displayPosition) {
        this.displayPosition = displayPosition;
    }

    public final void setHeading(String heading) {
        this.heading = heading;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setLink(String link) {
        this.link = link;
    }
}

/*
 * Holds the display and flag fields shared by media items. Gson fills them from JSON through the
 * SerializedName keys, and they are read and written through plain getters and setters. The update
 * method copies a chosen subset of display fields from another item, which lets a stored item take
 * fresher data without replacing it.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public class BaseMediaItem extends EmbeddedItem {

    @SerializedName("audioDescriptioned")
    private boolean audioDescriptioned;
    /**
     * Unlike the other booleans, this starts true, so an item built through the no-argument
     * constructor whose JSON omits the key stays available.
     */
    @SerializedName("available")
    private boolean available = true;
    @SerializedName("captioned")
    private boolean captioned;
    @SerializedName("certification")
    private String certification;
    @SerializedName("coverImage")
    private Image coverImage;
    /**
     * Kept as the raw string from the payload; nothing here parses it into a number or a time.
     */
    @SerializedName("duration")
    private String duration;
    @SerializedName("hd")
    private boolean hd;
    @SerializedName("logo")
    private Image logo;
    /**
     * Reference to the page this item links to; PageRef holds its href and url strings.
     */
    @SerializedName("page")
    private PageRef page;
    @SerializedName("searchDescription")
    private String searchDescription;
    @SerializedName("synopsis")
    private String synopsis;
    @SerializedName("tileImage")
    private Image tileImage;
    @SerializedName("title")
    private String title;

    public final boolean getAudioDescriptioned() {
        return this.audioDescriptioned;
    }

    public final boolean getAvailable() {
        return this.available;
    }

    public final boolean getCaptioned() {
        return this.captioned;
    }

    public final String getCertification() {
        return this.certification;
    }

    public final Image getCoverImage() {
        return this.coverImage;
    }

    public final String getDuration() {
        return this.duration;
    }

    public final boolean getHd() {
        return this.hd;
    }

    public final Image getLogo() {
        return this.logo;
    }

    public final PageRef getPage() {
        return this.page;
    }

    public final String getSearchDescription() {
        return this.searchDescription;
    }

    public final String getSynopsis() {
        return this.synopsis;
    }

    public final Image getTileImage() {
        return this.tileImage;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setAudioDescriptioned(boolean audioDescriptioned) {
        this.audioDescriptioned = audioDescriptioned;
    }

    public final void setAvailable(boolean available) {
        this.available = available;
    }

    public final void setCaptioned(boolean captioned) {
        this.captioned = captioned;
    }

    public final void setCertification(String certification) {
        this.certification = certification;
    }

    public final void setCoverImage(Image image) {
        this.coverImage = image;
    }

    public final void setDuration(String duration) {
        this.duration = duration;
    }

    public final void setHd(boolean hd) {
        this.hd = hd;
    }

    public final void setLogo(Image image) {
        this.logo = image;
    }

    public final void setPage(PageRef pageRef) {
        this.page = pageRef;
    }

    public final void setSearchDescription(String searchDescription) {
        this.searchDescription = searchDescription;
    }

    public final void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public final void setTileImage(Image image) {
        this.tileImage = image;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Refreshes only title, synopsis, cover image and tile image; id, type, the flags, logo, page,
     * certification, duration and search description keep their current values. Each field is
     * copied without a check, so a null in the source item overwrites an existing value.
     */
    public final void update(BaseMediaItem item) {
        // A null item throws here before any field changes, so nothing is partly updated in that
        // case.
        Intrinsics.checkNotNullParameter(item, "item");
        this.title = item.title;
        this.synopsis = item.synopsis;
        this.coverImage = item.coverImage;
        this.tileImage = item.tileImage;
    }
}

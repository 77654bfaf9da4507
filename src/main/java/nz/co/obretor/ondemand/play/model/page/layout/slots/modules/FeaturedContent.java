/*
 * Module with an optional "more" link. It is open for subclasses such as FeaturedFavourites, and
 * it overrides Module.getMoreLink to expose the moreLink JSON value.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.play.model.ContentLink;

public class FeaturedContent extends Module {

    @SerializedName("moreLink")
    private ContentLink moreContentLink;

    public final ContentLink getMoreContentLink() {
        return this.moreContentLink;
    }

    /**
     * Returns the same object as getMoreContentLink, so code that handles a plain Module still
     * reaches this link.
     */
    @Override // nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
    public ContentLink getMoreLink() {
        return this.moreContentLink;
    }

    public final void setMoreContentLink(ContentLink contentLink) {
        this.moreContentLink = contentLink;
    }
}

/*
 * Show hero module that holds a show href and resolves it to a Show through the shared
 * MediaDataService.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.play.model.embedded.EmbeddedItem;
import nz.co.obretor.ondemand.play.model.embedded.Show;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

public final class ShowHero extends Module {

    @SerializedName("showHref")
    private String showHref;

    /**
     * A null showHref is replaced with an empty string before the lookup. The result is null
     * unless the stored item is a Show.
     */
    public final Show getShow() {
        EmbeddedItem mediaItem = MediaDataService.Companion.getShared().getMediaItem(this.showHref == null ? "" : this.showHref);
        if (mediaItem instanceof Show) {
            return (Show) mediaItem;
        }
        return null;
    }

    public final String getShowHref() {
        return this.showHref;
    }

    public final void setShowHref(String showHref) {
        this.showHref = showHref;
    }
}

/*
 * Page header module whose only data beyond Module is the synopsis string read from the JSON
 * synopsis key.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

public final class PageHeader extends Module {

    @SerializedName("synopsis")
    private String synopsis;

    public final String getSynopsis() {
        return this.synopsis;
    }

    public final void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }
}

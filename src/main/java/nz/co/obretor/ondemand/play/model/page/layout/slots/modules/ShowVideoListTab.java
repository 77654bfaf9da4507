/*
 * Serializable tab entry with a label and an href, both read from JSON and both starting as empty
 * strings. setHref throws on null while setLabel accepts null, so a label can be null, and
 * getSeasonHref checks for that.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class ShowVideoListTab implements Serializable {

    @SerializedName("label")
    private String label = "";

    @SerializedName("href")
    private String href = "";

    public final String getHref() {
        return this.href;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setHref(String href) {
        Intrinsics.checkNotNullParameter(href, "<set-?>");
        this.href = href;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}

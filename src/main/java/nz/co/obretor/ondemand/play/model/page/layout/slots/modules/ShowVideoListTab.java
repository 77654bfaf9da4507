package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * One tab in a ShowVideoCollection. Label and href start as "" rather than null.
 */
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

    /**
     * Href rejects null, but the label setter does not, so getLabel can return null.
     */
    public final void setHref(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.href = str;
    }

    public final void setLabel(String str) {
        this.label = str;
    }
}

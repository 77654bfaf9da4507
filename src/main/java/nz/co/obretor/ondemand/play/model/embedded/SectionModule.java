/*
 * Embedded item for a page section that holds the section's layout and its section type, as read
 * from JSON.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;
import nz.co.obretor.ondemand.common.model.embedded.SectionType;

import nz.co.obretor.ondemand.play.model.page.layout.Layout;

public final class SectionModule extends EmbeddedItem {

    /**
     * Both fields stay null when the payload omits their keys; otherwise Gson parses them into
     * Layout and SectionType objects.
     */
    @SerializedName("layout")
    private Layout layout;
    @SerializedName("sectionType")
    private SectionType sectionType;

    public final Layout getLayout() {
        return this.layout;
    }

    public final SectionType getSectionType() {
        return this.sectionType;
    }

    public final void setLayout(Layout layout) {
        this.layout = layout;
    }

    public final void setSectionType(SectionType sectionType) {
        this.sectionType = sectionType;
    }
}

/*
 * Page module read by Gson that carries a list of SortedContentSection entries from the "sections"
 * key. The field starts as an empty list, so code that reads it before any value is set gets an
 * empty list rather than null.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SortedContentList extends Module {
    @SerializedName("sections")
    private List<SortedContentSection> sections = CollectionsKt.emptyList();

    public final List<SortedContentSection> getSections() {
        return this.sections;
    }

    public final void setSections(List<SortedContentSection> value) {
        this.sections = value;
    }
}

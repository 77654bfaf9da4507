/*
 * Gson-mapped list of videos: a label, content links, a string-keyed map of embedded items and
 * paging fields. Label, content and embedded start empty rather than null, and their setters
 * refuse null to keep it that way. nextPage and href start null and accept null. The class is
 * itself an EmbeddedItem, so a list can be a value inside another embedded map.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import kotlin.collections.CollectionsKt;
import com.google.gson.annotations.SerializedName;

import kotlin.collections.MapsKt;

import java.util.List;
import java.util.Map;


import nz.co.obretor.ondemand.play.model.ContentLink;

import kotlin.jvm.internal.Intrinsics;

public class ShowVideoList extends EmbeddedItem{
    @SerializedName("label")
    private String label = "";
    @SerializedName("content")
    private List<ContentLink> content = CollectionsKt.emptyList();
    @SerializedName("_embedded")
    private Map<String, ? extends EmbeddedItem> embedded = MapsKt.emptyMap();

    @SerializedName("nextPage")
    private String nextPage;

    @SerializedName("page")
    private PageRef href;

    public final List<ContentLink> getContent() {
        return this.content;
    }

    /**
     * The unchecked cast only changes the static type. The stored map itself is returned, not a
     * copy.
     */
    public final Map<String, EmbeddedItem> getEmbedded() {
        return (Map<String, EmbeddedItem>) this.embedded;
    }

    public final PageRef getHref() {
        return this.href;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getNextPage() {
        return this.nextPage;
    }

    public final void setContent(List<ContentLink> content) {
        // Throws if given null, which keeps the non-empty-default rule for content.
        Intrinsics.checkNotNullParameter(content, "<set-?>");
        this.content = content;
    }

    public final void setEmbedded(Map<String, ? extends EmbeddedItem> embedded) {
        // Same null rule as setContent.
        Intrinsics.checkNotNullParameter(embedded, "<set-?>");
        this.embedded = embedded;
    }

    public final void setHref(PageRef href) {
        this.href = href;
    }

    public final void setLabel(String label) {
        // Same null rule as setContent.
        Intrinsics.checkNotNullParameter(label, "<set-?>");
        this.label = label;
    }

    /**
     * No null check here, unlike label, so nextPage may be cleared to null.
     */
    public final void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }
}

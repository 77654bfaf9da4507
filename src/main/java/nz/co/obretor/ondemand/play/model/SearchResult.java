/*
 * Holds search output, which is featured modules from the JSON key recommendedGroup and result
 * items from results, plus analytics from the base class.
 */
package nz.co.obretor.ondemand.play.model;

import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nz.co.obretor.ondemand.play.model.embedded.EmbeddedItem;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module;

public final class SearchResult extends BaseAnalyticsModel {
    @SerializedName("recommendedGroup")
    private List<? extends Module> featuredContent;
    @SerializedName("results")
    private List<? extends EmbeddedItem> results;

    public static void getFeaturedContent$annotations() {
    }

    /**
     * Unchecked cast from the wildcard list type; the stored list itself is returned, so changes
     * made to it show in this object.
     */
    public final List<Module> getFeaturedContent() {
        return (List<Module>) this.featuredContent;
    }

    public final List<EmbeddedItem> getResults() {
        return (List<EmbeddedItem>) this.results;
    }

    public final void setFeaturedContent(List<? extends Module> featuredContent) {
        this.featuredContent = featuredContent;
    }

    public final void setResults(List<? extends EmbeddedItem> results) {
        this.results = results;
    }
}

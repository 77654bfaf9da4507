/*
 * Data payload of a related-shows GraphQL response: the "relatedShows" list as ShowData items,
 * null when the key is absent.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class RelatedShowsDataWrapper implements Serializable {
    @SerializedName("relatedShows")
    private List<ShowData> relatedShows;

    public final List<ShowData> getRelatedShows() {
        return this.relatedShows;
    }

    public final void setRelatedShows(List<ShowData> relatedShows) {
        this.relatedShows = relatedShows;
    }
}

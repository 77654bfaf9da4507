/*
 * Top-level related-shows GraphQL response. It adds the "data" payload to the inherited errors
 * list.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

public final class RelatedShowsResponseWrapper extends BaseGraphQLWrapper {
    @SerializedName("data")
    private RelatedShowsDataWrapper data;

    public final RelatedShowsDataWrapper getData() {
        return this.data;
    }

    public final void setData(RelatedShowsDataWrapper data) {
        this.data = data;
    }
}
